/*
 * A background thread blocks on ReaderPort.read in a loop and posts every number it gets to the
 * main thread, where handleCompletionOfCardRead runs. startCardSearch creates that thread only
 * when none is recorded; stopCardSearch interrupts it and clears the reference so a later search
 * can start again.
 */
package com.talrero.parafaithhlibrary.card;

import android.os.Handler;
import android.os.Looper;

import device.ReaderPort;

/**
 * LF reader on the handheld's built-in reader port. While a search runs, a search thread reads
 * the port and hands each card number on to handleCompletionOfCardRead on the main thread.
 */
public class LFESWCardReader extends CardReader {

	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private Thread searchThread;

	@Override
	public int getCardNumberLength() {
		return 8;
	}

	/**
	 * A search already running is left as it is.
	 */
	@Override
	public void startCardSearch() {
		if (searchThread != null)
			return;
		searchCardFlag = true;
		searchThread = new Thread(new Runnable() {
			public void run() {
				readPort();
			}
		}, "Card search");
		searchThread.start();
	}

	@Override
	public void stopCardSearch() throws InvalidCardReaderRequestException {
		super.stopCardSearch();
		if (searchThread != null) {
			// The InterruptedException catch in readPort is the loop's only exit.
			searchThread.interrupt();
			searchThread = null;
		}
	}

	private void readPort() {
		try {
			while (true) {
				final String cardNumber = ReaderPort.read();
				mainThreadHandler.post(new Runnable() {
					public void run() {
						handleCompletionOfCardRead(cardNumber);
					}
				});
			}
		} catch (InterruptedException e) {
			// stopCardSearch ends the search.
		}
	}
}
