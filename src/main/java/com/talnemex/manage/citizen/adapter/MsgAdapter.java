/*
 * Leader mailbox adapter built on TwoLineAdapter. Each row shows the message title, its reply
 * status as text, and its creation time.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.widget.TextView;

import com.talnemex.manage.citizen.bean.MsgBean;

import java.util.List;

/**
 * 领导信箱：标题、是否回复、时间
 */
public class MsgAdapter extends TwoLineAdapter<MsgBean> {

    public MsgAdapter(Context context, List<MsgBean> msgBeans) {
        super(context, msgBeans);
    }

    @Override
    void bind(MsgBean bean, TextView title, TextView reply, TextView time) {
        title.setText(bean.getTitle());
        // is_reply 为 1 表示还没有回复
        reply.setText(bean.getIs_reply() == 1 ? "未回复" : "已回复");
        time.setText(bean.getCreate_time());
    }
}
