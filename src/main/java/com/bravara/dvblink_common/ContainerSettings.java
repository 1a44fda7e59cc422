/*
 * Describes a container's id, name and description, plus its edit fields and selection lists;
 * ContainerSettingsConverter maps it to and from a "container" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;

@XStreamAlias("container")
@XStreamConverter(value=ContainerSettingsConverter.class)
public class ContainerSettings {

    public String id;
    public String name;
    public String description;

    public ArrayList<Parameters> selections;
    public ArrayList<StatusInfo> edits;

    /**
     * Both lists start empty so the converter can loop over them and add to them without null
     * checks.
     */
    public ContainerSettings(){
        selections = new ArrayList<Parameters>();
        edits = new ArrayList<StatusInfo>();
    }

}
