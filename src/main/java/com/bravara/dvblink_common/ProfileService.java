/*
 * Sends profile, provider, channel-mapping, EPG, recommendation and installation backup or restore
 * commands, each wrapped as an XmlCommand inside one execute_command request. Every request method
 * first stores its command name in the inherited commandName field and then starts the request.
 * Most requests go to SERVICE_ID through executeCommand; backup and restore go to
 * INSTALLATION_SERVICE_ID, and EPG source calls go to an addressee the caller supplies. When a
 * reply arrives, onData runs handleResponse, which unwraps the XmlResponse, picks the result type
 * by the stored commandName, and then either gives the result to the listener or reports the
 * status. Only one commandName is kept, so a reply is always read as the command sent most
 * recently.
 */
package com.bravara.dvblink_common;

import java.util.Locale;

public class ProfileService extends DataProvider
{
	public static final String GET_PROFILES = "get_profiles";
	public static final String DELETE_PROFILE = "delete_profile";
	public static final String RENAME_PROFILE = "rename_profile";

	// CommandIDs
	public static final String GET_PROVIDERS = "get_providers";
	public static final String GET_PROVIDER_CHANNELS = "get_provider_channels";
	public static final String GET_MAPPED_CHANNELS = "get_mapped_channels";
	public static final String SET_MAPPED_CHANNELS = "set_mapped_channels";
	public static final String GET_EPG = "get_epg";
	public static final String RATE_PROGRAM = "rate_program";
	public static final String RECOMMEND_BY_PROFILES = "recommend_by_profiles";
	public static final String RECOMMEND_LIKE_THIS = "recommend_like_this";
	public static final String EPG_SOURCE_REFRESH = "epg_source_refresh";
	public static final String EPG_SOURCE_GET_SETTINGS = "epg_source_get_settings";
	public static final String EPG_SOURCE_SET_SETTINGS = "epg_source_set_settings";
	public static final String DO_INSTALLATION_BACKUP = "do_installation_backup";
	public static final String DO_INSTALLATION_RESTORE = "do_installation_restore";

	/**
	 * Addressee of every command sent through executeCommand, in both this class and
	 * DeviceService.
	 */
	public static final String SERVICE_ID = "284cb518-d074-456d-949c-1423f9023e0d";
	/**
	 * Addressee used only by backupInstallation and restoreInstallation.
	 */
	public static final String INSTALLATION_SERVICE_ID = "10befee1-10dd-404c-8873-8f78336161e3";
	public static final String CREATE_PROFILE = "create_profile";

	/**
	 * Initialize object
	 * 
	 * @param serverSettings
	 *          - server settings
	 * @param dataCallback
	 *          - client callback
	 */
	public ProfileService(ServerSettings serverSettings,
			DataCallback dataCallback) throws Exception
	{
		super(serverSettings, dataCallback);
	}

	/*
	 * Backup complete installation
	 */
	public void backupInstallation()
	{

		// The command name must be stored before the request starts, because handleResponse reads
		// it to decode the reply as BinaryData; the backup command itself sends an empty parameter
		// string.
		commandName = DO_INSTALLATION_BACKUP;
		super.startRequest(EXECUTE_COMMAND, new XmlCommand(
				INSTALLATION_SERVICE_ID, commandName, ""));
	}

	/*
	 * Request program guide
	 */
	public void getEpg(GetEpgRequest param)
	{
		this.executeCommand(GET_EPG, param);
	}

	/*
	 * Restore complete installation
	 */
	public void restoreInstallation(BinaryData param)
	{

		// On success the reply yields an empty string rather than a typed result.
		commandName = DO_INSTALLATION_RESTORE;
		String serailizedData = this.serializeParams(commandName, param);

		super.startRequest(EXECUTE_COMMAND, new XmlCommand(
				INSTALLATION_SERVICE_ID, commandName, serailizedData));
	}

	/*
	 * Retrieves mapped channels
	 */
	public void getMappedChannels(GetMappedChannelsRequest param)
	{
		this.executeCommand(GET_MAPPED_CHANNELS, param);
	}

	/*
	 * Create a new profile
	 */
	public void createProfile(CreateProfileRequest param)
	{
		this.executeCommand(CREATE_PROFILE, param);
	}

	/*
	 * Deletes existing profile
	 */
	public void deleteProfile(DeleteProfileRequest param)
	{
		this.executeCommand(DELETE_PROFILE, param);
	}

	/*
	 * Renames existing profile
	 */
	public void renameProfile(ChangeProfileNameRequest param)
	{
		this.executeCommand(RENAME_PROFILE, param);
	}

	/*
	 * Get profiles
	 */
	public void getProfiles(GetProfilesRequest param)
	{
		this.executeCommand(GET_PROFILES, param);
	}

	/*
	 * Retrieves list of channels for a provider
	 */
	public void getProviderChannels(ProviderChannelsRequest param)
	{

		this.executeCommand(GET_PROVIDER_CHANNELS, param);
	}

	/*
	 * Get list of channel providers
	 */
	public void getProviders(ProvidersRequest param)
	{
		this.executeCommand(GET_PROVIDERS, param);
	}

	/*
	 * Rate media program
	 */
	public void rateProgram(RateProgramRequest param)
	{
		this.executeCommand(RATE_PROGRAM, param);
	}

	/*
	 * Get recommendations by profiles
	 */
	public void recommendByProfiles(RecommendByProfilesRequest param)
	{
		this.executeCommand(RECOMMEND_BY_PROFILES, param);
	}

	/*
	 * Get list of programs that are similar to a provided one
	 */
	public void recommendLikeThis(RecommendLikeThisRequest param)
	{
		this.executeCommand(RECOMMEND_LIKE_THIS, param);
	}

	/*
	 * Sets map between server channels and player channels
	 */
	public void setMappedChannels(SetMappedChannels param)
	{
		this.executeCommand(SET_MAPPED_CHANNELS, param);
	}

	/*
	 * Requests the given EPG source to refresh its data
	 */
	public void refreshEpgSource(String addressee)
	{

		// The addressee is an EPG source id supplied by the caller rather than SERVICE_ID; a
		// successful refresh yields an empty string.
		commandName = EPG_SOURCE_REFRESH;
		super.startRequest(EXECUTE_COMMAND, new XmlCommand(addressee,
				commandName, ""));
	}

	@Override
	protected void handleResponse(String commandName, Response response)
	{
		status = StatusCode.STATUS_OK;
		this.response = null;
		// Any text before the first "<?xml" is cut off. An index of 0 means the declaration
		// already comes first, and -1 means there is none, so both leave the string unchanged; for
		// example, "\r\n<?xml" gives index 2 and loses its two leading characters.
		if (response.xmlResult != null)
		{
			// Drop anything that precedes the XML declaration

			int idx = response.xmlResult.indexOf("<?xml");
			if (idx > 0)
				response.xmlResult = response.xmlResult.substring(idx);
		}
		if (commandName.equals(EXECUTE_COMMAND))
		{
			// The envelope's result field carries the outcome, and its param field carries the
			// payload XML that is decoded below.
			XmlResponse responseXml = deserialize(XmlResponse.class,
					response.xmlResult);

			if (responseXml == null)
			{
				this.response = "";
				status = StatusCode.STATUS_INVALID_DATA;
				return;
			}

			String requestedName = commandName;

			try
			{

				Object intermediate;
				// Wrapped replies arrive under execute_command, so the real command is taken from
				// the field that was set when the request was sent.
				commandName = this.commandName;

				commandName = commandName.toLowerCase(Locale.ENGLISH);

				// For get_providers, an addressee-not-found code is not treated as a failure: the
				// caller receives an empty ProvidersResponse, and onData still delivers it as
				// data.
				if (commandName.equals(GET_PROVIDERS)
						&& StatusCode.matchesCode(
								StatusCode.STATUS_ADRESSEE_NOT_FOUND,
								response.statusCode))
				{
					this.response = new ProvidersResponse();
					status = StatusCode.STATUS_ADRESSEE_NOT_FOUND;
					return;
				}

				// Either "1" or XmlResponse.SUCCESS counts as success. Any other value gives
				// STATUS_ERROR and leaves the response null, and a null result throws and ends up
				// as STATUS_INVALID_DATA.
				if (responseXml.result.equals("1")
						|| responseXml.result.equals(XmlResponse.SUCCESS))
				{
					// Query commands deserialize param into their response class, and both
					// recommendation commands share RecommendationsResponse. Commands that only
					// perform an action yield an empty string, unlike DeviceService, where such
					// commands yield true.
					if (commandName.equals(CREATE_PROFILE))
						intermediate = deserialize(CreateProfileResponse.class,
								responseXml.param);
					else if (commandName.equals(GET_PROFILES))
						intermediate = deserialize(GetProfilesResponse.class,
								responseXml.param);
					else if (commandName.equals(GET_PROVIDERS))
						intermediate = deserialize(ProvidersResponse.class,
								responseXml.param);
					else if (commandName.equals(GET_PROVIDER_CHANNELS))
						intermediate = deserialize(ProviderChannelsResponse.class,
								responseXml.param);
					else if (commandName.equals(GET_MAPPED_CHANNELS))
						intermediate = deserialize(GetMappedChannelsResponse.class,
								responseXml.param);
					else if (commandName.equals(GET_EPG))
						intermediate = deserialize(GetEpgResponse.class,
								responseXml.param);
					else if (commandName.equals(EPG_SOURCE_GET_SETTINGS))
						intermediate = deserialize(EpgSourceSettings.class,
								responseXml.param);
					else if (commandName.equals(DO_INSTALLATION_BACKUP))
						intermediate = deserialize(BinaryData.class,
								responseXml.param);
					else if (commandName.equals(RECOMMEND_BY_PROFILES)
							|| commandName.equals(RECOMMEND_LIKE_THIS))
						intermediate = deserialize(RecommendationsResponse.class,
								responseXml.param);
					else if (commandName.equals(DELETE_PROFILE)
							|| commandName.equals(RENAME_PROFILE)
							|| commandName.equals(SET_MAPPED_CHANNELS)
							|| commandName.equals(RATE_PROGRAM)
							|| commandName.equals(EPG_SOURCE_REFRESH)
							|| commandName.equals(EPG_SOURCE_SET_SETTINGS)
							|| commandName.equals(DO_INSTALLATION_RESTORE))
						intermediate = "";
					else
					{
						// Commands not listed above are passed on to DataProvider's handling under
						// the original request name.
						super.handleResponse(requestedName, response);
						return;
					}
					this.response = intermediate;
				} else
					status = StatusCode.STATUS_ERROR;
			} catch (Exception e)
			{
				System.out.println(e.getMessage());
				status = StatusCode.STATUS_INVALID_DATA;

			}

			return;
		}

		// Replies that were not wrapped in execute_command are handled by DataProvider under their
		// own name.
		super.handleResponse(commandName.equals(EXECUTE_COMMAND) ? this.commandName
				: commandName, response);
	}

	/**
	 * Settings are wrapped in EpgSourceSettings2 before they are serialized, whereas
	 * getEpgSourceSettings reads its reply as EpgSourceSettings.
	 */
	public void setEpgSourceSettings(String addressee, ConciseParamMap settings)
	{
		commandName = EPG_SOURCE_SET_SETTINGS;
		String serailizedData = this.serializeParams(commandName,
				new EpgSourceSettings2(settings));

		super.startRequest(EXECUTE_COMMAND, new XmlCommand(addressee,
				commandName, serailizedData));
	}

	// Wraps the command into an execute_command request for the main service
	protected void executeCommand(String command, Object data)
	{
		commandName = command;
		String serailizedData = this.serializeParams(commandName, data);

		super.startRequest(EXECUTE_COMMAND, new XmlCommand(SERVICE_ID,
				commandName, serailizedData));
	}

	public void getEpgSourceSettings(String addressee)
	{
		commandName = EPG_SOURCE_GET_SETTINGS;

		super.startRequest(EXECUTE_COMMAND, new XmlCommand(addressee,
				commandName, ""));
	}

	@Override
	public void onData(String commandName, Object response)
	{
		// With no listener the reply is dropped before parsing, so status and response keep their
		// previous values.
		if (listener == null)
			return;
		try
		{
			// On a DeviceService this call dispatches to its own handleResponse, which falls back
			// to this class's version for names it does not know.
			handleResponse(commandName, (Response) response);

			// Addressee-not-found is delivered as data, matching the empty ProvidersResponse set
			// for get_providers, and every other non-OK status goes to onStatus. Example:
			// getProfiles sends execute_command; when the reply arrives under execute_command it
			// is parsed into a GetProfilesResponse and reaches listener.onData under get_profiles.
			if (status == StatusCode.STATUS_OK
					|| status == StatusCode.STATUS_ADRESSEE_NOT_FOUND)
			{
				commandName = commandName.equals(EXECUTE_COMMAND) ? this.commandName
						: commandName;
				listener.onData(commandName, this.response);
			} else
			{
				commandName = commandName.equals(EXECUTE_COMMAND) ? this.commandName
						: commandName;
				onStatus(commandName, status);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
