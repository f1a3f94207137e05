/*
 * Hotline list adapter built on TwoLineAdapter. The title line gets the name, the info line gets
 * the phone number, and the time line is set to GONE in every row.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnemex.manage.citizen.bean.Bean;

import java.util.List;

/**
 * 服务热线：名称、电话
 */
public class HotlineAdapter extends TwoLineAdapter<Bean> {

    public HotlineAdapter(Context context, List<Bean> beans) {
        super(context, beans);
    }

    @Override
    void bind(Bean bean, TextView name, TextView phone, TextView time) {
        name.setText(bean.getTitle());
        phone.setText(bean.getPhone());
        time.setVisibility(View.GONE);
    }
}
