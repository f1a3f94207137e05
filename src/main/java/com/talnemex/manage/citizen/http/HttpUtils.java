/*
 * Performs blocking GET, form POST and multipart POST requests and returns a string instead of
 * throwing for network or HTTP failures. Each method gets a client from MySSLSocketFactory, sends
 * the request and returns the UTF-8 body on status 200. Empty bodies, other status codes and
 * exceptions inside the request block become a JSON object with code -1 and a message, so callers
 * can parse those results as JSON.
 */
package com.talnemex.manage.citizen.http;

import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils
{
	private static final int REQUEST_TIMEOUT = 20 * 1000;// 设置请求超时20秒钟
	private static final int SO_TIMEOUT = 20 * 1000; // 设置等待数据超时时间20秒钟
	
	private static HttpClient getHttpClient()
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		return new DefaultHttpClient(httpParams);
	} 
	
	private static HttpClient getHttpsClient()
	{
		return MySSLSocketFactory.getNewHttpClient(MySSLSocketFactory.getKeystore());
	} 
	
	/**
	 * http的post请求
	 * @param url
	 * @param httpParms 请求参数
	 * @return
	 */
	public static String postHttpTool(String url,HttpNameValuePairParams httpParms)
	{
		String data = "";
		HttpClient httpclient = getHttpsClient();
		HttpPost post = new HttpPost(url);
		try
		{
			if(httpParms!=null&&httpParms.pairs!=null)
			{
				// Pairs are URL-encoded into a UTF-8 form body; with null params the POST is sent
				// with no body.
				HttpEntity params = new UrlEncodedFormEntity(httpParms.pairs,HTTP.UTF_8);
				((StringEntity)params).setContentType("application/x-www-form-urlencoded");
				post.setEntity(params);
			}
			
			HttpResponse httpResponse = httpclient.execute(post);
			// Only 200 counts as success; for example, a 404 returns {"code":-1,...code = 404"}
			// with the status carried in the message.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				data = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				// An empty 200 body is replaced so the caller still gets parseable JSON.
				if(TextUtils.isEmpty(data))
				{
					data = "{\"code\":-1,\"msg\":\"无法返回数据，请检查网络连接\"}";
				}
			}
			else
			{
				data = "{\"code\":-1,\"msg\":\"请检查服务器是否开启！code = " + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}
		}
		catch (Exception e)
		{
			// Timeouts, I/O and protocol errors all land here and become the generic network-error
			// JSON.
			e.printStackTrace();
			try
			{
				data = "{\"code\":-1,\"msg\":\"网络错误\"}";
			} catch (Exception e2)
			{
			}
		}
		return data;
	}
	public static String getHttpTool(String url ,HttpNameValuePairParams httpParams)
	{
		String data = "";
		HttpClient httpClient = getHttpsClient();
		// httpParams must be non-null. Pairs are joined as name=value with "&", and values are
		// URL-encoded as UTF-8.
		if(httpParams.pairs.size()>0)
		{
			String append = "";
			for (int i = 0; i < httpParams.pairs.size(); i++)
			{
				// Only the values are encoded; names are inserted exactly as given.
				if(i!=0)
					append += "&"+httpParams.pairs.get(i).getName() + "=" + Uri.encode(httpParams.pairs.get(i).getValue());
				else
					append += httpParams.pairs.get(i).getName() + "=" + Uri.encode(httpParams.pairs.get(i).getValue());
			}
			// A URL ending in "/" gets the pairs appended with no "?": "api/list/" with a=1
			// becomes "api/list/a=1", while "api/list" becomes "api/list?a=1". An empty list
			// leaves the URL unchanged.
			if(url.endsWith("/")){
				url += append;
			}else{
				url += "?" + append;
			}
		}
		
		HttpGet request = new HttpGet(url);
		try
		{
			HttpResponse httpResponse = httpClient.execute(request);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				data = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				if(TextUtils.isEmpty(data))
				{
					data = "{\"code\":-1,\"msg\":\"无法返回数据，请检查网络连接\"}";
				}
			}
			else
			{
				data = "{\"code\":-1,\"msg\":\"请检查服务器是否开启！code = " + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				data = "{\"code\":-1,\"msg\":\"网络错误\"}";
			} catch (Exception e2)
			{
			}
		}
		return data;
	}
	public static String postHttpMiltipartTool(String url,HttpMultipartEntity httpParms)
	{
		String data = "";
		HttpClient httpclient = getHttpsClient();
		// Forces HTTP/1.1 on this client before the multipart body is sent.
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost post = new HttpPost(url);
		try
		{
			if(httpParms!=null&&httpParms.pairs!=null)
			{
				// The MultipartEntity is used directly, so the content type with its boundary
				// comes from the entity itself.
				post.setEntity(httpParms.pairs);
			}
			
			HttpResponse httpResponse = httpclient.execute(post);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				data = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				if(TextUtils.isEmpty(data))
				{
					data = "{\"code\":-1,\"msg\":\"无法返回数据，请检查网络连接\"}";
				}
			}
			else
			{
				data = "{\"code\":-1,\"msg\":\"请检查服务器是否开启！code = " + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				data = "{\"code\":-1,\"msg\":\"网络错误\"}";
			} catch (Exception e2)
			{
			}
		}
		return data;
	}
}
