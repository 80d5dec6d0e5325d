package ru.norvilio.norvilio.cook;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the row's views and price fixed at creation, so each click reaches the fragment with its own
 * row's values.
 */
public final class SellerDocClickListener implements View.OnClickListener {
    public final SellerDocFragment fragment;
    public final LinearLayout layout;
    public final TextView col;
    public final TextView summa;
    public final TextView date;
    public final SellerPrice sellerPrice;

    public SellerDocClickListener(final SellerDocFragment fragment, final LinearLayout layout, final TextView col, final TextView summa, final TextView date, final SellerPrice sellerPrice) {
        this.fragment = fragment;
        this.layout = layout;
        this.col = col;
        this.summa = summa;
        this.date = date;
        this.sellerPrice = sellerPrice;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed last, after the captured row values.
        fragment.itemClick(layout, col, summa, date, sellerPrice, view);
    }
}
