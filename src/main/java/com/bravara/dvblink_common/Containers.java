/*
 * Ordered list of Container entries, each written as a container element directly under
 * containers. Null-tolerant accessors create the list on add and treat a null list as empty on
 * reads.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("containers")
public class Containers extends XmlSerializer {

    @XStreamImplicit(itemFieldName="container")
    private ArrayList<Container> containers = new ArrayList<Container>();

    @SuppressWarnings("unused")
	private Object initList() {
        if (containers == null) containers = new ArrayList<Container>();
        return this;
    }

    /**
     * ArrayList bounds apply: when the list exists, an index outside 0..count-1 throws
     * IndexOutOfBoundsException.
     */
    public Container getContainer(int aIndex) {
        return (containers == null ? null : containers.get(aIndex));
    }

    /**
     * Returns the live list, so callers can add or remove entries directly.
     */
    public ArrayList<Container> getXStream() {
        if (containers == null) containers = new ArrayList<Container>();
        return containers;
    }

    public void addContainer(Container aElement) {
        if (containers == null) containers = new ArrayList<Container>();
        containers.add(aElement);
    }

    public int getContainerCount() {
        return (containers == null ? 0 : containers.size());
    }

    public void removeContainer(int aIndex) {
        if (containers != null) containers.remove(aIndex);
    }


    public void clearContainers() {
        if (containers != null) containers.clear();
    }
}
