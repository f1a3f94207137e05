package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.bean.Bean;

import java.util.List;

/**
 * 服务热线：名称、电话
 */
public class HotlineAdapter extends BaseAdapter {
    private Context context;
    private List<Bean> beans;

    public HotlineAdapter(Context context, List<Bean> beans) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.phone = (TextView) convertView.findViewById(R.id.info);
            convertView.findViewById(R.id.time).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Bean bean = beans.get(position);
        holder.name.setText(bean.getTitle());
        holder.phone.setText(bean.getPhone());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
    }
}
