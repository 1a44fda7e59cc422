/*
 * A request that carries no data, only its get_recording_settings element name.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_recording_settings")
public class GetRecordingSettingsRequest extends XmlSerializer {
}
