/*
 * Unchecked IAFException subtype built from a message alone, with no behaviour of its own.
 */
package com.brivevik.frameworks.keyword_driven.exceptions;

public class MultiCommentException extends IAFException {

	private static final long serialVersionUID = 1L;

	public MultiCommentException(String message) {
		super(message);
	}
}
