/*
 * Contract BaseCommandHandler needs from its client: a setter for the resolved URL and a response
 * prototype for building failures.
 */
package com.garvilia.client;

import com.garvilia.service.transport.ServiceRequestI;
import com.garvilia.service.transport.ServiceResponseI;

public interface BaseClientInterface {

	public void setServiceURL(String serviceUrl);
	public ServiceRequestI getServiceRequest();
	public ServiceResponseI getServiceResponse();

}
