/*
 * Because it cannot be cancelled, only a dismiss call removes it, so every fetch path, failures
 * included, has to dismiss it.
 */
package com.talrero.parafaithhlibrary.framework;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning wait box with a message, shown while a fetch runs; the user cannot cancel it.
 */
public class TalreroProgressDialog extends ProgressDialog
{
	public TalreroProgressDialog(Context context, String message)
	{
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
