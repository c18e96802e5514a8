package com.garvilia.service.transport;

/**
 * This defines a request sent to a service.
 *
 */
public interface ServiceRequestI  {
	
	/**
	 * This holds the type information for this request.  For example, VALIDATE_ENTITY
	 * @return
	 */
	public String getRequestType();
	public void setRequestType(String requestType);
	
	/**
	 * 
	 * @return Object
	 */
	public Object getRequestData();
	
	public void setRequestData(Object requestData);
	
	public ServiceRequestI createServiceRequest(Object o, String requestType);
}
