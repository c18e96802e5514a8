package com.garvilia.servlet;

import com.garvilia.coreutil.xstream.CoreXstream;
import com.garvilia.wscontrol.domain.WSControlCommand;
import com.garvilia.wscontrol.domain.WSControlResponse;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * This is a base servlet class for all CTC services.  It handles the parsing/unzipping of incoming/outgoing
 * xstream objects and provides a standard way of handling WSControlCommand and Response objects.
 * 
 * extending Servlet Class should simply: 
 * 		override handleRequest()
 * 		set the license data as needed
 *
 */
public abstract class ServletBase extends HttpServlet {

	public static final String CONFIG_FILE = "../conf/coreconfig.xml";
	public static final int SC_CORE_UNKNOWN_ERROR = 522;
	
	private static Logger log = Logger.getLogger(ServletBase.class.getName());
	
	private XStream xstream = CoreXstream.getXStream();
		
	private static boolean isManifestLogged = false;
	
	/**
	 *  The method handleRequest(..) is where all servlet classes must handle client requests.  It will contain the business logic and send the response object to the client.  
	 *  doPost and processRequest are implemented in this super class and should not be overridden
	 * 
	 * @param requestObj is the request object send by the caller
	 * @param response is an HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	protected abstract void handleRequest(Object requestObj, HttpServletResponse response) throws ServletException, IOException;
    
    protected void handleRequest(Object requestObj, HttpServletResponse response, HttpServletRequest request) throws ServletException, IOException {
    	handleRequest(requestObj, response);
    }
    
    /**
     * Override if needed by service.  This should load and establish configurations.
     * 
     * @return
     */
    protected abstract WSControlResponse loadConfigs();
    
	/**
	 * Override if needed by service.  This should enable the service so that it will do work.  WSControl should just start/stop the service and let the service determine
	 * if it should do work.
	 * 
	 * @return
	 */
    protected abstract WSControlResponse enableService();    
	/**
	 * Override if needed by service.  This should disable the service so that it won't do any more work.  WSControl should just start/stop the service and let the service determine
	 * if it should do work.
	 * 
	 * @return
	 */	
	protected abstract WSControlResponse disableService();
    
	protected String getLicenseKey() {
		return null;
	}
	
	protected void setLicenseData(Object data) {
		return;
	}
	
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.debug("Start ServletBase request");
		WSControlResponse controlResponse = null;
		Object inputObject = null;
		try {
			inputObject = getInputObject(request.getInputStream());
			if ( inputObject == null ) {
				String msg = "processRequest read a NULL object from the inputstream.  This means the client is not configured correctly";
				log.error(msg);
				throw new ServletException(msg);
			}
			
			if ( this.isLogIO() == true ) {
				log.debug("inputObject = " + inputObject.toString());
				if ( log.isDebugEnabled() == true) {
					log.debug("INPUT XML");
					log.debug(xstream.toXML(inputObject));
				}
			}
            request.getInputStream().close();
			
			if ( inputObject != null && inputObject instanceof WSControlCommand ) {
				response.setContentType( "text/html;charset=UTF-8" );
				response.setStatus(HttpServletResponse.SC_OK);
				
				WSControlCommand cmd = (WSControlCommand) inputObject;
				if ( cmd.getCommand() == WSControlCommand.commandType.RECONFIGURE) {
					controlResponse = loadConfigs();
				}
				else if ( cmd.getCommand() == WSControlCommand.commandType.ENABLE) {
					controlResponse = enableService();
				}
				else if ( cmd.getCommand() == WSControlCommand.commandType.DISABLE) {
					controlResponse = disableService();
				}
				else {
					log.error("Unknown WSControlCommand.commandType " + cmd.getCommand());
					controlResponse = new WSControlResponse(false, HttpServletResponse.SC_FORBIDDEN, "The commandType is not known: " + cmd.getCommand().toString());
				}
			}
		}
		catch ( Exception e ) {
			log.error("Exception processing request", e);
			controlResponse = new WSControlResponse(false, SC_CORE_UNKNOWN_ERROR , "Exception processing server request " + e.getMessage() + getStackTrace(e));
		}
		finally {
			if ( controlResponse != null ) {
				writeOutputObject(controlResponse, response.getOutputStream());
				return;
			}
		}
		//NO ERROR - continue
		handleRequest( inputObject, response, request);
	}
	
	protected Object getInputObject(InputStream is) throws IOException {
		Object obj = null;

		BufferedInputStream bis = new BufferedInputStream(is);
		bis.mark(3);
		ZipInputStream zis = new ZipInputStream(bis);
		ZipEntry zipEntry = zis.getNextEntry();

		// if zipEntry is not null, then stream was zipped, so close stream, get
		// the xml and return
		if (zipEntry != null) {
			wasInputZipped.set(true);
			obj = xstream.fromXML(zis);
			zis.close();
			bis.close();
			return obj;
		}

		log.info("InputStream is NOT ZIPPED!");
		bis.reset();
		wasInputZipped.set(false);
		obj = xstream.fromXML(bis);
		bis.close();

		return obj;
	}
	
	/**
	 * Decides whether the incoming and outgoing objects are logged.  Override to turn off that logging.
	 * @returns boolean true if the input and output objects should be logged, false if not.
	 */
	protected boolean isLogIO() {
		return true;
	}
	
	// per request thread: the servlet instance is shared by concurrent requests
	private final ThreadLocal<Boolean> wasInputZipped = ThreadLocal.withInitial(() -> false);
	
	protected void writeOutputObject(Object o, OutputStream os) throws IOException {
		if ( this.isLogIO() == true && log.isDebugEnabled() == true ) {
			log.debug("Sending " + ( wasInputZipped.get() ? "zipped" : "not zipped") + " object: " + (o != null ? o.toString() : "null") );
			log.debug(xstream.toXML(o));
		}		
		if ( wasInputZipped.get() == true ) {
			// SEND OUTPUT ZIPPED
			ZipOutputStream zos = new ZipOutputStream(os);
			zos.putNextEntry(new ZipEntry("xml"));
			xstream.toXML(o, zos);
			zos.closeEntry();
			zos.close();
			os.flush();
			os.close();
		}
		else {
			// INPUT WAS NOT ZIPPED, SO DO NOT ZIP THE OUTPUT
			xstream.toXML(o, os);
			os.flush();
			os.close();
		}
	}
	
	private String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw,true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
	}
	
	
	/** 
	 * All code must go to the handleRequest function that is overrode by the child class.
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doGet(HttpServletRequest request,  HttpServletResponse response) throws ServletException, IOException {
		throw new ServletException("GET is not supported");
	}
	
	@Override
	protected final void doPost(HttpServletRequest request,  HttpServletResponse response) throws ServletException, IOException {
		this.processRequest(request, response);
	}

    @Override
    public void init(ServletConfig sc) throws ServletException {

        super.init(sc);

        if (isManifestLogged) {
            return;
        }
        // Log that we have initialized
        String path = "/META-INF/MANIFEST.MF";
        try {

            log.info("Loading servlet: " + this.getServletName() + " : " + this.getServletInfo());

            BufferedReader bfRead = new BufferedReader(new InputStreamReader(sc.getServletContext().getResourceAsStream(path)));

            StringBuilder sBuilder = new StringBuilder();
            String line;

            while((line = bfRead.readLine()) != null) {
                sBuilder.append(line);
                sBuilder.append("\r\n");
            }
            bfRead.close();

            log.info(sBuilder.toString());
            isManifestLogged = true;
        }
        catch(Exception e) {
            log.info("Could NOT load servlet info from manifest.");

        }
    }

}
