/*
 * Lets the cook process stock of one product into other products. onCreate loads every recipe
 * once, and onCreateView wires the shared keypad layout and calls makeView, which lists the
 * recipes with fresh stock values. Tapping a row stores its recipe in remakeSelect and opens the
 * keypad. pressNumButton builds the number in inputText and on Enter hands it to makeRemake, which
 * saves a Remake document with its outputs, moves stock, notifies the host activity and redraws.
 * While the shift is closed nothing is recorded and an alert is shown instead.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Remake (переработка): the recipes from robjekt are listed with their input quantity and the
 * input product's stock. A tap opens the keypad; the entered quantity of the input product is
 * processed into the recipe's ritem outputs, scaled by entered/recipe col.
 */
public class RemakeFragment extends Fragment {
    private LinearLayout linSklad;
    private LinearLayout linKeyboard;
    private TextView tvTextMessage;
    private TextView etAmount;
    private TextView tvSkladText;
    private Button button0;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button buttonDel;
    private Button buttonEnter;
    /**
     * Digits typed since the keypad opened. activateKeyboard resets it to empty and Enter clears
     * it again.
     */
    private String inputText;
    /**
     * Recipes read in onCreate. The list itself is not reloaded; only the stock shown beside each
     * row is read again on each redraw.
     */
    private ArrayList<RemakeObjekt> remakeObjekts;
    /**
     * Recipe of the last tapped row. makeRemake reads it, and only a row tap opens the keypad
     * whose Enter leads there.
     */
    private RemakeObjekt remakeSelect;
    /**
     * The host activity acting as listener, set in onAttach and cleared in onDetach. sendMessage
     * skips the call while it is null.
     */
    private OnFragmentInteractionListener mListener;
    private LayoutInflater ltInflater;
    private MainActivity mainActivity;
    private Context context;

    public RemakeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        //получаем список рецептов переработки
        remakeObjekts = RemakeObjekt.getFromBaseList(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sklad, container, false);
        ltInflater = inflater;

        mainActivity.fab.hide();

        linSklad = view.findViewById(R.id.linSklad);
        tvSkladText = view.findViewById(R.id.tvSkladText);
        // Reuses the stock screen layout, so only its title changes here.
        tvSkladText.setText("переработка");

        linKeyboard = view.findViewById(R.id.linKeyboard);
        // The keypad stays hidden until a recipe row is tapped.
        linKeyboard.setVisibility(View.GONE);

        button0=view.findViewById(R.id.button0);
        button1=view.findViewById(R.id.button1);
        button2=view.findViewById(R.id.button2);
        button3=view.findViewById(R.id.button3);
        button4=view.findViewById(R.id.button4);
        button5=view.findViewById(R.id.button5);
        button6=view.findViewById(R.id.button6);
        button7=view.findViewById(R.id.button7);
        button8=view.findViewById(R.id.button8);
        button9=view.findViewById(R.id.button9);
        // Every keypad button goes to pressNumButton: digits pass their own character, while
        // delete and enter pass a command word.
        button0.setOnClickListener((View v) -> pressNumButton("0"));
        button1.setOnClickListener((View v) -> pressNumButton("1"));
        button2.setOnClickListener((View v) -> pressNumButton("2"));
        button3.setOnClickListener((View v) -> pressNumButton("3"));
        button4.setOnClickListener((View v) -> pressNumButton("4"));
        button5.setOnClickListener((View v) -> pressNumButton("5"));
        button6.setOnClickListener((View v) -> pressNumButton("6"));
        button7.setOnClickListener((View v) -> pressNumButton("7"));
        button8.setOnClickListener((View v) -> pressNumButton("8"));
        button9.setOnClickListener((View v) -> pressNumButton("9"));

        buttonDel=view.findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener((View v) -> pressNumButton("del"));

        buttonEnter=view.findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener((View v) -> pressNumButton("enter"));

        tvTextMessage=view.findViewById(R.id.tvTextMessage);
        etAmount=view.findViewById(R.id.etAmount);

        makeView();

        return view;
    }

    /**
     * Redraws the header and one plan_item row per recipe: name, input quantity of the recipe and
     * the current stock of its input product.
     */
    public void makeView() {
        linSklad.removeAllViews();

        // The header row uses the same plan_item layout as the data rows, so its columns line up
        // with them.
        View viewList = ltInflater.inflate(R.layout.plan_item, linSklad, false);
        viewList.setBackgroundColor(getResources().getColor(R.color.tabHead));

        TextView tvIngradientName =viewList.findViewById(R.id.tvIngradientName);
        TextView tvColKarta =viewList.findViewById(R.id.tvColKarta);
        TextView tvColSklad=viewList.findViewById(R.id.tvColSklad);

        tvIngradientName.setText("наименование");
        tvIngradientName.setTypeface(tvIngradientName.getTypeface(), Typeface.BOLD);
        tvColKarta.setText("кол-во");
        tvColKarta.setTypeface(tvColKarta.getTypeface(), Typeface.BOLD);
        tvColSklad.setText("остаток");
        tvColSklad.setTypeface(tvColSklad.getTypeface(), Typeface.BOLD);

        linSklad.addView(viewList);

        for (int i = 0; i < remakeObjekts.size(); i++) {
            RemakeObjekt remakeObjekt = remakeObjekts.get(i);
            // Stock is read per row from the product table on each redraw, so the values changed
            // by makeRemake show up after it calls makeView.
            Product product = new Product().getFromBase(remakeObjekt.getIdprod(), context);

            View viewItem = ltInflater.inflate(R.layout.plan_item, linSklad, false);
            TextView tvItemName=viewItem.findViewById(R.id.tvIngradientName);
            TextView tvItemCol=viewItem.findViewById(R.id.tvColKarta);
            TextView tvItemSklad=viewItem.findViewById(R.id.tvColSklad);

            tvItemName.setText(remakeObjekt.getName());
            tvItemCol.setText(remakeObjekt.getCol().toString());
            tvItemSklad.setText(String.valueOf(product.getCol_prod()));

            // Rows alternate colours by index: row 0 gets tabRow1, row 1 tabRow2, row 2 tabRow1
            // again.
            if (i % 2 == 0) {
                viewItem.setBackgroundColor(getResources().getColor(R.color.tabRow1));
            } else {
                viewItem.setBackgroundColor(getResources().getColor(R.color.tabRow2));
            }

            // The lambda captures this row's recipe, so each row selects its own recipe.
            viewItem.setOnClickListener((View v) -> {
                remakeSelect = remakeObjekt;
                activateKeyboard(remakeObjekt.getName() + "\nколичество переработки");
            });

            linSklad.addView(viewItem);
        }
    }

    private void pressNumButton(String nuber){
        if (nuber.equals("del")) {
            // Delete drops the last digit, so "125" becomes "12". A single digit or an empty input
            // leaves empty text.
            if (this.inputText.length() > 1) {
                inputText = inputText.substring(0, inputText.length() - 1);
            } else {
                inputText = "";
            }
            etAmount.setText(inputText);
        } else if (nuber.equals("enter")) {
            // An empty Enter only closes the keypad.
            if (inputText.length() > 0) {
                // inputText holds only digits appended by the buttons, so it is parsed without a
                // format check. A lone "0" reaches makeRemake and is ignored there.
                makeRemake(Integer.valueOf(inputText));
            }
            inputText = "";
            etAmount.setText("");
            linKeyboard.setVisibility(View.GONE);
        } else {
            // After a lone "0" no more digits are taken, so no number starts with a zero. Input
            // also stops at Constants.KEYPAD_DIGITS characters.
            if (!inputText.equals("0") && inputText.length() < Constants.KEYPAD_DIGITS) {
                inputText = inputText + nuber;
                etAmount.setText(inputText);
            }
        }
    }

    /**
     * Clears any earlier entry and shows the keypad, with the recipe name as the prompt.
     */
    public void activateKeyboard(String name) {
        inputText = "";
        linKeyboard.setVisibility(View.VISIBLE);
        tvTextMessage.setText(name);
    }

    /**
     * Records the remake of col units of the selected recipe's input product. The document number
     * comes from the make counter, as in TechcardFragment.makeProductAlways; each output line
     * carries the document's ndoc as its idrem. Output quantities are ritem.col * col / recipe col
     * in integer arithmetic. Stock: the input's colp goes down by col, each output's colp up by its
     * quantity.
     */
    public void makeRemake(Integer col) {
        // An entered zero is dropped without any message.
        if (col > 0) {
            if (Smena.smenaIsOpen(mainActivity.numerator.getSmena(), context)) {
                // The make counter is raised and saved before the document is built. Its new value
                // becomes this document's ndoc, and the next make or remake gets a higher number.
                mainActivity.numerator.setNmake(mainActivity.numerator.getNmake()+1);
                mainActivity.numerator.saveToBase(context);

                Remake remake = new Remake();
                remake.setNdoc(mainActivity.numerator.getNmake());
                remake.setIdpers(mainActivity.numerator.getIdpers());
                remake.setIdrem(remakeSelect.getIdrem());
                remake.setIdprod(remakeSelect.getIdprod());
                remake.setCol(col);
                remake.setMdate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));

                ArrayList<ProductRemake> outputs = new ArrayList<>();
                for (RemakeObjektItem remakeObjektItem : RemakeObjektItem.getFromBaseList(context, remakeSelect.getIdrem())) {
                    ProductRemake productRemake = new ProductRemake();
                    productRemake.setIdrem(remake.getNdoc());
                    productRemake.setIdprod(remakeObjektItem.getIdprod());
                    // Integer arithmetic truncates: with recipe col 10, output line col 7 and 4
                    // entered, the result is 7 * 4 / 10 = 28 / 10 = 2. Multiplying first keeps the
                    // ratio from being truncated before scaling.
                    productRemake.setCol(remakeObjektItem.getCol() * col / remakeSelect.getCol());
                    outputs.add(productRemake);
                }
                remake.setOutputs(outputs);
                remake.saveToBase(context);

                // уменьшаем остаток исходного продукта
                Product input = new Product().getFromBase(remake.getIdprod(), context);
                // With stock 50 and 4 entered, 46 is left, and the new value is written back
                // through Product.saveToBase.
                input.setCol_prod(input.getCol_prod() - col);
                input.saveToBase(context);
                // увеличиваем остатки полученных продуктов
                for (ProductRemake productRemake : remake.getOutputs()) {
                    // Each output product's stock is loaded fresh from the table after the
                    // previous save, so two lines for the same product both add to it.
                    Product output = new Product().getFromBase(productRemake.getIdprod(), context);
                    output.setCol_prod(output.getCol_prod() + productRemake.getCol());
                    output.saveToBase(context);
                }

                // The host receives this command string and decides what to do with it.
                sendMessage("send to server");
                mainActivity.showToast("переработка записана");
                // The redraw shows the changed stock values.
                makeView();
            } else {
                // With the shift closed, nothing is counted, saved or changed.
                showAlertOpenSmena();
            }
        }
    }

    /**
     * Only informs the cook: the button has an empty handler and simply closes the dialog.
     */
    public void showAlertOpenSmena(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Ошибка")
                .setMessage("Смена закрыта. Откройте смену.")
                .setPositiveButton("Да", (dialogInterface, i) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails at attach with a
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

    public void sendMessage(String command) {
        if (mListener != null) {
            mListener.onFragmentInteraction(command);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String command);
    }

}
