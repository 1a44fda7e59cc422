/*
 * Empty streaming_caps request whose element carries no child values.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("streaming_caps")
public class StreamingCapsRequest extends XmlSerializer {
}
