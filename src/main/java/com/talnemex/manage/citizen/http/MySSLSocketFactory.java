/*
 * Static helpers that build an Apache HttpClient with 20-second timeouts, HTTP/1.1, a UTF-8
 * content charset, and both the http and https schemes. getKeystore supplies an empty store of the
 * default type. getNewHttpClient chooses the TLS socket factory from the given store. It falls
 * back to the system default factory when the store is null, empty or unusable.
 */
package com.talnemex.manage.citizen.http;

import com.talnemex.manage.citizen.util.MLog;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import java.security.KeyStore;

/**
 * 创建同时支持 http 和 https 的 HttpClient。
 * https 按系统默认的信任证书校验；传入的 KeyStore 有证书时改用它校验。
 */
public final class MySSLSocketFactory
{
	private static final int TIMEOUT = 20 * 1000;// 连接和读取超时20秒

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private MySSLSocketFactory()
	{
	}

	/**
	 * 默认类型的空 KeyStore，创建失败时返回 null
	 */
	public static KeyStore getKeystore()
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading from a null stream with a null password initializes an empty store, and a
			// store must be loaded before it can be used.
			keyStore.load(null, null);
			return keyStore;
		}
		catch (Exception e)
		{
			MLog.e("getKeystore: " + e);
			return null;
		}
	}

	public static HttpClient getNewHttpClient(KeyStore trustStore)
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		SchemeRegistry registry = new SchemeRegistry();
		// Ports 80 and 443 are the defaults used when a URL gives no port.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslSocketFactory(trustStore), 443));

		// A thread-safe pooled connection manager, so the returned client can be shared between
		// threads.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(ccm, params);
	}

	private static SSLSocketFactory sslSocketFactory(KeyStore trustStore)
	{
		try
		{
			// The empty store from getKeystore takes the default path, so a custom store matters
			// only after certificates are added to it.
			if (trustStore != null && trustStore.size() > 0)
			{
				return new SSLSocketFactory(trustStore);
			}
		}
		catch (Exception e)
		{
			MLog.e("trust store: " + e);
		}
		// Reached for a null or empty store, and after any error while building the custom
		// factory.
		return SSLSocketFactory.getSocketFactory();
	}
}
