/*
 * Sends service requests by FIPS POST to a URL that is resolved lazily from configuration on the
 * first processCommand if none was set. getMyServiceUrl finds the config by the ConfigClient key
 * and the app section by service name. It then prefixes the https host and port, stores the URL,
 * and pushes it back to the client. processCommand turns a FipsException into a failed response
 * built from the client's response prototype. Any other exception is logged and yields null.
 */
package com.garvilia.client;

import com.garvilia.appconfig.CoreAppConfig;
import com.garvilia.appconfig.CoreServiceConfig;
import com.garvilia.appconfig.client.ConfigClient;
import com.garvilia.fipsnss.FipsException;
import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.service.transport.ServiceRequestI;
import com.garvilia.service.transport.ServiceResponseI;

import org.apache.log4j.Logger;

/**
 * BaseCommandHandler is generic http/post handler for clients
 *
 */
public class BaseCommandHandler implements BaseCommandHandlerInterface {

	private static Logger log = Logger.getLogger(BaseCommandHandler.class.getName());
	
	/**
	 * Null means not yet resolved, and processCommand resolves it on demand.
	 */
	String serviceUrl;
	String myServiceName;
	protected BaseClientInterface baseClient;
	
	/**
	 * myClient must be non-null, because URL resolution and FIPS failure responses both call it.
	 */
	public BaseCommandHandler(String myServiceName, BaseClientInterface myClient) {
		super();
		this.myServiceName = myServiceName;
		this.baseClient = myClient;
	}
	
	/**
	 * Leaves every field null, so a subclass must set the service name and client before
	 * processCommand resolves a URL.
	 */
	protected BaseCommandHandler() {
		
	}
	/**
	 * @param serviceurl the serviceUrl to set
	 */
	public void setServiceUrl(String serviceurl) {
		this.serviceUrl = serviceurl;
	}
	/**
	 * @return the serviceUrl
	 */
	public String getServiceUrl() {
		return serviceUrl;
	}

	protected void getMyServiceUrl(String myServiceName) throws Exception {
		CoreServiceConfig coreConfig = ConfigClient.getCoreServiceConfig();
		log.info("Looking for service " + myServiceName + " with key " + ConfigClient.getConfigKey());
		coreConfig = ConfigClient.getCoreServiceConfig(ConfigClient.getConfigKey());
		
		if ( coreConfig == null ) {
			String msg = "!!!! Could not find a CoreServiceConfig with key " +  ConfigClient.getConfigKey();
			log.error(msg);
			throw new Exception(msg);
		}
		
		CoreAppConfig appConfig = coreConfig.getAppConfig(myServiceName);
		if ( appConfig ==  null ) {
			String msg = "!!!!! Could not find a CoreAppConfig section with name: " + myServiceName + "\n Check the coreconfig.xml for that name !!!!!"; 
			log.error(msg);
			throw new Exception(msg);
		}

		serviceUrl = appConfig.getServiceURL();
		log.info("Found service " + myServiceName + " url of " + serviceUrl);
		
		serviceUrl = "https://" + ConfigClient.getConfigHost() + ":" + ConfigClient.getConfigPort() + serviceUrl;
		log.info("Found service " + myServiceName + " full url is: " + serviceUrl);

		// For a BaseClient this calls the static cmdHandler's setServiceUrl, keeping the client's
		// handler in step.
		baseClient.setServiceURL(serviceUrl);
	}
	
	/** This function will send the request to the URL specified during initialization
	 * 
	 * @param request is the custom request object to send
	 * @return ServiceResponseI returned by the server, a failed response on a FIPS error, or null on any other exception
	 */
	public ServiceResponseI processCommand(ServiceRequestI request) {
		Object o = null;
		
		try {
			// A failed lookup throws before serviceUrl is assigned, so it stays null and the next
			// call retries.
			if ( serviceUrl == null )
				this.getMyServiceUrl(myServiceName);
			
			try {
				o = FipsUtil.doFipsPost(serviceUrl, request);
				
			}
			catch (FipsException fe) {
				// The FIPS error becomes an ordinary failed response, which BaseClient reports as
				// a BaseException carrying this text.
				o = baseClient.getServiceResponse().createResponse(false, myServiceName + " Server responded with error code: " + fe.getMessage(), null);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			log.error("Exception sending " + myServiceName + " request. ", ex);
			
		}
		
		// o is still null if URL lookup or any other non-FIPS step threw.
		return (ServiceResponseI) o;
	}
}
