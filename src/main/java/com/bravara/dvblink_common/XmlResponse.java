/*
 * Reply to a command, holding a result string and a parameter string. getXStream turns the result
 * into a boolean.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 *
 * <xml_response><result>value</result><param>param</param></xml_response>
 *
 */
@XStreamAlias("xml_response")
public class XmlResponse extends XmlSerializer {
	@XStreamAlias("result")
	public String  result;
	@XStreamAlias("param")
	public String param;
	
	/**
	 * Static, so XStream does not write these as elements.
	 */
	public final static transient String SUCCESS = "success"; 
	public final static transient String FAIL = "fail";
	
	public XmlResponse() {
		result = "";
		param = "";
	}
	
	public XmlResponse(String res, String par) {
		result = res;
		param = par;
	}
	
	// convert result to boolean
	public boolean getXStream() {
		// True only when result equals "success" ignoring case, so "SUCCESS" gives true and "fail"
		// or any other text gives false.
		return result.equalsIgnoreCase(SUCCESS);
	}
}
