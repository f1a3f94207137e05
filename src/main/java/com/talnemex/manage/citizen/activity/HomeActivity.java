/*
 * Home screen: a grid of eight category entries, an advert banner, and a short list of government
 * messages, plus an update check. onCreate builds the views, starts the push SDK and, if the
 * network is up, requests the adverts and the version info. onResume starts the banner turning and
 * reloads the first page of government messages; onPause stops the turning. Every server reply
 * arrives through an AsyncHttpTask listener and is parsed as JSON, where code 200 means success.
 * When the version check finds a newer build, it stores the download address and file name in
 * fields and posts to handler2. handler2 shows a dialog whose confirm button starts a
 * DownloadTask.
 */
package com.talnemex.manage.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.igexin.sdk.PushManager;
import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.LecoConstant;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.adapter.CityHygieneAdapter;
import com.talnemex.manage.citizen.adapter.NetworkImageHolderView;
import com.talnemex.manage.citizen.bean.Bean;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.DownloadTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.ACache;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;
import com.talnemex.manage.citizen.view.ExpandGridView;
import com.talnemex.manage.citizen.view.ExpandListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mHotlineService;// 热线电话
    private Button mCitizenComplaint;// 市民投诉
    private ExpandListView mListView;
    private ExpandGridView mGridView;
    private TextView mSearchView;
    private ImageView mSetting;
    private CityHygieneAdapter mCityHygieneAdapter;

    private List<Integer> localImages = new ArrayList<>();
    /**
     * imgUrls and toUrls are parallel lists: entry i of each comes from the same advert, so both
     * must grow together to keep each image paired with its redirect.
     */
    private List<String> imgUrls = new ArrayList<>();
    private List<String> toUrls = new ArrayList<>();
    private ConvenientBanner mConvenientBanner;
    /**
     * Backs the message list; list clicks use the clicked position as an index into this list, so
     * it must hold the same items the adapter shows.
     */
    private List<Bean> mBeans = new ArrayList<>();

    private ProgressBar mProgressBar;

    private MyGridAdapter myGridAdapter;
    /**
     * titles and titles_icon are parallel arrays read by the grid adapter at the same position, so
     * both must keep the same length and order; position 5 is the mailbox entry that the grid
     * click handles apart.
     */
    private static String[] titles = {"市容环卫", "城市绿化", "市政执法", "市政设施", "便民服务", "领导信箱", "综合整治", "公告通知"};
    private static int[] titles_icon = {R.mipmap.city_hygiene, R.mipmap.city_afforest, R.mipmap.municipal_law_enforcement,
            R.mipmap.sheshi, R.mipmap.citizen_service, R.mipmap.email, R.mipmap.party_news, R.mipmap.notice_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        initUI();
        //初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext());
        // The network is checked only here, so if it is down at creation the adverts and version
        // check are not requested again until the activity is recreated.
        if (LecoUtils.isNetworkAvailable(getBaseContext())) {
            getAdvertismentInfo(0);
            getVersionInfo(1, 1);
        } else {
            Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        }

        APP.getInstance().addActivity(this);
    }


    /**
     * 初始化控件
     */
    private void initUI() {
        mSearchView = (TextView) findViewById(R.id.search_text);
        mSetting = (ImageView) findViewById(R.id.setting);
        mConvenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        mGridView = (ExpandGridView) findViewById(R.id.gridview);
        mListView = (ExpandListView) findViewById(R.id.list);
        mHotlineService = (Button) findViewById(R.id.hotline_service);
        mCitizenComplaint = (Button) findViewById(R.id.citizen_complaint);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        myGridAdapter = new MyGridAdapter();
        mGridView.setAdapter(myGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every position except 5 is passed straight through as the type extra, so
                // reordering titles changes which list RefreshListActivity is asked to show.
                if (position != 5) {//不是领导信箱
                    Intent intent = new Intent(getBaseContext(), RefreshListActivity.class);
                    /**
                     * 0:市容环卫
                     * 1:城市绿化
                     * 2:市政执法
                     * 3:市政设施
                     * 4:便民服务
                     * 6:综合整治
                     * 7:公告通知
                     */
                    intent.putExtra("type", position);
                    startActivity(intent);
                } else {//领导信箱
                    // The mailbox opens only when a cached id exists; without one the click does
                    // nothing.
                    if (ACache.get(getBaseContext()).getAsObject("id") != null) {//已经注册
                        Intent intent = new Intent(getBaseContext(), MsgListActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), WebActivity.class);
                // The adapter is built from mBeans in the same callback that fills it, so position
                // here indexes the same item the user tapped.
                intent.putExtra("id", mBeans.get(position).getId());
                intent.putExtra("type", 6);//type = 6
                startActivity(intent);
            }
        });

        mHotlineService.setOnClickListener(this);
        mCitizenComplaint.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_text:
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.setting:
                Intent intent1 = new Intent(getBaseContext(), SettingActivity.class);
                startActivity(intent1);
                break;
            case R.id.hotline_service:
                // Type 8 lies outside the grid's positions 0 to 7, so the hotline list cannot
                // clash with a grid category.
                Intent intent8 = new Intent(getBaseContext(), RefreshListActivity.class);
                intent8.putExtra("type", 8);//便民电话
                startActivity(intent8);
                break;
            case R.id.citizen_complaint:
                Intent intent9 = new Intent(getBaseContext(), CitizenComplaintActivity.class);
                startActivity(intent9);
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        mConvenientBanner.startTurning(3000);
        if (LecoUtils.isNetworkAvailable(getBaseContext())) {
            // Asks for page 1 with page size 3 each time the screen returns; since page 1 clears
            // mBeans in the callback, repeated resumes replace the list instead of growing it.
            getGovernmentMsgInfo(0, 1, 3);
        } else {
            Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        mConvenientBanner.stopTurning();
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation instead of closing the screen; confirming calls the
        // application object's exit, and the cancel button has no listener, so it only dismisses
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("退出");
        builder.setMessage("您确定退出？");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                APP.getInstance().exit();//退出
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Grid adapter driven only by position: getItem returns null and getItemId returns 0, so click
     * handlers must rely on position rather than on the item or its id.
     */
    class MyGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(HomeActivity.this, R.layout.grid_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            TextView title = (TextView) view.findViewById(R.id.text);

            // Indexes titles_icon with the same position as titles; a shorter icon array would
            // throw ArrayIndexOutOfBoundsException here.
            imageView.setImageResource(titles_icon[position]);
            title.setText(titles[position]);

            return view;
        }
    }

    /**
     * 获取广告列表
     *
     * @param type
     */
    private void getAdvertismentInfo(int type) {
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("type", type);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getAdvertismentInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                MLog.e("广告 getAdvertismentInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when code is missing, so the catch below handles
                    // that case and the banner stays unchanged.
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // An absent or null data field, or an empty array, also leaves the banner
                        // without pages.
                        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    // getString throws if either key is missing, which ends the
                                    // loop; adverts added before that point stay in the lists, but
                                    // setPages is never reached.
                                    String image_url = object.getString("image_url");
                                    String redirect_url = object.getString("redirect_url");
                                    // The lists are appended to and never cleared; this is safe
                                    // only because the method runs once, from onCreate.
                                    imgUrls.add(image_url);
                                    toUrls.add(redirect_url);
                                }
                                // Hands both lists to the banner, which builds a
                                // NetworkImageHolderView per page; the two drawables are the page
                                // indicator's images.
                                mConvenientBanner.setPages(
                                        new CBViewHolderCreator<NetworkImageHolderView>() {
                                            @Override
                                            public NetworkImageHolderView createHolder() {
                                                return new NetworkImageHolderView();
                                            }
                                        }, imgUrls, toUrls)
                                        .setPageIndicator(new int[]{R.drawable.white_circle, R.drawable.red_circle})
                                        .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 政府信息
     *
     * @param status
     * @param page
     * @param pageSize
     */
    private void getGovernmentMsgInfo(int status, final int page, int pageSize) {
        // Shown before the request and hidden first thing in the callback, so a malformed reply
        // still hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        params.add("page", page);
        params.add("pageSize", pageSize);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getGovernmentMsgInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                mProgressBar.setVisibility(View.GONE);
                MLog.e("getGovernmentMsgInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Page 1 replaces the list and later pages would append; onResume always
                        // asks for page 1.
                        if (page == 1) {
                            mBeans.clear();
                        }
                        // getJSONArray throws if data is missing, which skips the adapter rebuild
                        // and leaves the previous list on screen.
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
                                bean.setId(id);//id
                                bean.setTitle(title);//标题
                                bean.setLookNum(visit_count);//浏览量
                                bean.setImg(icon);//图片
                                bean.setContent(content);//内容
                                bean.setCreateTime(create_time);//创建时间
                                bean.setUpdateTime(update_time);//更新时间
                                mBeans.add(bean);
                            }
                        }
                        //绑定数据
                        mCityHygieneAdapter = new CityHygieneAdapter(getBaseContext(), mBeans);
                        mListView.setAdapter(mCityHygieneAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取版本信息
     *
     * @param type
     * @param phone_type
     */
    private void getVersionInfo(int type, int phone_type) {
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("type", type);
        params.add("phone_type", phone_type);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getVersionInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                MLog.e("getVersionInfo = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // An id of 0 in data means the server has no version record, and nothing
                        // more is read.
                        JSONObject data = jsonObject.getJSONObject("data");
                        int id = data.getInt("id");
                        if (id != 0) {//存在
                            String version_name = data.getString("version_name");
                            int version_code = data.getInt("version_code");
                            String url = data.getString("url");
                            String info = data.getString("info");
                            String create_time = data.getString("create_time");
                            String update_time = data.getString("update_time");

                            //获取当前版本信息
                            String pkName = getPackageName();
                            // The server returns a path relative to the base address; for example
                            // a url of "apk/app.apk" becomes SERVER_URL followed by "apk/app.apk".
                            downUrl = UrlConstant.SERVER_URL + url;
                            // The file name carries the server's version name, e.g. version_name
                            // "2.1" gives "djg_2.1.apk".
                            downFile = "djg_" + version_name + ".apk";
                            // Stays 0 if the package lookup fails, so in that case any positive
                            // server version code triggers the update prompt.
                            int versionCode = 0;
                            try {
                                String versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
                                System.err.println("versionName = " + versionName);
                                versionCode = getPackageManager().getPackageInfo(pkName, 0).versionCode;
                                System.err.println("versionCode = " + versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Only a strictly higher server code prompts: server 5 against
                            // installed 4 shows the dialog, while 5 against 5 does not.
                            if (version_code > versionCode) {
                                // downUrl and downFile are assigned above before this message is
                                // sent, so the dialog's button reads values from this check.
                                handler2.sendMessage(handler2.obtainMessage(0, "检测到有新版本，是否更新？"));
                            }
                        }
                    } else {
                        // Any code other than 200 shows the server's msg text as a toast.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created along with the activity, so it handles messages on the thread that built the
     * activity; handleMessage ignores what and shows msg.obj as the dialog text, so every message
     * sent here must carry a String.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle("版本升级");
            builder.setMessage((String) msg.obj);
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the fields at click time, not when the dialog was built, so it uses
                    // whatever the last version check stored.
                    doDownload(downUrl, downFile);
                }
            });
            builder.setNegativeButton("下次再说", null);
            builder.show();
        }
    };
    /**
     * Declared after handler2, but the handler reads these only when the update button is clicked,
     * long after instance setup.
     */
    private String downUrl = "";
    private String downFile = "";

    /**
     * 点击下载
     */
    private void doDownload(String url, String filename) {
        // Downloads go to the apk folder on external storage, which is created first if it does
        // not exist.
        String path = LecoConstant.SDCARD_apk;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        int threadNum = 3;
        // The full destination is the folder plus the file name, e.g. the apk folder followed by
        // "djg_2.1.apk", and threadNum is passed as the task's thread count.
        DownloadTask task = new DownloadTask(this, url, threadNum, path + filename);
        task.start();

    }
}
