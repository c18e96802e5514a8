package com.garvilia.fipsnss;

import com.garvilia.coreutil.xstream.CoreXstream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Posts XStream objects to a service, zipped as ServletBase reads them.  An https url goes through the JVM's
 * own TLS provider and trust store, so FIPS mode is the JVM's configuration, not this class's.
 *
 */
public class FipsUtil {

	/**
	 * @param url is the service's full url, http or https
	 * @param request is the object to send
	 * @return the object the service wrote back, zipped or not
	 * @throws FipsException when the service answers with an HTTP status other than 200
	 */
	public static Object doFipsPost(String url, Object request) throws FipsException, IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			try (ZipOutputStream zos = new ZipOutputStream(con.getOutputStream())) {
				zos.putNextEntry(new ZipEntry("xml"));
				CoreXstream.getXStream().toXML(request, zos);
				zos.closeEntry();
			}

			int status = con.getResponseCode();
			if ( status != HttpURLConnection.HTTP_OK ) {
				throw new FipsException(status);
			}

			try (InputStream is = new BufferedInputStream(con.getInputStream())) {
				is.mark(4);
				boolean zipped = is.read() == 'P' && is.read() == 'K';
				is.reset();
				if ( zipped == true ) {
					ZipInputStream zis = new ZipInputStream(is);
					zis.getNextEntry();
					return CoreXstream.getXStream().fromXML(zis);
				}
				return CoreXstream.getXStream().fromXML(is);
			}
		}
		finally {
			con.disconnect();
		}
	}
}
