/*
 * Tests the guide's menu: sorting by number, choosing a favourites list, navigating to recorded
 * TV, and switching to a second server found through settings. shownChannels lists the channels
 * whose item and row are both visible. Along the way it asserts that each row's GuideRow belongs
 * to the same channel as its item, so reordered or filtered rows must stay aligned.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.tvserver.TvServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuideMenuTest extends AppTest {
	private static void menu(GuideActivity guide) {
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	/** The channels whose rows are shown, top down; each channel's programmes are on its row. */
	private static List<String> shownChannels(GuideActivity guide) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < guide.channelContainer.getChildCount(); i++) {
			ChannelItem item = (ChannelItem) guide.channelContainer.getChildAt(i);
			// Row i must hold the programmes of channel item i; any mismatch fails here.
			assertEquals(item.channelInfo.channelId, ((GuideRow) guide.getChannelRow(i).getChildAt(0)).channelId);
			// Only channels whose item and row are both visible count as shown.
			if (item.getVisibility() == View.VISIBLE && guide.getChannelRow(i).getVisibility() == View.VISIBLE)
				names.add(item.channelInfo.channelName);
		}
		return names;
	}

	private String onAir(String channelId) {
		long now = DateTimeUtils.currentTimeSeconds();
		return server.aired(channelId, now, now + 86400).get(0).slot().name();
	}

	@Test
	public void sortingByNumberReordersTheRowsAndIsSaved() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		menu(guide);
		pick(guide.settings.translate(ResourceKeys.Sorting));
		pick(guide.settings.translate(ResourceKeys.SortByNumber));
		waitLoaded(guide);
		// By number the order is 101, 102, 103, so Kids Corner moves from second to last.
		assertEquals(Arrays.asList("Harbour One", "Valley News", "Kids Corner"), shownChannels(guide));
		assertEquals(AppPreferences.ChannelSortMode.CH_SORT_MODE_NUMBER, guide.appState.getChannelSortMode());
	}

	@Test
	public void aFavouritesListHidesTheOtherChannels() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		menu(guide);
		pick(guide.settings.translate(ResourceKeys.Favorites));
		pick("Family");
		waitLoaded(guide);
		// Only Kids Corner is in the Family list, and the details follow it as the first shown
		// row.
		assertEquals(Arrays.asList("Kids Corner"), shownChannels(guide));
		assertEquals(onAir("103"), text(guide, R.id.program_name));
	}

	@Test
	public void navigateOpensRecordedTv() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		menu(guide);
		pick(guide.settings.translate(ResourceKeys.TopLevelNavigateTo));
		pick(guide.settings.translate(ResourceKeys.RecordedTvPageTitle));
		// Navigating finishes the guide and starts the records screen.
		assertTrue(guide.isFinishing());
		assertTrue(follow(guide) instanceof TVRecordsActivity);
	}

	@Test
	public void aServerChosenInSettingsFeedsTheGuide() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		// The second server drops its first channel and answers discovery, so it offers two
		// channels when chosen.
		TvServer second = TvServer.start("", "");
		// The second server is stopped together with the main server.
		server.onStop.add(second::stop);
		second.channels.getXStream().remove(0);
		second.management.answerDiscovery();
		// Pointing discovery at the loopback address lets the selection screen list both servers.
		setPreference("discovery_address", "127.0.0.1");
		menu(guide);
		chooseAction(ActionPane.ACTION_SETTINGS);
		SettingsActivity settings = follow(guide);
		settings.findViewById(R.id.network_server_link).performClick();
		ActivityController<ServerSelectionActivity> selection =
				Robolectric.buildActivity(ServerSelectionActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		ListView list = selection.get().findViewById(R.id.server_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		tap(list, 1);
		waitFor(selection.get()::isFinishing);
		selection.pause().stop();
		returnResult(selection.get(), settings);
		returnResult(settings, guide);
		// Choosing a server replaces the guide instance, so the test waits for a new instance
		// whose programmes cover two channels.
		waitFor(() -> GuideActivity.getInstance() != guide && GuideActivity.getInstance().getCurrentPrograms().size() == 2);
		// Harbour One, the channel removed from the second server, is absent.
		assertEquals(Arrays.asList("Kids Corner", "Valley News"), shownChannels(GuideActivity.getInstance()));
	}
}
