/*
 * Three stateless static helpers: a network check, byte-to-hex formatting and the default locale's
 * currency symbol.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Currency;
import java.util.Locale;

public class Utilities
{
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The first length bytes as upper-case hex, two characters a byte.
	 */
	public static String byte2HexStringFixedLength(byte[] bytes, int length)
	{
		StringBuilder hex = new StringBuilder();
		// %02X prints a byte as unsigned, so bytes 0x0A and 0xFF with length 2 give 0AFF; a length
		// above the array size throws.
		for (int i = 0; i < length; i++)
			hex.append(String.format("%02X", bytes[i]));
		return hex.toString();
	}

	public static String getLocalCurrencySymbol()
	{
		// Currency.getInstance throws IllegalArgumentException for a locale with no supported
		// country.
		return Currency.getInstance(Locale.getDefault()).getSymbol();
	}
}
