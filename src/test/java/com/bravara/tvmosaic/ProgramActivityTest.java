/*
 * Exercises the record button on the programme page against the test server. The page is opened
 * for the second programme aired on channel 101 within the next day, then the test records or
 * cancels through the dialog and reads back the server's schedules and recordings. The positive
 * button acts on the single episode and the neutral button on the series; pressing record again on
 * a recorded programme with the same button cancels it. A failing add-schedule handler checks that
 * its status text appears as a toast.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.Recordings;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.tvserver.TvServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProgramActivityTest extends AppTest {
	/**
	 * Set by open; the first test compares the shown programme name against it.
	 */
	private TvServer.Aired next;

	/** The page of Harbour One's next programme, with the extras the guide puts, on a server that records. */
	private ProgramActivity open() throws Exception {
		startServer();
		// Turns on the recording preference so that the page offers the record button.
		setPreference(AppSettings.CAN_RECORD_KEY, true);
		long now = DateTimeUtils.currentTimeSeconds();
		// Index 1 takes the second item the server lists for the next 24 hours (86400 seconds).
		next = server.aired("101", now, now + 86400).get(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramActivity.class)
				.putExtra("channel_id", "101").putExtra("long_channel_id", "101").putExtra("channel_name", "Harbour One")
				.putExtra("program_id", "" + next.start())
				.putExtra("enable_create_profile", false);
		ProgramActivity page = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
		// programInfo is filled in once the page has loaded the programme, so a test must wait for
		// it before clicking.
		waitFor(() -> page.programInfo != null);
		return page;
	}

	/** Record (or cancel), then the dialog's button. */
	private static void record(ProgramActivity page, int which) {
		page.findViewById(R.id.record_button).performClick();
		button(which);
	}

	private static boolean recorded(ProgramActivity page) {
		// A visible rec icon is how the page shows that the programme is set to record.
		return page.findViewById(R.id.rec_icon).getVisibility() == View.VISIBLE;
	}

	private Recordings timers() throws Exception {
		// Asks the server's handler for its recordings directly, without going through the app,
		// and parses the XML reply.
		return XmlSerializer.fromXml(server.commands.get(DataProvider.GET_RECORDINGS).handle(""), Recordings.class);
	}

	@Test
	public void recordingThisEpisodeAddsItsScheduleAndCancellingRemovesTheRecording() throws Exception {
		ProgramActivity page = open();
		assertEquals(next.slot().name(), text(page, R.id.program_name));
		record(page, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> recorded(page));
		assertEquals(1, schedules().getScheduleCount());
		assertEquals(page.programId, schedules().getSchedule(0).byEpg.programId);
		assertFalse(schedules().getSchedule(0).byEpg.repeat);
		assertEquals(page.programId, timers().getRecording(0).program.programId);

		// On a recorded programme a second press cancels, and the same positive button confirms
		// the cancel.
		record(page, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !recorded(page));
		assertEquals(0, timers().getRecordingCount());
	}

	@Test
	public void recordingTheSeriesThenCancellingTheScheduleRemovesIt() throws Exception {
		ProgramActivity page = open();
		record(page, AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> recorded(page));
		assertTrue(schedules().getSchedule(0).byEpg.repeat);

		record(page, AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> !recorded(page));
		assertEquals(0, schedules().getScheduleCount());
	}

	@Test
	public void aServerErrorOnAddScheduleShowsItsStatusText() throws Exception {
		ProgramActivity page = open();
		// Swaps in an add-schedule handler that always fails with an invalid-parameter status; it
		// is not restored, because the test ends here.
		server.commands.put(DataProvider.ADD_SCHEDULE, x -> {
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		});
		record(page, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(page.settings.getStatusMessage(StatusCode.STATUS_INVALID_PARAM), ShadowToast.getTextOfLatestToast());
		// The failure must leave no schedule at the server.
		assertEquals(0, schedules().getScheduleCount());
	}
}
