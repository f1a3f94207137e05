/*
 * Compose screen for sending a titled message to a chosen leader. The sender id is read from the
 * ACache entry "id" at creation. The recipient comes back from LeaderList through onActivityResult
 * with request code 1. Submitting runs check(), then a network check, then sendMsgToLeader, which
 * posts the four fields and closes the screen when the server answers with code 200.
 */
package com.talnemex.manage.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.bean.Leader;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.ACache;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteMsgActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private EditText mName, mContent;
    private TextView mTo;
    private Button mBtnok;
    private RelativeLayout mDesignate;
    /**
     * Sender id, sent as msg_from_id; it is read once in onCreate and not refreshed afterwards.
     */
    private int type_id;
    /**
     * Null until a leader is picked; check() blocks submission while it is null.
     */
    private Leader mLeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast and unboxing require an Integer cached under "id" before this screen opens; a
        // missing entry throws here.
        type_id = (Integer) ACache.get(getBaseContext()).getAsObject("id");
        setContentView(R.layout.write_msg_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mName = (EditText) findViewById(R.id.name);
        mContent = (EditText) findViewById(R.id.content);
        mDesignate = (RelativeLayout) findViewById(R.id.designate);
        mTo = (TextView) findViewById(R.id.to_who);
        mBtnok = (Button) findViewById(R.id.btn_ok);

        mBack.setOnClickListener(this);
        mTitle.setText("写邮件");
        mBtnok.setText("提交");
        mDesignate.setOnClickListener(this);
        mBtnok.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used when opening LeaderList; a cancelled pick keeps the
        // previous leader. The result must carry a Serializable Leader under "leader".
        if (resultCode == RESULT_OK && requestCode == 1) {
            mLeader = (Leader) data.getSerializableExtra("leader");
            mTo.setText("发送给：" + mLeader.getNick_name());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.designate:
                Intent intent_leader = new Intent(getBaseContext(), LeaderList.class);
                startActivityForResult(intent_leader, 1);
                break;
            case R.id.btn_ok:
                if (check()) {
                    if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                        // check() returning true guarantees mLeader is set, so its id can be read
                        // here.
                        sendMsgToLeader(type_id, mLeader.getId(), mName.getText().toString(), mContent.getText().toString());
                    } else {
                        Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                    }

                }
                // Hides the keyboard whether or not validation passed.
                LecoUtils.hideInput(getBaseContext(), v);
                break;
        }
    }

    private boolean check() {
        // Only the first failing field is reported, in the order title, content, leader; with both
        // text fields empty, only the title toast appears.
        boolean isCheck = true;
        if (TextUtils.isEmpty(mName.getText().toString())) {
            isCheck = false;
            Toast.makeText(getBaseContext(), "请输入邮件标题", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mContent.getText().toString())) {
            isCheck = false;
            Toast.makeText(getBaseContext(), "请输入邮件内容", Toast.LENGTH_SHORT).show();
        } else if (mLeader == null) {
            isCheck = false;
            Toast.makeText(getBaseContext(), "请选择领导", Toast.LENGTH_SHORT).show();
        }
        return isCheck;
    }

    private void sendMsgToLeader(int msg_from_id, int msg_to_id, String title, String content) {
        // No hint text is set, so the progress dialog shows whatever progress_layout defines.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("msg_from_id", msg_from_id);
        params.add("msg_to_id", msg_to_id);
        params.add("title", title);
        params.add("content", content);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.sendMsgToLeader, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // Dismissed first for any response, so a failure never leaves the progress dialog
                // on screen.
                alertDialog.dismiss();
                MLog.e("sendMsgToLeader = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Success shows the server's msg and closes the screen; any other code shows
                    // msg and keeps the form filled so the user can retry. A missing code or msg,
                    // or a non-JSON body, gives the fallback toast instead.
                    if (code == 200) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
