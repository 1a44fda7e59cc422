/*
 * Parameterless request that serializes to an empty get_installed_products element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_installed_products")
public class GetInstalledProducts extends XmlSerializer {
		
	public GetInstalledProducts() {
	}
}
