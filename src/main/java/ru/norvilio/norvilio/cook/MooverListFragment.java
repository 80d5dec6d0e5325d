/*
 * Lists every mover from the database as a tappable row and lets the user choose one. Movers are
 * loaded once in onCreate. makeView redraws all rows and highlights the one whose mid matches the
 * numerator's stored mover number. A tap stores that mid in the numerator, saves it, tells the
 * host "open mooverdoc" and calls makeView again so the highlight moves to the new row.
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
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class MooverListFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private MainActivity mainActivity;
    private Context context;
    private LinearLayout linMoovers;
    /**
     * Read once in onCreate; makeView only redraws this list, so movers added later appear only
     * after the fragment is recreated.
     */
    private ArrayList<Moover> moovers;
    /**
     * Kept from onCreateView so makeView can inflate rows when a click listener calls it again.
     */
    private LayoutInflater ltInflater;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MooverListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();

        moovers = Moover.getFromBaseList(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // No FAB action applies to this list, so the FAB is hidden.
        mainActivity.fab.hide();

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        TextView tvMenuTextList = view.findViewById(R.id.tvMenuTextList);
        tvMenuTextList.setText("Получатели");

        ltInflater = inflater;

        linMoovers = view.findViewById(R.id.linList);

        makeView();

        return view;
    }

    public void makeView() {

        // Clearing first lets makeView run repeatedly without duplicating rows.
        linMoovers.removeAllViews();

        for (int i = 0 ; i < moovers.size(); i++) {

            final Moover moover = moovers.get(i);

            View layoutMoover = ltInflater.inflate(R.layout.seller_item, linMoovers, false);

            // The numbers are compared as strings, so equal values match even when they are
            // different Integer objects.
            if (mainActivity.numerator.getNumMooverSelect().toString().equals(moover.getMid().toString())) {
                layoutMoover.setBackgroundColor(getResources().getColor(R.color.menuActivItem));
            }

            final TextView textMoover = layoutMoover.findViewById(R.id.tvSeller);
            final TextView textMooverPhone = layoutMoover.findViewById(R.id.tvSellerPhone);

            textMoover.setText(moover.getName());
            textMooverPhone.setText(moover.getPhone());

            layoutMoover.setOnClickListener(view -> {

                // The selection is set in memory and persisted before the host is notified.
                mainActivity.numerator.setNumMooverSelect(moover.getMid());
                mainActivity.numerator.saveToBase(context);

                onButtonPressed("open mooverdoc");

                makeView();

            });

            linMoovers.addView(layoutMoover);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener causes a RuntimeException at attach.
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

    public void onButtonPressed(String type) {
        if (mListener != null) {
            mListener.onFragmentInteraction(type);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String type);
    }

}
