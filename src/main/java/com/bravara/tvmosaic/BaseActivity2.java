package com.bravara.tvmosaic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the settings screens: sets the layout the subclass names, then runs initOptions,
 * loadDevelopmentFlags and reloadContent (which runs setupViews) in that order. Back leaves
 * without asking.
 */
public abstract class BaseActivity2 extends BaseActivity {
    protected TextView titleView;

    protected abstract int getLayoutId();

    protected void initOptions() {
    }

    protected void loadDevelopmentFlags() {
    }

    /**
     * Fills the screen; subclasses fill their rows and then call this.
     */
    protected void setupViews() {
    }

    /**
     * Picks up the stored language again, so the next setupViews shows the new texts.
     */
    protected void resetViews() {
        refreshConfig();
    }

    protected void reloadContent() {
        // resetViews runs first, so setupViews translates with the freshly loaded language.
        resetViews();
        setupViews();
    }

    protected void setupCategory(ViewGroup category, String titleKey, String descKey) {
        ((TextView) category.findViewById(R.id.category_text)).setText(settings.translate(titleKey));
        ((TextView) category.findViewById(R.id.category_desc)).setText(settings.translate(descKey));
    }

    protected void setupLink(ViewGroup parent, int linkId, String titleKey, String descKey, Class<?> activityClass) {
        setupLink(parent, linkId, titleKey, descKey, activityClass, -1);
    }

    /**
     * A requestCode of -1 starts the screen without asking for a result.
     */
    protected void setupLink(ViewGroup parent, int linkId, String titleKey, String descKey, final Class<?> activityClass, final int requestCode) {
        setupActionLink(parent, linkId, titleKey, descKey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity2.this, activityClass);
                // Only -1 means no result; any other code, 0 included, goes through
                // startActivityForResult and comes back in onActivityResult.
                if (requestCode == -1)
                    startActivity(intent);
                else
                    startActivityForResult(intent, requestCode);
            }
        });
    }

    protected void setupActionLink(ViewGroup parent, int linkId, String titleKey, String descKey, View.OnClickListener listener) {
        // The link view must contain title_text and desc_text children.
        View link = parent.findViewById(linkId);
        ((TextView) link.findViewById(R.id.title_text)).setText(settings.translate(titleKey));
        ((TextView) link.findViewById(R.id.desc_text)).setText(settings.translate(descKey));
        link.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings screens leave on Back without the exit confirmation that confirmExit turns on.
        confirmExit = false;
        // The layout must be set before any findViewById; a subclass layout without head_bar
        // leaves titleView null.
        setContentView(getLayoutId());
        titleView = (TextView) findViewById(R.id.head_bar);
        // initOptions and loadDevelopmentFlags run before reloadContent, so whatever they set is
        // ready when setupViews fills the rows.
        initOptions();
        loadDevelopmentFlags();
        reloadContent();
    }
}
