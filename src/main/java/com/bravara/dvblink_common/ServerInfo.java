/*
 * Holds the version, build, server id and install id read from a <server_info> reply.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("server_info")
public class ServerInfo extends XmlSerializer {
	@XStreamAlias("version")
	public String version;
	@XStreamAlias("build")
	public int build;
	@XStreamAlias("server_id")
	public String serverId;
	@XStreamAlias("install_id")
	public String installId;
	
	/**
	 * Compares only the first character. For example, version "6.1" against '5' gives '6' >= '5',
	 * which is true.
	 */
	public boolean isVersionAtLeast(Character major) {
		return version.charAt(0)>=major;
	}
	
	/**
	 * Being static and transient, this is neither written nor read as XML.
	 */
	public transient static int defaultPort = 65432;

}
