package com.garvilia.example;

import com.garvilia.client.BaseClient;
import com.garvilia.client.BaseCommandHandler;
import com.garvilia.client.BaseException;

/**
 * The example service's client: finds the service by its name in coreconfig.xml unless setServiceURL is called.
 */
public class ExampleClient extends BaseClient {

	public ExampleClient() {
		serviceRequest = new ExampleRequest();
		serviceResponse = new ExampleResponse();
		cmdHandler = new BaseCommandHandler(ExampleMain.SERVICE_NAME, this);
	}

	public Object send(String requestType, Object data) throws BaseException {
		return serviceInteraction(requestType, data);
	}
}
