/*
 * Adapter that lists leader nick names in item_text rows, whose root must be a TextView, with one
 * row highlighted. changeSelected stores the chosen position and redraws the list. getView then
 * paints that row with selected_bg and clears the background of every other row.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.bean.Leader;

import java.util.List;

/**
 * 领导列表，选中的一行高亮
 */
public class LeaderAdapter extends BaseAdapter {
    private Context context;
    private List<Leader> leaders;
    /**
     * -1 means no row is selected, because no position can equal it.
     */
    private int selected = -1;

    public LeaderAdapter(Context context, List<Leader> leaders) {
        this.context = context;
        this.leaders = leaders;
    }

    @Override
    public int getCount() {
        return leaders.size();
    }

    @Override
    public Object getItem(int position) {
        return leaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text, parent, false);
        }
        name = (TextView) convertView;
        name.setText(leaders.get(position).getNick_name());
        if (position == selected) {
            name.setBackgroundResource(R.color.selected_bg);
        } else {
            // The background must be reset here because a recycled row may still carry the
            // highlight from its previous position.
            name.setBackgroundResource(0);
        }
        return convertView;
    }

    /**
     * 选中一行
     */
    public void changeSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }
}
