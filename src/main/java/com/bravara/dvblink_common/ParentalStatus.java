/*
 * Holds whether the lock is on, read from the "is_enabled" child of "parental_status".
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("parental_status")
public class ParentalStatus extends XmlSerializer {
    @XStreamAlias("is_enabled")
    public boolean enabled;
}
