package com.brivevik.frameworks.keyword_driven.exceptions;

/**
 * Unchecked failure of the framework; the other exceptions of this package extend it.
 */
public class IAFException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IAFException() {
		super();
	}

	public IAFException(String message) {
		super(message);
	}
}
