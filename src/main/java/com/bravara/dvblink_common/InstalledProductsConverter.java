/*
 * Reads an installed_products element into an InstalledProducts list by walking its children by
 * hand. Each product child becomes one Product: its id comes from an attribute, and each nested
 * element fills one field, with names matched case-insensitively. marshal has an empty body, so
 * writing produces no content.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class InstalledProductsConverter implements Converter {
    @Override
    @SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		// Matches only the InstalledProducts class itself, not its subclasses.
		return type.equals(InstalledProducts.class);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context) {
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    	InstalledProducts installedProducts = new InstalledProducts();
    	while(reader.hasMoreChildren()) {
    		reader.moveDown();
    		String nodeName = reader.getNodeName();
    		// Children other than product are stepped into and out of without being read.
    		if (nodeName.equalsIgnoreCase("product")) {
    			InstalledProducts.Product product = new InstalledProducts.Product();

    			// A missing id attribute leaves id null.
    			product.id = reader.getAttribute("id");
    			
            	while(reader.hasMoreChildren()) {
            		reader.moveDown();
            		nodeName = reader.getNodeName();
            		if (nodeName.equalsIgnoreCase("name")) {
            			product.name = reader.getValue();
            		} else if (nodeName.equalsIgnoreCase("version")) {
            			product.version = reader.getValue();
            		} else if (nodeName.equalsIgnoreCase("build")) {
            			product.build = reader.getValue();
            		} else if (nodeName.equalsIgnoreCase("fingerprint")) {
            			product.fingerprint = reader.getValue();
            		} else if (nodeName.equalsIgnoreCase("license_state")) {
            			// The text is upper-cased before valueOf, so trial becomes TRIAL; text
            			// with no matching constant throws IllegalArgumentException and aborts the
            			// whole read.
            			product.licenseState = InstalledProducts.LicenseState.valueOf(reader.getValue().toUpperCase());
            		} else if (nodeName.equalsIgnoreCase("trial_available")) {
            			// Presence alone sets these flags; the element text, even false, is never
            			// examined.
            			product.trialAvailable = true;
            		} else if (nodeName.equalsIgnoreCase("requires_registration")) {
            			product.requiresRegistration = true;
            		} else if (nodeName.equalsIgnoreCase("requires_subscription")) {
            			product.requiresSubscription = true;
            		} else if (nodeName.equalsIgnoreCase("requires_coupon")) {
            			product.requiresCoupon = true;
            		} else if (nodeName.equalsIgnoreCase("activation_in_progress")) {
            			product.activationInProgress = true;
            		} else if (nodeName.equalsIgnoreCase("days_left")) {
            			// Text 14 gives 14, while non-numeric text throws NumberFormatException.
            			product.daysLeft = Integer.parseInt(reader.getValue());
            		} else if (nodeName.equalsIgnoreCase("license_name")) {
            			product.licenseName = reader.getValue();
            		} else if (nodeName.equalsIgnoreCase("license_key")) {
            			product.licenseKey = reader.getValue();
            		} else if (nodeName.equalsIgnoreCase("machine_id")) {
            			product.machineId = reader.getValue();
            		} else {
            			// An unrecognised child aborts unmarshalling instead of being skipped, so
            			// any element not listed here breaks the read.
            			throw new RuntimeException("unknown installed products item");
            		}
            		reader.moveUp();
            	} 
            	// Each product is added only after all of its children are read, so the list keeps
            	// document order.
            	installedProducts.add(product);
    		}
    		// Leaves the child element so the outer loop can advance to the next sibling.
    		reader.moveUp();
    	}

		return installedProducts;
    }
}
