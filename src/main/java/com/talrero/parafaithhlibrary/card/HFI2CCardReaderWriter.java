package com.talrero.parafaithhlibrary.card;

/**
 * HF reader-writer module on the I2C bus. It delivers card numbers on the same built-in reader
 * port as the LF ESW reader, and the same card number length, so it reads them the same way.
 */
public class HFI2CCardReaderWriter extends LFESWCardReader {
}
