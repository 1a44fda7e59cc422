/*
 * Drives the live-flavour settings screens under Robolectric against a TvServer that the test
 * starts on a local port. Preferences are seeded first, so SettingsActivity opens already pointed
 * at that server with device management on. The test then follows the advanced-settings link, runs
 * a database repair, turns on server selection and checks the server list. The server field is
 * shared with stopServer, which stops it after the test.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.tvserver.TvServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings that the live flavour shows when the server core runs on the device. */
@RunWith(RobolectricTestRunner.class)
public class LiveSettingsTest {
	private TvServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Every value is stored in its string form (true becomes "true") and committed at once, so the
	 * activity built afterwards reads it.
	 */
	private static void setPreference(String key, Object value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppPaths.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value.toString()).commit();
	}

	@Test
	public void repairDatabaseAndServerSelectionFromTheAdvancedSettings() throws Exception {
		server = TvServer.start("user", "secret");
		ServerSettings settings = new ServerSettings();
		settings.serverAddress = "127.0.0.1";
		settings.baseStreamingPort = server.port();
		settings.userName = "user";
		settings.password = "secret";
		// The server settings are kept as XML, and baseStreamingPort takes the port the running
		// server actually bound.
		setPreference("server_settings", XmlSerializer.toXml(settings));
		setPreference("device_management", true);
		setPreference("discovery_address", "127.0.0.1");

		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.server_management).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.network_server_settings).getVisibility());
		screen.findViewById(R.id.advanced_settings_link).performClick();
		// Robolectric records the started intent instead of launching it, so the advanced activity
		// is built from that intent by hand.
		Intent advancedIntent = shadowOf(screen).getNextStartedActivity();
		AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class, advancedIntent).setup().get();
		// Backup and restore stay behind the Plus upgrade.
		assertEquals(View.GONE, advanced.findViewById(R.id.backup_restore_link).getVisibility());
		advanced.findViewById(R.id.repair_db_link).performClick();
		// The repair answers asynchronously, so this loop runs the main looper and waits up to
		// about 5 seconds (500 × 10 ms) for a toast.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(advanced.settings.translate(ResourceKeys.SettingsRepairDbSuccess), ShadowToast.getTextOfLatestToast());

		advanced.findViewById(R.id.show_server_selection_spinner).performClick();
		// Hands the first screen a cancelled result for the advanced intent, after which its
		// network-server section must be visible.
		shadowOf(screen).receiveResult(advancedIntent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.network_server_settings).getVisibility());
		screen.findViewById(R.id.network_server_link).performClick();
		ActivityController<ServerSelectionActivity> selection = Robolectric.buildActivity(ServerSelectionActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		ListView servers = (ListView) selection.get().findViewById(R.id.server_list);
		// Row 1 of the list must be the on-device server, titled with the translated
		// LocalServerName.
		View local = servers.getAdapter().getView(1, null, servers);
		assertEquals(screen.settings.translate(ResourceKeys.LocalServerName), ((TextView) local.findViewById(R.id.title_text)).getText().toString());
		selection.pause().stop();
	}
}
