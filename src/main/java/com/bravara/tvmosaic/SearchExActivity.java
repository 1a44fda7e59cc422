/*
 * An Android screen that searches the server's program guide by keywords, genre flags and
 * channels, lists up to MAX_RESULTS matches sorted by start time, and can turn the same criteria
 * into a recording schedule. onCreate asks for the channel list, and each client request first
 * sets searchState. onData then stores the asynchronous reply in pendingResult and, on the UI
 * thread, hands it to the handler matching that state. channelsById, filled from the channel
 * reply, pairs each found program with its channel for the results adapter. Channel-update ids
 * returned by opened programs are collected and passed back when this screen finishes.
 */
package com.bravara.tvmosaic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravara.dvblink_common.ChannelEpg;
import com.bravara.dvblink_common.ChannelEpgList;
import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.EpgSearch;
import com.bravara.dvblink_common.FavoriteChannels2;
import com.bravara.dvblink_common.Program2;
import com.bravara.dvblink_common.RecordingByPattern;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SearchExActivity extends BaseActivity implements Refreshable {

	// Text formatting strings
	private static final String QUOTED_FORMAT = "\"%s\"";
	/**
	 * Applied after QUOTED_FORMAT in getKeywords, so with both boxes checked the keywords news
	 * become #"news".
	 */
	private static final String NAME_FORMAT = "#%s";
	
	// Request codes
	private static final int REQUEST_PROGRAM = 1;

	// Total number of results to display
	public static final int MAX_RESULTS = 50;

	private static final String LOG_TAG = "SearchEx"; 
	
	/**
	 * Records which request the next onData reply answers; only one outstanding request is tracked
	 * at a time.
	 */
	private enum SearchState
	{
		STATE_NONE,
		STATE_REQUESTING_CHANNELS_INFO,
		STATE_REQUESTING_SEARCH_RESULTS,
		STATE_REQUESTING_ADD_SCHEDULE,
		STATE_READY
	}
	
	private View searchLayout;
	private EditText keywordsInput;
	private CheckBox onlyInNameBox;
	private CheckBox exactMatchBox;
	private ListView resultsList;
	/**
	 * STATE_NONE holds only until onCreate finishes; onData ignores replies that arrive while the
	 * state is STATE_NONE or STATE_READY.
	 */
	private SearchExActivity.SearchState searchState = SearchState.STATE_NONE;
	/**
	 * Keyed by channelId; populateResults drops programs whose channel is not in this map.
	 */
	private HashMap<String, ChannelInfo3> channelsById = new HashMap<String, ChannelInfo3>();
	private ProgramDetails detailsPane;
	private ToggleButton genresButton;
	private ToggleButton channelsButton;
	private SearchDropdown genresFilter;
	/**
	 * Stays null until the channel list arrives, which getSelectedChannels allows for.
	 */
	private SearchDropdown channelsFilter;	
	private boolean createProfileEnabled = false;
	
	/**
	 * Deduplicated ids gathered in onActivityResult and serialized into the result by
	 * finishWithResult.
	 */
	private ChannelIdList channelUpdates = new ChannelIdList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		confirmExit = false;

		setContentView(R.layout.search_ex_activity);
		
		// On a tablet the list is sized to four rows plus four dividers, e.g. 60 px items and 1 px
		// dividers give 244 px.
		int itemHeight = (int) getResources().getDimension(R.dimen.search_item_height);
		int dividerHeight = (int) getResources().getDimension(R.dimen.search_divider_width);
		// On tablets the results list shows four rows
		final int height = DateTimeUtils.isTabletLayout(this) ? (dividerHeight * 4) + (itemHeight * 4) : ViewGroup.LayoutParams.MATCH_PARENT;
		final View resultsView = findViewById(R.id.search_results);

		if (!DateTimeUtils.isTabletLayout(this))
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resultsView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.status_line);
			resultsView.setLayoutParams(layoutParams);
		}

		// The height is applied after the first layout pass, and the listener removes itself so
		// the requestLayout it triggers does not run it again.
		resultsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resultsView.getLayoutParams().height = height;
				resultsView.requestLayout();

				resultsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		Bundle extras = getIntent().getExtras();
		// Forwarded to ProgramActivity in openProgram.
		createProfileEnabled = extras.getBoolean("enable_create_profile");
		
		searchLayout = findViewById(R.id.search_ex_layout);
		onlyInNameBox = (CheckBox) searchLayout.findViewById(R.id.only_in_name);
		onlyInNameBox.setText(settings.translate(ResourceKeys.SearchOnlyInName));
		exactMatchBox = (CheckBox) searchLayout.findViewById(R.id.exact_match);
		exactMatchBox.setText(settings.translate(ResourceKeys.SearchExactMatch));
		keywordsInput = (EditText) searchLayout.findViewById(R.id.keywords);
		keywordsInput.setHint(settings.translate(ResourceKeys.SearchKeywordsHint));
		keywordsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 @Override
			 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 boolean handled = false;
				 // Only next and previous actions are consumed; any other action, including done,
				 // falls through to the default handling.
				 if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
					 // Move focus to the search button
					 ((Button) findViewById(R.id.button_search)).requestFocus();
					 handled = true;
				 }
				 return handled;
			}
		});
		
		Button searchButton = (Button) findViewById(R.id.button_search);
		searchButton.setText(settings.translate(ResourceKeys.SearchButton));
		searchButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View view) {
        		performSearch();
        	}
        });

		Button addScheduleButton = (Button) findViewById(R.id.button_add_schedule);
		// Without recording rights the add-schedule button gets no listener and is hidden.
		Boolean canRecord = appState.getValue("can_record", Boolean.valueOf(false));
		if (canRecord)
		{
			addScheduleButton.setText(settings.translate(ResourceKeys.AddScheduleButton));
			// Add button
			addScheduleButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View view) {
	        		addSchedule();
	        	}
	        });
		}
		else
		{
			// Remove the button and extend the keywords input to its width
			addScheduleButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams)keywordsInput.getLayoutParams();
			inputParams.weight = inputParams.weight + 1;
			keywordsInput.setLayoutParams(inputParams);
		}
        
		resultsList = (ListView) searchLayout.findViewById(R.id.search_results);
		detailsPane = (ProgramDetails) searchLayout.findViewById(R.id.program_details_pane);
		if (!DateTimeUtils.isTabletLayout(this))
		{
			detailsPane.setVisibility(View.GONE);
		}
		
		genresButton = (ToggleButton) searchLayout.findViewById(R.id.genres_button);
		genresButton.setText(settings.translate(ResourceKeys.SearchGenres));
		genresButton.setTextOn(settings.translate(ResourceKeys.SearchGenres));
		genresButton.setTextOff(settings.translate(ResourceKeys.SearchGenres));
		
		channelsButton = (ToggleButton) searchLayout.findViewById(R.id.channels_button);
		channelsButton.setText(settings.translate(ResourceKeys.SearchChannels));
		channelsButton.setTextOn(settings.translate(ResourceKeys.SearchChannels));
		channelsButton.setTextOff(settings.translate(ResourceKeys.SearchChannels));
		
		// Each genre entry shows its label and carries its flag as a decimal string, which
		// getSelectedGenres parses back.
		FlagLabels.loadLabels(settings);
		ArrayList<Pair<String, String>> genreItems = new ArrayList<Pair<String, String>>();
		for (String label : FlagLabels.getLabels())
		{
			genreItems.add(new Pair<String, String>(label, Long.toString(FlagLabels.flagForLabel(label))));
		}		
		genresFilter = new SearchDropdown(this, genresButton, genreItems);
		
		// requestChannelsInfo replaces this with STATE_REQUESTING_CHANNELS_INFO, unless there is
		// no client.
		searchState = SearchState.STATE_READY;
		requestChannelsInfo();
	}
	
	/**
	 * ORs the selected flag strings together, e.g. "4" and "16" give 20; no selection gives 0,
	 * which callers treat as no genre filter.
	 */
	protected long getSelectedGenres()
	{
		long genres = 0;
		for (String genreMask : genresFilter.getSelected())
		{
			genres |= Long.valueOf(genreMask);
		}
		
		return genres;
	}

	
	/**
	 * Returns null after showing a toast when the trimmed text has one or two characters, "" when
	 * it is empty, and otherwise the text with the exact-match and name-only formats applied, e.g.
	 * " ab " gives null.
	 */
	protected String getKeywords()
	{
		String keywords = keywordsInput.getText().toString().trim();
		
		if ((keywords.length() > 0) && (keywords.length() < 3))
		{
			Toast.makeText(this, String.format(settings.translate(ResourceKeys.SearchKeywordsErrorMsg), 3), Toast.LENGTH_SHORT).show();
			return null;			
		}
		else if (keywords.length() > 0)
		{
			if (exactMatchBox.isChecked())
			{
				keywords = String.format(QUOTED_FORMAT, keywords);
			}
			if (onlyInNameBox.isChecked())
			{
				keywords = String.format(NAME_FORMAT, keywords);
			}			
		}
		
		return keywords;
	}
	
	/**
	 * channelsFilter exists only after the channel list has arrived; before that no channel is
	 * selected.
	 */
	protected ChannelIdList getSelectedChannels()
	{
		ArrayList<String> selected = channelsFilter == null ? new ArrayList<String>() : channelsFilter.getSelected();
		
		ChannelIdList channels = new ChannelIdList();
		for (String channel : selected)
		{
			channels.addChannelId(channel);
		}

		return channels;
	}
	
	/**
	 * A null from getKeywords means the error toast was already shown, so the method only returns.
	 */
	private void performSearch()
	{
		Log.i(LOG_TAG, "Search: " + keywordsInput + " " + onlyInNameBox.isChecked() + " " + exactMatchBox.isChecked());

		long genres = getSelectedGenres();
		String keywords = getKeywords();
		if (keywords == null)
		{
			return;
		}

		ChannelIdList channels = getSelectedChannels();
		// Channels alone are not enough: at least keywords or a genre flag is required.
		if ((keywords.length() == 0) && (genres == 0))
		{
			Toast.makeText(this, settings.translate(ResourceKeys.SearchKeywordsHint), Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			requestSearch(keywords, channels, genres);
		}
	}
	
	/**
	 * Runs the same validation as performSearch, then turns the criteria into a pattern-based
	 * recording schedule.
	 */
	protected void addSchedule()
	{
		long genres = getSelectedGenres();
		String keywords = getKeywords();
		if (keywords == null)
		{
			return;
		}

		ChannelIdList channels = getSelectedChannels();
		if ((keywords.length() == 0) && (genres == 0))
		{
			Toast.makeText(this, settings.translate(ResourceKeys.SearchKeywordsHint), Toast.LENGTH_SHORT).show();
			return;
		}

		// Validation messages still appear without a client, but no progress indicator is started.
		if (client == null) return;

		showOrHideProgress(true);

		String channelId = "";
		if (channels.getChannelIdCount() > 0)
		{
			// Only the first selected channel is used
			channelId = channels.getChannelId(0);
		}

		RecordingByPattern pattern = new RecordingByPattern(channelId, keywords, genres, 0);
		Schedule schedule = new Schedule(pattern);
		// Set before the call so that onData routes the reply to handleAddScheduleResponse.
		searchState = SearchState.STATE_REQUESTING_ADD_SCHEDULE;
		client.addSchedule(schedule);
	}
	
	
	private void clearResults()
	{
		resultsList.setAdapter(null);
		detailsPane.clear();
		loadDescriptionImage(null);
	}
	
	/**
	 * The reply fills channelsById and builds the channel dropdown in handleChannelsResponse.
	 */
	private void requestChannelsInfo()
	{
		if (client == null) return;
		
		showOrHideProgress(true);
		
		searchState = SearchState.STATE_REQUESTING_CHANNELS_INFO;
		client.getChannels(new FavoriteChannels2());		
	}
	
	/**
	 * Old results are cleared before the request, so a failed search leaves an empty list.
	 */
	private void requestSearch(String searchText, ChannelIdList channels, long genres)
	{
		Log.i(LOG_TAG, "requestSearch: " + searchText);
		
		if (client == null) return;
		
		showOrHideProgress(true);
		
		clearResults();
		
		searchState = SearchState.STATE_REQUESTING_SEARCH_RESULTS;
		EpgSearch search = new EpgSearch(channels, searchText, genres);
		// The server is asked for MAX_RESULTS programs; populateResults also truncates locally,
		// because the reply is merged across channels.
		search.requestedCount = MAX_RESULTS;
		client.searchEpg(search);
	}
	
	private String formatStartTime(long startTime)
	{
		return DateTimeUtils.formatTime(context, startTime);
	}
	 
	/**
	 * Times are in seconds; "Now" is chosen when the current time is in [start, end), e.g. start
	 * 1000, end 2800, now 2000; otherwise "Today" or the formatted date.
	 */
	private String formatAirDate(long startTime, long endTime)
	{
		String dayName;
		
		long now = DateTimeUtils.currentTimeSeconds();
		if ((now >= startTime) && (now < endTime))
		{
			dayName = settings.translate(ResourceKeys.Now);
		}
		else if (DateTimeUtils.isToday(startTime))
		{
			dayName = settings.translate(ResourceKeys.Today);
		}
		else
		{
			dayName = DateTimeUtils.formatDate(context, startTime);
		}
		
		return dayName;
	}

	/**
	 * Integer division of seconds into minutes, e.g. 5400 gives 90 and 59 gives 0.
	 */
	private String formatDuration(long duration)
	{
		return String.format(Locale.getDefault(), "%d %s", duration / 60, settings.translate(ResourceKeys.Minute));
	}

	
	/**
	 * Holds program and channel pairs; every row shares the three listeners, which read the row's
	 * position from its tag. Focus only selects the row, while a click or select key also opens
	 * the program.
	 */
	private class ResultsAdapter extends BaseAdapter {
		
		private ArrayList<Pair<Program2, ChannelInfo3>> items = new ArrayList<Pair<Program2, ChannelInfo3>>();
		/**
		 * -1 means no row selected yet, so the first focus always updates the details.
		 */
		private int selectedPosition = -1;

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem((Integer)v.getTag(), true);
			}
		};
		
		private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					return;
				
				selectItem((Integer)v.getTag(), false);
			}
		};		
		
		private View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && KeyHelper.isSelectKey(event.getKeyCode())) {
					selectItem((Integer)v.getTag(), true);
					return true;
				}
				return false;
			}
		};
		
		private LayoutInflater inflater = getLayoutInflater();

		public void addItem(Program2 program, ChannelInfo3 channel) {
			items.add(new Pair<Program2, ChannelInfo3>(program, channel));	
		}
		
		/**
		 * Sorts ascending by start time using the difference cast to int.
		 */
		public void sortItems() {
			Collections.sort(items, new Comparator<Pair<Program2, ChannelInfo3>>() {
				private int compareByStart(Pair<Program2, ChannelInfo3> lhs, Pair<Program2, ChannelInfo3> rhs) {
					return (int)(lhs.first.startTime - rhs.first.startTime);
				}
				
				@Override
				public int compare(Pair<Program2, ChannelInfo3> lhs, Pair<Program2, ChannelInfo3> rhs) {
					return compareByStart(lhs, rhs);
				}
			});
		}
		
		public void truncate(int count) {
			// Copies the sublist so that items no longer depends on the old list; a count larger
			// than the size keeps every item.
			items = new ArrayList<Pair<Program2, ChannelInfo3>>(items.subList(0, Math.min(count, items.size())));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, valid because a new adapter is built for every search.
			return position;
		}

		/**
		 * When open is true the program is always opened, even if it is already selected. When
		 * it is false, the same position is ignored to avoid reloading.
		 */
		private void selectItem(int position, boolean open) {
			if (position == selectedPosition && !open)
				return;

			selectedPosition = position;
			
			Pair<Program2, ChannelInfo3> item = items.get(position);
			Program2 program = item.first;
			// The details pane is visible only in the tablet layout; onCreate hides it otherwise.
			if (detailsPane.getVisibility() == View.VISIBLE) {
				detailsPane.showProgramDetails(program, item.second.channelName, 0.0f, false, false, settings);
			}
			
			if (open) {
				openProgram(program, item.second);
			}
			else {
				// The image is loaded only on focus; opening goes to ProgramActivity instead.
				loadDescriptionImage(program);
			}
		}
		
		/**
		 * The reply comes back to onActivityResult under REQUEST_PROGRAM.
		 */
		void openProgram(Program2 program, ChannelInfo3 channelInfo)
		{
			Intent intent = new Intent(SearchExActivity.this, ProgramActivity.class);

			intent.putExtra("channel_id", channelInfo.channelId);
			intent.putExtra("long_channel_id", channelInfo.channelDvblinkId);
			intent.putExtra("channel_name", channelInfo.channelName);
			intent.putExtra("program_id", program.programId);
			intent.putExtra("social_supported", false);
			intent.putExtra("enable_create_profile", createProfileEnabled);
			intent.putExtra("enable_like_dislike", false);

			startActivityForResult(intent, REQUEST_PROGRAM);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Recycled rows keep old text, tags and listeners, so every field below is rewritten
			// for each position.
			if (convertView == null) {
				view = inflater.inflate(R.layout.search_ex_item, parent, false);
			}
			else {
				view = convertView;
			}
			
			Pair<Program2, ChannelInfo3> item = items.get(position);
			TextView text = (TextView) view.findViewById(R.id.title);
			text.setText(item.first.name);

			// Phone rows add a subtitle, e.g. subname Pilot with season 1 and episode 2 gives
			// "Pilot  |  S01E02", no subname gives "S01E02", and with neither the subtitle is
			// hidden.
			if(!DateTimeUtils.isTabletLayout(context))
			{
				String labelText = item.first.subname == null ? "" : item.first.subname;
				String seText = "";

                String delimiter = "  |  ";
                if(item.first.seasonNum != 0)
                {
                    seText += String.format("S%02d", item.first.seasonNum);
                }

                if(item.first.episodeNum != 0)
                {
                    seText += String.format("E%02d", item.first.episodeNum);
                }

                if(labelText.isEmpty()) labelText = (labelText + seText);
                else if(!seText.isEmpty()) labelText = (labelText + delimiter + seText);

				TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
				subtitle.setText(labelText);
				subtitle.setVisibility(labelText.isEmpty() ? View.GONE : View.VISIBLE);
			}
			
			text = (TextView) view.findViewById(R.id.start_time);
			text.setText(formatStartTime(item.first.startTime));
			
			text = (TextView) view.findViewById(R.id.start_date);
		    // The end time is start plus duration, both in seconds, as formatAirDate expects.
		    text.setText(formatAirDate(item.first.startTime, item.first.startTime+item.first.duration));

			text = (TextView) view.findViewById(R.id.channel);
			text.setText(item.second.channelName);
			
			text = (TextView) view.findViewById(R.id.duration);
			text.setText(formatDuration(item.first.duration));
			
			// The tag must match this position because recycled views carry the tag of an earlier
			// row.
			view.setTag(Integer.valueOf(position));
			view.setOnFocusChangeListener(focusListener);			
			view.setOnClickListener(clickListener);
			view.setOnKeyListener(keyListener);
			
			return view;
		}
	}
	
	/**
	 * The state returns to ready before parsing, so a reply that fails to cast is only logged. The
	 * count tested is of channels, so if none of them is in channelsById the list ends up empty
	 * with no message.
	 */
	private void handleSearchResponse()
	{
		searchState = SearchState.STATE_READY;
		showOrHideProgress(false);
		
		try
		{
			if (pendingResult != null)
			{
				// get EPG
				ChannelEpgList epgList = (ChannelEpgList) pendingResult;

				if (epgList.getChannelEpgCount() > 0)
				{
					populateResults(epgList);					
					resultsList.requestFocus();
				}
				else
				{
					Toast.makeText(this, settings.translate(ResourceKeys.ProgramNotFoundMsg), Toast.LENGTH_SHORT).show();
					keywordsInput.requestFocus();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "processSearchResponse", ex);
		}
		
	}
	
	/**
	 * The dropdown follows HashMap iteration order, not the server's channel order.
	 */
	private void handleChannelsResponse()
	{
		try
		{
			showOrHideProgress(false);
			if (pendingResult != null)
			{
				// store channels
				ChannelList channels = (ChannelList) pendingResult;
				for (ChannelInfo3 channel : channels.getXStream())
				{
					channelsById.put(channel.channelId, channel);					
				}
				
				ArrayList<Pair<String, String>> channelItems = new ArrayList<Pair<String, String>>();
				for (Map.Entry<String, ChannelInfo3> entry : channelsById.entrySet())
				{
					ChannelInfo3 channel = entry.getValue();
					channelItems.add(new Pair<String, String>(channel.channelName, channel.channelId));
				}
				
				channelsFilter = new SearchDropdown(this, channelsButton, channelItems);
			}
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "processChannelsResponse", ex);
		}
	}

	/**
	 * The reply content is not inspected; any data reply in this state counts as success.
	 */
	private void handleAddScheduleResponse()
	{
		searchState = SearchState.STATE_READY;
		showOrHideProgress(false);
		Toast.makeText(this, settings.translate(ResourceKeys.SearchScheduleAdded), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The image is hidden first, so a null program just clears it; a program with an image loads
	 * it asynchronously into the same view.
	 */
	private void loadDescriptionImage(Program2 program) {
		if (detailsPane.getVisibility() == View.VISIBLE) {
			detailsPane.findViewById(R.id.description_image).setVisibility(View.INVISIBLE);
			if (program == null)
				return;
			
			boolean programHasImage = program.image != null && !program.image.isEmpty();
			if (programHasImage) {
				new ImageLoader(this, this, program.image, (ImageView)detailsPane.findViewById(R.id.description_image), null).start();
			}
		}
	}
	
	/**
	 * Flattens every channel's programs into one list, then sorts by start time and keeps the
	 * earliest MAX_RESULTS.
	 */
	private void populateResults(ChannelEpgList epgList)
	{
		ResultsAdapter adapter = new ResultsAdapter();
		for (ChannelEpg epg : epgList.getXStream())
		{
			ChannelInfo3 channel = channelsById.get(epg.channelId);
			if (channel == null) continue;
			
			for (Program2 program : epg.dvblinkEpg.getXStream())
			{
				adapter.addItem(program, channel);				
			}
		}
		
		// Sort and limit the list
		adapter.sortItems();
		adapter.truncate(MAX_RESULTS);
		
		resultsList.setAdapter(adapter);
		resultsList.setItemsCanFocus(true);
	}
	
	/**
	 * Resets the state so a later reply is not routed to a stale handler; lastStatus was set by
	 * onStatus before this runs.
	 */
	public void showError() {
		searchState = SearchState.STATE_READY;
		showOrHideProgress(false);
		if (settings != null) {
			Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void refresh() {
	}
	
	/**
	 * The channel updates are attached only when there are any, and they replace an existing
	 * need_channel_update extra; a null data intent is created for them.
	 */
	protected void finishWithResult(int resultCode, Intent data)
	{
		if (channelUpdates.getChannelIdCount() > 0)
		{
			if (data == null)
			{
				data = new Intent();
			}
			data.removeExtra("need_channel_update");				
			data.putExtra("need_channel_update", XmlSerializer.toXml(channelUpdates));
		}
		setResult(resultCode, data);
		finish();
	}
	
	/**
	 * The status is stored before posting so that showError reads it on the UI thread.
	 */
	@Override
	public void onStatus(String correlationId, StatusCode status) 
	{
		lastStatus = status;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				showError();
			}
		});		
	}
	
	/**
	 * pendingResult is assigned before posting, and the handlers read it later on the UI thread.
	 */
	@Override
	public void onData(String correlationId, Object data) 
	{
		pendingResult = data;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				if (searchState == SearchState.STATE_REQUESTING_SEARCH_RESULTS)
				{
					handleSearchResponse();
				}
				else if (searchState == SearchState.STATE_REQUESTING_CHANNELS_INFO)
				{
					handleChannelsResponse();
				}
				else if (searchState == SearchState.STATE_REQUESTING_ADD_SCHEDULE)
				{
					handleAddScheduleResponse();
				}
			}
		});
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Ids from the child are merged without duplicates, whatever the request code or result.
		if (data != null)
		{
			String updates = data.getStringExtra("need_channel_update");			
			if (updates != null)
			{
				ChannelIdList update = XmlSerializer.fromXml(updates, ChannelIdList.class);
				for (int i = 0; i < update.getChannelIdCount(); i++)
				{
					if (!this.channelUpdates.getXStream().contains(update.getChannelId(i)))
					{
						this.channelUpdates.addChannelId(update.getChannelId(i));					
					}
				}
			}
		}		
		
		if (requestCode == REQUEST_PROGRAM) {
			if(data == null)	return;
			// Play and profile results end this screen too, passing the child's data up with the
			// collected channel updates added.
			if(resultCode == ProgramActivity.REQUEST_PLAY || resultCode == ProgramActivity.RESULT_FOLLOW_PROFILE || resultCode == ProgramActivity.RESULT_CREATE_PROFILE) {
				finishWithResult(resultCode, data);
			}
		}
	}

	/**
	 * Back also goes through finishWithResult, so collected channel updates are returned even when
	 * the result is cancelled.
	 */
	@Override
	public void onBackPressed()
	{
		finishWithResult(RESULT_CANCELED, null);
	}

}
