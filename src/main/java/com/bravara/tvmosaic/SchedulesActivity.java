/*
 * Shows the server's recording schedules as a focusable list and opens editors for them. onCreate
 * builds the list and posts requestSchedules, which marks a load as pending and asks the client
 * for schedules. onData then hands the result to onDataLoaded on the UI thread, which rebuilds the
 * adapter with a synthetic add-schedule row first. Picking a row starts either the manual schedule
 * editor or the schedule properties screen for a result; a successful return merges any reported
 * channel ids into updatedChannels and reloads the list, and Back passes those ids to the caller
 * as XML. Row titles and descriptions are assembled from translated labels by buildDescription and
 * its append helpers.
 */
package com.bravara.tvmosaic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.Schedules;
import com.bravara.dvblink_common.SchedulesRequest;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;

public class SchedulesActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult does not tell them apart,
     * so both lead to the same merge and reload.
     */
    final int REQUEST_SCHEDULE = 100;
    final int REQUEST_MANUAL_SCHEDULE = 101;

    private static final String TAG = "SchedulesActivity";

    /**
     * STATE_LOADING marks an outstanding requestSchedules call; onData rebuilds the list only in
     * that state, and onDataLoaded or showLastError set it back to STATE_IDLE.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_LOADING = 2;

    private int state = STATE_IDLE;

    /**
     * Sentinel id given only to the synthetic first row; openItem and getView compare against it
     * to treat that row as the add-schedule entry rather than a real schedule.
     */
    private static final String NEW_SCHEDULE_ID = "81b63c2c-d389-11e7-9296-cec278b6b50a";

    private ListView listView;
    private ScheduleAdapter adapter;
    /**
     * Channel ids reported by child screens, kept without duplicates for the life of this activity
     * and handed back in onBackPressed.
     */
    private ChannelIdList updatedChannels = new ChannelIdList();

    /**
     * Holds the rows in display order; positions double as item ids and as view tags, so they must
     * match list indices.
     */
    private class ScheduleAdapter extends BaseAdapter {
        private ArrayList<Schedule> schedules = new ArrayList<>();
        private LayoutInflater inflater;

        public ScheduleAdapter() {
            inflater = getLayoutInflater();
        }

        public void clear() {
            schedules.clear();
        }

        /**
         * The position comes from the row's tag, which getView sets on every bind so recycled
         * views point at their current row.
         */
        protected void openItem(int position) {
            Schedule info = schedules.get(position);
            if (info.scheduleId.equals(NEW_SCHEDULE_ID)) {
                openManualSchedule();
            } else {
                openSchedule(info);
            }
        }

        public void addSchedule(Schedule schedule) {
            schedules.add(schedule);
        }

        @Override
        public int getCount() {
            return schedules.size();
        }

        @Override
        public Object getItem(int position) {
            return schedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The click and key listeners are shared by all rows; each reads the row index back from
         * the view tag.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem((int)v.getTag());
            }
        };

        private View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of a select key opens the row and is consumed; other keys
                // return false and fall through to the list for navigation.
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyHelper.isSelectKey(event.getKeyCode())) {
                    openItem((int)v.getTag());
                    return true;
                }
                return false;
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given; its texts, colour, tag and listeners are all
            // overwritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_link_layout, parent, false);
            }
            Schedule schedule = schedules.get(position);

            String title = "";
            String desc = "";

            if (schedule.scheduleId.equals(NEW_SCHEDULE_ID)) {
                title = settings.translate(ResourceKeys.AddSchedule);
                desc = settings.translate(ResourceKeys.ManualScheduleDesc);
            } else {
                // A schedule matching none of the three kinds keeps the empty title and
                // description.
                if (schedule.usesManual()) {
                    title = schedule.manual.title;
                    desc = buildDescription(schedule);
                } else if (schedule.usesByEpg()) {
                    title = schedule.byEpg.j.name;
                    desc = buildDescription(schedule);
                } else if (schedule.usesPattern()) {
                    // Pattern titles join the key phrase in asterisks with the genre labels, so
                    // the phrase news plus a nonzero mask gives *news* followed by a comma and the
                    // labels; an empty phrase leaves just the labels, and with both empty the
                    // title stays blank.
                    if (!schedule.byPattern.keyPhrase.isEmpty())
                        title="*" + schedule.byPattern.keyPhrase + "*";
                    if (schedule.byPattern.genreMask != 0) {
                        if (!title.isEmpty())
                            title += ", ";
                        title += FlagLabels.joinLabels(schedule.byPattern.genreMask);
                    }
                    desc = buildDescription(schedule);
                }
            }

            int textColor = getResources().getColor(R.color.new_text_primary_active);
            // The row is greyed out only when getXStream is true and the schedule is inactive;
            // otherwise the active colour is used.
            if (schedule.getXStream() && !schedule.active) {
                textColor = getResources().getColor(R.color.new_text_disabled);
            }

            TextView titleView = (TextView)convertView.findViewById(R.id.title_text);
            titleView.setText(title);
            titleView.setTextColor(textColor);

            TextView descView = (TextView)convertView.findViewById(R.id.desc_text);
            descView.setText(desc);
            descView.setTextColor(textColor);

            convertView.setTag(position);
            convertView.setOnClickListener(clickListener);
            convertView.setOnKeyListener(keyListener);
            return convertView;
        }
    }

    /**
     * Expects pendingResult to hold the Schedules stored by onData. The synthetic row always goes
     * first, so the list has at least one entry even when the server returns none.
     */
    private void onDataLoaded() {
        Schedules schedules = (Schedules)pendingResult;

        adapter.clear();
        Schedule newSchedule = new Schedule();
        newSchedule.scheduleId = NEW_SCHEDULE_ID;
        adapter.addSchedule(newSchedule);

        for (Schedule schedule: schedules.getXStream()) {
            adapter.addSchedule(schedule);
        }
        // Counts only server schedules, so this toast appears when the list holds just the add
        // row.
        if (schedules.getScheduleCount() == 0)
            Toast.makeText(this, settings.translate(ResourceKeys.SchedulesNoSchedulesFound), Toast.LENGTH_SHORT).show();
        // Shown when any schedule has getXStream false; an empty list counts as all enabled.
        if (!isAllEnabled(schedules))
            Toast.makeText(this, settings.translate(ResourceKeys.SchedulesNotV2), Toast.LENGTH_SHORT).show();

        adapter.notifyDataSetChanged();
        state = STATE_IDLE;
        showOrHideProgress(false);
    }

    /**
     * Adds active state and priority only for schedules whose getXStream is true; other schedules
     * get the description back unchanged.
     */
    protected String appendPropertyInfo(Schedule schedule, String description) {
        if (schedule.getXStream()) {
            description += ", " + settings.translate(ResourceKeys.ScheduleActive) + ": " + SchedulePropertiesActivity.formatEnabled(this, schedule.active);
            description += ", " + settings.translate(ResourceKeys.SchedulePriority) + ": " + SchedulePropertiesActivity.formatPriority(this, schedule.priority);
        }
        return description;
    }

    protected void openSchedule(Schedule schedule) {
        Intent intent = new Intent();
        intent.setClass(this, SchedulePropertiesActivity.class);
        intent.putExtra("schedule_id", schedule.scheduleId);
        startActivityForResult(intent, REQUEST_SCHEDULE);
    }

    /**
     * Stops at the first schedule whose getXStream is false, and returns true for zero schedules.
     */
    protected boolean isAllEnabled(Schedules schedules) {
        for (int i=0;i<schedules.getScheduleCount();++i) {
            Schedule schedule = schedules.getSchedule(i);
            if (!schedule.getXStream()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the comma-separated row description, and a null schedule yields an empty string.
     * Manual schedules and one-off EPG schedules return early, so only repeating EPG and pattern
     * schedules reach appendTimingDetails.
     */
    protected String buildDescription(Schedule schedule) {

        String description = "";

        if (schedule != null) {

            if (schedule.usesManual()) {
                description = appendPropertyInfo(schedule, settings.translate(ResourceKeys.SchedulesManual));
                // A repeating manual schedule shows only the times of day, while a single one
                // shows date and time at both ends; the end is startTime plus duration.
                if (schedule.isSeries()) {
                    description += ", " + DateTimeUtils.formatTime(this, schedule.manual.startTime) + " - " + DateTimeUtils.formatTime(this, schedule.manual.startTime + schedule.manual.duration);
                } else {
                    description += ", " + DateTimeUtils.formatDateLocalized(this, schedule.manual.startTime) + " " + DateTimeUtils.formatTime(this, schedule.manual.startTime) +
                            " - " + DateTimeUtils.formatDateLocalized(this, schedule.manual.startTime + schedule.manual.duration) + " " + DateTimeUtils.formatTime(this, schedule.manual.startTime + schedule.manual.duration);
                }
                description = appendTimeRange(schedule, description);
                // This branch returns before appendTimingDetails, so repeating manual schedules
                // add their own repeat days and keep count here.
                if (schedule.isSeries()) {
                    description += ", " + settings.translate(ResourceKeys.Repeat) + ": " + ManualScheduleActivity.describeRepeat(this, schedule.getDayMask());
                    description += ", " + settings.translate(ResourceKeys.KeepItems) + ": " + SchedulePropertiesActivity.formatCount(this, schedule.getRecordingsToKeep());
                }
                return description;
            } else if (schedule.usesByEpg()) {

                description = appendPropertyInfo(schedule, settings.translate(ResourceKeys.SchedulesEpg));
                description += ", " + ((schedule.isSeries()) ? settings.translate(ResourceKeys.SchedulesRepeating) : settings.translate(ResourceKeys.SchedulesRecordOnce));
                description = appendTimeRange(schedule, description);

                // One-off EPG recordings stop after the margins; repeating ones add the new-only
                // flag and then fall through to appendTimingDetails.
                if (schedule.isSeries()) {
                    description += ", " + settings.translate(ResourceKeys.NewOnly) + ": " + SchedulePropertiesActivity.formatActiveFlag(this, schedule.byEpg.newOnly);
                } else {
                    return description;
                }

            } else {
                description = appendPropertyInfo(schedule, settings.translate(ResourceKeys.SchedulesPattern));
                description = appendTimeRange(schedule, description);
            }
            description = appendTimingDetails(schedule, description);

        }
        return description;
    }

    /**
     * Weekdays and the start window are shown only when getXStream is true; the keep count is
     * always appended.
     */
    protected String appendTimingDetails(Schedule schedule, String description) {
        if (schedule.getXStream()) {
            description += ", " + settings.translate(ResourceKeys.ScheduleWeekdays) + ": " + SchedulePropertiesActivity.formatDayMask(this, schedule.getDayMask());
            description += ", " + settings.translate(ResourceKeys.ScheduleStartsAfter) + ": " + SchedulePropertiesActivity.formatTimeOfDay(this, schedule.getStartAfter());
            description += ", " + settings.translate(ResourceKeys.ScheduleStartsBefore) + ": " + SchedulePropertiesActivity.formatTimeOfDay(this, schedule.getStartBefore());
        }
        description += ", " + settings.translate(ResourceKeys.KeepItems) + ": " + SchedulePropertiesActivity.formatCount(this, schedule.getRecordingsToKeep());
        return description;
    }

    protected String appendTimeRange(Schedule schedule, String description) {
        // Margins are divided by 60 with integer division, so the remainder is dropped: a
        // marginBefore of 150 passes 2, and 59 passes 0.
        description += ", " + settings.translate(ResourceKeys.ScheduleStartMargin) + ": " + SchedulePropertiesActivity.formatNegativeOffset(this, schedule.marginBefore/60);
        description += ", " + settings.translate(ResourceKeys.ScheduleEndMargin) + ": " + SchedulePropertiesActivity.formatPositiveOffset(this, schedule.marginAfter/60);
        return description;
    }

    @Override
    public void onStatus(String url, StatusCode code) {
        // lastStatus is written on the calling thread and read later by showLastError on the UI
        // thread.
        lastStatus = code;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLastError();
            }
        });
    }


    @Override
    public void onData(String url, Object data) {
        // pendingResult is stored on every response. The list is only rebuilt when a load started
        // by requestSchedules is still outstanding.
        pendingResult = data;
        if (state == STATE_LOADING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDataLoaded();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nothing is merged or reloaded unless the child returned RESULT_OK; if the intent or its
        // extra is absent, the list is still reloaded.
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String xml = intent.getStringExtra("need_channel_update");
                if (xml != null) {
                    ChannelIdList channels = XmlSerializer.fromXml(xml, ChannelIdList.class);
                    for (int i=0;i < channels.getChannelIdCount(); ++i) {
                        // The contains check keeps updatedChannels free of duplicates across
                        // several returns from child screens.
                        if (!updatedChannels.getXStream().contains(channels.getChannelId(i))) {
                            updatedChannels.addChannelId(channels.getChannelId(i));
                        }
                    }
                }
            }
            // Reloads the whole list so changes made in the child screen appear.
            onReady();
        }
    }

    @Override
    public void onBackPressed() {
        // With no collected ids, no result is set before finishing.
        if (updatedChannels.getChannelIdCount() > 0) {
            // The intent that started this activity is reused to carry the result.
            Intent intent = getIntent();
            intent.putExtra("need_channel_update", XmlSerializer.toXml(updatedChannels));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedules_activity);

        CustomTextView header = (CustomTextView)findViewById(R.id.head_bar);
        header.setText(settings.translate(ResourceKeys.Schedules));

        View schedulList = findViewById(R.id.schedules_layout);
        listView = (ListView) schedulList.findViewById(R.id.schedule_list);

        adapter = new ScheduleAdapter();
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);

        // Genre labels are loaded before any row is bound, since getView uses
        // FlagLabels.joinLabels for pattern titles.
        FlagLabels.loadLabels(settings);

        // start loading once the window's view hierarchy has been laid out
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                requestSchedules();
            }
        });
    }

    protected void requestSchedules() {
        showOrHideProgress(true);

        // state is set before getSchedules, so a quick response still finds STATE_LOADING and gets
        // displayed.
        state = STATE_LOADING;
        SchedulesRequest request = new SchedulesRequest();
        client.getSchedules(request);
    }

    /**
     * Shows the translated status message and ends any pending load, so a later onData for that
     * request no longer rebuilds the list.
     */
    protected void showLastError(){
        try {
            Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
            state = STATE_IDLE;
            showOrHideProgress(false);
        } catch (Exception e) {

        }
    }

    /**
     * Starts the editor without extras; only the add row reaches here, never openSchedule.
     */
    protected void openManualSchedule() {
        Intent intent = new Intent();
        intent.setClass(this, ManualScheduleActivity.class);
        startActivityForResult(intent, REQUEST_MANUAL_SCHEDULE);
    }

    /*****************************BaseActivity implementation**********************************/
    @Override
    public void onReady() {
        // Also called from onActivityResult after a successful child screen, and reloads the full
        // list from the server.
        requestSchedules();
    }
}
