/*
 * Stand-in for the cidb library (org.cyrelix.cidb), which no registry serves: only the members
 * that this project calls.
 */
package org.cyrelix.cidb.exception;

@SuppressWarnings("serial")
public class ConceptNotFoundException extends Exception {
	public ConceptNotFoundException(String err) {
		super(err);
	}
}
