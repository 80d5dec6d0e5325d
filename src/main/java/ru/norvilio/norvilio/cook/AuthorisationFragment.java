/*
 * Shows a login dialog where the user picks a staff login from a spinner and types a numeric
 * password on on-screen digit buttons. onCreate loads the Personal list and builds a parallel list
 * of logins, so a spinner position indexes straight into personalList. Each digit press appends to
 * inputText and shows one "* " per digit. The Enter button hashes inputText with toMD5 and
 * compares the result with the selected Personal's password. On a match it sets
 * MainActivity.isAdmin, stores the user's idpers in mainActivity.numerator and reports
 * "registered" to the host through OnFragmentInteractionListener, which onAttach requires.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AuthorisationFragment extends DialogFragment {
    private static final String USERNAME = "username";
    private static final String REGISTERED = "registered";

    /**
     * Read from the fragment arguments when present; registered is also set to "registered" after
     * a successful login and passed to sendMessage.
     */
    private String username;
    private String registered;

    private OnFragmentInteractionListener mListener;
    private MainActivity mainActivity;
    /**
     * Typed digits, at most 10; passWindow gains one "* " pair per digit, so its length stays
     * twice that of inputText.
     */
    private String inputText;
    private String passWindow;
    private Context context;
    /**
     * Set by the spinner listener to the Personal at the selected position; it stays null until a
     * selection event arrives.
     */
    private Personal personalInfo;
    private ArrayList<String> dataArray;
    /**
     * Kept in the same order as dataArray, which the spinner shows, so any spinner position is a
     * valid index here.
     */
    private List<Personal> personalList;
    DatabaseHelper databaseHelper;
    SQLiteDatabase db;
    Cursor query;

    public AuthorisationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            username = getArguments().getString(USERNAME);
            registered = getArguments().getString(REGISTERED);
        }
        // Requires the host to be a MainActivity, otherwise the cast throws ClassCastException;
        // onAttach has already run and checked the listener by this point.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        personalList = new ArrayList<>();
        personalList = Personal.getFromBaseListOperators( context );
        dataArray = new ArrayList<>();
        // Builds the spinner labels in personalList order; an empty list leaves the spinner empty
        // and personalInfo null, so Enter then asks for a user.
        for (int number = 0; number < personalList.size(); number++) {
            dataArray.add( personalList.get( number ).getLogin());
        }
        inputText = "";
        passWindow = "";
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        View v = inflater.inflate( R.layout.fragment_authorisation, container, false);

        // Находим список
        final Spinner spinner = v.findViewById(R.id.spLogin);
        // Создаем адаптер ArrayAdapter с помощью массива строк и стандартной разметки элемета spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(v.getContext(), android.R.layout.simple_spinner_item, dataArray );
        // Определяем разметку для использования при выборе элемента
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Применяем адаптер к элементу spinner
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                personalInfo = personalList.get( position );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {
            }
        } );


        final TextView passView = v.findViewById( R.id.tvPassword );

        Button button0 = v.findViewById(R.id.button0);
        // Each digit button passes its own label to inputButton, so the typed character is
        // whatever text the layout gives that button.
        button0.setOnClickListener(view -> inputButton(button0.getText().toString()));

        Button button1 = v.findViewById(R.id.button1);
        button1.setOnClickListener(view -> inputButton(button1.getText().toString()));

        Button button2 = v.findViewById(R.id.button2);
        button2.setOnClickListener(view -> inputButton(button2.getText().toString()));

        Button button3 = v.findViewById(R.id.button3);
        button3.setOnClickListener(view -> inputButton(button3.getText().toString()));

        Button button4 = v.findViewById(R.id.button4);
        button4.setOnClickListener(view -> inputButton(button4.getText().toString()));

        Button button5 = v.findViewById(R.id.button5);
        button5.setOnClickListener(view -> inputButton(button5.getText().toString()));

        Button button6 = v.findViewById(R.id.button6);
        button6.setOnClickListener(view -> inputButton(button6.getText().toString()));

        Button button7 = v.findViewById(R.id.button7);
        button7.setOnClickListener(view -> inputButton(button7.getText().toString()));

        Button button8 = v.findViewById(R.id.button8);
        button8.setOnClickListener(view -> inputButton(button8.getText().toString()));

        Button button9 = v.findViewById(R.id.button9);
        button9.setOnClickListener(view -> inputButton(button9.getText().toString()));

//********* кнопка удаления символа *****************
        Button buttonDel = v.findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener(view -> {
            // Removes the last digit and its "* " pair, e.g. "12" with "* * " becomes "1" with "*
            // "; with nothing typed it only clears the display.
            if (inputText.length() > 0) {
                inputText = inputText.substring(0, inputText.length() - 1);
                passWindow = passWindow.substring(0, passWindow.length() - 2);
            } else {
                passWindow = "";
            }
            passView.setText(passWindow);
        });

//********* кнопка Ввод **********
        Button buttonEnter = v.findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(view -> {
            // Checks run in order: no digits, then no user or an empty login, then the hash
            // comparison; each failure shows a toast and leaves the typed digits in place.
            if (inputText.equals("")) {
                Toast.makeText(context, "Введите пароль", Toast.LENGTH_LONG).show();
            } else {
                if (personalInfo == null || personalInfo.getLogin().equals("")) {
                    Toast.makeText(context, "Выберите пользователя", Toast.LENGTH_LONG).show();
                } else {
                    // Passes only when the stored password equals the 32-character lowercase hex
                    // MD5 of the typed digits.
                    if (toMD5(inputText).equals(personalInfo.getPassword())) {

                        Toast.makeText(context, "Добро пожаловать, " + personalInfo.getFirstName(), Toast.LENGTH_LONG).show();
                        // Post "11" grants admin and any other post clears the flag, so an earlier
                        // admin login does not carry over to the next user.
                        if(personalInfo.getPost().equals( "11" )){
                            mainActivity.isAdmin = true;
                        } else {
                            mainActivity.isAdmin = false;
                        }
                        registered = "registered";
                        // The chosen user's idpers is stored in the shared numerator and persisted
                        // before the host is notified.
                        mainActivity.numerator.setIdpers( personalInfo.getIdpers() );
                        mainActivity.numerator.saveToBase( context );
                        sendMessage(registered);

                    } else {
                        Toast.makeText(context, "Проверьте пароль", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        ImageView logoMain = v.findViewById(R.id.img_logo);
        logoMain.animate();

        // Hides mainActivity.fab as soon as the dialog view is built.
        mainActivity.fab.hide();

        return v;
    }

    /**
     * Appends one digit unless 10 are already typed; an eleventh press changes neither inputText
     * nor the display. The password TextView is looked up through getView(), so this only works
     * once onCreateView has returned its view.
     */
    public void inputButton( String nomer ) {
        final TextView passView = (TextView) getView().findViewById(R.id.tvPassword);
        if (inputText.length() < 10) {
            inputText += nomer;
            passWindow += "* ";
            passView.setText(passWindow);
        }
    }

    /**
     * Does nothing when no listener is attached, for example after onDetach has cleared it.
     */
    public void sendMessage(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        // The host activity must implement the listener or attaching throws, so mListener is set
        // before any button can reach sendMessage.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }

    /**
     * Hashes the text with MD5 and renders the digest as lowercase hex. BigInteger with signum 1
     * reads the 16 bytes as unsigned but drops leading zero digits, so the loop left-pads to 32
     * characters; a digest whose first byte is 0x0a prints 31 digits and gets one "0" in front.
     */
    public String toMD5(String text) {
        MessageDigest crypt = null;
        try {
            crypt = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        crypt.update(text.getBytes(), 0, text.length());
        String md5 = new BigInteger(1, crypt.digest()).toString(16);
        while(md5.length() < 32 ) {
            md5 = "0" + md5;
        }
        return md5;
    }
}
