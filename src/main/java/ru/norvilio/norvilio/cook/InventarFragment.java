/*
 * Runs the stock-count (inventory) screen. onCreate loads every product and splits it into four
 * category lists by its type code. reloadView draws either the category buttons or a table for one
 * category. Tapping a row either starts a weight reading through MainActivity for gram-measured
 * items or opens the on-screen keypad. pressNumButton collects the digits and calls makeInventar,
 * which saves the counted amount, reloads the lists from the database and redraws the same
 * category. The floating action button forwards "send inventar" to the host activity through
 * OnFragmentInteractionListener.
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

public class InventarFragment extends Fragment {

    private MainActivity mainActivity;
    private Context context;
    LayoutInflater ltInflater;

    View view;
    TextView tvSkladText;
    private LinearLayout linSklad, linKeyboard;
    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonDel, buttonEnter;
    TextView tvTextMessage, etAmount;

    /**
     * Digits typed on the keypad so far. activateKeyboard and hideKeyboard reset it to an empty
     * string, and pressNumButton expects it to be non-null.
     */
    String inputText;

    /**
     * Screen state: "0" to "3" select a category table, and "4" means the category-button screen
     * shown at start.
     */
    public String tip;
    private ArrayList<Product> allProducts;
    /**
     * Points to whichever category list reloadView last chose; it is not a separate copy.
     */
    private ArrayList<Product> showprods;
    //прочитанные из базы продукты разделенные по типу (категории)
    private ArrayList<Product> products, materials, polufabs, materials2;
    //продукт, выбранный для инвентаризации
    private Product productSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //активити, к которой привязан фрагмент
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        //класс с помощью которого подключаем вспомогательные view
        ltInflater = getLayoutInflater();
        //здесь все прочитанные продукты
        allProducts = Product.getFromBaseList(context);
        //а здесь они разобраны по категориям
        products = new ArrayList<Product>();
        polufabs = new ArrayList<Product>();
        materials = new ArrayList<Product>();
        materials2 = new ArrayList<Product>();
        showprods = new ArrayList<Product>();
        // Starts on the category-button screen, which matches the buttons createButtons adds in
        // onCreateView.
        tip = "4";
        //разбираем их по категориям
        for (Product item : allProducts){
            // Products whose type code is not "0" to "3" go into no list, so they never appear in
            // any table.
            switch (item.getTip()) {
                case ("0"):
                    //готовый продукт для реализации заказов
                    products.add(item);
                    break;
                case ("1"):
                    //сырье
                    materials.add(item);
                    break;
                case ("2"):
                    //полуфабрикат
                    polufabs.add(item);
                    break;
                case ("3"):
                    materials2.add(item);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sklad, container, false);
        ltInflater = inflater;
        tvSkladText = view.findViewById(R.id.tvSkladText);
        tvSkladText.setText("инвентаризация");
        //контейнер со ссылками на вкладки категории продуктов
        linSklad = view.findViewById(R.id.linSklad);
        createButtons();
        //клавиатура для ввода количества
        linKeyboard = view.findViewById(R.id.linKeyboard);
        // The keypad stays hidden until a row that is not measured in grams is tapped.
        linKeyboard.setVisibility(View.GONE);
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
        button0.setOnClickListener(v -> pressNumButton("0"));
        button1.setOnClickListener(v -> pressNumButton("1"));
        button2.setOnClickListener(v -> pressNumButton("2"));
        button3.setOnClickListener(v -> pressNumButton("3"));
        button4.setOnClickListener(v -> pressNumButton("4"));
        button5.setOnClickListener(v -> pressNumButton("5"));
        button6.setOnClickListener(v -> pressNumButton("6"));
        button7.setOnClickListener(v -> pressNumButton("7"));
        button8.setOnClickListener(v -> pressNumButton("8"));
        button9.setOnClickListener(v -> pressNumButton("9"));
        buttonDel = view.findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener(v -> pressNumButton("del"));
        buttonEnter = view.findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(v -> pressNumButton("enter"));
        tvTextMessage = view.findViewById(R.id.tvTextMessage);
        etAmount = view.findViewById(R.id.etAmount);

        //кнопка отправки инвентаризации
        mainActivity.fab.setOnClickListener(v -> sendMessage("send inventar"));
        mainActivity.fab.setImageResource(R.drawable.ic_action_backup);
        mainActivity.fab.show();
        return view;
    }

    /**
     * Handles all keypad input. It expects activateKeyboard to have reset inputText and a row tap
     * to have set productSelect beforehand.
     */
    private void pressNumButton(String s) {
        if (s.equals("del")) {
            // Drops the last digit, or clears the input when one digit or none is left; for
            // example "125" becomes "12" and "1" becomes "".
            if (inputText.length() > 1) {
                inputText = inputText.substring(0, inputText.length() - 1);
            } else {
                inputText = "";
            }
            etAmount.setText(inputText);
        } else if (s.equals("enter")) {
            // A typed number is added to the stored count. An empty entry sends -1, which
            // makeInventar treats as a reset of this product's count.
            if (inputText.length() > 0) {
                makeInventar(productSelect.getIdprod(), Integer.valueOf(inputText));
            }  else {
                //зануляем количество у продукта
                makeInventar(productSelect.getIdprod(), -1);
            }
            inputText = "";
            etAmount.setText(inputText);
            linKeyboard.setVisibility(View.GONE);
        } else {
            // Blocks leading zeros: after a single "0" no more digits are accepted. Input is also
            // capped at Constants.KEYPAD_DIGITS characters, which keeps Integer.valueOf within
            // range for small limits.
            if (!inputText.equals("0") && inputText.length() < Constants.KEYPAD_DIGITS) {
                inputText = inputText + s;
                etAmount.setText(inputText);
            }
        }
    }

    /**
     * Hides the send button while a quantity is being typed. Pressing enter hides the keypad
     * again, and makeInventar's redraw of a category table leaves the button hidden.
     */
    public void activateKeyboard(String productName) {
        mainActivity.fab.hide();
        inputText = "";
        linKeyboard.setVisibility(View.VISIBLE);
        tvTextMessage.setText(productName);
    }

    public void hideKeyboard() {
        inputText = "";
        linKeyboard.setVisibility(View.GONE);
    }

    //создание кнопок категорий
    private void createButtons() {
        // Inflated on every call, so callers clear linSklad first (reloadView with "4") to avoid
        // showing duplicate button rows.
        View itemCategory = ltInflater.inflate(R.layout.sklad_category_list, linSklad, false);
        Button btProduct = itemCategory.findViewById(R.id.btProduct);
        Button btPolufab = itemCategory.findViewById(R.id.btPolufab);
        Button btMaterial = itemCategory.findViewById(R.id.btMaterial);
        Button btMaterial2 = itemCategory.findViewById(R.id.btMaterial2);
        btProduct.setOnClickListener(v -> reloadView("0"));
        // The button-to-code mapping is not in layout order: semi-finished goods use "2" and raw
        // materials use "1", matching the split in onCreate.
        btPolufab.setOnClickListener(v -> reloadView("2"));
        btMaterial.setOnClickListener(v -> reloadView("1"));
        btMaterial2.setOnClickListener(v -> reloadView("3"));
        linSklad.addView(itemCategory);
    }

    //перечитывание данных
    private void rescanProducts() {
        // Builds new list objects instead of clearing the old ones. showprods keeps pointing at
        // the stale list until reloadView assigns it again, so rescanProducts must be followed by
        // reloadView.
        allProducts = Product.getFromBaseList(context);
        products = new ArrayList<Product>();
        polufabs = new ArrayList<Product>();
        materials = new ArrayList<Product>();
        materials2 = new ArrayList<Product>();
        for (Product item : allProducts){
            switch (item.getTip()) {
                case ("0"):
                    //готовый продукт для реализации заказов
                    products.add(item);
                    break;
                case ("1"):
                    //сырье
                    materials.add(item);
                    break;
                case ("2"):
                    //полуфабрикат
                    polufabs.add(item);
                    break;
                case ("3"):
                    materials2.add(item);
                    break;
            }
        }
    }

    //перерисовка вьюшки по списку товаров выбранной категории
    public void reloadView(String tip){
        this.tip = tip;
        if (tip.equals("4")) {
            tvSkladText.setText("инвентаризация");
            linSklad.removeAllViews();
            createButtons();
            mainActivity.fab.show();
        } else {
            //ПРОСМОТР ТОВАРА
            mainActivity.fab.hide();
            linSklad.removeAllViews();
            //рисуем строку заголовков
            //------------начало заголовка-------------
            View itemHead = ltInflater.inflate(R.layout.ingredient_item, linSklad, false);
            // The header reuses the data-row layout, so its three columns line up with the rows
            // below.
            itemHead.setBackgroundColor(getResources().getColor(R.color.tabHead));
            TextView tvIngradientName = itemHead.findViewById(R.id.tvIngradientName);
            TextView tvColKarta = itemHead.findViewById(R.id.tvColKarta);
            TextView tvColSklad = itemHead.findViewById(R.id.tvColSklad);
            tvIngradientName.setText("наименование");
            tvIngradientName.setTypeface(tvIngradientName.getTypeface(), Typeface.BOLD);
            tvColKarta.setText("инвент");
            tvColKarta.setTypeface(tvColKarta.getTypeface(), Typeface.BOLD);
            tvColSklad.setText("учет");
            tvColSklad.setTypeface(tvColSklad.getTypeface(), Typeface.BOLD);
            linSklad.addView(itemHead);
            //------------конец заголовка-------------
            //в зависимости от категории создаем список (для формирования строк в таблице)
            switch (this.tip) {
                case ("0"):
                    showprods = products;
                    tvSkladText.setText("инвентаризация готовой продукции");
                    break;
                case ("1"):
                    showprods = materials;
                    tvSkladText.setText("инвентаризация сырья");
                    break;
                case ("2"):
                    showprods = polufabs;
                    tvSkladText.setText("инвентаризация полуфабрикатов");
                    break;
                case ("3"):
                    showprods = materials2;
                    tvSkladText.setText("инвентаризация материалов");
                    break;
            }
            //позиционирование по списку продуктов
            for (int i = 0; i < showprods.size(); i++) {
                Product item = showprods.get(i);
                // The two value columns show the counted amount ("инвент") and the recorded stock
                // ("учет"), each followed by the unit string.
                Integer col_inventar = item.getCol_inventar();
                // подключаем вспомогательные объекты
                View rooView = ltInflater.inflate(R.layout.ingredient_item, linSklad, false);
                TextView tvIngradientNameText = rooView.findViewById(R.id.tvIngradientName);
                tvColKarta = rooView.findViewById(R.id.tvColKarta);
                tvColSklad = rooView.findViewById(R.id.tvColSklad);
                // загоняем в них данные
                tvIngradientNameText.setText(item.getProd());
                tvColKarta.setText(col_inventar.toString()+ item.getUnit());
                tvColSklad.setText(item.getCol_prod().toString()+ item.getUnit());
                // Products already counted are highlighted. The others alternate two colours by
                // their index in the list, not counting the header row.
                if (item.getInventar() > 0) {
                    rooView.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                } else {
                    if (i % 2 == 0) rooView.setBackgroundColor(getResources().getColor(R.color.tabRow1));
                    else rooView.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                }
                // The lambda captures this loop's item, so each row selects its own product.
                rooView.setOnClickListener(v -> {
                    //запоминаем нажатый продукт
                    productSelect = item;
                    mainActivity.productName = item.getProd() +", "+ item.getUnit();
                    // Gram-measured items get their amount from MainActivity.readWeightInventar
                    // instead of the keypad. The display name is stored on the activity first.
                    if (item.getUnit().equals("г")) {
                        mainActivity.readWeightInventar(item.getIdprod());
                    } else {
                        activateKeyboard(mainActivity.productName +"\n"+ "фактическое количество");
                    }
                });
                //добавляем в view
                linSklad.addView(rooView);
            }
        }
    }

    //диалоговое окно отсутствия открытой смены, на выходе ничего не возвращ
    public void showAlertOpenSmena() {
        // The dialog's only button has an empty handler, and pressing it just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Ошибка").setMessage("Смена закрыта. Откройте смену.")
                .setPositiveButton("Да", (dialogInterface, i) -> {
                    // Закрыть окно
                });
        dialog.create().show();
    }

    //запись инвентаризационного количества продукта в таблицу Product (отрицательное количество - сброс)
    public void makeInventar(Integer idprod, Integer amount) {
        Product product;
        if (amount >=0) {
            product = new Product().getFromBase(idprod, context);
            product.setCol_inventar(product.getCol_inventar() + amount);
            product.setInventar(1);
            product.saveToBase(context);
            // Reads back from the database and redraws the product's own category, so the table
            // shows the new value and highlight at once.
            rescanProducts();
            reloadView(product.getTip());
        } else {
            product = new Product().getFromBase(idprod, context);
            product.setCol_inventar(0);
            product.setInventar(0);
            product.saveToBase(context);
            rescanProducts();
            reloadView(product.getTip());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

//////////////////////слушатель событий от фрагмента//////////////////////////////
    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails right away with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener"); }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, sendMessage does nothing instead of calling into the old host.
        mListener = null;
    }

    /**
     * Passes the string to the host activity. Here it is only used for the send button's "send
     * inventar" command.
     */
    public void sendMessage(String string){
        if (mListener != null){
            mListener.onFragmentInteraction(string);
        }
    }

    public interface OnFragmentInteractionListener {
        //метод, описание которого в интерфейсе — это способ для активности взаимодействовать с этим фрагментом
        void onFragmentInteraction(String string);
    }
}
