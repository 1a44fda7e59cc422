/*
 * Parses a server info XML reply with SAX into a ServerEndpoint holding the server name, id,
 * address and base streaming port. parseServerInfo creates the endpoint first and then the
 * handler. The handler keeps a reference to the endpoint and fills its fields from element text as
 * parsing proceeds. The endpoint is returned only when a server_info element was seen; otherwise,
 * or when parsing fails, the result is null.
 */
package com.bravara.tvmosaic;

import com.bravara.dvblink_common.ServerEndpoint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerInfoParser {

	public ServerEndpoint info = null;

	/**
	 * The info field must be assigned before the handler is built, because the handler captures
	 * that object. A non-numeric base_streaming_port throws NumberFormatException, which none of
	 * these catch blocks handle.
	 */
	public ServerEndpoint parseServerInfo(String xmlString){
		info = new ServerEndpoint();
		try {
			ServerInfoHandler serverInfoHandler = new ServerInfoHandler(this);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			ByteArrayInputStream bis = new ByteArrayInputStream(xmlString.getBytes());
			BufferedReader rd = new BufferedReader(new InputStreamReader(bis));
			InputSource is = new InputSource(rd);
			is.setEncoding("UTF-8");
			parser.parse(is, serverInfoHandler);

			if (serverInfoHandler.isServerInfoFound())
				return info;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected class ServerInfoHandler extends DefaultHandler {

		/**
		 * Name of the most recently opened element. endElement does not reset it, so non-blank
		 * text after a closing tag goes to the last opened element.
		 */
		String currentElement;
		private ServerEndpoint target = null;
		boolean inServerInfo = false;

		public ServerInfoHandler(ServerInfoParser infoParser) {
			target = infoParser.info;
		}

		public boolean isServerInfoFound() {
			return inServerInfo;
		}

		// external entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		/**
		 * Trims each text chunk and ignores whitespace-only chunks, such as indentation between
		 * tags.
		 */
		public void characters(char[] ch, int start, int length) {
			String textInXMLfile = new String(ch, start, length).trim();
			if (textInXMLfile.length() == 0) return;
			if (currentElement.equals("server_name")) {
				target.name = textInXMLfile;
			} else if (currentElement.equals("server_id")) {
				target.id = textInXMLfile;
			} else if (currentElement.equals("server_address")) {
				target.address = textInXMLfile;
			} else if (currentElement.equals("base_streaming_port")) {
				target.port = Integer.parseInt(textInXMLfile);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			currentElement = qName;
			if ("server_info".equals(currentElement))
				inServerInfo = true;
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
		}

		@Override
		public void endDocument() {
			// Clears only the handler's own reference; parseServerInfo decides through
			// isServerInfoFound.
			if (inServerInfo == false) target = null;
		}

    }
}
