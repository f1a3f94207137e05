package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.bean.MsgBean;

import java.util.List;

/**
 * 领导信箱：标题、是否回复、时间
 */
public class MsgAdapter extends BaseAdapter {
    private Context context;
    private List<MsgBean> msgBeans;

    public MsgAdapter(Context context, List<MsgBean> msgBeans) {
        this.context = context;
        this.msgBeans = msgBeans;
    }

    @Override
    public int getCount() {
        return msgBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return msgBeans.get(position);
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
            holder.reply = (TextView) convertView.findViewById(R.id.info);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgBean bean = msgBeans.get(position);
        holder.title.setText(bean.getTitle());
        // is_reply 为 1 表示还没有回复
        holder.reply.setText(bean.getIs_reply() == 1 ? "未回复" : "已回复");
        holder.time.setText(bean.getCreate_time());
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView reply;
        TextView time;
    }
}
