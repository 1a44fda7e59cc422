/*
 * Request body naming the product whose trial should be activated, written as an
 * activate_product_trial element with an id child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("activate_product_trial")
public class ActivateProductTrial extends XmlSerializer {
	@XStreamAlias("id")
	public String productId;
	
	public ActivateProductTrial(String productId) {
		this.productId = productId;		
	}	
}
