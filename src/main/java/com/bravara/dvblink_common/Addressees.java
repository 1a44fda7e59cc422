/*
 * Holds an ordered list of Addressee objects that are written as repeated addressee elements
 * directly under the addressees element, with no wrapper element around the list. Every public
 * accessor allows for a null list: the readers treat it as empty, and the writers create it before
 * use.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("addressees")
public class Addressees extends XmlSerializer {
	/**
	 * List of addressees
	 */
	@XStreamImplicit(itemFieldName = "addressee")
	private ArrayList<Addressee> addressees = new ArrayList<Addressee>();

    private Object ensureAddressees() {
        if (addressees == null) {
            addressees = new ArrayList<Addressee>();
        }
        return this;
    }

    /**
     * Returns null only when the list is null; when a list exists, an index outside 0 to count
     * minus one throws IndexOutOfBoundsException from ArrayList.get.
     */
    public Addressee getAddressee(int index) {
        return addressees == null ? null : addressees.get(index);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show up in the other
     * methods and in serialization.
     */
    public ArrayList<Addressee> getXStream() {
        if (addressees == null) {
            addressees = new ArrayList<Addressee>();
        }
        return addressees;
    }

    public void addAddressee(Addressee f) {
        if (addressees == null) {
            addressees = new ArrayList<Addressee>();
        }
        addressees.add(f);
    }

    public int addresseeCount() {
        return addressees == null ? 0 : addressees.size();
    }

    /**
     * A bad index throws when the list exists but is ignored when the list is null.
     */
    public void removeAddressee(int index) {
        if (addressees != null) {
            addressees.remove(index);
        }
    }

    public void clearAddressees() {
        if (addressees != null) {
            addressees.clear();
        }
    }
}
