/*
 * Shows the same rows as CityHygieneAdapter but without the icon. showIcon ignores the path and
 * hides the image view, so no image is ever requested.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talnemex.manage.citizen.bean.Bean;

import java.util.List;

/**
 * 无图标的列表：标题、浏览量、时间
 */
public class NoticeAdapter extends CityHygieneAdapter {

    public NoticeAdapter(Context context, List<Bean> beans) {
        super(context, beans);
    }

    @Override
    protected void showIcon(ImageView img, String path) {
        img.setVisibility(View.GONE);
    }
}
