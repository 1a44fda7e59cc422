/*
 * Describes one server by name, address, id and base streaming port, which are read and written as
 * <server_info>. Also adds helpers to format an endpoint and to compare two of them.
 */
package com.bravara.dvblink_common;

import android.annotation.SuppressLint;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("server_info")
public class ServerEndpoint extends XmlSerializer {
	public ServerEndpoint() {
	
	}
	
	/**
	 * The port field receives streamPort.
	 */
	public ServerEndpoint(final String serverName, final String serverAddress, final String serverId, final int httpPort, final int streamPort) {
		name = serverName;
		address = serverAddress;
		id = serverId;
		port = streamPort;
	}

	@XStreamAlias("server_name")
	public String name;
	
	@XStreamAlias("server_address")
	public String address;
	
	@XStreamAlias("base_streaming_port")
	public int port;
	
	@XStreamAlias("server_id")
	public String id;
	
	@SuppressLint("DefaultLocale")
	public String toDisplayString()
	{
		return String.format("Address: %s, sream port: %d, id: %s, name: %s", address, port, id, name);
	}

	/**
	 * True only when address, name, id and port all match. The argument's string fields are
	 * dereferenced, so each of them must be set.
	 */
	public boolean isSameAs(ServerEndpoint sEndPoint)
	{
		return sEndPoint.address.equals(this.address) && sEndPoint.name.equals(this.name) && sEndPoint.id.equals(this.id) && sEndPoint.port == this.port;
	}
	
	/**
	 * Example: address "tvhost" with port 8100 gives "tvhost:8100".
	 */
	public String toHostPort() {
		return String.format("%s:%d", address, port);
	}
}
