/*
 * Shows the server's recording timers in a list and lets the user cancel them. Loading is a
 * two-step chain: requestChannels fetches the favourite channel list, processChannels indexes it
 * by id and then calls requestTimers, and processTimers loads that reply into the adapter. Every
 * request first sets requestState, and onData uses that value to route the reply, held in
 * pendingResult, to the matching handler on the UI thread. Cancelling a single timer or a whole
 * schedule records the channel id and reloads both lists once the server replies. On back, the
 * collected channel ids go to the caller as an XML extra.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.FavoriteChannels2;
import com.bravara.dvblink_common.Recording;
import com.bravara.dvblink_common.RecordingsQuery;
import com.bravara.dvblink_common.Recordings;
import com.bravara.dvblink_common.RemoveRecordingRequest;
import com.bravara.dvblink_common.RemoveScheduleRequest;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TimersActivity extends BaseActivity implements Refreshable {
	private static final int REQUEST_TIMERS = 2;
	private static final int REQUEST_CHANNELS = 3;
	private static final int REQUEST_UPDATE = 4;
	private static final String LOG_TAG = "TVRecordsActivity";

	/**
	 * Channel lookup keyed by channel id, rebuilt by processChannels before timers are requested
	 * so rows and details can show channel names; a timer whose channel is absent shows an empty
	 * name.
	 */
	HashMap<String, ChannelInfo3> channelsById = new HashMap<String, ChannelInfo3>();
	private static final int STATE_IDLE = 1;
	/**
	 * Holds STATE_IDLE or one of the REQUEST_* codes. onData uses this value to pick its handler,
	 * so it must be set before each request.
	 */
	int requestState = STATE_IDLE;

	private ListView resultsList;
	private ProgramDetails programDetails;
	/**
	 * Collects the channel id of every timer or schedule removed on this screen; onBackPressed
	 * returns it to the caller only when it is not empty.
	 */
	private ChannelIdList channelUpdates = new ChannelIdList();

	private ResultsAdapter adapter;

	@Override
	public void refresh() {
	}

	/**
	 * Removes one recording by its recordingId. Setting REQUEST_UPDATE before the call routes the
	 * reply to finishUpdate, which reloads the list.
	 */
	protected void deleteTimer(Recording recording) {
		showOrHideProgress(true);
		requestState = REQUEST_UPDATE;

		channelUpdates.addChannelId(recording.channelId);
		RemoveRecordingRequest req = new RemoveRecordingRequest(recording.recordingId);
		client.removeRecording(req);
	}

	/**
	 * Same flow as deleteTimer, but removes the whole schedule by scheduleId; the series dialog
	 * offers this as its neutral button.
	 */
	protected void cancelSchedule(Recording recording) {
		showOrHideProgress(true);
		requestState = REQUEST_UPDATE;

		channelUpdates.addChannelId(recording.channelId);
		RemoveScheduleRequest req = new RemoveScheduleRequest(recording.scheduleId);
		client.removeSchedule(req);
	}

	/**
	 * An error status is reported as a toast; showError also resets requestState and hides the
	 * progress indicator so the screen is not left waiting.
	 */
	@Override
	public void onStatus(String request_id, StatusCode status) {
		lastStatus = status;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showError();
			}
		});
	}

	/**
	 * Stores the reply before choosing a handler because the handlers read pendingResult later on
	 * the UI thread. When requestState is STATE_IDLE no handler is chosen and the reply is only
	 * kept.
	 */
	@Override
	public void onData(String request_id, Object object) {
		pendingResult = object;

		Runnable action = null;
		switch (requestState) {
		case REQUEST_CHANNELS:
			action = new Runnable() {
				@Override
				public void run() {
					processChannels();
				}
			};
			break;
		case REQUEST_TIMERS:
			action = new Runnable() {
				@Override
				public void run() {
					processTimers();
				}
			};
			break;
		case REQUEST_UPDATE:
			action = new Runnable() {
				@Override
				public void run() {
					finishUpdate();
				}
			};
		}
		if (action != null)
			runOnUiThread(action);
	}

	/**
	 * After a removal, onReady clears the details pane and starts the channel-then-timers reload
	 * so the list matches the server.
	 */
	private void finishUpdate() {
		showOrHideProgress(false);
		requestState = STATE_IDLE;
		onReady();
	}

	private void processChannels() {
		Log.d(LOG_TAG, "processChannels()");
		ChannelList channels = (ChannelList) pendingResult;

		// Clearing first drops channels no longer in the list, so stale names are not shown.
		channelsById.clear();
		for (int i = 0; i < channels.getEntryCount(); i++) {
			channelsById.put(channels.getEntry(i).channelId, channels.getEntry(i));
		}

		requestState = STATE_IDLE;
		showOrHideProgress(false);
		// Timers are requested only after the channel map is filled, so the rows built from them
		// can look up channel names.
		requestTimers();
	}

	private void processTimers() {
		Log.d(LOG_TAG, "processTimers()");
		Recordings recordings = (Recordings) pendingResult;
		populateTimers(recordings);

		requestState = STATE_IDLE;
		showOrHideProgress(false);
	}

	/**
	 * Duration is in seconds and integer division drops the remainder: 5400 gives "90" followed by
	 * the translated minute word, and 90 gives 1.
	 */
	private String formatDuration(long duration) {
		long minutes = duration / 60;
		return String.format(Locale.getDefault(), "%d %s", minutes, settings.translate(ResourceKeys.Minute));
	}

	/**
	 * The end time is not used. The value is "today" or the formatted start date.
	 */
	private String formatAirDate(long startTime, long endTime) {
		return DateTimeUtils.isToday(startTime) ? settings.translate(ResourceKeys.Today) : DateTimeUtils.formatDate(
				context, startTime);
	}

	/**
	 * Replaces the whole list; clear also resets the selection. The empty toast tests the reply's
	 * recording count, not the rows added, so entries dropped by addItem do not trigger it.
	 */
	private void populateTimers(Recordings recordings) {
		adapter.clear();
		for (Recording recording : recordings.getXStream()) {
			adapter.addItem(recording);
		}

		if (recordings.getRecordingCount() == 0) {
			Toast.makeText(this, settings.translate(ResourceKeys.TimersNoTimersFound), Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Backs the timers list. Each row view carries its position as a tag, which the click, focus
	 * and key listeners read to find the Recording.
	 */
	private class ResultsAdapter extends BaseAdapter {
		private ArrayList<Recording> items = new ArrayList<Recording>();
		private LayoutInflater inflater;
		/**
		 * -1 means no row is shown in the details pane; clear resets it so the first focus after a
		 * reload fills the details again.
		 */
		private int selectedPosition = -1;
		/**
		 * Position the open dialog acts on; the button handlers read it when pressed, not when the
		 * dialog is built.
		 */
		private int pendingPosition = -1;

		public ResultsAdapter() {
			inflater = getLayoutInflater();
		}

		/**
		 * Runs on focus. The position is remembered either way, but the details pane is filled
		 * only while it is visible, and onCreate hides it outside the tablet layout.
		 */
		private void highlightItem(int pos) {
			if (pos == selectedPosition) // ignore unchanged
				return;

			selectedPosition = pos;
			Recording item = items.get(pos);
			if (programDetails.getVisibility() == View.VISIBLE) {
				String pr_channel_name = channelsById.containsKey(item.channelId) ? channelsById
						.get(item.channelId).channelName : "";
				programDetails.showProgramDetails(item.program, pr_channel_name, 0, false,
						false, settings);
				showDescriptionImage(item);
			}
		}

		public void clear() {
			items.clear();
			selectedPosition = -1;
		}

		/**
		 * For a non-series timer, Yes removes it and No does nothing. For a series, Cancel one
		 * removes this recording, the neutral button removes the whole schedule, and Cancel does
		 * nothing.
		 */
		protected void showItemDialog(int pos) {
			pendingPosition = pos;

			String message = settings.translate(ResourceKeys.TimersInfoDlgCancelTimerText);
			String positive = settings.translate(ResourceKeys.DlgButtonYes);
			String negative = settings.translate(ResourceKeys.DlgButtonNo);

			Recording recording = items.get(pendingPosition);
			if (recording.program.series) {
				// bring series specific dialogs
				message = settings.translate(ResourceKeys.TimersInfoDlgCancelWhatText);
				positive = settings.translate(ResourceKeys.TimersCancelOne);
				negative = settings.translate(ResourceKeys.DlgButtonCancel);
			}

			// build dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(
					settings.translate(ResourceKeys.DlgTitleAttention)).setMessage(message).setPositiveButton(positive,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteTimer(items.get(pendingPosition));
						}
					}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			if (recording.program.series) {
				String neutral = settings.translate(ResourceKeys.TimersCancelSchedule);
				builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Recording recording = items.get(pendingPosition);
						cancelSchedule(recording);
					}
				});
			}

			builder.show();
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				showItemDialog(pos);
			}
		};
		private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					return;

				int pos = (Integer) v.getTag();
				highlightItem(pos);
			}
		};
		private View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a select-key press opens the dialog; other keys and key releases return
				// false so they get their normal handling.
				if (event.getAction() != KeyEvent.ACTION_DOWN || !KeyHelper.isSelectKey(event.getKeyCode()))
					return false;

				int pos = (Integer) v.getTag();
				showItemDialog(pos);
				return true;
			}
		};

		public void addItem(Recording item) {
			// Entries without a program are dropped and never appear as rows.
			if (item.program == null)
				return;

			items.add(item);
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
			return position;
		}

		public View getView(int pos, View cView, ViewGroup group) {
			View view = cView;
			if (view == null) {
				view = inflater.inflate(R.layout.search_ex_item, group, false);
			}
			Recording recording = items.get(pos);

			int text_color = getResources().getColor(
					recording.isConflict ? R.color.new_timer_record_conflict
							: R.color.new_text_primary_active);
			// main<tv>
			final TextView main_text = (TextView) view.findViewById(R.id.title);
			if (recording.program.name != null)
				main_text.setText(recording.program.name);

			main_text.setTextColor(text_color);

			// The subtitle joins subname and an episode code: subname "Pilot", season 2, episode 5
			// gives "Pilot  |  S02E05"; with no subname it is just "S02E05", and when both are
			// empty the field is hidden. Zero season or episode numbers are left out.
			if (!DateTimeUtils.isTabletLayout(context)) {
				String subtitle = recording.program.subname == null ? "" : recording.program.subname;
				String episode = "";
				if (recording.program.seasonNum != 0)
					episode += String.format("S%02d", recording.program.seasonNum);
				if (recording.program.episodeNum != 0)
					episode += String.format("E%02d", recording.program.episodeNum);
				if (subtitle.isEmpty()) {
					subtitle += episode;
				} else if (!episode.isEmpty()) {
					subtitle += "  |  " + episode;
				}

				final TextView subtitle_text = (TextView) view.findViewById(R.id.subtitle);
				subtitle_text.setText(subtitle);
				subtitle_text.setTextColor(text_color);
				subtitle_text.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
			}

			TextView start_time = (TextView) view.findViewById(R.id.start_time);
			String time_str = formatStartTime(recording);
			start_time.setText(time_str);
			start_time.setTextColor(text_color);

			TextView start_date = (TextView) view.findViewById(R.id.start_date);

			long start = recording.program.startTime;
			long stop = recording.program.startTime + recording.program.duration;
			String date_str = formatAirDate(start, stop);

			start_date.setText(date_str);
			start_date.setTextColor(text_color);

			String chan_str = channelsById.containsKey(recording.channelId) ? channelsById
					.get(recording.channelId).channelName : "";

			TextView channel = (TextView) view.findViewById(R.id.channel);
			channel.setText(chan_str);
			channel.setTextColor(text_color);

			TextView duration = (TextView) view.findViewById(R.id.duration);
			duration.setText(formatDuration(recording.program.duration));
			duration.setTextColor(text_color);

			// Tags the view with its current position so the shared listeners act on this row's
			// item.
			view.setTag(pos);
			view.setOnFocusChangeListener(focusListener);
			view.setOnClickListener(clickListener);
			view.setOnKeyListener(keyListener);

			return view;
		}
	}

	/**
	 * An active recording shows the in-progress text in place of its start time.
	 */
	private String formatStartTime(Recording item) {
		long startTime = item.program.startTime;
		long endTime = item.program.startTime;
		int duration = item.program.duration;

		if (item.isActive)
			return settings.translate(ResourceKeys.RecordingInProgress);

		return DateTimeUtils.formatTime(context, startTime);
	}

	private void clearDetails() {
		programDetails.clear();
		showDescriptionImage(null);
	}

	/**
	 * Hides the image first so a previous item's picture does not stay up, then starts an
	 * ImageLoader only when the program has a non-empty image URL. Passing null just hides it.
	 */
	private void showDescriptionImage(Recording item) {
		ImageView imageView = (ImageView) programDetails.findViewById(R.id.description_image);
		imageView.setVisibility(View.INVISIBLE);

		if (item == null)
			return;

		boolean use_image_url = item.program.image != null && !item.program.image.isEmpty();
		if (use_image_url) {
			ImageLoader worker = new ImageLoader(this, this, item.program.image, imageView,
					null);
			worker.start();
		}
	}

	/**
	 * Hands the ids of channels whose timers changed back to the caller as XML under
	 * "need_channel_update"; with no changes the result is left unset.
	 */
	@Override
	public void onBackPressed() {
		if (channelUpdates.getChannelIdCount() > 0) {
			Intent intent = getIntent();
			intent.putExtra("need_channel_update", XmlSerializer.toXml(channelUpdates));
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * On a tablet the list is sized to exactly five rows: with an item height of 60 px and a
	 * divider of 2 px that is 5 × 62 = 310 px. Otherwise it fills the space above the status line.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timers_activity);

		int item_height = (int) getResources().getDimension(R.dimen.search_item_height);
		int divider_height = (int) getResources().getDimension(R.dimen.search_divider_width);
		final int left_panel_height = DateTimeUtils.isTabletLayout(this) ? 5
				* (item_height + divider_height) : RelativeLayout.LayoutParams.FILL_PARENT;
		final View left_panel = findViewById(R.id.search_results);

		if (!DateTimeUtils.isTabletLayout(this)) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left_panel.getLayoutParams();
			lp.addRule(RelativeLayout.ABOVE, R.id.status_line);
			left_panel.setLayoutParams(lp);
		}

		ViewTreeObserver vto = left_panel.getViewTreeObserver();
		// The height is applied after a layout pass, and the listener removes itself so it runs
		// only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewGroup.LayoutParams params = left_panel.getLayoutParams();
				params.height = left_panel_height;
				left_panel.requestLayout();
				ViewTreeObserver ob = left_panel.getViewTreeObserver();
				ob.removeOnGlobalLayoutListener(this);
			}
		});

		CustomTextView head_bar = (CustomTextView) findViewById(R.id.head_bar);
		head_bar.setText(settings.translate(ResourceKeys.Timers));

		View main_layout = findViewById(R.id.tvrecords_layout);
		resultsList = (ListView) main_layout.findViewById(R.id.search_results);
		programDetails = (ProgramDetails) main_layout.findViewById(R.id.program_details_pane);
		if (!DateTimeUtils.isTabletLayout(this))
			programDetails.setVisibility(View.GONE);

		adapter = new ResultsAdapter();
		resultsList.setAdapter(adapter);
		resultsList.setItemsCanFocus(true);

		// Posting defers the first channel request until onCreate has returned.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				requestChannels();
			}
		});
	}

	protected void requestChannels() {
		showOrHideProgress(true);

		requestState = REQUEST_CHANNELS;
		FavoriteChannels2 req = new FavoriteChannels2();
		client.getChannels(req);
	}

	protected void requestTimers() {
		showOrHideProgress(true);

		requestState = REQUEST_TIMERS;
		RecordingsQuery req = new RecordingsQuery();
		client.getRecordings(req);
	}

	/**
	 * Shows the text for lastStatus, set by onStatus, then returns to idle and hides the progress
	 * indicator.
	 */
	protected void showError() {
		try {
			String message = String.format("%s", settings.getStatusMessage(lastStatus));
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

			requestState = STATE_IDLE;
			showOrHideProgress(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the details pane and reloads channels and then timers; finishUpdate also calls this
	 * after a removal.
	 */
	@Override
	public void onReady() {
		clearDetails();
		requestChannels();
	}
}
