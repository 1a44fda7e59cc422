/*
 * Reply envelope read by handleResponse: statusCode is checked through StatusCode, and xmlResult
 * holds the payload XML that gets deserialized.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("response")
public class Response extends XmlSerializer {
	@XStreamAlias("status_code")
	public int statusCode;
	@XStreamAlias("xml_result")
	public String xmlResult;
}
