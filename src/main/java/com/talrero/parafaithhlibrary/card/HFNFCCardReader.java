package com.talrero.parafaithhlibrary.card;

/**
 * HF NFC reader: tags arrive as NFC intents that the activity resolves itself (the first 8 hex
 * characters of the tag id). Like the LF wedge reader it does no reading of its own, and its card
 * numbers have the same length, so a search only marks the reader as searching.
 */
public class HFNFCCardReader extends LFWedgeCardReader {
}
