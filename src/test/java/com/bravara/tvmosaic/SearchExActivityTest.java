/*
 * Tests the programme search screen on a test server, with recording allowed in the preferences.
 * The tests cover a keyword search, opening a result's programme page, turning the keywords into a
 * pattern schedule, the genres pop-up under a keyboard's Enter, and the too-short keyword check.
 * Each test opens the screen through open, which waits for the loading dialog to close before any
 * search.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.Program2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class SearchExActivityTest extends AppTest {
	/** The search screen as the guide opens it, on a server that records, once its channels have come. */
	private SearchExActivity open() throws Exception {
		startServer();
		// Recording is allowed before the screen is built, so the schedule button has a recording
		// server behind it.
		setPreference(AppSettings.CAN_RECORD_KEY, true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchExActivity.class).putExtra("enable_create_profile", false);
		SearchExActivity search = Robolectric.buildActivity(SearchExActivity.class, intent).setup().get();
		// The loading dialog closing marks the arrival of the channels that results are paired
		// with.
		waitFor(() -> !search.progressDialog.isShowing());
		return search;
	}

	@Test
	public void keywordsInNamesListTheMatchingProgrammesAndMakeAPatternSchedule() throws Exception {
		SearchExActivity search = open();
		((EditText) search.findViewById(R.id.keywords)).setText("family");
		((CheckBox) search.findViewById(R.id.only_in_name)).setChecked(true);
		search.findViewById(R.id.button_search).performClick();
		ListView results = search.findViewById(R.id.search_results);
		waitFor(() -> results.getAdapter() != null);
		assertTrue(results.getCount() > 0);
		for (int i = 0; i < results.getCount(); i++) {
			@SuppressWarnings("unchecked")
			Pair<Program2, ChannelInfo3> row = (Pair<Program2, ChannelInfo3>) results.getAdapter().getItem(i);
			assertEquals("Family Film", row.first.name);
			assertEquals("Kids Corner", row.second.channelName);
		}

		// Tapping a result starts the programme page, passing the result's channel id as an extra.
		tap(results, 0);
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(ProgramActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("103", page.getStringExtra("channel_id"));

		// The same keywords become a pattern schedule, stored with a leading '#' before the
		// keyword.
		search.findViewById(R.id.button_add_schedule).performClick();
		waitFor(() -> search.settings.translate(ResourceKeys.SearchScheduleAdded).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("#family", schedules().getSchedule(0).byPattern.keyPhrase);
	}

	/** Tapped open, the genres grid has the focus but no cell selected; a keyboard's Enter then checks none. */
	@Test
	public void enterInTheTappedOpenGenresBeforeMovingToOneChecksNone() throws Exception {
		// Touch mode is set before the screen is built, so opening the grid with a tap selects no
		// cell.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		SearchExActivity search = open();
		search.findViewById(R.id.genres_button).performClick();
		// Running the queued main-thread work shows the pop-up before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView genres = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items);
		// Enter is sent to the pop-up's root view, and from there it reaches the focused grid.
		genres.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Every cell is rebuilt from the adapter, so its checkbox reflects the stored checked
		// state.
		for (int i = 0; i < genres.getAdapter().getCount(); i++)
			assertFalse(((CheckBox) genres.getAdapter().getView(i, null, genres).findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void tooShortKeywordsShowTheMessage() throws Exception {
		SearchExActivity search = open();
		((EditText) search.findViewById(R.id.keywords)).setText("ab");
		search.findViewById(R.id.button_search).performClick();
		// The expected message is the translated format string with that minimum, 3, filled in.
		assertEquals(String.format(search.settings.translate(ResourceKeys.SearchKeywordsErrorMsg), 3), ShadowToast.getTextOfLatestToast());
	}
}
