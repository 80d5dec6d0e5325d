/*
 * Shows the menu plan as a table: a bold header row, then one row per planned product with the
 * amount prepared in the current shift next to the planned amount. The plan list is loaded once in
 * onCreate, and onCreateView then looks up each product's name and unit and its shift amount to
 * build rows inside the fragment_sklad layout. Rows whose plan is met get a highlight colour, the
 * others alternate stripes. The host activity must be a MainActivity that also implements
 * OnFragmentInteractionListener, which receives messages through sendMessage while attached.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PlanFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private TextView tvSkladText;
    private LinearLayout linSklad;
    private ArrayList<MenuPlan> products;
    private Context context;
    private LayoutInflater ltInflater;
    private MainActivity mainActivity;

    public PlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; its numerator and fab fields are used in
        // onCreateView.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        ltInflater = getLayoutInflater();
        // Loaded only here, so every view built later shows the plan as it was when the fragment
        // was created.
        products = MenuPlan.getListFromBase(context);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_sklad, container, false);
        tvSkladText = view.findViewById(R.id.tvSkladText);
        linSklad = view.findViewById(R.id.linSklad);

        tvSkladText.setText("план-меню");
        // Starts the container empty so only the header and the rows built below appear in it.
        linSklad.removeAllViews();
        // The header reuses the plan_item row layout so its three columns line up with the data
        // rows.
        View row = ltInflater.inflate(R.layout.plan_item, linSklad, false);
        row.setBackgroundColor(getResources().getColor(R.color.tabHead));
        TextView tvProd = row.findViewById(R.id.tvIngradientName);
        TextView tvIn = row.findViewById(R.id.tvColKarta);
        TextView tvOut = row.findViewById(R.id.tvColSklad);
        tvProd.setText("наименование");
        tvProd.setTypeface(tvProd.getTypeface(), Typeface.BOLD);
        tvIn.setText("пригот.");
        tvIn.setTypeface(tvIn.getTypeface(), Typeface.BOLD);
        tvOut.setText("план");
        tvOut.setTypeface(tvOut.getTypeface(), Typeface.BOLD);
        linSklad.addView(row);

        for (int i = 0; i < products.size(); i++) {
            MenuPlan menuPlancur = products.get(i);
            Product product = new Product().getFromBase(menuPlancur.getIdprod(), context);
            // The prepared amount is taken for the shift currently set in the activity's
            // numerator.
            SmenaProduct smenaProduct = new SmenaProduct().getFromBase(mainActivity.numerator.getSmena(), menuPlancur.getIdprod(), context);
            row = ltInflater.inflate(R.layout.plan_item, linSklad, false);
            Integer thisCol = smenaProduct.getInCol();
            tvProd = row.findViewById(R.id.tvIngradientName);
            tvIn = row.findViewById(R.id.tvColKarta);
            tvOut = row.findViewById(R.id.tvColSklad);
            tvProd.setText(product.getProd());
            // Amount and unit are joined with no space, for example 5 and kg give 5kg.
            tvIn.setText(smenaProduct.getInCol().toString() + product.getUnit());
            tvOut.setText(menuPlancur.getCol().toString() + product.getUnit());

            // The plan counts as met when the planned amount does not exceed the prepared one:
            // plan 10 with 12 prepared turns light green, plan 10 with 8 prepared gets a stripe
            // colour by index, tabRow1 for even i and tabRow2 for odd i.
            if (menuPlancur.getCol() > thisCol) {
                if (i % 2 == 0) {
                    row.setBackgroundColor(getResources().getColor(R.color.tabRow1));
                } else {
                    row.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                }
            } else {
                row.setBackgroundColor(getResources().getColor(R.color.lightGreen));
            }
            linSklad.addView(row);
        }
        // The floating action button is hidden while this table is shown.
        mainActivity.fab.hide();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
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
     * Does nothing once the fragment is detached, because onDetach clears mListener.
     */
    public void sendMessage(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
