package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class EPGSettingsActivityTest extends AppTest {
	/** Opens the settings form of the XMLTV guide source from its action pane. */
	private static ParamContainerActivity openSettings(EPGSettingsActivity epg) throws Exception {
		LinearLayout sources = (LinearLayout) epg.findViewById(R.id.epg_sources_list);
		waitFor(() -> sources.getChildCount() == 2);
		sources.getChildAt(1).performClick();
		ListView actions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.action_pane_items_list);
		actions.performItemClick(null, 1, ActionPane.ACTION_SLOT_600);
		waitFor(() -> shadowOf(epg).peekNextStartedActivityForResult() != null);
		return follow(epg);
	}

	private static ListView rows(ParamContainerActivity form) {
		return (ListView) form.findViewById(R.id.param_list);
	}

	@Test
	public void aSourcesSettingIsChangedAndReadBack() throws Exception {
		startServer();
		EPGSettingsActivity epg = Robolectric.buildActivity(EPGSettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EPGSettingsActivity.class)).setup().get();
		ParamContainerActivity form = openSettings(epg);
		rows(form).getAdapter().getView(1, null, rows(form)).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_line)).setText("http://127.0.0.1/week.xml");
		input.findViewById(R.id.button_ok).performClick();
		rows(form).getAdapter().getView(2, null, rows(form)).performClick();
		shadowOf(epg).receiveResult(shadowOf(epg).getNextStartedActivityForResult().intent,
				shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		ParamContainerActivity again = openSettings(epg);
		assertEquals("http://127.0.0.1/week.xml",
				((TextView) rows(again).getAdapter().getView(1, null, rows(again)).findViewById(R.id.spinner_label)).getText().toString());
	}
}
