/*
 * Reuses InvisibleChannels2's fields under the <invisible_channels> root alias.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("invisible_channels")
public class InvisibleChannels3 extends InvisibleChannels2{

}
