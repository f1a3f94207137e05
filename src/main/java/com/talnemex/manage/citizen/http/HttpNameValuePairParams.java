/*
 * Holds ordered name/value pairs that HttpUtils sends as a form body for POST or as a query string
 * for GET.
 */
package com.talnemex.manage.citizen.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpNameValuePairParams
{
	public List<BasicNameValuePair> pairs = null;
	
	public HttpNameValuePairParams(){pairs = new ArrayList<BasicNameValuePair>(); }
	
	public void add(String name, Object value){pairs.add(new BasicNameValuePair(name, value.toString())); };
}
