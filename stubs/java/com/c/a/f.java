/*
 * Stand-in for the ViewPager tab layout `f` of the obfuscated tab-widget library com.c.a, which no
 * registry serves. Only what the project calls: one TextView tab per page title in the container
 * `a`, coloured from `e` (the theme's text colours) by selected state, the attached pager `q`, the
 * scroll hook `a(int, float)`, a tab click callback and a badge text after a tab's title.
 */
package com.c.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class f extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /** The tab container. */
    protected final LinearLayout a;
    /** The tab text colours; the selected state marks the current tab. */
    protected ColorStateList e;
    /** The attached pager. */
    protected ViewPager q;

    private final SparseArray<String> badgeTexts = new SparseArray<>();
    private OnTabClickListener onTabClickListener;

    public f(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // The theme's text colours: the selected tab in the primary one, the others in the secondary.
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        e = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{colors.getColor(0, Color.BLACK), colors.getColor(1, Color.GRAY)});
        colors.recycle();
        a = new LinearLayout(context);
        a.setOrientation(LinearLayout.HORIZONTAL);
        addView(a, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (isInEditMode()) {
            populateTabs(b.a());
        }
    }

    public void setViewPager(ViewPager viewPager) {
        q = viewPager;
        populateTabs(viewPager.getAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                a(position, positionOffset);
            }
        });
        a(viewPager.getCurrentItem(), 0f);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    /** Shows text after the tab's title; null or empty removes it. */
    public void setBadgeText(int position, String text) {
        if (text == null || text.isEmpty()) {
            badgeTexts.remove(position);
        } else {
            badgeTexts.put(position, text);
        }
        View tab = a.getChildAt(position);
        PagerAdapter adapter = q == null ? null : q.getAdapter();
        if (tab instanceof TextView && adapter != null) {
            ((TextView) tab).setText(titleOf(adapter, position));
        }
    }

    /** Selects the tab the pager is nearer to and scrolls it into view. */
    protected void a(int position, float positionOffset) {
        int selected = positionOffset > 0.5f ? position + 1 : position;
        for (int i = 0; i < a.getChildCount(); i++) {
            a.getChildAt(i).setSelected(i == selected);
        }
        View tab = a.getChildAt(selected);
        if (tab != null) {
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private void populateTabs(PagerAdapter adapter) {
        a.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            int padding = Math.round(12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(e);
            tab.setText(titleOf(adapter, i));
            final int position = i;
            tab.setOnClickListener(v -> {
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(position);
                }
                if (q != null) {
                    q.setCurrentItem(position);
                }
            });
            a.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private String titleOf(PagerAdapter adapter, int position) {
        CharSequence title = adapter.getPageTitle(position);
        String badge = badgeTexts.get(position);
        String text = title == null ? "" : title.toString();
        return badge == null ? text : text + " " + badge;
    }
}
