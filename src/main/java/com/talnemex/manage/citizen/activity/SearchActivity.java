/*
 * Searches complaints by free text and lists the results page by page in a pull-to-refresh list;
 * tapping a row opens SearchDetailActivity for that complaint. The search button and pull-down
 * both ask for page 1, and pull-up asks for the page after PAGE. Each request goes through
 * getComplaintList, which posts the query and parses the JSON reply into SearchBean rows in
 * mSearchBeans, the list the adapter shows. Only a reply with rows moves PAGE and switches the
 * list's refresh mode, so failed or empty requests leave paging where it was.
 */
package com.talnemex.manage.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.adapter.SearchAdapter;
import com.talnemex.manage.citizen.bean.SearchBean;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mCancel;

    private EditText mSearchText;

    private Button mSearch;

    private PullToRefreshListView mRefreshListView;

    /**
     * Rows backing the adapter and the row clicks. A successful page-1 reply clears it and later
     * pages append, so its order is page order.
     */
    private List<SearchBean> mSearchBeans = new ArrayList<SearchBean>();

    private SearchAdapter mSearchAdapter;

    /**
     * The last page shown. It starts at 1, pull-down and a search reset it to 1, and pull-up asks
     * for the page after it, which it becomes once that page's reply is read.
     */
    private int PAGE = 1;

    /**
     * Page size sent with every request and used in onComplete's pull-up check. With 10 per page,
     * page 3 keeps pull-up only if at least 30 rows are held.
     */
    private int SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        mCancel=(Button)findViewById(R.id.cancel);
        mSearchText=(EditText)findViewById(R.id.search_text);
        mSearch=(Button)findViewById(R.id.search);
        mCancel.setOnClickListener(this);
        mSearch.setOnClickListener(this);

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // BOTH lets a fresh list page forward. onComplete narrows it to PULL_FROM_START once a
        // page comes back short, which turns pull-up off until a full page arrives.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 with whatever is in the box, even empty text, since
                // only the search button checks for an empty query.
                if (LecoUtils.isNetworkAvailable(SearchActivity.this.getBaseContext())) {
                    PAGE = 1;
                    getComplaintList(mSearchText.getText().toString(),PAGE,SIZE);
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (LecoUtils.isNetworkAvailable(SearchActivity.this.getBaseContext())) {
                    // PAGE is not advanced here. onComplete sets it when the page arrives with
                    // rows, so a failed or empty pull-up asks for the same page next time.
                    getComplaintList(mSearchText.getText().toString(),PAGE + 1,SIZE);
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

        mRefreshListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getBaseContext(), SearchDetailActivity.class);
                        intent.putExtra("bean", mSearchBeans.get(position-1));
                        startActivity(intent);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.search:
                // An empty box shows a toast and sends nothing. In every search case the keyboard
                // is hidden afterwards, whether or not a request went out.
                if(TextUtils.isEmpty(mSearchText.getText().toString())){
                    Toast.makeText(getBaseContext(), "请输入查询内容",
                            Toast.LENGTH_SHORT).show();
                }else {
                    if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                        PAGE = 1;
                        getComplaintList(mSearchText.getText().toString(), PAGE, SIZE);
                    } else {
                        Toast.makeText(getBaseContext(), "网络不可用",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                LecoUtils.hideInput(getBaseContext(),  v);
                break;
            default:
                break;
        }
    }

    /**
     * Posts content, page and pageSize to UrlConstant.getComplaintList while a progress dialog is
     * up. Code 200 with rows fills or extends mSearchBeans and sets PAGE and the refresh mode.
     * Code 200 with no rows shows a toast, other codes show the reply's msg, and bad JSON shows a
     * failure toast. page and pageSize are final because the callback reads them.
     */
    private void getComplaintList(String content,final int page, final int pageSize){
        final AlertDialog alertDialog = new AlertDialog.Builder(SearchActivity.this)
                .create();
        // The dialog is shown before its content is set to the progress layout, and it stays up
        // until onComplete dismisses it.
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        HttpNameValuePairParams params=new HttpNameValuePairParams();
        params.add("content",content);
        params.add("page",page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getComplaintList, params, new AsyncHttpTask.HttpGsonResponseListener() {

            @Override
            public void onComplete(String result) {
                // The refresh header and the dialog are closed before parsing, so they end in
                // every branch, including the JSONException one.
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getComplaintList = "+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    if(code==200){
                        // Clearing happens only inside a code-200 reply, so a failed page-1
                        // request leaves the old rows on screen.
                        if(page==1){
                            mSearchBeans.clear();
                        }
                        JSONArray data=jsonObject.getJSONArray("data");
                        // An empty page leaves the refresh mode unchanged and shows a toast; on page
                        // 1 the list is then empty.
                        if(data.length()>0){
                            for(int i=0;i<data.length();i++){
                                JSONObject object=data.getJSONObject(i);
                                // getInt, getString and getDouble throw JSONException when a key
                                // is missing. That makes these fields required: one missing field
                                // ends parsing in the catch below.
                                int id=object.getInt("id");
                                String content=object.getString("content");
                                String phone=object.getString("phone");
                                String address=object.getString("address");
                                String pname=object.getString("pname");
                                String cname=object.getString("cname");
                                double longitude=object.getDouble("longitude");
                                double latitude=object.getDouble("latitude");
                                int status=object.getInt("status");
                                // Optional fields default to "" and are read only when present and
                                // not JSON null. The detail screen then treats "" as absent
                                // through TextUtils.isEmpty.
                                String content_reply="";
                                String reply_time="";
                                String file1="";
                                String file2="";
                                String file3="";
                                String delay_time="";

                                if(!object.isNull("content_reply")){
                                    content_reply=object.getString("content_reply");
                                }
                                if(!object.isNull("reply_time")){
                                    reply_time=object.getString("reply_time");
                                }

                                if(!object.isNull("file1")){
                                    file1=object.getString("file1");
                                }
                                if(!object.isNull("file2")){
                                    file2=object.getString("file2");
                                }
                                if(!object.isNull("file3")){
                                    file3=object.getString("file3");
                                }

                                String create_time=object.getString("create_time");

                                String update_time=object.getString("update_time");

                                if(!object.isNull("delay_time")){
                                    delay_time=object.getString("delay_time");
                                }

                                SearchBean bean=new SearchBean();
                                bean.setId(id);
                                bean.setContent(content);
                                bean.setPhone(phone);
                                bean.setAddress(address);
                                bean.setPname(pname);
                                bean.setCname(cname);
                                bean.setLatitude(latitude);
                                bean.setLongitude(longitude);
                                bean.setStatus(status);
                                bean.setContent_reply(content_reply);
                                bean.setReply_time(reply_time);
                                bean.setFile1(file1);
                                bean.setFile2(file2);
                                bean.setFile3(file3);
                                bean.setCreate_time(create_time);
                                bean.setUpdate_time(update_time);
                                bean.setDelay_time(delay_time);

                                mSearchBeans.add(bean);
                            }
                            // Built on the first rows and told of later ones, so a pull-up keeps
                            // the list's place.
                            PAGE = page;
                            if (mSearchAdapter == null) {
                                mSearchAdapter = new SearchAdapter(SearchActivity.this.getBaseContext(), mSearchBeans);
                                mRefreshListView.setAdapter(mSearchAdapter);
                            } else {
                                mSearchAdapter.notifyDataSetChanged();
                            }

                            // Example: after page 2 with pageSize 10, a full page leaves 20 rows,
                            // 20 >= 20, and pull-up stays. If page 2 brought 4 rows, 14 < 20, so
                            // only pull-down remains, since no later page is expected.
                            if (mSearchBeans.size() >= page * pageSize) {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }else{
                            if (mSearchAdapter != null) {
                                mSearchAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getBaseContext(), "没有查询到数据",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // The toast shows the reply's own msg. A reply without msg throws here and
                        // lands in the generic failure toast instead.
                        String msg=jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "查询失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
