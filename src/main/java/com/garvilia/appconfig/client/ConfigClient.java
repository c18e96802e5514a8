package com.garvilia.appconfig.client;

import com.garvilia.appconfig.CoreServiceConfig;
import com.garvilia.coreutil.xstream.CoreXstream;
import com.garvilia.servlet.ServletBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads coreconfig.xml once: from the path in the system property coreconfig, else from ServletBase.CONFIG_FILE.
 * The file is this class written by CoreXstream: the host and port where the services run, the client's key
 * and the keyed service configs.
 *
 */
public class ConfigClient {

	private static ConfigClient config;

	private String host;
	private int port;
	private String key;
	private List<CoreServiceConfig> configs = new ArrayList<CoreServiceConfig>();

	private static synchronized ConfigClient getConfig() {
		if ( config == null ) {
			File file = new File(System.getProperty("coreconfig", ServletBase.CONFIG_FILE));
			config = (ConfigClient) CoreXstream.getXStream().fromXML(file);
		}
		return config;
	}

	public static String getConfigHost() {
		return getConfig().host;
	}

	public static int getConfigPort() {
		return getConfig().port;
	}

	public static String getConfigKey() {
		return getConfig().key;
	}

	/**
	 * @return the config for the client's own key
	 */
	public static CoreServiceConfig getCoreServiceConfig() {
		return getCoreServiceConfig(getConfigKey());
	}

	/**
	 * @return the config with that key, or null
	 */
	public static CoreServiceConfig getCoreServiceConfig(String key) {
		for (CoreServiceConfig serviceConfig : getConfig().configs) {
			if ( serviceConfig.getKey().equals(key) ) {
				return serviceConfig;
			}
		}
		return null;
	}
}
