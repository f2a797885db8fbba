package org.cyrelix.flowds.engine;

/**
 * Checked exception for failures while loading rules or running the engine. The Exception
 * constructor keeps the original as its cause.
 */
@SuppressWarnings("serial")
public class DataFetchException extends Exception {
	/**
	 * Constructs a <code>DataFetchException</code> with no
	 * detail message.
	 */
	public DataFetchException() {
		super();
	}

	/**
	 * Constructs a <code>DataFetchException</code> with the
	 * specified detail message.
	 *
	 * @param   err the detail message.
	 */
	public DataFetchException(String err) {
		super(err);
	}
	
	public DataFetchException(Exception e) {
		super(e);
	}

}
