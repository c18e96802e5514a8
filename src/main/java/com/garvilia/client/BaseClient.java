/*
 * Base for clients that call a remote service through one shared handler, with every field static
 * and so common to all subclasses and instances. serviceInteraction builds a request from the
 * serviceRequest prototype, passes it to cmdHandler.processCommand, and unwraps the response
 * payload. It throws BaseException when the service reports failure or returns no
 * ServiceResponseI. cmdHandler and serviceRequest must be assigned before serviceInteraction runs,
 * because it calls methods on both.
 */
package com.garvilia.client;

import com.garvilia.service.transport.ServiceRequestI;
import com.garvilia.service.transport.ServiceResponseI;

public abstract class BaseClient implements BaseClientInterface {

	protected static boolean isInitalized = false;
	protected static BaseCommandHandlerInterface cmdHandler;
	protected static ServiceRequestI serviceRequest;
	protected static ServiceResponseI serviceResponse;
	
	/**
	 * @return the cmdHandler
	 */
	public static BaseCommandHandlerInterface getCmdHandler() {
		return cmdHandler;
	}

	/**
	 * @param cmdHandler the cmdHandler to set
	 */
	public static void setCmdHandler(BaseCommandHandlerInterface cmdHandler) {
		BaseClient.cmdHandler = cmdHandler;
	}

	/**
	 * @param serviceurl the serviceUrl to set
	 */
	public void setServiceURL(String serviceurl) {
		// The URL is stored only in the static handler, so setting it on any client instance
		// changes it for all of them.
		cmdHandler.setServiceUrl(serviceurl);
	}

	protected static Object serviceInteraction(String command, Object data) throws BaseException {
		// serviceRequest is used as a factory, so its own data is not sent.
		ServiceRequestI request = serviceRequest.createServiceRequest(data, command);
		
		Object rc = cmdHandler.processCommand(request);
		
		// BaseCommandHandler.processCommand returns null after a non-FIPS exception, and null
		// fails this test, so that case ends in the exception below.
		if ( rc instanceof ServiceResponseI) {
			ServiceResponseI resp = (ServiceResponseI) rc;
			
			if (resp.isSuccess() == true) {
				return resp.getResponse();
			}
			else {
				throw new BaseException("Service failed. " + resp.getFailReason());
			}
		}
		else {
			throw new BaseException("Service return object is not ServiceResponse?");
		}
	}

	public ServiceRequestI getServiceRequest() {
		return serviceRequest;
	}

	public ServiceResponseI getServiceResponse() {
		return serviceResponse;
	}
	
}
