/*
 * Holds the updater's overall status string and per-component version details.
 * UpdaterStatusConverter fills both, and getXStream maps the status string to an UpdateState.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;

@XStreamAlias("updater_status")
@XStreamConverter(UpdaterStatusConverter.class)
public class UpdaterStatus extends XmlSerializer {
    public static enum UpdateState {
        UP_TO_DATE, NEEDS_UPDATE, UPDATE_IN_PROGRESS
    };

    @XStreamAlias("status")
    public String status;

    public ArrayList<ComponentStatus> components;

    public UpdaterStatus() {
        this.components = new ArrayList<ComponentStatus>();
    }

    /**
     * Upper-cases the string before valueOf, so needs_update gives NEEDS_UPDATE; any value with no
     * matching constant gives UP_TO_DATE.
     */
    public UpdateState getXStream() {
        // status strings are named like the enum constants
        try {
            return UpdateState.valueOf(status.toUpperCase());
        } catch (IllegalArgumentException ex) {
            return UpdateState.UP_TO_DATE;
        }
    }

    public static class ComponentStatus {
        /**
         * Kept as a string because changes is read as element text.
         */
        public static final String NO_CHANGES = "0";

        public String name;
        public String changes;
        public String remote;
        public String local;
    }
}
