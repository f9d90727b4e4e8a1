package zalritia.dm.validation;

/**
 * A board in configuration mode answers the enter command; any reply means it is listening.
 */
public class ConfigurationModeValidation extends Validation {

	public ConfigurationModeValidation(int maxAttempts) {
		super(maxAttempts);
	}

	@Override
	protected boolean parse(byte[] reply, int length) {
		// Any reply is accepted here; Validation.validate has already turned away an empty one.
		return true;
	}
}
