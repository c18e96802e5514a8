package com.garvilia.wscontrol.domain;

/**
 * A service's answer to a WSControlCommand, or to a request that failed before it reached the service.
 *
 */
public class WSControlResponse {

	private boolean successful;
	private int statusCode;
	private String message;

	public WSControlResponse(boolean successful, int statusCode, String message) {
		this.successful = successful;
		this.statusCode = statusCode;
		this.message = message;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}
}
