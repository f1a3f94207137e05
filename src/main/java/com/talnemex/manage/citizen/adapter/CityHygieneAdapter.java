/*
 * Adapter for news rows built from item_news: each Bean supplies an icon, title, view count and
 * creation time. getView reuses recycled rows through a ViewHolder kept in the view tag. It then
 * passes the image to showIcon, which subclasses can override; NoticeAdapter overrides it to hide
 * the icon.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.bean.Bean;

import java.util.List;

/**
 * 带图标的新闻列表：图标、标题、浏览量、时间
 */
public class CityHygieneAdapter extends BaseAdapter {
    private Context context;
    private List<Bean> beans;

    public CityHygieneAdapter(Context context, List<Bean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.lookNum = (TextView) convertView.findViewById(R.id.look_num);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Bean bean = beans.get(position);
        holder.title.setText(bean.getTitle());
        // The count is prefixed with a label, so 12 is shown as 浏览 12.
        holder.lookNum.setText("浏览 " + bean.getLookNum());
        holder.time.setText(bean.getCreateTime());
        showIcon(holder.img, bean.getImg());
        return convertView;
    }

    /**
     * 显示图标，子类可以隐藏
     */
    protected void showIcon(ImageView img, String path) {
        if (TextUtils.isEmpty(path)) {
            // Cancelling matters on recycled rows. Without it, a pending load for the row's
            // previous item could still land in this image after the image was cleared.
            Picasso.with(context).cancelRequest(img);
            img.setImageDrawable(null);
        } else {
            // The path is concatenated directly after SERVER_URL, with no separator added.
            Picasso.with(context).load(UrlConstant.SERVER_URL + path).into(img);
        }
    }

    static class ViewHolder {
        ImageView img;
        TextView title;
        TextView lookNum;
        TextView time;
    }
}
