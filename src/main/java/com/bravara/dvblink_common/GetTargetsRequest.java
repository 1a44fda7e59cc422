/*
 * An empty get_targets message: the root element alone is the whole request.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_targets")
public class GetTargetsRequest extends XmlSerializer {
}
