/*
 * Shows a paged, pull-to-refresh list of leaders fetched from the server and lets the user pick
 * one to hand back to the calling activity. initUI wires the views and starts the first page load.
 * getLeaders posts page and pageSize, and its callback replaces or extends mLeaders, the list the
 * LeaderAdapter reads from. Item clicks record the chosen Leader in mLeader, and the confirm
 * button returns it under the "leader" key with RESULT_OK, or shows a toast when nothing has been
 * picked. After each reply, pull-up is switched off once a page comes back short.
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
import com.talnemex.manage.citizen.adapter.LeaderAdapter;
import com.talnemex.manage.citizen.bean.Leader;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领导列表
 *
 */
public class LeaderList extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private PullToRefreshListView mRefreshListView;
    private Button mWrite;
    /**
     * Single backing list shared with mLeaderAdapter. It is cleared only when page 1 succeeds and
     * otherwise grows page by page, so list positions stay aligned with adapter rows.
     */
    private List<Leader> mLeaders = new ArrayList<Leader>();
    private LeaderAdapter mLeaderAdapter;
    /**
     * Last leader tapped, which is what the confirm button checks. It stays null until an item is
     * clicked and is not cleared when page 1 reloads the list.
     */
    private Leader mLeader;
    /**
     * One-based page counter. The first load and pull-down reset it to 1, and pull-up asks for the
     * next page, which it becomes once that page's reply is read.
     */
    private int PAGE = 1;
    /**
     * Page size sent with every request and used with PAGE to decide whether more pages may exist.
     */
    private int SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {

        mBack = (ImageView) this.findViewById(R.id.back);
        mTitle = (TextView) this.findViewById(R.id.title);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mWrite = (Button) findViewById(R.id.write_msg);

        mTitle.setText("领导列表");
        // This screen reuses msg_layout, so the write button is relabelled to act as the confirm
        // button.
        mWrite.setText("确定");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaderList.this.finish();
            }
        });

        mWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection the activity stays open, shows a toast and sets no result.
                if (mLeader != null) {
                    Intent intent = new Intent();
                    // The caller reads the chosen leader back under the "leader" key.
                    intent.putExtra("leader", mLeader);
                    LeaderList.this.setResult(RESULT_OK, intent);
                    LeaderList.this.finish();
                } else {
                    Toast.makeText(LeaderList.this.getBaseContext(), "请选择一个领导", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The initial load happens only here, once. If the network is down, the list stays empty
        // until the user pulls down.
        if (LecoUtils.isNetworkAvailable(getBaseContext())) {
            PAGE = 1;
            getLeaders(PAGE, SIZE);
        } else {
            Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        }
        // Both directions are allowed at first; each reply in getLeaders may narrow this.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    PAGE = 1;
                    getLeaders(PAGE, SIZE);
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    // Requests PAGE + 1 without changing PAGE. If that request fails, PAGE still
                    // points at the last page loaded, so the next pull-up asks for the same page
                    // again.
                    getLeaders(PAGE + 1, SIZE);
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                mLeaderAdapter.changeSelected(position - 1);
                // The adapter and mLeader receive the same zero-based index, so the row passed to
                // changeSelected and the stored Leader match.
                mLeader = mLeaders.get(position - 1);
            }
        });


    }

    /**
     * 获取领导列表
     *
     * @param page     页码
     * @param pageSize 每页数量
     */
    private void getLeaders(final int page, final int pageSize) {
        // A fresh progress dialog is created for each request and is dismissed only by that
        // request's callback.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("page", page);
        params.add("pageSize", pageSize);

        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getLeaders, params,
                new AsyncHttpTask.HttpGsonResponseListener() {
                    @Override
                    public void onComplete(String json) {
                        // The refresh state and dialog are cleared before parsing, so they are
                        // released even when the reply fails to parse.
                        mRefreshListView.onRefreshComplete();
                        alertDialog.dismiss();
                        MLog.e("getLeaders = " + json);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // Page 1 replaces the list (first load or pull-down) and later
                                // pages append. For example, page 2 with 10 rows adds them after
                                // the first 10.
                                if (page == 1) {
                                    mLeaders.clear();
                                }
                                JSONArray data = jsonObject.getJSONArray("data");
                                // An empty data array adds nothing but still counts as success, so
                                // PAGE is advanced.
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        int id = object.getInt("id");
                                        String nick_name = object.getString("nick_name");
                                        Leader bean = new Leader();
                                        bean.setId(id);
                                        bean.setNick_name(nick_name);
                                        mLeaders.add(bean);
                                    }
                                }

                                // Built once and told of later pages, so the list keeps its place
                                // and the highlighted leader.
                                PAGE = page;
                                if (mLeaderAdapter == null) {
                                    mLeaderAdapter = new LeaderAdapter(getBaseContext(), mLeaders);
                                    mRefreshListView.setAdapter(mLeaderAdapter);
                                } else {
                                    mLeaderAdapter.notifyDataSetChanged();
                                }
                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(LeaderList.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                            }

                            // Pull-up stays on only while the list holds full pages. Example: with
                            // pageSize 10, page 2 returning 7 rows gives 17 < 20, so only
                            // pull-down remains. This check also runs after a non-200 code,
                            // against the unchanged list.
                            if (mLeaders.size() >= page * pageSize) {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged. Rows parsed before the bad entry
                            // stay in mLeaders, while PAGE, the adapter and the mode keep their
                            // previous state.
                            e.printStackTrace();
                        }
                    }
                });

    }
}
