/*
 * Carries the example service's result: a success flag, a fail reason and the answer object.
 */
package com.garvilia.example;

import com.garvilia.service.transport.ServiceResponseI;

/**
 * The example service's response: success, or the reason it failed.
 */
public class ExampleResponse implements ServiceResponseI {

	/**
	 * Defaults to false, so a response given only a fail reason reads as failed.
	 */
	private boolean success;
	private String failReason;
	private Object response;

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String reason) {
		this.failReason = reason;
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean isSuccess) {
		this.success = isSuccess;
	}

	/**
	 * Builds a new response from the three values and leaves this instance unchanged.
	 */
	public ServiceResponseI createResponse(boolean isSuccess, String failReason, Object response) {
		ExampleResponse resp = new ExampleResponse();
		resp.setSuccess(isSuccess);
		resp.setFailReason(failReason);
		resp.setResponse(response);
		return resp;
	}
}
