/*
 * Shows the recipients (Sklad records loaded in onCreate) as rows in a vertical layout and lets
 * the user pick one. The recipient currently chosen in the host's numerator is highlighted. A tap
 * stores the new id in the numerator, saves it, sends "skladmoov" to the host listener and
 * rebuilds the rows so the highlight moves. The host must be a MainActivity that implements
 * OnFragmentInteractionListener, since onCreate casts it and onAttach rejects any other context.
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

public class SkladListFragment extends Fragment {
    private View view;
    private ArrayList<Sklad> sklads;
    private LinearLayout linSklads;
    private OnFragmentInteractionListener mListener;
    private MainActivity mainActivity;
    private Context context;
    private LayoutInflater ltInflater;

    public SkladListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context =mainActivity.getApplicationContext();
        sklads = Sklad.getFromBaseList(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_list, container, false);
        // This screen needs no floating button; SkladMoovFragment shows it again with its own
        // handler.
        mainActivity.fab.hide();

        TextView tvMenuTextList=view.findViewById(R.id.tvMenuTextList);
        tvMenuTextList.setText("Получатели");

        linSklads=view.findViewById(R.id.linList);
        // Kept so makeView can inflate rows again from the click handler, after onCreateView has
        // returned.
        ltInflater=inflater;

        makeView();

        return view;
    }

    public void makeView(){
        // Clearing first lets makeView be called again and again; each call rebuilds every row
        // from sklads.
        linSklads.removeAllViews();
        for (int i = 0; i < sklads.size(); i++) {
            Sklad sklad=sklads.get(i);

            View viewList = ltInflater.inflate(R.layout.seller_item, linSklads, false);
            // Comparing the string forms matches equal ids even when the two Integer objects
            // differ.
            if (mainActivity.numerator.getNumSkladSelect().toString().equals(sklad.getId().toString())) {
                viewList.setBackgroundColor(getResources().getColor(R.color.menuActivItem));
            }

            TextView tvSklad=viewList.findViewById(R.id.tvSeller);
            tvSklad.setText(sklad.getName());

            viewList.setOnClickListener((View v) -> {
                // The numerator is updated and saved before the command is sent, so the new
                // recipient is already stored when the host handles it.
                mainActivity.numerator.setNumSkladSelect(sklad.getId());
                mainActivity.numerator.saveToBase(context);
                onButtonPressed("skladmoov");
                makeView();
            });

            linSklads.addView(viewList);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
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
     * Once onDetach has cleared the listener this does nothing.
     */
    public void onButtonPressed(String command) {
        if (mListener != null) {
            mListener.onFragmentInteraction(command);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String command);
    }

}
