/*
 * Stand-in for the tab strip `d` of the obfuscated tab-widget library com.c.a, which no registry
 * serves. Only what the project calls: one tab per data item (a TextView, or the layout named by
 * android:layout whose first TextView gets the title), the tab container, the selected tab, a tab
 * click callback and the per-tab update hook.
 */
package com.c.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class d<T> extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    protected final LinearLayout tabsContainer;
    private final int tabLayoutId;
    private OnTabClickListener onTabClickListener;
    private int currentItem = -1;

    public d(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabLayoutId = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout", 0);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The title shown for one data item. */
    protected abstract String a(T data);

    public void setupData(T[] data) {
        tabsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.length; i++) {
            View tab = tabLayoutId != 0 ? inflater.inflate(tabLayoutId, tabsContainer, false) : new TextView(getContext());
            TextView titleView = findTextView(tab);
            if (titleView != null) {
                titleView.setText(a(data[i]));
            }
            final int position = i;
            tab.setOnClickListener(v -> {
                setCurrentItem(position);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(position);
                }
            });
            tabsContainer.addView(tab);
        }
        if (currentItem >= 0 && currentItem < data.length) {
            updateTabViews(currentItem, 0f);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        updateTabViews(position, 0f);
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** Marks the tab at index as selected and the others as not. */
    protected void updateTabViews(int index, float offsetPixel) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == index);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
