/*
 * Covers recommendation profiles end to end against the test server. It makes a profile from a
 * programme page and picks it in the guide so that rows gain recommendation marks. It also checks
 * the recommendation list and how likes change it, the period picker, and renaming and deleting
 * profiles in the adviser settings. Profiles are made either through the UI or directly at the
 * server's profile service with createProfile, which returns the new id for intents. Helpers find
 * guide rows and blocks by name, press guide actions by id, and turn adapters into lists of names
 * to compare.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravara.dvblink_common.CreateProfileRequest;
import com.bravara.dvblink_common.CreateProfileResponse;
import com.bravara.dvblink_common.ProfileService;
import com.bravara.dvblink_common.RecommendedProgram;
import com.bravara.dvblink_common.SetMappedChannels;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RecommendationsTest extends AppTest {
	@Test
	public void aProfileMadeOnAProgrammePageMarksTheGuideAndFillsTheList() throws Exception {
		GuideActivity guide = guide();
		// Each row is found by channel name, so the test does not depend on channel order.
		GuideRow news = row(guide, "Valley News"), kids = row(guide, "Kids Corner"), harbour = row(guide, "Harbour One");
		GuideRow.ProgramBlock evening = block(news, "Evening News");
		ProgramActivity page = openPage(guide, news, evening);
		page.findViewById(R.id.follow_me_button).performClick();
		// Confirms the profile dialog that the follow button opens; the page's result is then
		// handed back to the guide.
		button(DialogInterface.BUTTON_POSITIVE);
		returnResult(page, guide);
		// A single item under the profiles action means the new profile has reached the guide.
		waitFor(() -> guide.actionMenu.getSelector(ActionPane.ACTION_PROFILES).getItemCount() == 1);

		// Scrolls so the evening block is on screen; Math.max keeps the scroll at 0 when the block
		// starts to the left of the visible area.
		guide.guideScroller.scrollTo(Math.max(evening.left, 0), 0);
		clickAction(guide, ActionPane.ACTION_PROFILES);
		// Position 0 is the only profile, and clicking it applies that profile to the guide.
		guide.actionMenu.subMenu.itemList.performItemClick(null, 0, 0);
		waitFor(() -> !news.recommendations.isEmpty());
		assertTrue(news.recommendations.containsKey(evening.program.programId));
		// Kids Corner has no programme like the news: its channel comes without programmes.
		assertTrue(kids.recommendations.isEmpty());
		// Harbour One's Morning Show is only expected among the recommendations once its block has
		// been scrolled into view.
		guide.guideScroller.scrollTo(Math.max(block(harbour, "Morning Show").left, 0), 0);
		waitFor(() -> names(harbour).contains("Morning Show"));

		// In the list view, the profile built from Evening News lists Breakfast News but not
		// Family Film.
		clickAction(guide, ActionPane.ACTION_LIST_VIEW);
		RecommendationListExActivity list = follow(guide);
		ListView programs = list.findViewById(R.id.programs);
		waitFor(() -> titles(programs).contains("Breakfast News"));
		assertFalse(titles(programs).contains("Family Film"));
	}

	@Test
	public void okOnARecommendedProgrammeOffersLikeAndDislikeForTheProfile() throws Exception {
		startServer();
		// The profile is made at the server before the guide starts, so the guide finds it while
		// loading.
		createProfile("Quiz News");
		GuideActivity guide = startGuide();
		waitFor(() -> guide.actionMenu.getSelector(ActionPane.ACTION_PROFILES).getItemCount() == 1);
		GuideRow news = row(guide, "Valley News");
		GuideRow.ProgramBlock evening = block(news, "Evening News");
		guide.guideScroller.scrollTo(Math.max(evening.left, 0), 0);
		clickAction(guide, ActionPane.ACTION_PROFILES);
		guide.actionMenu.subMenu.itemList.performItemClick(null, 0, 0);
		// The page is opened only after the guide has marked Evening News as recommended, because
		// the like and dislike buttons are expected for a recommended programme.
		waitFor(() -> news.recommendations.containsKey(evening.program.programId));

		ProgramActivity page = openPage(guide, news, evening);
		assertEquals(View.VISIBLE, page.findViewById(R.id.dislike_button).getVisibility());
		TextView like = page.findViewById(R.id.like_button).findViewById(R.id.title);
		// Records the like button's title colour before the click; a change of colour shows that
		// the like took effect.
		int plain = like.getCurrentTextColor();
		page.findViewById(R.id.like_button).performClick();
		waitFor(() -> like.getCurrentTextColor() != plain);
	}

	@Test
	public void moreLikeThisOpensTheListOfSimilarProgrammes() throws Exception {
		GuideActivity guide = guide();
		GuideRow news = row(guide, "Valley News");
		ProgramActivity page = openPage(guide, news, block(news, "Evening News"));
		// More like this returns a result to the guide, and the guide then opens the list of
		// similar programmes.
		page.findViewById(R.id.like_this_button).performClick();
		returnResult(page, guide);
		RecommendationListExActivity list = follow(guide);
		ListView programs = list.findViewById(R.id.programs);
		waitFor(() -> titles(programs).contains("Breakfast News"));
		assertFalse(titles(programs).contains("Quiz Night"));
	}

	@Test
	public void aLikeOnTheProgrammePageChangesTheListsRecommendations() throws Exception {
		startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendationListExActivity.class)
				.putExtra("channels", XmlSerializer.toXml(server.channels)).putExtra("profile_id", createProfile("Quiz News"));
		RecommendationListExActivity list = Robolectric.buildActivity(RecommendationListExActivity.class, intent).setup().get();
		ListView programs = list.findViewById(R.id.programs);
		waitFor(() -> titles(programs).contains("Quiz Night"));
		assertTrue(titles(programs).contains("Evening News"));
		assertFalse(titles(programs).contains("Night Films"));

		// Opening Quiz Night and liking it should shift the profile, so after returning Night
		// Films appears and Evening News drops out.
		tap(programs, titles(programs).indexOf("Quiz Night"));
		ProgramActivity page = follow(list);
		waitFor(() -> page.programInfo != null);
		TextView like = page.findViewById(R.id.like_button).findViewById(R.id.title);
		int plain = like.getCurrentTextColor();
		page.findViewById(R.id.like_button).performClick();
		waitFor(() -> like.getCurrentTextColor() != plain);
		page.onBackPressed();
		// The page's result is handed to the list by hand, and that is what makes the list reload.
		returnResult(page, list);
		waitFor(() -> titles(programs).contains("Night Films"));
		assertFalse(titles(programs).contains("Evening News"));
	}

	@Test
	public void aPeriodPickedWhenNoProviderHasMappedChannelsLeavesTheListEmpty() throws Exception {
		startServer();
		// Sending an empty SetMappedChannels leaves no provider with mapped channels.
		server.xmlCommands.get(ProfileService.SET_MAPPED_CHANNELS).handle(XmlSerializer.toXml(new SetMappedChannels()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendationListExActivity.class)
				.putExtra("channels", XmlSerializer.toXml(server.channels)).putExtra("profile_id", createProfile("Quiz News"));
		RecommendationListExActivity list = Robolectric.buildActivity(RecommendationListExActivity.class, intent).setup().get();
		// Waits for the first load to finish before opening the period popup.
		waitFor(() -> !list.progressDialog.isShowing());
		ToggleButton period = list.findViewById(R.id.period_button);
		period.performClick();
		GridView periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items);
		// Ticks the checkbox of the second period in the popup's grid; afterwards the toggle
		// should be unchecked and, with no mapped channels, the list should be empty.
		periods.getAdapter().getView(1, null, periods).findViewById(R.id.checkbox).performClick();
		assertFalse(period.isChecked());
		assertTrue(titles(list.findViewById(R.id.programs)).isEmpty());
	}

	@Test
	public void settingsRenameAndDeleteAProfile() throws Exception {
		startServer();
		createProfile("Quiz News");
		createProfile("Kids");
		AdviserSettingsActivity screen = Robolectric.buildActivity(AdviserSettingsActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.adviser_profile_list);
		// The list shows Kids before Quiz News, even though Kids was created second.
		waitFor(() -> profileNames(list).equals(List.of("Kids", "Quiz News")));

		// Row 1 is Quiz News; it is selected so that rename and remove apply to it.
		tap(list, 1);
		screen.findViewById(R.id.rename_profile_link).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.name)).setText("Quizzes");
		rename.findViewById(R.id.save_button).performClick();
		waitFor(() -> profileNames(list).equals(List.of("Kids", "Quizzes")));

		tap(list, 1);
		screen.findViewById(R.id.remove_profile_link).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
		waitFor(() -> profileNames(list).equals(List.of("Kids")));
		// Reads the profiles straight from the server, so the check covers the server and not only
		// the list.
		assertFalse(server.xmlCommands.get(ProfileService.GET_PROFILES).handle("").contains("Quiz"));
	}

	/** The guide, once it knows the server has profiles (its programme pages then offer to make one). */
	private GuideActivity guide() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		// profilesEnabled turns true once the guide has learned that the server supports profiles.
		waitFor(() -> guide.profilesEnabled);
		return guide;
	}

	private String createProfile(String name) throws Exception {
		CreateProfileRequest request = new CreateProfileRequest();
		request.profileName = name;
		String reply = server.xmlCommands.get(ProfileService.CREATE_PROFILE).handle(XmlSerializer.toXml(request));
		// The reply is parsed for the new profile id, which callers pass as the profile_id extra.
		return XmlSerializer.fromXml(reply, CreateProfileResponse.class).profileId;
	}

	/** OK on the block opens its programme page, which then loads the programme. */
	private static ProgramActivity openPage(GuideActivity guide, GuideRow row, GuideRow.ProgramBlock block) throws Exception {
		// The guide opens the block at selectedProgramIndex, so that index is set to the block's
		// position in its row before the centre key is sent.
		guide.selectedProgramIndex = row.blocks.indexOf(block);
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		ProgramActivity page = follow(guide);
		waitFor(() -> page.programInfo != null);
		return page;
	}

	private static void clickAction(GuideActivity guide, int actionId) {
		guide.actionMenu.show();
		// Shows the menu first so that its items exist, then clicks the item whose actionId
		// matches, passing i as the position; if no item matches, nothing is clicked.
		for (int i = 0; i < guide.actionMenu.items.size(); i++)
			if (guide.actionMenu.items.get(i).actionId == actionId)
				guide.actionMenu.listView.performItemClick(null, i, actionId);
	}

	private static GuideRow row(GuideActivity guide, String channelName) {
		for (int i = 0; i < guide.channelContainer.getChildCount(); i++)
			if (((ChannelItem) guide.channelContainer.getChildAt(i)).channelInfo.channelName.equals(channelName))
				return (GuideRow) guide.getChannelRow(i).getChildAt(0);
		// An unknown channel name fails the test, with the name as the message.
		throw new AssertionError(channelName);
	}

	private static GuideRow.ProgramBlock block(GuideRow row, String name) {
		for (GuideRow.ProgramBlock block : row.blocks)
			if (name.equals(block.program.name))
				return block;
		throw new AssertionError(name);
	}

	private static List<String> names(GuideRow row) {
		List<String> names = new ArrayList<>();
		// Collects the event names of the row's current recommendations, in the map's iteration
		// order.
		for (RecommendedProgram program : row.recommendations.values())
			names.add(program.event.name);
		return names;
	}

	@SuppressWarnings("unchecked")
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list; each item is a Pair whose first element is the
		// RecommendedProgram.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((Pair<RecommendedProgram, ?>) adapter.getItem(i)).first.event.name);
		return titles;
	}

	private static List<String> profileNames(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Names are read from the title text of each row view, built fresh with getView.
			names.add(text(list.getAdapter().getView(i, null, list), R.id.title_text));
		}
		return names;
	}
}
