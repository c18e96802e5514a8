package com.garvilia.fipsnss;

/**
 * Thrown when a service answers a post with an HTTP status other than 200; the message is that status code.
 *
 */
public class FipsException extends Exception {

	private static final long serialVersionUID = 1L;

	public FipsException(int statusCode) {
		super(String.valueOf(statusCode));
	}
}
