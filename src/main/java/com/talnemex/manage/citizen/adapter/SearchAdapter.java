/*
 * Complaint search result adapter built on TwoLineAdapter. Each row shows the complaint content,
 * its status as a word, and its creation time.
 */
package com.talnemex.manage.citizen.adapter;

import android.content.Context;
import android.widget.TextView;

import com.talnemex.manage.citizen.bean.SearchBean;

import java.util.List;

/**
 * 投诉查询结果：内容、处理状态、时间
 */
public class SearchAdapter extends TwoLineAdapter<SearchBean> {
    /**
     * Indexed by status code: 0 is 未处理, 2 is 延期 and 5 is 完成.
     */
    private static final String[] STATUS = {"未处理", "核实", "延期", "处理", "驳回", "完成"};

    public SearchAdapter(Context context, List<SearchBean> searchBeans) {
        super(context, searchBeans);
    }

    @Override
    void bind(SearchBean bean, TextView content, TextView status, TextView time) {
        int code = bean.getStatus();
        content.setText(bean.getContent());
        // Codes outside 0 to 5, such as -1 or 6, show an empty label instead of throwing.
        status.setText(code >= 0 && code < STATUS.length ? STATUS[code] : "");
        time.setText(bean.getCreate_time());
    }
}
