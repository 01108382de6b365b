/*
 * Turns the history list array into fragment pages. Each page is a HisReportFragment that receives
 * the item's hidden_id and the root URL as arguments. Each tab title is the item's time formatted
 * as year-month-day, and a null array yields no pages.
 */
package net.synero.waterpatrol.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.synero.baselibrary.util.TimeUtils;

import org.json.JSONArray;

/**
 * 历史信息Fragment Adapter
 */

public class HisReportFragmentPagerAdapter extends FragmentPagerAdapter {

    private JSONArray items = null;
    private String rootUrl = null;

    public HisReportFragmentPagerAdapter(FragmentManager fm, JSONArray items, String rootUrl) {
        super(fm);
        this.items = items;
        this.rootUrl = rootUrl;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // FragmentPagerAdapter calls this only when a page has no fragment yet, so the arguments
        // Bundle carries all the data the fragment needs. A missing hidden_id becomes 0.
        args.putInt("HIDDEN_ID", items.optJSONObject(position).optInt("hidden_id"));
        args.putString("ROOT_URL", rootUrl);
        HisReportFragment fragment = new HisReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.length();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (items == null) return "";
        // Uses "-" when time is missing, before the value is parsed and formatted.
        String time = items.optJSONObject(position).optString("time", "-");
        time = TimeUtils.formatTime(TimeUtils.parseTime(time), "yyyy-MM-dd");
        return time;
    }
}
