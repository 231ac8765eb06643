/*
 * Unchecked IAFException subtype that carries only a message and adds no state or behaviour.
 */
package com.brivevik.frameworks.keyword_driven.exceptions;

public class InvalidConditionException extends IAFException {

	private static final long serialVersionUID = 1L;

	public InvalidConditionException(String message) {
		super(message);
	}
}
