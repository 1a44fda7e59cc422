/*
 * Lets the user pick a server, switches the app to it and reports success to the caller. The list
 * starts with a manual-entry row, plus a local server row in the live flavor. While the screen is
 * started, a one-second timer posts addDiscoveredServers to the UI thread, which appends endpoints
 * from the shared registry whose host:port is not yet listed. Choosing a discovered row, or
 * getting a valid result back from the manual screen, goes through useServer, which stores the
 * settings, reloads config and sends a server info request. onData then finishes with RESULT_OK,
 * while onStatus either opens a credential form on an unauthorised status or asks whether to keep
 * the server anyway. originalServer, captured in onCreate, is what gets restored on a No answer
 * and after a failed or cancelled credential form.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.ConciseParamMap;
import com.bravara.dvblink_common.ContainerSettings;
import com.bravara.dvblink_common.PlaceholderServerInfo;
import com.bravara.dvblink_common.ServerEndpoint;
import com.bravara.dvblink_common.ServerEndpointRegistry;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.StatusInfo;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ServerSelectionActivity extends BaseActivity {

    /**
     * Created in onCreate with the stored discovery address, started in onStart and stopped in
     * onStop.
     */
    DiscoveryService monitor;
    /**
     * Backing list for the adapter; it is only appended to. Index 0 is the manual-entry row added
     * in onCreate.
     */
    ArrayList<ServerEndpoint> servers = new ArrayList<>();
    private ListView serverList;
    private ServerListAdapter adapter;
    /**
     * Replaced with a new Timer on every onStart.
     */
    Timer refreshTimer = null;

    /**
     * Settings in use when the screen opened; restored when the user rejects a failed server or
     * the credential step does not complete.
     */
    ServerSettings originalServer = null;

    /**
     * Request codes that onActivityResult uses to tell the manual-parameters screen from the
     * credential form.
     */
    static final int REQUEST_MANUAL_PARAMS = 100;
    static final int REQUEST_AUTH_PARAMS = 101;

    private static final String TAG = "ServerSelectionActivity";
    /**
     * Id given to the credential container passed to ParamContainerActivity.
     */
    private static final String CONTAINER_ID = "5e266697-226a-4fed-8e63-911839080cf7";
    /**
     * Keys that tag the user name and password edits; the returned ConciseParamMap is read back
     * with the same keys.
     */
    private static final String USER_KEY = "auth_settings_user_key";
    private static final String PSWD_KEY = "auth_settings_pswd_key";

    protected void showConfirmDialog()
    {
        // Hides the progress shown by useServer before asking.
        showOrHideProgress(false);
        new AlertDialog.Builder(context)
                .setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
                .setMessage(settings.translate(ResourceKeys.ServerCheckError))
                .setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes keeps the newly stored server even though the check failed, and
                        // returns RESULT_OK.
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                })
                .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //restore the previous server
                        if (originalServer != null)
                        {
                            appState.setServerSettings(originalServer);
                            reloadConfig();
                        }
                    }
                })
                .show();
    }

    protected void launchAuthParams()
    {
        showOrHideProgress(false);
        Toast.makeText(this,
                settings.translate(ResourceKeys.IncorrectLoginInfoMsg),
                Toast.LENGTH_LONG).show();
        // Builds a container of two edit entries, where title holds the key and message holds the
        // translated label, and sends it as XML to ParamContainerActivity.
        ContainerSettings cs = new ContainerSettings();
        cs.id = CONTAINER_ID;
        cs.name = settings.translate(ResourceKeys.ServerAuthSettings);
        cs.description = "";

        StatusInfo si = new StatusInfo();
        si.title = USER_KEY;
        si.message = settings.translate(ResourceKeys.ServerAuthSettingsUser);
        si.url = "";
        si.state = 0;
        cs.edits.add(si);

        si = new StatusInfo();
        si.title = PSWD_KEY;
        si.message = settings.translate(ResourceKeys.ServerAuthSettingsPswd);
        si.url = "";
        si.state = 0;
        cs.edits.add(si);

        Intent intent = new Intent(context, ParamContainerActivity.class);
        intent.putExtra("container", XmlSerializer.toXml(cs));
        // Its answer comes back in onActivityResult under REQUEST_AUTH_PARAMS.
        startActivityForResult(intent, REQUEST_AUTH_PARAMS);
    }

    protected void useServer(ServerSettings server)
    {
        // The check is sent only after the settings are stored and the config reloaded. The
        // progress shown here is hidden again in finishWithResult, showConfirmDialog or
        // launchAuthParams.
        appState.setServerSettings(server);
        reloadConfig();

        //start checking the server
        showOrHideProgress(true);
        client.getServerInfo(new PlaceholderServerInfo());
    }

    protected boolean containsServer(ServerEndpoint server)
    {
        // Linear scan by toHostPort, so an endpoint with the same host:port is treated as already
        // listed even if its name or id differs.
        boolean contains = false;
        for(int i=0; i<servers.size();i++)
        {
            ServerEndpoint srv = servers.get(i);
            if (srv.toHostPort().equals(server.toHostPort()))
            {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Function is called when status is reported
     *
     * @param jobId      Not used
     * @param statusCode Status code
     */
    @Override
    public void onStatus(final String jobId, final StatusCode statusCode) {
        // Moves to the UI thread before showing dialogs or toasts. Any status other than
        // STATUS_UNAUTHORISED is treated as a failed check and leads to the keep-or-restore
        // dialog.
        runOnUiThread(statusCode == StatusCode.STATUS_UNAUTHORISED ? new Runnable() {
            @Override
            public void run() {
                launchAuthParams();
            }
        } : new Runnable() {
            @Override
            public void run() {
                showConfirmDialog();
            }
        });
    }

    /**
     * Function is called when data is reported
     *
     * @param jobId Not used
     * @param data  Requested data
     */
    @Override
    public void onData(String jobId, Object data) {
        // Any reported data counts as a successful check; its content is not inspected.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        if (requestCode == REQUEST_MANUAL_PARAMS && resultCode != RESULT_CANCELED) {
            int port = 0;
            try {
                port = Integer.parseInt(data.getStringExtra("server_port"));
            } catch (NumberFormatException e) {
            }
            if (port != 0) {
                ServerSettings server = new ServerSettings();
                server.serverName = data.getStringExtra("server_name");
                server.serverAddress = data.getStringExtra("server_addr");
                server.serverId = data.getStringExtra("server_id");
                server.useHttps = data.getBooleanExtra("use_https", false);
                server.baseStreamingPort = port;

                useServer(server);
            }
        } else if (requestCode == REQUEST_AUTH_PARAMS) {
            if (resultCode == RESULT_OK) {
                // all is done, check server
                Bundle extras = data.getExtras();
                String paramXml = extras.getString("parameters");
                ConciseParamMap params = XmlSerializer.fromXml(paramXml, ConciseParamMap.class);
                if (params != null) {
                    //updating current one
                    ServerSettings server = appState.getServerSettings();
                    server.userName = params.params.get(USER_KEY);
                    server.password = params.params.get(PSWD_KEY);
                    useServer(server);
                    return;
                }
            }
            // Reached on cancel or unparsable parameters.
            appState.setServerSettings(originalServer);
            reloadConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_selection_activity);

        TextView pageTitle = (TextView)findViewById(R.id.head_bar);
        pageTitle.setText(settings.translate(ResourceKeys.SettingsPageTitle));

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.server_selection_category);
        TextView categoryTitle = (TextView)rl.findViewById(R.id.category_text);
        categoryTitle.setText(settings.translate(ResourceKeys.ServerSelection));
        TextView categoryDesc = (TextView)rl.findViewById(R.id.category_desc);
        categoryDesc.setText(settings.translate(ResourceKeys.ServerSelectionDesc));

        serverList = (ListView)findViewById(R.id.server_selection_activity).findViewById(R.id.server_list);

        // to set initial content
        {
            // Added first so it always sits at position 0. It has no address, so getView shows a
            // translated description instead of host:port.
            ServerEndpoint srv = new ServerEndpoint();
            srv.name = settings.translate(ResourceKeys.ServerEnterManualParams);
            srv.id = ServerManualParamsActivity.MANUAL_SERVER_ID;
            servers.add(srv);
        }

        // The local server row exists only in the live flavor, with its id, host and port taken
        // from LocalServerChecker.
        if (StoreUtils.isLiveFlavor(this)) {
            LocalServerChecker lc = new LocalServerChecker();
            ServerEndpoint localServer = new ServerEndpoint();
            localServer.name = settings.translate(ResourceKeys.LocalServerName);
            localServer.id = lc.getAppId();
            localServer.address = lc.getServerHost();
            localServer.port = lc.getServerPort();
            servers.add(localServer);
        }

        adapter = new ServerListAdapter();

        serverList.setAdapter(adapter);
        // Lets focusable views inside rows take focus.
        serverList.setItemsCanFocus(true);

        monitor = new DiscoveryService(appState.getString("discovery_address"));

        //by default cancelled
        setResult(Activity.RESULT_CANCELED, getIntent());

        // Read once here; later switches through useServer do not change it.
        originalServer = appState.getServerSettings();
    }

    @Override
    protected void onDestroy() {
        // Stays null-guarded because onStop cancels the timer without clearing the field.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Events other than ACTION_DOWN are consumed by returning true. A down event returns false
        // even after the back key finishes the activity.
        if (event.getAction() != android.view.KeyEvent.ACTION_DOWN)
            return true;

        if (KeyHelper.isBackKey(keyCode, event)) {
            //back button
            finish();
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Zero delay and a 1000 ms period, so the first merge runs at once and then once per
        // second.
        monitor.start();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                postRefresh();
            }
        }, 0, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        monitor.stop();
        // A cancelled Timer cannot be scheduled again, which is why onStart creates a new one.
        refreshTimer.cancel();
    }

    public void addDiscoveredServers() {
        boolean changed = false;

        // The adapter is notified only when something was added, so an unchanged registry causes
        // no redraw each second.
        ArrayList<ServerEndpoint> endpoints = ServerEndpointRegistry.getInstance().getEndpointList();
        for(int i=0; i<endpoints.size();i++) {
            if (!containsServer(endpoints.get(i))) {
                servers.add(endpoints.get(i));
                changed = true;
            }
        }

        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    void postRefresh() {
        // The timer runs on its own thread; the list and adapter are touched only on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addDiscoveredServers();
            }
        });
    }

    /**************************************************************
     * Adapter for available servers
     **************************************************************/
    public class ServerListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ItemClickListener itemClickListener;

        ServerListAdapter() {
            inflater = getLayoutInflater();
            itemClickListener = new ItemClickListener();
        }

        @Override
        public int getCount() {
            return servers == null ? 0 : servers.size();
        }

        @Override
        public Object getItem(int position) {
            return servers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since list entries are never removed or reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rl;
            // Reuses a recycled row when one is offered, otherwise inflates a new one.
            if (convertView == null) {
                rl = inflater.inflate(R.layout.settings_link_layout, parent, false);
            } else {
                rl = convertView;
            }

            ServerEndpoint server = servers.get(position);

            TextView tv = (TextView)rl.findViewById(R.id.title_text);
            tv.setText(server.name);

            tv = (TextView)rl.findViewById(R.id.desc_text);
            // Discovered and local rows show "%s:%d" of address and port, e.g. port 9270 gives
            // "<address>:9270"; the manual row shows a translated hint instead.
            String desc = !server.id.equals(ServerManualParamsActivity.MANUAL_SERVER_ID) ? String.format(Locale.getDefault(), "%s:%d", server.address, server.port) : settings.translate(ResourceKeys.ServerEnterManualParamsDesc);
            tv.setText(desc);

            // set item position as tag and click listener
            String id = String.format("%d", position);
            rl.setTag(id);

            // set click listener to the whole cell
            rl.setOnClickListener(itemClickListener);

            return rl;
        }

        private class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // item position is stored in the tag
                String idStr = (String)view.getTag();
                // A view without a tag gives -1 and the click is ignored.
                int itemId = idStr != null ? Integer.parseInt(idStr) : -1;

                if (itemId != -1) {
                    ServerEndpoint server = servers.get(itemId);
                    // The manual row opens the manual-parameters screen. Any other row builds
                    // settings from the endpoint's name, address, id and port, without setting
                    // HTTPS or credentials.
                    if (server.id.equals(ServerManualParamsActivity.MANUAL_SERVER_ID)) {
                        Intent manualParams = new Intent(context, ServerManualParamsActivity.class);
                        startActivityForResult(manualParams, REQUEST_MANUAL_PARAMS);
                    } else {
                        ServerSettings s = new ServerSettings();
                        s.serverName = server.name;
                        s.serverAddress = server.address;
                        s.serverId = server.id;
                        s.baseStreamingPort = server.port;

                        useServer(s);
                    }
                }
            }
        }
    }

    protected void finishWithResult()
    {
        // Hides the check progress and returns the launching intent with RESULT_OK.
        showOrHideProgress(false);

        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
