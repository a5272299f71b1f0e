/*
 * Builds a pager of coupon-detail fragments from a coupon list, first dropping coupons whose type
 * is "demo" in any letter case. The constructor passes the filtered list to setItems on the given
 * CouponList itself, then fixes the page count from it; getItem builds one fragment per position
 * from that list and the visible flag.
 */
package com.android.cashww.icard.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.cashww.icard.webservice.CouponList;
import com.android.cashww.icard.webservice.CouponListItem;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class CouponDetailsFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private CouponList couponList;
    private Context context;
    private int mCount;
    private int mVisible;
    public CouponDetailsFragmentAdapter(Context context, FragmentManager fm, CouponList coupons, int visible) {
        super(fm);
        couponList = coupons;
        // drop demo coupons from the list
        ArrayList<CouponListItem> nonDemoItems = new ArrayList<CouponListItem>();
        for (int i = 0; i < coupons.getItems().size() ; i++) {
    	 // Each coupon's type must be non-null here, or this call throws.
    	 if(!coupons.getItems().get(i).getCouponType().equalsIgnoreCase("demo")) {
    		 nonDemoItems.add(coupons.getItems().get(i));
    	 }
        }
        couponList.setItems(nonDemoItems);
        couponList = coupons;
        this.context = context;
        // The count is taken once: 5 coupons with 2 demo give 3 pages, and later list changes
        // don't alter getCount.
        this.mCount = couponList.getItems().size();
        this.mVisible = visible;
    }

    @Override
    public Fragment getItem(int position) {
        return couponList != null ?
                CouponDetailsFragmentNew.newInstance(context, couponList.getItems().get(position), mVisible) :
                null;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getIconResId(int index) {
        // The page index itself is returned as the icon id.
        return index;
    }
}
