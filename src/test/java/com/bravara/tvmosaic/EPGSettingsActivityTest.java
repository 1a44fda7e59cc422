/*
 * Tests the EPG settings screens against a test server offering two guide sources, the second
 * being the XMLTV source. openSettings opens that source's parameter form through its action pane,
 * and openMapping opens the channel mapping screen; each waits for its asynchronous list.
 * shownMappings turns the mapping list into sorted name pairs, so the assertions do not depend on
 * row order. Saving a mapping uses the Back key, and reopening a screen reads the stored values
 * back from the server.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class EPGSettingsActivityTest extends AppTest {
	private static EPGSettingsActivity start() {
		return Robolectric.buildActivity(EPGSettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EPGSettingsActivity.class)).setup().get();
	}

	/** Opens the settings form of the XMLTV guide source from its action pane. */
	private static ParamContainerActivity openSettings(EPGSettingsActivity epg) throws Exception {
		LinearLayout sources = (LinearLayout) epg.findViewById(R.id.epg_sources_list);
		// The two children are the sources, and the XMLTV source is at index 1.
		waitFor(() -> sources.getChildCount() == 2);
		sources.getChildAt(1).performClick();
		chooseAction(ActionPane.ACTION_SOURCE_SETTINGS);
		waitFor(() -> shadowOf(epg).peekNextStartedActivity() != null);
		return follow(epg);
	}

	private static ListView rows(ParamContainerActivity form) {
		return (ListView) form.findViewById(R.id.param_list);
	}

	@Test
	public void aSourcesSettingIsChangedAndReadBack() throws Exception {
		startServer();
		EPGSettingsActivity epg = start();
		ParamContainerActivity form = openSettings(epg);
		// Row 1 is the setting edited here, and it is read back later from the same position.
		tap(rows(form), 1);
		type("http://127.0.0.1/week.xml");
		tap(rows(form), 2);
		returnResult(form, epg);
		// Waiting for the progress dialog to be cleared ensures the change was sent before the
		// form is reopened.
		waitFor(() -> epg.progressDialog == null);

		ParamContainerActivity again = openSettings(epg);
		assertEquals("http://127.0.0.1/week.xml", text(rows(again).getAdapter().getView(1, null, rows(again)), R.id.spinner_label));
	}

	/** The mapping screen for the one non-default source, opened from the EPG settings' link, with its channels listed. */
	private EPGMappingActivity openMapping() throws Exception {
		EPGSettingsActivity epg = start();
		waitFor(() -> ((LinearLayout) epg.findViewById(R.id.epg_sources_list)).getChildCount() == 2);
		epg.findViewById(R.id.epg_mapping_link).performClick();
		EPGMappingActivity mapping = follow(epg);
		waitFor(() -> mappings(mapping).getAdapter() != null);
		return mapping;
	}

	private static ListView mappings(EPGMappingActivity mapping) {
		return (ListView) mapping.findViewById(R.id.epg_mapping_list);
	}

	/** Each channel row as its name and what it is mapped to, by name. */
	private static String shownMappings(EPGMappingActivity mapping) {
		// A TreeSet sorts the rows alphabetically, so the joined text stays the same whatever
		// order the adapter uses.
		TreeSet<String> rows = new TreeSet<>();
		ListView list = mappings(mapping);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.title_text) + ": " + text(row, R.id.desc_text));
		}
		return String.join("\n", rows);
	}

	@Test
	public void automaticMappingMapsChannelsByNameSavingStoresItAndResetUndoesIt() throws Exception {
		startServer();
		EPGMappingActivity mapping = openMapping();
		mapping.findViewById(R.id.auto_mapping_link).performClick();
		// Automatic mapping runs under a dialog, and the rows are read only after that dialog
		// closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String mapped = "Harbour One: Harbour One (XMLTV guide)\nKids Corner: Kids Corner (XMLTV guide)\nValley News: Valley News (XMLTV guide)";
		assertEquals(mapped, shownMappings(mapping));

		save(mapping);
		EPGMappingActivity again = openMapping();
		assertEquals(mapped, shownMappings(again));

		again.findViewById(R.id.reset_link).performClick();
		// Reset asks for confirmation, and the positive button accepts it.
		button(DialogInterface.BUTTON_POSITIVE);
		// Switching to the mapping page first lets the Back key in save store the reset mapping.
		again.findViewById(R.id.manual_mapping_link).performClick();
		save(again);
		// Channels left without a mapping show the default-source label.
		String none = again.settings.translate(ResourceKeys.SettingsEpgDefaultSource);
		assertEquals("Harbour One: " + none + "\nKids Corner: " + none + "\nValley News: " + none, shownMappings(openMapping()));
	}

	/** Back on the mapping page saves the mapping and turns back to the first page. */
	private static void save(EPGMappingActivity mapping) throws InterruptedException {
		mapping.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ViewFlipper pages = (ViewFlipper) mapping.findViewById(R.id.epg_mapping_flipper);
		// The flipper showing page 0 again marks the save as done.
		waitFor(() -> pages.getDisplayedChild() == 0);
	}
}
