/*
 * Holds the text of an activate_product reply's result element and turns it into an
 * ActivationResult value.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("activate_product")
public class ActivateProductResponse extends XmlSerializer
{
	@XStreamAlias("result")
	private String resultText;	
	
	public static enum ActivationResult
	{
		SUCCESS,
        NO_SERVER_CONNECTION,
        NO_ACTIVATIONS_AVAILABLE,
        ALREADY_ACTIVATED,
        INVALID_LOGIN,
        IN_PROGRESS,
        FILE_WRITE_ERROR,
        ERROR,
        
		INVALID_XML,
        INVALID_DATA,

        INVALID_COUPON,
        ALREADY_USED_COUPON,
        EMAIL_ALREADY_IN_USE,
		OTHER_PRODUCT_COUPON
	}
	
	/**
	 * Upper-cases the text before the lookup, so "already_activated" gives ALREADY_ACTIVATED. Text
	 * that names no constant falls back to ERROR instead of throwing.
	 */
	public ActivationResult getXStream()
	{
		try
		{
			return ActivateProductResponse.ActivationResult.valueOf(resultText.toUpperCase());
        }
        catch (IllegalArgumentException ex)
        {
        	return ActivateProductResponse.ActivationResult.ERROR;
        }	
	}	
}
