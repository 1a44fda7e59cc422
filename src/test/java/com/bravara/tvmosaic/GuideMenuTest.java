package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GuideMenuTest extends AppTest {
	private GuideActivity startGuide() throws Exception {
		startServer();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		waitLoaded(guide);
		return guide;
	}

	private void waitLoaded(GuideActivity guide) throws InterruptedException {
		waitFor(() -> guide.getCurrentPrograms().size() == server.channels.getEntryCount()
				&& guide.pendingRequestState == GuideActivity.requestCodeIdle);
	}

	private static void menu(GuideActivity guide) {
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	/** Clicks the row that shows this text in the pane shown last. */
	private static void pick(String text) {
		View pane = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = pane.findViewById(R.id.action_pane_items_list);
		if (list == null)
			list = pane.findViewById(R.id.action_options_pane_items_list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		fail("no row " + text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	/** The channels whose rows are shown, top down; each channel's programmes are on its row. */
	private static List<String> shownChannels(GuideActivity guide) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < guide.channelContainer.getChildCount(); i++) {
			ChannelItem item = (ChannelItem) guide.channelContainer.getChildAt(i);
			assertEquals(item.channelInfo.channelId, ((GuideRow) guide.getChannelRow(i).getChildAt(0)).channelId);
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
		GuideActivity guide = startGuide();
		menu(guide);
		pick(guide.settings.translate(ResourceKeys.Sorting));
		pick(guide.settings.translate(ResourceKeys.SortByNumber));
		waitLoaded(guide);
		assertEquals(Arrays.asList("Harbour One", "Valley News", "Kids Corner"), shownChannels(guide));
		assertEquals(AppPreferences.ChannelSortMode.CH_SORT_MODE_NUMBER, guide.appState.getChannelSortMode());
	}

	@Test
	public void aFavouritesListHidesTheOtherChannels() throws Exception {
		GuideActivity guide = startGuide();
		menu(guide);
		pick(guide.settings.translate(ResourceKeys.Favorites));
		pick("Family");
		waitLoaded(guide);
		assertEquals(Arrays.asList("Kids Corner"), shownChannels(guide));
		assertEquals(onAir("103"), ((TextView) guide.findViewById(R.id.program_name)).getText().toString());
	}

	@Test
	public void okOnAProgrammeOpensItsPageWherePlayStartsLiveTv() throws Exception {
		GuideActivity guide = startGuide();
		guide.getChannelRow(0).getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		ProgramActivity page = follow(guide);
		waitFor(() -> ((TextView) page.findViewById(R.id.program_name)).getText().length() > 0);
		assertEquals(onAir("101"), ((TextView) page.findViewById(R.id.program_name)).getText().toString());

		page.findViewById(R.id.play_button).performClick();
		shadowOf(guide).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		Intent live = shadowOf(guide).getNextStartedActivity();
		assertEquals(VLCPlayLiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("101", live.getStringExtra("dvblink_channel_id"));
	}

	@Test
	public void navigateOpensRecordedTv() throws Exception {
		GuideActivity guide = startGuide();
		menu(guide);
		pick(guide.settings.translate(ResourceKeys.TopLevelNavigateTo));
		pick(guide.settings.translate(ResourceKeys.RecordedTvPageTitle));
		assertTrue(guide.isFinishing());
		assertTrue(follow(guide) instanceof TVRecordsActivity);
	}
}
