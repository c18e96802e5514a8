package com.garvilia.client;

/**
 * Thrown to a client when its service interaction fails.
 *
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}
