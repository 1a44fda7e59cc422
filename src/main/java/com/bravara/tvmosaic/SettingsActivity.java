/*
 * Builds the settings screen as four sections (network server, tuners and channels, general,
 * adviser), each filled in or hidden according to app-state flags. setupViews fills the sections
 * from top to bottom. reloadContent clears and refills them while keeping the scroll position.
 * Child screens open through setupLink, and the request codes it passes let onActivityResult
 * either forward a result and close, or rebuild a single section. The language picker is an
 * ActionOptionsPane, and its choice comes back to onOptionSelected as a string index into the
 * languages list.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.ServerSettings;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity2 implements ActionOptionsPane.OptionSelectionListener {
    /**
     * Request codes passed to setupLink and matched in onActivityResult. A successful tuner scan
     * or server selection closes this screen, while advanced settings and plus upgrade only
     * rebuild one section on return.
     */
    private static final int REQUEST_TUNER_SCAN = 1001;
    private static final int REQUEST_SERVER_SELECTION = 1002;
    private static final int REQUEST_ADVANCED_SETTINGS = 1003;
    private static final int REQUEST_PLUS_UPGRADE = 1004;

    /**
     * Kept so onOptionSelected can hide the pane it opened; a new pane replaces it each time the
     * dialog is shown.
     */
    private ActionOptionsPane languageDialog;
    /**
     * Language names from settings.listLanguages, reloaded on every setupViews; a name's position
     * in this list is its option key in the language dialog.
     */
    private ArrayList<String> languages;

    /**
     * Both flags are set only in loadDevelopmentFlags. inDevelopment shows the product, update and
     * adviser entries, and configLoaded must be true before the tuner section appears.
     */
    boolean inDevelopment = false;
    boolean configLoaded = false;

    private void setupGeneralSettings(){
        RelativeLayout general_settings = (RelativeLayout)findViewById(R.id.general_settings);
        RelativeLayout category = (RelativeLayout)general_settings.findViewById(R.id.general_settings_category);
        setupCategory(category, ResourceKeys.SettingsGeneral, ResourceKeys.SettingsGeneralDesc);
        // The upgrade link appears only in the live flavor and only while the stored app-name file
        // is absent; returning from the upgrade screen rebuilds this section, which hides the link
        // once that file exists.
        if (StoreUtils.isLiveFlavor(this) && !LiveFileStore.storedFileExists(this, LiveFileStore.appName)) {
            setupLink(general_settings, R.id.plus_upgrade, ResourceKeys.SettingsPlusUpgrade, ResourceKeys.SettingsPlusUpgradeDesc, PlusUpgradeActivity.class, REQUEST_PLUS_UPGRADE);
            View link = general_settings.findViewById(R.id.plus_upgrade);
            if (link != null) {
                ImageView iconImage = (ImageView) link.findViewById(R.id.label_icon);
                iconImage.setImageResource(R.drawable.plus_cross);
                link.setVisibility(View.VISIBLE);
            }
        }
        else{
            View link = general_settings.findViewById(R.id.plus_upgrade);
            if( link != null)
                link.setVisibility(View.GONE);
        }
        ServerSettings serverSettings = this.appState.getServerSettings();
        // The transcoding link is offered only when the stored server settings report transcoding
        // support; otherwise its row is hidden.
        if( serverSettings.transcodingSupported) {
            setupLink(general_settings, R.id.video_transcoding, ResourceKeys.Transcoding, ResourceKeys.TranscodingDesc, TranscodingSettingsActivity.class);
        }
        else{
            View link = general_settings.findViewById(R.id.video_transcoding);
            if( link != null)
                link.setVisibility(View.GONE);
        }

        //first start
        RelativeLayout firstStart = (RelativeLayout)general_settings.findViewById(R.id.first_start_spinner);
        TextView textView = (TextView)firstStart.findViewById(R.id.title_text);
        textView.setText(settings.translate(ResourceKeys.SettingsFirstStart));
        textView = (TextView)firstStart.findViewById(R.id.desc_text);
        textView.setText(settings.translate(ResourceKeys.SettingsFirstStartDesc));

        textView = (TextView)firstStart.findViewById(R.id.spinner_label);
        textView.setText(describeStartupScreen());

        firstStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the stored start screen 100 -> 101 -> 102 -> 100, reading 100 when
                // nothing is stored; any other stored value is written back unchanged (e.g. 105
                // stays 105, and describeStartupScreen then shows the guide title).
                int val = appState.getValue("start_first_activity", Integer.valueOf(100)).intValue();
                int newval = 100;
                switch(val){
                    case 100:
                        newval = 101;
                        break;
                    case 101:
                        newval = 102;
                        break;
                    case 102:
                        newval = 100;
                        break;
                    default:
                        newval = val;
                        break;
                }
                appState.setObject("start_first_activity", Integer.valueOf(newval));

                // update display
                RelativeLayout l = (RelativeLayout)v.findViewById(R.id.first_start_spinner);
                TextView textView = (TextView)l.findViewById(R.id.spinner_label);
                // Refreshes the label from the value just stored so the text matches the new
                // choice.
                textView.setText(describeStartupScreen());
            }
        });

        RelativeLayout language_spinner = (RelativeLayout)general_settings.findViewById(R.id.language_spinner);
        textView = (TextView)language_spinner.findViewById(R.id.title_text);
        textView.setText(settings.translate(ResourceKeys.Language));
        textView = (TextView)language_spinner.findViewById(R.id.desc_text);
        textView.setText(settings.translate(ResourceKeys.LanguageDesc));

        textView = (TextView)language_spinner.findViewById(R.id.spinner_label);
        // Shows the current language name; showLanguageDialog compares this name without regard to
        // case to preselect an entry.
        textView.setText(appState.getLanguage());
        language_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        // Returning from this link makes onActivityResult run setupNetworkServerSettings again.
        setupLink(general_settings, R.id.advanced_settings_link, ResourceKeys.SettingsAdvanced, ResourceKeys.SettingsAdvancedDesc, AdvancedSettingsActivity.class, REQUEST_ADVANCED_SETTINGS);

        if( inDevelopment) {
            setupLink(general_settings, R.id.product_settings_link, ResourceKeys.SettingsProductProducts, ResourceKeys.SettingsProductProductsDesc, ProductsSettingsActivity.class);
            setupLink(general_settings, R.id.update_settings_link, ResourceKeys.SettingsUpdateLink, ResourceKeys.SettingsUpdateDesc, UpdateActivity.class);
        }
        else{
            View link = general_settings.findViewById(R.id.product_settings_link);
            if( link != null)
                link.setVisibility(View.GONE);
            link = general_settings.findViewById(R.id.update_settings_link);
            if( link != null)
                link.setVisibility(View.GONE);
        }

        setupLink(general_settings, R.id.about_link, ResourceKeys.About, ResourceKeys.AboutDesc, AboutActivity.class);
    }

    private void setupNetworkServerSettings(){
        RelativeLayout networkLayout = (RelativeLayout)findViewById(R.id.network_server_settings);
        RelativeLayout category = (RelativeLayout)networkLayout.findViewById(R.id.network_server_settings_category);
        // In the live flavor the whole server section is hidden unless show_server_selection is
        // true; other flavors always show it.
        boolean showServerSettings = appState.getOrDefault("show_server_selection", Boolean.valueOf(false)).booleanValue();
        if( StoreUtils.isLiveFlavor(this) && !showServerSettings ){
            networkLayout.setVisibility(View.GONE);
        }
        else {
            // Tablet and touch layouts get different description keys for the category.
            String sKey = DateTimeUtils.isTabletLayout(this) ? ResourceKeys.SettingsNetworkServerDesc:ResourceKeys.SettingsNetworkServerTouchDesc;
            setupCategory(category, ResourceKeys.SettingsNetworkServer, sKey);
            setupLink(networkLayout, R.id.network_server_link, ResourceKeys.SettingsNetworkServerLink, ResourceKeys.SettingsNetworkServerNoServer, ServerSelectionActivity.class, REQUEST_SERVER_SELECTION);

            ServerSettings ss = this.appState.getServerSettings();
            // With a stored address, the link's description becomes name, address and base
            // streaming port, e.g. "Local (host:8100)"; with an empty address, the NoServer text
            // from setupLink stays.
            if( !ss.serverAddress.isEmpty()) {
                String val = String.format("%s (%s:%d)", ss.serverName, ss.serverAddress, ss.baseStreamingPort);

                RelativeLayout l = (RelativeLayout) networkLayout.findViewById(R.id.network_server_link);
                TextView textView = (TextView)l.findViewById(R.id.desc_text);
                textView.setText(val);
            }
            // Set to visible explicitly, so a rebuild shows the section again after an earlier
            // pass had hidden it.
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdviserSettings(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adviser_settings);
        RelativeLayout category = (RelativeLayout)layout.findViewById(R.id.adviser_settings_category);
        // The adviser section is shown only in development mode; otherwise the whole layout is
        // hidden.
        if( inDevelopment) {
            setupCategory(category, ResourceKeys.SettingsAdviser, ResourceKeys.SettingsAdviserDesc);
            setupLink(layout, R.id.adviser_link, ResourceKeys.SettingsAdviserLink, ResourceKeys.SettingsAdviserLinkDesc, AdviserSettingsActivity.class);
        }
        else{
            layout.setVisibility(View.GONE);
        }
    }

    private void showLanguageDialog(){
        SelectionList list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
        String currentLang = appState.getLanguage();

        // Each option key is the language's list position as a string, so the third language gets
        // key "2", which onOptionSelected parses back into an index.
        for(int i=0; i < languages.size(); ++i){
            String sLang = languages.get(i);
            String istr = String.valueOf(i);
            list.addItem(sLang, istr);
            if( currentLang.equalsIgnoreCase(sLang))
                list.setCurrentKey(istr);
        }

        languageDialog = new ActionOptionsPane(this, this, list,0,null);
        languageDialog.show();
    }

    private void applyLanguage(int index){
        String[] options = languages.toArray(new String[languages.size()]);
        // The index comes from a key built in showLanguageDialog, so it addresses the same
        // languages list.
        String sLang = options[index];

        RelativeLayout language_spinner = (RelativeLayout)findViewById(R.id.language_spinner);
        TextView textView = (TextView)language_spinner.findViewById(R.id.spinner_label);
        textView.setText(sLang);

        // After the language is stored, reloadContent rebuilds every section so all texts are
        // translated again.
        appState.setLanguage(sLang);
        reloadContent();
    }

    @Override
    protected void loadDevelopmentFlags(){
        configLoaded = true;
        // in_development is read as false when absent.
        inDevelopment = appState.getOrDefault("in_development", Boolean.valueOf(false)).booleanValue();
    }

    String describeStartupScreen(){
        String sStartText;

        int val = appState.getValue("start_first_activity", Integer.valueOf(100)).intValue();
        // The guide title is the fallback for any stored value other than 101 or 102.
        sStartText = settings.translate(ResourceKeys.ChannelsAndGuidePageTitle);
        if( val == 100){
            sStartText = settings.translate(ResourceKeys.ChannelsAndGuidePageTitle);
        }
        else if( val == 101){
            sStartText = settings.translate(ResourceKeys.RecordedTvPageTitle);
        }
        else if( val == 102){
            sStartText = settings.translate(ResourceKeys.MediaLibraryPageTitle);
        }

        return sStartText;
    }

    @Override
    public void onOptionSelected(int type, String optionKey) {
        // The key is a decimal index string built in showLanguageDialog; the language is applied
        // before the pane is hidden.
        int index = Integer.parseInt(optionKey);
        applyLanguage(index);
        languageDialog.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)    {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful tuner scan or server selection hands its data back to this screen's caller
        // and closes settings.
        if( requestCode == REQUEST_TUNER_SCAN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        if( requestCode == REQUEST_SERVER_SELECTION && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        // These two rebuild their section on return whatever the result code is.
        if( requestCode == REQUEST_ADVANCED_SETTINGS){
            setupNetworkServerSettings();
        }
        if(requestCode == REQUEST_PLUS_UPGRADE){
            setupGeneralSettings();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_activity;
    }

    @Override
    protected void setupViews(){
        // Languages are reloaded first so the language dialog lists the current set; the sections
        // are then filled in screen order before the base class setup runs.
        languages = settings.listLanguages();

        setupNetworkServerSettings();

        setupServerManagement();

        setupGeneralSettings();

        setupAdviserSettings();

        super.setupViews();
    }

    protected void setupServerManagement(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.server_management);
        RelativeLayout category = (RelativeLayout)layout.findViewById(R.id.server_name_category);
        // Tuner and channel links are shown only in the live flavor, and only after
        // loadDevelopmentFlags has set configLoaded.
        if( configLoaded && StoreUtils.isLiveFlavor(this)) {
            setupCategory(category, ResourceKeys.TunersAndChannelScan, ResourceKeys.TunersAndChannelScanDesc);
            setupLink(layout, R.id.tuner_link, ResourceKeys.Tuners, ResourceKeys.TunersDesc, ScanActivity.class, REQUEST_TUNER_SCAN);
            setupLink(layout, R.id.channels_visibility_link, ResourceKeys.ChannelVisibility, ResourceKeys.ChannelVisibilityDesc, ChannelsVisibilityActivity.class);
            setupLink(layout, R.id.epg_settings_link, ResourceKeys.SettingsEpgLink, ResourceKeys.SettingsEpgLinkDesc, EPGSettingsActivity.class);
        }
        else{
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void reloadContent(){
        ScrollView scrollView = (ScrollView)findViewById(R.id.settings_scrollview);
        // The scroll offset is saved before resetViews and restored after setupViews, so a rebuild
        // such as a language change keeps the user's place.
        int scrolly = scrollView.getScrollY();
        resetViews();
        titleView.setText(settings.translate(ResourceKeys.SettingsPageTitle));
        setupViews();
        scrollView.scrollTo(0, scrolly);
    }


}
