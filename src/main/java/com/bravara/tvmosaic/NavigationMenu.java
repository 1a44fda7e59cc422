/*
 * Builds the app's navigation pane and switches screens from it. The constructor stores a bitmask
 * of FLAG_* values and creates a MenuItems pane, which reads that mask when adding entries.
 * menuListener turns a selected action id into starting the matching activity and finishing the
 * current one. show and hide only forward to the pane.
 */
package com.bravara.tvmosaic;

import android.content.Intent;

public class NavigationMenu {
    /**
     * Bit flags combined with OR. For example, FLAG_HIDE_GUIDE | FLAG_HIDE_MEDIA = 5 leaves only
     * Recorded TV (when recording is allowed) and Exit.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_HIDE_GUIDE = 1;
    public static final int FLAG_HIDE_RECORDINGS = 2;
    public static final int FLAG_HIDE_MEDIA = 4;


    protected static final int ITEM_GUIDE = 100;
    protected static final int ITEM_RECORDINGS = 101;
    protected static final int ITEM_EXIT = 104;
    protected static final int ITEM_MEDIA_LIBRARY = 107;

    protected int flags = 0;
    MenuItems menu = null;
    BaseActivity activity;

    private ActionPane.ActionPaneListener menuListener = new ActionPane.ActionPaneListener() {
        @Override
        public void onActionSelected(int actionId) {
            // Exit only finishes this activity. The three page ids start their activity and also
            // finish this one, so it is not left underneath. Unknown ids leave cls null and do
            // nothing.
            Class<?> cls = null;
            if (actionId == ITEM_GUIDE)
                cls = GuideActivity.class;
            else if (actionId == ITEM_RECORDINGS)
                cls = TVRecordsActivity.class;
            else if (actionId == ITEM_MEDIA_LIBRARY)
                cls = MediaLibraryActivity.class;
            else if (actionId == ITEM_EXIT)
                activity.finish();

            if (cls != null) {
                Intent i = new Intent();
                i.setClass(activity, cls);
                activity.startActivity(i);
                activity.finish();
            }
        }

        @Override
        public void onOptionSelected(int actionId, String option) {
        }
    };

    public NavigationMenu(int flags, BaseActivity activity) {
        this.activity = activity;
        // flags is assigned before MenuItems is created, so the mask is already in place even if
        // ActionPane builds its items while constructing.
        this.flags = flags;
        menu = new MenuItems(this.activity, menuListener);
    }

    public void show() {
        menu.show();
    }

    public void hide() {
        menu.hide();
    }

    public class MenuItems extends ActionPane {

        public MenuItems(BaseActivity activity, ActionPaneListener lstn) {
            super(activity, lstn);
        }

        @Override
        protected void addNavigateAction() {
            ActionItem item;
            if ((flags & FLAG_HIDE_GUIDE) == 0) {
                item = new ActionItem();
                item.labelKey = ResourceKeys.ChannelsAndGuidePageTitle;
                item.actionId = ITEM_GUIDE;
                item.iconNormal = R.drawable.tvm_guide_icon_normal;
                item.iconHover = R.drawable.tvm_guide_icon_hover;
                item.flags = 1;
                items.add(item);
            }
            // Recorded TV needs both its flag bit clear and the CAN_RECORD_KEY setting true; a
            // missing setting reads as false and hides the entry.
            if ((flags & FLAG_HIDE_RECORDINGS) == 0 && host.appState.getValue(AppSettings.CAN_RECORD_KEY, false)) {
                item = new ActionItem();
                item.labelKey = ResourceKeys.RecordedTvPageTitle;
                item.actionId = ITEM_RECORDINGS;
                item.iconNormal = R.drawable.tvm_recordedtv_icon_normal;
                item.iconHover = R.drawable.tvm_recordedtv_icon_hover;
                item.flags = 1;
                items.add(item);
            }

            if ((flags & FLAG_HIDE_MEDIA) == 0) {
                item = new ActionItem();
                item.labelKey = ResourceKeys.MediaLibraryPageTitle;
                item.actionId = ITEM_MEDIA_LIBRARY;
                item.iconNormal = R.drawable.tvm_listview_icon_normal;
                item.iconHover = R.drawable.tvm_listview_icon_hover;
                item.flags = 1;
                items.add(item);
            }
            // Exit is added regardless of flags, so the pane always has at least this entry.
            item = new ActionItem();
            item.labelKey = ResourceKeys.Exit;
            item.actionId = ITEM_EXIT;
            item.iconNormal = R.drawable.tvm_exit_icon_normal;
            item.iconHover = R.drawable.tvm_exit_icon_hover;
            item.flags = 1;
            items.add(item);

        }

        @Override
        protected void addActions() {

        }


    }
}
