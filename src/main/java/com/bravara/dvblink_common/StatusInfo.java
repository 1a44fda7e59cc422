/*
 * Plain status holder with no serialization annotations. STATE_INACTIVE and STATE_ACTIVE name
 * values for state.
 */
package com.bravara.dvblink_common;

public class StatusInfo
{
	public static final int STATE_INACTIVE = 0;
	public static final int STATE_ACTIVE = 1;
	
	public String title;
	public String message;
	public String url;
	public int state;

}
