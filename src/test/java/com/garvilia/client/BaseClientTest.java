/*
 * Runs the example servlet over https in Jetty and checks ExampleClient against it, first with an
 * explicit url and then with one found through a coreconfig.xml that start writes to a temporary
 * file. The system property coreconfig points ConfigClient at that file. ConfigClient keeps the
 * first file it reads for the life of the JVM, so start must set the property before any client
 * looks a service up.
 */
package com.garvilia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvilia.example.ExampleClient;
import com.garvilia.example.ExampleMain;
import com.garvilia.example.ExampleServlet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseClientTest {

	private static Server server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		SslContextFactory.Server tls = new SslContextFactory.Server();
		// The store the JVM trusts for outgoing https is also the server's key store, so the
		// client's https connection accepts the server's certificate.
		tls.setKeyStorePath(System.getProperty("javax.net.ssl.trustStore"));
		tls.setKeyStorePassword(System.getProperty("javax.net.ssl.trustStorePassword"));
		server = ExampleMain.startServer(new ExampleServlet(), tls);
		url = "https://localhost:" + ExampleMain.port(server) + ExampleMain.SERVICE_PATH;

		// the client's key is "test"; the same service under another key points nowhere
		String xml = "<com.garvilia.appconfig.client.ConfigClient><host>localhost</host><port>" + ExampleMain.port(server) + "</port><key>test</key><configs>"
				+ config("other", "/nowhere") + config("test", ExampleMain.SERVICE_PATH) + "</configs></com.garvilia.appconfig.client.ConfigClient>";
		File file = File.createTempFile("coreconfig", ".xml");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("coreconfig", file.getPath());
	}

	/**
	 * Builds one keyed service section in XStream's default form, with fully qualified class names
	 * as element names. It holds a single section named SERVICE_NAME with the given path.
	 */
	private static String config(String key, String path) {
		return "<com.garvilia.appconfig.CoreServiceConfig><key>" + key + "</key><apps><com.garvilia.appconfig.CoreAppConfig><name>" + ExampleMain.SERVICE_NAME
				+ "</name><serviceURL>" + path + "</serviceURL></com.garvilia.appconfig.CoreAppConfig></apps></com.garvilia.appconfig.CoreServiceConfig>";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * fail throws an AssertionError, which the catch does not take, so the test fails unless send
	 * throws a BaseException with that prefix.
	 */
	private static void assertFails(ExampleClient client, String requestType, String message) {
		try {
			client.send(requestType, "words");
			fail("no BaseException");
		}
		catch (BaseException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void explicitUrl() throws BaseException {
		ExampleClient client = new ExampleClient();
		client.setServiceURL(url);
		assertEquals("HELLO WORLD", client.send(ExampleServlet.UPPERCASE, "hello world"));

		assertFails(client, "REVERSE", "Service failed. Unknown request type REVERSE");

		client.setServiceURL(url.replace(ExampleMain.SERVICE_PATH, "/wrong"));
		assertFails(client, ExampleServlet.UPPERCASE, "Service failed. ExampleService Server responded with error code: 404");
	}

	@Test
	public void urlFromCoreConfig() throws BaseException {
		ExampleClient client = new ExampleClient();
		// No url is set, so the client finds the service by name under the key test. The other key
		// points at /nowhere, so an upper-cased answer shows the right key was used.
		assertEquals("FOUND", client.send(ExampleServlet.UPPERCASE, "found"));
		assertEquals(url, BaseClient.getCmdHandler().getServiceUrl());

		// This handler is for a service name that coreconfig lacks, and send is expected to fail
		// with the message below.
		BaseClient.setCmdHandler(new BaseCommandHandler("NoSuchService", client));
		assertFails(client, ExampleServlet.UPPERCASE, "Service return object is not ServiceResponse?");
	}
}
