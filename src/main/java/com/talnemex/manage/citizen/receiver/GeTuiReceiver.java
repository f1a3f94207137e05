/*
 * Handles push broadcasts in which the "action" extra selects the work. One case parses a JSON
 * payload and, for message type 3001, posts a notification that opens MsgDetailActivity with the
 * message id. Two other cases receive a client id, clear the cached "id" and register the device
 * through AsyncHttpTask. The registration POST sends an MD5 of the MAC address, the platform name
 * and that client id. A successful reply's id is stored in ACache under "id".
 */
package com.talnemex.manage.citizen.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.activity.MsgDetailActivity;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.ACache;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiReceiver extends BroadcastReceiver
{
    private String content;
	private static final String TAG = "GeTuiReceiver";
	/**
	 * Static, so numbering continues across receiver instances in the process. Each post-increment
	 * gives a new id (1000, then 1001, and so on), so notifications stack instead of replacing
	 * each other.
	 */
	private static int sNotificationId = 1000;

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "cmd = " + bundle.getInt("action"));
		switch (bundle.getInt("action"))
		{
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null)
			{
				String data = new String(payload);
				try
				{
					JSONObject json=new JSONObject(data);
				    // A payload missing messageType or object_id throws JSONException here and is
				    // dropped by the catch below without any notification.
				    int messageType=json.getInt("messageType");
				    final int object_id=json.getInt("object_id");

				    Log.e(TAG, "Got citizen Payload:" + data);
				    if(!TextUtils.isEmpty(data))
					{
						switch (messageType)
						{
						case 3001:
							content = "您的邮件已回复";
							try {
								NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent resultIntent = new Intent(context, MsgDetailActivity.class);
								resultIntent.putExtra("msgid", object_id);
								// Needed because the activity is started from a receiver's context
								// rather than from an Activity.
								resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The message id as request code gives each notification its
								// own PendingIntent and "msgid".
								PendingIntent resultPending = PendingIntent.getActivity(context,
										object_id, resultIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
								notifyBuilder.setSmallIcon(R.mipmap.icon);
								notifyBuilder.setContentTitle("邮件回复");
								notifyBuilder.setContentText(content +"");
								notifyBuilder.setOngoing(false);
								notifyBuilder.setAutoCancel(true);
								notifyBuilder.setContentIntent(resultPending);
								final Notification notification = notifyBuilder.build();
								nm.notify(sNotificationId++,
										notification);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			break;
		case 10002:
		case 10008:
			// Cleared before re-registering, so if the client id is empty or the request fails, no
			// earlier id remains cached.
			ACache.get(context).remove("id");
			String cid = bundle.getString("clientid");
			Log.e(TAG, "Got  citizen ClientID:" + cid);
			MLog.e("mac0 = "+LecoUtils.getMac());
			if(!TextUtils.isEmpty(cid)){
				try
				{
					AsyncHttpTask asyncTask = new AsyncHttpTask(context);
					HttpNameValuePairParams params = new HttpNameValuePairParams();
					params.add("md5",LecoUtils.md5(LecoUtils.getMac()));
					params.add("phone_type","android");
					params.add("push_id", cid);
					// The request runs in the background after onReceive returns. The listener
					// runs later on the main thread, using the captured context.
					asyncTask.asyncHttpPostTask(UrlConstant.addUser, params, new AsyncHttpTask.HttpGsonResponseListener() {
						@Override
						public void onComplete(String response) {
							MLog.e("addUser = "+response);
							try {
								JSONObject jo = new JSONObject(response);
								// HttpUtils reports failures as code -1 JSON, so they take the
								// else branch. Only the id from a 200 reply is cached.
								if(jo.getInt("code")== 200){
									JSONObject data = jo.getJSONObject("data");
									int id = data.getInt("id");
									String md5 = data.getString("md5");
									String push_id = data.getString("push_id");
									int status = data.getInt("status");
									String create_time = data.getString("create_time");
									String update_time = data.getString("update_time");
									ACache.get(context).put("id",id);
								}else{
									String msg = jo.getString("msg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}
}
