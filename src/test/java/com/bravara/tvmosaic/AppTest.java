package com.bravara.tvmosaic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.tvserver.TvServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the TV server stand-in, points the app's server setting at it, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected TvServer server;

	protected TvServer startServer() throws Exception {
		server = TvServer.start("user", "secret");
		ServerSettings settings = new ServerSettings();
		settings.serverAddress = "127.0.0.1";
		settings.baseStreamingPort = server.port();
		settings.userName = "user";
		settings.password = "secret";
		setPreference("server_settings", XmlSerializer.toXml(settings));
		return server;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	protected static void setPreference(String key, Object value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppPaths.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value.toString()).commit();
	}

	/** Launches the activity the given one started last, from its Intent, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		return (T) Robolectric.buildActivity(next.getComponent() == null ? null : classOf(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, as server replies arrive. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
