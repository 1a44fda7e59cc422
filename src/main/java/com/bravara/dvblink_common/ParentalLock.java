/*
 * Carries a client's parental lock code and on/off flag, written as a "parental_lock" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("parental_lock")
public class ParentalLock extends XmlSerializer {
    @XStreamAlias("client_id")
    public String clientId;
    @XStreamAlias("code")
    public String code;
    @XStreamAlias("is_enable")
    public boolean enabled;

    public ParentalLock() {}

    /**
     * This constructor turns the lock on, whereas the no-argument one leaves enabled false and the
     * code null.
     */
    public ParentalLock(String clientId) {
        this.clientId = clientId;
        enabled = true;
    }
}
