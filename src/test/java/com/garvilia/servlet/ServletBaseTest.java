/*
 * Posts XML request objects to the running ExampleServlet, plain or zipped, and checks that each
 * reply comes back in the same form. It also checks that control commands change the servlet's
 * state, and that bad input gets a WSControlResponse carrying ServletBase.SC_CORE_UNKNOWN_ERROR.
 * The post helpers unzip the reply only when a zipped reply is expected, so a reply in the wrong
 * form fails the test.
 */
package com.garvilia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvilia.coreutil.xstream.CoreXstream;
import com.garvilia.example.ExampleMain;
import com.garvilia.example.ExampleRequest;
import com.garvilia.example.ExampleResponse;
import com.garvilia.example.ExampleServlet;
import com.garvilia.wscontrol.domain.WSControlCommand;
import com.garvilia.wscontrol.domain.WSControlResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

public class ServletBaseTest extends ExampleServerTestBase {

	private static byte[] zip(byte[] xml) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A single entry named xml, as FipsUtil writes it. close finishes the zip before the bytes
		// are taken.
		ZipOutputStream zos = new ZipOutputStream(bytes);
		zos.putNextEntry(new ZipEntry("xml"));
		zos.write(xml);
		zos.close();
		return bytes.toByteArray();
	}

	/** posts the body and reads the reply, asserting that it is zipped or plain as asked */
	private static Object post(byte[] body, boolean zippedReply) throws IOException {
		return post(url, body, zippedReply);
	}

	private static Object post(String to, byte[] body, boolean zippedReply) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(to).openConnection();
		// setDoOutput makes HttpURLConnection send a POST. getResponseCode then sends the request
		// and waits for the reply.
		con.setDoOutput(true);
		con.getOutputStream().write(body);
		assertEquals(200, con.getResponseCode());
		InputStream in = con.getInputStream();
		if ( zippedReply ) {
			ZipInputStream zis = new ZipInputStream(in);
			// getNextEntry gives null when the stream holds no zip entry.
			assertNotNull("reply is not zipped", zis.getNextEntry());
			in = zis;
		}
		return CoreXstream.getXStream().fromXML(in);
	}

	private static byte[] xml(Object o) {
		return CoreXstream.getXStream().toXML(o).getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] upperCaseRequest(String text) {
		return xml(new ExampleRequest().createServiceRequest(text, ExampleServlet.UPPERCASE));
	}

	@Test
	public void requestPlainAndZippedIsAnsweredInKind() throws IOException {
		ExampleResponse plain = (ExampleResponse) post(upperCaseRequest("plain"), false);
		assertTrue(plain.isSuccess());
		assertEquals("PLAIN", plain.getResponse());

		ExampleResponse zipped = (ExampleResponse) post(zip(upperCaseRequest("zipped")), true);
		assertEquals("ZIPPED", zipped.getResponse());
	}

	@Test
	public void concurrentPlainAndZippedRequestsAreEachAnsweredInKind() throws Exception {
		// both requests are read before either is answered
		final CyclicBarrier bothRead = new CyclicBarrier(2);
		// Each request waits at the barrier until the other has reached handleRequest, so both are
		// inside the servlet at once before either is answered.
		Server server = ExampleMain.startServer(new ExampleServlet() {
			@Override
			protected void handleRequest(Object requestObj, HttpServletResponse response) throws ServletException, IOException {
				try {
					// The timeout keeps a handler from waiting forever when the other request
					// never arrives.
					bothRead.await(10, TimeUnit.SECONDS);
				}
				catch (Exception e) {
					throw new ServletException(e);
				}
				super.handleRequest(requestObj, response);
			}
		}, null);
		// Two threads let both posts be sent at once. With one thread, the second post would wait
		// behind the first, whose handler waits at the barrier.
		ExecutorService clients = Executors.newFixedThreadPool(2);
		try {
			String to = "http://localhost:" + ExampleMain.port(server) + ExampleMain.SERVICE_PATH;
			Future<Object> zipped = clients.submit(() -> post(to, zip(upperCaseRequest("zipped")), true));
			Future<Object> plain = clients.submit(() -> post(to, upperCaseRequest("plain"), false));
			assertEquals("ZIPPED", ((ExampleResponse) zipped.get()).getResponse());
			assertEquals("PLAIN", ((ExampleResponse) plain.get()).getResponse());
		}
		finally {
			clients.shutdownNow();
			server.stop();
		}
	}

	@Test
	public void controlCommandsReachTheServlet() throws IOException {
		// RECONFIGURE reaches ExampleServlet.loadConfigs, whose message names the servlet.
		WSControlResponse reconfigured = (WSControlResponse) post(xml(new WSControlCommand(WSControlCommand.commandType.RECONFIGURE)), false);
		assertEquals("Service ExampleService reconfigured", reconfigured.getMessage());

		WSControlResponse disabled = (WSControlResponse) post(zip(xml(new WSControlCommand(WSControlCommand.commandType.DISABLE))), true);
		assertEquals("Service ExampleService is disabled", disabled.getMessage());
		assertFalse(servlet.isEnabled());

		// Enabling again leaves the shared servlet as later tests of this class expect it.
		WSControlResponse enabled = (WSControlResponse) post(xml(new WSControlCommand(WSControlCommand.commandType.ENABLE)), false);
		assertTrue(enabled.isSuccessful());
		assertEquals(200, enabled.getStatusCode());
		assertEquals("Service ExampleService is enabled", enabled.getMessage());
		assertTrue(servlet.isEnabled());
	}

	@Test
	public void badInputIsAnsweredWithUnknownError() throws IOException {
		// <null/> is XStream's form of a null object: it parses, but it is no request, and the
		// reply is a failed WSControlResponse.
		WSControlResponse nullObject = (WSControlResponse) post("<null/>".getBytes(StandardCharsets.UTF_8), false);
		assertFalse(nullObject.isSuccessful());
		assertEquals(ServletBase.SC_CORE_UNKNOWN_ERROR, nullObject.getStatusCode());

		// a zipped request first: the plain one after it must still be answered plain
		post(zip(upperCaseRequest("zipped")), true);
		// post reads this reply without unzipping, so a zipped reply would fail to parse.
		WSControlResponse notXml = (WSControlResponse) post("not xml".getBytes(StandardCharsets.UTF_8), false);
		assertEquals(ServletBase.SC_CORE_UNKNOWN_ERROR, notXml.getStatusCode());

		// A GET sends no body. getResponseCode sends it, and the servlet is expected to answer
		// 500.
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(500, get.getResponseCode());
	}
}
