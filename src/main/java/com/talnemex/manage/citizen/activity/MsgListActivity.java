/*
 * Shows a paged, pull-to-refresh list of messages for the id cached under "id", opens a message's
 * detail on tap and opens WriteMsgActivity from the write button. Every onResume reloads page 1,
 * so the list is refreshed on first start and each time the user returns from the detail or write
 * screens. getMsgInfo posts the cached id, the fixed type 2, page and pageSize. Its callback
 * replaces or extends msgBeans, which the MsgAdapter shows, then turns pull-up off once a page
 * returns short.
 */
package com.talnemex.manage.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.adapter.MsgAdapter;
import com.talnemex.manage.citizen.bean.MsgBean;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.ACache;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgListActivity extends AppCompatActivity {
    private ImageView mBack;
    private TextView mTitle;
    private PullToRefreshListView mRefreshListView;
    private Button mWrite;
    /**
     * Backing list shared with msgAdapter. Rows are indexed from 0, while list positions start at
     * 1 because of the header.
     */
    private List<MsgBean> msgBeans = new ArrayList<MsgBean>();
    private MsgAdapter msgAdapter;
    /**
     * One-based page counter: reset to 1 on resume and pull-down, and set to the requested page
     * once its reply succeeds.
     */
    private int PAGE = 1;
    /**
     * Page size for every request, also used with PAGE to decide whether pull-up stays on.
     */
    private int SIZE = 10;
    /**
     * Id read once in onCreate and sent as type_id with every request.
     */
    private int type_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast and unboxing expect an Integer to be stored under "id" in ACache before this
        // screen opens.
        type_id = (Integer) ACache.get(getBaseContext()).getAsObject("id");
        setContentView(R.layout.msg_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {

        mBack = (ImageView) this.findViewById(R.id.back);
        mTitle = (TextView) this.findViewById(R.id.title);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mWrite = (Button) findViewById(R.id.write_msg);

        mTitle.setText("领导信箱");


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgListActivity.this.finish();
            }
        });
        mWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), WriteMsgActivity.class);
                // No result is awaited from the compose screen; the onResume reload refreshes the
                // list on return.
                startActivity(intent);
            }
        });
        // Both directions are allowed initially; each reply may narrow this to pull-down only.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    PAGE = 1;
                    // Pull-down restarts from page 1. msgBeans is cleared when the reply arrives,
                    // not now, so the old rows stay visible during the load.
                    getMsgInfo(type_id, 2, PAGE, SIZE);
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    // PAGE becomes the next page only once its reply is read.
                    getMsgInfo(type_id, 2, PAGE + 1, SIZE);
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                Intent intent = new Intent(getBaseContext(), MsgDetailActivity.class);
                // Passes the message id rather than the row, so MsgDetailActivity fetches the full
                // message itself.
                intent.putExtra("msgid", msgBeans.get(position - 1).getId());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the first page is loaded;
        // initUI starts no load.
        if (LecoUtils.isNetworkAvailable(getBaseContext())) {
            PAGE = 1;
            getMsgInfo(type_id, 2, PAGE, SIZE);
        } else {
            Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据用户ID查询相关消息信息，用于展示消息列表
     */
    private void getMsgInfo(int type_id, int type, final int page, final int pageSize) {
        // A fresh progress dialog is created for each request and is dismissed only by that
        // request's callback.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown.
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("type_id", type_id);
        params.add("type", type);
        params.add("page", page);
        params.add("pageSize", pageSize);

        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getMsgInfo, params,
                new AsyncHttpTask.HttpGsonResponseListener() {
                    @Override
                    public void onComplete(String json) {
                        // Cleared before parsing, so the spinner and refresh indicator stop even
                        // when the reply cannot be parsed.
                        mRefreshListView.onRefreshComplete();
                        alertDialog.dismiss();
                        MLog.e("getMsgInfo = " + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");

                            if (code == 200) {
                                // Page 1 replaces the rows and any other page appends. Example:
                                // after two pages of 10, a successful pull-down leaves only the
                                // new first 10.
                                if (page == 1) {
                                    msgBeans.clear();
                                }
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        int id = object.getInt("id");
                                        int p_id = 0;
                                        // A missing or JSON-null p_id is stored as 0. Every other
                                        // field is required, and a missing one throws
                                        // JSONException.
                                        if (!object.isNull("p_id")) {
                                            p_id = object.getInt("p_id");
                                        }
                                        int msg_from_id = object.getInt("msg_from_id");
                                        int msg_to_id = object.getInt("msg_to_id");
                                        String title = object.getString("title");
                                        int is_reply = object.getInt("is_reply");
                                        String create_time = object.getString("create_time");
                                        String update_time = object.getString("update_time");
                                        MsgBean bean = new MsgBean();
                                        bean.setId(id);
                                        bean.setP_id(p_id);
                                        bean.setMsg_from_id(msg_from_id);
                                        bean.setMsg_to_id(msg_to_id);
                                        bean.setTitle(title);
                                        bean.setIs_reply(is_reply);
                                        bean.setCreate_time(create_time);
                                        bean.setUpdate_time(update_time);
                                        // Rows are added as they parse. An exception on item 5
                                        // leaves items 0 to 4 in msgBeans without PAGE or the
                                        // adapter being updated.
                                        msgBeans.add(bean);
                                    }

                                }

                                // The adapter is built over the shared list on the first successful
                                // response and told of later ones, so the list keeps its place.
                                PAGE = page;
                                // The adapter is created on the first successful reply. An early
                                // tap on an empty list therefore has no rows to open.
                                if (msgAdapter == null) {
                                    msgAdapter = new MsgAdapter(getBaseContext(),
                                            msgBeans);
                                    mRefreshListView.setAdapter(msgAdapter);
                                } else {
                                    msgAdapter.notifyDataSetChanged();
                                }

                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(MsgListActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                            // Pull-up stays on only while every requested page has been full.
                            // Example: page 3 with pageSize 10 needs at least 30 rows; 24 rows
                            // means the last page was short, so only pull-down remains. After a
                            // non-200 reply the same test runs against the unchanged list.
                            if (msgBeans.size() >= page * pageSize) {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                        } catch (JSONException e) {
                            // A parse error is only logged; the list mode and PAGE keep their
                            // earlier values.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
