package com.bravara.tvmosaic;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravara.dvblink_common.DateTimeUtils;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {
    public AboutActivity()
    {
        confirmExit = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // The result is cancelled and echoes the launching intent, so a caller waiting for a
        // result gets RESULT_CANCELED however the screen is closed.
        setResult(Activity.RESULT_CANCELED, getIntent());
        initViews();
    }

    protected void initViews() {
        String version = "";
        int build = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            build = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, version stays empty and build stays 0, so the line
            // reads as the translated Version word followed by "(0)".
            e.printStackTrace();
        }

        TextView aboutTitle = (TextView) findViewById(R.id.about_title);
        aboutTitle.setText(R.string.app_name, TextView.BufferType.NORMAL);
        // The plus title and logo need both the live flavor and the stored file; otherwise the
        // default title set just above stays.
        if (StoreUtils.isLiveFlavor(this))
        {
            if (LiveFileStore.storedFileExists(this, LiveFileStore.appName))
            {
                aboutTitle.setText(R.string.app_plus_name, TextView.BufferType.NORMAL);
                ((ImageView) findViewById(R.id.about_logo)).setImageResource(R.drawable.tvm_logo_plus);
            }
        }

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // With version "2.1" and build 42 the first line reads "<Version> 2.1(42)". Html.fromHtml
        // below turns the <br> tags into line breaks.
        String aboutText = String.format("%s %s(%d)<br><br>Copyright (c) 2008 - %s BravaRa<br>%s",
                settings.translate(ResourceKeys.Version),
                version,
                build,
                String.valueOf(thisYear),
                settings.translate(ResourceKeys.Copyright));

        TextView about = (TextView) findViewById(R.id.about_info);
        about.setText(Html.fromHtml(aboutText), TextView.BufferType.NORMAL);

        TextView url = (TextView) findViewById(R.id.about_link);
        // Links are made clickable only outside tablet layout; on tablet layout the URL is plain
        // text.
        if (!DateTimeUtils.isTabletLayout(this)) {
            url.setAutoLinkMask(Linkify.WEB_URLS);
            url.setLinksClickable(true);
        }
        url.setText(settings.translate(ResourceKeys.WebLink));
    }
}
