/*
 * Collects a manually entered server address, port and HTTPS flag and hands them back to the
 * calling screen as intent extras. onCreate marks the result as cancelled, pre-fills the fields
 * from the stored server settings when they carry the manual-server id, and then calls initViews
 * to wire each row. The address and port rows open a text input dialog, and accepting it updates
 * both the field and the row's value label. The HTTPS row toggles a flag, and the confirm row
 * validates the fields and finishes with RESULT_OK. The private fields are the only state shared
 * between the dialogs and the confirm handler.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.ServerSettings;

public class ServerManualParamsActivity extends BaseActivity {
    private static final String TAG = "ServerManualParamsActivity";

    /**
     * Marks server settings as entered by hand: onCreate compares the stored id with it, the
     * confirm handler returns it as "server_id", and ServerSelectionActivity uses it to recognise
     * its manual-entry row.
     */
    public static final String MANUAL_SERVER_ID = "95b46b58-d28b-11e7-8941-cec278b6b50a";
    /**
     * Initial port text, used unless a manually entered server is already stored.
     */
    public static final Integer DEFAULT_PORT = 9270;

    /**
     * Stays null until a dialog input is accepted or a stored manual server fills it; the confirm
     * handler rejects null or empty.
     */
    private String serverAddress = null;
    /**
     * Kept as text because it comes straight from the input dialog and is returned as a string
     * extra; it is parsed only to validate it.
     */
    private String serverPort = DEFAULT_PORT.toString();
    private boolean useHttps = false;
    /**
     * Translated display name, returned unchanged as "server_name".
     */
    private String serverName;

    /**
     * Sets the spinner_label of a row inside server_properties, which shows the row's current
     * value; used both at setup and after each accepted dialog input.
     */
    protected void setRowLabel(int id, String text) {
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.server_properties).findViewById(id);
        TextView tv = (TextView)rl.findViewById(R.id.spinner_label);
        tv.setText(text);
    }

    protected void setRowContent(int id, String title, String desc, View.OnClickListener listener)
    {
        // Forces the row visible whatever its layout default, then fills its title and description
        // and makes the whole row clickable.
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.server_properties).findViewById(id);
        rl.setVisibility(View.VISIBLE);

        TextView tv = (TextView)rl.findViewById(R.id.title_text);
        tv.setText(title);
        tv = (TextView)rl.findViewById(R.id.desc_text);
        tv.setText(desc);
        rl.setOnClickListener(listener);
    }

    /**
     * back button pressed
     */
    @Override
    public void onBackPressed() {
        // Leaves the RESULT_CANCELED set in onCreate in place, so the caller sees a cancel.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_tv_server_params);

        //by default cancelled
        setResult(Activity.RESULT_CANCELED);

        // Sets the page title text.
        CustomTextView pageTitle = (CustomTextView) findViewById(R.id.head_bar);
        pageTitle.setText(settings.translate(ResourceKeys.ServerManualPageDesc));

        serverName = settings.translate(ResourceKeys.ServerManualName);

        //get already set params
        ServerSettings server = appState.getServerSettings();
        // Only a manually entered server pre-fills the fields; for a discovered server they keep
        // their defaults. The stored int port turns back into text, e.g. 9270 becomes "9270".
        if (server.serverId.equals(MANUAL_SERVER_ID))
        {
            serverAddress = server.serverAddress;
            serverPort = String.valueOf(server.baseStreamingPort);
            useHttps = server.useHttps;
        }

        // initViews reads the fields to build the labels, so it has to run after the pre-fill.
        initViews();
    }

    protected void initViews() {
        setRowContent(R.id.server_address,
                settings.translate(ResourceKeys.ServerManualAddress),
                settings.translate(ResourceKeys.ServerManualAddressDesc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built on each click, with the current address as its
                        // initial text.
                        TextInputDialog inputDialog = new TextInputDialog(
                                context, settings.translate(ResourceKeys.PromptNewServerAddress), settings.translate(ResourceKeys.DlgButtonOk), settings.translate(ResourceKeys.DlgButtonCancel));
                        inputDialog.setInputListener(new TextInputDialog.InputListener() {
                            @Override
                            public void onInput(boolean positive, String input) {
                                // Cancelling leaves both the stored address and its label
                                // unchanged.
                                if (positive) {
                                    serverAddress = input;
                                    setRowLabel(R.id.server_address, serverAddress);
                                }
                            }
                        });
                        inputDialog.show(InputType.TYPE_CLASS_TEXT, serverAddress);
                    }
                });
        setRowLabel(R.id.server_address, serverAddress);

        setRowContent(R.id.server_port,
                settings.translate(ResourceKeys.ServerManualPort),
                settings.translate(ResourceKeys.ServerManualPortDesc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextInputDialog inputDialog = new TextInputDialog(
                                context, settings.translate(ResourceKeys.PromptNewServerPort), settings.translate(ResourceKeys.DlgButtonOk), settings.translate(ResourceKeys.DlgButtonCancel));
                        inputDialog.setInputListener(new TextInputDialog.InputListener() {
                            @Override
                            public void onInput(boolean positive, String input) {
                                if (positive) {
                                    // No check happens here; any returned text is stored and is
                                    // validated only on confirm.
                                    serverPort = input;
                                    setRowLabel(R.id.server_port, serverPort);
                                }
                            }
                        });
                        // Requests numeric input, with the current port text as the initial value.
                        inputDialog.show(InputType.TYPE_CLASS_NUMBER, serverPort);
                    }
                });
        setRowLabel(R.id.server_port, serverPort);

        //https
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.use_https);
        // The HTTPS row is found from the activity root and filled directly, including its current
        // On/Off value.
        TextView tv = (TextView)rl.findViewById(R.id.title_text);
        tv.setText(settings.translate(ResourceKeys.SettingsUseHttps));
        tv = (TextView)rl.findViewById(R.id.desc_text);
        tv.setText(settings.translate(ResourceKeys.SettingsUseHttpsDesc));
        tv = (TextView)rl.findViewById(R.id.spinner_label);
        tv.setText(settings.translate(useHttps ? ResourceKeys.On : ResourceKeys.Off));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then re-finds the row to refresh its On/Off label; the flag is
                // read only when confirming.
                useHttps = !useHttps;
                RelativeLayout rl = (RelativeLayout)findViewById(R.id.use_https);
                TextView tv = (TextView)rl.findViewById(R.id.spinner_label);
                tv.setText(settings.translate(useHttps ? ResourceKeys.On : ResourceKeys.Off));
            }
        });

        //server confirm
        setRowContent(R.id.confirm_server,
                settings.translate(ResourceKeys.ServerManualAdd),
                settings.translate(ResourceKeys.ServerManualAddDesc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // portValid stays false for null text or text Integer.parseInt rejects,
                        // e.g. "" or "99999999999" (overflow); "9270" passes. The parsed number is
                        // discarded, and the original string is returned.
                        boolean portValid = false;
                        try {
                            if (serverPort != null) {
                                Integer.parseInt(serverPort);
                                portValid = true;
                            }
                        } catch (NumberFormatException e) {
                        }

                        // The port is checked before the address, so when both are bad only the
                        // port message shows. On any failure the screen stays open.
                        if (!portValid) {
                            Toast.makeText(context, settings.translate(ResourceKeys.ServerManualPortInvalid), Toast.LENGTH_SHORT).show();
                        } else if (serverAddress == null || serverAddress.isEmpty()) {
                            Toast.makeText(context, settings.translate(ResourceKeys.ServerManualAddressInvalid), Toast.LENGTH_SHORT).show();
                        } else {
                            // Reuses the launching intent as the result; ServerSelectionActivity
                            // reads these same extra keys in onActivityResult.
                            Intent result = getIntent();
                            result.putExtra("server_addr", serverAddress);
                            result.putExtra("server_port", serverPort);
                            result.putExtra("use_https", useHttps);
                            result.putExtra("server_name", serverName);
                            result.putExtra("server_id", MANUAL_SERVER_ID);
                            // Replaces the RESULT_CANCELED set in onCreate.
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    }
                });
    }
}
