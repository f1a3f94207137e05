/*
 * Adapter for the citizen service list. It adds nothing to NoticeAdapter, so each row shows the
 * title, view count and time with no icon.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;

import com.talnemex.manage.citizen.bean.Bean;

import java.util.List;

/**
 * 便民服务列表，行与公告通知相同
 */
public class CitizenServiceAdapter extends NoticeAdapter {

    public CitizenServiceAdapter(Context context, List<Bean> beans) {
        super(context, beans);
    }
}
