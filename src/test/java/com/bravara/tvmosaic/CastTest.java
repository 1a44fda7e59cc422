/*
 * Checks casting from the recording, library and records screens, with the Cast session started
 * directly on the shared CastContext. castingPhone registers a Play services package, starts the
 * server if none runs, and rewrites the server_settings preference so that transcoding is on or
 * off. recordingPage then adds a schedule on that server and stores a resume position before
 * opening the recording's page. Each test starts a session, presses play and reads what the remote
 * client was asked to load, asserting the stream URL, title and start position.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.ManualSchedule;
import com.bravara.dvblink_common.ResumeInfo2;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.XmlSerializer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CastTest extends AppTest {
	/**
	 * Seconds since the epoch, fixed once per test instance so that the schedule start and the
	 * recording id built from it agree.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Test
	public void aRecordingIsCastAsHlsWithTheChromecastBitrateFromTheStart() throws Exception {
		castingPhone(true);
		// This 8192 must reappear as the bitrate query parameter of the HLS URL checked below.
		setPreference("chromecast_bitrate", 8192);
		TVRecordActivity page = recordingPage(754);
		RemoteMediaClient device = startSession(page);
		page.findViewById(R.id.play_button).performClick();
		waitFor(() -> device.getMediaStatus() != null);

		MediaInfo media = device.getMediaStatus().getMediaInfo();
		String clientId = page.appState.getClientId();
		// After the object id, the URL must carry transcoder=hls, this app's client id and the
		// bitrate, in that order.
		assertTrue(media.getContentId(), media.getContentId().matches(".*/recordings/stream\\.m3u8\\?object_id=[^&]+"
				+ "&transcoder=hls&client_id=" + clientId + "&bitrate=8192"));
		assertEquals("Afternoon Rerun", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
		// The recording was saved at 754 seconds, yet the cast starts at 0.
		assertEquals(0, device.getApproximateStreamPosition());
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutTranscodingCastingARecordingShowsTheMessageAndLoadsNothing() throws Exception {
		castingPhone(false);
		TVRecordActivity page = recordingPage(0);
		RemoteMediaClient device = startSession(page);
		page.findViewById(R.id.play_button).performClick();
		String message = page.settings.translate(ResourceKeys.ChromcastNeedsTranscoding);
		// Without server transcoding only the toast appears, and the null media status shows that
		// nothing was loaded.
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(device.getMediaStatus());
	}

	@Test
	public void aLibraryVideoIsCastFromTheStart() throws Exception {
		castingPhone(false);
		String id = "home/folders/family/party";
		// A resume point of 300 seconds is stored, so the zero position asserted below shows that
		// library casts ignore it too.
		resumeAt(id, 300);
		MediaLibraryActivity library = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
		// The route button shows here because castingPhone registered Play services; compare the
		// GONE case in the gate test.
		assertEquals(View.VISIBLE, library.findViewById(R.id.media_route_button).getVisibility());
		RemoteMediaClient device = startSession(library);
		ListView videos = library.findViewById(R.id.video_items);
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1);
		tap(videos, 0);
		// The row tap starts the details screen asynchronously, so the test waits until an Intent
		// is queued before following it.
		waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
		MediaLibraryVideoActivity details = follow(library);
		details.findViewById(R.id.play_button).performClick();
		returnResult(details, library);
		waitFor(() -> device.getMediaStatus() != null);

		MediaInfo media = device.getMediaStatus().getMediaInfo();
		// A library video is cast as the server's direct mp4 path on the loopback port, with no
		// transcoding parameters.
		assertEquals("http://127.0.0.1:" + server.port() + "/library/" + id + ".mp4", media.getContentId());
		assertEquals("Birthday Party", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
		assertEquals(0, device.getApproximateStreamPosition());
	}

	@Test
	public void theCastButtonsGatesAndTheMiniControllerOpensTheExpandedController() throws Exception {
		startServer();
		// No Play services package is registered yet, so the button stays hidden even though a
		// server runs.
		assertEquals(View.GONE, Robolectric.buildActivity(MediaLibraryActivity.class).setup().get()
				.findViewById(R.id.media_route_button).getVisibility());
		castingPhone(false);
		// With Play services present but transcoding off, the records screen hides the button as
		// well.
		assertEquals(View.GONE, Robolectric.buildActivity(TVRecordsActivity.class).setup().get()
				.findViewById(R.id.media_route_button).getVisibility());
		castingPhone(true);
		TVRecordsActivity records = Robolectric.buildActivity(TVRecordsActivity.class).setup().get();
		assertEquals(View.VISIBLE, records.findViewById(R.id.media_route_button).getVisibility());

		RemoteMediaClient device = startSession(records);
		records.findViewById(R.id.cast_mini_controller_fragment).performClick();
		// With a session open but nothing loaded, tapping the mini controller starts no activity.
		assertNull(shadowOf(records).getNextStartedActivity());
		TVRecordActivity page = recordingPage(0);
		page.findViewById(R.id.play_button).performClick();
		waitFor(() -> device.getMediaStatus() != null);
		records.findViewById(R.id.cast_mini_controller_fragment).performClick();
		ExpandedControlsActivity expanded = follow(records);
		// The expanded controller's first content child must show the title loaded by the play
		// press above.
		assertEquals("Afternoon Rerun", ((TextView) ((ViewGroup) expanded.findViewById(android.R.id.content)).getChildAt(0)).getText());
	}

	/** A phone with Play services, its server setting saying whether the server transcodes. */
	private void castingPhone(boolean transcoding) throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Registering this package name in Robolectric's package manager makes the phone look as
		// if Play services were installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		if (server == null)
			startServer();
		// The stored server settings are parsed from XML, one field is changed, and the result is
		// written back, so every other field keeps its stored value.
		String xml = RuntimeEnvironment.getApplication().getSharedPreferences(AppPaths.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString("server_settings", "");
		ServerSettings settings = XmlSerializer.fromXml(xml, ServerSettings.class);
		settings.transcodingSupported = transcoding;
		setPreference("server_settings", XmlSerializer.toXml(settings));
	}

	private static RemoteMediaClient startSession(Activity activity) {
		// Starting the session directly yields the remote client that the tests inspect, with no
		// route button press simulated.
		return CastContext.getSharedInstance(activity).getSessionManager().startSession().getRemoteMediaClient();
	}

	/** The page of a recording begun three hours ago (the server's first schedule), saved at this position. */
	private TVRecordActivity recordingPage(int resume) throws Exception {
		Schedule s = new Schedule(new ManualSchedule("101", "Afternoon Rerun", now - 3 * 3600, 3600, 0));
		server.commands.get(DataProvider.ADD_SCHEDULE).handle(XmlSerializer.toXml(s));
		// The id joins a leading 1, channel 101 and the start second; with now at 1000000 the
		// start is 989200 and the id is 1-101-989200.
		String id = "1-101-" + (now - 3 * 3600);
		resumeAt(id, resume);
		TVRecordActivity page = Robolectric.buildActivity(TVRecordActivity.class,
				new Intent().putExtra("recording_id", id)).setup().get();
		// The play button is shown asynchronously, so the page is returned only once the button is
		// visible.
		waitFor(() -> page.findViewById(R.id.play_button).getVisibility() == View.VISIBLE);
		return page;
	}

	private void resumeAt(String id, int position) throws Exception {
		// The position is set through the server's own command handler with serialized XML, not
		// through the UI.
		server.commands.get(DataProvider.SET_OBJECT_RESUME_INFO).handle(XmlSerializer.toXml(new ResumeInfo2(id, position)));
	}
}
