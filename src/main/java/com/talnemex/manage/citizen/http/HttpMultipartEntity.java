/*
 * Collects text and file parts into one multipart body that HttpUtils.postHttpMiltipartTool sets
 * as the POST entity.
 */
package com.talnemex.manage.citizen.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpMultipartEntity
{
	public MultipartEntity pairs = null;
	public HttpMultipartEntity(){pairs = new MultipartEntity(); }
	public void add(String name, Object value)
	{
		try
		{
			// Text values are sent as UTF-8 strings. A null value throws here, and an encoding
			// failure only prints the stack trace and skips the part.
			StringBody sb = new StringBody(value.toString(),Charset.forName("utf-8"));
			pairs.addPart(name, sb);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	public void addFile(String name,String filePath)
	{
		pairs.addPart(name, new FileBody(new File(filePath)));
	}
}
