/*
 * Holds what the client keeps about one server: name, id, address, base streaming port, user name
 * and password, plus transcoding and HTTPS flags, serialized as <server_settings>. Fields start at
 * the DEFAULT_ constants, so a new object has empty strings, port 0 and both flags false, which is
 * what AppPreferences returns when nothing is saved.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("server_settings")
public class ServerSettings extends XmlSerializer {
	public static final String DEFAULT_SERVER_NAME = "";
	public static final String DEFAULT_SERVER_ID = "";
	public static final String DEFAULT_SERVER_ADDRESS = "";
	public static final String DEFAULT_USER_NAME = "";
	public static final String DEFAULT_PASSWORD = "";
	public static final int DEFAULT_BASE_STREAMING_PORT = 0;
	public static final boolean DEFAULT_TRANSCODING_SUPPORTED = false;
	public static final boolean DEFAULT_USE_HTTPS = false;

	@XStreamAlias("server_name")
	public String serverName = DEFAULT_SERVER_NAME;
	
	/**
	 * ServerSettingsList.updateServer finds entries by this id and does not overwrite it.
	 */
	@XStreamAlias("server_id")
	public String serverId = DEFAULT_SERVER_ID;
	
	@XStreamAlias("server_address")
	public String serverAddress = DEFAULT_SERVER_ADDRESS;
	
	@XStreamAlias("base_streaming_port")
	public int baseStreamingPort = DEFAULT_BASE_STREAMING_PORT;
	
	@XStreamAlias("user_name")
	public String userName = DEFAULT_USER_NAME;
	
	@XStreamAlias("password")
	public String password = DEFAULT_PASSWORD;
	
	@XStreamAlias("transcoding_supported")
	public boolean transcodingSupported = DEFAULT_TRANSCODING_SUPPORTED;
	
	@XStreamAlias("use_https")
	public boolean useHttps = DEFAULT_USE_HTTPS;
}
