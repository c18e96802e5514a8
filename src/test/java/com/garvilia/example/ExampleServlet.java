/*
 * Answers UPPERCASE requests with the request's String data upper-cased, and any other type with a
 * failed ExampleResponse. Reconfiguring reports success with status 200.
 */
package com.garvilia.example;

import com.garvilia.servlet.TimerServletBase;
import com.garvilia.service.transport.ServiceRequestI;
import com.garvilia.wscontrol.domain.WSControlResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * The example service: UPPERCASE answers with the request's text upper-cased.
 */
public class ExampleServlet extends TimerServletBase {

	public static final String UPPERCASE = "UPPERCASE";

	@Override
	protected void handleRequest(Object requestObj, HttpServletResponse response) throws ServletException, IOException {
		ServiceRequestI request = (ServiceRequestI) requestObj;
		ExampleResponse answer = new ExampleResponse();
		if ( UPPERCASE.equals(request.getRequestType()) ) {
			answer.setSuccess(true);
			// UPPERCASE data must be a String, since the cast throws for any other type.
			answer.setResponse(((String) request.getRequestData()).toUpperCase());
		}
		else {
			// Success stays false, so the client sees a failure whose reason names the type, for
			// example Unknown request type REVERSE.
			answer.setFailReason("Unknown request type " + request.getRequestType());
		}
		writeOutputObject(answer, response.getOutputStream());
	}

	@Override
	protected WSControlResponse loadConfigs() {
		return enable(true, HttpServletResponse.SC_OK, "Service " + getServletName() + " reconfigured");
	}
}
