/*
 * Tests the recorded TV area against the test server, with recorded TV opened as the app's start
 * screen. It covers the recordings list with its disk figures and sorting, load errors, playback
 * with resume and send-to targets. It also covers stopping and deleting a recording in progress,
 * schedule properties, manual schedules and the timers list. Schedules are added straight through
 * the server's add-schedule handler and timed from now, so a start in the past gives a recording
 * and a start in the future gives a timer. Menu actions open other activities that follow picks
 * up, and results travel back with returnResult.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravara.dvblink_common.ByEpgSchedule;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.GetItemsResponse;
import com.bravara.dvblink_common.ManualSchedule;
import com.bravara.dvblink_common.ObjectRequester;
import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.tvserver.TvServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordedTvTest extends AppTest {
	/**
	 * Seconds in an hour, because schedule times are epoch seconds.
	 */
	private static final int HOUR = 3600;
	/**
	 * Fixed once per test instance, so that every schedule in a test is timed from the same
	 * instant.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Test
	public void theRecordingsListShowsTheServersRecordingsAndTheDiskAndSortsByName() throws Exception {
		startServer();
		// Afternoon Rerun ran from three hours ago to two hours ago and is finished; Zoo Live
		// started ten minutes ago and runs for an hour, so it is still recording.
		schedule("101", "Afternoon Rerun", now - 3 * HOUR, HOUR, 0);
		schedule("102", "Zoo Live", now - 600, HOUR, 0);
		TVRecordsActivity records = openRecords();
		waitFor(() -> titles(records).size() == 2);
		// The initial order puts the more recent start first, so Zoo Live comes before Afternoon
		// Rerun.
		assertEquals(List.of("Zoo Live", "Afternoon Rerun"), titles(records));
		String gb = records.settings.translate(ResourceKeys.SizeGbString);
		// The disk field shows two sizes from the server, each with one decimal and the translated
		// gigabyte unit, separated by a slash.
		assertEquals("398.0 " + gb + " / 500.0 " + gb, text(records.findViewById(R.id.field_1), R.id.field_text_value));

		records.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pick(records.settings.translate(ResourceKeys.AllRecordingsSortedBy));
		pick("By name");
		waitFor(() -> titles(records).equals(List.of("Afternoon Rerun", "Zoo Live")));
		// The chosen sort is stored as the recorded TV source id, a colon, and the by-name id.
		assertEquals(ObjectRequester.RECORDED_TV_SOURCE_ID + ":" + ObjectRequester.RECORDINGS_BY_NAME_ID, records.appState.getTvRecordsSortMode());
	}

	@Test
	public void aServerErrorWhileLoadingShowsItsTextAndRefreshRecovers() throws Exception {
		startServer();
		schedule("101", "Afternoon Rerun", now - 3 * HOUR, HOUR, 0);
		// put returns the handler it replaces; that handler is kept so the working one can be
		// restored before the refresh.
		TvServer.Handler objects = server.commands.put(DataProvider.GET_OBJECT, x -> {
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_DATA);
		});
		TVRecordsActivity records = openRecords();
		String error = records.settings.getStatusMessage(StatusCode.STATUS_INVALID_DATA);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

		server.commands.put(DataProvider.GET_OBJECT, objects);
		records.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Refresh from the menu runs the load again, this time against the restored handler.
		pick(records.settings.translate(ResourceKeys.Refresh));
		waitFor(() -> titles(records).equals(List.of("Afternoon Rerun")));
	}

	@Test
	public void recordingsOfAServerWithNoGroupsByChannelOrSeriesAreListed() throws Exception {
		startServer();
		schedule("101", "Afternoon Rerun", now - 3 * HOUR, HOUR, 0);
		// Recorded TV holds only the by-date and by-name categories (type 3), none of type 4.
		TvServer.Handler objects = server.commands.get(DataProvider.GET_OBJECT);
		// Only the request for the recorded TV source is filtered, and other object requests pass
		// through unchanged. The (?s) flag lets a match span lines, and the tempered group keeps a
		// match from starting in one container and ending in another.
		server.commands.put(DataProvider.GET_OBJECT, x -> ObjectRequester.RECORDED_TV_SOURCE_ID.equals(TvServer.read(x, ObjectRequester.class).objectId)
				? objects.handle(x).replaceAll("(?s)<container>((?!</container>).)*<container_type>4</container_type>.*?</container>", "")
				: objects.handle(x));
		TVRecordsActivity records = openRecords();
		// idle is also required, so that the list is known to have finished loading rather than
		// stalled.
		waitFor(() -> titles(records).equals(List.of("Afternoon Rerun")) && idle(records));
	}

	@Test
	public void aRecordingPlaysFromWhereItStoppedAndIsSentToATarget() throws Exception {
		startServer();
		schedule("101", "Afternoon Rerun", now - 3 * HOUR, HOUR, 0);
		TVRecordsActivity records = openRecords();
		TVRecordActivity page = openRow(records, 0);
		assertEquals("Afternoon Rerun", text(page, R.id.program_name));

		page.findViewById(R.id.play_button).performClick();
		waitFor(() -> idle(page));
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VLCPlayRecordingActivity.class.getName(), play.getComponent().getClassName());
		// Nothing has been played yet, so the first start resumes from 0.
		assertEquals(0, play.getIntExtra("resume_position", -1));
		assertEquals(page.getIntent().getStringExtra("recording_id"),
				XmlSerializer.fromXml(play.getStringExtra("recording"), RecordedTv.class).objectId);
		// Hands back a result as the player would after stopping at 754 seconds, then runs the
		// main looper so the page handles it.
		shadowOf(page).receiveResult(play, Activity.RESULT_OK, new Intent().putExtra("resume_position", 754));
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> idle(page));

		page.findViewById(R.id.play_button).performClick();
		waitFor(() -> idle(page));
		// With a stored position, the play button asks first; the positive button resumes at 754.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(754, shadowOf(page).getNextStartedActivity().getIntExtra("resume_position", -1));

		page.findViewById(R.id.sendto_button).performClick();
		waitFor(() -> idle(page));
		// Picks the send-to target by its shown name; the server knows it by the id home-nas.
		pick("Home NAS");
		waitFor(() -> idle(page));
		assertEquals(page.settings.translate(ResourceKeys.SendToBkgSubmitted), ShadowToast.getTextOfLatestToast());
		// The queue is read from the server's send-to handler, so the check covers what reached
		// the server.
		GetItemsResponse queued = XmlSerializer.fromXml(server.xmlCommands.get(DataProvider.SEND_TO_GET_ITEMS).handle(""), GetItemsResponse.class);
		assertEquals("home-nas", queued.getItem(0).target);
		assertEquals(page.getIntent().getStringExtra("recording_id"), queued.getItem(0).objectId);
	}

	@Test
	public void aRecordingInProgressIsStoppedThenDeletedAndGoneFromTheServer() throws Exception {
		startServer();
		schedule("102", "Zoo Live", now - 600, HOUR, 0);
		TVRecordsActivity records = openRecords();
		TVRecordActivity page = openRow(records, 0);
		// While a recording is in progress only stop is offered; once it is stopped, remove takes
		// its place.
		assertEquals(View.GONE, page.findViewById(R.id.remove_button).getVisibility());

		page.findViewById(R.id.stop_button).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> page.findViewById(R.id.remove_button).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.stop_button).getVisibility());

		page.findViewById(R.id.remove_button).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(page::isFinishing);
		// The finished page's result goes back to the list, which reloads and, with no recordings
		// left, shows the not-found toast.
		returnResult(page, records);
		String none = records.settings.translate(ResourceKeys.RecordingsNotFound);
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(titles(records).isEmpty());
	}

	@Test
	public void aSchedulesPropertiesAreSavedAndItIsDeleted() throws Exception {
		startServer();
		// Index 1 takes the second programme the server lists on channel 102 for the next day; the
		// series schedule is keyed by that programme's start.
		TvServer.Aired news = server.aired("102", now, now + 86400).get(1);
		Schedule series = new Schedule(new ByEpgSchedule("102", "" + news.start(), true));
		server.commands.get(DataProvider.ADD_SCHEDULE).handle(XmlSerializer.toXml(series));
		TVRecordsActivity records = openRecords();
		SchedulesActivity list = openAction(records, 102);
		ListView rows = list.findViewById(R.id.schedule_list);
		// Two rows: with no schedules the list has one row, which opens a new manual schedule, so
		// row 1 is the series.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(news.slot().name(), text(row, R.id.title_text));
		assertTrue(text(row, R.id.desc_text).startsWith(list.settings.translate(ResourceKeys.SchedulesEpg)));
		assertTrue(text(row, R.id.desc_text).contains(list.settings.translate(ResourceKeys.SchedulesRepeating)));

		row.performClick();
		SchedulePropertiesActivity properties = follow(list);
		// The priority label stays empty until the properties have loaded.
		waitFor(() -> !text(properties.findViewById(R.id.priority), R.id.spinner_label).isEmpty());
		assertEquals(properties.settings.translate(ResourceKeys.SchedulePriorityNormal), text(properties.findViewById(R.id.priority), R.id.spinner_label));
		properties.findViewById(R.id.priority).performClick();
		pick(properties.settings.translate(ResourceKeys.SchedulePriorityHigh));
		// Leaving the screen offers to save the change, and Save is picked from that prompt.
		properties.onBackPressed();
		pick(properties.settings.translate(ResourceKeys.Save));
		waitFor(properties::isFinishing);
		// High priority is stored at the server as 1.
		assertEquals(1, (int) schedules().getSchedule(0).priority);

		returnResult(properties, list);
		waitFor(() -> idle(list));
		// Taps the row in the live list rather than reusing the detached view made by getView
		// above.
		tap(rows, 1);
		SchedulePropertiesActivity again = follow(list);
		waitFor(() -> !text(again.findViewById(R.id.priority), R.id.spinner_label).isEmpty());
		again.findViewById(R.id.delete_schedule).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(again::isFinishing);
		assertEquals(0, schedules().getScheduleCount());
	}

	@Test
	@Config(qualifiers = "notouch-dpad")
	public void aManualScheduleIsAddedAndAnOvernightOneEndsTheNextDay() throws Exception {
		startServer();
		TVRecordsActivity records = openRecords();
		SchedulesActivity list = openAction(records, 102);
		ListView rows = list.findViewById(R.id.schedule_list);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		tap(rows, 0);
		ManualScheduleActivity manual = follow(list);
		waitFor(() -> !text(manual.findViewById(R.id.schedule_channel), R.id.spinner_label).isEmpty());

		manual.findViewById(R.id.schedule_title).performClick();
		type("Late Show");
		manual.findViewById(R.id.schedule_channel).performClick();
		pick("Kids Corner");
		// Tomorrow, entered in the date dialog and later reused to build the expected start time.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		manual.findViewById(R.id.schedule_date).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		button(DialogInterface.BUTTON_POSITIVE);
		manual.findViewById(R.id.schedule_start_time).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(22, 0);
		button(DialogInterface.BUTTON_POSITIVE);
		manual.findViewById(R.id.schedule_stop_time).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(1, 30);
		button(DialogInterface.BUTTON_POSITIVE);

		// The first try fails at the server; the second sends the same start again.
		TvServer.Handler add = server.commands.put(DataProvider.ADD_SCHEDULE, x -> {
			throw new TvServer.Failure(StatusCode.STATUS_ERROR);
		});
		// The first add hits the failing handler and must show the error status as a toast without
		// finishing the screen.
		manual.findViewById(R.id.add_schedule).performClick();
		waitFor(() -> idle(manual));
		assertEquals(manual.settings.getStatusMessage(StatusCode.STATUS_ERROR), ShadowToast.getTextOfLatestToast());
		// Restores the saved handler, so the second press must succeed and close the screen.
		server.commands.put(DataProvider.ADD_SCHEDULE, add);
		manual.findViewById(R.id.add_schedule).performClick();
		waitFor(manual::isFinishing);

		ManualSchedule saved = schedules().getSchedule(0).manual;
		day.set(Calendar.HOUR_OF_DAY, 22);
		day.set(Calendar.MINUTE, 0);
		assertEquals("Late Show", saved.title);
		// 103 is the channel id behind Kids Corner, the channel picked above.
		assertEquals("103", saved.channelId);
		// Compares whole minutes, because the calendar keeps the current seconds and milliseconds
		// while startTime is in seconds. For example, 22:00:37.512 comes to the same minute count
		// on both sides.
		assertEquals(day.getTimeInMillis() / 60000, saved.startTime / 60);
		// 22:00 to midnight, then 1:30 of the next day, and the second the screen adds
		assertEquals((120 + 90) * 60 + 1, saved.duration);
		returnResult(manual, list);
		// After the result is returned, the list reloads and holds the add entry plus Late Show.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("Late Show", text(rows.getAdapter().getView(1, null, rows), R.id.title_text));
	}

	@Test
	public void aTimerIsDeletedAndASeriesCancelled() throws Exception {
		startServer();
		// Night Watch starts in two hours, so the server holds it as a timer rather than a
		// recording.
		schedule("101", "Night Watch", now + 2 * HOUR, 1800, 0);
		schedule("103", "Daily Quiz", now + 3 * HOUR, 1800, 0x7F);
		TVRecordsActivity records = openRecords();
		TimersActivity timers = openAction(records, 105);
		ListView rows = timers.findViewById(R.id.search_results);
		waitFor(() -> titles(rows).contains("Night Watch"));
		// Eight rows: Night Watch plus seven rows that, as the end of the test shows, all belong
		// to Daily Quiz.
		assertEquals(8, titles(rows).size());

		tap(rows, titles(rows).indexOf("Night Watch"));
		// Tapping a timer asks what to do; the positive button deletes only this timer.
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> idle(timers) && !titles(rows).contains("Night Watch"));
		// Both schedules remain after the timer is deleted.
		assertEquals(2, schedules().getScheduleCount());

		tap(rows, 0);
		// With Night Watch gone, row 0 is Daily Quiz; the neutral button cancels its whole series,
		// which empties the list.
		button(DialogInterface.BUTTON_NEUTRAL);
		String none = timers.settings.translate(ResourceKeys.TimersNoTimersFound);
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Night Watch", schedules().getSchedule(0).manual.title);
		// Night Watch's schedule is the only one left, even though its timer was deleted.
		assertEquals(1, schedules().getScheduleCount());
	}

	/** A manual schedule at the server: its recording once its start has passed, a timer before. */
	private void schedule(String channelId, String title, long start, int duration, int days) throws Exception {
		Schedule s = new Schedule(new ManualSchedule(channelId, title, start, duration, days));
		server.commands.get(DataProvider.ADD_SCHEDULE).handle(XmlSerializer.toXml(s));
	}

	/** Recorded TV as the start screen. */
	private static TVRecordsActivity openRecords() {
		setPreference("start_first_activity", 101);
		return startApp();
	}

	private static <T extends Activity> T openAction(TVRecordsActivity records, int actionId) {
		// Opens the options menu with the menu key before choosing the action; follow returns the
		// activity that the action started.
		records.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		chooseAction(actionId);
		return follow(records);
	}

	private static TVRecordActivity openRow(TVRecordsActivity records, int index) throws Exception {
		ListView list = records.findViewById(R.id.search_results);
		// Waits until the row exists, because the list fills after the screen opens.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > index);
		tap(list, index);
		TVRecordActivity page = follow(records);
		waitFor(() -> idle(page) && page.findViewById(R.id.play_button).getVisibility() == View.VISIBLE);
		return page;
	}

	private static boolean idle(BaseActivity activity) {
		// A null dialog means loading never started, so a screen in that state does not count as
		// idle.
		return activity.progressDialog != null && !activity.progressDialog.isShowing();
	}

	private static List<String> titles(TVRecordsActivity records) {
		// The recordings screen and the timers screen both use the search_results list.
		return titles((ListView) records.findViewById(R.id.search_results));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(text(adapter.getView(i, null, list), R.id.title));
		return titles;
	}
}
