/*
 * Holds an EPG as an ordered list of Program2 objects; reading goes through EpgConverter, which
 * fills the list with addProgram. The accessors treat a null list as empty and create it before
 * any write.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("dvblink_epg")
@XStreamConverter(EpgConverter.class)
public class EpgResponse extends XmlSerializer {
	
	@XStreamImplicit(itemFieldName="program")
	private ArrayList<Program2> programs = new ArrayList<Program2>();

    private Object ensurePrograms() {
        if (programs == null) {
            programs = new ArrayList<Program2>();
        }
        return this;
    }

    /**
     * Returns null only if the list is null; otherwise an index outside 0 to programCount minus
     * one throws IndexOutOfBoundsException.
     */
    public Program2 getProgram(int index) {
        return programs == null ? null : programs.get(index);
    }

    /**
     * Hands out the live list, so edits made through it change this response.
     */
    public ArrayList<Program2> getXStream() {
        if (programs == null) {
            programs = new ArrayList<Program2>();
        }
        return programs;
    }

    public void addProgram(Program2 p) {
        if (programs == null) {
            programs = new ArrayList<Program2>();
        }
        programs.add(p);
    }

    public int programCount() {
        return programs == null ? 0 : programs.size();
    }

    /**
     * Same index rule as getProgram: a bad index throws when the list exists, and nothing happens
     * when the list is null.
     */
    public void removeProgram(int index) {
        if (programs != null) {
            programs.remove(index);
        }
    }

    public void clearPrograms() {
        if (programs != null) {
            programs.clear();
        }
    }
}
