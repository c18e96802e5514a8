/*
 * Carries a request type and its data to the example service.
 */
package com.garvilia.example;

import com.garvilia.service.transport.ServiceRequestI;

/**
 * The example service's request: a request type and its data.
 */
public class ExampleRequest implements ServiceRequestI {

	private String requestType;
	private Object requestData;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public Object getRequestData() {
		return requestData;
	}

	public void setRequestData(Object requestData) {
		this.requestData = requestData;
	}

	/**
	 * Acts as a factory: returns a new request holding the data and type and leaves this instance
	 * unchanged.
	 */
	public ServiceRequestI createServiceRequest(Object o, String requestType) {
		ExampleRequest request = new ExampleRequest();
		request.setRequestData(o);
		request.setRequestType(requestType);
		return request;
	}
}
