package com.garvilia.coreutil.xstream;

import com.thoughtworks.xstream.XStream;

/**
 * Holds the one configured XStream for every object that goes over the wire or into coreconfig.xml.
 *
 */
public class CoreXstream {

	private static final XStream xstream = new XStream();

	static {
		// XStream refuses unknown types by default; allow this library's and its services' types
		xstream.allowTypesByWildcard(new String[] { "com.garvilia.**" });
	}

	public static XStream getXStream() {
		return xstream;
	}
}
