/*
 * Tests live playback started as from the guide: a programme's page, Play, and then the player
 * built from the intent the guide starts. The test server's streaming clock reads the shared
 * AtomicLong, so a test can move stream time by hand, and the timeshift position the server
 * reports follows it. stream waits for exactly one server stream and a closed spinner. position
 * asks the server's own stats handler, so assertions check what the server holds. The After method
 * tears the player down unless the test already has.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.TimeshiftStatus;
import com.bravara.dvblink_common.TimeshiftStatusRequest;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.tvserver.Streaming;
import com.bravara.tvserver.TvServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VLCPlayLiveActivityTest extends AppTest {
	/**
	 * Tests add to this value to move stream time; adding 600_000 gives a position of 600 seconds,
	 * so it counts milliseconds.
	 */
	private final AtomicLong clock = new AtomicLong(1_000_000);
	private GuideActivity guide;
	private ActivityController<VLCPlayLiveActivity> controller;

	/**
	 * Opens the guide from the start screen, OK on the programme on air of a guide row opens its
	 * page, and Play there starts the player through the guide.
	 */
	private VLCPlayLiveActivity play(int row) throws Exception {
		// The clock is swapped before any stream is opened.
		startServer().streaming.clock = clock::get;
		guide = startGuide();
		// The row's first child is the programme on air, and the d-pad centre key is OK on it.
		guide.getChannelRow(row).getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		ProgramActivity page = follow(guide);
		// Play is clicked only once it is enabled.
		waitFor(() -> page.findViewById(R.id.play_button).isEnabled());
		page.findViewById(R.id.play_button).performClick();
		// The page's result goes back to the guide, which then starts the player.
		returnResult(page, guide);
		Intent toPlayer = shadowOf(guide).getNextStartedActivity();
		controller = Robolectric.buildActivity(VLCPlayLiveActivity.class, toPlayer).setup();
		return controller.get();
	}

	/** Leaving the player stops its stream and its timers. */
	@After
	public void leave() {
		// Skips the teardown when a test has already destroyed the player.
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	/** The one stream the server plays, once the player has it (its spinner is gone). */
	private Streaming.Stream stream() throws Exception {
		waitFor(() -> server.streaming.streams.size() == 1 && !controller.get().progressDialog.isShowing());
		// With exactly one entry in the map, the first value is that stream.
		return server.streaming.streams.values().iterator().next();
	}

	/** The play position, in seconds of the buffer, that the server reports for the stream. */
	private long position(long handle) {
		TimeshiftStatusRequest q = new TimeshiftStatusRequest();
		q.channelHandle = handle;
		try {
			// The request goes through the server's handler as XML. Any failure is turned into an
			// assertion error so the caller can run it inside waitFor lambdas.
			return XmlSerializer.fromXml(server.commands.get(DataProvider.TIMESHIFT_GET_STATS).handle(XmlSerializer.toXml(q)), TimeshiftStatus.class).curPosSec;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void playsTheChannelSwitchesAndStops() throws Exception {
		VLCPlayLiveActivity player = play(0);
		Streaming.Stream first = stream();
		assertEquals("101", first.channelId);
		// A second of main-looper time passes before the channel is switched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// Down moves to the next channel. The first stream's handle leaving the map shows that it
		// was stopped.
		waitFor(() -> !server.streaming.streams.containsKey(first.handle));
		assertEquals("102", stream().channelId);

		// Pausing alone ends the stream and finishes the player.
		controller.pause();
		waitFor(() -> server.streaming.streams.isEmpty() && player.isFinishing());
		controller.stop().destroy();
	}

	@Test
	public void theInfoPanelShowsTheProgrammeOnAirAndATimeshiftSeekMovesThePositionTheServerReports() throws Exception {
		VLCPlayLiveActivity player = play(0);
		Streaming.Stream s = stream();
		// Ten minutes of stream time, so the position reads 600 seconds and a rewind has room to
		// move back.
		clock.addAndGet(600_000);
		AtomicLong polled = new AtomicLong();
		TvServer.Handler stats = server.commands.get(DataProvider.TIMESHIFT_GET_STATS);
		// The wrapper stamps the wall-clock time of each poll and then forwards to the original
		// handler.
		server.commands.put(DataProvider.TIMESHIFT_GET_STATS, x -> { polled.set(System.currentTimeMillis()); return stats.handle(x); });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Left brings up the info panel, whose stats polls the wrapper records.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// The info panel polls the stats; rewind between two polls, once a reply has come in.
		waitFor(() -> polled.get() > 0 && System.currentTimeMillis() - polled.get() > 300);
		TextView name = (TextView) ((TextSwitcher) player.findViewById(R.id.program_name)).getCurrentView();
		assertEquals(guide.getCurrentPrograms().get("101").name, name.getText().toString());
		assertEquals(600, position(s.handle));

		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND));
		// One rewind press moves back 15 seconds, from 600 to 585.
		waitFor(() -> position(s.handle) == 585);
	}

	@Test
	public void aChannelTheServerCannotStreamShowsItsStatusText() throws Exception {
		// The second guide row's channel cannot be streamed, so the player shows the no-free-tuner
		// status text.
		VLCPlayLiveActivity player = play(1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(player.settings.getStatusMessage(StatusCode.STATUS_NO_FREE_TUNER), ShadowToast.getTextOfLatestToast());
	}
}
