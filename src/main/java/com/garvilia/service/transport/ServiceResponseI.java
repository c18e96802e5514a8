package com.garvilia.service.transport;

/**
 * This defines a response sent from a service.
 *
 */
public interface ServiceResponseI {
	
	/**
	 * This holds the type information for a failure if isSuccess() is false.  For example, FOOBAR_REQUEST_FAILED
	 * @return
	 */
	public String getFailReason();
	public void setFailReason(String reason);
	
	/**
	 * 
	 * @return Object
	 */
	public Object getResponse();
	
	public void setResponse(Object response);
	
	public boolean isSuccess();
	
	public void setSuccess(boolean isSuccess);
	
	public ServiceResponseI createResponse(boolean isSuccess, String failReason, Object response);
}
