// Stand-in for the handheld's built-in card reader port (a device); see the class comment.
package device;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the handheld's built-in card reader port, which the LF ESW and HF I2C reader
 * modules deliver card numbers on. A run or a test feeds card numbers in; a reader's search thread
 * reads them out, in order, waiting until one arrives.
 */
public final class ReaderPort {

	private static final BlockingQueue<String> cardNumbers = new LinkedBlockingQueue<String>();

	private ReaderPort() {
	}

	public static void feed(String cardNumber) {
		cardNumbers.add(cardNumber);
	}

	public static String read() throws InterruptedException {
		return cardNumbers.take();
	}
}
