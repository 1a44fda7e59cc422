/*
 * Holds a URL and its MIME type read from an "oob_channel_url" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("oob_channel_url")
public class OobChannelUrl extends XmlSerializer {

    @XStreamAlias("url")
    public String url;
    @XStreamAlias("mime")
    public String mimeType;
}
