/*
 * Fetches the member's accepted transferred coupons, stores the answer in App for
 * CouponDetailsActivity, and builds one row per non-demo coupon by hand in a LinearLayout. Each
 * row's View button opens the details pager at that coupon's page. Its Pass on button opens
 * TransferContentActivity with the coupon id. onResume fetches again, clearing and rebuilding the
 * rows each time.
 */
package com.android.cashww.icard;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cashww.icard.dialogs.TransferContentActivity;
import com.android.cashww.icard.webservice.CouponList;
import com.android.cashww.icard.webservice.CouponListItem;

import org.branoren.cashww.cashicard.R;

/**
 * The member's stored coupons. They become the App's coupon list, which CouponDetailsActivity
 * pages through; each row opens its coupon there or passes it on with TransferContentActivity.
 */
public class StoredCouponsActivity extends ICardServiceActivity {

    private LinearLayout list;
    private TextView emptyText;

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.stored_coupons);
        list = (LinearLayout) findViewById(R.id.stored_coupons_list);
        emptyText = (TextView) findViewById(R.id.stored_coupons_empty);
    }

    @Override
    public void startFetchingData() {
        // an empty answer calls no listener, so the list shows empty until coupons come
        list.removeAllViews();
        emptyText.setVisibility(View.VISIBLE);
        icardService.getAcceptedTransferContentCouponDetails(this,
                new ICardDataProvider.ITransferContentDetailsListener() {

                    @Override
                    public void sessionHasExpired() {
                        sessionExpired();
                    }

                    @Override
                    public void getTransferContentDetails(CouponList couponList) {
                        // Stored before the rows are built, so a View tap finds the same list in
                        // App that its page number was counted from.
                        mApp.setCouponList(couponList);
                        showCoupons(couponList);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from passing a coupon on: the list may have changed
        if (icardService != null) {
            // Skipped while icardService is still null.
            startFetchingData();
        }
    }

    private void showCoupons(CouponList couponList) {
        // Hidden on any answer, even one where every coupon is demo and no row is added.
        emptyText.setVisibility(View.GONE);
        // the pager leaves demo coupons out, so the page index counts only the others
        int page = 0;
        for (CouponListItem coupon : couponList.getItems()) {
            // For coupons of types A, demo and B, A gets page 0 and B gets page 1, not 2; the demo
            // coupon gets no row.
            if (!coupon.getCouponType().equalsIgnoreCase("demo")) {
                addRow(coupon, page++);
            }
        }
    }

    private void addRow(final CouponListItem coupon, final int page) {
        LinearLayout row = new LinearLayout(this);
        TextView title = new TextView(this);
        // A coupon with no title shows its type instead.
        title.setText(coupon.getTitle() == null ? coupon.getCouponType() : coupon.getTitle());
        // Width 0 with weight 1 lets the title fill the space the two buttons leave.
        row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button view = new Button(this);
        view.setText(R.string.stored_coupons_view);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(StoredCouponsActivity.this, CouponDetailsActivity.class);
                // page and coupon are the final parameters, so each row's listener keeps its own
                // values. The page goes as text.
                i.putExtra("selected_coupon", String.valueOf(page));
                i.putExtra("marchant_id", coupon.getMerchantId());
                i.putExtra("coupon_type", coupon.getCouponType());
                i.putExtra("selected_coupon_id", coupon.getId());
                // the pages' demo mark shows only in demo status
                i.putExtra("intentvisi", "demo".equals(ICardPreferences.getStatus(StoredCouponsActivity.this))
                        ? View.VISIBLE : View.GONE);
                startActivity(i);
            }
        });
        row.addView(view);

        Button passOn = new Button(this);
        passOn.setText(R.string.stored_coupons_pass_on);
        passOn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(StoredCouponsActivity.this, TransferContentActivity.class);
                // Only the coupon id is passed. Returning from that screen triggers onResume,
                // which refetches the list.
                i.putExtra("coupon_id", coupon.getId());
                startActivity(i);
            }
        });
        row.addView(passOn);
        list.addView(row);
    }
}
