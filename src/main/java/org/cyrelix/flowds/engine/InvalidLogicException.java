package org.cyrelix.flowds.engine;

/**
 * Checked exception with an optional detail message. It has no constructor that takes a cause.
 */
@SuppressWarnings("serial")
public class InvalidLogicException extends Exception {
	/**
	 * Constructs a <code>InvalidLogicException</code> with no
	 * detail message.
	 */
	public InvalidLogicException() {
		super();
	}

	/**
	 * Constructs a <code>InvalidLogicException</code> with the
	 * specified detail message.
	 *
	 * @param   err the detail message.
	 */
	public InvalidLogicException(String err) {
		super(err);
	}
}
