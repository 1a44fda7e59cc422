package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.tvserver.TvServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private TvServer server;

    @Before
    public void startServer() throws Exception {
        server = TvServer.start("user", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's server setting, as ServerManualParamsActivity saves it. */
    private void pointAt(int port) {
        ServerSettings s = new ServerSettings();
        s.serverAddress = "127.0.0.1";
        s.baseStreamingPort = port;
        s.userName = "user";
        s.password = "secret";
        RuntimeEnvironment.getApplication().getSharedPreferences(AppPaths.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString("server_settings", XmlSerializer.toXml(s)).commit();
    }

    /** Launches SplashActivity and then the screen it starts after its second. */
    private GuideActivity startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GuideActivity.class, next).setup().get();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private GuideActivity startLoaded() throws InterruptedException {
        pointAt(server.port());
        final GuideActivity guide = startFromSplash();
        waitFor(() -> guide.getCurrentPrograms().size() == server.channels.getEntryCount()
                && guide.pendingRequestState == GuideActivity.requestCodeIdle);
        return guide;
    }

    private String shown(GuideActivity guide, int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    private String onAir(String channelId, int index) {
        long now = DateTimeUtils.currentTimeSeconds();
        List<TvServer.Aired> aired = server.aired(channelId, now, now + 86400);
        return aired.get(index).slot().name();
    }

    @Test
    public void startShowsChannelsByNameWithTheProgrammeOnAir() throws Exception {
        GuideActivity guide = startLoaded();
        String[] names = {"Harbour One", "Kids Corner", "Valley News"};
        String[] ids = {"101", "103", "102"};
        for (int i = 0; i < names.length; i++) {
            ChannelItem item = (ChannelItem) guide.channelContainer.getChildAt(i);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.name)).getText().toString());
            assertEquals(onAir(ids[i], 0), guide.getCurrentPrograms().get(ids[i]).name);
        }
        assertEquals(onAir("101", 0), shown(guide, R.id.program_name));
        // the server's capabilities: timeshift, no recording commands yet
        assertTrue(guide.appState.getOrDefault(AppPreferences.KEY_TIME_SHIFT_SUPPORTED, false));
        assertTrue(!guide.appState.getOrDefault(AppSettings.CAN_RECORD_KEY, true));
    }

    @Test
    public void movingAlongARowAndDownUpdatesTheDetails() throws Exception {
        GuideActivity guide = startLoaded();
        GuideRow row = (GuideRow) guide.getChannelRow(0).getChildAt(0);
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(onAir("101", 1), shown(guide, R.id.program_name));

        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(1, guide.selectedChannelIndex);
        assertTrue(guide.channelContainer.getChildAt(1).isActivated());
        assertTrue(!guide.channelContainer.getChildAt(0).isActivated());
        assertTrue(shown(guide, R.id.program_desc_line_2).startsWith("Kids Corner"));
    }

    @Test
    public void noServerShowsTheAppsMessage() {
        GuideActivity guide = startFromSplash();
        assertEquals(guide.settings.translate(ResourceKeys.SettingsNetworkServerNoServer), shown(guide, R.id.setup_text));
    }

    @Test
    public void serverDownShowsTheStatusText() throws Exception {
        int port = server.port();
        server.stop();
        pointAt(port);
        final GuideActivity guide = startFromSplash();
        waitFor(() -> guide.findViewById(R.id.setup_text) != null);
        assertEquals(guide.settings.getStatusMessage(StatusCode.STATUS_CONNECTION_ERROR), shown(guide, R.id.setup_text));
    }
}
