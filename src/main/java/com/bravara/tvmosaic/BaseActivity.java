/*
 * Shared base for the app's screens. In onCreate it reads stored settings through loadConfig,
 * which picks the theme and loads the language bundle. When a server address is set, loadConfig
 * also builds the DeviceService client with this activity as its callback. The DataCallback
 * methods do nothing here, so subclasses override them to handle replies. A single progress dialog
 * is created lazily and reused: hideProgress keeps it, while dismissProgress releases it. The back
 * key either asks for confirmation before leaving or finishes at once, depending on confirmExit.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.DataCallback;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.DeviceService;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;

/**
 * Base activity class for other activities of the app
 * implements also {@link DataCallback} methods
 * <p/>
 * <ul>Implements:
 * <li>loading of application and user configuration
 * <li>setting of theme for application
 * <li>initialization of {@link DeviceService} configuration, onStatus and onData processing
 * <li>initialization of resources for the activity
 * <li>setting means of handling back keys
 * <li>progress bar display
 * </ul>
 */

public class BaseActivity extends AppCompatActivity implements DataCallback {
    protected StatusCode lastStatus;
    protected ServerSettings config;
    protected AssetLanguageBundle settings;
    protected AppSettings appState;
    protected DeviceService client;
    protected Object pendingResult;
    protected int themeResId = R.style.AppTheme;
    Context context;
    boolean noNetwork = false;
    protected boolean confirmExit = true;
    protected boolean checkServerOnStart = true;
    protected boolean networkRequired = false;
    protected boolean simpleTheme = false;
    protected int lastOrientation = -1;
    protected int lastOrientationAlt = -1;

    protected android.app.ProgressDialog progressDialog = null;

    private void initViews() {
    }

    public boolean isDefaultTheme() {
        // loadConfig always sets themeResId to AppTheme_Ligth, so after it runs this returns false
        // unless a subclass resets the field.
        return themeResId == R.style.AppTheme;
    }

    protected int fitTextToDisplay(TextView textView, String[] strings, ImageView imageView) {
        return KeyHelper.fitText(textView, strings, imageView, getWindowManager().getDefaultDisplay());
    }

    void setEmptyMessage(ListView aList, String aMessage) {
        // The placeholder is added to the list's parent and registered as the list's empty view;
        // aMessage is rendered as HTML. Each call inflates and adds another placeholder.
        ViewGroup vg = (ViewGroup) aList.getParent();
        View childLayout = getLayoutInflater().inflate(R.layout.first_setup, vg, false);
        TextView tv = (TextView) childLayout.findViewById(R.id.setup_text);
        tv.setText(Html.fromHtml(aMessage));
        vg.addView(childLayout);
        aList.setEmptyView(childLayout);
    }

    @Override
    public void onStatus(String aResourceKey, StatusCode result) {
    }

    @Override
    public void onData(String aResourceKey, Object aResult) {
    }

    protected void showProgress(boolean immersive) {
        setProgressBarVisibility(true);
        // The dialog is built only once, and later calls just show it again, so the immersive
        // flags apply only on the call that creates it. Example: calling showOrHideProgress(true)
        // first and then showProgressWithUi(true) keeps the non-immersive dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            try {
                // show is called before the content and window options are set. If the activity's
                // window token is gone, the exception is swallowed and setup continues.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
// view not attached to window manager
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            ColorDrawable aDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            progressDialog.getWindow().setBackgroundDrawable(aDrawable);
            progressDialog.setContentView(R.layout.progress_dialog);
            // Full-screen flags are skipped on tablet layouts even when immersive display is
            // requested.
            if (immersive && !DateTimeUtils.isTabletLayout(this)) {
                progressDialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        progressDialog.show();
    }

    protected void showOrHideProgress(boolean aShow) {
        if (aShow)
            showProgress(false);
        else
            hideProgress();
    }

    protected void showProgressWithUi(boolean aShow){
        if (aShow)
            showProgress(true);
        else
            hideProgress();
    }

    @Override
    public void onBackPressed() {
        if (confirmExit) {
            // The dark Holo dialog theme goes with the default AppTheme, and the light one with
            // any other theme. settings must already be loaded, which onCreate does.
            int themeId = themeResId == R.style.AppTheme
                    ? android.R.style.Theme_Holo_Dialog_NoActionBar
                    : android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this, themeId));
            adb.setTitle(settings.translate(ResourceKeys.DlgTitleAttention));
            adb.setMessage(settings.translate(ResourceKeys.ExitDvblinkConfirmDlg));
            adb.setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            adb.setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            adb.create().show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // Window features are requested first, because Android accepts them only before the
        // content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        // This extra sets noNetwork only until loadConfig runs, since loadConfig recomputes it
        // from the server address.
        noNetwork = getIntent().hasExtra("no_network");
        try {
            loadConfig();
            setTheme(themeResId);
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            setProgressBarIndeterminate(true);
        } catch (Exception ex) {
            // A failure while loading the config is printed and otherwise ignored, so fields such
            // as settings or client may be left unset.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    protected void hideProgress() {
        setProgressBarVisibility(false);
        if (progressDialog != null) {
            // hide keeps the dialog object, so the next showProgress reuses it.
            progressDialog.hide();
        }
    }

    protected void onReady() {
    }

    protected void dismissProgress(){
        setProgressBarVisibility(false);
        if(progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes the next showProgress build a fresh dialog, which applies
            // its immersive choice again.
            progressDialog = null;
        }
    }

    protected void closeProgress() {
        dismissProgress();
    }

    public boolean isOffline() {
        return false;
    }

    public void reloadConfig() {
        loadConfig();
    }

    protected void loadConfig() {
        appState = new AppSettings(this);
        // The theme is fixed here whatever the stored settings say.
        themeResId = R.style.AppTheme_Ligth;
        settings = AssetLanguageBundle.getInstance(this);
        settings.setBasePathAndLanguage(AppPaths.BASE_DIR, appState.getLanguage());
        config = appState.getServerSettings();
        initViews();
        // An empty server address means offline: no client is built and client stays null, so
        // callers must check it.
        if (config.serverAddress.isEmpty())
            noNetwork = true;
        else
            noNetwork = false;
        client = null;
        if (!noNetwork) {
            try {
                client = new DeviceService(config, this);
                client.setDataFilter(settings.getDataFilter());
            } catch (Exception e) {
                // An invalid server setting shows a translated toast and leaves client null rather
                // than failing the screen.
                Toast.makeText(BaseActivity.this, settings.translate(ResourceKeys.ServerNameInvalidMsg), Toast.LENGTH_SHORT).show();
                System.out.println(e.getMessage());
                client = null;
            }
        }
    }

    public void refreshConfig() {
        // Reapplies the language and data filter to the existing client without rebuilding it.
        settings.setBasePathAndLanguage(AppPaths.BASE_DIR, appState.getLanguage());
        if (client != null)
            client.setDataFilter(settings.getDataFilter());
    }
}
