/*
 * Shows and edits one seller's incoming goods document: the header (document number and date), one
 * row per price entry with quantity, sum and expiry date, and a running total. Each entered value
 * is saved to the database at once. makeView builds the rows; a row click reaches itemClick, which
 * remembers that row's views and price and opens a bottom panel holding either a numeric keypad or
 * a date picker. The shared tipText field records which input the panel serves, and
 * inputKeyboardResult acts on it on Enter, chaining quantity, then sum, then expiry date. The
 * floating action button asks for one more sum and then sends "send sellerdoc" to the host;
 * createCheck builds a printed receipt.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;

public class SellerDocFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so events sent while the fragment is detached are
     * dropped.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Price entries of the selected seller, reloaded from the database in onCreate, makeView and
     * createCheck.
     */
    private ArrayList<SellerPrice> sellerPrices;

    private Button buttonClose, buttonClear, buttonEnter, buttonDel, buttonDot;
    private Button button1, button2, button3, button4, button5, button6, button7, button8, button9, button0;
    private EditText etNumDocSeller;
    private TextView tvDocSeller, tvDateDocSeller, tvSumDoc;
    Seller seller;
    /**
     * The price entry of the row being edited, set only by itemClick; every branch of
     * inputKeyboardResult except "dateDoc" and "nds" writes through it.
     */
    private SellerPrice sellerPriceEdit;
    private SellerPrice editPrice;
    /**
     * Document total in hundredths, shown as "%d.%02d", so 1250 appears as "12.50". The action
     * button only reacts while it is above zero.
     */
    private Integer summaDoc;

    /**
     * inputText is the keypad buffer. tipText names the input the bottom panel serves: "amount",
     * "summa", "date", "dateDoc" or "nds".
     */
    private String inputText, tipText;
    private LinearLayout linDocSeller;
    private View view;

    /**
     * colText, summaText and dateText belong to the row being edited and are replaced on every
     * itemClick; they stay null until a row is clicked.
     */
    private TextView colText, summaText, dateText, tvTextMessage, etDateEnd, etAmount;
    /**
     * editLinear is the whole edited row, whose background checkColorLine recolors.
     */
    private LinearLayout linBottom, linKeyboard, linDate, linEnter, editLinear;

    private Context context;
    private Personal personal;
    private MainActivity mainActivity;
    private DatePicker picker;
    private LayoutInflater ltInflater;

    private Calendar dateAndTime;

    /**
     * True when the activity's numerator holds a seller number above zero; without one no rows are
     * built and seller stays null.
     */
    private Boolean sellerSelected;

    public SellerDocFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept here because onCreateView and the handlers use its fab and
        // numerator after onCreate has run.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        // The staff member loaded here is printed as the receiver in createCheck.
        personal = new Personal().getFromBase(mainActivity.numerator.getIdpers(), context);
        if (mainActivity.numerator.getNumSellerSelect() > 0) {
            sellerSelected = true;
        } else {
            sellerSelected = false;
        }
        if (sellerSelected) {
            seller = new Seller().getFromBase(mainActivity.numerator.getNumSellerSelect(), context);
            sellerPrices = SellerPrice.getFromBaseList(context, mainActivity.numerator.getNumSellerSelect());
            summaDoc = SellerPrice.sumSellerDoc(context, seller.getSid());
        }
        else {
            // With no seller selected the total stays zero, so the action button set up in
            // onCreateView does nothing.
            summaDoc = 0;
        }
        dateAndTime = Calendar.getInstance();
        inputText = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_seller_doc, container, false);
        // The action button opens the "nds" input only when the document has a non-zero total; its
        // Enter then ends in onButtonPressed("send sellerdoc").
        mainActivity.fab.setOnClickListener((v) -> {
            if (summaDoc > 0) {
                tipText = "nds";
                switchKeyboard("c\u0443\u043c\u043c\u0430 \u041d\u0414\u0421");
            }
        });
        mainActivity.fab.setImageResource(R.drawable.ic_action_backup);
        mainActivity.fab.show();

        tvDocSeller = view.findViewById(R.id.tvDocSeller);
        etNumDocSeller = view.findViewById(R.id.etNumDocSeller);
        tvDateDocSeller = view.findViewById(R.id.tvDateDocSeller);
        tvSumDoc = view.findViewById(R.id.tvSumDoc);

        linDocSeller = view.findViewById(R.id.linDocSeller);

        ltInflater = inflater;

        linBottom = view.findViewById(R.id.linBottom);
        linKeyboard = view.findViewById(R.id.linKeyboard);
        linEnter = view.findViewById(R.id.linEnter);
        linDate = view.findViewById(R.id.linDate);
        // The input panel starts hidden; switchKeyboard shows it, and hideKeyboard or Enter hide
        // it again.
        linBottom.setVisibility(View.GONE);

        button0 = view.findViewById(R.id.button0);
        button1 = view.findViewById(R.id.button1);
        button2 = view.findViewById(R.id.button2);
        button3 = view.findViewById(R.id.button3);
        button4 = view.findViewById(R.id.button4);
        button5 = view.findViewById(R.id.button5);
        button6 = view.findViewById(R.id.button6);
        button7 = view.findViewById(R.id.button7);
        button8 = view.findViewById(R.id.button8);
        button9 = view.findViewById(R.id.button9);

        button0.setOnClickListener((v) -> pressNumButton("0"));
        button1.setOnClickListener((v) -> pressNumButton("1"));
        button2.setOnClickListener((v) -> pressNumButton("2"));
        button3.setOnClickListener((v) -> pressNumButton("3"));
        button4.setOnClickListener((v) -> pressNumButton("4"));
        button5.setOnClickListener((v) -> pressNumButton("5"));
        button6.setOnClickListener((v) -> pressNumButton("6"));
        button7.setOnClickListener((v) -> pressNumButton("7"));
        button8.setOnClickListener((v) -> pressNumButton("8"));
        button9.setOnClickListener((v) -> pressNumButton("9"));

        buttonDel = view.findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener((v) -> pressNumButton("del"));
        buttonDot = view.findViewById(R.id.buttonDot);
        buttonDot.setOnClickListener((v) -> pressNumButton("dot"));
        buttonEnter = view.findViewById(R.id.buttonEnter);
        // Enter commits the buffer according to tipText. Digits, delete and dot only edit the
        // buffer.
        buttonEnter.setOnClickListener((v) -> inputKeyboardResult());
        tvTextMessage = view.findViewById(R.id.tvTextMessage);
        etAmount = view.findViewById(R.id.etAmount);
        picker = view.findViewById(R.id.datePicker1);

        buttonClear = view.findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear acts only for the two date inputs: "dateDoc" wipes and saves the document
                // date, "date" wipes and saves the edited row's expiry date. Any other tipText
                // leaves everything as it was.
                switch (tipText) {
                    case "dateDoc":
                        inputText = "";
                        tvDateDocSeller.setText("");
                        tvDateDocSeller.setBackgroundColor(getResources().getColor(R.color.menuBack));
                        seller.setDatedoc("");
                        seller.saveToBase(context);
                        break;
                    case "date":
                        inputText = "";
                        dateText.setText("");
                        sellerPriceEdit.setRdate("");
                        sellerPriceEdit.saveToBase(context);
                        dateText.setBackgroundColor(getResources().getColor(R.color.menuBack));
                        break;
                }
            }
        });

        buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener((v) -> hideKeyboard());

        makeView();
        return view;
    }


    /**
     * Edits the keypad buffer and mirrors it in etAmount. Only Enter gives the buffer a meaning.
     */
    private void pressNumButton(String key) {
        if (key.equals("del")) {
            // Delete drops the last character; on a one-character or empty buffer it leaves "".
            if (inputText.length() > 1) {
                inputText = inputText.substring(0, inputText.length() -1 );
            }
            else
                inputText = "";
            etAmount.setText(inputText);
        }
        else if (key.equals("dot")) {
            // A dot is added only once and never as the first character, so "12" becomes "12." and
            // a second dot is ignored.
            if (inputText.indexOf(".") < 0 && inputText.length() > 0)
                inputText = inputText + ".";
            etAmount.setText(inputText);
        }
        else {
            // No digit may follow a lone "0", and the buffer stops growing at
            // Constants.KEYPAD_DIGITS characters. So "0" then "5" stays "0", but "0", dot, "5"
            // gives "0.5".
            if (!inputText.equals("0") && inputText.length() < Constants.KEYPAD_DIGITS) {
                inputText = inputText + key;
                etAmount.setText(inputText);
            }
        }
    }

    private void inputKeyboardResult() {
        // The panel is hidden and the action button shown first; the "amount", "summa" and "nds"
        // branches reopen the panel through switchKeyboard.
        etAmount.setText("");
        linBottom.setVisibility(View.GONE);
        mainActivity.fab.show();
        switch (tipText) {
            case "amount":
                // A non-empty, non-"0" quantity is stored. An empty or "0" one resets the row's
                // quantity, sum and expiry date to empty.
                if (inputText.length() > 0 && !inputText.equals("0")) {
                    colText.setText(inputText);
                    sellerPriceEdit.setCol(Integer.valueOf(inputText));
                    // The sum is price times quantity divided by getPricecol, with the product
                    // taken as long. Example: price 15000, quantity 250, pricecol 1000 gives
                    // 15000*250/1000 = 3750, shown as "37.50".
                    sellerPriceEdit.setSumma((int) ((long) sellerPriceEdit.getPrice() * sellerPriceEdit.getCol() / sellerPriceEdit.getPricecol()));
                    summaText.setText(String.format("%d.%02d", sellerPriceEdit.getSumma() / 100,
                            sellerPriceEdit.getSumma() % 100));
                    sellerPriceEdit.saveToBase(context);
                    updateSummaDoc();
                } else {
                    sellerPriceEdit.setCol(0);
                    sellerPriceEdit.setSumma(0);
                    sellerPriceEdit.setRdate("");
                    summaText.setText("");
                    colText.setText("");
                    dateText.setText("");
                    sellerPriceEdit.saveToBase(context);
                    updateSummaDoc();
                }
                // After the quantity the keypad moves straight on to the row's sum, prefilled by
                // the calculation above but open to overwrite.
                tipText = "summa";
                checkColorLine();
                switchKeyboard("введите сумму\n" + sellerPriceEdit.getName());
                break;
            case "summa":
                // Converts the typed amount to hundredths ("12" -> 1200, "12.5" -> 1250, "12." ->
                // 1200); a malformed one ("1.234") converts to "" and leaves the sum as it was.
                if (inputText.length() > 0 && MainActivity.stringToMoney(inputText).length() > 0) {
                    Integer sum = Integer.valueOf(MainActivity.stringToMoney(inputText));
                    // A sum entered as zero also clears the quantity, so the row counts as
                    // unfilled again.
                    if (sum != 0) {
                        sellerPriceEdit.setSumma(sum);
                        summaText.setText(String.format("%d.%02d", sum / 100, sum % 100));
                        sellerPriceEdit.saveToBase(context);
                        updateSummaDoc();
                    }
                    else {
                        sellerPriceEdit.setCol(0);
                        sellerPriceEdit.setSumma(0);
                        summaText.setText("");
                        sellerPriceEdit.saveToBase(context);
                        editLinear.setBackgroundColor(getResources().getColor(R.color.menuBack));
                        summaText.setBackgroundColor(getResources().getColor(R.color.menuBack));
                        updateSummaDoc();
                    }
                }
                // The date picker for the expiry date follows the sum in every case, even when the
                // sum was empty or malformed.
                tipText = "date";
                checkColorLine();
                switchKeyboard("введите срок годности\n" + sellerPriceEdit.getName());
                break;
            case "date":
                // The picker's month is zero-based, hence +1. Parts are joined without zero
                // padding, so day 5 with month index 2 gives "5.3." followed by the year.
                inputText = picker.getDayOfMonth() + "." + (picker.getMonth() + 1) + "." + picker.getYear();
                if (inputText.length() > 0) {
                    sellerPriceEdit.setRdate(inputText);
                    sellerPriceEdit.saveToBase(context);
                    dateText.setText(inputText);
                    dateText.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                }
                else {
                    sellerPriceEdit.setRdate("");
                    sellerPriceEdit.saveToBase(context);
                    dateText.setBackgroundColor(getResources().getColor(R.color.menuBack));
                }
                // Closes the chain: no switchKeyboard follows, so the panel stays hidden after
                // Enter.
                checkColorLine();
                break;
            case "dateDoc":
                // Same day.month.year text as for the row date, stored on the seller as the
                // document date.
                inputText = picker.getDayOfMonth() + "." + (picker.getMonth() + 1) + "." + picker.getYear();
                tvDateDocSeller.setText(inputText);
                seller.setDatedoc(inputText);
                seller.saveToBase(context);
                break;
            case "nds":
                // The value is first reset to 0, so an empty entry sends the document with 0.
                seller.setNds(0);
                if (inputText.length() > 0) {
                    // A malformed sum converts to "": the VAT is asked again and nothing is sent.
                    if (MainActivity.stringToMoney(inputText).length() == 0) {
                        switchKeyboard("c\u0443\u043c\u043c\u0430 \u041d\u0414\u0421");
                        break;
                    }
                    seller.setNds(Integer.valueOf(MainActivity.stringToMoney(inputText)));
                }
                onButtonPressed("send sellerdoc");
                break;
        }
    }

    /**
     * Opens the input panel for the current tipText and empties the buffer, so every prompt starts
     * blank. Callers must set tipText before calling.
     */
    private void switchKeyboard(String message) {
        mainActivity.fab.hide();
        linBottom.setVisibility(View.VISIBLE);
        inputText = "";
        tvTextMessage.setText(message);
        switch (tipText) {
            // Quantity is whole units, so the dot key is hidden but keeps its place in the layout.
            case "amount":
                linDate.setVisibility(View.GONE);
                linKeyboard.setVisibility(View.VISIBLE);
                buttonDot.setVisibility(View.INVISIBLE);
                buttonClose.setVisibility(View.GONE);
                buttonClear.setVisibility(View.GONE);
                etAmount.setVisibility(View.VISIBLE);
                break;
            case "summa":
            case "nds":
                linDate.setVisibility(View.GONE);
                linKeyboard.setVisibility(View.VISIBLE);
                buttonDot.setVisibility(View.VISIBLE);
                buttonClose.setVisibility(View.GONE);
                buttonClear.setVisibility(View.GONE);
                etAmount.setVisibility(View.VISIBLE);
                break;
            // Both date inputs swap the keypad for the date picker and offer Close and Clear
            // instead of a number field.
            case "date":
            case "dateDoc":
                linDate.setVisibility(View.VISIBLE);
                linKeyboard.setVisibility(View.GONE);
                buttonClose.setVisibility(View.VISIBLE);
                buttonClear.setVisibility(View.VISIBLE);
                etAmount.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Closes the panel and drops whatever was typed, without saving it.
     */
    public void hideKeyboard() {
        inputText = "";
        linBottom.setVisibility(View.GONE);
    }

    private void updateSummaDoc() {
        // The total is recomputed from the database for the seller's sid rather than adjusted in
        // memory, so it always matches the saved rows. It needs seller to be loaded.
        summaDoc = SellerPrice.sumSellerDoc(context, seller.getSid());
        tvSumDoc.setText(String.format("%d.%02d", summaDoc / 100, summaDoc % 100) + " р.");
    }

    /**
     * Marks the edited row green only when both quantity and sum are set, and each of the three
     * fields green when that field has a value.
     */
    private void checkColorLine() {
        if (sellerPriceEdit.getCol() > 0 && sellerPriceEdit.getSumma() > 0) {
            editLinear.setBackgroundColor(getResources().getColor(R.color.lightGreen));
        }
        else if (sellerPriceEdit.getCol() > 0) {
            editLinear.setBackgroundColor(getResources().getColor(R.color.menuBack));
        }
        else {
            editLinear.setBackgroundColor(getResources().getColor(R.color.menuBack));
        }
        if (sellerPriceEdit.getCol() == 0) {
            colText.setBackgroundColor(getResources().getColor(R.color.menuBack));
        }
        else {
            colText.setBackgroundColor(getResources().getColor(R.color.lightGreen));
        }
        if (sellerPriceEdit.getSumma() == 0) {
            summaText.setBackgroundColor(getResources().getColor(R.color.menuBack));
        }
        else {
            summaText.setBackgroundColor(getResources().getColor(R.color.lightGreen));
        }
        if (sellerPriceEdit.getRdate().length() == 0) {
            dateText.setBackgroundColor(getResources().getColor(R.color.menuBack));
        }
        else {
            dateText.setBackgroundColor(getResources().getColor(R.color.lightGreen));
        }
    }
    /**
     * Picks the field to open. A click on the quantity, or any click while the quantity is 0,
     * opens "amount". Otherwise a click on the sum, or a zero sum, opens "summa". A click on the
     * date always opens "date". Example: quantity 3, sum 0, name clicked gives "summa"; sum
     * clicked with quantity 0 gives "amount".
     */
    private void selectEditedParametr(String parametr) {
        String message = sellerPriceEdit.getName() + "\nколичество";
        tipText = "amount";
        if (sellerPriceEdit.getCol() == 0 || parametr.equals("amount")) {
            tipText = "amount";
        }
        else if (sellerPriceEdit.getSumma() == 0 || parametr.equals("summa")) {
            message = sellerPriceEdit.getName() + "\nсумма";
            tipText = "summa";
        }
        if (parametr.equals("date")) {
            message = sellerPriceEdit.getName() + "\nсрок годности";
            tipText = "date";
        }
        switchKeyboard(message);
    }

    /**
     * A row click (SellerDocClickListener): makes the row the edited one and opens the field that
     * was clicked; a click on the name or price opens the first unfilled field.
     */
    public void itemClick(LinearLayout layout, TextView col, TextView summa, TextView date, SellerPrice price, View clicked) {
        editLinear = layout;
        colText = col;
        summaText = summa;
        dateText = date;
        sellerPriceEdit = price;
        // Maps the clicked view to a field name by identity; the name and price views give "".
        selectEditedParametr(clicked == col ? "amount" : clicked == summa ? "summa" : clicked == date ? "date" : "");
    }

    public void makeView() {
        // Re-reads the selection, so a call after the numerator changes shows the newly selected
        // seller.
        if (mainActivity.numerator.getNumSellerSelect() > 0) {
            sellerSelected = true;
        } else {
            sellerSelected = false;
        }
        if (sellerSelected) {
            seller = new Seller().getFromBase(mainActivity.numerator.getNumSellerSelect(), context);
            sellerPrices = SellerPrice.getFromBaseList(context, mainActivity.numerator.getNumSellerSelect());

            // Old rows are removed before rebuilding, so repeated calls don't duplicate them.
            linDocSeller.removeAllViews();
            View item;

            tvDocSeller.setText(seller.getName());
            etNumDocSeller.setText(seller.getNumdoc());
            tvDateDocSeller.setText(seller.getDatedoc());

            // Every change to the number field is saved to the seller at once; no separate save
            // step exists.
            etNumDocSeller.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    seller.setNumdoc(String.valueOf(etNumDocSeller.getText()));
                    seller.saveToBase(context);
                }
            });

            tvDateDocSeller.setOnClickListener((v) -> {
                tipText = "dateDoc";
                switchKeyboard("введите дату документа");
            });

            updateSummaDoc();
            // Rows are built only when the seller has price entries; otherwise the list stays
            // empty.
            if (sellerPrices.size() >0) {
                for (SellerPrice price: sellerPrices) {
                    item = ltInflater.inflate(R.layout.seller_doc_item, linDocSeller, false);

                    LinearLayout linDocItem = item.findViewById(R.id.linDocItem);
                    TextView tvSellerProductName = item.findViewById(R.id.tvSellerProductName);
                    TextView tvSellerProductPrice = item.findViewById(R.id.tvSellerProductPrice);
                    TextView tvDocProductCol = item.findViewById(R.id.tvDocProductCol);
                    TextView tvDocProductSumma = item.findViewById(R.id.tvDocProductSumma);
                    TextView tvDateReal = item.findViewById(R.id.tvDateReal);

                    tvSellerProductName.setText(price.getName());
                    tvSellerProductPrice.setText(String.format("%d.%02d", price.getPrice() / 100, price.getPrice() % 100));
                    // Rows with a quantity start green. checkColorLine refines the colors only
                    // after an edit.
                    if (price.getCol() > 0) {
                        tvDocProductCol.setText(price.getCol().toString());
                        linDocItem.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                    }
                    if (price.getSumma() > 0) {
                        tvDocProductSumma.setText(String.format("%d.%02d", price.getSumma() / 100, price.getSumma() % 100));
                    }
                    // One listener per row, carrying that row's views and price, serves all five
                    // clickable fields. itemClick tells them apart by the clicked view.
                    SellerDocClickListener click = new SellerDocClickListener(this, linDocItem, tvDocProductCol, tvDocProductSumma, tvDateReal, price);
                    tvSellerProductName.setOnClickListener(click);
                    tvSellerProductPrice.setOnClickListener(click);
                    tvDocProductCol.setOnClickListener(click);
                    tvDocProductSumma.setOnClickListener(click);
                    if (price.getRdate().length() > 0) {
                        tvDateReal.setText(price.getRdate());
                    }
                    tvDateReal.setOnClickListener(click);

                    linDocSeller.addView(item);
                }

                // One more row, with no texts or listeners set, is added after the last entry.
                item = ltInflater.inflate(R.layout.seller_doc_item, linDocSeller, false);
                linDocSeller.addView(item);

            }
        }
    }

    /**
     * Builds the receipt only when the receipt printer has an address; otherwise nothing happens.
     * The finished command list is handed to the activity through addPrinter.
     */
    public void createCheck() {
        Printer printer = Printer.getReceiptPrinter(context);
        if (printer.getAddress() != null) {
            printer.clearCommandList();
            printer.initPrinterPos();
            printer.setFont(0);

            seller = new Seller().getFromBase(mainActivity.numerator.getNumSellerSelect(), context);
            // An empty document date becomes today's date and an empty number becomes "б/н". These
            // changes are only printed; no saveToBase is called here.
            if (seller.getDatedoc().length() == 0) seller.setDatedoc(DateUtils.getCurrentDate("dd.MM.yyyy"));
            if (seller.getNumdoc().length() == 0) seller.setNumdoc("б/н");

            sellerPrices = SellerPrice.getFromBaseList(context, mainActivity.numerator.getNumSellerSelect());
            summaDoc = SellerPrice.sumSellerDoc(context, seller.getSid());

            printer.addText("------------------------------------------------\n", 0, "center");
            printer.addText("Поступление\n", 17, "center");
            printer.addText(seller.getName() + " " + seller.getPhone() + "\n", 0, "center");
            printer.addText("по накладной " + seller.getNumdoc() + " от " + seller.getDatedoc() + "\n", 0, "center");
            printer.addText("Принял: " + personal.getLastName() + "\n", 0, "left");
            printer.addText("------------------------------------------------\n", 0, "center");
            printer.addText(" Наименование                   Кол-во    Сумма \n", 0, "center");
            printer.addText("------------------------------------------------\n", 0, "center");
            // Only rows with a quantity are printed, but numbering follows the list index, so with
            // entries 1 and 3 filled the receipt shows "1." and "3.".
            for (int i = 0; i < sellerPrices.size(); i++) {
                SellerPrice price = sellerPrices.get(i);
                if (price.getCol() > 0) {
                    String probel;
                    String textName = String.valueOf(i + 1) + ". " + price.getName();
                    String textCol, textSumma;
                    textCol = String.valueOf(price.getCol());
                    textSumma = String.format("%d.%02d", price.getSumma() / 100, price.getSumma() % 100);
                    // The 48-character line splits into 32 characters of name, 7 of quantity and 9
                    // of sum. A longer name is cut to 32. The count and sum get
                    // Printer.probelCheck's string in front, and a shorter name gets it after.
                    Integer summaX = 9;
                    Integer colX = 7;
                    Integer nameX = 48 - colX - summaX;
                    probel = Printer.probelCheck(textSumma, summaX);
                    textSumma = probel + textSumma;
                    probel = Printer.probelCheck(textCol, colX);
                    textCol = probel + textCol;
                    if (textName.length() > nameX) {
                        textName = textName.substring(0, nameX);
                    }
                    else {
                        textName = textName + Printer.probelCheck(textName, nameX);
                    }
                    textName = textName + textCol + textSumma + "\n";
                    printer.addText(textName, 0, "left");
                }
            }
            String itogoDoc, vsegoText;
            vsegoText = "СУММА: ";
            // The printed total comes from seller.getSumdoc rather than the summaDoc just
            // computed.
            itogoDoc = String.format("%d.%02d", seller.getSumdoc(context) / 100, seller.getSumdoc(context) % 100);
            vsegoText = vsegoText + Printer.probelCheck(vsegoText + itogoDoc, 14) + itogoDoc + "\n";

            printer.addText("------------------------------------------------\n", 0, "center");
            printer.addText(vsegoText, 17, "right");
            printer.addText("------------------------------------------------\n", 0, "center");

            printer.addPrintCut();

            mainActivity.addPrinter(printer);
        }
    }

    /**
     * Forwards a message to the host activity; nothing is sent while the fragment is detached.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
     * Implemented by the hosting activity to receive events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
