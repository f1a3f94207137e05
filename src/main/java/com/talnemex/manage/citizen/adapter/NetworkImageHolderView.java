/*
 * One page of the ConvenientBanner carousel. createView builds a full-size ImageView stretched
 * with FIT_XY, and UpdateUI loads the page's image into it with Picasso. The view is kept in a
 * field, so createView must run before UpdateUI on the same holder.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.Holder;
import com.squareup.picasso.Picasso;
import com.talnemex.manage.citizen.UrlConstant;

/**
 * 广告轮播的一页，图片从服务器加载
 */
public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // data is appended to SERVER_URL unchanged.
        Picasso.with(context).load(UrlConstant.SERVER_URL + data).into(imageView);
    }
}
