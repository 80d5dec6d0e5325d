/*
 * Shows the cook's instruction layout and hides the host activity's floating button while it is on
 * screen. The host is cast to MainActivity in onCreate, which the fragment lifecycle runs before
 * onCreateView reads it.
 */
package ru.norvilio.norvilio.cook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Экран с краткой инструкцией для повара (первый запуск).
 */
public class InstructionFragment extends Fragment {

    private MainActivity mainActivity;

    public InstructionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.fab.hide();
        return inflater.inflate(R.layout.fragment_instruction, container, false);
    }
}
