/*
 * Starts an example servlet in Jetty over http or https and reports the port it bound. main uses
 * it to send the argument words as an UPPERCASE request and print the answer. It then posts
 * DISABLE and ENABLE control commands, prints each WSControlResponse, and stops the server in
 * every case.
 */
package com.garvilia.example;

import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.wscontrol.domain.WSControlCommand;
import com.garvilia.wscontrol.domain.WSControlResponse;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Starts the example service in Jetty on a free localhost port, sends it the words given as arguments
 * and prints the answer, then disables and enables it.
 */
public class ExampleMain {

	public static final String SERVICE_NAME = "ExampleService";
	public static final String SERVICE_PATH = "/example/service";

	/**
	 * @param tls makes the connector https, or null for http
	 */
	public static Server startServer(HttpServlet servlet, SslContextFactory.Server tls) throws Exception {
		Server server = new Server();
		// The connector's port is left at Jetty's default of 0, so it binds a free port, which
		// port() reads back after start.
		ServerConnector connector = tls == null ? new ServerConnector(server) : new ServerConnector(server, tls);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		// Context path /example plus mapping /service gives SERVICE_PATH. The servlet is named
		// SERVICE_NAME, which ExampleServlet puts into its control messages.
		context.setContextPath("/example");
		context.addServlet(new ServletHolder(SERVICE_NAME, servlet), "/service");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static int port(Server server) {
		// startServer adds a single connector, so the first is the bound one.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Server server = startServer(new ExampleServlet(), null);
		try {
			String url = "http://localhost:" + port(server) + SERVICE_PATH;
			ExampleClient client = new ExampleClient();
			client.setServiceURL(url);
			System.out.println(client.send(ExampleServlet.UPPERCASE, String.join(" ", args)));

			for (WSControlCommand.commandType type : new WSControlCommand.commandType[] { WSControlCommand.commandType.DISABLE, WSControlCommand.commandType.ENABLE }) {
				// Control commands are not ServiceRequestI objects, so they go through FipsUtil
				// straight to the service url. DISABLE comes first so the service ends enabled.
				WSControlResponse resp = (WSControlResponse) FipsUtil.doFipsPost(url, new WSControlCommand(type));
				System.out.println(type + ": successful=" + resp.isSuccessful() + " status=" + resp.getStatusCode() + " message=" + resp.getMessage());
			}
		}
		finally {
			server.stop();
		}
	}
}
