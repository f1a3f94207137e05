/*
 * List adapter that shows one name per row for complaint departments or categories. Each row is
 * inflated from item_text, whose root must be a TextView because getView casts it directly. The
 * adapter keeps the caller's list reference, so callers change that list and then call
 * notifyDataSetChanged.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.bean.TCategory;

import java.util.List;

/**
 * 投诉部门、类别，每行一个名称
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private List<TCategory> categories;

    public CategoryAdapter(Context context, List<TCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions only. The item's own id comes from TCategory.getId.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text, parent, false);
        }
        ((TextView) convertView).setText(categories.get(position).getName());
        return convertView;
    }
}
