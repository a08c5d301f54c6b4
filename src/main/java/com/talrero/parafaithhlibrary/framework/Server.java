/*
 * The Context constructors read the address and port from PreferencesHandler once, so an existing
 * Server never sees later changes to them. The string constructor skips preferences and uses the
 * defaults. getServiceUrl assembles the endpoint from the host and port.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

/**
 * The back-end web service: its address and port (stored under preference keys 2 and 33), the
 * namespace of its operations, and how long and how often a call to it is tried.
 */
public class Server
{
	public static final int DEFAULT_PORT = 80;
	private static final int DEFAULT_TIMEOUT = 15000;
	private static final int DEFAULT_RETRIES = 2;
	private static final String WSDL_TARGET_NAMESPACE = "http://vendor.example/";

	private String ipAddress;
	private int port;
	private int timeout;
	private int retries;

	public Server(Context context) throws PreferencesHandler.SavePreferencesException
	{
		this(context, DEFAULT_TIMEOUT, DEFAULT_RETRIES);
	}

	/**
	 * timeout: milliseconds allowed to connect and to each read of the answer. retries: how many
	 * times a call is made before its failure is passed on (1: once, no second try).
	 */
	public Server(Context context, int timeout, int retries) throws PreferencesHandler.SavePreferencesException
	{
		PreferencesHandler prefHandler = new PreferencesHandler(context);
		String storedPort = prefHandler.getSharedPreferenceValue(33);
		this.ipAddress = prefHandler.getSharedPreferenceValue(2);
		// An empty stored port means port 80, and one that is not a number throws
		// NumberFormatException. A never-saved address leaves ipAddress as "", which gives a URL
		// with no host.
		this.port = storedPort.compareTo("") == 0 ? DEFAULT_PORT : Integer.parseInt(storedPort);
		this.timeout = timeout;
		this.retries = retries;
	}

	public Server(String ipAddress)
	{
		this.ipAddress = ipAddress;
		this.port = DEFAULT_PORT;
		this.timeout = DEFAULT_TIMEOUT;
		this.retries = DEFAULT_RETRIES;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public String getWsdlTargetNamespace()
	{
		return WSDL_TARGET_NAMESPACE;
	}

	public String getServiceUrl()
	{
		// Host and port are joined with the fixed path Service.asmx, so a stored port of 8080
		// gives :8080/Service.asmx after the host.
		return "http://" + ipAddress + ":" + port + "/Service.asmx";
	}

	public int getTimeout()
	{
		return timeout;
	}

	public int getRetries()
	{
		return retries;
	}
}
