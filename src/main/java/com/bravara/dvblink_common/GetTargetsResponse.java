/*
 * Holds the reply to get_targets as a list of Target entries in document order, one per target
 * element. Besides index access, it can look up an entry by id, comparing without regard to case.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("get_targets")
public class GetTargetsResponse extends XmlSerializer {
    @XStreamImplicit(itemFieldName="target")
    private ArrayList<Target> targets = new ArrayList<Target>();

    /**
     * Rebuilds an empty list when deserialization left the field null, so the lookups below start
     * from a real list.
     */
    private Object readResolve() {
    if(targets == null) {
        targets = new ArrayList<Target>();
    }
    return this;
}

    public GetTargetsResponse() {}

    public Target getTarget(int i) {
    if(targets == null) {
        return null;
    }
    return targets.get(i);
}

    /**
     * Scans in order and returns the first match, so with ids "Rec1" then "rec1", a search for
     * "REC1" returns the earlier entry; it returns null when nothing matches.
     */
    public Target findTarget(String id) {
    if(targets != null) {
        for(int i = 0; i < targets.size(); i++) {
            if(targets.get(i).id.equalsIgnoreCase(id)) {
                return targets.get(i);
            }
        }
    }
    return null;
}

    public ArrayList<Target> getXStream() {
        return targets;
    }

    public void addTarget(Target target) {
        if(targets == null) {
            targets = new ArrayList<Target>();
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
