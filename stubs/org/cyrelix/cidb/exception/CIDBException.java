/*
 * Stand-in for the cidb library (org.cyrelix.cidb), which no registry serves: only the members
 * that this project calls.
 */
package org.cyrelix.cidb.exception;

@SuppressWarnings("serial")
public class CIDBException extends Exception {
	public CIDBException(String err) {
		super(err);
	}

	public CIDBException(Exception e) {
		super(e);
	}
}
