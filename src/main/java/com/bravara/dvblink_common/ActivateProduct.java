/*
 * Request payload that XStream writes as an activate_product element with activation id, email,
 * serial and user name children; the constructor fills all four fields in one call.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("activate_product")
public class ActivateProduct extends XmlSerializer {
    @XStreamAlias("id")
    public String activationId;

    @XStreamAlias("email")
    public String email;

    @XStreamAlias("serial")
    public String serial;

    @XStreamAlias("user_name")
    public String userName;

    public ActivateProduct(String aActivationId, String aEmail, String aSerial, String aUserName) {
        activationId = aActivationId;
        email = aEmail;
        serial = aSerial;
        userName = aUserName;
    }
}
