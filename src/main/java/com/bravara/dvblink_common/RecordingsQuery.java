/*
 * Field-less request serialized as an empty recordings element, the same alias Recordings uses.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("recordings")
public class RecordingsQuery extends XmlSerializer {

}
