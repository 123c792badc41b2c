/*
 * Stand-in for `b` of the obfuscated tab-widget library com.c.a, which no registry serves: the
 * sample pager adapter the tab layouts show in the layout editor.
 */
package com.c.a;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

public final class b {
    private b() {
    }

    public static PagerAdapter a() {
        return new PagerAdapter() {
            private final String[] titles = {"中文测试", "TEST"};

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
    }
}
