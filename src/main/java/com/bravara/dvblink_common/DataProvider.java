/*
 * Client for a server's command interface over HTTP. Each typed request method names a command and
 * serializes its parameter to XML, and startRequest hands both to one shared HttpDataProvider.
 * That provider reports back through this object's onData and onStatus. onData turns the raw
 * Response into a typed object chosen by command name and forwards it, or a failure status, to the
 * listener. Commands sent through sendCommand are wrapped in an XmlCommand addressed to
 * SERVICE_UUID and travel as execute_command. Each callback overwrites status and response, so
 * getStatus and getResponse reflect only the latest one.
 */
package com.bravara.dvblink_common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DataProvider implements DataCallback {
	/**
	 * Command names are lower case because handleResponse compares them against the lower-cased
	 * command it receives.
	 */
	public final static String UPDATE_SCHEDULE = "update_schedule";
	public final static String GET_RECORDINGS = "get_recordings";
	public final static String REMOVE_RECORDING = "remove_recording";
	public final static String SET_PARENTAL_LOCK = "set_parental_lock";
	public final static String GET_PARENTAL_STATUS = "get_parental_status";
	public final static String GET_OBJECT = "get_object";
	public final static String SEARCH_OBJECTS = "search_objects";
	public final static String REMOVE_OBJECT = "remove_object";
	public final static String STOP_RECORDING = "stop_recording";
	public final static String GET_STREAM_INFO = "get_stream_info";
	public final static String GET_STREAMING_CAPABILITIES = "get_streaming_capabilities";

	public final static String EXECUTE_COMMAND = "execute_command";

	public final static String GET_RECORDING_SETTINGS = "get_recording_settings";
	public final static String SET_RECORDING_SETTINGS = "set_recording_settings";
	public final static String GET_FAVORITES = "get_favorites";

	public final static String FORCE_EPG_UPDATE = "force_epg_update";
    public final static String ENABLE_EPG_UPDATES = "enable_epg_updates";

	public final static String SET_OBJECT_RESUME_INFO = "set_object_resume_info";
	public final static String GET_OBJECT_RESUME_INFO = "get_object_resume_info";

	public final static String GET_OOB_CHANNEL_URL = "get_oob_channel_url";

	/**
	 * Service id placed in each XmlCommand built by sendCommand and requestTemplates.
	 */
	public static final String SERVICE_UUID = "a8b42f8e-6a08-418a-8917-e767f766d576";

	public static final String GET_TEMPLATES = "get_templates";
	public static final String GET_TARGETS = "get_targets";
	public static final String SEND_TO_GET_ITEMS = "send_to_get_items";
	public static final String SEND_TO_ADD_ITEM = "send_to_add_item";
	public static final String SEND_TO_CANCEL_ITEM = "send_to_cancel_item";
	public final static String GET_SERVER_INFO = "get_server_info";

	public final static String TIMESHIFT_GET_STATS = "timeshift_get_stats";
	public final static String TIMESHIFT_SEEK = "timeshift_seek";
	public final static String GET_CHANNELS = "get_channels";
	public final static String PLAY_CHANNEL = "play_channel";

	public final static String STOP_CHANNEL = "stop_channel";
	public final static String SEARCH_EPG = "search_epg";
	public final static String GET_SCHEDULES = "get_schedules";
	public final static String ADD_SCHEDULE = "add_schedule";
	public final static String REMOVE_SCHEDULE = "remove_schedule";

	/**
	 * Latest outcome, set by handleResponse, onStatus and notifyStatus.
	 */
	protected StatusCode status;
	/**
	 * Executor of the most recent request started with async false; each such request replaces it,
	 * and it is null before the first one.
	 */
	protected ExecutorService executor = null;
	protected HttpDataProvider request = null;
	/**
	 * Result of the last handled reply: a typed object, raw XML, an empty string or Boolean true,
	 * depending on the command.
	 */
	protected Object response = null;
	protected DataCallback listener;
	protected URI uri = null;
	/**
	 * Inner command name recorded by executeCommand and sendCommand.
	 */
	protected String commandName = "";
	/**
	 * Holds "*" until setDataFilter replaces it.
	 */
	protected String dataFilter = "*";
	/**
	 * Chooses between running each request on a new executor thread (false) and on the calling
	 * thread (true).
	 */
	protected Boolean async = false;

	public DataProvider(ServerSettings settings, DataCallback listener)
			throws Exception {
		// Takes the address, streaming port, https flag and credentials from the settings object.
		this(settings.serverAddress, settings.baseStreamingPort,
				settings.useHttps, settings.userName, settings.password,
				listener);
	}

	protected DataProvider(String aAddress, int port, boolean useHttps,
			String userName, String password, DataCallback aListener)
			throws Exception {
		listener = aListener;
		String scheme = useHttps ? "https" : "http";
		try {
			// Builds the base URI from the scheme, host, port and the /mobile/ path. A malformed
			// host raises URISyntaxException, which is printed and replaced by a plain Exception.
			uri = new URI(scheme, "", aAddress, port, "/mobile/", null, null);
			request = new HttpDataProvider(uri, userName, password, this);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new Exception();
		}
	}

	public DataProvider(URI aUri, String aUserName, String aPassword,
			DataCallback aListener) throws Exception {
		listener = aListener;
		try {
			uri = aUri;
			// Any failure while creating the HttpDataProvider is printed and rethrown as a plain
			// Exception.
			request = new HttpDataProvider(uri, aUserName, aPassword, this);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
	}

	/**
	 * Returns null instead of throwing when the text cannot be parsed into aType; the message is
	 * printed.
	 */
	public Object deserializeSafely(Class<?> aType, String aSrc) {
		Object r = null;
		try {
			r = deserialize(aType, aSrc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return r;
	}

	protected String serialize(Object aType) {
		return XmlSerializer.toXml(aType);
	}

	public void enableEpgUpdates(EnableEpgUpdates param) {
		startRequest(ENABLE_EPG_UPDATES, param);
	}

	public void searchEpg(EpgSearch param) {
		startRequest(SEARCH_EPG, param);
	}

	public void getFavorites(GetFavoritesRequest param) {
		startRequest(GET_FAVORITES, param);
	}

	public void forceEpgUpdate(ForceEpgUpdateRequest param) {
		startRequest(FORCE_EPG_UPDATE, param);
	}

	public void getObjectResumeInfo(GetResumeInfo param) {
		startRequest(GET_OBJECT_RESUME_INFO, param);
	}

	public void removeObject(ObjectRemover param) {
		startRequest(REMOVE_OBJECT, param);
	}

	public void getObject(ObjectRequester param) {
		startRequest(GET_OBJECT, param);
	}

	public void searchObjects(ObjectSearcher param) {
		startRequest(SEARCH_OBJECTS, param);
	}

	public void getOobChannelUrl(GetOobChannelUrl param) {
		startRequest(GET_OOB_CHANNEL_URL, param);
	}

	public void removeRecording(RemoveRecordingRequest param) {
		startRequest(REMOVE_RECORDING, param);
	}

	public void getRecordingSettings(GetRecordingSettingsRequest param) {
		startRequest(GET_RECORDING_SETTINGS, param);
	}

	public void setRecordingSettings(RecordingSettings2 param) {
		startRequest(SET_RECORDING_SETTINGS, param);
	}

	public void getRecordings(RecordingsQuery param) {
		startRequest(GET_RECORDINGS, param);
	}

	public void playChannel(StreamRequest param) {
		startRequest(PLAY_CHANNEL, param);
	}

	public void addSchedule(Schedule param) {
		startRequest(ADD_SCHEDULE, param);
	}

	public void removeSchedule(RemoveScheduleRequest param) {
		startRequest(REMOVE_SCHEDULE, param);
	}

	public void updateSchedule(UpdateScheduleRequest param) {
		startRequest(UPDATE_SCHEDULE, param);
	}

	public void getSchedules(SchedulesRequest param) {
		startRequest(GET_SCHEDULES, param);
	}

	public void sendToAddItem(AddItemsRequest param) {
		sendCommand(SEND_TO_ADD_ITEM, param);
	}

	public void sendToCancelItem(CancelItemRequest param) {
		sendCommand(SEND_TO_CANCEL_ITEM, param);
	}

	public void sendToGetItems(GetItemsRequest param) {
		sendCommand(SEND_TO_GET_ITEMS, param);
	}

	public void getTargets(GetTargetsRequest param) {
		sendCommand(GET_TARGETS, param);
	}

	public void getServerInfo(PlaceholderServerInfo param) {
		startRequest(GET_SERVER_INFO, param);
	}

	public void setObjectResumeInfo(ResumeInfo2 param) {
		startRequest(SET_OBJECT_RESUME_INFO, param);
	}

	public void stopRecording(StopRecordingRequest param) {
		startRequest(STOP_RECORDING, param);
	}

	public void stopChannel(StopStreamRequest param) {
		startRequest(STOP_CHANNEL, param);
	}

	public void getStreamInfo(StreamInfo2 param) {
		startRequest(GET_STREAM_INFO, param);
	}

	/**
	 * Records param.cmd before sending, so commandName holds the inner command rather than
	 * execute_command.
	 */
	public void executeCommand(XmlCommand param) {
		commandName = param.cmd;
		startRequest(EXECUTE_COMMAND, param);
	}

	public void getChannels(FavoriteChannels2 param) {
		startRequest(GET_CHANNELS, param);
	}

	public void setAsync(Boolean async) {
		this.async = async;
	}

	/**
	 * Fills status and response for one reply. The command is lower-cased with Locale.ENGLISH, so
	 * matching does not depend on the default locale. With an OK code the command picks the result
	 * type, and an unknown command gets STATUS_NOT_IMPLEMENTED. A non-OK code is mapped through
	 * StatusCode.fromCode. Any exception, such as a parse failure, becomes STATUS_INVALID_DATA.
	 */
	protected void handleResponse(String aCommand, Response aResponse) {
		status = StatusCode.STATUS_OK;
		response = null;
		try {
			// The raw XML is stored first, so it stays as the response when the code is not OK or
			// when no branch replaces it.
			response = aResponse.xmlResult;
			String cmd = aCommand.toLowerCase(Locale.ENGLISH);
			if (StatusCode.matchesCode(StatusCode.STATUS_OK,
					aResponse.statusCode)) {
				if (cmd.equals(GET_CHANNELS)) {
					response = deserialize(ChannelList.class, aResponse.xmlResult);
				} else if (cmd.equals(PLAY_CHANNEL)) {
					response = deserialize(StreamInfo.class, aResponse.xmlResult);
				} else if (cmd.equals(SEARCH_EPG)) {
					response = deserialize(ChannelEpgList.class, aResponse.xmlResult);
				} else if (cmd.equals(GET_SCHEDULES)) {
					response = deserialize(Schedules.class, aResponse.xmlResult);
				} else if (cmd.equals(GET_RECORDINGS)) {
					response = deserialize(Recordings.class, aResponse.xmlResult);
				} else if (cmd.equals(GET_OBJECT)) {
					// get_object and search_objects pass the raw XML through for the caller to
					// parse.
					response = aResponse.xmlResult;
				} else if (cmd.equals(SEARCH_OBJECTS)) {
					response = aResponse.xmlResult;
				} else if (cmd.equals(GET_STREAM_INFO)) {
					response = deserialize(ChannelInfoList.class, aResponse.xmlResult);
				} else if (cmd.equals(GET_STREAMING_CAPABILITIES)) {
					response = deserialize(StreamingCaps.class, aResponse.xmlResult);
				} else if (cmd.equals(GET_OBJECT_RESUME_INFO)) {
					response = deserialize(ResumeInfo.class, aResponse.xmlResult);
				} else if (cmd.equals(GET_OOB_CHANNEL_URL)) {
					response = deserialize(OobChannelUrl.class, aResponse.xmlResult);
				} else if (cmd.equals(GET_RECORDING_SETTINGS)) {
					response = deserialize(RecordingSettings.class, aResponse.xmlResult);
				} else if (cmd.equals(EXECUTE_COMMAND)) {
					response = deserialize(XmlResponse.class, aResponse.xmlResult);
				} else if (cmd.equals(ADD_SCHEDULE) 
						|| cmd.equals(REMOVE_SCHEDULE)
						|| cmd.equals(REMOVE_RECORDING)
						|| cmd.equals(STOP_CHANNEL)
						|| cmd.equals(REMOVE_OBJECT)
						|| cmd.equals(STOP_RECORDING)
						|| cmd.equals(TIMESHIFT_SEEK)
						|| cmd.equals(SET_RECORDING_SETTINGS)
						|| cmd.equals(UPDATE_SCHEDULE)
						|| cmd.equals(SET_OBJECT_RESUME_INFO)) {
					// These commands carry no result body, so listeners receive an empty string.
					response = "";  // no matter of what
				} else if (cmd.equals(GET_FAVORITES)) {
					response = deserialize(Favorites.class, aResponse.xmlResult);	
				} else if (cmd.equals(GET_SERVER_INFO)) {
					response = deserialize(ServerInfo.class, aResponse.xmlResult);
				} else if (cmd.equals(TIMESHIFT_GET_STATS)) {
					response = deserialize(TimeshiftStatus.class, aResponse.xmlResult);
				} else if (cmd.equals(FORCE_EPG_UPDATE)) {
					// Both EPG update commands report a plain Boolean true.
					response = true;  // no matter of what
				} else if (cmd.equals(ENABLE_EPG_UPDATES)) {
					response = true;  // no matter of what
				} else {
					status = StatusCode.STATUS_NOT_IMPLEMENTED;
				}
			} else {
				status = StatusCode.fromCode(aResponse.statusCode);
				System.out.format("<----- %s:%nstatus code %d%n=====%n",
						aCommand, aResponse.statusCode);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			status = StatusCode.STATUS_INVALID_DATA;
		}
	}

	/**
	 * Sets status and tells the listener; listener exceptions are swallowed silently, whereas
	 * onStatus prints them.
	 */
	protected void notifyStatus(String aCommand, StatusCode aStatus) {
		status = aStatus;
		if (null == listener)
			return;
		try {
			listener.onStatus(aCommand, aStatus);
		} catch (Exception e) {
		}
	}

	/**
	 * Throws on malformed input; deserializeSafely is the variant that returns null.
	 */
	public <T> T deserialize(Class<T> aType, String aSrc) {
		return XmlSerializer.fromXml(aSrc, aType);
	}

	/**
	 * Waits at most 60 seconds, and only for the executor of the latest non-async request, since
	 * earlier executors are not kept. An interruption is printed and not rethrown.
	 */
	public void awaitShutdown() {
		if (null == executor)
			return;
		try {
			// Returns at once if no non-async request has run yet, because executor
			// starts as null.
			executor.awaitTermination(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onStatus(String aCommand, StatusCode aStatus) {
		status = aStatus;
		if (null == listener)
			return;
		try {
			listener.onStatus(aCommand, status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onData(String aCommand, Object aData) {
		if (null == listener)
			return;
		try {
			DateTimeUtils.logMessage("   DataProvider.DataProcessing GetResponseObject() start");
			handleResponse(aCommand, (Response) aData);
			DateTimeUtils.logMessage("   DataProvider.DataProcessing GetResponseObject() end");
			if (status != StatusCode.STATUS_OK) {
				onStatus(aCommand, status);
			} else {
				DateTimeUtils.logMessage("   data_provider_.DataProcessing start");
				listener.onData(aCommand, response);
				DateTimeUtils.logMessage("   data_provider_.DataProcessing start");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set on whichever thread delivered onData, which with async false is the executor thread
	 * rather than the caller.
	 */
	public Object getResponse() {
		return response;
	}

	/**
	 * Lower-cases the filter with the default locale and passes it to the request as the
	 * accept-language value; a null filter throws NullPointerException.
	 */
	public void setDataFilter(String aFilter) {
		dataFilter = aFilter.toLowerCase();
		if (null != request)
			request.setAcceptLanguage(dataFilter);
	}

	/**
	 * Public entry for any command name and parameter, following the same path as the typed
	 * methods.
	 */
	public void submitRequest(String aCommand, Object aParam) {
		startRequest(aCommand, aParam);
	}

	public StatusCode getStatus() {
		return status;
	}

	/**
	 * A null from serializeParams means the parameter could not be written; this is reported as
	 * STATUS_INVALID_DATA without contacting the server. With async false, each call makes a new
	 * single-thread executor, submits the shared request and shuts the executor down so its thread
	 * ends after the task. The method then returns before the reply, which arrives through onData.
	 * With async true, the request runs on the calling thread and the callbacks fire before this
	 * method returns.
	 */
	protected void startRequest(String aCommand, Object aParam) {
		String params = serializeParams(aCommand, aParam);
		if (null != params) {
			if (!async) {
				try {
					DateTimeUtils.logMessage("StartGetData start");
					// setParams on the shared request overwrites the command and body of any
					// earlier call.
					request.setParams(aCommand, params);
					executor = Executors.newSingleThreadExecutor();
					executor.submit(request);
					executor.shutdown();
					DateTimeUtils.logMessage("StartGetData end");
				} catch (Exception e) {
					notifyStatus(aCommand,
							StatusCode.STATUS_CONNECTION_ERROR);
					e.printStackTrace();
				}
			} else {
				request.setParams(aCommand, params);
				request.run();
			}
		} else {
			notifyStatus(aCommand, StatusCode.STATUS_INVALID_DATA);
			System.out.format("-----> %s:%nSTATUS_INVALID_DATA%n=====%n",
					aCommand);
		}
	}

	/**
	 * Sends get_streaming_capabilities with a DefaultStreamingCaps parameter; handleResponse
	 * parses the reply into StreamingCaps.
	 */
	public void requestStreamingCapabilities() {
		startRequest(GET_STREAMING_CAPABILITIES, new DefaultStreamingCaps());
	}

	/**
	 * Serializes aParam into an inner XML string, then sends it inside an XmlCommand with
	 * SERVICE_UUID as execute_command, so the reply is parsed as XmlResponse.
	 */
	protected void sendCommand(String aCommand, Object aParam) {
		commandName = aCommand;
		String params = serializeParams(commandName, aParam);
		startRequest(EXECUTE_COMMAND, new XmlCommand(DataProvider.SERVICE_UUID, commandName, params));		
	}

	/**
	 * aCommand is not used. Returns null, after printing the message, when XmlSerializer.toXml
	 * throws.
	 */
	protected String serializeParams(String aCommand, Object aParam) {
		String result = null;
		try {
			result = XmlSerializer.toXml(aParam);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return result;
	}

	
	/**
	 * Unlike sendCommand, this serializes without a catch, so a failure throws to the caller.
	 */
	public void requestTemplates() {
		String params = serialize(new GetTemplatesInParam());
		executeCommand(new XmlCommand(SERVICE_UUID, GET_TEMPLATES, params));
	}

	/**
	 * Delegates to onStop, which does nothing here and can be overridden.
	 */
	public void stop() {
		onStop();
	}

	protected void onStop() {
		return;
	}
}
