package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.StatusCode;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideActivityTest extends AppTest {
	private GuideActivity startFromSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return follow(splash);
	}

	private GuideActivity startLoaded() throws Exception {
		startServer();
		final GuideActivity guide = startFromSplash();
		waitFor(() -> guide.getCurrentPrograms().size() == server.channels.getEntryCount()
				&& guide.pendingRequestState == GuideActivity.requestCodeIdle);
		return guide;
	}

	private static String shown(GuideActivity guide, int id) {
		return ((TextView) guide.findViewById(id)).getText().toString();
	}

	/** The stand-in's programme of a channel: 0 is the one on air, 1 the next. */
	private String aired(String channelId, int index) {
		long now = DateTimeUtils.currentTimeSeconds();
		return server.aired(channelId, now, now + 86400).get(index).slot().name();
	}

	@Test
	public void channelsSortedByNameWithTheProgrammeOnAirAndTheServersCapabilities() throws Exception {
		GuideActivity guide = startLoaded();
		String[] names = {"Harbour One", "Kids Corner", "Valley News"};
		String[] ids = {"101", "103", "102"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) guide.channelContainer.getChildAt(i).findViewById(R.id.name)).getText().toString());
			assertEquals(aired(ids[i], 0), guide.getCurrentPrograms().get(ids[i]).name);
			System.out.println(names[i] + ": " + guide.getCurrentPrograms().get(ids[i]).name);
		}
		assertEquals(aired("101", 0), shown(guide, R.id.program_name));
		assertTrue(guide.appState.getOrDefault(AppPreferences.KEY_TIME_SHIFT_SUPPORTED, false));
		assertTrue(guide.appState.getOrDefault(AppSettings.CAN_RECORD_KEY, false));
		assertTrue(guide.appState.getServerSettings().transcodingSupported);
	}

	@Test
	public void movingAlongARowAndDownUpdatesTheDetails() throws Exception {
		GuideActivity guide = startLoaded();
		GuideRow row = (GuideRow) guide.getChannelRow(0).getChildAt(0);
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(aired("101", 1), shown(guide, R.id.program_name));

		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(1, guide.selectedChannelIndex);
		assertTrue(guide.channelContainer.getChildAt(1).isActivated());
		assertFalse(guide.channelContainer.getChildAt(0).isActivated());
		assertTrue(shown(guide, R.id.program_desc_line_2).startsWith("Kids Corner"));
	}

	@Test
	public void noServerShowsTheAppsMessage() {
		GuideActivity guide = startFromSplash();
		assertEquals(guide.settings.translate(ResourceKeys.SettingsNetworkServerNoServer), shown(guide, R.id.setup_text));
	}

	@Test
	public void serverDownShowsTheStatusText() throws Exception {
		startServer().stop();
		final GuideActivity guide = startFromSplash();
		waitFor(() -> guide.findViewById(R.id.setup_text) != null);
		assertEquals(guide.settings.getStatusMessage(StatusCode.STATUS_CONNECTION_ERROR), shown(guide, R.id.setup_text));
	}
}
