/*
 * Screen that shows a location layout and, on creation, starts an asynchronous point-of-interest
 * search with the AMap search service. The search is limited to a fixed city and to a 2000-metre
 * circle around a fixed point. doSearchQuery builds a first-page query of up to 20 items and hands
 * it to a PoiSearch with this activity as its listener. onPoiSearched then logs either the result
 * or the failure code.
 */
package com.talnemex.manage.citizen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.util.MLog;

/**
 * 投诉页面
 * 
 */
public class ComplaintActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener {

    private PoiResult poiResult; // poi返回的结果
    /**
     * Reset to 0 by every new search, and the query's page number is taken from it.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private String keyWord = "";
    private String city = "重庆市";
    // A point in the city searched, so the search bound around it lies in that city.
    private LatLonPoint lp = new LatLonPoint(29.563009, 106.551556);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citizen_location_layout);
        initUI();
        // The search starts only after the layout is set, so the results callback can reach this
        // activity once it is fully set up.
        doSearchQuery();
        APP.getInstance().addActivity(this);
    }

    /**
     * 初始化控件
     */
    private void initUI() {

    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // lp is set where it is declared and is not reassigned in this class, so this branch
        // always runs and the search is always started.
        if (lp != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围2000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
            // Returns at once; the result arrives later through onPoiSearched on this activity.
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // 1000 is the search service's success code; any other code comes with no result.
        if (rcode == 1000) {
            MLog.e("poi搜索结果 = " + result.toString());
        } else {
            MLog.e("poi搜索失败 = " + rcode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {

    }

}
