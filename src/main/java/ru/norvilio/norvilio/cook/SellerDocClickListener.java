package ru.norvilio.norvilio.cook;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the row's views and sum fixed at creation, so each click reaches the fragment with its own
 * row's values.
 */
public final class SellerDocClickListener implements View.OnClickListener {
    public final SellerDocFragment fragment;
    public final android.widget.LinearLayout layout;
    public final android.widget.TextView fio;
    public final android.widget.TextView content;
    public final android.widget.TextView price;
    public final SellerPrice sum;

    public SellerDocClickListener(final SellerDocFragment fragment, final LinearLayout layout, final TextView fio, final TextView content, final TextView price, final SellerPrice sum) {
        this.fragment = fragment;
        this.layout = layout;
        this.fio = fio;
        this.content = content;
        this.price = price;
        this.sum = sum;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed last, after the captured row values.
        fragment.itemClick(layout, fio, content, price, sum, view);
    }
}
