/*
 * Collects ServerEndpoint items read from a <services> document, each written as an implicit
 * <ServiceInfo> element with no wrapper. A document with no items leaves the list null.
 * readResolve and the null checks in each accessor cover that case by creating the list, or by
 * returning null, zero or nothing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("services")
public class ServiceList extends XmlSerializer {
	@XStreamImplicit(itemFieldName="ServiceInfo")
	private ArrayList<ServerEndpoint> services = new ArrayList<ServerEndpoint>();

	private Object readResolve() {
		if ( services == null )
			services = new ArrayList<ServerEndpoint>();
		return this;
	}
	
	public ServerEndpoint getService(int index) {
		if ( services == null )
			return null;
		// Throws IndexOutOfBoundsException for an index outside 0..count-1.
		return services.get(index);
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this object.
	 */
	public ArrayList<ServerEndpoint> getServices() {
		if ( services == null )
			services = new ArrayList<ServerEndpoint>();
		return services;
	}
	
	public void addService(ServerEndpoint server) {
		if ( services == null )
			services = new ArrayList<ServerEndpoint>();
		services.add(server);
	}	
	
	public int getServiceCount() {
		if ( services == null )
			return 0;
		return services.size();
	}
	
	public void removeService(int index) {
		if ( services == null )
			return ;
		services.remove(index);
	}
	
	public void clearServices() {
		if ( services == null )
			return ;
		services.clear();
	}		
}
