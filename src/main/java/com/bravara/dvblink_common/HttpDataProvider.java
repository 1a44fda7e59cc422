/*
 * Sends one command to a server as an HTTP form POST and hands the parsed XML reply to a
 * DataCallback. The constructor builds a client with a thread-safe connection manager and a POST
 * to a fixed URI carrying a Basic Authorization header. getData then fills in the form fields
 * command, xml_param and count, executes the request, and turns the outcome into at most one
 * listener call. For use on a thread, setParams stores the command and parameter so that run can
 * pass them to getData, so setParams has to be called first.
 */
package com.bravara.dvblink_common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpDataProvider implements Runnable {
	protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	protected static final String COMMAND_PARAM = "command";
	protected static final String XML_PARAM_NAME = "xml_param";
	protected static final String COUNT_PARAM = "count";
	/**
	 * Shared by every instance; each getData call pre-increments it, so the first request sends
	 * count 1.
	 */
	protected static int requestCount = 0;

	/**
	 * Built once in the constructor and reused by every getData call, which overwrites its entity
	 * and headers each time.
	 */
	protected HttpPost post = null;
	protected DefaultHttpClient client = null;
	protected DataCallback listener;
	protected String command;
	protected String xmlParam;
	
	/**
	 * Sent as the Accept-Language header on each request; it is * until setAcceptLanguage changes
	 * it.
	 */
	protected String acceptLanguage = "*";
	
	
	public HttpDataProvider(URI uri, String login, String password, DataCallback listener) {
		try {
			this.listener = listener;
			// This first client only supplies its default parameters and scheme registry to the
			// client built on the next lines.
			DefaultHttpClient defaultClient = new DefaultHttpClient();
			ClientConnectionManager mgr = defaultClient.getConnectionManager();
			HttpParams params = defaultClient.getParams();
			// The thread-safe manager lets this one client serve calls made from more than one
			// thread.
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
			if (client != null) {
				HttpParams httpParams = client.getParams();
	            // Only connection setup is limited here, to 7000 milliseconds; no read timeout is
	            // set.
	            HttpConnectionParams.setConnectionTimeout(httpParams, 7000);
			}
			post = new HttpPost(uri);
			// Credentials are fixed at construction, so changing them needs a new instance.
			post.setHeader("Authorization", buildAuthHeader(login, password));
			if (client == null || post == null)
				throw new Exception();
		} catch (Exception ex) {
			// sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
			// original exception, checked or not, reaches the constructor's caller unwrapped.
			throw sneakyThrow(ex);
		}	
	} 
	
	/**
	 * Builds the header as Basic followed by the Base64 of login:password, so login a and password
	 * b encode the text a:b. If encoding throws, an empty string is returned and sent as the
	 * header value.
	 */
	private String buildAuthHeader(String login, String password) {
		String credentials = login + ":" + password;
		String result = "";
		try {
			// getBytes uses the platform default charset, so how non-ASCII credentials are encoded
			// depends on it.
			result="Basic "+ Base64.encode(credentials.getBytes(), 16);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a client with HTTP/1.1, a UTF-8 content charset and a registry that maps http to port
	 * 80 and https to port 443 with the default SSL factory. If any step throws, it falls back to
	 * a plain DefaultHttpClient.
	 */
	protected DefaultHttpClient createClient()  
	{  
	    try  
	    {  
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();  
	     
	        HttpParams params = new BasicHttpParams();  
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);  
	     
	        SchemeRegistry registry = new SchemeRegistry();  
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
	        registry.register(new Scheme("https", sf, 443));  
	     
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);  
	     
	        return new DefaultHttpClient(ccm, params);  
	    }  
	    catch (Exception e)  
	    {  
	    	return new DefaultHttpClient();  
	    } 
	}
	
	public void setAcceptLanguage(String acceptLanguage) {
		this.acceptLanguage = acceptLanguage;
	}
	
	/**
	 * Runs the command stored by setParams; both values are null if setParams was never called.
	 */
	@Override
	public void run() {
		getData(command, xmlParam);
	}

	public void setParams(String command, String xmlParam) {
		this.command = command;
		this.xmlParam = xmlParam;
	}

	/**
	 * Blocks on the network and returns nothing; the result reaches the caller only through the
	 * listener.
	 */
	public void getData(String command, String xmlParam) {
		InputStream inputStream = null;
		String str = "";
		try {
			DateTimeUtils.logMessage("======================= getData(" + command + ") start");
			final int buffSize = 2048;
			// The form body carries three fields: the command name, the XML parameter text and the
			// running request count.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(COMMAND_PARAM, command));
			params.add(new BasicNameValuePair(XML_PARAM_NAME, xmlParam));
			int count = ++requestCount;
			params.add(new BasicNameValuePair(COUNT_PARAM, String.format("%d", count)));
			// The body is encoded as UTF-8 form data, and Content-Type is then set explicitly to
			// the same form type.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			post.setHeader("Content-Type", FORM_CONTENT_TYPE);
			post.setHeader("Accept-Language", acceptLanguage);

			DateTimeUtils.logMessage("   execute start");
			HttpResponse response = client.execute(post);
			DateTimeUtils.logMessage("   execute end");
			// A 401 reply body is drained unread so the connection can be released, and the
			// command is then reported as unauthorised.
			if (response.getStatusLine().getStatusCode() == 401) {
				response.getEntity().consumeContent();
				listener.onStatus(command, StatusCode.STATUS_UNAUTHORISED);
			}
			else {
				// Every other status, error codes included, has its body read and parsed as a
				// Response.
				DateTimeUtils.logMessage("   read start");
			    inputStream = response.getEntity().getContent();
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            byte[] buff = new byte[buffSize];
	            // Copies the stream in 2048-byte chunks until read returns -1 at end of stream.
	            while (true) {
	                int read = inputStream.read(buff);
	                if (read == -1)
	                    break;
	                bos.write(buff, 0, read);
	            }
	            // Decoding happens only after all bytes are collected, so a multi-byte UTF-8
	            // character split across two chunks is still read correctly.
	            str = bos.toString(HTTP.UTF_8);
				DateTimeUtils.logMessage("   read end");
	            inputStream.close();
	            response.getEntity().consumeContent();
	            
	            DateTimeUtils.logMessage("   deserialize start");
	            // A null result means the text did not parse as a Response.
	            Response obj = XmlSerializer.fromXml(str,  Response.class);
				DateTimeUtils.logMessage("   deserialize end");
	            if (obj != null) {
					try {
						DateTimeUtils.logMessage("   dataProvider.DataProcessing start");
						listener.onData(command, obj);
						DateTimeUtils.logMessage("   dataProvider.DataProcessing end");
					} catch (Exception e) {
						System.out.println("HttpDataProvider.getData() EXCEPTION ");
						e.printStackTrace();
					}
					// Returning here skips the finish log line at the end of the method.
					return;
				}
				else {
					// Reports invalid data, then prints the HTTP status and the raw body.
					listener.onStatus(command, StatusCode.STATUS_INVALID_DATA);
					System.out.println("Can't resolve class Response");
					System.out.format("%d: %s%n",
							      response.getStatusLine().getStatusCode(),
							      response.getStatusLine().getReasonPhrase());
					System.out.println(str);
				}
			}
		} catch (ClientProtocolException ex) {
			// ClientProtocolException extends IOException, so this catch has to come first for it
			// to be reported as an invalid parameter rather than a connection error.
			listener.onStatus(command, StatusCode.STATUS_INVALID_PARAM);
			System.out.print("=> ");
			System.out.println(ex.getMessage());
		} catch (IOException ex) {
			// Any other I/O failure, such as a timeout or a failed read, is reported as a
			// connection error.
			listener.onStatus(command, StatusCode.STATUS_CONNECTION_ERROR);
		}
		DateTimeUtils.logMessage("======================= getData(" + command + ") finish");
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
