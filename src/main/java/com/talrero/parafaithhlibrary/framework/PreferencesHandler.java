/*
 * Every setting is text stored under the decimal string of its int key, so key 7 lives under "7".
 * Reads and writes both go through these two methods, and both report trouble with
 * SavePreferencesException.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings in one SharedPreferences file, each under its number.
 */
public class PreferencesHandler
{
	private static final String PREFERENCES_FILE = "TalreroPreferences";

	private SharedPreferences preferences;

	public PreferencesHandler(Context context)
	{
		preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" for a key never saved.
	 */
	public String getSharedPreferenceValue(int key) throws SavePreferencesException
	{
		try
		{
			// SharedPreferences throws ClassCastException when the name holds a value that is not
			// a string.
			return preferences.getString(String.valueOf(key), "");
		}
		catch (ClassCastException ex)
		{
			throw new SavePreferencesException("Preference " + key + " is not text");
		}
	}

	public void saveSharedPrefProperty(int key, String value) throws SavePreferencesException
	{
		// commit writes synchronously and returns false on failure, which is turned into an
		// exception.
		if (!preferences.edit().putString(String.valueOf(key), value).commit())
			throw new SavePreferencesException("Unable to save preference " + key);
	}

	public static class SavePreferencesException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public SavePreferencesException(String message)
		{
			super(message);
		}
	}
}
