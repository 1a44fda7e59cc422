/*
 * Carries a binary payload as Base64 text plus its MIME type, so raw bytes can travel inside a
 * binary_data XML element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.IOException;

@XStreamAlias("binary_data")
public class BinaryData extends XmlSerializer {
	
	@XStreamAlias("data")
	public String data;
	
	@XStreamAlias("mime")
	public String mime;
	
	/**
	 * The MIME type is stored first, so if encoding throws it stays set while data keeps its
	 * previous value and false is returned.
	 */
	public boolean setContent(byte[] content, String mime)
	{
		this.mime = mime;		
		try {
			data = Base64.encode(content, 16);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Decodes data back to bytes, or returns null when decoding throws.
	 */
	public byte[] getXStream()
	{
		try {
			return Base64.decode(data, 16);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
