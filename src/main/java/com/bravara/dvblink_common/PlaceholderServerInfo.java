package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Lets an empty server_info element parse when no fields are wanted.
 */
@XStreamAlias("server_info")
//allows to parse <server_info/>
public class PlaceholderServerInfo extends XmlSerializer {

}
