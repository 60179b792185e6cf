/*
 * Serves a fixed pager of two pages whose views already exist inside the container and are found
 * there by id instead of being created, with the titles Daily and Weekly.
 */
package com.lannonia.runtime.screentime.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lannonia.runtime.screentime.R;

public class ViewPagerAdapterLayout extends PagerAdapter {
    @Override
    public Object instantiateItem(View container, int position) {
        View view;
        switch (position) {
            case 0:
                view=container.findViewById(R.id.lyDay);
                break;
            case 1:
                view=container.findViewById(R.id.lyWeek);
                break;
            default:
                view=container.findViewById(0);
                break;
        }
        return view;
    }

    @Override
    public boolean isViewFromObject( @NonNull View view,  @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Daily";
            case 1:
                return "Weekly";
            default:
                return "";
        }
    }


}
