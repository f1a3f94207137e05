/*
 * Loads one message by the id passed in the "msgid" extra and fills a detail screen with its
 * title, creation time, body and reply. onCreate reads the id, initUI binds the views and calls
 * getMsgById when LecoUtils.isNetworkAvailable reports true, and the request's callback writes the
 * parsed fields into the TextViews. Without a network no request is made, and the views keep their
 * layout text.
 */
package com.talnemex.manage.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends AppCompatActivity {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mName;
    private TextView mDate;
    private TextView mDate2;
    private TextView mContent;
    private TextView mReplyContent;
    private int msgid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, and that value is still sent to the server as the id.
            msgid = intent.getIntExtra("msgid", -1);
        }
        setContentView(R.layout.msg_detail_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        mBack = (ImageView) this.findViewById(R.id.back);
        mTitle = (TextView) this.findViewById(R.id.title);
        mName = (TextView) this.findViewById(R.id.name);
        mDate = (TextView) this.findViewById(R.id.date);
        mDate2 = (TextView) this.findViewById(R.id.date2);
        mContent = (TextView) this.findViewById(R.id.content);
        mReplyContent = (TextView) this.findViewById(R.id.reply_content);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgDetailActivity.this.finish();
            }
        });

        mTitle.setText("邮件详情");
        // The detail is fetched once per creation; returning to this screen does not reload it.
        if (LecoUtils.isNetworkAvailable(getBaseContext())) {
            getMsgById(msgid);
        } else {
            Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据消息id获取消息详情
     *
     * @param id 消息消息id
     */
    private void getMsgById(int id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("id", id);

        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getMsgById, params,
                new AsyncHttpTask.HttpGsonResponseListener() {
                    @Override
                    public void onComplete(String json) {
                        // The spinner is dismissed before parsing, so it closes even if the reply
                        // is malformed.
                        alertDialog.dismiss();
                        MLog.e("getMsgById = " + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");

                            if (code == 200) {
                                // Here data is a single object, not an array. getInt and getString
                                // throw JSONException when a key is missing, which ends the update
                                // before any TextView is set.
                                JSONObject object = jsonObject.getJSONObject("data");
                                object.getInt("id");
                                object.getInt("msg_from_id");
                                object.getInt("msg_to_id");
                                String title = object.getString("title");
                                String content = object.getString("content");
                                int is_reply = object.getInt("is_reply");
                                String create_time = object.getString("create_time");
                                String reply_content = "";
                                // isNull is true both for a missing key and for JSON null, so
                                // either case keeps the empty default and the reply fields never
                                // make parsing fail.
                                if (!object.isNull("reply_content")) {
                                    reply_content = object.getString("reply_content");
                                }
                                String reply_time = "";
                                if (!object.isNull("reply_time")) {
                                    reply_time = object.getString("reply_time");
                                }
                                mName.setText(title);
                                mDate.setText(create_time);
                                // An empty reply_time leaves the second date line blank.
                                mDate2.setText(reply_time);
                                mContent.setText(content);
                                // When is_reply is 1, the reply area shows a fixed placeholder and
                                // the reply date is hidden. Any other value shows reply_content,
                                // but only when it is non-empty; otherwise the view keeps its
                                // layout text.
                                if (is_reply == 1) {
                                    mReplyContent.setText("暂无");
                                    mDate2.setVisibility(View.GONE);
                                } else {
                                    if (!TextUtils.isEmpty(reply_content)) {
                                        mReplyContent.setText(reply_content);
                                    }
                                }
                            } else {
                                // On a non-200 code, the server's msg is shown as a toast and the
                                // views keep their layout text.
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(MsgDetailActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Every field is read before any setText, so a parse error leaves the
                            // whole screen untouched and is only logged.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
