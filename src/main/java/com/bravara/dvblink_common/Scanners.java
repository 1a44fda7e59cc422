/*
 * Models a device's scanner tree: scanners hold sections, sections hold localized values and
 * containers, and containers hold editable or selectable settings. XStream does not map these
 * fields itself; the attached ScannersConverter builds the whole tree while reading. Node supplies
 * the shared id, name and child list, and sortRecursively orders a subtree bottom-up, with
 * containers first and other nodes by name.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@XStreamAlias("scanners")
@XStreamConverter(ScannersConverter.class)
public class Scanners {
    ArrayList<Scanner2> scanners = new ArrayList<Scanner2>();

    public ArrayList<Scanner2> getScanners() {
        return scanners;
    }

    public void addScanner(Scanner2 scanner) {
        scanners.add(scanner);
    }

    /**
     * A leaf with an id and a name; toString returns the name, so string conversion yields it
     * rather than the id.
     */
    public static class Setting implements Serializable {
        public String name;
        public String id;
        public Setting(String id_, String name_) {
            name = name_;
            id = id_;
        }
        @Override
        public String toString() { return name; }
    }

    /**
     * A setting with a fixed list of choices, each itself a Setting read from a value element.
     */
    public static class Selection extends Setting {
        private ArrayList<Setting> values = new ArrayList<Setting>();
        public Selection(String id_, String name_) {
            super(id_, name_);
        }
        public ArrayList<Setting> getValues() { return values; }
        public void addValue(Setting value) {
            values.add(value);
        }
    }

    /**
     * A setting holding a text value together with its format attribute, both kept as read.
     */
    public static class Edit extends Setting {
        public String format;
        public String value;
        public Edit(String id_, String name_, String _format, String _value) {
            super(id_, name_);
            format = _format;
            value = _value;
        }
    }

    /**
     * Base for every tree level; T is the child type.
     */
    public static class Node<T> implements Serializable {
        public String name;
        public String id;
        private ArrayList<T> children = new ArrayList<T>();
        public Node(String id_, String name_) {
            name = name_;
            id = id_;
        }
        /**
         * Replaces a null list with an empty one before returning it, so callers can iterate
         * without a null check.
         */
        public ArrayList<T> getChildren() {
            if(children == null) {
                children = new ArrayList<T>();
            }
            return children;
        }

        public void addChild(T _child) {
            children.add(_child);
        }

        /**
         * Sorts depth-first: each Node child orders its own children before this node orders its
         * list, so one call on a scanner orders the whole subtree.
         */
        public void sortRecursively() {
            for (T child : children)
                if (child instanceof Node)
                    ((Node) child).sortRecursively();

            if (children.size() > 0)
                sortChildren();
        }

        /**
         * Places Containers ahead of other children and orders Nodes by name, ignoring case. For
         * example, [Section b, Container, Section A] becomes [Container, Section A, Section b].
         */
        protected void sortChildren() {
            Collections.sort(children, new Comparator<T>()
            {
                @Override
                public int compare(T child1, T child2)
                {
                    if (child1 instanceof Container )
                        return -1;
                    if (child2 instanceof Container)
                        return 1;
                    if (child1 instanceof Node && child2 instanceof Node) {
                        Node n1 = (Node) child1;
                        Node n2 = (Node) child2;
                        return n1.name.compareToIgnoreCase(n2.name);
                    }

                    return -1;
                }
            });
        }

        @Override
        public String toString() { return name; }
    }

    /**
     * One scanner: its sections are the children, while a container met directly under the scanner
     * is kept apart in the container field.
     */
    public static class Scanner2 extends Node<Section> {
        public Container container = null;

        public Scanner2(String id_, String name_) {
            super(id_, name_);
        }
    }

    public static class Section extends Node<Node> {
        public Section(String id_, String name_) {
            super(id_, name_);
        }
    }

    public static class LocalizedValue extends Node {
        public final String description;
        public final String country;

        public LocalizedValue(String _id, String _name, String _description, String _country) {
            super(_id, _name);
            this.description = _description;
            this.country = _country;
        }
    }

    public static class Container extends Node<Setting> {
        public final String description;

        public Container(String id_, String name_, String description) {
            super(id_, name_);
            this.description = description != null ? description : "";
        }
    }
}
