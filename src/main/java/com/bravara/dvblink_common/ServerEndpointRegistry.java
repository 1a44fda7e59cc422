/*
 * Keeps one process-wide map from a string key to the ServerEndpoint last stored under it, in
 * insertion order. Every read and write locks the registry instance. toArray and getEndpointList
 * return new containers, so iterating them does not touch the map while others add or clear
 * entries.
 */
package com.bravara.dvblink_common;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ServerEndpointRegistry {
	private LinkedHashMap<String, ServerEndpoint> endpoints;
	protected ServerEndpointRegistry() {
		endpoints = new LinkedHashMap<String, ServerEndpoint>();
	}
	
	/**
	 * Created lazily by getInstance. Because the constructor is protected, other code obtains the
	 * shared instance through getInstance.
	 */
	private static ServerEndpointRegistry instance;
	
	public static ServerEndpointRegistry getInstance()
	{
		if (instance == null)
			instance = new ServerEndpointRegistry();
		return instance;
	}
	
	public ServerEndpoint getEndpoint(String key) {
		synchronized (this) {
			// An absent key gives null, and so does a key stored with a null endpoint.
			if ( endpoints.containsKey(key) == false )
				return null;
			
			return endpoints.get(key);
		}
	}
	
	public void putEndpoint(String key, ServerEndpoint endPoint) {
		synchronized (this) {
			// Storing under an existing key replaces the endpoint but keeps that key's original
			// place in iteration order.
			endpoints.put(key, endPoint);
		}
	}
	
	public ServerEndpoint[] toArray() {
		synchronized (this) {
			return endpoints.values().toArray(new ServerEndpoint[endpoints.size()]);
		}
	}
	
	public ArrayList<ServerEndpoint> getEndpointList() {
		synchronized (this) {
			return new ArrayList<ServerEndpoint>(endpoints.values());
		}
	}
	
	public void clear() {
		synchronized (this) {
			endpoints.clear();
		}
	}
	
}
