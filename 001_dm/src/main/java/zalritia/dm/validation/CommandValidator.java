package zalritia.dm.validation;

import zalritia.dm.connections.PointerDeviceIO;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Sends a query command to a stream device and hands the reply to a Validation, retrying until
 * it is valid or the validation's attempts run out.
 */
public class CommandValidator<T extends Validation> {

	private static final Logger logger = Logger.getLogger(CommandValidator.class.getName());

	private final PointerDeviceIO device;
	private final byte[] command;
	private final int replySize;
	private int waitTime = 100;

	/**
	 * @param replySize the most bytes of reply read per attempt
	 */
	public CommandValidator(PointerDeviceIO device, byte[] command, int replySize) {
		this.device = device;
		this.command = command;
		this.replySize = replySize;
	}

	/**
	 * @param waitTime milliseconds between sending the command and reading the reply
	 */
	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public void check(T validation) throws IOException {
		InputStream input = device.getInputStream();
		// With no attempts allowed nothing is sent. Running out of attempts returns without an
		// exception, as a valid reply does.
		for (int attempt = 1; attempt <= validation.getMaxAttempts(); attempt++) {
			device.send(command);
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the check stops without validating.
				Thread.currentThread().interrupt();
				return;
			}
			byte[] reply = new byte[replySize];
			int length = 0;
			// Only bytes already buffered are read, at most replySize; a reply arriving after
			// waitTime fails that attempt.
			while (length < replySize && input.available() > 0) {
				int read = input.read(reply, length, Math.min(input.available(), replySize - length));
				if (read <= 0) {
					break;
				}
				length += read;
			}
			// reply is always replySize long; only the first length bytes were read, and the rest
			// are 0.
			if (validation.validate(reply, length)) {
				return;
			}
			logger.config("Invalid reply on attempt " + attempt + " for " + validation.getClass().getSimpleName());
		}
	}
}
