/*
 * Sets the title, message and OK button in the constructor, so callers only call show, as
 * UpdateAPKActivity does with a failure message.
 */
package com.talrero.parafaithhlibrary.framework;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's message box: a caption, a message and an OK button that only closes it. A builder
 * holds no window until show, so it can be made on a background thread and shown later.
 */
public class TalreroAlertDialog extends AlertDialog.Builder
{
	public TalreroAlertDialog(Context context, String caption, String message)
	{
		super(context);
		setTitle(caption);
		setMessage(message);
		// A later setPositiveButton replaces this button.
		setPositiveButton("OK", null);
	}
}
