/*
 * Shows recommended TV programs either for a chosen profile or for a "like this" request built
 * from launch extras, over a chosen time period. onCreate reads the channel list and either a
 * profile id or the like-this extras, builds the period dropdown and posts a mapped-channels
 * request. The RecommendationLoader callbacks then chain mapped channels to profiles to the
 * profile dropdown, and recommendations reach showPrograms, which fills a ProgramListAdapter.
 * Picking a row refreshes the details pane or opens ProgramActivity. Child results are merged into
 * channelUpdates and returned through finishWithResult, together with profilesChanged and
 * profileId.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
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
import android.widget.ToggleButton;

import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.GetMappedChannelsResponse;
import com.bravara.dvblink_common.GetProfilesResponse;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.Profile;
import com.bravara.dvblink_common.Program2;
import com.bravara.dvblink_common.ProviderWithProfiles;
import com.bravara.dvblink_common.RecommendLikeThisRequest;
import com.bravara.dvblink_common.RecommendedChannel;
import com.bravara.dvblink_common.RecommendedProgram;
import com.bravara.dvblink_common.RecommendationsResponse;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements Refreshable with an empty refresh, so refresh requests have no effect on this screen.
 */
public class  RecommendationListExActivity extends BaseActivity implements Refreshable
{
    /**
     * Cap on list rows, applied after sorting, so the 50 earliest programs are kept.
     */
    private static final int MAX_PROGRAMS = 50;

    /**
     * Adapter over (program, channel) pairs; a new one is built for every result set, so selection
     * state never carries over between loads.
     */
    private class ProgramListAdapter extends BaseAdapter
    {
        /**
         * Replaced by a fresh copy in truncate rather than trimmed in place.
         */
        private ArrayList<Pair<RecommendedProgram, ChannelInfo3>> programs = new ArrayList<Pair<RecommendedProgram, ChannelInfo3>>();
        /**
         * Starts at -1 so the first focus event on any row always passes the early-return check in
         * selectItem.
         */
        private int selectedPosition = -1;

        public ProgramListAdapter()
        {
        }

        /**
         * Clicking opens the program screen; the view tag holds the row index that getView sets.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectItem((Integer)v.getTag(), true);
            }
        };

        /**
         * Losing focus is ignored; gaining focus only moves the selection and refreshes the
         * details pane, without opening another screen.
         */
        private View.OnFocusChangeListener itemFocusListener =
                new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if (!hasFocus)
                            return;

                        selectItem((Integer)v.getTag(), false);
                    }
                };

        /**
         * Only the select key on key-down is consumed, so arrow keys still reach the ListView for
         * navigation.
         */
        private View.OnKeyListener itemKeyListener = new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ( (event.getAction() == KeyEvent.ACTION_DOWN) && KeyHelper.isSelectKey(event.getKeyCode()))
                {
                    selectItem((Integer)v.getTag(), true);
                    return true;
                }
                return false;
            }
        };

        /**
         * Taken from the enclosing activity when the adapter is built, which happens in
         * showPrograms after onCreate.
         */
        private LayoutInflater inflater = getLayoutInflater();
        /**
         * Copies the event's fields into a Program2 for the details pane and ProgramActivity;
         * season, episode, duration and star counts are narrowed to int by cast, and the start
         * time comes from the event rather than the recommendation.
         */
        private Program2 toProgramDetails(RecommendedProgram program)
        {
            Program2 details = new Program2();

            details.programId = program.event.id;
            details.name = program.event.name;
            details.startTime = program.event.startTime;
            details.categories = program.event.categories;
            details.guests = program.event.guests;
            details.seasonNum = (int)program.event.seasonNumber;
            details.episodeNum = (int)program.event.episodeNumber;
            details.duration = (int)program.event.duration;
            details.shortDesc = program.event.shortDescription;
            details.image = program.event.image;
            details.directors = program.event.directors;
            details.actors = program.event.actors;
            details.subname = program.event.subname;
            details.writers = program.event.writers;
            details.starsNum = (int)program.event.starsNumber;
            details.starsMaxNum = (int)program.event.starsMaxNumber;
            details.producers = program.event.producers;
            details.hdtv = program.event.hdtv;
            details.premiere = program.event.premiere;
            details.repeat = program.event.repeat;

            details.catAction = program.event.action;
            details.catComedy = program.event.comedy;
            details.catDocumentary = program.event.documentary;
            details.catDrama = program.event.drama;
            details.catEducational = program.event.educational;
            details.catHorror = program.event.horror;
            details.catKids = program.event.kids;
            details.catMovie = program.event.movie;
            details.catMusic = program.event.music;
            details.catNews = program.event.news;
            details.catReality = program.event.reality;
            details.catRomance = program.event.romance;
            details.catScifi = program.event.scifi;
            details.catSerial = program.event.serial;
            details.catSoap = program.event.soap;
            details.catSpecial = program.event.special;

            return details;
        }
        /**
         * A focus event on the row that is already selected returns early, but a click always
         * proceeds, so clicking the same row again reopens the program screen. The details pane is
         * refreshed only when it is visible; then either the program screen opens or the
         * description image loads.
         */
        private void selectItem(int itemNumber, boolean showDetails)
        {
            if ( (itemNumber == selectedPosition) && !showDetails)
                return;

            selectedPosition = itemNumber;

            // The index comes from the view tag, which getView rewrites on every bind, so it
            // matches the current list.
            Pair<RecommendedProgram, ChannelInfo3> program = programs.get(itemNumber);
            RecommendedProgram prog = program.first;
            Program2 details = toProgramDetails(prog);
            if (programDetails.getVisibility() == View.VISIBLE)
            {
                programDetails.showProgramDetails(details, program.second.channelName, 0.0f, false, false, settings);
            }
            if (showDetails)
            {
                openProgramActivity(details, program.second, prog);
            }
            else
            {
                showDescriptionImage(details);
            }
        }

        /**
         * Sorts ascending by the recommendation's start time through a raw Comparator that casts
         * to the typed helper.
         */
        public void sortByStartTime()
        {
            Collections.sort(programs, new Comparator()
            {
                public int compareStart(Pair<RecommendedProgram, ChannelInfo3>  p1, Pair<RecommendedProgram, ChannelInfo3> p2)
                {
                    // Negative when p1 starts first, e.g. 1000 - 4600 gives -3600, so p1 sorts
                    // before p2.
                    return (int)(p1.first.startTime - p2.first.startTime);
                }

                @Override
                public int compare(Object o1, Object o2)
                {
                    return compareStart((Pair<RecommendedProgram, ChannelInfo3>)o1, (Pair<RecommendedProgram, ChannelInfo3>)o2);
                }
            });
        }

        /**
         * Keeps the first maxPrograms entries, or all of them when fewer exist: 80 programs keep
         * 50, and 30 keep all 30. The subList is a view backed by the old list, so it is copied
         * into a new ArrayList.
         */
        public void truncate(int maxPrograms)
        {
            List<Pair<RecommendedProgram, ChannelInfo3>> original = programs.subList(0, Math.min(maxPrograms, programs.size()));
            programs = new ArrayList<Pair<RecommendedProgram, ChannelInfo3>>(original);
        }

        @Override
        public int getCount()
        {
            return programs.size();
        }

        @Override
        public Object getItem(int i)
        {
            return programs.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Row position doubles as the item id.
            return i;
        }

        /**
         * Builds the program screen request: the channel ids and name, program id, profile id and
         * adviser mode, with social features and profile creation turned off.
         */
        void openProgramActivity(Program2 program, ChannelInfo3 channel, RecommendedProgram recommendedProgram)
        {
            Intent detailsIntent = new Intent(RecommendationListExActivity.this, ProgramActivity.class);
            detailsIntent.putExtra("channel_id", channel.channelId);
            detailsIntent.putExtra("long_channel_id", channel.channelDvblinkId);
            detailsIntent.putExtra("channel_name", channel.channelName);
            detailsIntent.putExtra("program_id", program.programId);
            detailsIntent.putExtra("social_supported", false);
            detailsIntent.putExtra("enable_create_profile", false);
            detailsIntent.putExtra("adviser_mode", true);
            detailsIntent.putExtra("profile_id", profileId);

            // Rating is reduced to its sign, with the thumbs-down check winning: 2.5 gives 1, -0.3
            // gives -1, and 0 or a null recommendation gives 0.
            float thumbsUp = 0.0f;
            float thumbsDown = 0.0f;
            if (recommendedProgram != null)
            {
                thumbsUp = recommendedProgram.rating > 0.0f ? 1.0f : 0.0f;
                thumbsDown = recommendedProgram.rating < 0.0f ? 1.0f : 0.0f;
            }

            float rating = 0.0f;

            if (thumbsDown != 0.0f)
                rating = -1.0f;
            else if (thumbsUp != 0.0f)
                rating = 1.0f;

            detailsIntent.putExtra("rating", rating);
            // Score falls back to 0 when no recommendation is passed.
            detailsIntent.putExtra("score", (recommendedProgram != null ? recommendedProgram.score : 0.0f));
            // Like/dislike is offered only for real profiles, not in like-this mode.
            detailsIntent.putExtra("enable_like_dislike", !profileId.equals(LIKE_THIS));
            // The result comes back to onActivityResult under REQUEST_PROGRAM.
            startActivityForResult(detailsIntent, REQUEST_PROGRAM);
        }

        public void addProgram(RecommendedProgram program, ChannelInfo3 channel)
        {
            programs.add(new Pair<RecommendedProgram, ChannelInfo3>(program, channel));
        }

        /**
         * Recycles views when possible. The subtitle is built only on non-tablet layouts. The
         * score icon uses advise_3 below 2, advise_2 from 2 up to 4, and advise_1 at 4 or more.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            if (view == null)
            {
                view = inflater.inflate(R.layout.recommend_ex_item, viewGroup, false);
            }

            Pair<RecommendedProgram, ChannelInfo3> program = programs.get(i);
            TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(program.first.event.name);
            if (!DateTimeUtils.isTabletLayout(context))
            {
                String subtitle = program.first.event.subname == null ? "" : program.first.event.subname;
                String number = "";

                // Season 3 and episode 7 give "S03E07"; a zero season or episode is left out of
                // the text.
                if (program.first.event.seasonNumber != 0)
                    number += String.format("S%02d", program.first.event.seasonNumber);
                if (program.first.event.episodeNumber != 0)
                    number += String.format("E%02d", program.first.event.episodeNumber);
                // "Pilot" with "S01E02" gives "Pilot  |  S01E02"; only one part gives that part
                // alone; neither gives an empty string, which hides the view below.
                subtitle = subtitle.isEmpty() ? subtitle + number : number.isEmpty() ? subtitle : subtitle + "  |  " + number;
                TextView subtitleView = (TextView)view.findViewById(R.id.subtitle);
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            }
            ((TextView)view.findViewById(R.id.start_time)).setText(formatTime(program.first.startTime));
            ((TextView)view.findViewById(R.id.start_date)).setText(formatDate(program.first.startTime, program.first.startTime + program.first.event.duration));
            ((TextView)view.findViewById(R.id.channel)).setText(program.second.channelName);
            ((TextView)view.findViewById(R.id.duration)).setText(formatDuration(program.first.event.duration));
            ((ImageView)view.findViewById(R.id.score)).setImageResource(
                    program.first.score < 2 ? R.drawable.tvm_icon_advise_3 :
                            program.first.score >= 2 && program.first.score < 4 ? R.drawable.tvm_icon_advise_2 :
                                    R.drawable.tvm_icon_advise_1);

            // The tag is rewritten on each bind because a recycled view may now show a different
            // position, and all three listeners read it.
            view.setTag(i);
            view.setOnFocusChangeListener(itemFocusListener);
            view.setOnClickListener(itemClickListener);
            view.setOnKeyListener(itemKeyListener);

            return view;
        }
    }

    private String formatTime(long timestamp)
    {
        return DateTimeUtils.formatTime(context, timestamp);
    }

    /**
     * Returns "Now" while the program is running, with the end excluded: start 1000, end 4600 and
     * now 2000 give Now. Otherwise it returns Today or a formatted date.
     */
    private String formatDate(long start, long end)
    {
        long now = DateTimeUtils.currentTimeSeconds();
        if (now >= start && now < end)
            return settings.translate(ResourceKeys.Now);

        return DateTimeUtils.isToday(start) ? settings.translate(ResourceKeys.Today) :
            DateTimeUtils.formatDate(context, start);
    }
    /**
     * Acts only when the details pane is visible. The image is hidden first so a previous picture
     * never stays next to a program without one. Null only hides it, which clearProgramList relies
     * on.
     */
    private void showDescriptionImage(Program2 program)
    {
        if (programDetails.getVisibility() == View.VISIBLE)
        {
            programDetails.findViewById(R.id.description_image).setVisibility(View.INVISIBLE);
            if (program == null)
                return;

            boolean hasImage = (program.image != null && !program.image.isEmpty());

            if (hasImage)
            {
                // An ImageLoader is started to fill the description image view only when the
                // program has a non-empty image value.
                new ImageLoader(this, this, program.image,
                        (ImageView) programDetails.findViewById(R.id.description_image),
                        null).start();
            }
        }
    }

    /**
     * Periods are in seconds, the same unit as DateTimeUtils.currentTimeSeconds.
     */
    private static final int DAY_SECONDS = 24 * 60 * 60;
    /**
     * Sentinel profile id that marks like-this mode, used both in profileId and as a profile
     * dropdown value.
     */
    private static final String LIKE_THIS = "56b83566-fdbf-4bbb-a786-fffc463fdd01";
    private static final String TAG = "RecomListEx";
    /**
     * Request code for the program screen, checked in onActivityResult.
     */
    private static final int REQUEST_PROGRAM = 1;

    /**
     * Set when the user picks a profile or the program screen asks for an update; onBackPressed
     * reports it to the caller.
     */
    private boolean profilesChanged = false;
    private View rootView;
    private RecommendationLoader loader;
    /**
     * Keyed by channelDvblinkId; recommendations for channels missing here are dropped in
     * showPrograms.
     */
    private HashMap<String, ChannelInfo3> channelsById = new HashMap<String, ChannelInfo3>();
    private String profileId = "";
    /**
     * The like-this fields stay empty or -1 outside like-this mode and are reset once the user
     * switches to a real profile.
     */
    private String likeChannelId = "";
    private long likeStartTime = -1;
    private long likeEndTime = -1;
    private GetMappedChannelsResponse currentProfiles = null;
    private ArrayList<ProductHolder> profileHolders = new ArrayList<ProductHolder>();
    private ToggleButton profilesButton;
    private SearchDropdown profilesFilter;
    private SearchDropdown periodFilter;
    private ToggleButton periodButton;
    private ListView programList;
    private ProgramDetails programDetails;
    /**
     * Collects distinct channel ids that child screens asked to update; they are returned in
     * finishWithResult.
     */
    private ChannelIdList channelUpdates = new ChannelIdList();
    /**
     * Gives the inner and anonymous classes a reference to the activity.
     */
    private BaseActivity thisActivity = this;

    /**
     * With zero channels a toast is shown and the list stays as reloadPrograms cleared it.
     * Channels not in channelsById, null program lists and programs shorter than one second are
     * skipped. The rest are sorted, capped and shown in a new adapter that takes focus.
     */
    private void showPrograms(RecommendationsResponse programs)
    {
        if (programs.channelCount() < 1)
        {
            Toast.makeText(thisActivity, settings.translate(ResourceKeys.ProgramNotFoundMsg), Toast.LENGTH_SHORT).show();
            return;
        }

        ProgramListAdapter adapter = new ProgramListAdapter();
        for (RecommendedChannel dvbl_channel : programs.getXStream())
        {
            ChannelInfo3 channel = channelsById.get(dvbl_channel.channelId);
            if (channel == null || dvbl_channel.programs == null)
                continue;

            for (RecommendedProgram recommendProg : dvbl_channel.programs)
            {
                if (recommendProg.event.duration < 1)
                    continue;

                adapter.addProgram(recommendProg, channel);
            }
        }
        adapter.sortByStartTime();
        adapter.truncate(MAX_PROGRAMS);

        programList.setAdapter(adapter);
        programList.setItemsCanFocus(true);
        programList.requestFocus();
    }

    /**
     * Converts seconds to whole minutes by integer division: 5400 gives "90" and 59 gives "0",
     * followed by the translated minute word.
     */
    private String formatDuration(long duration)
    {
        return String.format(Locale.getDefault(), "%d %s", duration / 60, settings.translate(ResourceKeys.Minute));
    }

    /**
     * The like-this entry is listed first only while in like-this mode, followed by the profiles
     * in their sorted order. The dropdown is created once and later calls only replace its items;
     * in both cases the current profileId is selected afterwards.
     */
    private void updateProfilesFilter(boolean selectFirstProfile)
    {
        ArrayList<Pair<String, String>> profileItems = new ArrayList<Pair<String, String>>();
        if (profileId.equals(LIKE_THIS))
        {
            profileItems.add(new Pair<String, String>(settings.translate(ResourceKeys.LikeThis), LIKE_THIS));
        }

        for (ProductHolder holder : profileHolders)
        {
            profileItems.add(new Pair<String, String>(holder.request.profileName, holder.request.profileId));
        }

        if (profilesFilter == null)
        {
            profilesFilter = new SearchDropdown(this, profilesButton, profileItems, true);
            profilesFilter.setListener(new SearchDropdown.SelectionListener() {
                @Override
                public void onSelectionChanged(ArrayList<String> selection, boolean isAllSelected) {
                    // Changes are recorded only when the selection is not reported as all items.
                    if (!isAllSelected)
                        profilesChanged = true;
                    profilesFilter.dismiss();
                    reloadPrograms();
                }
            });
        }
        else
        {
            profilesFilter.setItems(profileItems);
        }

        profilesFilter.selectValue(profileId, selectFirstProfile);
    }

    /**
     * Empties the list, the details pane and the description image before a new request.
     */
    private void clearProgramList()
    {
        programList.setAdapter(null);
        programDetails.clear();
        showDescriptionImage(null);
    }

    /**
     * Does nothing until onProfiles has created the profile dropdown. Exactly one profile and one
     * period must be selected. The list is cleared before the request, so stale rows never show
     * while loading.
     */
    private void reloadPrograms()
    {
        if (profilesFilter == null)
            return;

        ArrayList<String> selectedProfiles = profilesFilter.getSelected();
        ArrayList<String> selectedPeriods = periodFilter.getSelected();

        if (selectedProfiles.size() != 1 || selectedPeriods.size() != 1)
            return;

        clearProgramList();

        profileId = selectedProfiles.get(0);

        // The period value is a string of seconds, e.g. "86400", parsed and widened to long.
        long requestPeriod = Integer.valueOf(selectedPeriods.get(0));

        // The like-this window starts at the liked program's start time: a start of 1000 with a
        // one-day period gives 1000 to 87400. Profile requests run from the current time instead.
        if (profileId.equals(LIKE_THIS))
        {
            RecommendLikeThisRequest request = new RecommendLikeThisRequest();
            request.channelId = likeChannelId;
            request.startTime = likeStartTime;
            request.endTime = likeEndTime;
            request.recommendationsFrom = request.startTime;
            request.recommendationsTo = request.recommendationsFrom + requestPeriod;
            loader.requestLikeThis(request);
        }
        else
        {
            long currentTime = DateTimeUtils.currentTimeSeconds();
            loader.requestRecommendByProfiles(profileId, currentTime, currentTime + requestPeriod);
            // After leaving like-this mode the like fields are reset and the dropdown is rebuilt
            // without the like-this entry, keeping the chosen profile selected.
            if (!likeChannelId.isEmpty())
            {
                likeChannelId = "";
                likeStartTime = -1;
                likeEndTime = -1;
                updateProfilesFilter(false);
            }
        }
    }

    @Override
    public void refresh()
    {

    }

    /**
     * When channel ids were collected, they are serialized to XML under need_channel_update,
     * replacing any earlier value; a result Intent is created if none was given.
     */
    protected void finishWithResult(int resultCode, Intent resultData)
    {
        if (channelUpdates.getChannelIdCount() > 0)
        {
            if (resultData == null)
                resultData = new Intent();

            resultData.removeExtra("need_channel_update");
            resultData.putExtra("need_channel_update", XmlSerializer.toXml(channelUpdates));
        }

        setResult(resultCode, resultData);
        finish();
    }

    /**
     * Merges the child's channel ids into channelUpdates, adding only ids not already present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            String channelIdsXml = data.getStringExtra("need_channel_update");
            if (channelIdsXml != null)
            {
                ChannelIdList updates = (ChannelIdList)XmlSerializer.fromXml(channelIdsXml,
                        ChannelIdList.class);

                for (int i = 0;i < updates.getChannelIdCount();i++)
                {
                    if (!channelUpdates.getXStream().contains(updates.getChannelId(i)))
                        channelUpdates.addChannelId(updates.getChannelId(i));
                }
            }
        }

        if (requestCode == REQUEST_PROGRAM)
        {
            // A play result (REQUEST_PLAY) from the program screen is passed straight back to
            // this activity's caller and ends this activity.
            if (resultCode == ProgramActivity.REQUEST_PLAY && data != null)
                // propagate the result
                finishWithResult(resultCode, data);

            // The program screen can ask for new recommendations, e.g. after a rating; this also
            // marks profiles as changed for the caller.
            if (data != null && data.hasExtra("need_update_recommendations"))
            {
                profilesChanged = true;
                reloadPrograms();
            }
        }
    }

    /**
     * Reuses the launching Intent as the result and adds the update flag and current profile only
     * when something changed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();

        if (profilesChanged)
        {
            intent.putExtra("need_update_recommendations", true);
            intent.putExtra("profile_id", profileId);
        }

        finishWithResult(Activity.RESULT_OK, intent);
    }

    /**
     * Order matters here: the layout and views come first, then the mode taken from the extras,
     * the dropdowns, and finally the posted load that starts the callback chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        confirmExit = false;

        setContentView(R.layout.recommendation_list_ex_activity);

        // tablet layout: room for five list items
        int maxHeight = (int)getResources().getDimension(R.dimen.search_item_height) * 5 +
                (int)getResources().getDimension(R.dimen.search_divider_width) * 5;
        // Phones let the list fill the available space; tablets limit it to five rows plus
        // dividers.
        if (!DateTimeUtils.isTabletLayout(this))
            maxHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        final int height = maxHeight;

        // The program list view, sized here before it is looked up again as programList.
        final View view = findViewById(R.id.programs);

        if (!DateTimeUtils.isTabletLayout(this))
        {
            // On phones the list is anchored above the status line.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.status_line);
            view.setLayoutParams(params);
        }

        // One-shot listener: it sets the height after the first layout pass and then removes
        // itself so it does not keep requesting layouts.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                view.getLayoutParams().height = height;
                view.requestLayout();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        Intent intent = getIntent();
        // The channels extra is XML and is needed for building channelsById.
        ChannelList channelList = (ChannelList)XmlSerializer.fromXml(intent.getStringExtra("channels"), ChannelList.class);
        for (ChannelInfo3 channel : channelList.getXStream())
        {
            channelsById.put(channel.channelDvblinkId, channel);
        }

        // The presence of profile_id picks profile mode; otherwise like-this mode reads the
        // channel and time window extras, with -1 defaults for the times.
        if (intent.hasExtra("profile_id"))
        {
            profileId = intent.getStringExtra("profile_id");
        }
        else
        {
            profileId = LIKE_THIS;
            likeChannelId = intent.getStringExtra("like_this_dvblink_channel_id");
            likeStartTime = intent.getLongExtra("like_this_start_time", -1);
            likeEndTime = intent.getLongExtra("like_this_end_time", -1);
        }

        rootView = findViewById(R.id.recommendation_list_ex_layout);
        programList = (ListView)rootView.findViewById(R.id.programs);
        programDetails = (ProgramDetails)rootView.findViewById(R.id.program_details_pane);
        // Phones hide the details pane, so selectItem and showDescriptionImage skip their pane
        // updates.
        if (!DateTimeUtils.isTabletLayout(this))
            programDetails.setVisibility(View.GONE);

        profilesButton = (ToggleButton)rootView.findViewById(R.id.profiles_button);
        profilesButton.setText(settings.translate(ResourceKeys.Profiles));
        profilesButton.setTextOn(settings.translate(ResourceKeys.Profiles));
        profilesButton.setTextOff(settings.translate(ResourceKeys.Profiles));

        periodButton = (ToggleButton)rootView.findViewById(R.id.period_button);
        periodButton.setText(settings.translate(ResourceKeys.Period));
        periodButton.setTextOn(settings.translate(ResourceKeys.Period));
        periodButton.setTextOff(settings.translate(ResourceKeys.Period));

        // Each option's value is its length in seconds as a string: 1, 2, 4, 7 or 14 days.
        ArrayList<Pair<String, String>> periods = new ArrayList<Pair<String, String>>();
        periods.add(new Pair<String, String>(settings.translate(ResourceKeys.OneDay), Integer.toString(DAY_SECONDS)));
        periods.add(new Pair<String, String>(settings.translate(ResourceKeys.TwoDays), Integer.toString(2 * DAY_SECONDS)));
        periods.add(new Pair<String, String>(settings.translate(ResourceKeys.FourDays), Integer.toString(4 * DAY_SECONDS)));
        periods.add(new Pair<String, String>(settings.translate(ResourceKeys.OneWeek), Integer.toString(7 * DAY_SECONDS)));
        periods.add(new Pair<String, String>(settings.translate(ResourceKeys.TwoWeeks), Integer.toString(14 * DAY_SECONDS)));

        periodFilter = new SearchDropdown(this, periodButton, periods, true);
        periodFilter.setListener(new SearchDropdown.SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<String> selection, boolean isAllSelected) {
                reloadPrograms();
                periodFilter.dismiss();
            }
        });
        // Defaults to the first period, one day.
        periodFilter.selectValue(periods.get(0).second);

        loader = new RecommendationLoader();

        // Posting to the decor view delays the mapped-channels request until the main thread runs
        // its queued tasks, after onCreate returns.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                loader.requestMappedChannels();
            }
        });
    }

    /**
     * Receives the adviser responses and feeds each stage of the loading chain.
     */
    private class RecommendationLoader extends AdviserProvider
    {
        public RecommendationLoader()
        {
            super(thisActivity, config, settings.getDataFilter());
        }

        @Override
        protected void onMappedChannels(GetMappedChannelsResponse response)
        {
            // Profiles are requested only when at least one provider is mapped; otherwise the
            // profile dropdown is never built and reloadPrograms stays inert.
            if (response.getProviderCount() > 0)
            {
                requestProfiles();
            }
        }

        @Override
        protected void onProfiles(GetProfilesResponse profiles)
        {
            // Rebuilt from scratch on every response so repeated callbacks never duplicate
            // entries.
            if (profileHolders == null)
                profileHolders = new ArrayList<ProductHolder>();
            profileHolders.clear();
            if (profiles != null)
            {
                for (ProviderWithProfiles providerWithProfiles : profiles.getXStream())
                {
                    for (Profile profile : providerWithProfiles.getXStream())
                    {
                        ProductHolder holder = new ProductHolder();
                        // The holder's name stores the provider id, while the profile itself goes
                        // in request.
                        holder.name = providerWithProfiles.providerId;
                        holder.request = profile;
                        profileHolders.add(holder);
                    }
                }
                // Sorted by profile name, ignoring case, before building the dropdown.
                Collections.sort(profileHolders, new Comparator()
                {
                    public int compareByName(ProductHolder o1, ProductHolder o2)
                    {
                        return o1.request.profileName.compareToIgnoreCase(o2.request.profileName);
                    }
                    @Override
                    public int compare(Object o1, Object o2)
                    {
                        return compareByName((ProductHolder)o1, (ProductHolder)o2);
                    }
                });

                // Passing true selects the first profile when selecting profileId needs it.
                updateProfilesFilter(true);
            }
        }

        /**
         * Profile and like-this results are both shown through showPrograms.
         */
        @Override
        protected void onRecommendByProfiles(RecommendationsResponse programs)
        {
            showPrograms(programs);
        }

        @Override
        protected void onLikeThis(RecommendationsResponse programs)
        {
            showPrograms(programs);
        }
    }
}
