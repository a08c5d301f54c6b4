/*
 * Wraps WifiManager for the network facts and a PreferencesHandler for the stored settings,
 * reading live values on every call with nothing cached. The reader and function checks compare
 * the stored text with fixed positions of the lists below, so the setters must be given those list
 * strings exactly.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.List;

/**
 * What the app knows about the device: its Wi-Fi connection and the stored card reader, function
 * and screen types (preferences 7, 8 and 9).
 */
public class DeviceEnvironment
{
	/**
	 * Order matters: isCardReaderLFWedge through isCardReaderHFI2C read positions 0 to 3.
	 */
	public static final List<String> cardReaderTypes = Arrays.asList("LF Wedge", "LF ESW", "HF NFC", "HF I2C");
	public static final List<String> functionTypes = Arrays.asList("F&B", "Game Machine");
	// The screen type is stored as its position here: 0 dark, 1 light, 2 white.
	public static final List<String> screenTypes = Arrays.asList("Dark", "Light", "White");

	private Context context;
	private WifiManager wifiManager;
	private PreferencesHandler prefHandler;

	/**
	 * The Wi-Fi lookup fails early here, so the network getters can use wifiManager without null
	 * checks.
	 */
	public DeviceEnvironment(Context context) throws DeviceEnvironmentException
	{
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			throw new DeviceEnvironmentException("Wi-Fi service unavailable");
		prefHandler = new PreferencesHandler(context);
	}

	// Queries answer "" for a preference that cannot be read, as for one never saved.
	private String storedValue(int key)
	{
		try
		{
			return prefHandler.getSharedPreferenceValue(key);
		}
		catch (PreferencesHandler.SavePreferencesException e)
		{
			return "";
		}
	}

	public String getSSID()
	{
		// Android returns the network name wrapped in double quotes when it is valid UTF-8.
		return wifiManager.getConnectionInfo().getSSID();
	}

	public String networkUserReadableStatus()
	{
		return Utilities.isNetworkAvailable(context) ? "Connected" : "Not connected";
	}

	public String getIpAddress()
	{
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// The int holds the address lowest byte first: a low byte of 1, then 2, 3 and 4, gives
		// 1.2.3.4.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public String getMacId()
	{
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public boolean isFacilityConfigured()
	{
		// Any non-empty text under key 94 counts as configured; an unreadable value reads as empty
		// and so as not configured.
		return storedValue(94).compareTo("") != 0;
	}

	public String getCardReaderType()
	{
		return storedValue(7);
	}

	public void setCardReaderType(String cardReaderType) throws PreferencesHandler.SavePreferencesException
	{
		prefHandler.saveSharedPrefProperty(7, cardReaderType);
	}

	public boolean isCardReaderTypeValid()
	{
		// False when nothing is stored, since "" is not in the list.
		return cardReaderTypes.contains(getCardReaderType());
	}

	public boolean isCardReaderLFWedge()
	{
		return getCardReaderType().equals(cardReaderTypes.get(0));
	}

	public boolean isCardReaderLFESW()
	{
		return getCardReaderType().equals(cardReaderTypes.get(1));
	}

	public boolean isCardReaderHFNFC()
	{
		return getCardReaderType().equals(cardReaderTypes.get(2));
	}

	public boolean isCardReaderHFI2C()
	{
		return getCardReaderType().equals(cardReaderTypes.get(3));
	}

	// No reader here writes cards: the HF I2C reader-writer only hands on card numbers, as the
	// LF ESW reader does, so every reader's cards are looked up on the server.
	public boolean isCardReaderWriteCapable()
	{
		return false;
	}

	public String getFunctionType()
	{
		return storedValue(8);
	}

	public void setFunctionType(String functionType) throws PreferencesHandler.SavePreferencesException
	{
		prefHandler.saveSharedPrefProperty(8, functionType);
	}

	public boolean isGameMachine()
	{
		// Exact, case-sensitive match on position 1, Game Machine.
		return getFunctionType().equals(functionTypes.get(1));
	}

	/**
	 * The stored position in screenTypes, or -1 when none is stored.
	 */
	public int getScreenType()
	{
		String screenType = storedValue(9);
		// A stored value that is not a number throws NumberFormatException here.
		return screenType.compareTo("") == 0 ? -1 : Integer.parseInt(screenType);
	}

	public void setScreenType(String screenType) throws PreferencesHandler.SavePreferencesException
	{
		// A name not in screenTypes is stored as -1, so getScreenType then reports the same as
		// when nothing is stored; White is stored as 2.
		prefHandler.saveSharedPrefProperty(9, String.valueOf(screenTypes.indexOf(screenType)));
	}

	public static class DeviceEnvironmentException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public DeviceEnvironmentException(String message)
		{
			super(message);
		}
	}
}
