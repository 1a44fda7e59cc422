/*
 * Shows the EPG sources fetched from the server and lets the user open a source's settings, start
 * a refresh, or open channel mapping for a non-default source. One state field serializes server
 * requests. requestSources, requestSettings and applySettings start only when the state is READY,
 * and each sets its own state. The asynchronous onData callback then dispatches on that state, on
 * the UI thread, to showSources, openSourceSettings or resetState. Settings and source choice are
 * edited in ParamContainerActivity as XML containers, and onActivityResult either applies the
 * returned values or opens EPGMappingActivity.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.CommandResult;
import com.bravara.dvblink_common.ConciseParamMap;
import com.bravara.dvblink_common.ContainerSettings;
import com.bravara.dvblink_common.EpgSource;
import com.bravara.dvblink_common.EpgSourceSettings;
import com.bravara.dvblink_common.EpgSources;
import com.bravara.dvblink_common.Parameters;
import com.bravara.dvblink_common.ProfileService;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

public class EPGSettingsActivity extends BaseActivity implements ActionPane.ActionPaneListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * child page returned.
     */
    static final int REQUEST_SETTINGS = 100;
    static final int REQUEST_MAPPING = 101;
    static final int REQUEST_SAVE_MAPPING = 102;

    /**
     * Fixed id given to the container built when the user must choose which non-default source to
     * map.
     */
    private static final String SETTINGS_SOURCE_ID = "6bc8272f-eb3a-4ff0-8f68-81d8f0aa7d6e";
    /**
     * Parameter name of that selection; its chosen value is the source's index in sourceList as a
     * decimal string.
     */
    private static final String SELECTED_SOURCE_KEY = "selected_epg_source_key";

    /**
     * One listener is shared by all source rows; each row's tag carries its own index.
     */
    SourceClickListener itemClickListener = new SourceClickListener();

    /**
     * Tells onData how to interpret an incoming result; READY means no request is outstanding and
     * new ones may start.
     */
    private enum RequestState {
        STATE_NONE,
        STATE_READY,
        STATE_REQUESTING_EPG_SOURCES,
        STATE_REQUESTING_EPG_SOURCE_SETTINGS,
        STATE_SETTINGS_EPG_SOURCE_SETTINGS
    }

    /**
     * The menu's sourceKey holds the id of the row last clicked, and is read when an action is
     * picked.
     */
    private SourceActionMenu sourceMenu;
    /**
     * Source id whose settings are being edited, kept until the settings page returns.
     */
    private String pendingSourceKey;

    private EPGSettingsActivity.RequestState state = EPGSettingsActivity.RequestState.STATE_NONE;

    /**
     * Null until a getEpgSources result arrives; the helpers that walk it rely on showSources
     * having set it.
     */
    private EpgSources sourceList = null;
    private LinearLayout sourcesList;

    public EPGSettingsActivity() {
        confirmExit = false;
    }

    /**
     * Pane shown for a clicked source, holding settings and refresh entries and no navigate entry.
     */
    private class SourceActionMenu extends ActionPane {
        public String sourceKey;

        public SourceActionMenu(BaseActivity activity, ActionPaneListener listener) {
            super(activity, listener);
        }

        @Override
        protected void addNavigateAction() {
        }

        @Override
        protected void addActions() {
            // Both items are inserted at index 0, so refresh, added last, ends up before settings.
            ActionItem item = new ActionItem();
            item.labelKey = EPGSettingsActivity.this.settings.translate(ResourceKeys.EpgSourceSettings);
            item.actionId = ACTION_SOURCE_SETTINGS;
            item.iconNormal = R.drawable.tvm_settings_icon_normal;
            item.iconHover = R.drawable.tvm_settings_icon_hover;
            items.add(0, item);

            item = new ActionItem();
            item.labelKey = EPGSettingsActivity.this.settings.translate(ResourceKeys.EpgSourceRefresh);
            item.actionId = ACTION_REFRESH_SOURCE;
            item.iconNormal = R.drawable.tvm_refresh_icon_normal;
            item.iconHover = R.drawable.tvm_refresh_icon_hover;
            items.add(0, item);
        }
    }

    /**
     * Counts sources whose isDefault flag is false, e.g. three sources with one default gives 2.
     * The count decides whether the mapping section appears and whether the link opens mapping
     * directly.
     */
    private int countUnmappedSources() {
        int cnt = 0;
        for (int i = 0; i < sourceList.getSourceCount(); ++i) {
            if (!sourceList.getSource(i).isDefault)
                ++cnt;
        }
        return cnt;
    }

    /**
     * Handles the getEpgSourceSettings reply by serializing its container to XML and opening
     * ParamContainerActivity to edit it.
     */
    private void openSourceSettings() {
        try {
            if (pendingResult != null && pendingResult instanceof EpgSourceSettings) {
                EpgSourceSettings sourceSettings = (EpgSourceSettings)pendingResult;
                Intent intent = new Intent(this, ParamContainerActivity.class);
                intent.putExtra("container", XmlSerializer.toXml(sourceSettings.container));

                startActivityForResult(intent, REQUEST_SETTINGS);
            }
        } catch (Exception e) {
        }

        // State returns to READY even when the result had another type or serialization threw, so
        // later requests are not blocked.
        state = EPGSettingsActivity.RequestState.STATE_READY;
        closeProgress();
    }

    private void resetState() {
        state = EPGSettingsActivity.RequestState.STATE_READY;
        closeProgress();
    }

    /**
     * Does nothing when there is no client or another request is outstanding; otherwise the reply
     * reaches onData, which calls openSourceSettings because of the state set here.
     */
    private void requestSettings(String sourceKey) {
        if (client == null || state != EPGSettingsActivity.RequestState.STATE_READY) return;

        showOrHideProgress(true);
        state = EPGSettingsActivity.RequestState.STATE_REQUESTING_EPG_SOURCE_SETTINGS;
        client.getEpgSourceSettings(sourceKey);
    }

    /**
     * After the values are sent, onData only calls resetState.
     */
    private void applySettings(String sourceKey, ConciseParamMap values) {
        if (client == null || state != EPGSettingsActivity.RequestState.STATE_READY) return;

        showOrHideProgress(true);
        state = EPGSettingsActivity.RequestState.STATE_SETTINGS_EPG_SOURCE_SETTINGS;
        client.setEpgSourceSettings(sourceKey, values);
    }

    /**
     * sourceIndex is a position in sourceList, not a source id; the whole EpgSource is passed to
     * the mapping page as XML.
     */
    private void openMapping(int sourceIndex) {
        Intent intent = new Intent(getBaseContext(), EPGMappingActivity.class);
        intent.putExtra("epg_source", XmlSerializer.toXml(sourceList.getSource(sourceIndex)));
        startActivityForResult(intent, REQUEST_MAPPING);
    }

    /**
     * Called from the runnable posted in onCreate; the reply is rendered by showSources.
     */
    private void requestSources() {
        if (client == null || state != EPGSettingsActivity.RequestState.STATE_READY) return;

        showOrHideProgress(true);
        state = EPGSettingsActivity.RequestState.STATE_REQUESTING_EPG_SOURCES;
        client.getEpgSources();
    }

    /**
     * Adds one row per source and tags each with its index as a string, such as "0" or "1", for
     * SourceClickListener to look up. The mapping section is shown only when a non-default source
     * exists.
     */
    private void showSources() {
        try {
            if (pendingResult != null && pendingResult instanceof EpgSources) {
                sourceList = (EpgSources) pendingResult;

                for (int i = 0; i < sourceList.getSourceCount(); ++i) {
                    EpgSource es = sourceList.getSource(i);
                    View item = getLayoutInflater().inflate(R.layout.settings_spinner_layout, sourcesList, false);
                    TextView txt = (TextView) item.findViewById(R.id.title_text);
                    txt.setText(es.name);
                    item.setOnClickListener(itemClickListener);
                    // The tag must stay parseable by Integer.parseInt in SourceClickListener.
                    item.setTag(String.format("%d", i));
                    sourcesList.addView(item);
                }

                RelativeLayout mapping = (RelativeLayout) findViewById(R.id.epg_mapping);
                // With no non-default sources the mapping block is hidden entirely.
                if (countUnmappedSources() > 0) {
                    mapping.setVisibility(View.VISIBLE);

                    RelativeLayout category = (RelativeLayout) findViewById(R.id.epg_mapping_category);
                    TextView txt = (TextView) category.findViewById(R.id.category_text);
                    txt.setText(settings.translate(ResourceKeys.SettingsEpgMappingCategory));
                    txt = (TextView) category.findViewById(R.id.category_desc);
                    txt.setText(settings.translate(ResourceKeys.SettingsEpgMappingCategoryDesc));

                    RelativeLayout link = (RelativeLayout) mapping.findViewById(R.id.epg_mapping_link);
                    txt = (TextView) link.findViewById(R.id.title_text);
                    txt.setText(settings.translate(ResourceKeys.SettingsEpgMapping));
                    txt = (TextView) link.findViewById(R.id.desc_text);
                    txt.setText(settings.translate(ResourceKeys.SettingsEpgMappingDesc));
                    link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With exactly one candidate, mapping opens directly and the selection
                            // page is skipped; e.g. sources [default, A] open mapping for index 1.
                            if (countUnmappedSources() == 1) {
                                for (int i = 0; i < sourceList.getSourceCount(); ++i) {
                                    if (sourceList.getSource(i).isDefault)
                                        continue;

                                    openMapping(i);
                                    break;
                                }
                            } else {
                                // With two or more candidates, this builds a single-selection
                                // container. Its entries are keyed by source index and labeled by
                                // name, so the chosen index comes back through
                                // REQUEST_SAVE_MAPPING.
                                ContainerSettings container = new ContainerSettings();
                                container.id = SETTINGS_SOURCE_ID;
                                container.name = settings.translate(ResourceKeys.SettingsEpgSourceSelection);
                                container.description = "";

                                Parameters selection = new Parameters();
                                selection.name = SELECTED_SOURCE_KEY;
                                selection.title = settings.translate(ResourceKeys.SettingsEpgSource);
                                for (int i = 0; i < sourceList.getSourceCount(); ++i) {
                                    if (sourceList.getSource(i).isDefault)
                                        continue;

                                    selection.addEntry(String.format("%d", i), sourceList.getSource(i).name);
                                }

                                container.selections.add(selection);

                                Intent intent = new Intent(context, ParamContainerActivity.class);
                                intent.putExtra("container", XmlSerializer.toXml(container));
                                startActivityForResult(intent, REQUEST_SAVE_MAPPING);
                            }
                        }
                    });
                } else {
                    mapping.setVisibility(View.GONE);
                }

                // When rows were added, focus then moves to the first one.
                sourcesList.requestFocus();
                if (sourcesList.getChildCount() > 0) {
                    sourcesList.getChildAt(0).requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As in openSourceSettings, READY is restored even if the result was not an EpgSources or
        // building the rows threw.
        state = EPGSettingsActivity.RequestState.STATE_READY;
        closeProgress();
    }

    @Override
    public void onActionSelected(int actionId) {
        sourceMenu.hide();

        if (actionId == ActionPane.ACTION_SOURCE_SETTINGS) {
            // Kept so applySettings can use it later, when the settings page returns through
            // onActivityResult.
            pendingSourceKey = sourceMenu.sourceKey;

            requestSettings(pendingSourceKey);
        } else if (actionId == ActionPane.ACTION_REFRESH_SOURCE) {
            // Refresh bypasses the state field. It runs on a background thread with its own
            // ProfileService built from the server settings, then toasts the outcome. The key is
            // captured at construction, so later row clicks cannot change it.
            class RefreshEpgSourceTask implements Runnable {
                String sourceKey;

                RefreshEpgSourceTask(String sourceKey) {
                    this.sourceKey = sourceKey;
                }

                @Override
                public void run() {
                    ServerSettings ss = appState.getServerSettings();
                    try {
                        CommandResult result = new CommandResult();
                        ProfileService ps = new ProfileService(ss, result);

                        ps.setAsync(Boolean.valueOf(true));
                        ps.refreshEpgSource(sourceKey);

                        // show a message
                        String message = (result.status == StatusCode.STATUS_OK) ?
                                settings.translate(ResourceKeys.UpdateEpgStarted) : settings.translate(ResourceKeys.StatusFailed);

                        // run executes off the UI thread, so the toast is posted back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            }

            // AsyncTask.execute queues the runnable on AsyncTask's shared serial executor.
            AsyncTask.execute(new RefreshEpgSourceTask(sourceMenu.sourceKey));
        }
    }

    @Override
    public void onOptionSelected(int optionId, String value) {
    }

    @Override
    public void onStatus(String method, StatusCode sc) {
        // Any error status resets to READY through showError, ending whichever request was
        // pending.
        lastStatus = sc;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }

    @Override
    public void onData(String method, Object result) {
        // Written on the callback thread and read by the handler that the posted runnable calls.
        pendingResult = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result that arrives while the state is READY or NONE matches no branch and is
                // dropped.
                if (state == EPGSettingsActivity.RequestState.STATE_REQUESTING_EPG_SOURCES)
                    showSources();
                else if (state == EPGSettingsActivity.RequestState.STATE_REQUESTING_EPG_SOURCE_SETTINGS)
                    openSourceSettings();
                else if (state == EPGSettingsActivity.RequestState.STATE_SETTINGS_EPG_SOURCE_SETTINGS) {
                    resetState();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, REQUEST_MAPPING included, needs no follow-up here.
        if (requestCode == REQUEST_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                ConciseParamMap result = XmlSerializer.fromXml(data.getExtras().getString("parameters"), ConciseParamMap.class);
                // pendingSourceKey was set when ACTION_SOURCE_SETTINGS was chosen; applySettings is
                // ignored unless state is READY.
                applySettings(pendingSourceKey, result);
            }
        } else if (requestCode == REQUEST_SAVE_MAPPING) {
            if (resultCode == Activity.RESULT_OK) {
                ConciseParamMap result = XmlSerializer.fromXml(data.getExtras().getString("parameters"), ConciseParamMap.class);
                // The value is the index string that the selection container entries were keyed
                // by, e.g. "2", used directly as a position in sourceList.
                int index = Integer.parseInt(result.params.get(SELECTED_SOURCE_KEY));

                openMapping(index);
            }
        }
    }

    private class SourceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag was set in showSources as the row's index string.
            int index = Integer.parseInt((String) v.getTag());

            sourceMenu.sourceKey = sourceList.getSource(index).id;
            // Marks ACTION_SOURCE_SETTINGS with this source's settings before the pane is shown.
            sourceMenu.setActionVisible(ActionPane.ACTION_SOURCE_SETTINGS, sourceList.getSource(index).settings);

            sourceMenu.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setting activity layout file
        setContentView(R.layout.epg_settings_activity);

        ((TextView) findViewById(R.id.head_bar)).setText(settings.translate(ResourceKeys.SettingsPageTitle));

        RelativeLayout category = (RelativeLayout) findViewById(R.id.epg_sources_category);
        TextView txt = (TextView) category.findViewById(R.id.category_text);
        txt.setText(settings.translate(ResourceKeys.SettingsEpgSources));
        txt = (TextView) category.findViewById(R.id.category_desc);
        txt.setText(settings.translate(ResourceKeys.SettingsEpgSourcesDesc));

        sourcesList = (LinearLayout) findViewById(R.id.epg_settings_activity).findViewById(R.id.epg_sources_list);

        sourceMenu = new SourceActionMenu(this, this);
        // Must be READY before the posted requestSources runs, since that method returns early in
        // any other state.
        state = EPGSettingsActivity.RequestState.STATE_READY;

        // Posting defers the first request until onCreate has returned and the UI thread's queue
        // reaches it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                requestSources();
            }
        });
    }
    /**
     * Also reached from onStatus on the UI thread; it hides progress and toasts the message for
     * lastStatus.
     */
    public void showError() {
        state = EPGSettingsActivity.RequestState.STATE_READY;
        showOrHideProgress(false);
        if (settings != null)
            Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
    }
}
