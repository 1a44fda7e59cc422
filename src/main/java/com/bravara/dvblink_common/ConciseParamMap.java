/*
 * Holds string parameters keyed by id. ConciseParamMapConverter writes each pair as a param
 * element with the key in its id attribute and the value as its text, and the constructor starts
 * with an empty map.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.HashMap;

// <concise_param_map><param id="key">value</param></concise_param_map>

@XStreamAlias("concise_param_map")
@XStreamConverter(value=ConciseParamMapConverter.class)
public class ConciseParamMap
{
	public HashMap<String, String> params;
	
	public ConciseParamMap() { params = new HashMap<String, String>(); }
}
