/*
 * A TextView that works as a drop-down picker. A click opens a popup ListView below it; tapping a
 * row copies that row's text into the view, closes the popup and then reports the pick to the
 * registered OnItemSelectedListener. The popup and its list are built on the first click that
 * finds an adapter and are reused afterwards, and setAdapter swaps the list's adapter in place
 * once the list exists.
 */
package com.talnemex.manage.citizen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点击后在下方弹出列表的选择框，选中一行后显示该行文字
 */
public class CustomSinnper extends TextView {
    private ListAdapter adapter;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private PopupWindow popupWindow;
    private ListView listView;

    public CustomSinnper(Context context) {
        this(context, null);
    }

    public CustomSinnper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public void setOnItemSeletedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private void showPopup() {
        if (adapter == null) {
            // With no adapter set, a click does nothing and no popup is built.
            return;
        }
        if (popupWindow == null) {
            listView = new ListView(getContext());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The view is null when an item click is performed from code, so the row is
                    // built from the adapter just to read its text.
                    if (view == null) {
                        view = adapter.getView(position, null, parent);
                    }
                    TextView text = findText(view);
                    if (text != null) {
                        setText(text.getText());
                    }
                    // The text is set and the popup dismissed before the listener is told, so the
                    // listener already sees the new text.
                    popupWindow.dismiss();
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(parent, view, position, id);
                    }
                }
            });
            popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        // Matches the picker's own width once it is laid out; before layout getWidth is 0 and the
        // popup wraps its rows instead.
        popupWindow.setWidth(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(this);
    }

    /**
     * 行本身是 TextView，或者取其中第一个 TextView
     */
    private static TextView findText(View view) {
        // Searches depth first in child order and returns the first TextView found; null means the
        // picker's text stays unchanged.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
