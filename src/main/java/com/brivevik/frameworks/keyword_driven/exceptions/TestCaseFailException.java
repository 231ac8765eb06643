/*
 * Unchecked IAFException subtype with no message constructor, so it is only created without a
 * message.
 */
package com.brivevik.frameworks.keyword_driven.exceptions;

public class TestCaseFailException extends IAFException {

	private static final long serialVersionUID = 1L;
}
