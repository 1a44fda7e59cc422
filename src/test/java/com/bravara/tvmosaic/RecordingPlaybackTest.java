/*
 * Starts each recording player directly with the extras the recording screen sends: a RecordedTv
 * as XML and a resume position in seconds. It then checks the position the player hands back on
 * stop. Playback time moves forward by idling the main looper, so ten seconds of play followed by
 * ten seconds paused should move the position by ten. The transcoded player is also checked for
 * the HLS URL built from the recording URL and the bitrate preference. The controller of the last
 * player started is kept so that leave can shut it down after each test.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.VideoInfo;
import com.bravara.dvblink_common.XmlSerializer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RecordingPlaybackTest extends AppTest {
	private ActivityController<? extends Activity> controller;

	/** Starts a player as the recording screen does: the recording and where to resume it, in seconds. */
	private <T extends Activity> T play(Class<T> player, int resume) {
		RecordedTv recording = new RecordedTv();
		recording.objectId = "rec1";
		recording.url = "http://127.0.0.1/recordings/?object_id=rec1";
		recording.channelName = "Harbour One";
		recording.videoInfo = new VideoInfo();
		recording.videoInfo.name = "Evening News";
		recording.videoInfo.duration = 3600;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
		intent.putExtra("recording", XmlSerializer.toXml(recording));
		intent.putExtra("resume_position", resume);
		ActivityController<T> c = Robolectric.buildActivity(player, intent).setup();
		controller = c;
		return c.get();
	}

	@After
	public void leave() {
		// Stop already finishes the player, so the lifecycle is only run through to destroy if the
		// player is still alive.
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	/** Plays ten seconds, pauses for ten, stops: the position handed back is ten seconds on. */
	private int playPauseStop(Activity player) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		player.findViewById(R.id.pause_button).performClick();
		// Time spent paused must not count towards the position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		player.findViewById(R.id.stop_button).performClick();
		assertTrue(player.isFinishing());
		// -1 would mark a result with no position extra.
		return shadowOf(player).getResultIntent().getIntExtra("resume_position", -1);
	}

	@Test
	public void aRecordingPlaysFromItsResumePositionAndHandsThePositionBack() {
		VLCPlayRecordingActivity player = play(VLCPlayRecordingActivity.class, 900);
		// 900 plus ten seconds of play gives 910; the delta of 1 allows a second of drift.
		assertEquals(910, playPauseStop(player), 1);
	}

	@Test
	public void theTranscodedPlayerGetsTheHlsUrlWithTheChosenBitrate() {
		setPreference("bitrate", 1024);
		PlayTranscodedRecordingActivity player = play(PlayTranscodedRecordingActivity.class, 600);
		// The HLS URL is the recording URL extended with transcoder=hls and further parameters.
		assertTrue(player.hlsPlayer.getUrl(), player.hlsPlayer.getUrl().startsWith("http://127.0.0.1/recordings/?object_id=rec1&transcoder=hls&"));
		// The bitrate preference of 1024 is passed on as the bitrate parameter.
		assertTrue(player.hlsPlayer.getUrl(), player.hlsPlayer.getUrl().contains("&bitrate=1024&"));
		// Starting from 600, the same play, pause and stop gives 610.
		assertEquals(610, playPauseStop(player), 1);
	}
}
