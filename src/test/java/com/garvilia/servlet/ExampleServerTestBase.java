/*
 * Gives each test class a fresh ExampleServlet in Jetty over http, together with the url of its
 * service path.
 */
package com.garvilia.servlet;

import com.garvilia.example.ExampleMain;
import com.garvilia.example.ExampleServlet;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Runs a new example servlet in Jetty over http for each test class. */
public abstract class ExampleServerTestBase {

	/**
	 * Kept static so tests can call the running servlet directly. Its state, such as being
	 * enabled, carries over between tests of one class.
	 */
	protected static TimerServletBase servlet;
	protected static String url;
	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		servlet = new ExampleServlet();
		server = ExampleMain.startServer(servlet, null);
		url = "http://localhost:" + ExampleMain.port(server) + ExampleMain.SERVICE_PATH;
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}
}
