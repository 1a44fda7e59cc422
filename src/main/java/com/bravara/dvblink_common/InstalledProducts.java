/*
 * Holds the products reported by the server as a list of Product records. The list is read from an
 * installed_products element by InstalledProductsConverter rather than by field mapping. The
 * nested LicenseState enum is the target of the converter's license_state parsing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;

@XStreamAlias("installed_products")
@XStreamConverter(InstalledProductsConverter.class)
public class InstalledProducts extends ArrayList<InstalledProducts.Product>{
	public static class Product {
		public String id;
		public String name;
		public String version;
		public String build;
		public String fingerprint;
		public LicenseState licenseState;
		/**
		 * These flags stay false unless the matching element is present; the element text is
		 * ignored.
		 */
		public Boolean trialAvailable = false;
		public Boolean requiresRegistration = false;
		public Boolean requiresSubscription = false;
		public Boolean requiresCoupon = false;
		public Boolean activationInProgress = false;
		/**
		 * Stays 0 when no days_left element arrives.
		 */
		public int daysLeft = 0;
		/**
		 * License fields default to empty strings, while id, name, version, build and fingerprint
		 * stay null when they are absent.
		 */
		public String licenseName = "";
		public String licenseKey = "";
		public String machineId = "";
	}
	
	/**
	 * Constant names must equal the upper-cased license_state text, so wrong_fp maps to WRONG_FP.
	 */
	public enum LicenseState {
		FREE,
		WRONG_FP,
		TRIAL,
		REGISTERED,
		EXPIRED,
		NO_LICENSE_FILE,
		NO_SUBSCRIPTION,
		SUBSCRIBED,
		SUBSCRIPTION_EXPIRED,
		SUBSCRIPTION_WRONG_FP,
		NO_COUPON,
		COUPON_WRONG_FP
	};
}
