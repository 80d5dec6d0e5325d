package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Настройки кафе: администратор вводит id кафе и код подключения, они пишутся в строку sets,
 * после чего загружаются настройки с сервера.
 */
public class SettingsFragment extends Fragment {

    private MainActivity mainActivity;
    private Context context;
    //строка настроек sets
    private Cafe cafe;

    private EditText etIdCafe, etCode;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        cafe = new Cafe().getFromBase(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mainActivity.fab.hide();

        etIdCafe = view.findViewById(R.id.etIdCafe);
        etCode = view.findViewById(R.id.etCode);
        etIdCafe.setText(cafe.getIdcafe());
        etCode.setText(cafe.getToken());

        Button btSave = view.findViewById(R.id.btSave);
        btSave.setOnClickListener(v -> {
            // getFromBase оставляет списки пустыми, поэтому saveToBase пишет только строку sets
            cafe = new Cafe().getFromBase(context);
            cafe.setIdcafe(etIdCafe.getText().toString());
            cafe.setToken(etCode.getText().toString());
            cafe.saveToBase(context);
            //загрузка настроек кафе с новым id и кодом
            mainActivity.dowloadSettings();
        });
        return view;
    }

//////////////////////слушатель событий от фрагмента//////////////////////////////
    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener"); }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
    }
}
