package com.garvilia.appconfig;

/**
 * One named service section of coreconfig.xml.
 *
 */
public class CoreAppConfig {

	private String name;
	private String serviceURL;

	public String getName() {
		return name;
	}

	/**
	 * @return the path part of the service's url, for example /example/service
	 */
	public String getServiceURL() {
		return serviceURL;
	}
}
