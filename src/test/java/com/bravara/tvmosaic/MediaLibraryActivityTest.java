/*
 * Tests the media library screen against a test server holding a family party video and a Daily
 * Clips container of 320 items. open starts the app on the library and waits for the head bar
 * title, which joins the page range, container name and source name with '|'. resume reads a
 * stored position back through the server's resume command. launch builds whatever activity the
 * library queued, after checking its class. One test plays a video over ten simulated seconds and
 * checks the saved position; the others cover an empty refresh, paging and search.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.GetResumeInfo;
import com.bravara.dvblink_common.ResumeInfo;
import com.bravara.dvblink_common.ResumeInfo2;
import com.bravara.dvblink_common.VideoEntry;
import com.bravara.dvblink_common.XmlSerializer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;

public class MediaLibraryActivityTest extends AppTest {
	/**
	 * Set by open; every helper below reads this activity.
	 */
	private MediaLibraryActivity library;

	/** The start screen set to the media library opens it on its first source's first container. */
	private void open() throws Exception {
		startServer();
		setPreference("start_first_activity", 102);
		library = startApp();
		// The separator appears once a container page has loaded.
		waitFor(() -> title().contains("|"));
	}

	@After
	public void defaultLength() {
		// Puts back the one-hour length, 3600000 ms, after each test, because the playback test
		// lowers it.
		Media.defaultLength = 60 * 60 * 1000L;
	}

	private String title() {
		return ((TextView) library.findViewById(R.id.head_bar)).getText().toString();
	}

	private ListView list() {
		return (ListView) library.findViewById(R.id.video_items);
	}

	/** The position the server holds for a library object, in seconds. */
	private int resume(String objectId) {
		try {
			return XmlSerializer.fromXml(server.commands.get(DataProvider.GET_OBJECT_RESUME_INFO)
					.handle(XmlSerializer.toXml(new GetResumeInfo(objectId))), ResumeInfo.class).position;
		} catch (Exception e) {
			// Wrapping the exception lets the helper run inside waitFor lambdas without a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/** Launches the screen the library started, from its Intent. */
	private <T extends Activity> ActivityController<T> launch(Class<T> type) {
		Intent intent = shadowOf(library).peekNextStartedActivity();
		// Peeking first makes a wrong screen fail this assertion before the Intent is consumed.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, shadowOf(library).getNextStartedActivity()).setup();
	}

	@Test
	public void playsAVideoFromItsSavedPositionAndSavesWhereItStopped() throws Exception {
		open();
		String id = "home/folders/family/party";
		server.commands.get(DataProvider.SET_OBJECT_RESUME_INFO).handle(XmlSerializer.toXml(new ResumeInfo2(id, 120)));
		tap(list(), 0);
		waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
		MediaLibraryVideoActivity details = launch(MediaLibraryVideoActivity.class).get();
		assertEquals("Birthday Party", text(details, R.id.program_name));
		details.findViewById(R.id.play_button).performClick();
		returnResult(details, library);

		String question = library.settings.translate(ResourceKeys.PlayResumeQuestion);
		// Because a position of 120 was saved, the library asks whether to resume, and the
		// positive button accepts.
		waitFor(() -> question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		button(DialogInterface.BUTTON_POSITIVE);
		// The length is set before the player is launched, so the player's media is 900 seconds
		// long.
		Media.defaultLength = 900 * 1000L;
		ActivityController<VLCPlayVideoItemActivity> player = launch(VLCPlayVideoItemActivity.class);
		// Advancing the main looper by ten seconds moves playback from 120 to about 130.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		player.get().findViewById(R.id.stop_button).performClick();
		returnResult(player.get(), library);
		player.pause().stop().destroy();
		// The new position reaches the server asynchronously, so the test waits until it differs
		// from 120.
		waitFor(() -> resume(id) != 120);
		// Resuming at 120 and playing 10 seconds gives 130, allowing 1 second either way.
		assertEquals(130, resume(id), 1);
	}

	@Test
	public void aRefreshOfALibraryWithNoSourcesSaysItIsEmpty() throws Exception {
		open();
		// From here on, the server answers every object request with an empty list.
		server.commands.put(DataProvider.GET_OBJECT, x -> "<object><items></items><actual_count>0</actual_count><total_count>0</total_count></object>");
		library.onActionSelected(700);
		waitFor(() -> library.settings.translate(ResourceKeys.MediaLibraryEmpty).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Searches the container through the library's search action and its text dialog. */
	private void search(String text) {
		library.onActionSelected(701);
		type(text);
	}

	@Test
	public void listsAContainerPageByPageAndSearchesItButNotForTooShortAText() throws Exception {
		open();
		library.onOptionSelected(0, "home/clips/daily");
		// The title reads first - last / total | container | source; with 320 clips the first page
		// holds items 1 - 300.
		waitFor(() -> title().equals("1 - 300 / 320 | Daily Clips | Home Videos"));
		// Right moves to the next page, items 301 to 320.
		library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitFor(() -> title().equals("301 - 320 / 320 | Daily Clips | Home Videos"));
		assertEquals("Daily Clip 301", ((VideoEntry) list().getAdapter().getItem(0)).videoInfo.name);

		search("ab");
		// Two characters are refused, and the message is formatted with the minimum length, 3.
		assertEquals(String.format(library.settings.translate(ResourceKeys.SearchKeywordsErrorMsg), 3), ShadowToast.getTextOfLatestToast());
		search("Clip 31");
		// "Clip 31" matches Daily Clip 31 and Daily Clip 310 to 319, eleven items in all.
		waitFor(() -> list().getAdapter().getCount() == 11);
		assertEquals("1 - 11 / 11 | " + library.settings.translate(ResourceKeys.SearchResultsFor) + ": Clip 31", title());
	}
}
