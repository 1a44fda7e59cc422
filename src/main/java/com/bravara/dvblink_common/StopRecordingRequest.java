/*
 * Builds a stop_recording request that names the recording by its object_id. The no-argument form
 * leaves the id null to be set later.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("stop_recording")
public class StopRecordingRequest extends XmlSerializer {
    @XStreamAlias("object_id")
    public String objectId;
    
    public StopRecordingRequest() {
    }
    
    public StopRecordingRequest(String objectId) {
        this.objectId = objectId;
    }
 
}
