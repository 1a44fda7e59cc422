/*
 * Command envelope of a command name, a parameter string and an addressee, set by the only
 * constructor and written as cmd, param and addressee children of xml_cmd.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("xml_cmd")
public class XmlCommand extends XmlSerializer {
	//<xml_cmd>
	//    <cmd></cmd>
	// 	   <param></param>
	// 	   <addressee></addressee>
	//</xml_cmd>
	@XStreamAlias("cmd")
	public String cmd;
	@XStreamAlias("param")
	public String param;
	@XStreamAlias("addressee")
	public String addressee;
	/**
	 * The addressee comes first among the arguments, though the fields are declared cmd, param,
	 * addressee.
	 */
	public XmlCommand(String addr, String command, String xmlParam) {
		cmd = command;
		param = xmlParam;
		addressee = addr;
	}
}
