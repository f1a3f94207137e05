package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.bean.SearchBean;

import java.util.List;

/**
 * 投诉查询结果：内容、处理状态、时间
 */
public class SearchAdapter extends BaseAdapter {
    private static final String[] STATUS = {"未处理", "核实", "延期", "处理", "驳回", "完成"};

    private Context context;
    private List<SearchBean> searchBeans;

    public SearchAdapter(Context context, List<SearchBean> searchBeans) {
        this.context = context;
        this.searchBeans = searchBeans;
    }

    @Override
    public int getCount() {
        return searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return searchBeans.get(position);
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
            holder.content = (TextView) convertView.findViewById(R.id.title);
            holder.status = (TextView) convertView.findViewById(R.id.info);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchBean bean = searchBeans.get(position);
        int status = bean.getStatus();
        holder.content.setText(bean.getContent());
        holder.status.setText(status >= 0 && status < STATUS.length ? STATUS[status] : "");
        holder.time.setText(bean.getCreate_time());
        return convertView;
    }

    static class ViewHolder {
        TextView content;
        TextView status;
        TextView time;
    }
}
