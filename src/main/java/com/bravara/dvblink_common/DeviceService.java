/*
 * Client calls for device, scan, channel, EPG, product and updater commands; each builds a request
 * object and passes it to startRequest under its command name. Replies come back through
 * handleResponse, which lowercases the command name and, when the status code is OK, picks the
 * result by that name. List and settings queries are deserialized into their result classes, while
 * commands that only perform an action yield Boolean true. Names it does not recognise, such as
 * execute_command, are handed to ProfileService, which reads a wrapped reply against the last
 * command sent. The inherited status and response fields carry the outcome of the most recent
 * reply.
 */
package com.bravara.dvblink_common;

import java.util.Locale;

public class DeviceService extends ProfileService
{
	private static final String GET_ALL_CHANNELS = "get_all_channels";
	private static final String UPDATER_START_UPDATE = "updater_start_update";
	private static final String UPDATER_GET_STATUS = "updater_get_status";
	private static final String UPDATER_CHECK_UPDATE = "updater_check_update";
	private static final String ACTIVATE_PRODUCT_TRIAL = "activate_product_trial";
	private static final String ACTIVATE_PRODUCT = "activate_product";
	private static final String GET_INSTALLED_PRODUCTS = "get_installed_products";
	private static final String MATCH_EPG_CHANNELS = "match_epg_channels";
	private static final String SET_EPG_CHANNEL_CONFIG = "set_epg_channel_config";
	private static final String GET_EPG_CHANNEL_CONFIG = "get_epg_channel_config";
	private static final String GET_EPG_CHANNELS = "get_epg_channels";
	private static final String GET_EPG_SOURCES = "get_epg_sources";
	private static final String REPAIR_DATABASE = "repair_database";
	private static final String SET_CHANNELS_VISIBILITY = "set_channels_visibility";
	private static final String GET_CHANNELS_VISIBILITY = "get_channels_visibility";
	private static final String GET_SCANNED_CHANNELS = "get_scanned_channels";
	private static final String DROP_PROVIDER_ON_DEVICE = "drop_provider_on_device";
	private static final String RESCAN_PROVIDER = "rescan_provider";
	private static final String GET_RESCAN_SETTINGS = "get_rescan_settings";
	private static final String CANCEL_SCAN = "cancel_scan";
	private static final String APPLY_SCAN = "apply_scan";
	private static final String START_SCAN = "start_scan";
	private static final String GET_NETWORKS = "get_networks";
	private static final String GET_DEVICE_STATUS = "get_device_status";
	private static final String GET_SCANNERS = "get_scanners";
	private static final String SET_DEVICE_SETTINGS = "set_device_settings";
	private static final String GET_DEVICE_SETTINGS = "get_device_settings";
	private static final String DELETE_MANUAL_DEVICE = "delete_manual_device";
	private static final String CREATE_MANUAL_DEVICE = "create_manual_device";
	private static final String GET_DEVICE_TEMPLATES = "get_device_templates";
	private static final String GET_DEVICES = "get_devices";

	public DeviceService(ServerSettings serverSettings,
			DataCallback dataCallback) throws Exception {
		super(serverSettings, dataCallback);

	}

	/**
	 * The reply is deserialized as ActivateProductResponse, the same type activateProductTrial
	 * yields.
	 */
	public void activateProduct(ActivateProduct param) {
		this.startRequest(ACTIVATE_PRODUCT, param);
	}

	public void createManualDevice(ManualDevice param) {
		this.startRequest(CREATE_MANUAL_DEVICE, param);
	}

	public void deleteManualDevice(ManualDeviceName param) {
		this.startRequest(DELETE_MANUAL_DEVICE, param);
	}

	public void dropProviderOnDevice(DropProvider param) {
		this.startRequest(DROP_PROVIDER_ON_DEVICE, param);
	}

	public void getDeviceStatus(GetDeviceStatus param) {
		this.startRequest(GET_DEVICE_STATUS, param);
	}

	public void getDeviceTemplates(GetDeviceTemplatesRequest param) {
		this.startRequest(GET_DEVICE_TEMPLATES, param);
	}

	public void getDevices(GetDevicesRequest param) {
		this.startRequest(GET_DEVICES, param);
	}

	public void setEpgChannelConfig(EpgChannelsConfig param) {
		this.startRequest(SET_EPG_CHANNEL_CONFIG, param);
	}

	public void matchEpgChannels(ChannelMatchInfo param) {
		this.startRequest(MATCH_EPG_CHANNELS, param);
	}

	public void getChannelsVisibility(InvisibleChannels param) {
		this.startRequest(GET_CHANNELS_VISIBILITY, param);
	}

	/**
	 * Sends a DeviceSettings2 query and the reply is read as DeviceSettings, whereas
	 * setDeviceSettings sends DeviceSettings3 and only gets true back.
	 */
	public void getDeviceSettings(DeviceSettings2 param) {
		this.startRequest(GET_DEVICE_SETTINGS, param);
	}

	public void getEpgChannelConfig(EpgChannelsConfig2 param) {
		this.startRequest(GET_EPG_CHANNEL_CONFIG, param);
	}

	public void getEpgChannels(EpgChannels2 param) {
		this.startRequest(GET_EPG_CHANNELS, param);
	}

	public void activateProductTrial(ActivateProductTrial param) {
		this.startRequest(ACTIVATE_PRODUCT_TRIAL, param);
	}

	public void getNetworks(GetNetworks param) {
		this.startRequest(GET_NETWORKS, param);
	}

	public void rescanProvider(RescanProviderRequest param) {
		this.startRequest(RESCAN_PROVIDER, param);
	}

	public void getRescanSettings(RescanProviderSettings param) {
		this.startRequest(GET_RESCAN_SETTINGS, param);
	}

	public void getScannedChannels(ScannedChannelsRequest param) {
		this.startRequest(GET_SCANNED_CHANNELS, param);
	}

	public void getScanners(GetScannersRequest param) {
		this.startRequest(GET_SCANNERS, param);
	}

	public void applyScan(ApplyScan param) {
		this.startRequest(APPLY_SCAN, param);
	}

	/**
	 * Visibility is written with InvisibleChannels3 and yields true; getChannelsVisibility sends
	 * InvisibleChannels and its reply is read as InvisibleChannels2.
	 */
	public void setChannelsVisibility(InvisibleChannels3 param) {
		this.startRequest(SET_CHANNELS_VISIBILITY, param);
	}

	public void setDeviceSettings(DeviceSettings3 param) {
		this.startRequest(SET_DEVICE_SETTINGS, param);
	}

	/**
	 * The reply is read as StartScanResponse, while applyScan and cancelScan yield only true.
	 */
	public void startScan(StartScanRequest param) {
		this.startRequest(START_SCAN, param);
	}

	public void cancelScan(CancelScanRequest param) {
		this.startRequest(CANCEL_SCAN, param);
	}

	@Override
	protected void handleResponse(String commandName, Response response) {
		// Status and response are reset first, so nothing from the previous reply survives into
		// this one.
		status = StatusCode.STATUS_OK;
		this.response = null;
		String requestedName = commandName;
		try {
			Object intermediate;

			// The raw XML text stays as the response until a typed result replaces it, so after a
			// non-OK code or a failed parse the caller is left with the unparsed text.
			this.response = response.xmlResult;

			// Lowercasing with the English locale makes a name such as GET_DEVICES match
			// get_devices whatever the default locale is.
			commandName = commandName.toLowerCase(Locale.ENGLISH);
			// Only an OK code is decoded here; any other code is mapped through
			// StatusCode.fromCode, and the reply is not passed on to ProfileService, even for
			// names this chain does not know.
			if (StatusCode.matchesCode(StatusCode.STATUS_OK,
					response.statusCode)) {

				// Query commands are deserialized into their result class; commands that only
				// perform an action (set, create, delete, drop, rescan, apply, cancel, repair,
				// updater check and start) yield Boolean true.
				if (commandName.equals(GET_DEVICES)) {
					intermediate = deserialize(Devices.class,
							response.xmlResult);
				} else if (commandName.equals(GET_DEVICE_TEMPLATES)) {
					intermediate = deserialize(DeviceTemplates.class,
							response.xmlResult);
				} else if (commandName.equals(GET_DEVICE_SETTINGS)) {
					intermediate = deserialize(DeviceSettings.class,
							response.xmlResult);
				} else if (commandName.equals(GET_RESCAN_SETTINGS)) {
					intermediate = deserialize(ProviderSettings.class,
							response.xmlResult);
				} else if (commandName.equals(SET_DEVICE_SETTINGS)) {
					intermediate = true;
				} else if (commandName.equals(CREATE_MANUAL_DEVICE)) {
					intermediate = true;
				} else if (commandName.equals(DELETE_MANUAL_DEVICE)) {
					intermediate = true;
				} else if (commandName.equals(DROP_PROVIDER_ON_DEVICE)) {
					intermediate = true;
				} else if (commandName.equals(RESCAN_PROVIDER)) {
					intermediate = true;
				} else if (commandName.equals(GET_SCANNERS)) {
					intermediate = deserialize(Scanners.class,
							response.xmlResult);
				} else if (commandName.equals(START_SCAN)) {
					intermediate = deserialize(StartScanResponse.class,
							response.xmlResult);
				} else if (commandName.equals(GET_DEVICE_STATUS)) {
					intermediate = deserialize(DeviceStatus.class,
							response.xmlResult);
				} else if (commandName.equals(GET_NETWORKS)) {
					intermediate = deserialize(Networks.class,
							response.xmlResult);
				} else if (commandName.equals(APPLY_SCAN)) {
					intermediate = true;
				} else if (commandName.equals(CANCEL_SCAN)) {
					intermediate = true;
				} else if (commandName.equals(GET_ALL_CHANNELS)) {
					// get_all_channels and get_scanned_channels return different shapes: a flat
					// ChannelList, versus a ProviderList that ProviderListConverter builds as
					// providers, then groups, then channels.
					intermediate = deserialize(ChannelList.class,
							response.xmlResult);
				} else if (commandName.equals(GET_SCANNED_CHANNELS)) {
					intermediate = deserialize(ProviderList.class,
							response.xmlResult);
				} else if (commandName.equals(GET_CHANNELS_VISIBILITY)) {
					intermediate = deserialize(InvisibleChannels2.class,
							response.xmlResult);
				} else if (commandName.equals(SET_CHANNELS_VISIBILITY)) {
					intermediate = true;
				} else if (commandName.equals(REPAIR_DATABASE)) {
					intermediate = true;
				} else if (commandName.equals(GET_EPG_SOURCES)) {
					intermediate = deserialize(EpgSources.class,
							response.xmlResult);
				} else if (commandName.equals(GET_EPG_CHANNELS)) {
					intermediate = deserialize(EpgChannels.class,
							response.xmlResult);
				} else if (commandName.equals(GET_EPG_CHANNEL_CONFIG)) {
					intermediate = deserialize(EpgChannelsConfig.class,
							response.xmlResult);
				} else if (commandName.equals(SET_EPG_CHANNEL_CONFIG)) {
					intermediate = true;
				} else if (commandName.equals(MATCH_EPG_CHANNELS)) {
					intermediate = deserialize(ChannelMatchMap.class,
							response.xmlResult);
				} else if (commandName.equals(GET_INSTALLED_PRODUCTS)) {
					intermediate = deserialize(InstalledProducts.class,
							response.xmlResult);
				} else if (commandName.equals(ACTIVATE_PRODUCT)) {
					intermediate = deserialize(ActivateProductResponse.class,
							response.xmlResult);
				} else if (commandName.equals(ACTIVATE_PRODUCT_TRIAL)) {
					intermediate = deserialize(ActivateProductResponse.class,
							response.xmlResult);
				} else if (commandName.equals(UPDATER_CHECK_UPDATE)) {
					intermediate = true;
				} else if (commandName.equals(UPDATER_GET_STATUS)) {
					intermediate = deserialize(UpdaterStatus.class,
							response.xmlResult);
				} else if (commandName.equals(UPDATER_START_UPDATE)) {
					intermediate = true;
				} else {
					// Unknown names go to ProfileService with the name as it was received, before
					// lowercasing; returning at once keeps the response that handler set instead
					// of overwriting it with intermediate.
					super.handleResponse(requestedName, response);

					return;
				}

				this.response = intermediate;
			} else
				status = StatusCode.fromCode(response.statusCode);
		} catch (Exception e) {
			// Any exception, including a null reply or a null command name, is printed and
			// reported as STATUS_INVALID_DATA.
			System.out.println(e.getMessage());

			status = StatusCode.STATUS_INVALID_DATA;
		}
	}

	// Wraps the command into an execute_command request for the main service
	@Override
	protected void executeCommand(String command, Object data) {
		// Same steps as ProfileService.executeCommand. ProfileService's request methods call
		// this.executeCommand, so on a DeviceService they run through this override and are
		// addressed to SERVICE_ID; commandName must be set first because the reply is routed by
		// it.
		commandName = command;
		String serailizedData = this.serializeParams(commandName, data);

		super.startRequest(EXECUTE_COMMAND, new XmlCommand(SERVICE_ID,
				commandName, serailizedData));

	}

	public void getAllChannels(FavoriteChannels2 param) {
		this.startRequest(GET_ALL_CHANNELS, param);
	}

	/**
	 * Parameterless calls send a freshly built, empty request object as the payload.
	 */
	public void repairDatabase() {
		this.startRequest(REPAIR_DATABASE, new RepairDatabaseRequest());
	}

	public void getEpgSources() {
		this.startRequest(GET_EPG_SOURCES, new GetEpgSources());
	}

	public void getInstalledProducts() {
		this.startRequest(GET_INSTALLED_PRODUCTS, new GetInstalledProducts());
	}

	/**
	 * The updater check and start replies yield true; updaterGetStatus's reply is deserialized as
	 * UpdaterStatus.
	 */
	public void updaterCheckUpdate() {
		this.startRequest(UPDATER_CHECK_UPDATE, new UpdateCheckRequest());
	}

	public void updaterGetStatus() {
		this.startRequest(UPDATER_GET_STATUS, new UpdaterStatusRequest());
	}

	public void updaterStartUpdate() {
		this.startRequest(UPDATER_START_UPDATE, new StartUpdateRequest());
	}

}
