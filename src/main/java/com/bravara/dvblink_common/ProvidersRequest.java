/*
 * A request carrying no data, identified only by its get_providers element name.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_providers")
public class ProvidersRequest extends XmlSerializer {

}
