/*
 * Holds the saved servers as a list serialized under <server_settings_list>. Each item is written
 * as a <ServerSettings> element with no wrapping list element. load and saveTo read and write that
 * XML as one string in AppPreferences under "server_settings_list". Deserialization can leave the
 * list null, so readResolve and each accessor either recreate it or return a neutral result.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("server_settings_list")
public class ServerSettingsList extends XmlSerializer{
	
	@XStreamImplicit(itemFieldName="ServerSettings")
	private ArrayList<ServerSettings> servers = new ArrayList<ServerSettings>();

	/**
	 * XStream calls this after reading. A document with no items leaves servers null, and this
	 * replaces it with an empty list.
	 */
	private Object readResolve() {
		if ( servers == null )
			servers = new ArrayList<ServerSettings>();
		return this;
	}
	
	public static ServerSettingsList load(AppPreferences prefs) {
		String key = "server_settings_list";
		String ss = prefs.getString(key); 
		// Returns null when nothing is stored or the XML cannot be parsed.
		return XmlSerializer.fromXml(ss, ServerSettingsList.class);
	}
	
	public ServerSettings getServer(int index) {
		if ( servers == null )
			return null;
		// Throws IndexOutOfBoundsException for an index outside 0..count-1.
		return servers.get(index);
	}
	
	public ArrayList<ServerSettings> getServers() {
		if ( servers == null )
			servers = new ArrayList<ServerSettings>();
		return servers;
	}
	
	public void addServer(ServerSettings server) {
		if ( servers == null )
			servers = new ArrayList<ServerSettings>();
		servers.add(server);
	}
	
	/**
	 * When addServer is true, the setting is appended even if its id is already present. Otherwise
	 * the first entry whose serverId equals orgServerId gets every field except serverId copied
	 * from setting. If no entry matches, the list stays unchanged.
	 */
	public void updateServer(ServerSettings setting, boolean addServer, String orgServerId) {
		if (addServer) {
			addServer(setting);
		}
		else {
			ArrayList<ServerSettings> serveList = getServers();
			for (ServerSettings serverSettings : serveList) {
				// Each entry's serverId must be non-null, since equals is called on it.
				if (serverSettings.serverId.equals(orgServerId)){
					serverSettings.serverAddress = setting.serverAddress;
					serverSettings.baseStreamingPort = setting.baseStreamingPort;
					serverSettings.password = setting.password;
					serverSettings.serverName = setting.serverName;
					serverSettings.transcodingSupported = setting.transcodingSupported;
					serverSettings.userName = setting.userName;
					serverSettings.useHttps = setting.useHttps;
					break;
				}
			}
		}
	}
	
	public void saveTo(AppPreferences prefs) {
		String key = "server_settings_list";
		// Replaces whatever list was stored before. If toXml fails, its null return is what gets
		// stored.
		prefs.setString(key, toXml(this));
	}
	
	public int getServerCount() {
		if ( servers == null )
			return 0;
		return servers.size();
	}
	
	public void removeServer(int index) {
		if ( servers == null )
			return ;
		servers.remove(index);
	}
	
	public void clearServers() {
		if ( servers == null )
			return ;
		servers.clear();
	}	
}
