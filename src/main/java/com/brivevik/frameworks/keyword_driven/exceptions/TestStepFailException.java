/*
 * Unchecked IAFException subtype that only passes its message on to IAFException, adding nothing
 * else.
 */
package com.brivevik.frameworks.keyword_driven.exceptions;

public class TestStepFailException extends IAFException {

	private static final long serialVersionUID = 1L;

	public TestStepFailException(String message) {
		super(message);
	}
}
