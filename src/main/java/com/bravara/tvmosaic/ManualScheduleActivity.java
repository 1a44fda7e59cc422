/*
 * Builds and submits one manual recording schedule from a form of property rows. onCreate posts a
 * channel request. onData routes each reply by the state field, which must be set before each
 * request: a channel list leads to sorting, default values and the form rows, and a save reply
 * returns the changed channel id to the caller. Each row opens a picker (text dialog, radio or
 * checkbox selector, date or time dialog) that writes into the shared fields and refreshes that
 * row's label. Submitting turns startTime and stopTime into epoch seconds and a duration, reading
 * a stop time at or before the start as ending on the next day, and sends it through client.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.ManualSchedule;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.dvblink_common.FavoriteChannels2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ManualScheduleActivity extends BaseActivity implements
		ActionOptionsPane.OptionSelectionListener {

	/**
	 * Values for state; onData acts on a reply only while state is STATE_LOADING_CHANNELS or the
	 * saving value 3.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_IDLE = 1;
	static final int STATE_LOADING_CHANNELS = 2;

	/**
	 * Stored in selectionMode by showSelector so onOptionSelected knows how to read the pane's
	 * choice.
	 */
	private static final int MODE_CHANNEL = 1;
	private static final int MODE_REPEAT = 2;
	private static final int MODE_DATE = 3;

	@SuppressWarnings("unused")
	private static final String TAG  = "ManualScheduleActivity"; 
	
	/**
	 * Set just before each request and put back to STATE_IDLE when the reply or an error status
	 * arrives.
	 */
	int state = STATE_IDLE;

	String title;
	String channelId;
	/**
	 * Bitwise OR of REPEAT_BITS entries, bit 0x1 for Sunday through 0x40 for Saturday; 0 means
	 * record once and 0x7F means every day.
	 */
	int repeatMask;
	ChannelList channels;

	/**
	 * The pickers change only the date, hour and minute; the date picker sets both calendars to
	 * the same day.
	 */
	Calendar startTime;
	Calendar stopTime;
	
	/**
	 * Parallel to DAY_NAME_KEYS: index i is one weekday, and String.valueOf(i) is also that day's
	 * key in the repeat selector.
	 */
	public static int REPEAT_BITS[] = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40};
	public static String DAY_NAME_KEYS[] = {ResourceKeys.Sunday, ResourceKeys.Monday, ResourceKeys.Tuesday, ResourceKeys.Wednesday, ResourceKeys.Thursday, ResourceKeys.Friday, ResourceKeys.Saturday};
	
	private ActionOptionsPane selectionDialog;
	
	/**
	 * Runs on the UI thread from onData and sorts the list in place by the user's sort preference.
	 * An empty list shows a message and, after 1000 ms, opens GuideActivity and finishes;
	 * initDefaults is skipped then because it reads entry 0.
	 */
	private void onChannelsLoaded() {
		
		channels = (ChannelList)pendingResult;
		
		AppPreferences.ChannelSortMode chSortMode = appState.getChannelSortMode();
	    
		DateTimeUtils.sortChannels(channels, chSortMode);
		state = STATE_IDLE;
		showOrHideProgress(false);
		if (channels.getEntryCount() == 0) {
			Toast.makeText(this, settings.translate(ResourceKeys.ManualScheduleNoChannels), Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startActivity(new Intent(getApplicationContext(), GuideActivity.class));
					ManualScheduleActivity.this.finish();
				}
			}, 1000);
		}
		else 
			initDefaults();
	}

	/**
	 * Times are sent as epoch seconds. After the optional next-day wrap, state 3 marks the pending
	 * save so that onData hands the reply to onScheduleSaved.
	 */
	private void submitSchedule() {

		long start = startTime.getTimeInMillis() / 1000;
		long duration =  stopTime.getTimeInMillis() / 1000 - start;
		
		// A stop time at or before the start is read as ending on the next day: midnight after the
		// start's date is taken (on a copy) and the stop's clock time is added. Example: start 22:00,
		// stop 01:30 gives midnight plus 5400 s, so 3 h 30 min; startTime itself keeps its original
		// value.
		if (duration <= 0) {
			Calendar dayEnd = (Calendar) startTime.clone();
			dayEnd.add(Calendar.DAY_OF_MONTH, 1);
			dayEnd.set(Calendar.HOUR_OF_DAY, 0);
			dayEnd.set(Calendar.MINUTE, 0);
			
			duration = dayEnd.getTimeInMillis() / 1000 +  (stopTime.get(Calendar.HOUR_OF_DAY) * 60 + stopTime.get(Calendar.MINUTE))*60 - start;
			
		}
		
		showOrHideProgress(true);
		// waiting for the schedule to be saved
		state = 3;
		// The duration sent is the computed seconds plus one, so a 22:00 to 23:00 schedule gives
		// 3600 and sends 3601.
		ManualSchedule ms = new ManualSchedule(channelId, title, start, (int)duration + 1, repeatMask);
		Schedule s = new Schedule(ms);
		client.addSchedule(s);
	}

	/**
	 * Reuses the launch intent to return the channel id as an XML ChannelIdList under
	 * "need_channel_update" with RESULT_OK, replacing the RESULT_CANCELED set in onCreate.
	 */
	private void onScheduleSaved() {
		
		state = STATE_IDLE;
		showOrHideProgress(false);
		
		ChannelIdList adjusted = new ChannelIdList();
		adjusted.addChannelId(channelId);
		Intent intent = getIntent();
		intent.putExtra("need_channel_update", XmlSerializer.toXml(adjusted));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Walks the days from Sunday to Saturday and joins the translated names of the set bits with
	 * "/"; mask 0x22 (0x2 Monday, 0x20 Friday) gives the Monday and Friday names. Bits above 0x40
	 * are ignored and mask 0 gives "".
	 */
	public static String repeatDaysToString(BaseActivity activity, int repeatMask) {
		
		String result = "";
		
		for (int i = 0; i < REPEAT_BITS.length; i++)
			if ((REPEAT_BITS[i] & repeatMask) != 0) {
				if (result.length() > 0)
					result += "/";
				result += activity.settings.translate(DAY_NAME_KEYS[i]);
			}
		
		return result;
	}
	
	/**
	 * Mask 0 and the full seven-day mask 0x7F get their own words; any other mask becomes the list
	 * of day names.
	 */
	public static String describeRepeat(BaseActivity activity, int repeatMask) {
		
		if (repeatMask == 0)
			return activity.settings.translate(ResourceKeys.RepeatOnce);
		else if (repeatMask == 0x7F)
			return activity.settings.translate(ResourceKeys.RepeatDaily);
		else
			return repeatDaysToString(activity, repeatMask);
	}
	
	/**
	 * state is set before the call so the reply that arrives in onData is routed to
	 * onChannelsLoaded.
	 */
	protected void requestChannels() {
		FavoriteChannels2 fc = new FavoriteChannels2();
		showOrHideProgress(true);
		state = STATE_LOADING_CHANNELS;
		client.getChannels(fc);
	}

	/**
	 * Needs at least one channel: picks the first channel after sorting, no repeat, a start of now
	 * and a stop one hour later, then builds the rows.
	 */
	protected void initDefaults() {
		channelId = channels.getEntry(0).channelId;
		repeatMask = 0;
		title = "New recording";
		startTime = Calendar.getInstance(Locale.getDefault());
		stopTime = Calendar.getInstance(Locale.getDefault());
		stopTime.setTimeInMillis(startTime.getTimeInMillis() + 60*60*1000);
		
		initViews();
	}

	/**
	 * Resets state and hides progress so a failed load or save leaves the form usable; an
	 * exception while showing the message is ignored.
	 */
	protected void showError() {
		try {
			Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT)
					.show();
			state = STATE_IDLE;
			showOrHideProgress(false);
		} catch (Exception ex) {
		}
	}

	/**
	 * Tablet layouts use TimePickerCompatDialog and others an AlertDialog holding a TimePicker,
	 * both opened at the current start. Either path changes only hour and minute, so the date
	 * chosen on the date row stays; cancel leaves startTime as it was.
	 */
	View.OnClickListener startTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int startHours = startTime.get(Calendar.HOUR_OF_DAY);
			int startMinutes = startTime.get(Calendar.MINUTE);
			boolean is24HourView = android.text.format.DateFormat.is24HourFormat(context);
			
			if (DateTimeUtils.isTabletLayout(context)) {

				TimePickerCompatDialog tpcd = new TimePickerCompatDialog(context, new TimePickerDialog.OnTimeSetListener() {
	                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                	
	                	startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		            	startTime.set(Calendar.MINUTE, minute);
		            	
		            	setPropertyValue(R.id.schedule_start_time, formatTime(startTime));
		            }
		        }, startHours, startMinutes, DateFormat.is24HourFormat(context));
				
				tpcd.setTitle(settings.translate(ResourceKeys.StartTime));
				tpcd.show();
			}
			else {
				final TimePicker timePicker = new TimePicker(context);
				timePicker.setIs24HourView(is24HourView);
				timePicker.setCurrentHour(startHours);
				timePicker.setCurrentMinute(startMinutes);
				new AlertDialog.Builder(context)
				.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		            	startTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());

		            	setPropertyValue(R.id.schedule_start_time, formatTime(startTime));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                }
	            })
				.setView(timePicker)
				.show();
			}

		}
	};

	/**
	 * Same two paths as the start time, for stopTime. A stop earlier than the start is allowed
	 * here; submitSchedule reads it as the next day.
	 */
	View.OnClickListener stopTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int stopHours = stopTime.get(Calendar.HOUR_OF_DAY);
			int stopMinutes = stopTime.get(Calendar.MINUTE);
			boolean is24HourView = android.text.format.DateFormat.is24HourFormat(context);
			
			if (DateTimeUtils.isTabletLayout(context)) {

				TimePickerCompatDialog tpcd = new TimePickerCompatDialog(context, new TimePickerDialog.OnTimeSetListener() {

	                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

	                	stopTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		            	stopTime.set(Calendar.MINUTE, minute);
		            	
		            	setPropertyValue(R.id.schedule_stop_time, formatTime(stopTime));
		            }
		        }, stopHours, stopMinutes, DateFormat.is24HourFormat(context));
				
				tpcd.setTitle(settings.translate(ResourceKeys.EndTime));
				tpcd.show();
			}
			else {
				final TimePicker timePicker = new TimePicker(context);
				timePicker.setIs24HourView(is24HourView);
				timePicker.setCurrentHour(stopHours);
				timePicker.setCurrentMinute(stopMinutes);
				new AlertDialog.Builder(context)
					.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			            	stopTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());

			            	setPropertyValue(R.id.schedule_stop_time, formatTime(stopTime));
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            })
					.setView(timePicker)
					.show();
			}
		}
	};
	
	/**
	 * DateTimeUtils.formatTime takes epoch seconds, so milliseconds are divided by 1000.
	 */
	protected String formatTime(Calendar time) {
		
		long timeValue = time.getTimeInMillis() / 1000; 
		return DateTimeUtils.formatTime(context, timeValue);
	}

	/**
	 * Set by showSelector before the pane opens and read when an option comes back.
	 */
	protected int selectionMode = 0;

	/**
	 * aKey is parsed in every mode, so it must be a numeric string. In channel mode it indexes
	 * channels. In repeat mode the mask is rebuilt from all checked keys, not from aKey: checked
	 * "1" and "5" give 0x2 | 0x20 = 0x22.
	 */
	@Override
	public void onOptionSelected(int aId, String aKey) {
		
		int idx = Integer.parseInt(aKey);
		switch (selectionMode) {
		case MODE_CHANNEL:
			channelId = channels.getEntry(idx).channelId;
			setPropertyValue(R.id.schedule_channel, selectedChannelName());
			break;

		case MODE_REPEAT:
			repeatMask = 0;
			ArrayList<String> repeats = selectionDialog.getCheckedValues();
			for (int i = 0; i < repeats.size(); i++) {
				int idxWD = Integer.valueOf(repeats.get(i));
				repeatMask |= REPEAT_BITS[idxWD];
			}
			setPropertyValue(R.id.schedule_repeat, describeRepeat(this, repeatMask));
			break;
		}
	}

	/**
	 * Looks the row up inside the manual_schedule_properties container, shows it and fills its
	 * title, description and click handler.
	 */
	protected void setPropertyRow(int aResId, String title, String desc,
			View.OnClickListener onClickListener) {
		RelativeLayout row = (RelativeLayout) findViewById(R.id.manual_schedule_properties).findViewById(aResId);
		row.setVisibility(View.VISIBLE);
		TextView titleText = (TextView) row.findViewById(R.id.title_text);
		titleText.setText(title);
		TextView descText = (TextView) row.findViewById(R.id.desc_text);
		descText.setText(desc);
		row.setOnClickListener(onClickListener);
	}

	/**
	 * Writes the current value into the row's spinner_label, separate from the title and
	 * description set by setPropertyRow.
	 */
	protected void setPropertyValue(int resId, String value) {
		RelativeLayout row = (RelativeLayout) findViewById(R.id.manual_schedule_properties).findViewById(resId);
		TextView titleText = (TextView) row.findViewById(R.id.spinner_label);
		titleText.setText(value);
	}

	/**
	 * The status is stored in lastStatus first so that showError, run later on the UI thread,
	 * reads it.
	 */
	@Override
	public void onStatus(String aMessageName, StatusCode aStatus) {
		lastStatus = aStatus;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showError();
			}
		});
	}

	/**
	 * The result is stored in pendingResult before the handler is posted, because onChannelsLoaded
	 * reads it there; a reply arriving in any other state is dropped.
	 */
	@Override
	public void onData(String aMessageName, Object aResult) {
		pendingResult = aResult;

		Runnable run;

		switch (state) {
		case STATE_LOADING_CHANNELS:
			run = new Runnable() {
				@Override
				public void run() {
					onChannelsLoaded();
				}
			};
			break;

		case 3:
			run = new Runnable() {
				@Override
				public void run() {
					onScheduleSaved();
				}
			};
			break;

		default:
			run = null;
			break;
		}

		if (run != null) {
			runOnUiThread(run);
		}

	}

	/**
	 * Channel mode builds a radio list keyed by index, with the current channel marked. Repeat
	 * mode builds a checkbox list, with every day whose bit is in repeatMask checked.
	 */
	protected void showSelector(int mode) {

		selectionMode = mode;
		SelectionList list;

		switch (mode) {

		case MODE_CHANNEL:
			list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
			for (int j = 0; j < channels.getEntryCount(); j++) {
				String key = String.valueOf(j);
				list.addItem(channels.getEntry(j).channelName, key);
				if (channelId.equals(channels.getEntry(j).channelId))
					list.setCurrentKey(key);
			}

			break;

		case MODE_REPEAT:
			list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX, true);
			for (int j = 0; j < REPEAT_BITS.length; j++) {
				String key = String.valueOf(j);
				list.addItem(settings.translate(DAY_NAME_KEYS[j]), key);
				if ((REPEAT_BITS[j] & repeatMask) != 0)
					list.toggleSelected(key);
			}

			break;
		default:
			list = null;
			break;

		}

		selectionDialog = new ActionOptionsPane(this, this, list, 0, null);
		selectionDialog.show();
	}

	/**
	 * Only finishes, so the caller gets the RESULT_CANCELED set in onCreate.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * RESULT_CANCELED is set first so leaving without saving reports a cancel. The channel request
	 * is posted to the decor view, so it runs on the UI thread after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_schedule_activity);
		setResult(RESULT_CANCELED);
		CustomTextView headText = (CustomTextView) this.findViewById(R.id.head_bar);
		headText.setText(settings.translate(ResourceKeys.AddSchedule)); 

		View decor = this.getWindow().getDecorView();
		decor.post(new Runnable() {
			@Override
			public void run() {
				requestChannels();
			}
		});
	}

	/**
	 * For each property a row is set up and then filled with its current value; callers must set
	 * channels, channelId, repeatMask, title, startTime and stopTime first, as initDefaults does.
	 */
	protected void initViews() {

		setPropertyRow(R.id.schedule_title, settings.translate(ResourceKeys.Title),
				settings.translate(ResourceKeys.TitleDesc),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						TextInputDialog dialog = new TextInputDialog(context, settings.translate(ResourceKeys.Title), settings.translate(ResourceKeys.DlgButtonOk), settings.translate(ResourceKeys.DlgButtonCancel));
						dialog.setInputListener(new TextInputDialog.InputListener() {

							@Override
							public void onInput(boolean ok, String text) {
								if (ok) {
									title = text;
									setPropertyValue(R.id.schedule_title, title);
								}
							}
						});

						// single-line input mode
						dialog.show(InputType.TYPE_CLASS_TEXT, title);
					}
				});
		setPropertyValue(R.id.schedule_title,	title);
		setPropertyRow(R.id.schedule_channel, settings.translate(ResourceKeys.Channel),
				settings.translate(ResourceKeys.ChannelDesc),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSelector(MODE_CHANNEL);
					}
				});
		setPropertyValue(R.id.schedule_channel, selectedChannelName());

		setPropertyRow(R.id.schedule_repeat, settings.translate(ResourceKeys.Repeat),
				settings.translate(ResourceKeys.RepeatDesc),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSelector(MODE_REPEAT);
					}
				});
		setPropertyValue(R.id.schedule_repeat, describeRepeat(this, repeatMask));
		
		setPropertyRow(R.id.schedule_date,
				settings.translate(ResourceKeys.Date),
				settings.translate(ResourceKeys.DateDesc),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int year, month, day;
						year = startTime.get(Calendar.YEAR);
						month = startTime.get(Calendar.MONTH);
						day = startTime.get(Calendar.DAY_OF_MONTH);
						String title = settings
								.translate(ResourceKeys.Date);

						DatePickerHelper dph = new DatePickerHelper(
								context,
								new DatePickerDialog.OnDateSetListener() {

									public void onDateSet(DatePicker view,
											int selectedYear,
											int selectedMonth, int selectedDay) {
										
										// Calendar.set(year, month, day) keeps hour and minute, so
										// both times keep their clock values; the month is
										// zero-based as DatePicker gives it.
										startTime.set(selectedYear, selectedMonth, selectedDay);
										stopTime.set(selectedYear, selectedMonth, selectedDay);
										
										setPropertyValue(R.id.schedule_date, formatDate());
									}
								}, year, month, day);
						dph.setTitle(title);
						dph.show();
					}
				});
		setPropertyValue(R.id.schedule_date, formatDate());

		setPropertyRow(R.id.schedule_start_time,
				settings.translate(ResourceKeys.StartTime),
				settings.translate(ResourceKeys.StartTimeDesc),
				startTimeClickListener);
		setPropertyValue(
				R.id.schedule_start_time,
				formatTime(startTime));

		setPropertyRow(R.id.schedule_stop_time,
				settings.translate(ResourceKeys.EndTime),
				settings.translate(ResourceKeys.EndTimeDesc),
				stopTimeClickListener);
		setPropertyValue(
				R.id.schedule_stop_time,
				formatTime(stopTime));
		
		setPropertyRow(R.id.add_schedule, settings.translate(ResourceKeys.AddNewRecording),
				settings.translate(ResourceKeys.AddNewRecordingDesc),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitSchedule();
					}
				});

	}

	/**
	 * Linear search of channels by channelId; returns "" when no entry matches.
	 */
	protected String selectedChannelName() {
		String result = "";
		for (int j = 0; j < channels.getEntryCount(); j++) {
			String channelId = channels.getEntry(j).channelId;
			if (this.channelId.equals(channelId)) {
				result = channels.getEntry(j).channelName;
				break;
			}
		}
		return result;
	}

	/**
	 * Reads startTime only: shows the translated "Today" when it falls on the current day,
	 * otherwise a formatted date.
	 */
	protected String formatDate() {
		long timeValue = startTime.getTimeInMillis() / 1000;
		if (DateTimeUtils.isToday(timeValue)) {
			return settings.translate(ResourceKeys.Today);
		}
		return DateTimeUtils.formatDate(context, timeValue);
	}

}
