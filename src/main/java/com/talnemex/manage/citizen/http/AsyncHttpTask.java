/*
 * Runs one HTTP request off the main thread and hands the response string to a listener on the
 * main thread. A public method stores the parameters and listener in fields, then starts an inner
 * AsyncTask. That task's doInBackground reads those fields and calls the matching HttpUtils
 * method, and its onPostExecute passes the result to the listener. Because the fields are shared,
 * they must be set before execute is called, which each public method does.
 */
package com.talnemex.manage.citizen.http;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncHttpTask
{
	/**
	 * Set by the GET and POST methods, so a second such call on the same instance throws instead
	 * of overwriting the shared fields.
	 */
	private boolean mHasRuned = false;
	private HttpNameValuePairParams mHttpParms;
	private HttpMultipartEntity mMultipartFileParms;
	/**
	 * onComplete receives whatever HttpUtils returned, which in the shown code is the response
	 * body or a JSON error string with code -1.
	 */
	public interface HttpGsonResponseListener
	{
		public void onComplete(String response);
	}
	private HttpGsonResponseListener mResponser;
	private Context mContext;
	public AsyncHttpTask(Context context)
	{
		this.mContext = context;
	}
	public void asyncHttpGetTask(String urlConstant,HttpNameValuePairParams httpParms, HttpGsonResponseListener response)
	{
		if(mHasRuned)
		{
			throw new RuntimeException("该Task已经执行了，不能执行第二次");
		}
		this.mHttpParms = httpParms;
		this.mResponser = response;
		this.mHasRuned = true;
		
		new GetTask().execute(urlConstant);
	}
	public void asyncHttpPostTask(String urlConstant,HttpNameValuePairParams httpParms,final HttpGsonResponseListener response)
	{
		if(mHasRuned)
		{
			throw new RuntimeException("该Task已经执行了，不能执行第二次");
		}
		this.mHttpParms = httpParms;
		this.mResponser = response;
		this.mHasRuned = true;
		new PostTask().execute(urlConstant);
	}
	public void asyncHttpPostMultipartTask(String urlConstant,HttpMultipartEntity httpParms,final HttpGsonResponseListener response)
	{
		if(mHasRuned)
		{
			throw new RuntimeException("该Task已经执行了，不能执行第二次");
		}
		this.mMultipartFileParms = httpParms;
		this.mResponser = response;
		new PostMiultiparTask().execute(urlConstant);
	}
	class PostMiultiparTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params)
		{
			return HttpUtils.postHttpMiltipartTool(params[0], mMultipartFileParms);
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// With a null listener the result is dropped silently.
			if(mResponser!=null)
			{
				mResponser.onComplete(result);
			}
		}
	}
	class GetTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return HttpUtils.getHttpTool(params[0], mHttpParms);
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if(mResponser!=null)
			{
				mResponser.onComplete(result);
			}
		}
	}
	class PostTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return HttpUtils.postHttpTool(params[0], mHttpParms);
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if(mResponser!=null)
			{
				mResponser.onComplete(result);
			}
		}
	}
}
