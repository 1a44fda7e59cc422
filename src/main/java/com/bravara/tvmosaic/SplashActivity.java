/*
 * Launch screen that prepares local files and the server entry before opening the start screen the
 * user chose. Non-live flavors wait one second and then open the start screen. The live flavor
 * first needs storage permission. It then unpacks private.zip on every run, and shared.zip when
 * the bundled version is newer or unknown. Next it starts UsbMonitorService with both folder paths
 * and fills in the local server when none is stored. It then polls the server on a background
 * thread until the server answers or the retries run out. Finally it registers the device if
 * connected and opens the start screen on the UI thread.
 */
package com.bravara.tvmosaic;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.bravara.dvblink_common.CommandResult;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.EnableEpgUpdates;
import com.bravara.dvblink_common.ServerSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

    public class SplashActivity extends AppCompatActivity
    {
        private static final String TAG = "TVMosaic";

        final int pollLimit = 100;

        /**
         * Counted down by checkServerConnection; starting from 10, the server is checked at most
         * 11 times before the start screen opens anyway.
         */
        protected int retriesLeft = 10;
        /**
         * Captured once in onCreate, because isFirstLaunch clears the stored flag on its first
         * call.
         */
        protected boolean firstLaunch = false;

        public static final String FIRST_LAUNCH_KEY = "firstlaunch";

        AppSettings settings = null;

        /**
         * Reads the first line of scanners/version under the install path; a missing file or a
         * non-numeric line both yield 0.
         */
        private int readInstalledVersion(String installPath){
            int version = 0;
            String sVersionFile = installPath + "/scanners/version";
            try {
                FileInputStream fInputStream = new FileInputStream(sVersionFile);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fInputStream));
                String line = myReader.readLine();
                version = Integer.parseInt(line);
            } catch (Exception ex) {
            }
            return version;
        }

        /**
         * Reads the bundled "version" asset the same way; any failure yields 0.
         */
        private int readAssetsVersion(){
            int version = 0;
            try {
                final InputStream inputStream = getAssets().open("version");
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line = myReader.readLine();
                version = Integer.parseInt(line);
            } catch (Exception ex) {
            }
            return version;
        }

        /**
         * Unpacks every entry of the asset archive under outPath, creating parent folders and
         * overwriting existing files. It returns true only when the whole archive is read without
         * an IOException, and streams are closed in either case.
         */
        private boolean extractAssetZip(String outPath, String archiveName, String mode)
        {
            boolean rv = false;
            InputStream istream = null;
            ZipInputStream zis = null;

            try
            {
                istream = getAssets().open(archiveName);
                zis = new ZipInputStream(new BufferedInputStream(istream));
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[2048];

                while ((ze = zis.getNextEntry()) != null)
                {
                    String filename = ze.getName();
                    File preFile = new File(outPath, filename);

                    if (ze.isDirectory())
                        preFile.mkdirs();
                    else
                    {
                        FileOutputStream fout = null;
                        try
                        {
                            preFile.getParentFile().mkdirs();
                            fout = new FileOutputStream(preFile);
                            // read returns -1 at the end of the current entry, not the end of the
                            // archive, so each file gets exactly its own bytes.
                            while ((count = zis.read(buffer)) != -1)
                            {
                                fout.write(buffer, 0, count);
                            }
                        }
                        finally
                        {
                            if (fout != null)
                                fout.close();
                        }
                    }

                    Log.d(TAG, preFile.getAbsolutePath());
                    zis.closeEntry();
                }
                rv = true;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if (zis != null)
                        zis.close();
                    if (istream != null)
                        istream.close();
                }
                catch (IOException io)
                {
                    // ignore
                }
            }
            return rv;
        }

        /**
         * Children are deleted before the directory itself, since a non-empty directory cannot be
         * removed.
         */
        private void deleteRecursive(File fileOrDir) {
            if (fileOrDir.isDirectory())
                for (File child : fileOrDir.listFiles()) {
                    deleteRecursive(child);
                }

            fileOrDir.delete();
        }

        private boolean isFirstLaunch(){
            boolean firstLaunch;
            // getPreferences is scoped to this activity. The default of true makes the first call
            // after install return true and store false, so every later call returns false.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            firstLaunch = preferences.getBoolean(FIRST_LAUNCH_KEY, true);
            if(firstLaunch) {
                preferences.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
            }
            return firstLaunch;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            firstLaunch = isFirstLaunch();

            settings = new AppSettings(this);
            // list_mode is reset to false on every launch.
            settings.setObject("list_mode", Boolean.valueOf(false));

            if( firstLaunch ){
                //set default language
                String defaultLanguage = AssetLanguageBundle.getInstance(this).detectLanguage();
                if( defaultLanguage != null)
                    settings.setLanguage(defaultLanguage);
            }

            getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The live flavor continues only with storage permission; if it must be requested,
            // setup resumes in onRequestPermissionsResult.
            if( StoreUtils.isLiveFlavor(this)) {
                if (checkStoragePermission()) {
                    initStorageAndSettings();
                }
            }
            else{
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        openStartActivity();
                        finish();
                    }
                }, 1000);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
            super.onRequestPermissionsResult(requestCode,permissions, grantResults);

            // Request code 100 matches the one used in checkStoragePermission; a denial closes the
            // splash without opening any screen.
            if( requestCode == 100 && permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if( grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    initStorageAndSettings();
                }
                else{
                    finish();
                }
            }
        }

        protected void openStartActivity(){
            // Maps the stored start screen: 101 opens recordings, 102 the media library, and 100
            // or any other value the guide.
            int val = settings.getValue("start_first_activity", Integer.valueOf(100)).intValue();
            Class lActivity = GuideActivity.class;
            if( val == 100){
                lActivity = GuideActivity.class;
            }
            else if( val == 101){
                lActivity = TVRecordsActivity.class;
            }
            else if( val == 102){
                lActivity = MediaLibraryActivity.class;
            }

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), lActivity);
            // Tells the start screen whether this launch was the first.
            intent.putExtra("first_launch", firstLaunch);

            startActivity(intent);
        }

        public boolean checkStoragePermission(){
            // Runtime permission checks apply only on API 23 and later; older versions grant
            // permissions at install, so true is returned.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    return false;
                }
            }
            return true;
        }

        protected void initStorageAndSettings(){
            // private.zip is extracted on every run, and its success flag is not checked.
            String sAppDataPath = BackupFolders.getPrivateFolder(this).getAbsolutePath();
            extractAssetZip(sAppDataPath, "private.zip", null);

            File appSharedDir = BackupFolders.getSharedFolder(this);
            try{
                appSharedDir.mkdirs();
            }
            catch(Exception ex){
            }
            String sAppSharedDir = appSharedDir.getAbsolutePath();

            //update shared content if necessary
            int assetsVersion = readAssetsVersion();
            int installedVersion = readInstalledVersion(sAppSharedDir);
            // Shared content is skipped only when both versions are known and the bundled one is
            // not newer. For example, assets 3 vs installed 3 skips, 4 vs 3 extracts, and any 0
            // from a failed read extracts.
            if((installedVersion != 0 && assetsVersion != 0) && assetsVersion <= installedVersion ) {
                Log.d(TAG, "New assets version " + assetsVersion + " is not higher than installed version " + installedVersion);
            }
            else {
                extractAssetZip(sAppSharedDir, "shared.zip", null);
            }

            Intent copyBackupIntent = new Intent(this, UsbMonitorService.class);
            copyBackupIntent.putExtra("app_private_dir", sAppDataPath);
            copyBackupIntent.putExtra("app_shared_dir", sAppSharedDir);

            startService(copyBackupIntent);

            //use the local server if none is set yet
            ServerSettings server = this.settings.getServerSettings();
            // On first launch, or when no address is stored, the server entry is overwritten with
            // the local server's id, host and port and a name translated in the current language.
            if( firstLaunch || server.serverAddress.isEmpty()) {
                LocalServerChecker checker = new LocalServerChecker();

                AssetLanguageBundle languageBundle = AssetLanguageBundle.getInstance(this);
                languageBundle.setBasePathAndLanguage(AppPaths.BASE_DIR, this.settings.getLanguage());

                server.serverName = languageBundle.translate(ResourceKeys.LocalServerName);
                server.serverId = checker.getAppId();
                server.serverAddress = checker.getServerHost();
                server.baseStreamingPort = checker.getServerPort();
                this.settings.setServerSettings(server);
            }

            scheduleConnectionCheck();
        }

        protected void scheduleConnectionCheck(){
            // Runs the check off the UI thread, because checkServerConnection blocks and sleeps
            // between attempts.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    checkServerConnection();
                }
            });
        }

        protected void checkServerConnection(){
            LocalServerChecker checker = new LocalServerChecker();

            if( checker.checkServerConnection(getApplicationContext()) || retriesLeft == 0)
            {
                // Registration happens only when the check succeeded while retries remained; once
                // retries are exhausted the start screen opens without registering.
                if( retriesLeft > 0){
                    registerDevice();
                }
                // Starting the next activity and finishing this one are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openStartActivity();
                        finish();
                    }
                });

            }
            else{
                // Waits half a second on the background thread before each retry, so at most about
                // five seconds are spent sleeping across the ten retries.
                SystemClock.sleep(500);
                retriesLeft--;

                scheduleConnectionCheck();
            }
        }

        protected void registerDevice(){
            // Only tablet-layout devices send the enable-EPG-updates command to the local server;
            // any exception is swallowed so startup continues.
            if( DateTimeUtils.isTabletLayout(this)) {
                LocalServerChecker checker = new LocalServerChecker();

                ServerSettings serverSettings = new ServerSettings();
                serverSettings.serverAddress = checker.getServerHost();
                serverSettings.baseStreamingPort = checker.getServerPort();

                try {
                    CommandResult result = new CommandResult();
                    DataProvider dp = new DataProvider(serverSettings, result);
                    dp.setAsync(Boolean.valueOf(true));

                    EnableEpgUpdates eepg = new EnableEpgUpdates(Boolean.valueOf(true));
                    dp.enableEpgUpdates(eepg);
                }
                catch(Exception ex){
                }
            }
        }
    }
