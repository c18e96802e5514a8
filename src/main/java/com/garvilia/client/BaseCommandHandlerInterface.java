/*
 * Transport contract BaseClient calls: URL accessors, plus processCommand, whose result must be a
 * ServiceResponseI.
 */
package com.garvilia.client;

import com.garvilia.service.transport.ServiceRequestI;
import com.garvilia.service.transport.ServiceResponseI;

public interface BaseCommandHandlerInterface {

	void setServiceUrl(String serviceUrl);
	String getServiceUrl();
	ServiceResponseI processCommand(ServiceRequestI request);

}
