/*
 * Starting a search only sets searchCardFlag; no thread or port is opened, and stopping is
 * inherited unchanged from CardReader.
 */
package com.talrero.parafaithhlibrary.card;

/**
 * LF reader in keyboard-wedge mode: the reader types the card number into the focused field
 * itself, so a search only marks the reader as searching.
 */
public class LFWedgeCardReader extends CardReader {

	@Override
	public int getCardNumberLength() {
		return 8;
	}

	@Override
	public void startCardSearch() {
		searchCardFlag = true;
	}
}
