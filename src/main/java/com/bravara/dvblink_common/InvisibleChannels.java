package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//<!ELEMENT invisible_channels (channels)>
@XStreamAlias("invisible_channels")
public class InvisibleChannels extends XmlSerializer
{
}
