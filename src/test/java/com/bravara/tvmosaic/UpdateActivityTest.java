/*
 * Checks the update screen against a test server that offers an update. The screen names both
 * server versions and the client version, the link starts the install, and the status goes to
 * in-progress and then to up-to-date as the screen polls.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateActivityTest extends AppTest {
	@Test
	public void anOfferedUpdateIsInstalledWhileTheStatusIsPolled() throws Exception {
		startServer();
		UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		View status = screen.findViewById(R.id.update_description);
		View link = screen.findViewById(R.id.update_link);
		// The link is shown only once the server's answer has arrived.
		waitFor(() -> link.getVisibility() == View.VISIBLE);
		assertEquals(screen.settings.translate(ResourceKeys.SettingsUpdateNeedsUpdate), text(status, R.id.title_text));
		// Before the install, the server part reads 1.0/1.1 and the client reads 1.0.
		assertEquals(screen.settings.translate(ResourceKeys.SettingsUpdateNeedsUpdateDesc) + " (Server: 1.0/1.1, Client: 1.0)", text(status, R.id.desc_text));

		link.performClick();
		waitFor(() -> text(status, R.id.title_text).equals(screen.settings.translate(ResourceKeys.SettingsUpdateInProgress)));
		// The screen asks for the status each second on a timer of its own.
		waitFor(15, () -> text(status, R.id.title_text).equals(screen.settings.translate(ResourceKeys.SettingsUpdateActual)));
		assertEquals(screen.settings.translate(ResourceKeys.SettingsUpdateActualDesc) + " (Server: 1.1, Client: 1.0)", text(status, R.id.desc_text));
		// Once up to date, the link is hidden again.
		assertEquals(View.GONE, link.getVisibility());
	}
}
