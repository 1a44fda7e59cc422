/*
 * Manages tuner devices and runs channel scans against a server through the shared client,
 * stepping the user through the screens of one ViewFlipper: device list, scanner standards,
 * optional standard settings, countries, scan items, then a manual form or a network list, and
 * finally results. Each server call goes through a request method that sends only when the client
 * exists and state is STATE_READY, and records a ScanState for the call. Replies arrive in onData
 * or onStatus, are kept in pendingResult, and on the UI thread are dispatched by that state to a
 * process method that returns state to READY. A Timer polls device status during a scan, and the
 * deviceId and networkId fields carry the chosen device and provider from step to step.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravara.dvblink_common.ApplyScan;
import com.bravara.dvblink_common.CancelScanRequest;
import com.bravara.dvblink_common.ConciseParamMap;
import com.bravara.dvblink_common.Device;
import com.bravara.dvblink_common.DeviceSettings;
import com.bravara.dvblink_common.DeviceSettings2;
import com.bravara.dvblink_common.DeviceSettings3;
import com.bravara.dvblink_common.DeviceStatus;
import com.bravara.dvblink_common.DeviceTemplates;
import com.bravara.dvblink_common.Devices;
import com.bravara.dvblink_common.DropProvider;
import com.bravara.dvblink_common.GetDeviceStatus;
import com.bravara.dvblink_common.GetDeviceTemplatesRequest;
import com.bravara.dvblink_common.GetDevicesRequest;
import com.bravara.dvblink_common.GetNetworks;
import com.bravara.dvblink_common.GetScannersRequest;
import com.bravara.dvblink_common.ManualDevice;
import com.bravara.dvblink_common.ManualDeviceName;
import com.bravara.dvblink_common.Networks;
import com.bravara.dvblink_common.ProviderSettings;
import com.bravara.dvblink_common.RescanProviderRequest;
import com.bravara.dvblink_common.RescanProviderSettings;
import com.bravara.dvblink_common.Scanners;
import com.bravara.dvblink_common.StartScanRequest;
import com.bravara.dvblink_common.StartScanResponse;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.XMLReader;

/**
 * Implements ActionPaneListener so the per-device action menu reports the chosen action back
 * through onActionSelected.
 */
public class ScanActivity extends BaseActivity implements ActionPane.ActionPaneListener {

    private static final String TAG = "ScanActivity";

    /**
     * On the results screen a second back press within this many milliseconds of the first closes
     * the activity.
     */
    private static final int BACK_EXIT_WINDOW_MS = 2000;
    /**
     * Serves as both the initial delay and the period of status polling, so the first poll comes 5
     * seconds after polling starts.
     */
    private static final int STATUS_POLL_MS = 5000;
    /**
     * Passed to showDialog and dismissDialog; onCreateDialog ignores the id and builds the scan
     * progress dialog.
     */
    private static final int PROGRESS_DIALOG_ID = 1;
    /**
     * Extra set to true in the result intent when the server accepts an apply-scan request.
     */
    public static final String SCAN_APPLY_KEY = "scan_apply";

    /**
     * Id of the placeholder row inserted at the top of the device list; selecting it opens the
     * add-device flow instead of the action menu.
     */
    protected static final String ADD_TUNER_DEVICE_ID = "553cd706-7c5b-49bd-9d36-86b82f2564ea";
    /**
     * Request codes for the ParamContainerActivity editors, matched in onActivityResult to decide
     * which server call receives the edited parameters.
     */
    protected static final int REQUEST_DEVICE_TEMPLATE = 100;
    protected static final int REQUEST_DEVICE_SETTINGS_CODE = 101;
    protected static final int REQUEST_RESCAN_PARAMS = 102;

    /**
     * One value per kind of outstanding request. onData uses it to choose the handler, and the
     * request methods refuse to send unless it is STATE_READY, which allows one request in flight
     * at a time. STATE_NONE holds only until onCreate finishes.
     */
    private enum ScanState {
        STATE_NONE,
        STATE_REQUESTING_DEVICES,
        STATE_REQUESTING_SCANNERS,
        STATE_REQUESTING_NETWORKS,
        STATE_START_SCAN,
        STATE_CANCEL_SCAN,
        STATE_APPLY_SCAN,
        STATE_DEVICE_STATUS,
        STATE_REQUESTING_DEVICE_TEMPLATES,
        STATE_REQUESTING_ADD_DEVICE,
        STATE_REQUESTING_DELETE_DEVICE,
        STATE_REQUESTING_DEVICE_SETTINGS,
        STATE_SETTINGS_DEVICE_SETTINGS,
        STATE_REQUESTING_DELETE_PROVIDER,
        STATE_RESCAN_PROVIDER,
        STATE_REQUESTING_RESCAN_SETTINGS,
        STATE_READY
    }

    /**
     * Time of the previous back press on the results screen. Starting at 0 makes the first press
     * show the hint toast.
     */
    private long lastBackTime = 0L;
	private ViewFlipper flipper;
    private ScanState state = ScanState.STATE_NONE;
    /**
     * Set once a status poll reports scan_finished; a cancel after that discards the results and
     * closes the activity instead of staying open.
     */
    private Boolean scanFinishedFlag = false;
    /**
     * Maps node id to node for the rows currently listed in itemsList. showScanItems rebuilds it,
     * and the item click handler looks nodes up here.
     */
    private HashMap<String, Scanners.Node> scanItemsById = new HashMap<String, Scanners.Node>();
    /**
     * The section whose countries are on screen; the country click handler filters this section's
     * items by the chosen code.
     */
    private Scanners.Section scanParams;
    /**
     * Parallel to the rows of the country list, with a trailing null for the "not listed" row.
     * When it is non-empty, back from the items screen returns to the country list.
     */
    private ArrayList<String> countryCodes = new ArrayList<String>();
    /**
     * Device that the current operation targets. The polling task reads it, so it must be set
     * before polling starts.
     */
    private String deviceId;
    /**
     * Provider or network id used for scan-by-provider, manual scan, rescan and provider deletion.
     */
    private String networkId;

	private ListView resultsList, scannersList, itemsList, countriesList, devicesList, networksList;
    private Button abortButton, saveButton, cancelButton, applyButton, detailsButton;
    /**
     * Replaced by a new Timer each time polling starts; cancelled when the scan finishes, networks
     * are found, a cancel is requested, or the activity is destroyed.
     */
    private Timer statusTimer;
    private TimerTask statusTask;
    private LinearLayout channelsLayout;
    private TextView channelsNumText;
    private View progressView;
    private ProgressBar progressBar;
	private RelativeLayout manualScanLayout, standardNextLayout;
    /**
     * Tracks whether the progress dialog is up, so showDialog and dismissDialog are each called
     * only when the state actually changes.
     */
    private boolean progressShown = false;
    /**
     * Action pane for one device; its deviceId field holds the device the menu was opened for.
     */
    private DeviceActionMenu navigator;
    /**
     * Null until the first device list with at least one device has been processed.
     */
    DeviceAdapter deviceAdapter;

    /**
     * Runs on the Timer's own thread. Because requestDeviceStatus sends nothing while another
     * request is pending, a tick can pass without a poll.
     */
    private class StatusPollTask extends TimerTask {
        @Override
        public void run() {
            Log.i(TAG, "GetDeviceStatusTimerTask tick");
            requestDeviceStatus(deviceId);
        }
    }

    /**
     * Each branch copies navigator.deviceId into deviceId, except delete, so later replies and
     * polling refer to the chosen device.
     */
    @Override
	public void onActionSelected(int actionId) {
		navigator.hide();
		// Full search starts from the standards list; processScanners advances the flipper to it.
		if(actionId == navigator.ACTION_SEARCH_CHANNELS) {
			deviceId = navigator.deviceId;
			requestScanners(deviceId);
		} else if(actionId == navigator.ACTION_SCAN_CHANNELS) {
			deviceId = navigator.deviceId;
			Device device = deviceAdapter.findDevice(deviceId);
			if(device != null && device.providers != null && device.providers.size() > 0) {
                networkId = device.providers.get(0).providerId;
				requestRescanSettings(deviceId, networkId);
			}
		} else if(actionId == navigator.ACTION_SETUP_DEVICE) {
			deviceId = navigator.deviceId;
			requestDeviceSettings(deviceId);
		} else if(actionId == navigator.ACTION_RESET_CHANNELS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
            .setMessage(settings.translate(ResourceKeys.DeviceResetWarning))
            .setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The device id is read when Yes is pressed, taken from whatever the menu
                        // held at that moment.
                        deviceId = navigator.deviceId;
                        Device device = deviceAdapter.findDevice(deviceId);
                        if(device != null && device.providers != null && device.providers.size() > 0) {
                            networkId = device.providers.get(0).providerId;
                            requestDeleteProvider(deviceId, networkId);
                        }
                    }});

			builder .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				/* cancelled */
				}})
			.show();
		} else if(actionId == navigator.ACTION_DELETE_DEVICE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
            .setMessage(settings.translate(ResourceKeys.DeviceDeleteWarning))
			.setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
                        requestDeleteDevice(navigator.deviceId);
					}});

			builder .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				/* cancelled */
				}})
			.show();
		}
	}

	/**
	 * The device menu offers no options, so option callbacks are ignored.
	 */
	@Override
	public void onOptionSelected(int optionId, String value) {
	}

    /**
     * Fills a header block with a title and a description, both passed through settings.translate.
     * showManualScanForm also sends server-supplied container names through here.
     */
    protected void setCategoryText(int layoutId, String categoryText, String descriptionText) {
        RelativeLayout catLayout = (RelativeLayout) findViewById(layoutId);
        TextView category = (TextView) catLayout.findViewById(R.id.category_text);
        TextView desc = (TextView) catLayout.findViewById(R.id.category_desc);
        category.setText(settings.translate(categoryText));
        desc.setText(settings.translate(descriptionText));
    }

    /**
     * Inflates the first_setup tip into the list's parent and makes it the list's empty view. Each
     * call adds another view, so it is called once per list from onCreate. The message is rendered
     * as HTML.
     */
    @Override
    void setEmptyMessage(ListView lw, String message) {
        ViewGroup parent = (ViewGroup) lw.getParent();
        LayoutInflater inflater = getLayoutInflater();
        View tipLayout = inflater.inflate(R.layout.first_setup, parent, false);
        TextView view = (TextView) tipLayout.findViewById(R.id.setup_text);
        view.setText(Html.fromHtml(message));
        parent.addView(tipLayout);
        lw.setEmptyView(tipLayout);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_activity);

        // The empty-device text is HTML with a bullet list, which ListTagHandler renders as
        // tab-indented bullets.
        TextView empty = (TextView) findViewById(R.id.empty_devices_view).findViewById(R.id.setup_text);
        empty.setText(Html.fromHtml(settings.translate(ResourceKeys.EmptyDeviceList), null, new ListTagHandler()));
        RelativeLayout addTuner = (RelativeLayout) findViewById(R.id.empty_devices_view).findViewById(R.id.add_tuner_link);
        TextView title = (TextView) addTuner.findViewById(R.id.title_text);
        title.setText(settings.translate(ResourceKeys.AddNewDevice));
        TextView desc = (TextView) addTuner.findViewById(R.id.desc_text);
        desc.setText(settings.translate(ResourceKeys.AddNewDeviceDesc));
        addTuner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDeviceTemplates();
            }
        });

        ((TextView)findViewById(R.id.head_bar)).setText(settings.translate(ResourceKeys.SettingsPageTitle));

        navigator = new DeviceActionMenu(this, this);

		confirmExit = false;
		flipper = (ViewFlipper) findViewById(R.id.scan_flipper);

        devicesList = (ListView)flipper.findViewById(R.id.exp_list);
        scannersList = (ListView)flipper.findViewById(R.id.child_list);
        itemsList = (ListView)flipper.findViewById(R.id.item_list);

        // Rows carry their device id as the view tag, set in DeviceAdapter.getView, so the click
        // handler uses the tag rather than the position.
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                onDeviceSelected((String) view.getTag());
            }
        });

        networksList = (ListView)flipper.findViewById(R.id.network_list);
        // Starts a scan of the tapped network on the device from the earlier step.
        networksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i(TAG, "networkList click position: " + position + ", id: " + id);
                Networks.Network network = (Networks.Network)adapterView.getAdapter().getItem(position);
                requestStartScanByNetwork(deviceId, network.id);
            }
        });

        setEmptyMessage(networksList, settings.translate(ResourceKeys.EmptyNetworkList));

        // The standard settings view's tag holds the Scanner2 stored by showManualScanForm. Next
        // treats that scanner's first child as the section for the country or items step, and does
        // nothing when the scanner has no children.
        standardNextLayout = (RelativeLayout) findViewById(R.id.standard_settings_next);
        standardNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View standardSettings = ScanActivity.this.findViewById(R.id.standard_settings_view);
                Scanners.Scanner2 scanner = (Scanners.Scanner2)standardSettings.getTag();
                if(scanner.getChildren().size() > 0)
                    loadCountries((Scanners.Section)scanner.getChildren().get(0));
            }
        });
        title = (TextView) standardNextLayout.findViewById(R.id.title_text);
        title.setText(settings.translate(ResourceKeys.ParamContainerApply));
        desc = (TextView) standardNextLayout.findViewById(R.id.desc_text);
        desc.setText(settings.translate(ResourceKeys.ParamContainerApplyDesc));

        // Builds one bundle for the manual scan: standard-setting values are added only when that
        // form was used (tag non-null), then the manual form's values. Because Bundle.putString
        // replaces an existing key, a manual field with the same id as a standard field wins. The
        // provider is the networkId set when the container row was clicked.
        manualScanLayout = (RelativeLayout) findViewById(R.id.start_manual_scan);
		manualScanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Bundle params = new Bundle();
                View standard_settings = findViewById(R.id.standard_settings_view);
                if(standard_settings.getTag() != null) collectFieldValues(R.id.standard_settings_container, params);
                collectFieldValues(R.id.manual_scan_container, params);
				requestStartScanByManual(deviceId, networkId, params);
			}
		});
        title = (TextView) manualScanLayout.findViewById(R.id.title_text);
        title.setText(settings.translate(ResourceKeys.Scan));
        desc = (TextView) manualScanLayout.findViewById(R.id.desc_text);
        desc.setText(settings.translate(ResourceKeys.StartChannelScan));

		// networkId is set for every clicked node. A LocalizedValue starts a scan by provider at
		// once, passing any standard settings. A Container opens the manual form. Other node kinds
		// only change networkId.
		itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				HashMap<String, String> item = (HashMap<String, String>)parent.getAdapter().getItem(position);
                Scanners.Node node = scanItemsById.get(item.get("id"));
                networkId = node.id;
                if(node instanceof Scanners.LocalizedValue) {
                    Bundle params = new Bundle();
                    View standard_settings = findViewById(R.id.standard_settings_view);
                    if(standard_settings.getTag() != null) collectFieldValues(R.id.standard_settings_container, params);
                    requestStartScanByProvider(deviceId, networkId, params);
                }
                if(node instanceof Scanners.Container) {
                    Scanners.Container container = (Scanners.Container)node;
                    showManualScanForm(R.id.manual_scan_view, R.id.manual_scan_container, R.id.manual_scan_category, container, null);
				}
			}
		});

        resultsList = (ListView)flipper.findViewById(R.id.result_list);
        setEmptyMessage(resultsList, settings.translate(ResourceKeys.EmptyChannelList));
		saveButton = (Button) flipper.findViewById(R.id.save_result_button);
        saveButton.setText(settings.translate(ResourceKeys.ScanSaveButton));
		// Save and cancel on the results screen act on the scan of the current device.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                requestApplyScan(deviceId);
			}
		});
		cancelButton = (Button) flipper.findViewById(R.id.cancel_result_button);
        cancelButton.setText(settings.translate(ResourceKeys.ScanCancelButton));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                requestCancelScan(deviceId);
			}
		});

		// A scanner with its own settings container gets the standard settings form, with the
		// scanner kept as the view's tag. Otherwise the tag is cleared so later steps skip
		// collecting standard fields, and the scanner's first child section drives the next
		// screen.
		scannersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Scanners.Scanner2 scanner = (Scanners.Scanner2)parent.getAdapter().getItem(position);
				if(scanner.container != null) {
					showManualScanForm(R.id.standard_settings_view, R.id.standard_settings_container, R.id.standard_settings_category, scanner.container, scanner);
                } else {
                    View standard_settings = findViewById(R.id.standard_settings_view);
                    standard_settings.setTag(null);
                    if(scanner.getChildren().size() > 0)
                        loadCountries((Scanners.Section)scanner.getChildren().get(0));
                }
			}
		});

        countriesList = (ListView)flipper.findViewById(R.id.country_list);
        // The position indexes countryCodes, which lines up with the displayed names. The last row
        // yields null, which shows only the items without a country.
        countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                String countryCode = countryCodes.get(position);
                showScanItems(scanParams, countryCode);
            }
        });

        setCategoryText(R.id.empty_devices_category, ResourceKeys.ScanDeviceTitle, ResourceKeys.ScanDeviceDesc);
        setCategoryText(R.id.devices_category, ResourceKeys.ScanDeviceTitle, ResourceKeys.ScanDeviceDesc);
        setCategoryText(R.id.standards_category, ResourceKeys.ScanStandardsTitle, ResourceKeys.ScanStandardsDesc);
        setCategoryText(R.id.items_category, ResourceKeys.ScanItemsTitle, ResourceKeys.ScanItemsDesc);
        setCategoryText(R.id.networks_category, ResourceKeys.ScanNetworksTitle, ResourceKeys.ScanNetworksDesc);
        setCategoryText(R.id.manual_scan_category, ResourceKeys.ScanManualScanTitle, ResourceKeys.ScanManualScanDesc);
        setCategoryText(R.id.results_category, ResourceKeys.ScanResultsTitle, ResourceKeys.ScanResultsDesc);
        setCategoryText(R.id.countries_category, ResourceKeys.ScanCountryTitle, ResourceKeys.ScanCountryDesc);

        // State becomes READY only after all wiring is done. The device request is posted to the
        // window's message queue so it runs after onCreate has returned.
        state = ScanState.STATE_READY;
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                requestDevices();
            }
        });
	}

    /**
     * Builds the scan progress dialog and stores its views in fields that updateProgress and
     * showScanFinished use; those fields stay null until the first showDialog. It cannot be
     * cancelled, so it closes only through its buttons or dismissProgressDialog, and it keeps the
     * screen on while shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewSettingsProgressDialog);
        LayoutInflater inflater = getLayoutInflater();

        progressView = inflater.inflate(R.layout.scan_progress_dialog_layout, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.progress_bar);
        channelsNumText = (TextView) progressView.findViewById(R.id.channels_num);
        TextView desc = (TextView) progressView.findViewById(R.id.description);
        desc.setText(settings.translate(ResourceKeys.ScanInProgress));
        TextView scanned = (TextView) progressView.findViewById(R.id.channels_label);
        scanned.setText(settings.translate(ResourceKeys.ChannelsFound));

        abortButton = (Button)progressView.findViewById(R.id.abort_scan_button);
        abortButton.setText(settings.translate(ResourceKeys.ScanCancelButton));
				// Abort stops polling and asks the server to cancel the scan.
				abortButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        requestCancelScan(deviceId);
					}
				});
        applyButton = (Button)progressView.findViewById(R.id.apply_scan_button);
        applyButton.setText(settings.translate(ResourceKeys.ScanSaveButton));
				applyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						requestApplyScan(deviceId);
					}
				});
        detailsButton = (Button)progressView.findViewById(R.id.details_scan_button);
        detailsButton.setText(settings.translate(ResourceKeys.ScanDetailsButton));
        // Details hides the dialog and slides to the results list, which processDeviceStatus
        // filled when the scan finished.
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissProgressDialog();
                setFlipperAnimation(true);
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.result_view)));
            }
        });
        channelsLayout = (LinearLayout) progressView.findViewById(R.id.channels_layout);

        AlertDialog dialog = builder.setView(progressView)
                .setCancelable(false)
                .create();
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return dialog;
    }

    /**
     * Stops polling and the client before the base class tears down. Exceptions are ignored so
     * super.onDestroy still runs. settings is nulled, which processError checks for.
     */
    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");
        try {
            if(statusTimer != null){
                statusTimer.cancel();
                statusTimer = null;
            }
            if(client != null) {
                client.stop();
                client = null;
            }
            settings = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

	/**
	 * Only ACTION_DOWN events are handled, and any other action is consumed. Right Alt is passed
	 * on unhandled. Back moves between flipper screens according to the current one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
       if(keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
			return false;
		}
		if(KeyHelper.isBackKey(keyCode, event)){
            switch(flipper.getCurrentView().getId()) {
                // Both the manual form and the network list lead back to the items list.
                case R.id.manual_scan_view:
                case R.id.network_view:
                    setFlipperAnimation(false);
                    flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.items_view)));
                    break;
                // Back from the items list returns to the screen that led there. The country list
                // is checked last, so it wins when country codes are loaded. Otherwise the
                // standard settings form is chosen if it was used, else the standards list.
                case R.id.items_view: {
                    setFlipperAnimation(false);
                    int switchId = R.id.standards_view;
                    if(findViewById(R.id.standard_settings_view).getTag() != null)
                        switchId = R.id.standard_settings_view;
                    if(countryCodes.size() > 0)
                        switchId = R.id.countries_view;
                    flipper.setDisplayedChild(flipper.indexOfChild(findViewById(switchId)));
                    break;
                }
                // From either device screen, back leaves the activity.
                case R.id.devices_view:
                case R.id.empty_devices_view:
                    onBackPressed();
                    break;
                // The results screen needs two presses so that unsaved scan results are not left
                // by accident.
                case R.id.result_view:
                    handleBackPress();
                    break;
                // The remaining screens step back to the previous child in flipper order.
                default:
                    setFlipperAnimation(false);
                    flipper.showPrevious();
                    break;
            }
			return true;
		} 
		return false;
	}

    /**
     * Example: a press at t=10000 stores the time and shows the hint. A press at 11500 passes
     * 10000+2000 > 11500 and exits. A press at 12500 fails the test and starts a new window.
     */
    protected void handleBackPress() {
        long curTime = System.currentTimeMillis();
        if (lastBackTime + BACK_EXIT_WINDOW_MS > curTime) {
            onBackPressed();
        } else {
            lastBackTime = curTime;
            Toast.makeText(getBaseContext(), settings.translate(ResourceKeys.ScanPressBackTwice), Toast.LENGTH_SHORT).show();
        }
    }

	private void requestDevices() {
        Log.i(TAG, "requestDevices");
		if(client==null || state != ScanState.STATE_READY)
			return;
		showOrHideProgress(true);
		state = ScanState.STATE_REQUESTING_DEVICES;
		client.getDevices(new GetDevicesRequest());
	}

	/**
	 * Shows the empty screen with focus on the add-tuner link, or the device list. If a device is
	 * already scanning, polling resumes for it instead of focusing the list. Example: two devices
	 * from the server become three rows with the placeholder. Exceptions are swallowed, leaving
	 * the screen as it was.
	 */
	private void processDevices(){
        Log.i(TAG, "processDevices");
		try {
			showOrHideProgress(false);
			state = ScanState.STATE_READY;
			if (pendingResult == null || !(pendingResult instanceof Devices))
				return;
			Devices devices = (Devices) pendingResult;

            if(devices.getDeviceCount() == 0) {
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.empty_devices_view)));

                View emptyView = findViewById(R.id.empty_devices_view);
                View addTunerLink = emptyView.findViewById(R.id.add_tuner_link);
                addTunerLink.requestFocus();

            } else {
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.devices_view)));
                // placeholder entry at the top of the list that opens the add-device flow
                Device fake = new Device();
                fake.id = ADD_TUNER_DEVICE_ID;
                fake.name = settings.translate(ResourceKeys.AddNewDevice);
                fake.state = "new";
                fake.status = "idle";
                // Inserted at index 0 so the placeholder is the first row. findDevice and getCount
                // include it.
                devices.insertDevice(fake, 0);

                deviceAdapter = new DeviceAdapter(devices);
                devicesList.setAdapter(deviceAdapter);

                // The first scanning device found is the one resumed.
                String scanningDeviceId = null;
                for(int i = 0; i < devices.getDeviceCount(); ++i) {
                    if(devices.getDevice(i).isScanning()) {
                        scanningDeviceId = devices.getDevice(i).id;
                        break;
                    }
                }
                if(scanningDeviceId != null) {
                    deviceId = scanningDeviceId;
                    startStatusPolling();
                    return;
                }

                devicesList.requestFocus();
            }

		} catch (Exception e) {
		}
	}

    /**
     * Adding or deleting a device reloads the whole list. State is reset first so requestDevices
     * is accepted.
     */
    protected void processDeleteDevice() {
        state = ScanState.STATE_READY;
        showOrHideProgress(false);
        requestDevices();
    }

    protected void processAddDevice() {
        state = ScanState.STATE_READY;
        showOrHideProgress(false);
        requestDevices();
    }

    /**
     * Removes the provider just dropped from the local device copy, then drops the next first
     * provider until none remain, then reloads devices. Example: providers [A, B]: drop A, remove
     * A, networkId becomes B, drop B, remove B, list empty, reload. State is set READY first so
     * each chained request passes the guard.
     */
    protected void processDeleteProvider() {
        state = ScanState.STATE_READY;
        showOrHideProgress(false);
        Device device = deviceAdapter.findDevice(deviceId);
        if(device != null && device.providers != null && device.providers.size() > 0) {
            for(int i = 0; i < device.providers.size(); ++i) {
                if(device.providers.get(i).providerId.equals(networkId)) {
                    device.providers.remove(i);
                    break;
                }
            }
            if(device.providers.size() > 0) {
                networkId = device.providers.get(0).providerId;
                requestDeleteProvider(deviceId, networkId);
            } else {
                requestDevices();
            }
        }
    }

    /**
     * Sends the device's settings container as XML to ParamContainerActivity. The edited values
     * return in onActivityResult under REQUEST_DEVICE_SETTINGS_CODE and go to
     * requestUpdateDeviceSettings.
     */
    private void processGetDeviceSettings() {
        Log.i(TAG, "processGetDeviceSettings");
        showOrHideProgress(false);
        state = ScanState.STATE_READY;
        if (pendingResult == null || !(pendingResult instanceof DeviceSettings)) return;
        DeviceSettings deviceSettings = (DeviceSettings) pendingResult;
        Intent intent = new Intent(this, ParamContainerActivity.class);
        intent.putExtra("container", XmlSerializer.toXml(deviceSettings.container));
        startActivityForResult(intent, REQUEST_DEVICE_SETTINGS_CODE);
    }

    private void processSetDeviceSettings() {
        Log.i(TAG, "processSetDeviceSettings");
        showOrHideProgress(false);
        state = ScanState.STATE_READY;
    }

    /**
     * Params come from the template editor opened by processDeviceTemplates. processAddDevice
     * reloads the list on success.
     */
    protected void requestCreateDevice(ConciseParamMap params) {
        Log.i(TAG, "RequestCreateDevice");
        if(client == null || state != ScanState.STATE_READY) return;
        state = ScanState.STATE_REQUESTING_ADD_DEVICE;
        showOrHideProgress(true);
        client.createManualDevice(new ManualDevice(params));
    }

    protected void requestDeleteDevice(String deviceToDelete) {
        Log.i(TAG, "RequestDeleteDevice" + deviceToDelete);
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        state = ScanState.STATE_REQUESTING_DELETE_DEVICE;
        showOrHideProgress(true);    //show spinner
        client.deleteManualDevice(new ManualDeviceName(deviceToDelete));
    }
    
    protected void requestDeleteProvider(String deviceId, String providerId) {
        Log.i(TAG, "RequestDeleteProvider" + deviceId + ", " + providerId);
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        state = ScanState.STATE_REQUESTING_DELETE_PROVIDER;
        showOrHideProgress(true);    //show spinner
        client.dropProviderOnDevice(new DropProvider(deviceId, providerId));
    }

    private void requestDeviceSettings(String deviceId) {
        Log.i(TAG, "requestDeviceSettings " + deviceId);
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        showOrHideProgress(true);
        state = ScanState.STATE_REQUESTING_DEVICE_SETTINGS;
        client.getDeviceSettings(new DeviceSettings2(deviceId));
    }

    private void requestUpdateDeviceSettings(String deviceId, ConciseParamMap params) {
        Log.i(TAG, "RequestSetDeviceSettings " + deviceId);
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        showOrHideProgress(true);    //show spinner
        state = ScanState.STATE_SETTINGS_DEVICE_SETTINGS;
        client.setDeviceSettings(new DeviceSettings3(deviceId, params));
    }

    /**
     * Runs for every status callback. A failed rescan-settings fetch falls back to a rescan with
     * an empty parameter map. Any other failure returns to READY, closes the progress dialog and
     * shows the translated status text, unless settings has been cleared by onDestroy.
     */
    public void processError() {
        showOrHideProgress(false);
        if(state == ScanState.STATE_REQUESTING_RESCAN_SETTINGS) {
            state = ScanState.STATE_READY;
            requestRescanProvider(deviceId, networkId, new ConciseParamMap());
        } else {
            state = ScanState.STATE_READY;
            dismissProgressDialog();
            if(settings != null)
                Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows no spinner because it is driven by the polling timer rather than by the user.
     */
    private void requestDeviceStatus(String deviceId)
    {
        Log.i(TAG, "requestDeviceStatus " + deviceId);
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        state = ScanState.STATE_DEVICE_STATUS;
        client.getDeviceStatus(new GetDeviceStatus(deviceId));
    }

    private void requestDeviceTemplates()
    {
        Log.i(TAG, "requestDeviceTemplates ");
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        showOrHideProgress(true);   //show spinner
        state = ScanState.STATE_REQUESTING_DEVICE_TEMPLATES;
        client.getDeviceTemplates(new GetDeviceTemplatesRequest());
    }

    /**
     * Renames the template container to the translated "add device" title before handing it to the
     * editor. The result returns under REQUEST_DEVICE_TEMPLATE.
     */
    private void processDeviceTemplates() {
        Log.i(TAG, "processDeviceTemplates");
        showOrHideProgress(false);
        state = ScanState.STATE_READY;
        if (pendingResult == null || !(pendingResult instanceof DeviceTemplates)) return;
        DeviceTemplates templates = (DeviceTemplates) pendingResult;
        templates.container.name = settings.translate(ResourceKeys.AddNewDevice);
        Intent intent = new Intent(this, ParamContainerActivity.class);
        intent.putExtra("container", XmlSerializer.toXml(templates.container));
        startActivityForResult(intent, REQUEST_DEVICE_TEMPLATE);
    }

    /**
     * Shows no spinner of its own; processNetworks hides any spinner once the list arrives.
     */
    private void requestNetworks(String deviceId)
    {
        Log.i(TAG, "requestNetworks " + deviceId);
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        state = ScanState.STATE_REQUESTING_NETWORKS;
        client.getNetworks(new GetNetworks(deviceId));
    }

    private void requestApplyScan(String deviceId)
    {
        Log.i(TAG, "requestApplyScan " + deviceId);
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        state = ScanState.STATE_APPLY_SCAN;
        showOrHideProgress(true);    //show spinner
	client.applyScan(new ApplyScan(deviceId));
    }

    /**
     * The timer is cancelled before the state check, so polling stops even when the cancel request
     * cannot be sent.
     */
    private void requestCancelScan(String deviceId)
    {
        Log.i(TAG, "requestCancelScan " + deviceId);
        if(statusTimer !=null) statusTimer.cancel();
        if(client == null || state != ScanState.STATE_READY) return;    //we assume that only one command at a time should be processed
        state = ScanState.STATE_CANCEL_SCAN;
        showOrHideProgress(true);
        client.cancelScan(new CancelScanRequest(deviceId));
    }

	private void requestScanners(String deviceId) {
		Log.i(TAG, "requestScanners " + deviceId);
		if(client==null || state != ScanState.STATE_READY)
			return;
		
		showOrHideProgress(true);
		state = ScanState.STATE_REQUESTING_SCANNERS;
		client.getScanners(new GetScannersRequest(deviceId));
	}

	private void requestRescanSettings(String deviceId, String provider) {
		Log.i(TAG, "requestRescanSettings " + deviceId + ", " + provider);
		if(client==null || state != ScanState.STATE_READY)
			return;
		
		showOrHideProgress(true);
		state = ScanState.STATE_REQUESTING_RESCAN_SETTINGS;
		client.getRescanSettings(new RescanProviderSettings(deviceId, provider));
	}

	/**
	 * Provider scans, manual scans and network scans each open the progress dialog with value 0,
	 * which makes it indeterminate with the channel count hidden, before sending.
	 */
	private void requestStartScanByProvider(String deviceId, String provider, Bundle params) {
		Log.i(TAG, "requestStartScanByProvider " + deviceId + " " + provider);
		if(client==null || state != ScanState.STATE_READY)
			return;
		updateProgress(true, 0, 0);
		state = ScanState.STATE_START_SCAN;
        // The provider id is added under KEY_PROVIDER alongside any collected field values in the
        // same bundle.
        params.putString(StartScanRequest.KEY_PROVIDER, provider);
		client.startScan(new StartScanRequest(deviceId, params));
	}

	private void requestStartScanByManual(String deviceId, String provider, Bundle params) {
		Log.i(TAG, "requestStartScanByManual " + deviceId + " " + provider);
		if(client==null || state != ScanState.STATE_READY)
			return;
		updateProgress(true, 0, 0);
		state = ScanState.STATE_START_SCAN;
        params.putString(StartScanRequest.KEY_PROVIDER, provider);
		client.startScan(new StartScanRequest(deviceId, params));
	}

    /**
     * The params come either from the rescan editor or are an empty map when the provider has no
     * parameters or its settings fetch failed.
     */
    private void requestRescanProvider(String deviceId, String provider, ConciseParamMap params) {
		Log.i(TAG, "requestRescanProvider " + deviceId + " " + provider);
		if(client==null || state != ScanState.STATE_READY)
			return;
		updateProgress(true, 0, 0);
		state = ScanState.STATE_RESCAN_PROVIDER;
		client.rescanProvider(new RescanProviderRequest(deviceId, provider, params));
    }

	/**
	 * Unlike the other start-scan requests, the bundle holds only the network id.
	 */
	private void requestStartScanByNetwork(String deviceId, String network)
	{
		Log.i(TAG, "requestStartScanByNetwork " + deviceId + " " + network);
		if(client==null || state != ScanState.STATE_READY)
			return;
		updateProgress(true, 0, 0);
		state = ScanState.STATE_START_SCAN;
        Bundle params = new Bundle();
        params.putString(StartScanRequest.KEY_NETWORK, network);
		client.startScan(new StartScanRequest(deviceId, params));
	}

	/**
	 * Advances the flipper one screen, from devices to standards, before checking the result. Each
	 * scanner tree is sorted so the lists and forms built from it appear ordered.
	 */
	private void processScanners() {
		Log.i(TAG, "processScanners");
		try {
			setFlipperAnimation(true);
			flipper.showNext();
			showOrHideProgress(false);
			state = ScanState.STATE_READY;
			if (pendingResult == null || !(pendingResult instanceof Scanners))
				return;
			Scanners scanners = (Scanners) pendingResult;
            for(Scanners.Scanner2 scanner: scanners.getScanners())
			    scanner.sortRecursively();
			ArrayAdapter<Scanners.Scanner2> adapter = new ArrayAdapter<Scanners.Scanner2>(this, R.layout.scan_list_item_1, scanners.getScanners());
			scannersList.setAdapter(adapter);
			scannersList.requestFocus();
		} catch (Exception e) {
		}
	}

    /**
     * Gathers the distinct country codes of the section's LocalizedValue children and sorts them
     * by display name in the default locale, adding a final "not listed" row with a null code.
     * With no codes it skips the country screen. Example: codes {DE, AT} in an English locale
     * become Austria, Germany, giving countryCodes [AT, DE, null].
     */
    private void loadCountries(Scanners.Section scanParams)
    {
	    HashSet<String> codes = new HashSet<String>();
    	for(Scanners.Node node : scanParams.getChildren())
        {
			if(node instanceof Scanners.LocalizedValue){
    			String countryCode = ((Scanners.LocalizedValue)node).country;
    			if(countryCode == null) continue;
    			codes.add(countryCode);
    		}
        }
    	// Cleared before refilling so that codes from an earlier section do not linger; back
    	// navigation from the items list depends on its size.
    	countryCodes.clear();
    	if(codes.size() > 0) {
    		List<Map.Entry<String, String>> tempList = new LinkedList<Map.Entry<String, String>>();
    		for(String code : codes) {
    			Locale locale = new Locale("", code);
    			String name = locale.getDisplayCountry();
    			Map.Entry<String, String> element = new AbstractMap.SimpleEntry<String, String>(code, name);
    			tempList.add(element);
    		}
    		Collections.sort(tempList, new Comparator<Map.Entry<String, String>>() {
		        @Override
		        public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
		            return a.getValue().compareTo(b.getValue());
		        }
		    });

	    	ArrayList<String> countryNames = new ArrayList<String>();
	    	for(Map.Entry<String, String> pair : tempList) {
	    		countryCodes.add(pair.getKey());
	    		countryNames.add(pair.getValue());
	    	}
    		countryCodes.add(null);
    		countryNames.add(settings.translate(ResourceKeys.ScanCountryNotListed));
			showCountryList(countryNames, scanParams);
	    	
    	} else {
			showScanItems(scanParams, null);
    	}
    }

    /**
     * Lists a section's children for the chosen country. Containers are always kept.
     * LocalizedValues are kept only when their country matches: with code DE, a DE item stays,
     * while AT and country-less items are skipped. With a null code only country-less items stay.
     */
    private void showScanItems(Scanners.Section scanParams, String countryCode)
    {
    	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	    scanItemsById.clear();
		String desc = null;
		for(Scanners.Node node : scanParams.getChildren())
        {
    		HashMap<String, String> item = new HashMap<String, String>();
    		item.put("id", node.id);
    		item.put("name", node.name);
    		if(node instanceof Scanners.Container) {
                item.put("container", "yes");
				desc = ((Scanners.Container)node).description;
			}
    		if(node instanceof Scanners.LocalizedValue){
    			desc = ((Scanners.LocalizedValue)node).description;
    			String countryCodeItem = ((Scanners.LocalizedValue)node).country;
    			if((countryCode == null && countryCodeItem != null) ||
    				(countryCode != null && (countryCodeItem == null || !countryCode.equals(countryCodeItem)))) continue;
    			if(countryCodeItem != null)
    			    item.put("country", countryCodeItem);
    		}
    		if(desc != null) item.put("desc", desc);
    		items.add(item);
            // Only nodes that are displayed are mapped, so the click lookup matches what is on
            // screen.
            scanItemsById.put(node.id, node);
        }
		// Containers sort first, then entries with a country before those without, and entries in
		// the same group are ordered by name.
		Collections.sort(items, new Comparator<HashMap<String, String>>() {
		    @Override
		    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
		        if(a.containsKey("container")) return -1;
		        if(b.containsKey("container")) return 1;
		        if(a.containsKey("country") == b.containsKey("country"))
		            return a.get("name").compareTo(b.get("name"));
		        if(!a.containsKey("country") && b.containsKey("country")) return 1;
		        if(a.containsKey("country") && !b.containsKey("country")) return -1;
		        return 0;
		    }
		});

    	// Each row shows the node's name and, when one was found, its description.
    	SimpleAdapter adapter = new SimpleAdapter(
	                context,
	                items, R.layout.scan_list_item_2,
	                new String[] {"name", "desc"},
	                new int[] {R.id.text1, R.id.text2 }
	            );
    	itemsList.setAdapter(adapter);
		itemsList.requestFocus();
    	setFlipperAnimation(true);
 		flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.items_view)));
    }

	/**
	 * true loads the forward slide animations; false loads the reversed pair used when going back.
	 */
	protected void setFlipperAnimation(Boolean isSlide){
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, (isSlide? R.anim.scan_in: R.anim.scan_in_rev)));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, (isSlide? R.anim.scan_out: R.anim.scan_out_rev)));
	}
	
	/**
	 * Result 0 means the scan failed: the dialog closes and a toast is shown. Result 1 means the
	 * scan started, and polling begins. Result 2 means the device joined a scan already running:
	 * the app shows a toast, returns to the device list and reloads it.
	 */
	private void processStartScan() {
		Log.i(TAG, "processStartScan");
		try {
			state = ScanState.STATE_READY;
			if (pendingResult == null || !(pendingResult instanceof StartScanResponse))
				return;
			StartScanResponse response = (StartScanResponse) pendingResult;
            if(response.result == 0) {
                updateProgress(false, 0, 0);
    			Toast.makeText(this, settings.translate(ResourceKeys.StatusFailed), Toast.LENGTH_LONG).show();
            } else if(response.result == 1) {
			    startStatusPolling();
            } else if(response.result == 2) {
                updateProgress(false, 0, 0);
                Toast.makeText(this, settings.translate(ResourceKeys.DevicesScanJoined), Toast.LENGTH_LONG).show();
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.devices_view)));
                requestDevices();
            }
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the network list and hides the spinner. Each row is a Networks.Network, which the
	 * click handler reads back by position.
	 */
	@SuppressWarnings("unchecked")
	private void processNetworks(){
		Log.i(TAG, "processNetworks");
		try {
			state = ScanState.STATE_READY;
			if (pendingResult == null || !(pendingResult instanceof Networks))
				return;
			Networks networks = (Networks) pendingResult;
			ArrayAdapter<Networks.Network> adapter = new ArrayAdapter<Networks.Network>(context, R.layout.scan_list_item_1, networks.getNetworks());
			networksList.setAdapter(adapter);
			networksList.requestFocus();
			showOrHideProgress(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds one row per setting. A Selection row cycles through its values on click. Any other
	 * setting is treated as an Edit that opens a text dialog. View tags store field id, type and
	 * current value for collectFieldValues. The root tag records the scanner for the standard
	 * form, or null for the manual form. Each Selection needs at least one value.
	 */
	private void showManualScanForm(int viewId, int containerId, int categoryId, Scanners.Container container, Object rootContainer) {
		setFlipperAnimation(true);
		flipper.setDisplayedChild(flipper.indexOfChild(findViewById(viewId)));
		findViewById(viewId).setTag(rootContainer);
		setCategoryText(categoryId, container.name, container.description);
		LinearLayout fieldsLayout = (LinearLayout) findViewById(containerId);
        // Rows from an earlier form are removed so fields do not pile up.
        if(fieldsLayout.getChildCount() > 0) fieldsLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for(Scanners.Setting setting : container.getChildren())
        {
            View settingView;
        	if(setting instanceof Scanners.Selection) {
        		Scanners.Selection selection = (Scanners.Selection)setting;
			    settingView = inflater.inflate(R.layout.settings_spinner_layout, null, false);
	            TextView title = (TextView) settingView.findViewById(R.id.title_text);
	            title.setText(setting.name);
	            settingView.setTag(R.string.scan_manual_field_type, "select");
	            ArrayList<Scanners.Setting> values = selection.getValues();
	            settingView.setTag(R.string.scan_manual_field_values, values);
	            TextView spinnerLabel = (TextView) settingView.findViewById(R.id.spinner_label);
	            // The first value is the initial choice, and index 0 is stored so the click
	            // handler knows where to continue.
	            Scanners.Setting currentValue = values.get(0);
	            spinnerLabel.setText(currentValue.name);
	            settingView.setTag(R.string.scan_manual_field_value_index, Integer.valueOf(0));
	            settingView.setTag(R.string.scan_manual_field_value, currentValue.id);
	            settingView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
	                	ArrayList<Scanners.Setting> values = (ArrayList<Scanners.Setting>) view.getTag(R.string.scan_manual_field_values);
		                // Example: with 3 values and the stored index 2, the next index 3 exceeds
		                // 2, so it wraps to 0.
		                int nextIndex = (Integer)view.getTag(R.string.scan_manual_field_value_index);
		                nextIndex = nextIndex + 1;
		                if((values.size() - 1) < nextIndex) nextIndex = 0;
		                TextView spinnerLabel = (TextView) view.findViewById(R.id.spinner_label);
	                	Scanners.Setting nextValue = values.get(nextIndex);
	                	spinnerLabel.setText(nextValue.name);
	                	view.setTag(R.string.scan_manual_field_value_index, Integer.valueOf(nextIndex));
						view.setTag(R.string.scan_manual_field_value, nextValue.id);
		            }
	            });
        	} else {
        		Scanners.Edit edit = (Scanners.Edit)setting;
			    settingView = inflater.inflate(R.layout.settings_spinner_layout, null, false);
	            TextView title = (TextView) settingView.findViewById(R.id.title_text);
	            title.setText(setting.name);
	            CustomTextView spinnerLabel = (CustomTextView) settingView.findViewById(R.id.spinner_label);
	            spinnerLabel.setText(edit.value);
	            // The Edit's format becomes the field type. "number" brings up a numeric keyboard,
	            // and any type other than "select" is read back from the label text.
	            settingView.setTag(R.string.scan_manual_field_type, edit.format);
	            settingView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
	        			final CustomTextView label = (CustomTextView)view.findViewById(R.id.spinner_label);
	        			TextInputDialog dialog = new TextInputDialog(context, "", settings.translate(ResourceKeys.DlgButtonOk), settings.translate(ResourceKeys.DlgButtonCancel ));
	        				dialog.setInputListener(new TextInputDialog.InputListener() {
	        				@Override
	        				public void onInput(boolean okPressed, String value) {
	        					if(okPressed){
	        						label.setText(value);
	        					}
	        				}
	        			});
	        			// The dialog opens with the label's current text as its initial value;
	        			// only OK writes the entered text back.
	        			dialog.show((view.getTag(R.string.scan_manual_field_type).toString().equals("number")? InputType.TYPE_CLASS_NUMBER: InputType.TYPE_CLASS_TEXT), label.getText().toString());
		            }
	            });
        	}
		    settingView.setTag(R.string.scan_manual_field_id, setting.id);
            // Rows take focus for D-pad navigation but not in touch mode.
            settingView.setFocusable(true);
            settingView.setFocusableInTouchMode(false);
	        
	        fieldsLayout.addView(settingView);
        }
	}

    /**
     * Each row becomes one entry keyed by its field id. Select rows give the stored value id, and
     * other rows give their label text. Example: a select row showing its second value gives that
     * value's id, not its displayed name.
     */
    private void collectFieldValues(int layoutId, Bundle params) {
        LinearLayout layout = (LinearLayout) findViewById(layoutId);
        for(int i = 0; i < layout.getChildCount(); ++i) {
            View child = layout.getChildAt(i);
            String value;
            if(((String) child.getTag(R.string.scan_manual_field_type)).equals("select"))
                value = (String)child.getTag(R.string.scan_manual_field_value);
            else {
                CustomTextView label = (CustomTextView)child.findViewById(R.id.spinner_label);
                value = label.getText().toString();
            }
            params.putString((String)child.getTag(R.string.scan_manual_field_id), value);
        }
    }
	
	/**
	 * Preselects the device locale's country when it is present, else the "not listed" row.
	 * Example: locale FR against [AT, DE, null] selects index 2.
	 */
	private void showCountryList(ArrayList<String> countries, Scanners.Section scanParams) {
		this.scanParams = scanParams;
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.scan_list_item_1, countries);
		countriesList.setAdapter(adapter);
		String countryCode = Locale.getDefault().getCountry();
		int defaultCountryIndex = countryCodes.contains(countryCode)?
			countryCodes.indexOf(countryCode):
				countryCodes.indexOf(null);
		countriesList.requestFocus();
		countriesList.setSelection(defaultCountryIndex);
        setFlipperAnimation(true);
		flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.countries_view)));
	}

    /**
     * The placeholder opens the template editor. For a real device the menu shows search when
     * XStream is true, setup when it has settings and XStream, delete when it can be deleted, and
     * reset and rescan only when it has providers, with rescan also needing XStream. Null Booleans
     * count as false.
     */
    protected void onDeviceSelected(String selectedDeviceId) {
        Device device = deviceAdapter.findDevice(selectedDeviceId);
        if(device.id.equals(ADD_TUNER_DEVICE_ID)) {
            requestDeviceTemplates();
        } else {
            Device parent = deviceAdapter.findDevice(device.id);
            navigator.setActionVisible(navigator.ACTION_SEARCH_CHANNELS, device.getXStream());
            navigator.setActionVisible(navigator.ACTION_SETUP_DEVICE, (parent.hasSettings != null ? parent.hasSettings : false) && device.getXStream() );
            navigator.setActionVisible(navigator.ACTION_DELETE_DEVICE, (parent.canBeDeleted != null ? parent.canBeDeleted : false) );
            navigator.setActionVisible(navigator.ACTION_RESET_CHANNELS, parent.providers != null && parent.providers.size() > 0);
            navigator.setActionVisible(navigator.ACTION_SCAN_CHANNELS, parent.providers != null && parent.providers.size() > 0 && device.getXStream());
            navigator.deviceId = device.id;
            navigator.show();
        }
	}

    /**
     * Wraps the Devices list including the placeholder row. findDevice is a linear search that
     * returns the first matching id or null.
     */
    private class DeviceAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Devices devices;
        public DeviceAdapter(Devices devices) {
            inflater = getLayoutInflater();
            this.devices = devices;
        }

        protected Device findDevice(String deviceId) {
            for(int i = 0; i < devices.getDeviceCount(); ++i) {
                if(devices.getDevice(i).id.equals(deviceId)) return devices.getDevice(i);
            }
            return null;
        }

        @Override
        public int getCount() {
            return devices.getDeviceCount();
        }

        @Override
        public Object getItem(int position) {
            return devices.getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given. For a real device the description lists provider ids
         * joined by commas: providers A and B give "A, B". The row tag is the device id that the
         * click handler reads. Rows are not focusable so the ListView handles selection.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_link_layout, parent, false);
            }

            Device         device   = (Device     ) getItem(position);
    		String title = null, desc = null;
            if(device.id.equals(ADD_TUNER_DEVICE_ID)) {
                title = settings.translate(ResourceKeys.AddNewDevice);
                desc = settings.translate(ResourceKeys.AddNewDeviceDesc);
            } else {
                title = device.isMissing() ? settings.translate(ResourceKeys.MissingDevice) : device.name;
                if(device.providers != null && device.providers.size() > 0) {
                    desc = "";
                    for(int i = 0; i < device.providers.size(); ++i) {
                        if(!desc.isEmpty()) desc = desc + ", ";
                        desc = desc + device.providers.get(i).providerId;
                    }
                } else {
                    desc = settings.translate(ResourceKeys.DeviceWithoutChannels);
                }
            }
            TextView titleText  = (TextView ) convertView.findViewById(R.id.title_text);
            titleText.setText(title);
            TextView descText   = (TextView ) convertView.findViewById(R.id.desc_text);
            descText.setText(desc);
            convertView.setTag(device.id);
            convertView.setFocusable(false);
            convertView.setFocusableInTouchMode(false);

            return convertView;
        }
    }

    /**
     * Stores the status for processError, which runs on the UI thread because the callback may
     * come from another thread.
     */
    @Override
	public void onStatus(String command, final StatusCode status) {
		lastStatus = status;
runOnUiThread(new Runnable() {
            @Override
            public void run() {
				processError();
			}
		});
	}

	/**
	 * pendingResult is set before posting. The handler is chosen by the state at the time the
	 * runnable runs, and data arriving in READY or NONE is ignored.
	 */
	@Override
	public void onData(String command, Object data) {
		pendingResult = data;
runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state == ScanState.STATE_REQUESTING_DEVICES) {
                    processDevices();
                } else if(state == ScanState.STATE_REQUESTING_SCANNERS) {
                    processScanners();
                } else if(state == ScanState.STATE_REQUESTING_NETWORKS) {
                    processNetworks();
                } else if(state == ScanState.STATE_START_SCAN) {
                    processStartScan();
                } else if(state == ScanState.STATE_RESCAN_PROVIDER) {
                    processRescanProvider();
                } else if(state == ScanState.STATE_REQUESTING_RESCAN_SETTINGS) {
                    processRescanSettings();
                } else if(state == ScanState.STATE_APPLY_SCAN) {
                    processApplyScan();
                } else if(state == ScanState.STATE_CANCEL_SCAN) {
                    processCancelScan();
                } else if(state == ScanState.STATE_DEVICE_STATUS) {
                    processDeviceStatus();
                } else if(state == ScanState.STATE_REQUESTING_ADD_DEVICE) {
                    processAddDevice();
                } else if(state == ScanState.STATE_REQUESTING_DELETE_DEVICE) {
                    processDeleteDevice();
                } else if(state == ScanState.STATE_REQUESTING_DEVICE_SETTINGS) {
                    processGetDeviceSettings();
                } else if(state == ScanState.STATE_SETTINGS_DEVICE_SETTINGS) {
                    processSetDeviceSettings();
                } else if(state == ScanState.STATE_REQUESTING_DELETE_PROVIDER) {
                    processDeleteProvider();
                } else if(state == ScanState.STATE_REQUESTING_DEVICE_TEMPLATES) {
                    processDeviceTemplates();
                }
            }
        });
	}

    /**
     * Each editor returns its values as "parameters" XML, deserialized into a ConciseParamMap. A
     * result other than OK sends nothing, so cancelling the rescan editor skips the rescan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_DEVICE_TEMPLATE) {
            if(resultCode == RESULT_OK) {
                String paramList = data.getExtras().getString("parameters");
                ConciseParamMap params = (ConciseParamMap) XmlSerializer.fromXml(paramList, ConciseParamMap.class);
                requestCreateDevice(params);
            }
        } else if(requestCode == REQUEST_DEVICE_SETTINGS_CODE) {
            if(resultCode == RESULT_OK) {
                String paramList = data.getExtras().getString("parameters");
                ConciseParamMap params = (ConciseParamMap) XmlSerializer.fromXml(paramList, ConciseParamMap.class);
                requestUpdateDeviceSettings(deviceId, params);
            }
        } else if(requestCode == REQUEST_RESCAN_PARAMS) {
            if(resultCode == RESULT_OK) {
                String paramList = data.getExtras().getString("parameters");
                ConciseParamMap params = (ConciseParamMap) XmlSerializer.fromXml(paramList, ConciseParamMap.class);
                requestRescanProvider(deviceId, networkId, params);
            }
        }
    }
    
    /**
     * Renders li as a new line with a tab and a bullet, and adds a line break after a closing ul.
     */
    public class ListTagHandler implements Html.TagHandler {
	    @Override
	    public void handleTag(final boolean opening, final String tag, final Editable output,
	                          final XMLReader xmlReader) {
	        if (tag.equals("ul") && !opening){ 
	        	output.append("\n");
	        }
	        if (tag.equals("li") && opening) {
	            output.append("\n\t\u2022 ");
	        }
	    }
	}

    /**
     * Each item is inserted at index 0, so the menu shows them in reverse order of insertion:
     * search, rescan, reset, setup, delete.
     */
    private class DeviceActionMenu extends ActionPane {

        public DeviceActionMenu(BaseActivity activity, ActionPaneListener listener) {
            super(activity, listener);
        }
        /**
         * Set by onDeviceSelected before show, and read back by onActionSelected.
         */
        public String deviceId;

        public static final int ACTION_SEARCH_CHANNELS = 500;
        public static final int ACTION_RESET_CHANNELS = 502;
        public static final int ACTION_DELETE_DEVICE = 503;
        public static final int ACTION_SETUP_DEVICE = 501;
        public static final int ACTION_SCAN_CHANNELS = 504;

        /**
         * Overridden empty so the pane has no navigation entry.
         */
        @Override
        protected void addNavigateAction() {
        }

        @Override
        protected void addActions() {
            ActionPane.ActionItem deleteDevice = new ActionPane.ActionItem();
            deleteDevice.labelKey = settings.translate(ResourceKeys.DevicesDelete);
            deleteDevice.actionId = ACTION_DELETE_DEVICE;
            deleteDevice.iconNormal = R.drawable.tvm_delete_device_icon_normal;
            deleteDevice.iconHover = R.drawable.tvm_delete_device_icon_hover;
            items.add(0, deleteDevice);

            ActionPane.ActionItem setupDevice = new ActionPane.ActionItem();
            setupDevice.labelKey = settings.translate(ResourceKeys.DevicesSettings);
            setupDevice.actionId = ACTION_SETUP_DEVICE;
            setupDevice.iconNormal = R.drawable.tvm_settings_icon_normal;
            setupDevice.iconHover = R.drawable.tvm_settings_icon_hover;
            items.add(0, setupDevice);

            ActionPane.ActionItem resetChannels = new ActionPane.ActionItem();
            resetChannels.labelKey = settings.translate(ResourceKeys.DevicesResetChannels);
            resetChannels.actionId = ACTION_RESET_CHANNELS;
            resetChannels.iconNormal = R.drawable.tvm_delete_icon_normal;
            resetChannels.iconHover = R.drawable.tvm_delete_icon_hover;
            items.add(0, resetChannels);

            ActionPane.ActionItem scanChannels = new ActionPane.ActionItem();
            scanChannels.labelKey = settings.translate(ResourceKeys.DevicesRescanChannels);
            scanChannels.actionId = ACTION_SCAN_CHANNELS;
            scanChannels.iconNormal = R.drawable.tvm_refresh_icon_normal;
            scanChannels.iconHover = R.drawable.tvm_refresh_icon_hover;
            items.add(0, scanChannels);

            ActionPane.ActionItem searchChannels = new ActionPane.ActionItem();
            searchChannels.labelKey = settings.translate(ResourceKeys.DevicesScanChannels);
            searchChannels.actionId = ACTION_SEARCH_CHANNELS;
            searchChannels.iconNormal = R.drawable.tvm_search_icon_normal;
            searchChannels.iconHover = R.drawable.tvm_search_icon_hover;
            items.add(0, searchChannels);
        }
    }

    /**
     * Only a Boolean true closes the activity, with RESULT_OK and SCAN_APPLY_KEY set. Any other
     * reply just returns state to READY.
     */
    private void processApplyScan() {
        try
        {
            state = ScanState.STATE_READY;
    	    if(pendingResult != null && pendingResult instanceof Boolean)
                if((Boolean)pendingResult)
                {
                    Intent intent = new Intent();
                    intent.putExtra(SCAN_APPLY_KEY, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
        }
        catch (Exception e) { }
    }

    /**
     * Returns from the network list to the items list. If the scan had already finished,
     * cancelling discards the results and closes with RESULT_CANCELED. Otherwise it shows a toast
     * and closes the dialog and spinner.
     */
    private void processCancelScan() {
        state = ScanState.STATE_READY;
		if(flipper.getCurrentView().getId() == R.id.network_view){
		    setFlipperAnimation(false);
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.items_view)));
		}
        if(scanFinishedFlag) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			Toast.makeText(this, settings.translate(ResourceKeys.StatusCanceled), Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            showOrHideProgress(false);
        }
    }

    /**
     * Handles three statuses: scanning updates the dialog; scan_finished stops polling, shows the
     * finished dialog and fills the results; networks_scanned stops polling and moves to the
     * network list. Example: progress 40 with 12 channels gives a determinate bar at 40 and a
     * visible "12". Exceptions are swallowed.
     */
    private void processDeviceStatus() {
        Log.i(TAG, "processDeviceStatus");
        try
        {
            state = ScanState.STATE_READY;
            if(pendingResult != null && pendingResult instanceof DeviceStatus)
            {
                DeviceStatus status = (DeviceStatus)pendingResult;
                // While scanning, progress drives the progress bar and channelsFound is shown
                // as the channel count, matching updateProgress's value and channels parameters.
                if(status.status.equalsIgnoreCase("scanning")) {
                    Log.i(TAG, "Scan progress: " + status.progress.toString());
                    updateProgress(true, status.progress.intValue(), status.channelsFound.intValue());
                } else if(status.status.equalsIgnoreCase("scan_finished")) {
                    Log.i(TAG, "Scan finished");
                    statusTimer.cancel();
                    // Progress is forced to 100 so the bar looks complete whatever the last
                    // reported value was.
                    updateProgress(true, 100, status.channelsFound.intValue());
                    showScanFinished();
                    scanFinishedFlag = true;
                    // The results list is filled only when channels were found; otherwise it keeps
                    // its empty message.
                    if(status.channelsFound.intValue() > 0) {
                        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                        for(DeviceStatus.StatusItem item : status.getItems())
                        {
                            HashMap<String, String> catalogItem = new HashMap<String, String>();
                            catalogItem.put("name", item.label);
                            catalogItem.put("channels", item.value);
                            items.add(catalogItem);
                        }
                        SimpleAdapter adapter = new SimpleAdapter(this, items,
                                R.layout.scan_list_item_2_wselect,
                                new String[]{"name", "channels"},
                                new int[]{R.id.text1, R.id.text2});
                        resultsList.setAdapter(adapter);
                    }
                } else if(status.status.equalsIgnoreCase("networks_scanned")) {
                    Log.i(TAG, "Networks scanned");
                    updateProgress(false, 0, 0);
		            statusTimer.cancel();
                    // The network list is requested after state is READY again and the timer is
                    // stopped, so the request passes the guard.
                    requestNetworks(deviceId);
                    setFlipperAnimation(true);
                    flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.network_view)));
                }
            }
        }
        catch (Exception e) { }
    }

    /**
     * Switches the open dialog to its finished look, with a full determinate bar and visible
     * details and apply buttons. Apply gets focus so one key press saves the scan.
     */
    private void showScanFinished() {
        Log.i(TAG, "scanFinished");
        TextView desc = (TextView) progressView.findViewById(R.id.description);
        desc.setText(settings.translate(ResourceKeys.ScanCompleted));
        progressBar.setIndeterminate(false);
        progressBar.setProgress(100);
        progressBar.setMax(100);
        detailsButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.VISIBLE);
        applyButton.requestFocus();
    }

    /**
     * When the provider settings include any selection or edit, they open in the editor and the
     * rescan continues from onActivityResult under REQUEST_RESCAN_PARAMS. Otherwise the rescan
     * starts at once with an empty map. The local settings variable hides the field of the same
     * name inside this block.
     */
    private void processRescanSettings() {
        Log.i(TAG, "processRescanSettings");
	    boolean hasParameters = false;
        showOrHideProgress(false);
        state = ScanState.STATE_READY;
        if(pendingResult != null && pendingResult instanceof ProviderSettings) {
            ProviderSettings settings = (ProviderSettings)pendingResult;
            if(settings.container != null &&
                ((settings.container.selections != null && settings.container.selections.size() > 0) || 
                (settings.container.edits != null && settings.container.edits.size() > 0))) {
	            hasParameters = true;
                Intent intent = new Intent(this, ParamContainerActivity.class);
                intent.putExtra("container", XmlSerializer.toXml(settings.container));
                startActivityForResult(intent, REQUEST_RESCAN_PARAMS);
            }
        }
        if(!hasParameters) {
            requestRescanProvider(deviceId, networkId, new ConciseParamMap());
        }
    }

    /**
     * A true reply starts polling in the same way startStatusPolling does, with the finished flag
     * reset.
     */
    private void processRescanProvider() {
        Log.i(TAG, "processRestartProvider");
        try
        {
            state = ScanState.STATE_READY;
    	    if(pendingResult != null && pendingResult instanceof Boolean)
                if((Boolean)pendingResult)
                {
	                scanFinishedFlag = false;
                    statusTimer = new Timer();
                    statusTask = new StatusPollTask();
                    statusTimer.schedule(statusTask, STATUS_POLL_MS, STATUS_POLL_MS);
                }
        }
        catch (Exception e) { }
    }

    /**
     * Resets the finished flag and schedules a fresh timer, since a cancelled Timer cannot be
     * reused.
     */
    protected void startStatusPolling() {
        scanFinishedFlag = false;
        statusTimer = new Timer();
        statusTask = new StatusPollTask();
        statusTimer.schedule(statusTask, STATUS_POLL_MS, STATUS_POLL_MS);
    }

    /**
     * Shows or hides the dialog, then sets its values. A value below 1 makes the bar indeterminate
     * and hides the channel count. Example: 0 gives a spinning bar with no count, and 35 gives a
     * bar at 35 with the count shown.
     */
    private void updateProgress(boolean active, int value, int channels) {
        Log.i(TAG, "activateProgress " + active + " " + value);
        if (active)
            showProgressDialog();
        else
            dismissProgressDialog();
        progressBar.setProgress(value);
        progressBar.setIndeterminate(value < 1);
        channelsNumText.setText(String.valueOf(channels));
        channelsLayout.setVisibility(value < 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * showDialog makes the framework call onCreateDialog on first use, which sets up the fields
     * that updateProgress writes to next.
     */
    private void showProgressDialog() {
        if (progressShown) return;
        showDialog(PROGRESS_DIALOG_ID);
        progressShown = true;
    }

    private void dismissProgressDialog() {
        if (!progressShown) return;
        dismissDialog(PROGRESS_DIALOG_ID);
        progressShown = false;
    }
}
