/*
 * Lists the suppliers from the local table and marks the one stored in numerator as selected.
 * onCreate loads the list once, and onCreateView sets the title and calls makeView. A tap saves
 * the new choice in numerator, passes "open sellerdoc" to the host activity and redraws, so the
 * highlight moves to the tapped row. The host must implement OnFragmentInteractionListener, or
 * attaching fails with a RuntimeException.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Shows the suppliers (Seller). Tapping a row makes it the selected supplier in numerator, saves
 * that choice and sends "open sellerdoc" to the host.
 */
public class SellerListFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private MainActivity mainActivity;
    private Context context;
    private LinearLayout linSellers;
    /**
     * Loaded once in onCreate, so suppliers saved later appear only when the fragment is created
     * again.
     */
    private ArrayList<Seller> sellers;
    private LayoutInflater ltInflater;

    public SellerListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();

        sellers = Seller.getFromBaseList(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainActivity.fab.hide();

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        TextView tvMenuTextList = view.findViewById(R.id.tvMenuTextList);
        tvMenuTextList.setText("Поставщики");

        ltInflater = inflater;

        linSellers = view.findViewById(R.id.linList);

        makeView();

        return view;
    }

    public void makeView() {

        // Rows are rebuilt from scratch on every call, so only the current selection keeps the
        // highlight colour.
        linSellers.removeAllViews();

        for (int i = 0 ; i < sellers.size(); i++) {

            final Seller seller = sellers.get(i);

            View LayoutSeller = ltInflater.inflate(R.layout.seller_item, linSellers, false);

            // Ids are compared as strings, as in MooverListFragment.
            if (mainActivity.numerator.getNumSellerSelect().toString().equals(seller.getSid().toString())) {
                LayoutSeller.setBackgroundColor(getResources().getColor(R.color.menuActivItem));
            }

            final TextView textSeller = LayoutSeller.findViewById(R.id.tvSeller);
            final TextView textSellerPhone = LayoutSeller.findViewById(R.id.tvSellerPhone);

            textSeller.setText(seller.getName());
            textSellerPhone.setText(seller.getPhone());

            LayoutSeller.setOnClickListener(view -> {

                // SellerDocFragment reads the supplier from numerator, so it is saved first.
                mainActivity.numerator.setNumSellerSelect(seller.getSid());
                mainActivity.numerator.saveToBase(context);

                onButtonPressed("open sellerdoc");

                // The redraw compares against the value just saved in numerator, so the tapped row
                // is the one highlighted.
                makeView();

            });

            linSellers.addView(LayoutSeller);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Passes the command to the host. Calls made while detached are dropped, because onDetach
     * clears mListener.
     */
    public void onButtonPressed(String type) {
        if (mListener != null) {
            mListener.onFragmentInteraction(type);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String type);
    }

}
