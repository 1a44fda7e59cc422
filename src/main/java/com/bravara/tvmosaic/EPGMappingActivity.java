/*
 * Lets the user link each TV channel to an EPG channel from one EPG source, which arrives as XML
 * in the intent extras. Loading is a chain of loader callbacks: onChannels fills sourceChannels
 * and asks for the EPG, onEpgChannels fills existingMappings and asks for the channel config, and
 * onChannelConfig builds the MappingAdapter for the main list. Manual mode opens the mapping
 * dialog for a tapped row. Auto mode walks the entries whose source reports getXStream() true, one
 * match request at a time; it applies exact matches itself and asks the user about partial ones.
 * Back on the mapping view sends the adapter's mappings through the loader, and the dialog-view
 * fields, selectedEntry, autoMode and pendingIterator are state shared across these steps.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravara.dvblink_common.ChannelConfig;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.ChannelMatchMap;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.EpgChannels;
import com.bravara.dvblink_common.EpgChannelsConfig;
import com.bravara.dvblink_common.EpgSource;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EPGMappingActivity extends BaseActivity {
	private static final String TAG = "EPGSetActivity";
    /**
     * Sentinel id for the skip row that auto mode adds to the dialog list; choosing it applies no
     * mapping, and it also fills that row's source_id.
     */
    private static final String NO_MAPPING_ID = "a6c3fe00-c4a0-44bd-8daf-cf255c38abc0";
    /**
     * Sentinel id for the reset row that manual mode adds; choosing it maps the channel with
     * EpgSource.DEFAULT_SOURCE_ID as source. Both sentinels sort to the top of the dialog list and
     * findInsertIndex skips them.
     */
    private static final String DEFAULT_SOURCE_ID = "87d4976b-3142-4d37-84ff-fdcec4055401";
    /**
     * Both dialog ids are built from the same layout in onCreateDialog; onPrepareDialog decides
     * whether the list or the progress bar is visible.
     */
    private static final int DIALOG_MAPPING = 1;
	private static final int DIALOG_PROGRESS = 2;

    /**
     * Parsed from the "epg_source" extra in onCreate; its id goes into the EPG and match requests,
     * and its hasId decides whether a stored source id belongs to it.
     */
    private EpgSource epgSource;

    interface OnEntryClickListener
    {
        public void onEntryClick(ChannelEntry entry, int pos);
    }
    
    /**
     * Row model. Main-list rows have all four fields set, while entries in existingMappings and
     * filteredMappings only carry source and mappedChannel.
     */
    public class ChannelEntry
    {
    	public String channelId;
    	public String channelName;
    	public com.bravara.dvblink_common.EpgSource source;
        public com.bravara.dvblink_common.EpgChannel mappedChannel;
    }

    /**
     * Keyed by channel id and built in onChannels; its keys feed requestSourceChannels and
     * resetMappings, and populateList drops config entries missing from it.
     */
    private HashMap<String, ChannelInfo3> sourceChannels;
    /**
     * Keyed by EPG channel id and built in onEpgChannels; it supplies names for mapped channels
     * and the rows of the manual dialog, and stays null until that callback runs.
     */
    private HashMap<String, ChannelEntry> existingMappings;
    /**
     * Candidates for the entry currently being auto-mapped; cleared and refilled in onMatchResult
     * for each partial match.
     */
    private HashMap<String, ChannelEntry> filteredMappings = new HashMap<String, ChannelEntry>();

    private ListView mappingList;
    private ListView dialogList;
    private TextView dialogCategoryText;
    private RelativeLayout dialogCategoryLayout;

    //Progress bar
    private ProgressBar progressBar;

    private ViewFlipper viewFlipper;

    private MappingLoader loader;
    /**
     * Walks the auto-mode worklist; null means the next mapNextEntry call builds a fresh worklist
     * from the adapter.
     */
    private Iterator<ChannelEntry> pendingIterator = null;
    private boolean autoMode = false;

    /**
     * Row the dialog is mapping; a main-list click or mapNextEntry sets it, and a pick in the
     * dialog clears it.
     */
    private ChannelEntry selectedEntry = null;
    
    /**
     * Handles a pick in the dialog list by reading the id and source_id values that
     * showMappingDialog put in each row map.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {
        	HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
            String mappedChannelId = item.get("id");
            String sourceId = item.get("source_id");
            // selectedEntry is set before every showing of the dialog list, by a row click or by
            // mapNextEntry.
            String entryId = selectedEntry.channelId;
            // The reset row swaps its sentinel source_id for EpgSource.DEFAULT_SOURCE_ID before
            // the mapping is applied.
            if (mappedChannelId.equalsIgnoreCase(DEFAULT_SOURCE_ID))
                sourceId = EpgSource.DEFAULT_SOURCE_ID;

            // The skip row leaves the entry as it was.
            if (!mappedChannelId.equalsIgnoreCase(NO_MAPPING_ID))
                applyMapping(entryId, sourceId, mappedChannelId);

            selectedEntry = null;

            // In auto mode the progress dialog stays open: the list is hidden again and the walk
            // resumes with the next worklist entry.
            if (autoMode)
            {
                setListHidden(true);

                //Iterate further
            	mapNextEntry();
            }
            else
                dismissDialog(DIALOG_MAPPING);
        }
    };

    public EPGMappingActivity()
    {
    	// Turns off BaseActivity's confirmExit flag for this screen.
    	confirmExit = false;
    }

    /**
     * Returns the index of the first non-sentinel row whose name is greater than or equal to
     * channelName, ignoring case, or 0 if none is. Example: rows [reset, "ARD", "BBC One", "ZDF"]
     * and name "bbc" give 2, since "BBC One" sorts after "bbc". A name such as "zz" gives 0, which
     * is the sentinel row at the top.
     */
    private int findInsertIndex(String channelName, ArrayList<HashMap<String, String>> channels)
    {
        int index = 0;
        for (int i = 0; i < channels.size(); i++)
        {
            HashMap<String, String> item = channels.get(i);
            String id = item.get("id");
            if (id.equalsIgnoreCase(NO_MAPPING_ID) || id.equalsIgnoreCase(DEFAULT_SOURCE_ID))
                continue;
            if (item.get("name").compareToIgnoreCase(channelName) >= 0)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Holds the main list's ChannelEntry rows and forwards each row click, with the entry and its
     * position, to entryClickListener.
     */
    private class MappingAdapter extends BaseAdapter
    {
    	private LayoutInflater inflater;
        private OnEntryClickListener entryClickListener;
        private ArrayList<ChannelEntry> entries = new ArrayList<ChannelEntry>();
        
        /**
         * Linear, case-insensitive search by channel id; returns the first match, or null.
         */
        private ChannelEntry findEntry(String channelId)
        {
            ChannelEntry result = null;
            Iterator<ChannelEntry> it = entries.iterator();
            while (it.hasNext())
            {
            	ChannelEntry entry = it.next(); 
            	if (entry.channelId.equalsIgnoreCase(channelId))
            	{
            		result = entry;
            		break;
            	}
            }
            return result;
        }

        /**
         * Builds one ChannelConfig per entry, leaving out entries whose source reports
         * getXStream() true, and sorts the result by channel id ignoring case; saveSelection sends
         * this list.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public ArrayList<ChannelConfig> getRequestedMappings()
        {
            ArrayList<ChannelConfig> mappings = new ArrayList<ChannelConfig>();

            Iterator<ChannelEntry> entryIterator = entries.iterator();
            while (entryIterator.hasNext())
            {
            	ChannelEntry entry = entryIterator.next();
                if (entry.source.getXStream())
                    continue;
                mappings.add(new ChannelConfig(entry.channelId, entry.source.id, entry.mappedChannel.id));
            }

            Collections.sort(mappings, new Comparator()
            {
                @Override
                public int compare(Object obj1, Object obj2)
                {
                    ChannelConfig cfg1 = (ChannelConfig)obj1;
                    ChannelConfig cfg2 = (ChannelConfig)obj2;
                    return cfg1.channelId.compareToIgnoreCase(cfg2.channelId);
                }
            });
            return mappings;
        }

        MappingAdapter()
        {
            inflater = getLayoutInflater();
        }

        public void addEntry(ChannelEntry entry)
        {
            entries.add(entry);
        }

        public void setEntryClickListener(OnEntryClickListener listener)
        {
            this.entryClickListener = listener;
        }

        /**
         * An unknown channel id is ignored. Otherwise the entry's source and mapping are replaced
         * in place and the list is re-sorted, so a row can move position.
         */
        public void updateEntry(String channelId, com.bravara.dvblink_common.EpgSource source, com.bravara.dvblink_common.EpgChannel mapping)
        {
            ChannelEntry entry = findEntry(channelId);
            if (entry == null)
                return;

            entry.source = source;
            entry.mappedChannel = mapping;
            notifyDataSetChanged();
            sortEntries();
        }

        /**
         * Collects the entries whose source reports getXStream() true, in current list order. The
         * result is a new list, so the re-sorts that updateEntry does on entries during the auto
         * walk do not affect an iterator over it.
         */
        public ArrayList<ChannelEntry> getUnmappedEntries()
        {
            ArrayList<ChannelEntry> result = new ArrayList<ChannelEntry>();
            Iterator<ChannelEntry> it = entries.iterator();
            while (it.hasNext())
            {
            	ChannelEntry entry = it.next();
                if (!entry.source.getXStream())
                    continue;

                result.add(entry);
            }
            return result;
        }

        /**
         * Orders entries with getXStream() true first, sorted by name ignoring case, and the rest
         * after them. The comparator returns 0 between the rest, and Collections.sort is stable,
         * so they keep their relative order. Example: A(true,"b"), B(false), C(true,"a") sorts to
         * C, A, B.
         */
        public void sortEntries()
        {
            Collections.sort(entries, new Comparator()
            {
                @Override
                public int compare(Object obj1, Object obj2)
                {
                    ChannelEntry entry1 = (ChannelEntry)obj1;
                    ChannelEntry entry2 = (ChannelEntry)obj2;
                    boolean unmapped1 = entry1.source.getXStream();
                    boolean unmapped2 = entry2.source.getXStream();

                    if (unmapped1 && unmapped2)
                        return (entry1.channelName.compareToIgnoreCase(entry2.channelName));
                    else if (!unmapped1 && unmapped2)
                        return 1;
                    else if (unmapped1)
                        return -1;
                    return 0;
                }
            });
        }

        @Override
        public int getCount()
        {
            return entries.size();
        }

        @Override
        public Object getItem(int position)
        {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled row views are reused; only a missing view is inflated.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.settings_link_layout, parent, false);
            }
            ChannelEntry entry = (ChannelEntry)getItem(position);
            TextView head = (TextView) convertView.findViewById(R.id.title_text);
            head.setText(entry.channelName);
            TextView desc = (TextView) convertView.findViewById(R.id.desc_text);
            // Rows whose source reports getXStream() true show the translated default-source text;
            // the other rows show the mapped channel and source names.
            desc.setText(entry.source.getXStream() ? settings.translate(ResourceKeys.SettingsEpgDefaultSource) :
                entry.mappedChannel.name + " (" + entry.source.name + ")");

            convertView.setOnClickListener(itemClickHandler);
            // The tag is rewritten on every bind, so a recycled view reports its current position
            // to the shared click handler.
            convertView.setTag(Integer.valueOf(position));

            return convertView;
        }
        
        private ItemClickHandler itemClickHandler = new ItemClickHandler();
        
        private class ItemClickHandler implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                int position = ((Integer)v.getTag()).intValue();
                ChannelEntry entry = (ChannelEntry)getItem(position);
                // entryClickListener is set in populateList before the adapter is attached to the
                // list.
                entryClickListener.onEntryClick(entry, position);
            }    
        }
    }

    /**
     * Clears the old animations, then loads the forward scan pair or its reverse pair;
     * onSetConfigDone uses the reverse pair to flip back.
     */
    protected void setFlipAnimation(Boolean fwd)
    {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
                context, fwd ? R.anim.scan_in : R.anim.scan_in_rev));

        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                context, fwd ? R.anim.scan_out : R.anim.scan_out_rev));
    }

    /**
     * Switches the flipper to the mapping view. In auto mode it first opens the progress dialog;
     * showDialog creates and prepares the dialog before returning, so progressBar is set when
     * mapNextEntry uses it.
     */
    protected void showMode(boolean autoMode)
    {
        setFlipAnimation(true);

        String title = settings.translate(ResourceKeys.SettingsEpgManualMappingLink);
        String desc = settings.translate(ResourceKeys.SettingsEpgManualMappingLinkDesc);

        this.autoMode = autoMode;
        if (this.autoMode)
        {
            // Clearing the iterator makes mapNextEntry rebuild the worklist from the current
            // adapter contents.
            pendingIterator = null; //Start from the very beginning
        	showDialog(DIALOG_PROGRESS);

            mapNextEntry();

            title = settings.translate(ResourceKeys.SettingsEpgAutoMappingLink);
            desc = settings.translate(ResourceKeys.SettingsEpgAutoMappingLinkDesc);
        }

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.epg_mapping_mapping_view);
        RelativeLayout category = (RelativeLayout) layout.findViewById(R.id.epg_mapping_category);

        // Only the tablet layout shows the mode's title and description above the list; elsewhere
        // that header is hidden.
        if (DateTimeUtils.isTabletLayout(this)) {
            TextView head = (TextView) category.findViewById(R.id.category_text);
            head.setText(title);
            TextView desc_text = (TextView) category.findViewById(R.id.category_desc);
            desc_text.setText(desc);
        } else {
            category.setVisibility(View.GONE);
        }

        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(layout));
    }

    // true hides the progress bar, false shows it
    public void setProgressHidden(boolean hidden)
    {
        int progressVisibility = hidden ? View.GONE : View.VISIBLE;
        progressBar.setVisibility(progressVisibility);
    }

    // true hides the channel list, false shows it
    public void setListHidden(boolean hidden)
    {
        int listVisibility = hidden ? View.GONE : View.VISIBLE;
        dialogCategoryLayout.setVisibility(listVisibility);
        dialogList.setVisibility(listVisibility);
    }

    /**
     * Fills the dialog list with one row per candidate: filteredMappings in auto mode,
     * existingMappings in manual mode. Each row is a string map with id, name, source and
     * source_id keys, and SimpleAdapter shows name and source.
     */
    @SuppressWarnings("unchecked")
	private void showMappingDialog()
    {
        // selectedEntry can be null here; the header text then keeps its previous value.
        if (selectedEntry != null)
            dialogCategoryText.setText(selectedEntry.channelName);
        setListHidden(false);

        HashMap<String, ChannelEntry> channels = autoMode ? filteredMappings : existingMappings;

        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        Iterator<ChannelEntry> it = channels.values().iterator();
        while (it.hasNext())
        {
        	ChannelEntry entry = it.next();
        	HashMap<String, String> item = new HashMap<String, String>();
            item.put("id", entry.mappedChannel.id);
            item.put("name", entry.mappedChannel.name);
            item.put("source", entry.source.name);
            item.put("source_id", entry.source.id);
            items.add(item);
        }

        HashMap<String, String> item = null;

        // Auto mode adds a skip row and manual mode adds a reset row, so the list always has one
        // sentinel entry.
        if (autoMode)
        {
        	item = new HashMap<String, String>();
            item.put("id", NO_MAPPING_ID);
            item.put("name", settings.translate(ResourceKeys.SettingsEpgSkipChannel));
            item.put("source", settings.translate(ResourceKeys.SettingsEpgSkipChannelDesc));
            item.put("source_id", NO_MAPPING_ID);
            items.add(item);
        }
        else
        {
        	item = new HashMap<String, String>();
            item.put("id", DEFAULT_SOURCE_ID);
            item.put("name", settings.translate(ResourceKeys.SettingsEpgResetChannel));
            item.put("source", settings.translate(ResourceKeys.SettingsEpgResetChannelDesc));
            item.put("source_id", DEFAULT_SOURCE_ID);
            items.add(item);
        }

        //sort channels
        Collections.sort(items, new Comparator(){
            public int compareMaps(HashMap<String, String> m1, HashMap<String, String> m2)
            {
                if (m1.get("id").equalsIgnoreCase(NO_MAPPING_ID) ||
                    m1.get("id").equalsIgnoreCase(DEFAULT_SOURCE_ID))
                    return -1;
                if (m2.get("id").equalsIgnoreCase(NO_MAPPING_ID) ||
                    m2.get("id").equalsIgnoreCase(DEFAULT_SOURCE_ID))
                    return 1;
                return m1.get("name").compareToIgnoreCase(m2.get("name"));
            }

            @Override
            public int compare(Object m1, Object m2)
            {
                return compareMaps((HashMap<String, String>)m1, (HashMap<String, String>)m2);
            }
        });

        SimpleAdapter adapter = new SimpleAdapter(this, items,
                R.layout.scan_list_item_2,
                new String[] {"name", "source"},
                new int[] {R.id.text1,R.id.text2 });

        dialogList.setAdapter(adapter);
        dialogList.setItemsCanFocus(true);

        // In manual mode the list scrolls to where the channel's own name would sort. The
        // selection is posted so that it runs after the list has taken the new adapter.
        if (!autoMode && selectedEntry != null)
        {
            int position = findInsertIndex(selectedEntry.channelName, items);

            //Scroll to the item and select
            dialogList.clearFocus();
            class SelectRunnable implements Runnable
            {
                int position;

                SelectRunnable(int position)
                {
                    this.position = position;
                }

                @Override
                public void run()
                {
                    dialogList.setSelection(position);
                    dialogList.requestFocus();
                }
            }
            dialogList.post(new SelectRunnable(position));
        }
        else
            dialogList.requestFocus();
    }

    /**
     * Runs one step of the auto walk. The first call builds the worklist and sets the progress bar
     * to 0 out of N. Each later step adds one to the progress, stores the entry as selectedEntry
     * and asks the loader for matches for that one channel; onMatchResult continues the walk.
     * Example: with 3 worklist entries the bar reaches 3 of 3 on the third request, and the fourth
     * call dismisses the dialog.
     */
    private void mapNextEntry()
    {
        //Create iterator for mapping list
        if (pendingIterator == null)
        {
            ArrayList<ChannelEntry> pendingEntries = ((MappingAdapter)mappingList.getAdapter()).getUnmappedEntries();
            pendingIterator = pendingEntries.iterator();
            progressBar.setMax(pendingEntries.size());
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
        }

        if (pendingIterator.hasNext())
        {
            progressBar.setProgress(progressBar.getProgress() + 1);
            ChannelEntry entry = pendingIterator.next();

            //Perform automatic mapping
            ChannelConfig request = new ChannelConfig(entry.channelId, entry.source.id, entry.mappedChannel.id);

            ArrayList<String> requests = new ArrayList<String>();
            requests.add(request.channelId);

            selectedEntry = entry;
            loader.requestMatchChannels(epgSource.id, requests);
        }
        else
        {
            //No more mapping left
            dismissDialog(DIALOG_PROGRESS);
        }
    }

    /**
     * Reuses the EpgChannel already held in existingMappings so that its name is kept; an unknown
     * id gets an empty name. The source becomes epgSource when it has sourceId, otherwise a new
     * EpgSource(). Only the adapter row changes until the mappings are saved.
     */
    private void applyMapping(String entryId, String sourceId, String channelId)
    {
    	com.bravara.dvblink_common.EpgChannel mapping = existingMappings.containsKey(channelId) ?
                existingMappings.get(channelId).mappedChannel :
                new com.bravara.dvblink_common.EpgChannel(channelId, "");

        EpgSource source = epgSource.hasId(sourceId) ?
                epgSource :
                new EpgSource();

        ((MappingAdapter)mappingList.getAdapter()).updateEntry(entryId, source, mapping);
    }

    /**
     * Maps every known channel to its own id with EpgSource.DEFAULT_SOURCE_ID, inside
     * BaseActivity's progress display; nothing is sent until the user saves.
     */
    private void resetMappings()
    {
        showOrHideProgress(true);

        Iterator<String> entryIterator = sourceChannels.keySet().iterator();
        while (entryIterator.hasNext())
        {
        	String channelId = entryIterator.next(); 
            applyMapping(channelId, EpgSource.DEFAULT_SOURCE_ID, channelId);
        }

        showOrHideProgress(false);
    }

    /**
     * Builds a fresh adapter from the loaded config. It skips configs whose source is neither this
     * EPG source nor the default one, and channels missing from sourceChannels.
     */
    private void populateList(EpgChannelsConfig config)
    {
        MappingAdapter adapter = new MappingAdapter();

        for (ChannelConfig channel : config.getXStream())
        {
        	ChannelEntry entry = new ChannelEntry();
        	entry.channelId = channel.channelId;

            if (!epgSource.hasId(channel.epgSourceId) && !channel.epgSourceId.equalsIgnoreCase(EpgSource.DEFAULT_SOURCE_ID))
                continue;
            
            if (!sourceChannels.containsKey(entry.channelId))
                continue;

            entry.channelName = sourceChannels.get(entry.channelId).channelName;

            com.bravara.dvblink_common.EpgChannel mappedChannel = existingMappings.containsKey(channel.epgChannelId) ?
                existingMappings.get(channel.epgChannelId).mappedChannel :
                new com.bravara.dvblink_common.EpgChannel(channel.epgChannelId, "");
            entry.mappedChannel = mappedChannel;

            EpgSource source = epgSource.hasId(channel.epgSourceId) ?
                    epgSource :
                    new EpgSource();

            entry.source = source;

            adapter.addEntry(entry);
        }

        // A row click always opens the dialog in manual mode.
        adapter.setEntryClickListener(new OnEntryClickListener()
        {
            @Override
            public void onEntryClick(ChannelEntry entry, int pos)
            {
                //Show dialog
                selectedEntry = entry;
                autoMode = false;
                showDialog(DIALOG_MAPPING);
            }
        });
        
        // Sorted once before attaching; later changes re-sort through updateEntry.
        adapter.sortEntries();
        
        mappingList.setAdapter(adapter);
        mappingList.setItemsCanFocus(true);
    }
    
    /**
     * Loader whose callbacks fill the activity's maps and drive each next step of the load chain.
     */
    private class MappingLoader extends EpgSetProvider
    {
        public MappingLoader()
        {
            // The loader callbacks run in order: onChannels, then onEpgChannels, then
            // onChannelConfig, as set by the requests each callback makes.
            super(EPGMappingActivity.this, EPGMappingActivity.this.config, EPGMappingActivity.this.settings.getDataFilter());
        }		
		
		@Override
		protected void onSetConfigDone()
		{
	        // Flips back from the mapping view using the reverse animation.
	        setFlipAnimation(false);
	        viewFlipper.showPrevious();
		}

		@Override
		protected void onChannelConfig(EpgChannelsConfig channels)
		{
	        populateList(channels);
	    }

		/**
		 * Handles the result of the single-channel request that mapNextEntry made, so only the
		 * first key is read. With only partial matches, the candidates fill the dialog and the
		 * walk waits for the user's pick in itemClickListener. With an exact match, the first
		 * exact match is applied. With no match at all, the entry is left as it was, and in both
		 * of these last cases the walk moves on.
		 */
		@Override
		protected void onMatchResult(ChannelMatchMap results)
		{
    		Object[] keys = results.keySet().toArray();
    		String id = (String)keys[0];

            ChannelMatchMap.ChannelMatchSet matchSet = results.get(id);

            if (matchSet.partial.size() > 0 &&
                    matchSet.exact.size() < 1)
            {
                //Partial match
                //Prepare auxiliary list
                filteredMappings.clear();

                Iterator<ChannelMatchMap.ChannelMatch> it = matchSet.partial.iterator();
                while (it.hasNext())
                {
                	ChannelMatchMap.ChannelMatch match = it.next();
                    ChannelEntry entry = new ChannelEntry();
                    // Candidate names are looked up in existingMappings by EPG channel id.
                    entry.mappedChannel = new com.bravara.dvblink_common.EpgChannel(match.epgChannelId, existingMappings.get(match.epgChannelId).mappedChannel.name);
                    entry.source = new EpgSource(match.epgSourceId, epgSource.name, false);
                    filteredMappings.put(match.epgChannelId, entry);
                }

                showMappingDialog();
            }
            else
            {
                if (matchSet.exact.size() > 0)
                {
                	ChannelMatchMap.ChannelMatch match = matchSet.exact.get(0);

                    //We found exact match for the channel
                    //Perform mapping automatically
                    applyMapping(id, match.epgSourceId, match.epgChannelId);
                }

                //Proceed with the next entry
                mapNextEntry();
            }
		}
		
	    /**
	     * First step of the load chain: indexes the channels by id, then requests the EPG channels
	     * of this source.
	     */
	    @Override
	    protected void onChannels(ChannelList channels)
	    {
	        sourceChannels = new HashMap<String, ChannelInfo3>();
	        Iterator<ChannelInfo3> it = channels.getXStream().iterator();
	        while (it.hasNext())
	        {
	        	ChannelInfo3 entry = it.next();
	            sourceChannels.put(entry.channelId, entry);
	        }
	        loader.requestEpg(epgSource.id);
	    }

	    /**
	     * Second step: indexes the source's EPG channels by id, tagged with this source's name,
	     * then requests the channel config.
	     */
	    @Override
		protected void onEpgChannels(String sourceId, EpgChannels channels)
		{
	        existingMappings = new HashMap<String, ChannelEntry>();
	        Iterator<com.bravara.dvblink_common.EpgChannel> it = channels.getXStream().iterator();
	        while (it.hasNext())
	        {
	        	com.bravara.dvblink_common.EpgChannel epgChannel = it.next();
	        	ChannelEntry entry = new ChannelEntry();
                entry.mappedChannel = new com.bravara.dvblink_common.EpgChannel(epgChannel.id, epgChannel.name);
                entry.source = new EpgSource(sourceId, epgSource.name, false);
	            existingMappings.put(epgChannel.id, entry);
	        }

	        // An empty EPG only shows a notice; the chain still goes on to load the config.
	        if (channels.getEpgChannelCount() == 0)
	        {
			    Toast.makeText(context, settings.translate(ResourceKeys.SettingsEpgSourceChannelsNotFound), Toast.LENGTH_LONG).show();
	        }

	        requestSourceChannels();
		}
    }
    
    /**
     * Requests the config for every channel id in sourceChannels, in HashMap iteration order;
     * onChannelConfig receives the result.
     */
    private void requestSourceChannels()
    {
        ArrayList<String> channelKeys = new ArrayList<String>();
        
        Set<Map.Entry<String, ChannelInfo3>> channelsSet = sourceChannels.entrySet();
        Iterator<Map.Entry<String, ChannelInfo3>> it = channelsSet.iterator();
        while (it.hasNext())
        {
        	Map.Entry<String, ChannelInfo3> entry = it.next();
            channelKeys.add(entry.getKey());
        }
        
        loader.requestChannelConfig(channelKeys);
    }
    
    /**
     * Skips the EPG request when existingMappings is already filled and goes straight to the
     * config request.
     */
    private void loadMappings()
    {
    	if (existingMappings != null && existingMappings.size() > 0)
    	{
    		requestSourceChannels();
    	}
    	else
    	{
    		loader.requestEpg(epgSource.id);
    	}
    }
        
    /**
     * Resets all mappings only after the user confirms; the No button does nothing.
     */
    private View.OnClickListener onDesynchronizeLinkClick = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
		           .setMessage(settings.translate(ResourceKeys.SettingsEpgResetConfirm))
		           .setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new DialogInterface.OnClickListener() 
		           {
		               @Override
		               public void onClick(DialogInterface dialog, int which) 
		               {
		            	   resetMappings();
		               }
		           })
		           .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener() 
		           {
		               @Override
		               public void onClick(DialogInterface dialog, int which) 
		               {
		                   // User cancelled the dialog
		               }
		           }).show();
		}
	};
    
	/**
	 * Sets the translated headings and three action links: the auto and manual links call
	 * showMode, and the reset link asks for confirmation.
	 */
	private void setupViews()
	{
		TextView head = (TextView) findViewById(R.id.head_bar);
		head.setText(settings.translate(ResourceKeys.SettingsEpgMappingCategory));
		RelativeLayout category = (RelativeLayout) findViewById(R.id.epg_action_category);
		head = (TextView) category.findViewById(R.id.category_text);
		head.setText(settings.translate(ResourceKeys.SettingsEpgMapping));
		TextView desc = (TextView) category.findViewById(R.id.category_desc);
		desc.setText(settings.translate(ResourceKeys.SettingsEpgMappingDesc));
		View link = findViewById(R.id.auto_mapping_link);
		head = (TextView) link.findViewById(R.id.title_text);
		head.setText(settings.translate(ResourceKeys.SettingsEpgAutoMappingLink));
		desc = (TextView) link.findViewById(R.id.desc_text);
		desc.setText(settings.translate(ResourceKeys.SettingsEpgAutoMappingLinkDesc));
		link.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showMode(true);
			}
		});
		link = findViewById(R.id.manual_mapping_link);
		head = (TextView) link.findViewById(R.id.title_text);
		head.setText(settings.translate(ResourceKeys.SettingsEpgManualMappingLink));
		desc = (TextView) link.findViewById(R.id.desc_text);
		desc.setText(settings.translate(ResourceKeys.SettingsEpgManualMappingLinkDesc));
		link.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showMode(false);
			}
		});
		link = findViewById(R.id.reset_link);
		head = (TextView) link.findViewById(R.id.title_text);
		head.setText(settings.translate(ResourceKeys.SettingsEpgResetMappingLink));
		desc = (TextView) link.findViewById(R.id.desc_text);
		desc.setText(settings.translate(ResourceKeys.SettingsEpgResetMappingLinkDesc));
		link.setOnClickListener(onDesynchronizeLinkClick);
	}
    
    /**
     * Sends the adapter's current mappings through the loader.
     */
    private void saveSelection()
    {
        ArrayList<ChannelConfig> requests = ((MappingAdapter)mappingList.getAdapter()).getRequestedMappings();
        loader.requestSetChannelConfig(requests);
    }    
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.epg_mapping_activity);

        Bundle b = getIntent().getExtras();
        // The launching intent must carry the source as XML under "epg_source".
        epgSource = XmlSerializer.fromXml(b.getString("epg_source"), EpgSource.class);

        setupViews();
		mappingList = (ListView) findViewById(R.id.epg_mapping_activity).findViewById(R.id.epg_mapping_list);
        viewFlipper = (ViewFlipper) findViewById(R.id.epg_mapping_flipper);

		loader = new MappingLoader();
		// The first request is posted so that it runs after onCreate returns, once the content
		// view is set.
		getWindow().getDecorView().post(new Runnable()
		{
			@Override
			public void run()
			{
				loader.requestChannels();
			}
		});
	}

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Both ids build the same layout, and the shared dialog fields then point at the newest
        // dialog's views. The dialog can be cancelled but not by a touch outside it.
        if (DIALOG_MAPPING == id || DIALOG_PROGRESS == id)
        {
            // custom dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewSettingsProgressDialog);
            LayoutInflater inflater = getLayoutInflater();

            final View layout = inflater.inflate(R.layout.epg_mapping_dialog_layout, null);
            RelativeLayout category = (RelativeLayout) layout.findViewById(R.id.epg_mapping_category);
            dialogCategoryLayout = category;
            dialogCategoryText = (TextView) category.findViewById(R.id.category_text);
            dialogCategoryText.setText("");
            TextView desc = (TextView) category.findViewById(R.id.category_desc);
            desc.setText(settings.translate(ResourceKeys.SettingsEpgSelectChannel));

            dialogList = (ListView)layout.findViewById(R.id.epg_mapping_list);
            dialogList.setItemsCanFocus(true);
            dialogList.setOnItemClickListener(itemClickListener);
            progressBar = (ProgressBar)layout.findViewById(R.id.progress_bar);

            builder.setView(layout).setCancelable(true);
            AlertDialog ad = builder.create();
            ad.setCanceledOnTouchOutside(false);

            return ad;
        }

        return null;
    }

    @Override
    public boolean onKeyDown(int key_code, KeyEvent event) 
    {
	    // Events other than key-down are consumed without any action.
	    if (event.getAction() != KeyEvent.ACTION_DOWN)
	    {
	        return true;
	    }

        switch (key_code)
        {
            // Right Alt is left unhandled.
            case KeyEvent.KEYCODE_ALT_RIGHT:
                return false;
        }

	    if (KeyHelper.isBackKey(key_code, event))
	    {
            // Back leaves auto mode. On the mapping view it saves instead of leaving the screen;
            // anywhere else it acts as a normal back press.
            autoMode = false;
            if (viewFlipper.getCurrentView().getId() == R.id.epg_mapping_mapping_view)
            {
                //User requests to save mappings
                saveSelection();
            }
            else
                onBackPressed();

            return true;
        }
      return false;
   }

    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        // The mapping dialog hides the progress bar and shows the list. The progress dialog does
        // the opposite. A dialog whose views are not created yet keeps the fields that
        // onCreateDialog has just set.
        if ((DIALOG_MAPPING == id || DIALOG_PROGRESS == id) && dialog.findViewById(R.id.epg_mapping_list) != null)
        {
            // Points the shared fields back at this dialog's views, since preparing or creating
            // the other dialog id may have replaced them.
            dialogCategoryLayout = (RelativeLayout) dialog.findViewById(R.id.epg_mapping_category);
            dialogCategoryText = (TextView) dialogCategoryLayout.findViewById(R.id.category_text);
            dialogList = (ListView) dialog.findViewById(R.id.epg_mapping_list);
            progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        }

        if (DIALOG_MAPPING == id)
        {
            setProgressHidden(true);
            showMappingDialog();
        }

        if (DIALOG_PROGRESS == id)
        {
            setListHidden(true);
            setProgressHidden(false);
        }
    }
}
