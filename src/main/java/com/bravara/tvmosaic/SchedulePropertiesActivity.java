/*
 * Lets the user edit and save one existing recording schedule on the server, or delete it. Once
 * the window is laid out it fetches every schedule, keeps the one whose id came in the launching
 * intent, then fetches the send-to targets, and only then fills the rows. Each row opens an option
 * pane or a time picker. A choice is written straight into the in-memory Schedule and its row
 * text, and leaving with changes offers Save or Do not save. Every server reply comes through
 * onData and is routed by pendingState, so each request sets that state first.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.Recordings;
import com.bravara.dvblink_common.RecordingsQuery;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.RemoveScheduleRequest;
import com.bravara.dvblink_common.UpdateScheduleRequest;
import com.bravara.dvblink_common.Schedules;
import com.bravara.dvblink_common.SchedulesRequest;
import com.bravara.dvblink_common.Target;
import com.bravara.dvblink_common.Targets;
import com.bravara.dvblink_common.GetTargetsRequest;
import com.bravara.dvblink_common.GetTargetsResponse;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.XmlResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Receives pane choices in onOptionSelected and Save or Do not save clicks in onActionSelected.
 */
public class SchedulePropertiesActivity extends BaseActivity implements ActionOptionsPane.OptionSelectionListener, ActionPane.ActionPaneListener
{
    /**
     * Values for editingField. Each one tells onOptionSelected and showTimePicker which schedule
     * property the open pane or picker is changing.
     */
    static final int FIELD_NONE = 0;
    static final int FIELD_ONLY_NEW_PROGRAMS = 1;
    static final int FIELD_KEEP_NO_MORE = 3;
    static final int FIELD_START_TIME = 4;
    static final int FIELD_STOP_TIME = 5;
    static final int FIELD_TARGETS = 6;
    static final int FIELD_ACTIVE = 7;
    static final int FIELD_PRIORITY = 8;
    static final int FIELD_START_BEFORE = 9;
    static final int FIELD_START_AFTER = 10;
    static final int FIELD_DAY_MASK = 11;


    /**
     * Values for pendingState. Each one names the reply onData is waiting for, and each request
     * method sets its own value before calling the client.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_SAVING = 2;
    private static final int STATE_DELETING = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_REMOVING = 5;
    private static final int STATE_LOADING_TARGETS = 6;
    private static final String TAG = "SchedulePropetiesActivity";
    /**
     * Set by every option choice in onOptionSelected, even when the same value is picked again.
     * onBackPressed reads it to decide between the save bar and a plain finish.
     */
    boolean hasUnsavedChanges = false;
    int pendingState = STATE_IDLE;
    /**
     * Stays null until onScheduleListLoaded finds a matching id. initViews runs only when it is
     * non-null, and the row handlers that use it can only be reached through rows that initViews
     * set up.
     */
    Schedule schedule = null;
    String scheduleId = null;
    /**
     * Null when the request failed, the reply could not be parsed, or the server listed zero
     * targets. So a non-null value always holds at least one known target.
     */
    private GetTargetsResponse targets = null;
    private ActionButtonBar actionBar = null;
    /**
     * The pane shown most recently. onOptionSelected reads its checked values and hides it, so it
     * must be replaced each time a new pane is opened.
     */
    private ActionOptionsPane selectionDialog;

    protected int editingField = FIELD_NONE;

    /**
     * Each option pane lists one entry per array element, and the entry's key is the element's
     * index as text. onOptionSelected maps the chosen key back through the same array, so
     * reordering an array changes both the display order and the stored value.
     */
    boolean activeOptions[] = {true, false};
    int priorityOptions[] = {-1, 0, 1};
    boolean onlyNewOptions[] = {true, false};
    boolean offsetEnabledOptions[] = {true, false};
    /**
     * Keep counts 0 to 10, where 0 is shown as All by formatCount.
     */
    int keepCountOptions[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Margin choices in minutes. They are stored on the schedule multiplied by 60, as seconds.
     */
    int startMinuteOptions[] = {0, 1, 2, 3, 4, 5, 10, 15};
    int stopMinuteOptions[] = {0, 1, 2, 3, 4, 5, 10, 15, 30};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_properties_activity);

        hasUnsavedChanges = false;
        // The result stays cancelled unless a save or a delete finishes. Only onScheduleSaved and
        // finishWithChannelUpdate switch it to RESULT_OK.
        setResult(RESULT_CANCELED);

        //setting up panel title
        ((CustomTextView)findViewById(R.id.head_bar)).setText(settings.translate(ResourceKeys.ScheduleProperties));

        // If the extra is missing this is null, no schedule id equals it, and the load ends with
        // the no-schedules toast.
        scheduleId = getIntent().getStringExtra("schedule_id");

        actionBar = new ActionButtonBar(this, this);
        // Posting defers the first request until onCreate has returned and the window is set up.
        // The reply then drives the rest of the load chain.
        getWindow().getDecorView().post(new Runnable()
        {
            @Override
            public void run()
            {
                requestScheduleLoad();
            }
        });

    }

    /**
     * Second step of deletion, reached when the recordings list requested by confirmDelete
     * arrives. It reports channel ids in the result and then starts the real removal.
     */
    private void finishWithChannelUpdate()
    {
        ChannelIdList channelIds = new ChannelIdList();
        // pendingResult holds the reply that onData stored just before routing here. With
        // STATE_REMOVING set, that reply is the recordings list.
        Recordings recordings = (Recordings)pendingResult;
        // Every recording in the reply adds its channel id, with no filtering by schedule.
        for( int i=0; i<recordings.getRecordingCount(); i++ )
        {
            channelIds.addChannelId(recordings.getRecording(i).channelId);
        }
        // The launching intent is reused as the result data. The channel list goes in as XML under
        // need_channel_update.
        Intent data = getIntent();
        data.putExtra("need_channel_update", XmlSerializer.toXml(channelIds));
        // RESULT_OK is set before the remove request is sent. If removal then fails,
        // onRequestFailed only shows a toast and the OK result stays in place.
        setResult(RESULT_OK, data);
        requestDelete();
    }

    /**
     * Final step of deletion. The result set earlier in finishWithChannelUpdate is left unchanged.
     */
    private void finishAfterDelete()
    {
        pendingState = STATE_IDLE;
        showOrHideProgress(false);

        finish();
    }

    /**
     * First load step. It picks the schedule out of the full list and always goes on to request
     * targets, whether or not a match was found.
     */
    private void onScheduleListLoaded()
    {
        Schedules schedules = (Schedules)pendingResult;

        ArrayList<Schedule> schedules_list = schedules.getXStream();
        // A linear search where the first matching id wins. If nothing matches, schedule remains
        // null.
        for( Schedule s : schedules_list )
        {
            if( s.scheduleId.equals(scheduleId) )
            {
                schedule = s;
                break;
            }
        }
        pendingState = STATE_IDLE;
        showOrHideProgress(false);

        // Targets are requested even when no schedule matched. onTargetsLoaded then skips
        // initViews because schedule is null, so the page stays empty apart from the toast.
        requestTargetChannels();

        if( schedule == null )
        {
            //show error
            Toast.makeText(this, settings.translate(ResourceKeys.SchedulesNoSchedulesFound), Toast.LENGTH_SHORT).show();
        }
    }

    private void onScheduleSaved()
    {
        pendingState = STATE_IDLE;
        showOrHideProgress(false);
        // The result carries no data, unlike the delete path.
        setResult(RESULT_OK);

        finish();
    }

    /**
     * A mask of 127 (the low seven bits all set) or 0 both give the any-day text. Any other mask
     * is spelled out by ManualScheduleActivity.repeatDaysToString.
     */
    public static String formatDayMask(BaseActivity activity, int dayMask)
    {
        if( dayMask==127 || dayMask==0 )
            return activity.settings.translate(ResourceKeys.ScheduleWeekdaysAnyday);
        return ManualScheduleActivity.repeatDaysToString(activity, dayMask);
    }

    /**
     * Takes minutes, not seconds. For example 10 gives "-10 " followed by the translated minute
     * word, and 0 or a negative value gives the on-time text.
     */
    public static String formatNegativeOffset(BaseActivity activity, long minutes)
    {
        if( minutes<=0 )
            return activity.settings.translate(ResourceKeys.ScheduleOnTime);
        return String.format("-%d %s", minutes, activity.settings.translate(ResourceKeys.Minute));
    }

    public static String formatEnabled(BaseActivity activity, boolean active)
    {
        return activity.settings.translate( active ? ResourceKeys.Yes : ResourceKeys.No );
    }

    /**
     * Only -1, 0 and 1, the values in priorityOptions, have labels. Any other value returns an
     * empty string.
     */
    public static String formatPriority(BaseActivity activity, int priority)
    {
        if( priority==-1 )
            return activity.settings.translate(ResourceKeys.SchedulePriorityLow);
        if( priority==0 )
            return activity.settings.translate(ResourceKeys.SchedulePriorityNormal);
        if( priority==1 )
            return activity.settings.translate(ResourceKeys.SchedulePriorityHigh);
        return "";
    }

    /**
     * The mirror of formatNegativeOffset with a plus sign. For example 30 gives "+30 " and the
     * minute word.
     */
    public static String formatPositiveOffset(BaseActivity activity, long minutes)
    {
        if( minutes <=0 )
            return activity.settings.translate(ResourceKeys.ScheduleOnTime);
        return String.format("+%d %s", minutes, activity.settings.translate(ResourceKeys.Minute));
    }

    public static String formatActiveFlag(BaseActivity activity, boolean active)
    {
        return activity.settings.translate(active ? ResourceKeys.Yes : ResourceKeys.No);
    }

    /**
     * -1 means no time limit and gives the Anytime text. Any other value is seconds after
     * midnight.
     */
    public static String formatTimeOfDay(BaseActivity activity, int seconds)
    {
        if( seconds==-1 )
            return activity.settings.translate(ResourceKeys.Anytime);
        else
        {
            // For example 37800 seconds gives 37800/3600 = 10 and 37800%3600/60 = 30, so the text
            // is "10:30".
            String tmp = String.format("%02d:%02d", seconds/3600, seconds%3600/60);
            // The text is parsed back in the default time zone as a time on the epoch's first day,
            // and the result in seconds is passed to DateTimeUtils.formatTime. If parsing fails,
            // timestamp stays 0.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            long timestamp = 0;
            try
            {
                Date d = sdf.parse(tmp);
                timestamp = d.getTime();
            }
            catch(Exception e){}
            return DateTimeUtils.formatTime(activity, timestamp/1000);
        }
    }

    /**
     * Keep count 0 is shown as All. Any other count is shown as a plain number.
     */
    public static String formatCount(BaseActivity activity, int count)
    {
        if( count==0 )
            return activity.settings.translate(ResourceKeys.All);
        return String.format("%d", count);
    }

    /**
     * Sends the removal by scheduleId. A successful reply reaches finishAfterDelete through
     * STATE_DELETING.
     */
    protected void requestDelete()
    {
        showOrHideProgress(true);
        pendingState = STATE_DELETING;

        client.removeSchedule(new RemoveScheduleRequest(scheduleId));
    }

    /**
     * Second load step. The reply reaches onTargetsLoaded, and a failure is handled quietly in
     * onRequestFailed.
     */
    protected void requestTargetChannels()
    {
        showOrHideProgress(true);
        pendingState = STATE_LOADING_TARGETS;

        GetTargetsRequest request = new GetTargetsRequest();
        client.getTargets(request);
    }


    protected void onTargetsLoaded()
    {
        try
        {
            // The instanceof test alone already rejects null. The body is parsed only when
            // response.getXStream() is true.
            if( pendingResult != null && pendingResult instanceof XmlResponse )
            {
                XmlResponse response = (XmlResponse)pendingResult;
                if( response.getXStream() )
                {
                    // Any exception during parsing is caught below and leaves targets null.
                    targets = (GetTargetsResponse)XmlSerializer.fromXml(response.param, GetTargetsResponse.class);
                }
            }
        }
        catch(Exception e)
        {
            targets = null;
        }
        if( targets != null )
        {
            // An empty list is treated the same as no list, so later checks only need targets !=
            // null.
            if (targets.getTargetCount() == 0)
                targets = null;
        }
        showOrHideProgress(false);

        pendingState = STATE_IDLE;

        // The views are built only after both loads have finished, because the targets row needs
        // the known-target names.
        if( schedule != null )
            initViews();
    }

    protected void requestScheduleLoad()
    {
        showOrHideProgress(true);
        pendingState = STATE_LOADING;

        SchedulesRequest request = new SchedulesRequest();
        client.getSchedules(request);
    }

    /**
     * Handles every status reported through onStatus. pendingState tells it which request failed.
     */
    protected void onRequestFailed()
    {
        try
        {
            // A failed targets request is not fatal. The page is built with no known targets, and
            // any target ids on the schedule are shown as unknown.
            if( pendingState==STATE_LOADING_TARGETS )
            {
                targets = null;
                if( schedule != null )
                    initViews();
            }
            else
            {
                // Any other failure, whether load, save or delete, shows the status message and
                // leaves the activity open.
                Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
            }
            // Resetting to idle stops a late reply from being routed to the handler of the failed
            // request.
            pendingState = STATE_IDLE;
            showOrHideProgress(false);
        }
        catch(Exception e){}
    }

    /**
     * Keys are REPEAT_BITS indexes. An entry is preselected when its bit is set in getDayMask,
     * which holds the weekday mask.
     */
    protected void showDayMaskDialog()
    {
        SelectionList list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX, true);

        for( int i = 0; i< ManualScheduleActivity.REPEAT_BITS.length; i++ )
        {
            String key = String.valueOf(i);
            // The key is the index as text, which onOptionSelected turns back into
            // REPEAT_BITS[index].
            list.addItem(settings.translate(ManualScheduleActivity.DAY_NAME_KEYS[i]), key);
            if( (ManualScheduleActivity.REPEAT_BITS[i] & schedule.getDayMask()) != 0 )
                list.toggleSelected(key);
        }

        // Must be set before the pane opens, because onOptionSelected uses it to read the checked
        // keys as day indexes.
        editingField = FIELD_DAY_MASK;
        selectionDialog = new ActionOptionsPane(this, this, list, 0, null);
        selectionDialog.show();
    }

    /**
     * Lists every known target, then adds each schedule target missing from that list under the
     * unknown-target label. Every target already on the schedule starts checked.
     */
    protected void showTargetsDialog()
    {
        SelectionList list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX, true);

        if( targets!=null )
        {
            for (int i = 0; i < targets.getTargetCount(); i++)
                list.addItem(targets.getTarget(i).name, targets.getTarget(i).id);
        }

        if( schedule.targets!=null )
        {
            for( int i=0; i<schedule.targets.getTargetCount(); i++ )
            {
                String target = schedule.targets.getTarget(i);
                boolean exists = false;
                // When targets is null, exists stays false, so every schedule target is added with
                // the unknown label.
                if( targets != null )
                {
                    if (targets.findTarget(target) != null)
                        exists = true;
                }
                if( !exists )
                    list.addItem(settings.translate(ResourceKeys.UnknownTarget), target);
                // Toggles by id, so it selects either the known entry or the unknown entry just
                // added.
                list.toggleSelected(target);
            }

        }

        editingField = FIELD_TARGETS;
        selectionDialog = new ActionOptionsPane(this, this, list, 0, null);
        selectionDialog.show();
    }

    /**
     * Reached from onOptionSelected when Selected time is chosen, so editingField is
     * FIELD_START_BEFORE or FIELD_START_AFTER.
     */
    protected void showTimePicker()
    {
        int time_sec = 0;

        //here we need to initialize time picker with current value.
        if( editingField == FIELD_START_BEFORE)
            time_sec = schedule.getStartBefore();
        else
            time_sec = schedule.getStartAfter();

        // For example 80100 seconds gives 22 hours and 15 minutes. The Anytime value -1 gives
        // -1/3600 = 0 and -1%3600/60 = 0, so the picker opens at 0:00.
        int hours = time_sec/3600;
        int mins = time_sec%3600/60;

        final boolean is24Hours = DateFormat.is24HourFormat(context);

        // Tablet layouts use TimePickerCompatDialog. Other layouts wrap a bare TimePicker in an
        // AlertDialog.
        if( DateTimeUtils.isTabletLayout(context) )
        {
            TimePickerCompatDialog dialog = new TimePickerCompatDialog(context, new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                {
                    setTimeFromPicker(hourOfDay, minute);
                }
            }, hours, mins, DateFormat.is24HourFormat(context));
            dialog.setTitle(settings.translate(ResourceKeys.SelectTime));
            dialog.show();
        }
        else
        {
            final TimePicker picker = new TimePicker(context);
            picker.setIs24HourView(is24Hours);
            picker.setCurrentHour(hours);
            picker.setCurrentMinute(mins);
            // Only OK writes the time. Cancel leaves the schedule value and the row text
            // unchanged, though hasUnsavedChanges was already set when the option was chosen.
            new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    setTimeFromPicker(picker.getCurrentHour(), picker.getCurrentMinute());
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).setView(picker).show();

        }
    }

    /**
     * Copies the edited Schedule into an update request. A successful reply finishes the activity
     * with RESULT_OK through onScheduleSaved.
     */
    protected void saveSchedule()
    {
        UpdateScheduleRequest request = new UpdateScheduleRequest();
        request.scheduleId = schedule.scheduleId;



        // The target ids are copied into a fresh Targets object. A schedule with no targets sends
        // an empty list.
        request.targets = new Targets();
        if( schedule.targets != null )
        {
            for( int i=0; i<schedule.targets.getTargetCount(); i++ )
                request.targets.addTarget(schedule.targets.getTarget(i));
        }
        request.active = schedule.active;
        // A null priority is sent as 0, the value formatPriority labels Normal.
        request.priority = schedule.priority==null ? 0 : schedule.priority;
        // newOnly is read from byEpg only for series that use byEpg. Every other schedule sends
        // false, so byEpg is not touched when it is absent.
        request.newOnly = !schedule.usesByEpg() || !schedule.isSeries() ? false : schedule.byEpg.newOnly;
        // getDayMask holds the weekday mask here. It is sent only for series using byEpg or a
        // pattern, otherwise 0.
        request.dayMask = !schedule.usesByEpg() && !schedule.usesPattern() || !schedule.isSeries() ? 0 : schedule.getDayMask();
        // getRecordingsToKeep holds the keep count here. It is 0 (keep all) for non-series schedules.
        request.recordingsToKeep = !schedule.isSeries() ? 0 : schedule.getRecordingsToKeep();
        request.marginAfter = schedule.marginAfter;
        request.marginBefore = schedule.marginBefore;
        request.startAfter = schedule.getStartAfter();
        request.startBefore = schedule.getStartBefore();
        // True only when both limits hold -1. For example startAfter -1 with startBefore 72000
        // sends false.
        request.recordSeriesAnytime = schedule.getStartAfter()==-1 && schedule.getStartBefore()==-1;

        showOrHideProgress(true);
        pendingState = STATE_SAVING;
        client.updateSchedule(request);
    }

    /**
     * Returns the Anytime text when anytime is set. Otherwise it returns the round-time text
     * followed by time_seconds formatted by DateTimeUtils.formatTime.
     */
    protected String formatOffsetSummary( boolean anytime, long time_seconds )
    {
        String result;
        if( anytime )
        {
            result = settings.translate(ResourceKeys.Anytime);
        }
        else
        {
            result = settings.translate(ResourceKeys.ScheduleRecordTimeAround) + " " + DateTimeUtils.formatTime(this, time_seconds);
        }
        return result;
    }

    @Override
    public void onBackPressed()
    {
        // With pending edits, back opens the Save / Do not save bar instead of leaving. The choice
        // comes back through onActionSelected.
        if(hasUnsavedChanges)
        {
            actionBar.show();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onActionSelected(int action_id)
    {
        // Any other action id only hides the bar and keeps the activity open with its edits.
        actionBar.hide();
        if( action_id==ActionPane.ACTION_DO_NOT_SAVE )
        {
            finish();
        }
        else if( action_id==ActionPane.ACTION_SAVE )
        {
            // The activity finishes only after the save reply arrives. A failure shows a toast and
            // stays on this screen.
            saveSchedule();
        }
    }

    protected void setTimeFromPicker( int hours, int minute )
    {
        // For example 22:15 gives 22*3600 + 15*60 = 80100 seconds after midnight, the unit used by
        // formatTimeOfDay.
        int res_seconds = hours*3600+minute*60;
        int row_id = R.id.start_before;
        int value = 0;
        if( editingField == FIELD_START_BEFORE)
        {
            schedule.setStartBefore(res_seconds);
            row_id = R.id.start_before;
            // The value is read back through the getter, so the row shows what the schedule
            // actually stored.
            value = schedule.getStartBefore();
        }
        else
        {
            schedule.setStartAfter(res_seconds);
            row_id = R.id.start_after;
            value = schedule.getStartAfter();
        }
        setRowText(row_id, formatTimeOfDay(SchedulePropertiesActivity.this, value));
    }

    /**
     * One callback serves three kinds of pane, told apart by editingField: the targets check list,
     * the day check list, and single-choice radio lists whose param is the chosen index key.
     */
    @Override
    public void onOptionSelected(int action_id, String param)
    {
        // Any choice marks the page dirty, including re-picking the current value and the
        // early-return branches below.
        hasUnsavedChanges = true;
        int index = 0;
        int row_id = R.id.active;
        String text = "";
        if( editingField==FIELD_TARGETS )
        {
            ArrayList<String> selected = selectionDialog.getCheckedValues();
            if( schedule.targets != null )
            {
                schedule.targets.clearTargets();
            }
            else
            {
                schedule.targets = new Targets();
            }
            for(int i=0; i<selected.size(); i++)
                schedule.targets.addTarget(selected.get(i));

            setRowText(R.id.targets, buildTargetSummary());
            // Uses the same rule as the row in initViews. With no known targets and nothing
            // checked, the row is hidden and the pane closed, because nothing would be left to
            // reopen.
            boolean show_targets = targets != null || (schedule.targets != null && schedule.targets.getTargetCount()>0);
            ((RelativeLayout)findViewById(R.id.schedule_properties).findViewById(R.id.targets)).setVisibility(show_targets ? View.VISIBLE : View.GONE );

            if( !show_targets )
                selectionDialog.hide();

            // Returns early because setRowText has already been called with the summary. The pane
            // stays open for more checking while the row is visible.
            return;
        }
        else if( editingField==FIELD_DAY_MASK )
        {
            ArrayList<String> selected = selectionDialog.getCheckedValues();
            // Each checked key is an index into REPEAT_BITS. For example keys "0" and "2" give
            // REPEAT_BITS[0] | REPEAT_BITS[2], and no checked keys give 0, which formatDayMask
            // shows as any day.
            int mask = 0;
            for(int i=0; i<selected.size(); i++)
            {
                index = Integer.valueOf(selected.get(i));
                mask |= ManualScheduleActivity.REPEAT_BITS[index];
            }
            schedule.setDayMask(mask);
            row_id = R.id.daymask;
            text = formatDayMask(SchedulePropertiesActivity.this, schedule.getDayMask());
        }
        else
        {
            // Radio lists close on the first choice.
            selectionDialog.hide();
            // param is the index key built in showOptionDialog, for example "3".
            index = Integer.parseInt(param);
            switch( editingField )
            {
                case FIELD_START_TIME:
                    // For example index 3 picks 3 minutes, stores 180 seconds, and the row shows
                    // "-3" minutes.
                    schedule.marginBefore = startMinuteOptions[index] * 60;
                    row_id = R.id.start_time;
                    text = formatNegativeOffset(SchedulePropertiesActivity.this, schedule.marginBefore / 60);
                    break;
                case FIELD_STOP_TIME:
                    schedule.marginAfter = stopMinuteOptions[index] * 60;
                    row_id = R.id.stop_time;
                    text = formatPositiveOffset(SchedulePropertiesActivity.this, schedule.marginAfter / 60);
                    break;
                case FIELD_ONLY_NEW_PROGRAMS:
                    // byEpg is dereferenced here. That is only reachable from the new-only row,
                    // which initViews shows just for byEpg series.
                    schedule.byEpg.newOnly = onlyNewOptions[index];
                    row_id = R.id.only_new_programs;
                    text = formatActiveFlag(SchedulePropertiesActivity.this, schedule.byEpg.newOnly);
                    break;
                case FIELD_START_AFTER:
                case FIELD_START_BEFORE:
                    // Index 0 (true) means Anytime and stores -1. Index 1 opens the time picker
                    // instead.
                    if( offsetEnabledOptions[index] )   //anytime
                    {
                        int value = 0;
                        if( editingField==FIELD_START_AFTER )
                        {
                            schedule.setStartAfter(-1);
                            row_id = R.id.start_after;
                            value = schedule.getStartAfter();
                        }
                        else
                        {
                            schedule.setStartBefore(-1);
                            row_id = R.id.start_before;
                            value = schedule.getStartBefore();
                        }
                        text = formatTimeOfDay(SchedulePropertiesActivity.this, value);
                    }
                    else
                    {
                        // Returns without touching the row. setTimeFromPicker updates it later
                        // only if the picker is confirmed, and editingField still names the field
                        // at that point.
                        showTimePicker();
                        return;
                    }
                    break;
                case FIELD_ACTIVE:
                    schedule.active = activeOptions[index];
                    row_id = R.id.active;
                    text = formatEnabled(SchedulePropertiesActivity.this, schedule.active);
                    break;
                case FIELD_PRIORITY:
                    schedule.priority = priorityOptions[index];
                    row_id = R.id.priority;
                    text = formatPriority(SchedulePropertiesActivity.this, schedule.priority);
                    break;
                case FIELD_KEEP_NO_MORE:
                    schedule.setRecordingsToKeep(keepCountOptions[index]);
                    row_id = R.id.keep_no_more;
                    text = formatCount(SchedulePropertiesActivity.this, schedule.getRecordingsToKeep());
                    break;
                // An unknown field changes nothing and leaves the row text alone.
                default:
                    return;
            }
        }

        setRowText(row_id, text);
    }

    /**
     * Fills the title and description of one row and shows it or hides it. Returning enabled lets
     * callers set the value text only on visible rows.
     */
    protected boolean setupRow( int row_id, String title, String description, View.OnClickListener onClickListener, boolean enabled )
    {
        RelativeLayout row_container = (RelativeLayout)findViewById(R.id.schedule_properties).findViewById(row_id);
        row_container.setVisibility(enabled ? View.VISIBLE : View.GONE);

        ((TextView)row_container.findViewById(R.id.title_text)).setText(title);
        ((TextView)row_container.findViewById(R.id.desc_text)).setText(description);

        // The listener is attached even to hidden rows. They simply cannot be clicked while gone.
        row_container.setOnClickListener(onClickListener);

        return enabled;
    }

    /**
     * Writes only the value label (spinner_label). The title and description from setupRow stay as
     * they are.
     */
    protected void setRowText( int row_id, String value )
    {
        RelativeLayout row_container = (RelativeLayout)findViewById(R.id.schedule_properties).findViewById(row_id);
        ((TextView)row_container.findViewById(R.id.spinner_label)).setText(value);
    }

    /**
     * Every status report is treated as a failure of the pending request and handled on the UI
     * thread, with lastStatus saved for the toast message.
     */
    @Override
    public void onStatus(String key, StatusCode status)
    {
        lastStatus = status;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                onRequestFailed();
            }
        });
    }

    @Override
    public void onData(String key, Object data)
    {
        // Runs on the client's callback thread. Each reply is routed by pendingState to a handler
        // on the UI thread, so pendingState must be set before every client request. The targets
        // branch is a separate if rather than part of the else-if chain.
        pendingResult = data;
        if( pendingState==STATE_SAVING )
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onScheduleSaved();
                }
            });
        }
        else if( pendingState==STATE_DELETING )
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    finishAfterDelete();
                }
            });
        }
        else if( pendingState==STATE_REMOVING )
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    finishWithChannelUpdate();
                }
            });
        }
        else if( pendingState==STATE_LOADING )
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onScheduleListLoaded();
                }
            });
        }
        if( pendingState==STATE_LOADING_TARGETS )
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onTargetsLoaded();
                }
            });
        }
    }

    /**
     * Builds a radio list for one field and preselects the entry that matches the schedule's
     * current value. If no option matches, current stays 0. For example a 7-minute start margin is
     * not in startMinuteOptions, so the first entry is preselected.
     */
    protected void showOptionDialog(int field_id)
    {
        int current = 0;

        SelectionList list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
        // Set before the list is built, because onOptionSelected later reads it to map the chosen
        // index back.
        editingField = field_id;
        ArrayList<String> values = new ArrayList<String>();
        switch (editingField)
        {
            case FIELD_START_TIME:
                for( int i=0; i<startMinuteOptions.length; i++ )
                {
                    values.add(formatNegativeOffset(this, startMinuteOptions[i]));
                    // marginBefore is in seconds, so it is divided by 60 with integer division.
                    // For example 150 seconds gives 2, which matches index 2.
                    if( startMinuteOptions[i]==schedule.marginBefore/60 )
                        current = i;
                }
                break;
            case FIELD_STOP_TIME:
                for( int i=0; i<stopMinuteOptions.length; i++ )
                {
                    values.add(formatPositiveOffset(this, stopMinuteOptions[i]));
                    if( stopMinuteOptions[i]==schedule.marginAfter/60 )
                        current = i;
                }
                break;
            case FIELD_ONLY_NEW_PROGRAMS:
            {
                values.add(formatActiveFlag(SchedulePropertiesActivity.this, onlyNewOptions[0]));
                values.add(formatActiveFlag(SchedulePropertiesActivity.this, onlyNewOptions[1]));
                // newOnly true selects index 0 (Yes) and false selects index 1, matching the order
                // of onlyNewOptions.
                current = schedule.byEpg.newOnly==onlyNewOptions[0] ?  0 : 1;
                break;
            }
            case FIELD_START_AFTER:
            {
                values.add(settings.translate(ResourceKeys.Anytime));
                values.add(settings.translate(ResourceKeys.SelectedTime));
                // A stored -1 matches offsetEnabledOptions[0], which is true, and preselects
                // Anytime at index 0. Any real time preselects Selected time at index 1.
                current = (schedule.getStartAfter()==-1)==offsetEnabledOptions[0] ? 0 : 1;
                break;
            }
            case FIELD_START_BEFORE:
            {
                values.add(settings.translate(ResourceKeys.Anytime));
                values.add(settings.translate(ResourceKeys.SelectedTime));
                current = (schedule.getStartBefore()==-1)==offsetEnabledOptions[0] ? 0 : 1;
                break;
            }
            case FIELD_PRIORITY:
            {
                for( int i=0; i<priorityOptions.length; i++ )
                {
                    values.add(formatPriority(SchedulePropertiesActivity.this, priorityOptions[i]));
                    if( priorityOptions[i] == schedule.priority )
                        current = i;
                }
                break;
            }
            case FIELD_ACTIVE:
            {
                values.add(formatEnabled(SchedulePropertiesActivity.this, activeOptions[0]));
                values.add(formatEnabled(SchedulePropertiesActivity.this, activeOptions[1]));
                current = schedule.active==activeOptions[0] ?  0 : 1;
                break;
            }
            case FIELD_KEEP_NO_MORE:
            {
                for( int i=0; i<keepCountOptions.length; i++ )
                {
                    values.add(formatCount(SchedulePropertiesActivity.this, keepCountOptions[i]));
                    if( keepCountOptions[i]==schedule.getRecordingsToKeep() )
                        current = i;
                }
                break;
            }
            default:
                break;
        }
        // Keys are "0", "1" and so on, the same indexes that onOptionSelected parses from param.
        for( int i=0; i<values.size(); i++ )
        {
            String key = String.format("%d", i);
            list.addItem(values.get(i), key);
            if( current==i )
                list.setCurrentKey(key);
        }

        selectionDialog = new ActionOptionsPane(this, this, list, 0, null);
        selectionDialog.show();

    }

    /**
     * Shows only the rows that apply to this schedule and fills each visible row with its current
     * value. It needs schedule to be non-null and is called once both loads have finished.
     */
    protected void initViews()
    {
        if( setupRow(R.id.active, settings.translate(ResourceKeys.ScheduleActive),
                settings.translate(ResourceKeys.ScheduleActiveDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_ACTIVE);
                    }
                }, schedule.getXStream()) )
            setRowText(R.id.active, formatEnabled(SchedulePropertiesActivity.this, schedule.active));


        if( setupRow(R.id.priority, settings.translate(ResourceKeys.SchedulePriority),
                settings.translate(ResourceKeys.SchedulePriorityDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_PRIORITY);
                    }
                }, schedule.getXStream()) )
            setRowText(R.id.priority, formatPriority(SchedulePropertiesActivity.this, schedule.priority));


        if( setupRow(R.id.only_new_programs, settings.translate(ResourceKeys.NewOnly),
                settings.translate(ResourceKeys.ScheduleNewOnlyDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_ONLY_NEW_PROGRAMS);
                    }
                }, schedule.usesByEpg() && schedule.isSeries()) )
            setRowText(R.id.only_new_programs, formatActiveFlag(SchedulePropertiesActivity.this, schedule.byEpg.newOnly));

        //Only for byepg and bypattern
        if( setupRow(R.id.start_after, settings.translate(ResourceKeys.ScheduleStartsAfter),
                settings.translate(ResourceKeys.ScheduleStartsAfterDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_START_AFTER);
                    }
                }, (schedule.usesByEpg() || schedule.usesPattern()) && schedule.isSeries() && schedule.getXStream()) )
            setRowText(R.id.start_after, formatTimeOfDay(SchedulePropertiesActivity.this, schedule.getStartAfter()));

        if( setupRow(R.id.start_before, settings.translate(ResourceKeys.ScheduleStartsBefore),
                settings.translate(ResourceKeys.ScheduleStartsBeforeDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_START_BEFORE);
                    }
                }, (schedule.usesByEpg() || schedule.usesPattern()) && schedule.isSeries() && schedule.getXStream()) )
            setRowText(R.id.start_before, formatTimeOfDay(SchedulePropertiesActivity.this, schedule.getStartBefore()));


        if( setupRow(R.id.keep_no_more, settings.translate(ResourceKeys.KeepItems),
                settings.translate(ResourceKeys.ScheduleKeepItemsDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_KEEP_NO_MORE);
                    }
                }, schedule.isSeries()) )
            setRowText(R.id.keep_no_more, formatCount(SchedulePropertiesActivity.this, schedule.getRecordingsToKeep()));


        if( setupRow(R.id.start_time, settings.translate(ResourceKeys.ScheduleStartMargin),
                settings.translate(ResourceKeys.ScheduleStartMarginDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_START_TIME);
                    }
                }, true) )
            setRowText(R.id.start_time, formatNegativeOffset(SchedulePropertiesActivity.this, schedule.marginBefore/60));


        if( setupRow(R.id.stop_time, settings.translate(ResourceKeys.ScheduleEndMargin),
                settings.translate(ResourceKeys.ScheduleEndMarginDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showOptionDialog(FIELD_STOP_TIME);
                    }
                }, true) )
            setRowText(R.id.stop_time, formatPositiveOffset(SchedulePropertiesActivity.this, schedule.marginAfter/60));


        if( setupRow(R.id.daymask, settings.translate(ResourceKeys.ScheduleWeekdays),
                settings.translate(ResourceKeys.ScheduleWeekdaysDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showDayMaskDialog();
                    }
                }, (schedule.usesByEpg() || schedule.usesPattern()) && schedule.isSeries() && schedule.getXStream()) )
            setRowText(R.id.daymask, formatDayMask(SchedulePropertiesActivity.this, schedule.getDayMask()));


        if( setupRow(R.id.targets, settings.translate(ResourceKeys.SendToTargets),
                settings.translate(ResourceKeys.SendToTargetsDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showTargetsDialog();
                    }
                }, targets!=null || (schedule.targets != null && schedule.targets.getTargetCount() > 0)) )
            setRowText(R.id.targets, buildTargetSummary());


        // The delete row is always shown. Deletion starts only after the user confirms, and No
        // just closes the dialog.
        setupRow(R.id.delete_schedule, settings.translate(ResourceKeys.ScheduleCancel),
                settings.translate(ResourceKeys.ScheduleCancelDesc),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
                                .setMessage(settings.translate(ResourceKeys.ScheduleCancelWarn))
                                .setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        confirmDelete();
                                    }
                                })
                                .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                    }
                                }).show();
                    }
                }, true);
    }

    /**
     * Joins target names with ", ". An id with no known match, or any id when targets is null, is
     * shown with the unknown-target text. The result is empty when the schedule has no targets.
     */
    protected String buildTargetSummary()
    {
        String summary = "";
        if( schedule.targets != null )
        {
            for( int i=0; i<schedule.targets.getTargetCount(); i++ )
            {
                String target_id = schedule.targets.getTarget(i);
                String target_name = settings.translate(ResourceKeys.UnknownTarget);
                if( targets != null )
                {
                    Target target = targets.findTarget(target_id);
                    if (target != null)
                        target_name = target.name;
                }
                if( !summary.isEmpty() )
                    summary += ", ";
                summary += target_name;
            }
        }
        return summary;
    }

    /**
     * First step of deletion. The recordings list is fetched so that finishWithChannelUpdate can
     * report channel ids before the schedule is removed.
     */
    protected void confirmDelete()
    {
        showOrHideProgress(true);
        pendingState = STATE_REMOVING;
        client.getRecordings(new RecordingsQuery());
    }

    /**
     * The bar shown by onBackPressed when there are unsaved changes. It holds only the Save and Do
     * not save items, whose ids onActionSelected handles.
     */
    private class ActionButtonBar extends ActionPane
    {
        public ActionButtonBar(BaseActivity activity, ActionPaneListener listener)
        {
            super(activity, listener);
        }

        @Override
        protected void addNavigateAction()
        {
            // Save comes first and Do not save second. Their actionIds are the constants
            // onActionSelected compares against.
            ActionPane.ActionItem ai = new ActionItem();

            ai.labelKey = SchedulePropertiesActivity.this.settings.translate(ResourceKeys.Save);
            ai.actionId = ACTION_SAVE;
            ai.iconNormal = R.drawable.tvm_save_icon_normal;
            ai.iconHover = R.drawable.tvm_save_icon_hover;
            items.add(ai);

            ai = new ActionItem();
            ai.labelKey = SchedulePropertiesActivity.this.settings.translate(ResourceKeys.DoNotSave);
            ai.actionId = ACTION_DO_NOT_SAVE;
            ai.iconNormal = R.drawable.tvm_cancel_icon_normal;
            ai.iconHover = R.drawable.tvm_cancel_icon_hover;
            items.add(ai);
        }

        /**
         * Left empty so that only the two items added above appear.
         */
        @Override
        protected void addActions()
        {
        }

    }
}
