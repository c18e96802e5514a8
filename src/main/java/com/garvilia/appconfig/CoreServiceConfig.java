package com.garvilia.appconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyed set of service sections in coreconfig.xml.
 *
 */
public class CoreServiceConfig {

	private String key;
	private List<CoreAppConfig> apps = new ArrayList<CoreAppConfig>();

	public String getKey() {
		return key;
	}

	/**
	 * @return the section with that name, or null
	 */
	public CoreAppConfig getAppConfig(String name) {
		for (CoreAppConfig app : apps) {
			if ( name.equals(app.getName()) ) {
				return app;
			}
		}
		return null;
	}
}
