/*
 * Shows read-only stock per product category. onCreate reads every product once and splits them by
 * tip into four lists. The view starts on the page of category buttons, and each button calls
 * reloadView with a code that rebuilds linSklad as a header row plus one row per product with its
 * minimum and current stock. The lists are not reread while the fragment lives, so the numbers are
 * those read in onCreate. tip and reloadView are public, so the page can be switched from outside.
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

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Остатки на складе (только просмотр) по тем же категориям, что и инвентаризация и списание.
 */
public class SkladFragment extends Fragment {

    private MainActivity mainActivity;
    private Context context;
    private LayoutInflater ltInflater;

    private View view;
    private TextView tvSkladText;
    private LinearLayout linSklad;

    // "4" - страница кнопок категорий, "0".."3" - список продуктов этого типа
    public String tip;
    /**
     * Points at one of the four category lists, not a copy, once reloadView picks it.
     */
    private ArrayList<Product> showprods;
    //прочитанные из базы продукты разделенные по типу (категории)
    private ArrayList<Product> products, materials, polufabs, materials2;

    public SkladFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MainActivity; another host activity would throw
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        ltInflater = getLayoutInflater();

        products = new ArrayList<>();
        polufabs = new ArrayList<>();
        materials = new ArrayList<>();
        materials2 = new ArrayList<>();
        showprods = new ArrayList<>();
        tip = "4";
        //разбираем продукты по категориям
        for (Product item : Product.getFromBaseList(context)) {
            // A product whose tip is not "0" to "3" lands in no list and is never shown.
            switch (item.getTip()) {
                case "0": products.add(item); break;   //готовая продукция
                case "1": materials.add(item); break;  //сырье
                case "2": polufabs.add(item); break;   //полуфабрикаты
                case "3": materials2.add(item); break; //материалы
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sklad, container, false);
        // The inflater passed here replaces the one taken in onCreate and is used for every row.
        ltInflater = inflater;
        tvSkladText = view.findViewById(R.id.tvSkladText);
        tvSkladText.setText("склад");
        linSklad = view.findViewById(R.id.linSklad);
        // A newly created view always starts with the category buttons.
        createButtons();
        //клавиатура здесь не нужна
        view.findViewById(R.id.linKeyboard).setVisibility(View.GONE);
        mainActivity.fab.hide();
        return view;
    }

    //создание кнопок категорий
    private void createButtons() {
        // Inflated against linSklad without attaching, so it gets linSklad's layout params and is
        // added explicitly below.
        View itemCategory = ltInflater.inflate(R.layout.sklad_category_list, linSklad, false);
        Button btProduct = itemCategory.findViewById(R.id.btProduct);
        Button btPolufab = itemCategory.findViewById(R.id.btPolufab);
        Button btMaterial = itemCategory.findViewById(R.id.btMaterial);
        Button btMaterial2 = itemCategory.findViewById(R.id.btMaterial2);
        // Codes match the split in onCreate: btPolufab sends "2" and btMaterial "1", not in button
        // order.
        btProduct.setOnClickListener(v -> reloadView("0"));
        btPolufab.setOnClickListener(v -> reloadView("2"));
        btMaterial.setOnClickListener(v -> reloadView("1"));
        btMaterial2.setOnClickListener(v -> reloadView("3"));
        linSklad.addView(itemCategory);
    }

    //перерисовка вьюшки по списку товаров выбранной категории
    public void reloadView(String tip) {
        this.tip = tip;
        // Every call drops all rows and rebuilds from the list, so nothing from the previous page
        // remains.
        linSklad.removeAllViews();
        if (tip.equals("4")) {
            tvSkladText.setText("склад");
            createButtons();
        } else {
            //------------начало заголовка-------------
            View itemHead = ltInflater.inflate(R.layout.plan_item, linSklad, false);
            // The header reuses the product row layout, so its three columns line up with the rows
            // below.
            itemHead.setBackgroundColor(getResources().getColor(R.color.tabHead));
            TextView tvIngradientName = itemHead.findViewById(R.id.tvIngradientName);
            TextView tvColKarta = itemHead.findViewById(R.id.tvColKarta);
            TextView tvColSklad = itemHead.findViewById(R.id.tvColSklad);
            tvIngradientName.setText("наименование");
            tvIngradientName.setTypeface(tvIngradientName.getTypeface(), Typeface.BOLD);
            tvColKarta.setText("минимум");
            tvColKarta.setTypeface(tvColKarta.getTypeface(), Typeface.BOLD);
            tvColSklad.setText("остаток");
            tvColSklad.setTypeface(tvColSklad.getTypeface(), Typeface.BOLD);
            linSklad.addView(itemHead);
            //------------конец заголовка-------------
            switch (tip) {
                // A code other than "0" to "4" matches no case and keeps the previous list and
                // title under the new header.
                case "0":
                    showprods = products;
                    tvSkladText.setText("склад готовой продукции");
                    break;
                case "1":
                    showprods = materials;
                    tvSkladText.setText("склад сырья");
                    break;
                case "2":
                    showprods = polufabs;
                    tvSkladText.setText("склад полуфабрикатов");
                    break;
                case "3":
                    showprods = materials2;
                    tvSkladText.setText("склад материалов");
                    break;
            }
            for (int i = 0; i < showprods.size(); i++) {
                Product item = showprods.get(i);
                View rooView = ltInflater.inflate(R.layout.plan_item, linSklad, false);
                TextView tvName = rooView.findViewById(R.id.tvIngradientName);
                TextView tvMin = rooView.findViewById(R.id.tvColKarta);
                TextView tvSklad = rooView.findViewById(R.id.tvColSklad);
                tvName.setText(item.getProd());
                // Amount and unit are joined with no separator.
                tvMin.setText(item.getCol_min().toString() + item.getUnit());
                tvSklad.setText(item.getCol_prod().toString() + item.getUnit());
                //отрицательный остаток подсвечиваем
                if (item.getCol_prod() < 0) {
                    rooView.setBackgroundColor(getResources().getColor(R.color.lightRed));
                } else if (i % 2 == 0) {
                    rooView.setBackgroundColor(getResources().getColor(R.color.tabRow1));
                } else {
                    rooView.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                }
                linSklad.addView(rooView);
            }
        }
    }

//////////////////////слушатель событий от фрагмента//////////////////////////////
    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so a host without the interface fails here first; the
        // listener is only stored here and cleared in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener"); }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
    }
}
