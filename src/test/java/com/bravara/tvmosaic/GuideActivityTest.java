/*
 * Tests the programme guide screen against a test server with three channels. Channels must appear
 * sorted by name, each showing the programme the server reports as on air, and the details area
 * must follow key and touch navigation. Other tests cover the message when no server is set, the
 * message when the server is stopped, opening the last played channel on start, and the exit
 * confirmation on Back. aired asks the server for one day of programmes from now.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.StatusCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuideActivityTest extends AppTest {
	/** The stand-in's programme of a channel: 0 is the one on air, 1 the next. */
	private String aired(String channelId, int index) {
		// The window starts at the current second and spans 86400 seconds, one day.
		long now = DateTimeUtils.currentTimeSeconds();
		return server.aired(channelId, now, now + 86400).get(index).slot().name();
	}

	@Test
	public void channelsSortedByNameWithTheProgrammeOnAirAndTheServersCapabilities() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		String[] names = {"Harbour One", "Kids Corner", "Valley News"};
		// The ids follow the name order, not numeric order: Kids Corner is 103 and Valley News is
		// 102.
		String[] ids = {"101", "103", "102"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(guide.channelContainer.getChildAt(i), R.id.name));
			assertEquals(aired(ids[i], 0), guide.getCurrentPrograms().get(ids[i]).name);
			System.out.println(names[i] + ": " + guide.getCurrentPrograms().get(ids[i]).name);
		}
		assertEquals(aired("101", 0), text(guide, R.id.program_name));
		// Loading the guide must leave timeshift, recording and transcoding support recorded in
		// the app state.
		assertTrue(guide.appState.getOrDefault(AppPreferences.KEY_TIME_SHIFT_SUPPORTED, false));
		assertTrue(guide.appState.getOrDefault(AppSettings.CAN_RECORD_KEY, false));
		assertTrue(guide.appState.getServerSettings().transcodingSupported);
	}

	@Test
	public void movingAlongARowAndDownUpdatesTheDetails() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		GuideRow row = (GuideRow) guide.getChannelRow(0).getChildAt(0);
		// Right moves to the next programme on the same channel, so the details show index 1.
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(aired("101", 1), text(guide, R.id.program_name));

		// Down moves to channel 1, Kids Corner, which must become the only activated channel item.
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(1, guide.selectedChannelIndex);
		assertTrue(guide.channelContainer.getChildAt(1).isActivated());
		assertFalse(guide.channelContainer.getChildAt(0).isActivated());
		assertTrue(text(guide, R.id.program_desc_line_2).startsWith("Kids Corner"));
	}

	@Test
	public void noServerShowsTheAppsMessage() {
		GuideActivity guide = startApp();
		assertEquals(guide.settings.translate(ResourceKeys.SettingsNetworkServerNoServer), text(guide, R.id.setup_text));
	}

	@Test
	public void serverDownShowsTheStatusText() throws Exception {
		// Unlike the previous test, a server was started and then stopped, so the guide reports a
		// connection error rather than no server.
		startServer().stop();
		GuideActivity guide = startApp();
		waitFor(() -> guide.findViewById(R.id.setup_text) != null);
		assertEquals(guide.settings.getStatusMessage(StatusCode.STATUS_CONNECTION_ERROR), text(guide, R.id.setup_text));
	}

	@Test
	public void theLastChannelPlayedOpensOnStartOnlyWithTheSettingOn() throws Exception {
		startServer();
		setPreference(AppPreferences.KEY_PLAY_LAST_CHANNEL_ID, "102");
		// With the setting off, the guide starts no player even though a last channel is stored.
		assertNull(shadowOf(startGuide()).getNextStartedActivity());
		// Clicking this spinner in advanced settings turns the setting on, so the next guide start
		// opens the player.
		Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get().findViewById(R.id.play_last_channel_spinner).performClick();
		Intent toPlayer = shadowOf(startGuide()).getNextStartedActivity();
		assertEquals(VLCPlayLiveActivity.class.getName(), toPlayer.getComponent().getClassName());
		assertEquals("102", toPlayer.getStringExtra("dvblink_channel_id"));
	}

	@Test
	public void aTapOnAProgrammeOpensItsPage() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		GuideRow row = (GuideRow) guide.getChannelRow(0).getChildAt(0);
		// The target is the programme after the selected one, tapped at the horizontal middle of
		// its block and 10 pixels down.
		GuideRow.ProgramBlock next = row.blocks.get(guide.selectedProgramIndex + 1);
		// A down event and an up event at the same point make a tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (next.left + next.right) / 2f, 10, 0));
		ProgramActivity page = follow(guide);
		waitFor(() -> page.programInfo != null);
		assertEquals(aired("101", 1), text(page, R.id.program_name));
	}

	@Test
	public void backAsksBeforeLeavingNoKeepsTheGuideYesClosesIt() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		// Each pass presses Back and answers the dialog: negative first, after which the guide
		// must still be open, then positive.
		for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			assertFalse(guide.isFinishing());
			guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(guide.settings.translate(ResourceKeys.ExitDvblinkConfirmDlg),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			button(which);
		}
		assertTrue(guide.isFinishing());
	}
}
