/*
 * Creates a configured Request for a request type. Each one gets caching turned on and the appid
 * and ak query parameters, then a path and the GET method chosen by type.
 */
package com.calvilor.independent.network;

import com.calvilor.independent.utils.Constants;

public class RequestFactory {
    
    
    public static void addParams(Request request) {

        request.addGetParameter("appid", "font");
        request.addGetParameter("ak","fontmgr");
      
    }
	
	public static Request build(int requestType) {
		Request request = new Request();

        request.setRequestType(requestType);
        request.setNeedCache(true);


		addParams(request);
		
		
		// Only REQ_ROOT and REQ_CONFIGS are accepted; any other type throws
		// IllegalArgumentException after the parameters have already been added.
		switch(requestType) {
        case Constants.REQ_ROOT:
		    request.setPath("root");
		    request.setMethod(Request.METHOD_TYPE_GET);
		break;
		
        case Constants.REQ_CONFIGS:
            request.setPath("configs");
            request.setMethod(Request.METHOD_TYPE_GET);
        break;
		default:
			throw new IllegalArgumentException("illegal request type " + requestType);
		}
		
		return request;
	}
}
