package com.bravara.dvblink_common;

import java.util.ArrayList;

/**
 * Plain holder that is not serialized. The channels list is never null when the object is created.
 */
public class ChannelPrograms2 {
	 
    public String  	id;
    public String   name;
    public ArrayList<ChannelInfo> channels;
    {
        channels = new ArrayList<ChannelInfo>();
    }

}
