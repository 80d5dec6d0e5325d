/*
 * Shows the shipment document for the mover whose number is stored in the activity's numerator,
 * with one row per item loaded from the database, and lets the user set each row's quantity with
 * an on-screen keypad. Tapping a row records that row, its item and its quantity view, then
 * activateKeyboard shows the keypad. pressNumButton builds the digits and, on enter, saves the
 * quantity, repaints the row and recomputes summaDoc. The shared FAB sends "send mooverdoc" to the
 * host only while summaDoc is above zero. createCheck queues a printed receipt of the rows that
 * have a quantity.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class MooverDocFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed sends nothing while
     * it is null.
     */
    private OnFragmentInteractionListener mListener;
    private Context context;
    private Moover moover;
    private ArrayList<MoovItem> moovItems;
    private MainActivity mainActivity;
    private LinearLayout linDocMoover, linKeyboard;
    private LayoutInflater ltInflater;
    /**
     * Item of the row being edited. It is set together with selectedItem and selectedCol by the
     * row click before the keypad opens, and the enter key writes through all three.
     */
    private MoovItem productSelect;
    private Boolean mooverSelected;
    private TextView tvTextMessage;
    private TextView etAmount;
    private Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonDel, buttonEnter;
    /**
     * Digits typed so far; activateKeyboard, hideKeyboard and the enter key reset it to empty.
     */
    private String inputText;
    /**
     * Total from MoovItem.sumMoovItem for this mover, or 0 when no mover is selected; the FAB
     * sends the document only while it is above zero.
     */
    private Integer summaDoc;

    private LinearLayout selectedItem;
    private TextView selectedCol;

    public MooverDocFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();

        // A stored mover number of 0 or below means no mover is chosen; moover and moovItems then
        // stay unset and onCreateView draws no rows.
        mooverSelected = mainActivity.numerator.getNumMooverSelect() > 0 ? true : false;
        if (mooverSelected) {

            moover = new Moover().getFromBase(mainActivity.numerator.getNumMooverSelect(), context);
            moovItems = MoovItem.getFromBaseList(context, mainActivity.numerator.getNumMooverSelect());
            summaDoc = MoovItem.sumMoovItem(context, moover.getMid());
            

        } else {

            summaDoc = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_moover_doc, container, false);

        // The FAB belongs to the activity, so this fragment replaces its listener and icon each
        // time its view is created.
        mainActivity.fab.setOnClickListener(view -> {
            if (summaDoc > 0) {
                onButtonPressed("send mooverdoc");
            }
        });

        mainActivity.fab.setImageResource(R.drawable.ic_action_backup);

        // включаем показ FAB
        mainActivity.fab.show();

        final TextView tvMoover = rootView.findViewById(R.id.tvDocMoover);

        linDocMoover = rootView.findViewById(R.id.linDocMoover);

        linKeyboard = rootView.findViewById(R.id.linKeyboard);
        // The keypad stays hidden until a row is tapped.
        linKeyboard.setVisibility(View.GONE);

        button0 = rootView.findViewById(R.id.button0);
        button1 = rootView.findViewById(R.id.button1);
        button2 = rootView.findViewById(R.id.button2);
        button3 = rootView.findViewById(R.id.button3);
        button4 = rootView.findViewById(R.id.button4);
        button5 = rootView.findViewById(R.id.button5);
        button6 = rootView.findViewById(R.id.button6);
        button7 = rootView.findViewById(R.id.button7);
        button8 = rootView.findViewById(R.id.button8);
        button9 = rootView.findViewById(R.id.button9);

        button0.setOnClickListener(view -> pressNumButton("0"));
        button1.setOnClickListener(view -> pressNumButton("1"));
        button2.setOnClickListener(view -> pressNumButton("2"));
        button3.setOnClickListener(view -> pressNumButton("3"));
        button4.setOnClickListener(view -> pressNumButton("4"));
        button5.setOnClickListener(view -> pressNumButton("5"));
        button6.setOnClickListener(view -> pressNumButton("6"));
        button7.setOnClickListener(view -> pressNumButton("7"));
        button8.setOnClickListener(view -> pressNumButton("8"));
        button9.setOnClickListener(view -> pressNumButton("9"));

        buttonDel = rootView.findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener(view -> pressNumButton("del"));

        buttonEnter = rootView.findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(view -> pressNumButton("enter"));

        tvTextMessage = rootView.findViewById(R.id.tvTextMessage);
        etAmount = rootView.findViewById(R.id.etAmount);

        if (mooverSelected) {

            tvMoover.setText(moover.getName());

            if (moovItems.size() > 0) {

                for (MoovItem item : moovItems) {

                    View docLayout = inflater.inflate(R.layout.moover_doc_item, linDocMoover, false);

                    final LinearLayout linDocItem = docLayout.findViewById(R.id.linDocItem);

                    final TextView tvMooverProductName = docLayout.findViewById(R.id.tvMooverProductName);
                    final TextView tvDocProductCol = docLayout.findViewById(R.id.tvDocProductCol);

                    tvMooverProductName.setText(item.getName());

                    // A quantity above zero is shown and the row turned green; rows with 0 keep
                    // the layout's blank text and default background.
                    if (item.getCol() > 0) {
                        tvDocProductCol.setText(item.getCol().toString());
                        linDocItem.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                    }

                    // Captures this row's views and item so the enter key knows which row to
                    // update.
                    linDocItem.setOnClickListener(view -> {
                        selectedCol = tvDocProductCol;
                        productSelect = item;
                        selectedItem = linDocItem;
                        activateKeyboard(item.getName() + "\nколичество отгрузки");
                    });

                    linDocMoover.addView(docLayout);
                }

                // An extra row with no item and no click listener is appended after the items.
                View docLayout = inflater.inflate(R.layout.moover_doc_item, linDocMoover, false);
                linDocMoover.addView(docLayout);
            }
        }

        return rootView;
    }

    /**
     * Handles one keypad key: digits extend inputText, "del" drops its last character, and "enter"
     * stores the value for the row last tapped.
     */
    private void pressNumButton(String key) {

        if (key.equals("del")) {
            // One character or fewer leaves an empty string, e.g. "7" becomes "" and "" stays "".
            if (inputText.length() > 1) {
                inputText = inputText.substring(0, inputText.length() - 1);
            } else {
                inputText = "";
            }

            etAmount.setText(inputText);

        } else if (key.equals("enter")) {

            // A non-empty value is parsed and saved as the row's quantity, e.g. "12" sets col to
            // 12 and shows 12 on a green row.
            if (inputText.length() > 0) {
                productSelect.setCol(Integer.valueOf(inputText));
                productSelect.saveToBase(context);
                selectedCol.setText(inputText);
                selectedItem.setBackgroundColor(getResources().getColor(R.color.lightGreen));

                // The total is re-read from the database after each save, so the FAB check uses
                // the stored values.
                summaDoc = MoovItem.sumMoovItem(context, moover.getMid());
            } else {
                // An empty entry saves 0, clears the shown quantity and gives the row the menuBack
                // color, so the row no longer shows as filled.
                productSelect.setCol(0);
                productSelect.saveToBase(context);
                selectedCol.setText("");
                selectedItem.setBackgroundColor(getResources().getColor(R.color.menuBack));

                summaDoc = MoovItem.sumMoovItem(context, moover.getMid());
            }


            // Input is cleared and the keypad hidden, and the FAB is shown again because
            // activateKeyboard hid it.
            inputText = "";
            etAmount.setText("");
            linKeyboard.setVisibility(View.GONE);

            mainActivity.fab.show();

        } else {
            // After a lone "0" no more digits are accepted, so no leading zero forms, and input
            // stops at Constants.KEYPAD_DIGITS characters. For example "0" then "5" stays "0",
            // while "12" then "3" becomes "123" if the limit is above 2.
            if (!inputText.equals("0") && inputText.length() < Constants.KEYPAD_DIGITS) {
                inputText = inputText + key;
                etAmount.setText(inputText);
            }
        }
    }

    public void activateKeyboard(String mes) {


        // Hiding the FAB keeps the document from being sent while a quantity is being typed.
        mainActivity.fab.hide();

        inputText = "";
        linKeyboard.setVisibility(View.VISIBLE);
        tvTextMessage.setText(mes);
    }

    /**
     * Unlike the enter key, it leaves the FAB and the message text as they are.
     */
    public void hideKeyboard() {

        inputText = "";
        linKeyboard.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the rows from the database inside the current view, so the view must already exist;
     * rows are built the same way as in onCreateView. When no mover is selected nothing changes,
     * and the previous rows and summaDoc remain.
     */
    public void reloadView() {

        final View rootView = getView();

        ltInflater= getLayoutInflater();

        mooverSelected = mainActivity.numerator.getNumMooverSelect() > 0 ? true : false;
        if (mooverSelected) {

            moover = new Moover().getFromBase(mainActivity.numerator.getNumMooverSelect(), context);
            moovItems = MoovItem.getFromBaseList(context, mainActivity.numerator.getNumMooverSelect());
            summaDoc = MoovItem.sumMoovItem(context, moover.getMid());

            final TextView tvMoover = rootView.findViewById(R.id.tvDocMoover);

            linDocMoover = rootView.findViewById(R.id.linDocMoover);
            // Old rows are removed first so the rebuild does not duplicate them.
            linDocMoover.removeAllViews();

            if (mooverSelected) {

                tvMoover.setText(moover.getName());

                if (moovItems.size() > 0) {

                    for (MoovItem item : moovItems) {

                        View docLayout = ltInflater.inflate(R.layout.moover_doc_item, linDocMoover, false);

                        final LinearLayout linDocItem = docLayout.findViewById(R.id.linDocItem);

                        final TextView tvMooverProductName = docLayout.findViewById(R.id.tvMooverProductName);
                        final TextView tvDocProductCol = docLayout.findViewById(R.id.tvDocProductCol);

                        tvMooverProductName.setText(item.getName());

                        if (item.getCol() > 0) {
                            tvDocProductCol.setText(item.getCol().toString());
                            linDocItem.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                        }

                        linDocItem.setOnClickListener(view -> {
                            selectedCol = tvDocProductCol;
                            productSelect = item;
                            selectedItem = linDocItem;
                            activateKeyboard(item.getName() + "\nколичество отгрузки");
                        });

                        linDocMoover.addView(docLayout);
                    }

                    View docLayout = ltInflater.inflate(R.layout.moover_doc_item, linDocMoover, false);
                    linDocMoover.addView(docLayout);
                }
            }
        }
    }

    /**
     * Builds and queues a receipt on the receipt printer, and only when that printer has an
     * address; otherwise it does nothing.
     */
    public void createCheck() {

        Printer receiptPrinter = Printer.getReceiptPrinter(context);

        if (receiptPrinter.getAddress() != null) {

            receiptPrinter.clearCommandList();
            receiptPrinter.initPrinterPos();
            receiptPrinter.setFont(0);

            // The mover, its items and the person named as shipper are reloaded from the database,
            // so the receipt follows the saved quantities rather than the screen.
            moover = new Moover().getFromBase(mainActivity.numerator.getNumMooverSelect(), context);
            moovItems = MoovItem.getFromBaseList(context, mainActivity.numerator.getNumMooverSelect());

            Personal person = new Personal().getFromBase(mainActivity.numerator.getIdpers(), context);

            receiptPrinter.addText("------------------------------------------------\n", 0, "center");
            receiptPrinter.addText("Отгрузка\n", 17, "center");
            receiptPrinter.addText(moover.getName() + " " + moover.getPhone() + "\n", 0, "center");
            receiptPrinter.addText("------------------------------------------------\n", 0, "center");
            receiptPrinter.addText("Отгрузил: " + person.getLastName() + "\n", 0, "left");
            receiptPrinter.addText("------------------------------------------------\n", 0, "center");
            receiptPrinter.addText(" Наименование                       Количество  \n", 0, "center");
            receiptPrinter.addText("------------------------------------------------\n", 0, "center");

            for (int i = 0 ; i < moovItems.size(); i++) {

                MoovItem item = moovItems.get(i);

                // Only items with a quantity above zero are printed.
                if (item.getCol() > 0) {

                    // Printer.probelCheck receives the name and quantity joined together plus the
                    // width 48, and its result is placed between the name and the quantity.
                    String line = item.getName() + Printer.probelCheck(item.getName() + item.getCol(), 48) +
                            item.getCol();

                    receiptPrinter.addText(line + "\n", 0, "right");
                }
            }

            receiptPrinter.addText("------------------------------------------------\n", 0, "center");

            receiptPrinter.addPrintCut();

            // The receipt is handed to the activity through addPrinter instead of being printed
            // here.
            mainActivity.addPrinter(receiptPrinter);
        }
    }


    public void onButtonPressed(String type) {
        if (mListener != null) {
            mListener.onFragmentInteraction(type);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host makes attach fail with a
        // RuntimeException.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String type);
    }

}
