/*
 * Holds a single addressee id, which XStream writes and reads as an "addressee" element with an
 * "id" child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("addressee")
public class Addressee extends XmlSerializer {
    @XStreamAlias("id")
    public String addresseeId;

    public Addressee() {
    }

    public Addressee(String addresseeId) {
        this.addresseeId = addresseeId;
    }
}
