/*
 * Tests the channel visibility screen against a test server with three channels. Searching narrows
 * the list, and unchecking then saving hides a channel from both the guide and the server's stored
 * visibility list. Hiding every channel is refused. open waits until all three rows are loaded and
 * the progress dialog has closed, because the menu actions act on that list.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.widget.ListView;

import com.bravara.dvblink_common.InvisibleChannel;
import com.bravara.dvblink_common.InvisibleChannels2;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChannelsVisibilityActivityTest extends AppTest {
	/** Opened as SettingsActivity's channels link opens it (live flavour), once the lists have arrived. */
	private ChannelsVisibilityActivity open() throws Exception {
		startServer();
		ChannelsVisibilityActivity screen = Robolectric.buildActivity(ChannelsVisibilityActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.channel_list);
		// Rows arrive asynchronously behind a progress dialog, so both the row count and the
		// dialog must settle before a test acts.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && !screen.progressDialog.isShowing());
		return screen;
	}

	/** Opens the screen's menu and picks an action: 402 search, 401 uncheck all, 106 save. */
	private static void menu(ChannelsVisibilityActivity screen, int action) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		chooseAction(action);
	}

	@Test
	public void aChannelFoundByNameAndUncheckedLeavesTheGuide() throws Exception {
		ChannelsVisibilityActivity screen = open();
		menu(screen, 402);
		type("kids");
		ListView list = (ListView) screen.findViewById(R.id.channel_list);
		// Only Kids Corner matches "kids", so the uncheck-all action below acts on that one shown
		// row.
		assertEquals(1, list.getAdapter().getCount());
		menu(screen, 401);
		waitFor(() -> !screen.progressDialog.isShowing());
		assertEquals(screen.settings.translate(ResourceKeys.Off), text(list.getAdapter().getView(0, null, list), R.id.spinner_label));
		menu(screen, 106);
		waitFor(screen::isFinishing);

		GuideActivity guide = startApp();
		// Two channel rows and an idle request state mean the guide has finished loading with the
		// hidden channel left out.
		waitFor(() -> guide.channelContainer.getChildCount() == 2 && guide.pendingRequestState == GuideActivity.requestCodeIdle);
		for (int i = 0; i < 2; i++)
			assertFalse(text(guide.channelContainer.getChildAt(i), R.id.name).equals("Kids Corner"));
	}

	@Test
	public void aChannelUncheckedIsSavedWhileASearchShowsNoRows() throws Exception {
		ChannelsVisibilityActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.channel_list);
		tap(list, 1); // Kids Corner: rows are sorted by name
		menu(screen, 402);
		type("weather");
		// The earlier uncheck must survive while the filter shows no rows, and saving must still
		// send it.
		assertEquals(0, list.getAdapter().getCount());
		menu(screen, 106);
		waitFor(screen::isFinishing);
		// The server's hidden list is read straight from its command handler; id 103 is Kids
		// Corner.
		List<InvisibleChannel> hidden = XmlSerializer.fromXml(server.commands.get("get_channels_visibility").handle(""), InvisibleChannels2.class).getXStream();
		assertEquals(1, hidden.size());
		assertEquals("103", hidden.get(0).id);
	}

	@Test
	public void savingWithEveryChannelHiddenIsRefused() throws Exception {
		ChannelsVisibilityActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.channel_list);
		for (int i = 0; i < 3; i++)
			tap(list, i);
		menu(screen, 106);
		// The save is refused with a toast, and the screen stays open.
		assertEquals(screen.settings.translate(ResourceKeys.VisibilityAllInvisible), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
