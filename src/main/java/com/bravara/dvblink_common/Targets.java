/*
 * Wraps a list of target id strings, written as repeated target elements inside a targets element,
 * as used by Schedule and UpdateScheduleRequest. Constructors can start empty, with one target, or
 * with the entries of a given list.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("targets")
public class Targets extends XmlSerializer {
    @XStreamImplicit(itemFieldName="target")
    private ArrayList<String> targets = new ArrayList<String>();

    /**
     * Recreates the list when XStream read no target children and left it null.
     */
    private Object readResolve() {
        if(targets == null) {
            targets = new ArrayList<String>();
        }
        return this;
    }

    public Targets() {}

    public Targets (String target) {
        this();
        addTarget(target);
    }
    public Targets (ArrayList<String> _targets) {
        this();
        // Copies the entries into this list, so later changes to the argument's list do not show
        // here; a null argument throws.
        targets.addAll(_targets);
    }

    public String getTarget(int i) {
        if(targets == null) {
            return null;
        }
        return targets.get(i);
    }

    public ArrayList<String> getXStream() {
        return targets;
    }

    public void addTarget(String target) {
        if(targets == null) {
            targets = new ArrayList<String>();
        }
        targets.add(target);
    }

    public int getTargetCount() {
        if(targets == null) {
            return 0;
        }
        return targets.size();
    }

    public void removeTarget(int i) {
        if(targets != null) {
            targets.remove(i);
        }
    }

    public void clearTargets() {
        if(targets != null) {
            targets.clear();
        }
    }
}
