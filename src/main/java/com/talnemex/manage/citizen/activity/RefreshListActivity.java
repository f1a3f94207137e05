/*
 * Shows one paged list picked by the integer "type" extra (0 to 8), fetching pages from the server
 * and turning each JSON reply into beans shown in a pull-to-refresh list. onResume sets the title
 * and loads page 1. Pulling down reloads page 1, and pulling up asks for PAGE + 1; both go through
 * the same type switch to one fetch method. Each fetch method reached from those switches shows a
 * progress dialog and sends page and pageSize through AsyncHttpTask. In its callback it ends the
 * refresh, clears its list on page 1, appends the parsed items, stores the page in PAGE and
 * creates or notifies the adapter. After a reply, the list allows pulling up only while its item
 * count reaches page × pageSize, which is how the end of the data is found; rows open WebActivity
 * for every type except 5.
 */
package com.talnemex.manage.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.adapter.CitizenServiceAdapter;
import com.talnemex.manage.citizen.adapter.CityHygieneAdapter;
import com.talnemex.manage.citizen.adapter.HotlineAdapter;
import com.talnemex.manage.citizen.adapter.LeaderAdapter;
import com.talnemex.manage.citizen.adapter.MsgAdapter;
import com.talnemex.manage.citizen.adapter.NoticeAdapter;
import com.talnemex.manage.citizen.bean.Bean;
import com.talnemex.manage.citizen.bean.Leader;
import com.talnemex.manage.citizen.bean.MsgBean;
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
 * 分页 listView ( 添加 pull_refresh_list )
 */
public class RefreshListActivity extends AppCompatActivity {

    /**
     * The last page whose reply came back with code 200, for the fetchers reached from the
     * switches. Pull-up asks for PAGE + 1, and both pull-down and onResume put it back to 1 before
     * they load.
     */
    private int PAGE = 1; // 默认页码为1
    /**
     * Number of items asked for per page. It is sent as pageSize and is also the unit of the "is
     * there more" check: with 10, page 3 counts as full once the list holds 30 items.
     */
    private int SIZE = 10; // 页面大小
    /**
     * The pull-to-refresh wrapper around the ListView. Its mode is changed after every reply to
     * turn pulling up on or off.
     */
    private PullToRefreshListView mRefreshListView;
    /**
     * Shared by types 0, 1, 2 and 6, which all use the same row layout. Because type is fixed for
     * one instance, only one of these adapter fields is ever set during a normal run.
     */
    private CityHygieneAdapter mCityHygieneAdapter;
    private HotlineAdapter mHotlineAdapter;
    private LeaderAdapter mLeaderAdapter;
    /**
     * Shared by types 3 and 7, whose items carry no icon.
     */
    private NoticeAdapter mNoticeAdapter;
    private CitizenServiceAdapter mCitizenServiceAdapter;
    private MsgAdapter msgAdapter;
    /**
     * Backing list for every type except 5, and the list that row clicks index into. The adapters
     * keep a reference to it, so it is cleared and appended in place and never reassigned.
     */
    private List<Bean> mBeans = new ArrayList<>();
    /**
     * Backing list for type 5 only. It is filled by getLeaders and shown by mLeaderAdapter.
     */
    private List<Leader> mLeaders = new ArrayList<>();
    /**
     * Backing list used only by getMsgInfo.
     */
    private List<MsgBean> msgBeans = new ArrayList<>();
    private ImageView mBack; // 返回
    private TextView mTitle; // 标题
    /**
     * Read once in onCreate. It selects the title, the endpoint, the adapter, and whether row
     * clicks open anything.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves type at 0, so the activity falls back to the city hygiene
            // list.
            type = intent.getIntExtra("type", 0);
        }
        setContentView(R.layout.refresh_list_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    /**
     * Wires up the views and listeners only and starts no request. The refresh callbacks read type
     * and PAGE when they fire, not when they are registered.
     */
    private void initUI() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);


        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Both pull directions are allowed until the first reply arrives. From then on, each reply
        // narrows or widens this from the item count.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Scrolling stays locked from the start of a pull until a reply calls onRefreshComplete.
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up, so the two
        // can ask for different pages.
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline, no request is sent and only a toast is shown.
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    // PAGE is reset before the switch, so the request is for page 1 and its reply
                    // clears the list before refilling it. If that reply fails, the old items stay
                    // on screen.
                    PAGE = 1;
                    // Same mapping as setAdapterContent, but without touching the title. Type
                    // values outside 0 to 8 send nothing.
                    switch (type) {
                        case 0:
                            getCityHygieneInfo(0, PAGE, SIZE);
                            break;
                        case 1:
                            getCityAfforestInfo(0, PAGE, SIZE);
                            break;
                        case 2:
                            getLawEnforcementInfo(0, PAGE, SIZE);
                            break;
                        case 3:
                            getStreetReviewInfo(0, PAGE, SIZE);
                            break;
                        case 4:
                            getConvenienceInfo(0, PAGE, SIZE);
                            break;
                        case 5:
                            // The leader list takes no status value, only paging.
                            getLeaders(PAGE, SIZE);
                            break;
                        case 6:
                            getGovernmentMsgInfo(0, PAGE, SIZE);
                            break;
                        case 7:
                            getNoticeInfo(0, PAGE, SIZE);
                            break;
                        case 8:
                            getPhoneInfo(0, PAGE, SIZE);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same offline check as pull-down.
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    // Asks for the page after PAGE. PAGE moves on only when that page's reply
                    // is read, so a failed pull-up asks for the same page again.
                    switch (type) {
                        case 0:
                            // Example: with PAGE 2 and SIZE 10 this asks for page 3. If the reply
                            // holds 10 items, mBeans reaches 30, PAGE becomes 3 and pulling up
                            // stays on.
                            getCityHygieneInfo(0, PAGE + 1, SIZE);
                            break;
                        case 1:
                            getCityAfforestInfo(0, PAGE + 1, SIZE);
                            break;
                        case 2:
                            getLawEnforcementInfo(0, PAGE + 1, SIZE);
                            break;
                        case 3:
                            getStreetReviewInfo(0, PAGE + 1, SIZE);
                            break;
                        case 4:
                            getConvenienceInfo(0, PAGE + 1, SIZE);
                            break;
                        case 5:
                            getLeaders(PAGE + 1, SIZE);
                            break;
                        case 6:
                            getGovernmentMsgInfo(0, PAGE + 1, SIZE);
                            break;
                        case 7:
                            getNoticeInfo(0, PAGE + 1, SIZE);
                            break;
                        case 8:
                            getPhoneInfo(0, PAGE + 1, SIZE);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Row taps open the detail screen for the tapped bean's id.
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 5 rows come from mLeaders, not mBeans, so taps on them are ignored instead
                // of indexing the wrong list.
                if (type != 5) {
                    Intent intent = new Intent(getBaseContext(), WebActivity.class);
                    // The pull-to-refresh list puts its loading header at position 0, so the first
                    // data row arrives as position 1 and maps to mBeans.get(0).
                    intent.putExtra("id", mBeans.get(position - 1).getId());
                    // The type goes along with the id, so WebActivity receives both.
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen only; the list state is not kept anywhere else.
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from WebActivity, and reloads page 1,
        // whose reply replaces the list.
        PAGE = 1;
        // Sets the title and sends the page-1 request for the current type. The reply clears and
        // refills the list through the adapter that already exists.
        setAdapterContent(type);
    }

    /**
     * tab is always the type field in this class. Each case sets the title, then loads page PAGE.
     * A type outside 0 to 8 matches no case, so the title is left unchanged and nothing is loaded.
     */
    private void setAdapterContent(int tab) {
        // Logs which type is being loaded.
        MLog.e("获取数据" + tab);
        switch (tab) {
            case 0:
                mTitle.setText("市容环卫");
                getCityHygieneInfo(0, PAGE, SIZE);
                break;
            case 1:
                mTitle.setText("城市绿化");
                getCityAfforestInfo(0, PAGE, SIZE);
                break;
            case 2:
                mTitle.setText("市政执法");
                getLawEnforcementInfo(0, PAGE, SIZE);
                break;
            case 3:
                mTitle.setText("市政设施");
                getStreetReviewInfo(0, PAGE, SIZE);
                break;
            case 4:
                mTitle.setText("便民服务");
                getConvenienceInfo(0, PAGE, SIZE);
                break;
            case 5:
                mTitle.setText("领导信箱");
                getLeaders(PAGE, SIZE);
                break;
            case 6:
                mTitle.setText("综合整治");
                getGovernmentMsgInfo(0, PAGE, SIZE);
                break;
            case 7:
                mTitle.setText("公告通知");
                getNoticeInfo(0, PAGE, SIZE);
                break;
            case 8:
                mTitle.setText("服务热线");
                getPhoneInfo(0, PAGE, SIZE);
                break;
        }
    }

    /**
     * Loads one page for type 0. status is 0 at every call site here. page and pageSize are final
     * so the reply callback can compare them with the list size and store page into PAGE.
     */
    private void getCityHygieneInfo(int status, final int page, final int pageSize) {
        // Each request gets its own progress dialog, and that request's callback dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        // The progress layout is set after show(), so it replaces the dialog's own content.
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // The three request fields are sent as name/value pairs.
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        // The task is built on the base context instead of the activity.
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getCityHygieneInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // The refresh is ended and the dialog dismissed before any parsing, so a JSON
                // failure further down still releases the list and removes the dialog.
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                // Logs the raw reply.
                MLog.e("getCityHygieneInfo = " + result);
                // Each item requires every field that is read below; getInt and getString throw if
                // one is missing. Items parsed before the throw stay in mBeans, but the adapter is
                // not told, and neither PAGE nor the list mode is updated for that reply.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException if "code" is missing, and the catch below then
                    // skips every list and mode update.
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Page 1 replaces the list and any later page appends to it. The clear
                        // only happens inside the code-200 branch, so a failed reply keeps what
                        // was shown.
                        if (page == 1)
                            mBeans.clear();
                        // getJSONArray throws if "data" is missing or is not an array. An empty
                        // array with code 200 still updates the adapter, which shows an empty
                        // list on page 1.
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String icon = object.getString("icon");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                // visit_count is stored as the bean's LookNum.
                                bean.setLookNum(visit_count);
                                // icon is stored as the bean's Img for the row image.
                                bean.setImg(icon);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);

                                MLog.e("ttt == " + icon);
                            }
                        }
                        // The adapter is built over mBeans on the first reply and told of each
                        // later one, so the list keeps its place as pages are added.
                        PAGE = page;
                        if (mCityHygieneAdapter == null) {
                            mCityHygieneAdapter = new CityHygieneAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mCityHygieneAdapter);
                        } else {
                            mCityHygieneAdapter.notifyDataSetChanged();
                        }
                    }
                    // Allows pulling up only while the list holds at least page × pageSize items.
                    // Page 2 of size 10 with 7 new items leaves 17 < 20, so only pull-down
                    // remains. A full page (20 ≥ 20) keeps pull-up on, and if the next page then
                    // returns empty, 20 < 30 turns it off.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 1. The request and parsing match the type 0 loader, but a non-200
     * reply shows the server's "msg" as a toast. The rows share the city hygiene adapter and row
     * layout.
     */
    private void getCityAfforestInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getCityAfforestInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getCityAfforestInfo = " + result);
                try {
                    // A reply that is not a JSON object throws here and goes to the catch, leaving
                    // the list and its mode unchanged.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String icon = object.getString("icon");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setImg(icon);
                                bean.setLookNum(visit_count);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        PAGE = page;
                        // Types 0, 1, 2 and 6 all fill the same adapter field, so the first reply
                        // builds it and later replies only notify it.
                        if (mCityHygieneAdapter == null) {
                            mCityHygieneAdapter = new CityHygieneAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mCityHygieneAdapter);
                        } else {
                            mCityHygieneAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // getString throws if a non-200 reply has no "msg". The catch then skips
                        // the mode update below as well.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // Same rule as the other loaders. After a non-200 reply it still runs,
                    // comparing against the requested page rather than PAGE.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 2. It has the same fields, the same adapter and the same error toast
     * as the type 1 loader; only the endpoint differs.
     */
    private void getLawEnforcementInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getLawEnforcementInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getLawEnforcementInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String icon = object.getString("icon");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setLookNum(visit_count);
                                bean.setImg(icon);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        // Reached only when code is 200 and all items parsed.
                        PAGE = page;
                        if (mCityHygieneAdapter == null) {
                            mCityHygieneAdapter = new CityHygieneAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mCityHygieneAdapter);
                        } else {
                            mCityHygieneAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // Example: page 1 with 10 returned items gives 10 ≥ 10, so pull-up stays on;
                    // with 4 items, 4 < 10 and only pull-down is allowed.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 7. These items have no icon, so their beans carry no Img, and they
     * are shown through NoticeAdapter, which type 3 shares.
     */
    private void getNoticeInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getNoticeInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getNoticeInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                // Each listed field is read with getInt or getString, which throw
                                // when the field is absent. One incomplete item therefore aborts
                                // the rest of this reply.
                                int id = object.getInt("id");
                                int dept_id = object.getInt("dept_id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setLookNum(visit_count);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        PAGE = page;
                        // The adapter is created on the first successful reply and notified on
                        // later ones, so pages appended by pull-up keep the list position.
                        if (mNoticeAdapter == null) {
                            mNoticeAdapter = new NoticeAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mNoticeAdapter);
                        } else {
                            mNoticeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The server's message is shown as given when code is not 200.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 4. The items have no icon and are shown through
     * CitizenServiceAdapter, which no other type uses.
     */
    private void getConvenienceInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getConvenienceInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getConvenienceInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setLookNum(visit_count);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        // Stored before the adapter is touched, so the next pull-up asks for page
                        // + 1 even if a later step fails.
                        PAGE = page;
                        if (mCitizenServiceAdapter == null) {
                            mCitizenServiceAdapter = new CitizenServiceAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mCitizenServiceAdapter);
                        } else {
                            mCitizenServiceAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // Same end-of-data check, against mBeans.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of the same item shape as type 0. Unlike the loaders in the switches, it
     * builds a new adapter over mBeans on every code-200 reply instead of notifying an existing
     * one, and it never writes PAGE.
     */
    private void getPopularWillInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getPopularWillInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getPopularWillInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String icon = object.getString("icon");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setLookNum(visit_count);
                                bean.setImg(icon);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        // Replaces whatever adapter the list had with a new one over mBeans.
                        mCityHygieneAdapter = new CityHygieneAdapter(getBaseContext(), mBeans);
                        mRefreshListView.setAdapter(mCityHygieneAdapter);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // The mode check uses the page passed in, the same as the other loaders.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 8. Each entry's name goes into the bean's title field and its phone
     * number into Phone; there is no visit count, content or icon. The rows are shown through
     * HotlineAdapter.
     */
    private void getPhoneInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getPhoneInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getPhoneInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String name = object.getString("name");
                                String phone = object.getString("phone");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                Bean bean = new Bean();
                                bean.setId(id);
                                // The name is stored as the title so it fills the same field the
                                // other list types use for their titles.
                                bean.setTitle(name);
                                bean.setPhone(phone);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        // Same page bookkeeping as the other loaders, so pull-up for the hotline
                        // list continues from here.
                        PAGE = page;
                        if (mHotlineAdapter == null) {
                            mHotlineAdapter = new HotlineAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mHotlineAdapter);
                        } else {
                            mHotlineAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // Example: 25 hotlines with SIZE 10 load as 10, 20 and 25. After page 3, 25 <
                    // 30, so pulling up is switched off.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 3. The items carry no icon and are shown through NoticeAdapter, the
     * same adapter field type 7 uses.
     */
    private void getStreetReviewInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getStreetReviewInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getStreetReviewInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setLookNum(visit_count);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        // Reached only after every item in data parsed.
                        PAGE = page;
                        if (mNoticeAdapter == null) {
                            mNoticeAdapter = new NoticeAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mNoticeAdapter);
                        } else {
                            mNoticeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // Same end-of-data rule, measured on mBeans.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 5. It sends only page and pageSize, with no status, and fills
     * mLeaders instead of mBeans, so row taps do nothing for this list.
     */
    private void getLeaders(final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getLeaders, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getLeaders = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mLeaders.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                // Only id and nick_name are read from each leader item, and both
                                // must be present or the reply aborts.
                                String nick_name = object.getString("nick_name");
                                Leader bean = new Leader();
                                bean.setId(id);
                                bean.setNick_name(nick_name);
                                mLeaders.add(bean);
                            }
                        }
                        // Same page bookkeeping as the other loaders; pull-up for type 5 asks for
                        // PAGE + 1 through getLeaders.
                        PAGE = page;
                        if (mLeaderAdapter == null) {
                            mLeaderAdapter = new LeaderAdapter(getBaseContext(), mLeaders);
                            mRefreshListView.setAdapter(mLeaderAdapter);
                        } else {
                            mLeaderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // The end-of-data check counts mLeaders here, because that is the list this
                    // reply filled.
                    if (mLeaders.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads a page of messages into msgBeans. The type parameter is sent as a request field and
     * hides the type field inside this method. Every code-200 reply builds a new MsgAdapter, and
     * PAGE is not written.
     */
    private void getMsgInfo(int type_id, int type, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // type_id and type are sent along with the paging fields.
        params.add("type_id", type_id);
        params.add("type", type);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getMsgInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getMsgInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Page 1 clears msgBeans; later pages append to it.
                        if (page == 1)
                            msgBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                // Every item must carry all of these integer and string fields, or
                                // getInt and getString throw and the rest of the reply is dropped.
                                int p_id = object.getInt("p_id");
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
                                msgBeans.add(bean);
                            }
                        }
                        // A new adapter is set on each successful reply, replacing the previous
                        // one.
                        msgAdapter = new MsgAdapter(getBaseContext(), msgBeans);
                        mRefreshListView.setAdapter(msgAdapter);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // The end-of-data check counts msgBeans.
                    if (msgBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page for type 6. It uses the same fields (including icon) and the same adapter as
     * types 0, 1 and 2, and shows the server's message when code is not 200.
     */
    private void getGovernmentMsgInfo(int status, final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(RefreshListActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getGovernmentMsgInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mRefreshListView.onRefreshComplete();
                alertDialog.dismiss();
                MLog.e("getGovernmentMsgInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (page == 1)
                            mBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                int id = object.getInt("id");
                                String title = object.getString("title");
                                int visit_count = object.getInt("visit_count");
                                String icon = object.getString("icon");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");
                                String content = object.getString("content");
                                Bean bean = new Bean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setLookNum(visit_count);
                                bean.setImg(icon);
                                bean.setContent(content);
                                bean.setCreateTime(create_time);
                                bean.setUpdateTime(update_time);
                                mBeans.add(bean);
                            }
                        }
                        // Stored only on a fully parsed code-200 reply. A failed pull-up therefore
                        // leaves PAGE where it was, and the next pull asks for the same page
                        // again.
                        PAGE = page;
                        if (mCityHygieneAdapter == null) {
                            mCityHygieneAdapter = new CityHygieneAdapter(getBaseContext(), mBeans);
                            mRefreshListView.setAdapter(mCityHygieneAdapter);
                        } else {
                            mCityHygieneAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    // Example: a pull-up for page 2 that returns 10 items gives 20 ≥ 20, so
                    // pulling up stays on; one that returns 3 items gives 13 < 20, so only
                    // pull-down remains.
                    if (mBeans.size() >= (page * pageSize)) {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    // Prints the error only. The progress dialog and the refresh were already
                    // ended at the top of the callback.
                    e.printStackTrace();
                }
            }
        });
    }



}
