/*
 * Base adapter for three-text rows in item_two_line. It handles the count, inflation and view
 * reuse, and subclasses supply bind to fill the title, info and time views for one item. A
 * ViewHolder kept in each row's tag lets recycled rows skip findViewById. The class is
 * package-private, so only adapters in this package extend it.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.manage.citizen.R;

import java.util.List;

/**
 * 两行文字的列表（item_two_line）：标题、说明、时间，子类填写每一行
 */
abstract class TwoLineAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items;

    TwoLineAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bind receives the views of a possibly recycled row. A subclass must therefore set every
        // view it changes, including visibility, or the row keeps the values of an earlier item.
        bind(items.get(position), holder.title, holder.info, holder.time);
        return convertView;
    }

    abstract void bind(T item, TextView title, TextView info, TextView time);

    static class ViewHolder {
        TextView title;
        TextView info;
        TextView time;
    }
}
