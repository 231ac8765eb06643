/*
 * Unchecked IAFException subtype with a message constructor only, adding no fields or logic.
 */
package com.brivevik.frameworks.keyword_driven.exceptions;

public class InvalidTestCaseException extends IAFException {

	private static final long serialVersionUID = 1L;

	public InvalidTestCaseException(String message) {
		super(message);
	}
}
