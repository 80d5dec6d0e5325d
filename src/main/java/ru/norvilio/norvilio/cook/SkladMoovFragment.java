/*
 * Builds a stock movement to the recipient chosen in the numerator: for each product of that
 * recipient it shows the remaining stock and the quantity to pass, entered on an on-screen keypad
 * or, for goods in grams, through the host's weight reading. onCreate merges the product list with
 * pending rows already saved in the sitem table. A row tap records that row's view, label and item
 * in fields that pressNumButton and makeMoove then update and save. The floating button sends
 * "send skladmoov" when any saved row has a positive quantity, and createCheck prints a receipt,
 * deducts quantities from stock and empties the pending table.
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

public class SkladMoovFragment extends Fragment{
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
     * Product list for the recipient as returned by Sklad.getListProduct; an empty string leaves
     * products empty.
     */
    private String listProd;
    /**
     * Digits typed on the keypad; reset to empty by activateKeyboard, hideKeyboard and after
     * enter.
     */
    private String inputText;
    private ArrayList<Product> products;
    /**
     * Pending rows saved in sitem for the selected recipient, used only to seed quantities in
     * onCreate.
     */
    private ArrayList<SkladMoovItem> skladItems;
    /**
     * One item per product with its pending quantity; the rows on screen, makeMoove and
     * createCheck all work on these objects.
     */
    private ArrayList<SkladMoovItem> skladMoovItems;
    private OnFragmentInteractionListener mListener;
    private LayoutInflater ltInflater;
    /**
     * This field and the next two are set together by a row tap: the row view, its quantity label
     * and its item, which makeMoove updates.
     */
    private View viewProdSelect;
    private TextView tvColProdSelect;
    private SkladMoovItem skladMoovItemSelect;
    private MainActivity mainActivity;
    /**
     * Item whose stock limit pressNumButton passes to makeMoove on enter; set by showInputCol.
     */
    private SkladMoovItem productSelect;
    private Context context;

    public SkladMoovFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context=mainActivity.getApplicationContext();
        //получаем список продуктов и их остатков
        listProd = Sklad.getListProduct(mainActivity.numerator.getNumSkladSelect(), context);
        //делаем список продуков продавца
        this.products=new ArrayList<>();
        if (listProd.length() > 0) {
            // Which product lookup runs depends on the cafe's scheck flag, the same flag that
            // makes makeMoove cap quantities by stock.
            if (mainActivity.cafeInfo.getScheck()) {
                this.products = Product.getListByListCheck(context, listProd);
            }else {
                this.products = Product.getListByList(context, listProd);
            }
        }

        //получаем список продуктов и их количеств
        this.skladItems=SkladMoovItem.getListBySklad(context, mainActivity.numerator.getNumSkladSelect());

        //Собираем список skladMoovItems
        skladMoovItems = new ArrayList<>();
        if (products.size() > 0) {
            for (Product product : products) {
                SkladMoovItem skladMoovItem = new SkladMoovItem();
                skladMoovItem.setPid(product.getIdprod());
                skladMoovItem.setSid(mainActivity.numerator.getNumSkladSelect());
                skladMoovItem.setName(product.getProd()+", "+product.getUnit());
                skladMoovItem.setUnit(product.getUnit());
                // colsklad is the product's remaining stock; col, the quantity to move, starts at
                // zero unless a saved row overrides it below.
                skladMoovItem.setColsklad(product.getCol_prod());
                skladMoovItem.setCol(0);
                if(skladItems.size()>0){
                    for (SkladMoovItem skladItem:skladItems){
                        // Matching is by pid string; if several saved rows share a pid, the last
                        // one wins, and a product with no saved row keeps col 0.
                        if(product.getIdprod().toString().equals(skladItem.getPid().toString())){
                            skladMoovItem.setCol(skladItem.getCol());
                        }
                    }
                }
                skladMoovItems.add(skladMoovItem);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sklad, container, false);
        ltInflater=inflater;

        // The button only reacts when at least one saved sitem row has mcol above zero, so an
        // empty movement is never sent.
        mainActivity.fab.setOnClickListener((View v) -> {
            if(SkladMoovItem.getListForSend(context).size()>0) {
                sendMessage("send skladmoov");
            }
        });
        mainActivity.fab.setImageResource(R.drawable.ic_action_backup);
        mainActivity.fab.show();

        linSklad=view.findViewById(R.id.linSklad);
        tvSkladText=view.findViewById(R.id.tvSkladText);
        tvSkladText.setText("перемещение");

        // The first row, inflated from the same layout as the items, acts as the column header.
        View viewList = ltInflater.inflate(R.layout.plan_item, linSklad, false);
        viewList.setBackgroundColor(getResources().getColor(R.color.tabHead));

        TextView tvIngradientName =viewList.findViewById(R.id.tvIngradientName);
        TextView tvColKarta =viewList.findViewById(R.id.tvColKarta);
        TextView tvColSklad=viewList.findViewById(R.id.tvColSklad);

        tvIngradientName.setText("наименование");
        tvIngradientName.setTypeface(tvIngradientName.getTypeface(), Typeface.BOLD);
        tvColKarta.setText("передать");
        tvColKarta.setTypeface(tvColKarta.getTypeface(), Typeface.BOLD);
        tvColSklad.setText("остаток");
        tvColSklad.setTypeface(tvColSklad.getTypeface(), Typeface.BOLD);

        linKeyboard =view.findViewById(R.id.linKeyboard);
        // The keypad stays hidden until a row tap opens it.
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

        linSklad.addView(viewList);

        for (int i=0;i<skladMoovItems.size();i++){
            SkladMoovItem item=skladMoovItems.get(i);
            Integer col=item.getCol();

            View viewItem = ltInflater.inflate(R.layout.plan_item, linSklad, false);
            TextView tvItemName=viewItem.findViewById(R.id.tvIngradientName);
            TextView tvItemCol=viewItem.findViewById(R.id.tvColKarta);
            TextView tvItemSklad=viewItem.findViewById(R.id.tvColSklad);

            tvItemName.setText(item.getName());
            tvItemCol.setText(col.toString());
            tvItemSklad.setText(item.getColsklad().toString());

            // Rows with negative stock are shown red and get no click listener, so they cannot be
            // picked for moving.
            if(item.getColsklad()<0){
                viewItem.setBackgroundColor(getResources().getColor(R.color.lightRed));
            }else {
                // Orange marks rows that already have a quantity; the others alternate between two
                // row colours by index.
                if (item.getCol() > 0) {
                    viewItem.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                } else {
                    if (i % 2 == 0) {
                        viewItem.setBackgroundColor(getResources().getColor(R.color.tabRow1));
                    } else {
                        viewItem.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                    }
                }

                // The lambda captures this row's view, label and item, so each tap selects its own
                // row.
                viewItem.setOnClickListener((View v) -> {
                            viewProdSelect=viewItem;
                            tvColProdSelect=tvItemCol;
                            skladMoovItemSelect=item;
                            showInputCol(item);
                        });
            }

            linSklad.addView(viewItem);
        }
        return view;
    }

    private void  pressNumButton(String nuber){
        // del drops the last digit; with one digit or none left, the text becomes empty.
        if (nuber.equals("del")) {
            if (this.inputText.length() > 1) {
                inputText = inputText.substring(0, inputText.length() - 1);
            } else {
                inputText = "";
            }
            etAmount.setText(inputText);
        } else if (nuber.equals("enter")) {
            // An empty entry is passed as -1, which makeMoove treats like zero and so resets the
            // row's quantity.
            if (inputText.length() > 0) {
                makeMoove(Integer.valueOf(inputText),productSelect.getColsklad());
            } else {
                makeMoove(-1,productSelect.getColsklad());
            }
            inputText = "";
            etAmount.setText("");
            linKeyboard.setVisibility(View.GONE);
            mainActivity.fab.show();
        }else {
            // Once the entry is exactly "0" no digit is appended, which blocks leading zeros, and
            // length is capped at Constants.KEYPAD_DIGITS; for example "0" then "5" stays "0",
            // while "1" then "5" gives "15".
            if (!inputText.equals("0") && inputText.length() < Constants.KEYPAD_DIGITS) {
                inputText = inputText + nuber;
                etAmount.setText(inputText);
            }
        }
    }

    public void activateKeyboard(String name) {
        // The floating button stays hidden while the keypad is open; enter shows it again.
        mainActivity.fab.hide();
        inputText ="";
        linKeyboard.setVisibility(View.VISIBLE);
        tvTextMessage.setText(name);
    }

    public void hideKeyboard() {
        inputText ="";
        linKeyboard.setVisibility(View.GONE);
    }

    public void createCheck(){
        // The receipt is only built when the cafe's ticket flag is set and the receipt printer has
        // an address; the stock deduction below runs in every case.
        if(mainActivity.cafeInfo.getTicket()) {
            //получаем принтер чека
            Printer printerCheck = Printer.getReceiptPrinter(context);
            if (printerCheck.getAddress() != null) {
                //очищаем содержимое
                printerCheck.clearCommandList();
                //печатаем чек
                printerCheck.initPrinterPos();
                printerCheck.setFont(0);

                Sklad sklad=new Sklad().getFromBase(mainActivity.numerator.getNumSkladSelect(),context);

                printerCheck.addText("------------------------------------------------\n", 0, "center");
                printerCheck.addText("Перемещение\n", 17, "center");
                printerCheck.addText("Дата: "+DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")+"\n", 0, "left");
                printerCheck.addText("Получатель: "+sklad.getName()+"\n", 0, "left");
                printerCheck.addText("------------------------------------------------\n", 0, "center");
                printerCheck.addText(" Наименование                            Кол-во \n", 0, "center");
                printerCheck.addText("------------------------------------------------\n", 0, "center");

                // Only rows with a quantity are printed, but numbering uses the list index, so
                // numbers can skip: items at index 0 and 2 print as "1." and "3.".
                for (int i = 0; i < skladMoovItems.size(); i++) {
                    SkladMoovItem skladMoovItem=skladMoovItems.get(i);
                    if(skladMoovItem.getCol()>0) {
                        String colName = String.valueOf(i + 1) + ". " + skladMoovItem.getName();
                        String colCheck = String.valueOf(skladMoovItem.getCol());
                        String promegCol = Printer.probelCheck(colCheck, 7);
                        // A line is 48 characters: the name is cut or padded to 41 and the last 7
                        // hold the quantity, with probelCheck's result placed before the number.
                        Integer x = 48 - 7;
                        if (colName.length() > x) {
                            colName = colName.substring(0, x);
                        } else {
                            colName = colName + Printer.probelCheck(colName, x);
                        }
                        colCheck = promegCol + colCheck+"\n";
                        printerCheck.addText(colName + colCheck, 0, "left");
                    }
                }
                printerCheck.addText("------------------------------------------------\n", 0, "center");

                printerCheck.addPrintCut();
                mainActivity.addPrinter(printerCheck);
            }
        }

        //списываем со склада и очищаем базу перемещений
        for (int i = 0; i < skladMoovItems.size(); i++) {
            // Each product's stored stock is reduced by its movement quantity, and rows with 0
            // change nothing; for example stock 12 and col 5 leave 7.
            SkladMoovItem skladMoovItem=skladMoovItems.get(i);
            Product product=new Product().getFromBase(skladMoovItem.getPid(), context);
            product.setCol_prod(product.getCol_prod()-skladMoovItem.getCol());
            product.saveToBase(context);
        }

        // Removes every pending row, including ones saved for other recipients, because clearBase
        // empties the whole sitem table.
        SkladMoovItem.clearBase(context);

    }

    public void showAlertOpenSmena(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Ошибка")
                .setMessage("Смена закрыта. Откройте смену.")
                .setPositiveButton("Да", (dialogInterface, i) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAlertBadCol(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Ошибка")
                .setMessage("Остаток на складе меньше введенного количества.")
                .setPositiveButton("Да", (dialogInterface, i) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showInputCol(SkladMoovItem sklinItem){
        // productSelect supplies the stock limit to makeMoove when enter is pressed.
        productSelect=sklinItem;
        mainActivity.productName=sklinItem.getName();
        //Проверяем открыта ли смена
        if (Smena.smenaIsOpen(mainActivity.numerator.getSmena(), context)) {
            // Items measured in "г" get their quantity from the host's weight reading, given the
            // product id and stock; other units use the keypad.
            if(sklinItem.getUnit().equals("г")){
                mainActivity.readWeightSkladMoove(sklinItem.getPid(), sklinItem.getColsklad());
            }else {
                activateKeyboard(mainActivity.productName + "\nколичество перемещения");
            }
        }else{
            showAlertOpenSmena();
        }
    }

    public void makeMoove(Integer col, Integer colMax){
        // Zero or a negative value (-1 from an empty entry) resets the selected item to 0 and
        // gives its row the first row colour.
        if(col>0){
            // With scheck set, the amount is added to the pending one but the total is capped at
            // colMax, the stock, and an amount above the stock alone is rejected; for example
            // pending 3, entered 4, stock 10 gives 7, pending 8 gives 10, and entered 12 shows the
            // alert.
            if(mainActivity.cafeInfo.getScheck()) {
                if (col <=colMax) {
                    if(skladMoovItemSelect.getCol()+col<colMax) {
                        colMax=skladMoovItemSelect.getCol()+col;
                    }
                    skladMoovItemSelect.setCol(colMax);
                    skladMoovItemSelect.saveToBase(context);

                    tvColProdSelect.setText(colMax.toString());
                    viewProdSelect.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                }else{
                    showAlertBadCol();
                }
            }else{
                // Without scheck there is no stock limit: the amount is simply added, so pending 3
                // plus 4 gives 7.
                col=skladMoovItemSelect.getCol()+col;
                skladMoovItemSelect.setCol(col);
                skladMoovItemSelect.saveToBase(context);

                tvColProdSelect.setText(col.toString());
                viewProdSelect.setBackgroundColor(getResources().getColor(R.color.lightOrange));
            }
        }else{
            skladMoovItemSelect.setCol(0);
            skladMoovItemSelect.saveToBase(context);

            tvColProdSelect.setText("0");
            viewProdSelect.setBackgroundColor(getResources().getColor(R.color.tabRow1));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails with a RuntimeException.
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
     * After onDetach has cleared the listener the command is dropped.
     */
    public void sendMessage(String command) {
        if (mListener != null) {
            mListener.onFragmentInteraction(command);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String command);
    }

}
