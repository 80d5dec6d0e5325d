/*
 * Shows a write-off screen: the user picks a product group and sees each product's pending
 * write-off and stock. Products are loaded in onCreate and split into per-type lists, and
 * reloadView draws the chosen list as rows. A row click stores productSelect, then either opens
 * the on-screen keypad or, for gram items, calls MainActivity.readWeightWriteOff. On enter,
 * pressNumButton passes the typed value to makeWriteOff. makeWriteOff saves the new col_wroff,
 * reloads the lists through rescanProducts and redraws the same group. The floating button
 * forwards "send writeoff" to the host's listener.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class WriteOffFragment extends Fragment {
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

    private LinearLayout linKeyboard;
    private TextView tvTextMessage;
    private TextView etAmount;

    private MainActivity mainActivity;
    /**
     * Current group code: "0" to "3" for a product list, or "4" for the group-selection screen;
     * reloadView overwrites it on every call.
     */
    public String tip;
    /**
     * Digits typed on the keypad. It stays null until activateKeyboard or hideKeyboard sets it to
     * an empty string, and the keypad starts hidden so it is opened before any key press.
     */
    private String inputText;
    /**
     * Product from the last clicked row; on enter, pressNumButton reads its id and stock.
     */
    private Product productSelect;

    private TextView tvSkladText;
    private LayoutInflater ltInflater;

    private LinearLayout linSklad;

    /**
     * Per-type lists split from allProducts by getTip. A product whose tip is outside "0" to "3"
     * appears only in allProducts and is never listed.
     */
    private ArrayList<Product> products;
    private ArrayList<Product> polufabs;
    private ArrayList<Product> materials;
    private ArrayList<Product> materials2;
    /**
     * Refers to whichever group list reloadView is showing; it is the same list object, not a
     * copy.
     */
    private ArrayList<Product> showprods;
    private ArrayList<Product> allProducts;

    private View view;
    private Context context;

    public WriteOffFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a MainActivity, because this fragment uses its cafeInfo, fab,
        // numerator, productName and weighing call.
        mainActivity = (MainActivity)getActivity();
        context = mainActivity.getApplicationContext();

        ltInflater = getLayoutInflater();

        // getScheck chooses between getFromBaseListCheck and getFromBaseList; rescanProducts
        // repeats the same choice, so the first load and later reloads agree.
        if (mainActivity.cafeInfo.getScheck()) { //контрольные весы
            allProducts = Product.getFromBaseListCheck(context);
        } else {
            allProducts = Product.getFromBaseList(context);
        }

        // таблица полей
        products = new ArrayList<>();
        polufabs = new ArrayList<>();
        materials = new ArrayList<>();
        materials2 = new ArrayList<>();
        showprods = new ArrayList<>();

        tip = "4"; // тип позиции: все

        for (Product p : allProducts) {
            // смотрим тип позиции
            switch (p.getTip())
            {
                case "0": products.add(p); break;
                case "1": materials.add(p); break;
                case "2": polufabs.add(p); break;
                case "3": materials2.add(p); break;
                // типы позиций
                // 0 продукция на продажу
                // 1 сырье
                // 2 полуфабрикаты
                // 3 дополнительные материалы (одноразовая посуда)
                // 4 все продукты разом
            }

        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sklad, container, false);

        ltInflater = inflater;

        tvSkladText = view.findViewById(R.id.tvSkladText);
        tvSkladText.setText("списание");

        linSklad = view.findViewById(R.id.linSklad);

        // создаем кнопки групп продуктов

        createButtons();

        // скрываем клавиатуру
        linKeyboard = view.findViewById(R.id.linKeyboard);
        // The keypad stays hidden until a row click calls activateKeyboard, and pressNumButton
        // hides it again after enter.
        linKeyboard.setVisibility(View.GONE);

        buttonDel = view.findViewById(R.id.buttonDel);

        button0 = view.findViewById(R.id.button0);
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("0");
            }
        });
        button1 = view.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("1");
            }
        });
        button2 = view.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("2");
            }
        });
        button3 = view.findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("3");
            }
        });
        button4 = view.findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("4");
            }
        });
        button5 = view.findViewById(R.id.button5);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("5");
            }
        });
        button6 = view.findViewById(R.id.button6);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("6");
            }
        });
        button7 = view.findViewById(R.id.button7);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("7");
            }
        });
        button8 = view.findViewById(R.id.button8);
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("8");
            }
        });
        button9 = view.findViewById(R.id.button9);
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressNumButton("9");
            }
        });

        buttonDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pressNumButton("del");
            }
        });

        buttonEnter = view.findViewById(R.id.buttonEnter);

        buttonEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pressNumButton("enter");
            }
        });

        tvTextMessage = view.findViewById(R.id.tvTextMessage);
        etAmount = view.findViewById(R.id.etAmount);

        // The floating button is rebound each time the view is created. Its click only forwards
        // the fixed string "send writeoff" to the host's listener, and reloadView hides or shows
        // the button depending on the screen.
        mainActivity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage("send writeoff");
            }
        });
        mainActivity.fab.setImageResource(R.drawable.ic_action_backup);

        mainActivity.fab.show();


        return view;
    }

private void pressNumButton(String numkey){
        // Delete drops the last digit: "12" becomes "1", and "1" becomes the empty string.
        if (numkey.equals("del")) {
            if (inputText.length() > 1) {
                inputText = inputText.substring(0, inputText.length() - 1);
            } else {
                inputText = "";
            }
            etAmount.setText(inputText);
        } else if (numkey.equals("enter")) {
            if (inputText.length() > 0) {
                makeWriteOff(productSelect.getIdprod(), Integer.valueOf(inputText), productSelect.getCol_prod());
            } else {
                makeWriteOff(productSelect.getIdprod(), -1, productSelect.getCol_prod());
            }
            inputText = "";
            etAmount.setText(inputText);
            linKeyboard.setVisibility(View.GONE);
        } else {
            // A lone "0" blocks further digits, so typing "0" then "5" leaves "0" and no leading
            // zeros form; input also stops at Constants.KEYPAD_DIGITS characters.
            if (!(inputText.equals("0")) && inputText.length() < Constants.KEYPAD_DIGITS) {
                inputText = inputText + numkey;
                etAmount.setText(inputText);
            }
        }
    }

// ввод количества с цифровой клавиатуры
public void activateKeyboard(String mestext) {
        // The floating button is hidden while the keypad is open; reloadView shows it again only
        // on the group-selection screen.
        mainActivity.fab.hide();
        inputText = "";
        linKeyboard.setVisibility(View.VISIBLE);
        tvTextMessage.setText(mestext);

}

public void hideKeyboard() {
        inputText = "";
        linKeyboard.setVisibility(View.GONE);
}

/**
 * Inflates the four group buttons into linSklad, and each button passes its tip code to
 * reloadView. The polufab button maps to "2" and the first material button to "1", matching the
 * split in onCreate.
 */
private void createButtons(){

    View item = ltInflater.inflate(R.layout.sklad_category_list, linSklad, false);

    Button btProduct = item.findViewById(R.id.btProduct);
    Button btPolufab = item.findViewById(R.id.btPolufab);
    Button btMaterial = item.findViewById(R.id.btMaterial);
    Button btMaterial2 = item.findViewById(R.id.btMaterial2);

    // создаем кнопки

    btProduct.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadView ("0");
        }
    });

    btPolufab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadView ("2");
        }
    });

    btMaterial.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadView ("1");
        }
    });

    btMaterial2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadView ("3");
        }
    });

    linSklad.addView(item);
    }

/**
 * Reloads products with the same scales choice as onCreate and rebuilds every group list, so the
 * redrawn rows show the col_wroff just saved. showprods is reset to an empty list until reloadView
 * assigns it again.
 */
private void rescanProducts() {

    // переформируем таблицы полей после внесения количеств по складу

    if (mainActivity.cafeInfo.getScheck()) { //контрольные весы
        allProducts = Product.getFromBaseListCheck(context);
    } else {
        allProducts = Product.getFromBaseList(context);
    }

    // продукты
    products = new ArrayList<>();
    polufabs = new ArrayList<>();
    materials = new ArrayList<>();
    materials2 = new ArrayList<>();
    showprods = new ArrayList<>();

    for (Product p : allProducts) {
        switch (p.getTip())
         {
            case "0": products.add(p); break;
            case "1": materials.add(p); break;
            case "2": polufabs.add(p); break;
            case "3": materials2.add(p); break;
         }
    }
}

/**
 * Redraws linSklad for the given group code. "4" restores the group buttons and the floating
 * button; any other code draws a header row and then one row per product in that group.
 */
public void reloadView(String tip) {
    this.tip = tip;

    // выбранной группы продуктов нет, перерисовываем вью
    if (tip.equals("4")) {
        tvSkladText.setText("списание");
        linSklad.removeAllViews();
        createButtons();
        mainActivity.fab.show();
    } else {
        mainActivity.fab.hide();
        linSklad.removeAllViews();

        View item = ltInflater.inflate(R.layout.plan_item, linSklad, false);
        // The header reuses the plan_item layout of the product rows so the columns line up; its
        // three cells label the name, the write-off and the stock.
        item.setBackgroundColor(getResources().getColor(R.color.tabHead));
        TextView tvIngradientName = item.findViewById(R.id.tvIngradientName);
        TextView tvColKarta = item.findViewById(R.id.tvColKarta);
        TextView tvColSklad = item.findViewById(R.id.tvColSklad);

        tvIngradientName.setText("наименование");
        tvIngradientName.setTypeface(tvIngradientName.getTypeface(), Typeface.BOLD);
        tvColKarta.setText("списать");
        tvColKarta.setTypeface(tvColKarta.getTypeface(), Typeface.BOLD);
        tvColSklad.setText("остаток");
        tvColSklad.setTypeface(tvColSklad.getTypeface(), Typeface.BOLD);

        linSklad.addView(item);

        // A code outside "0" to "3" leaves showprods and the title as they were. Right after
        // rescanProducts, that means only the header is drawn.
        switch (this.tip)
        {
            case "0": showprods = products;
                tvSkladText.setText("списание готовой продукции");
                break;
            case "1": showprods = materials;
                tvSkladText.setText("списание сырья");
                break;
            case "2": showprods = polufabs;
                tvSkladText.setText("списание полуфабрикатов");
                break;
            case "3": showprods = materials2;
                tvSkladText.setText("списание материалов");
                break;
            // типы позиций
            // 0 продукция на продажу
            // 1 сырье
            // 2 полуфабрикаты
            // 3 дополнительные материалы (одноразовая посуда)
            // 4 все продукты разом
        }

        // выбираем и отображаем продукты нужной группы

        int polStep = 0;
        // polStep counts drawn rows, so rows without other highlighting alternate between tabRow1
        // and tabRow2.
        for (Iterator<Product> it = showprods.iterator();it.hasNext();) {
            final Product product = it.next();
            final Integer col_wroff = product.getCol_wroff();

            item = ltInflater.inflate(R.layout.plan_item, linSklad, false);

            TextView tvProdName = item.findViewById(R.id.tvIngradientName);
            TextView tvProdWroff = item.findViewById(R.id.tvColKarta);
            TextView tvProdSklad = item.findViewById(R.id.tvColSklad);

            tvProdName.setText(product.getProd());
            // The write-off cell shows col_wroff and the stock cell shows col_prod, each followed
            // directly by the unit string.
            tvProdWroff.setText(col_wroff.toString()+product.getUnit());
            tvProdSklad.setText(product.getCol_prod().toString()+product.getUnit());

            // подсвечиваем позиции с отрицательным остатком и со списанием

            if (product.getCol_prod()<0) { item.setBackgroundColor(getResources().getColor(R.color.lightRed)); }
            else {
                if (product.getCol_wroff()>0) {
                    item.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                } else {
                    if ((polStep % 2) == 0) {
                        item.setBackgroundColor(getResources().getColor(R.color.tabRow1));
                    } else {
                        item.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                    }
                }
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // productSelect is set first because pressNumButton reads it on enter.
                    // Gram-measured items go to MainActivity.readWeightWriteOff with their id and
                    // stock; all others open the keypad.
                    productSelect = product;
                    mainActivity.productName = product.getProd() + ", "+ product.getUnit();
                    if (product.getUnit().equals("г")) {
                        mainActivity.readWeightWriteOff(product.getIdprod(), product.getCol_prod());
                    } else {
                        activateKeyboard(mainActivity.productName + "\nколичество списания");
                    }

                }
            });
            linSklad.addView(item);
            polStep = polStep +1;
        }
    }

}


    /**
     * Both alert dialogs only inform the user; their button listener does nothing beyond closing
     * the dialog.
     */
    public void showAlertOpenSmena(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Ошибка")
                .setMessage("Смена закрыта. Откройте смену.")
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    public void showAlertBadCol(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Ошибка")
                .setMessage("Остаток на складе меньше введенного количества.")
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dialog-based entry for one product. It first requires an open shift, checked through
     * Smena.smenaIsOpen with the shift number from mainActivity.numerator. Gram items then go to
     * weighing, and all others get a numeric field whose value goes to makeWriteOff.
     */
    public void showInputCol(final Product prod){

        mainActivity.productName = prod.getProd() + "," + prod.getUnit();

        if (Smena.smenaIsOpen(mainActivity.numerator.getSmena(), context)) {
            if (prod.getUnit().equals("г")) {

                mainActivity.readWeightWriteOff(prod.getIdprod(), prod.getCol_prod());

            } else {
                final EditText etCol = new EditText(getActivity());
                etCol.setInputType(InputType.TYPE_CLASS_NUMBER);
                etCol.setMaxLines(1);

                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
                dlgAlert.setView(etCol)
                        .setTitle("Введите количество списания ")
                        .setMessage(mainActivity.productName)
                        .setPositiveButton("Ввод",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // An empty field sends -1, which resets the write-off to
                                        // zero, the same as enter on an empty keypad.
                                        if (etCol.getText().length() > 0) {
                                            Integer colWriteOff = Integer.valueOf(etCol.getText().toString());

                                            makeWriteOff(prod.getIdprod(), colWriteOff, prod.getCol_prod());

                                        } else {
                                            makeWriteOff(prod.getIdprod(), -1, prod.getCol_prod());
                                        }
                                    }
                                });
                final AlertDialog alert = dlgAlert.create();

                // показываем клавиатуру, когда поле ввода получает фокус
                etCol.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            alert.getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams
                                                    .SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                    );
                        }
                    }
                });

                etCol.requestFocus();

                alert.show();
            }
        } else {
            showAlertOpenSmena();
        }

    }


/**
 * Applies an amount to the product's stored col_wroff, and a negative amount resets it to 0. With
 * control scales, the amount must not exceed col_allprod or an alert is shown, and the running
 * total is capped at the stored stock. For example, with col_wroff 3 and stock 10, entering 8
 * gives 10 and entering 5 gives 8. Without scales the amount is simply added, so 3 plus 8 gives
 * 11. Every saving branch rescans the lists and redraws the product's own group.
 */
public void makeWriteOff (Integer id_prod , Integer col_prod, Integer col_allprod) {
    // количество col_prod заведено, col_allprod - наличие, id_prod - продукт
if (col_prod < 0) {
        Product prodsave = new Product();
        prodsave = prodsave.getFromBase(id_prod, context);
        prodsave.setCol_wroff(0);
        prodsave.saveToBase(context);
        rescanProducts();
        reloadView(prodsave.getTip());
    } else {
        if (mainActivity.cafeInfo.getScheck()) {
            // контрольное взвешивание с учетом наличия на складе
            if (col_prod <= col_allprod) {
                Product prodsave = new Product();
                prodsave = prodsave.getFromBase(id_prod, context);
                // The product is re-read from the database here, so the cap uses the stored stock
                // rather than the col_allprod value passed in.
                if ((prodsave.getCol_wroff() + col_prod) > prodsave.getCol_prod()) {
                    col_prod = prodsave.getCol_prod();
                    prodsave.setCol_wroff(col_prod);
                } else {
                    col_prod = prodsave.getCol_wroff() + col_prod;
                    prodsave.setCol_wroff(col_prod);
                }
                prodsave.saveToBase(context);
                rescanProducts();
                reloadView(prodsave.getTip());
            } else {
                showAlertBadCol();
            }
        } else {
            Product prodsave = new Product();
            prodsave = prodsave.getFromBase(id_prod, context);
            col_prod = prodsave.getCol_wroff() + col_prod;
            prodsave.setCol_wroff(col_prod);
            prodsave.saveToBase(context);
            rescanProducts();
            reloadView(prodsave.getTip());
        }
    }

}



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attachment throw;
        // otherwise mListener stays set until onDetach clears it.
        if (context instanceof WriteOffFragment.OnFragmentInteractionListener) {
            mListener = (WriteOffFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Does nothing once onDetach has cleared mListener.
     */
    public void sendMessage(String mes) {
        if (mListener != null) {
            mListener.onFragmentInteraction(mes);
        }
    }

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }
}
