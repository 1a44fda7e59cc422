package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravara.dvblink_common.Program2;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {
	@Test
	public void startOpensTheGuideWithTheServersChannels() throws Exception {
		startServer();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GuideActivity guide = follow(splash);
		waitFor(() -> guide.getCurrentPrograms().size() == 3);
		Map<String, Program2> onAir = guide.getCurrentPrograms();
		for (int i = 0; i < guide.channelContainer.getChildCount(); i++) {
			ChannelItem item = (ChannelItem) guide.channelContainer.getChildAt(i);
			System.out.println(item.channelInfo.channelName + ": " + onAir.get(item.channelInfo.channelId).name);
		}
		assertEquals(3, guide.channelContainer.getChildCount());
	}
}
