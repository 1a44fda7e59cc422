/*
 * An empty "get_profiles" element that carries no parameters.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_profiles")
public class GetProfilesRequest extends XmlSerializer {
}
