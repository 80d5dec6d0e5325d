/*
 * Shows the stored order lines as a table of product name, planned quantity and stock, and lets
 * the user tap a row to toggle that line's ordered flag. onCreate loads the ZakazList rows once,
 * onCreateView builds one row per line whose product has a stock value, and every tap writes the
 * changed flag straight back to the database. The activity's floating button passes two messages
 * to the host and then prints. Printing re-reads only the flagged lines from the database, so it
 * includes every toggle made before the press. The host must be a MainActivity that also
 * implements OnFragmentInteractionListener.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ZakazFragment extends Fragment {

    private LinearLayout linSklad;
    private TextView tvSkladText;
    private Context context;
    private MainActivity mainActivity;
    private ArrayList<ZakazList> products;

    public ZakazFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity; its cafeInfo, fab and addPrinter are used
        // later.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        // Loaded once per fragment instance, so a rebuilt view reuses the same objects, which the
        // click handlers also change.
        products = ZakazList.getListFromBase(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_zakaz, container, false);
        tvSkladText = view.findViewById(R.id.tvSkladText);
        linSklad = view.findViewById(R.id.linSklad);
        tvSkladText.setText("заказ продуктов");


        // Cleared first so a re-created view does not keep stale rows; the first row added is the
        // bold header, reusing the plan_item layout.
        linSklad.removeAllViews();
        View tabSkladItem = inflater.inflate(R.layout.plan_item, linSklad, false);
        tabSkladItem.setBackgroundColor(getResources().getColor(R.color.tabHead));
        TextView tvIngradientName = tabSkladItem.findViewById(R.id.tvIngradientName);
        TextView tvColKarta = tabSkladItem.findViewById(R.id.tvColKarta);
        TextView tvColSklad = tabSkladItem.findViewById(R.id.tvColSklad);
        tvIngradientName.setText("наименование");
        tvIngradientName.setTypeface(tvIngradientName.getTypeface(), Typeface.BOLD);
        tvColKarta.setText("план");
        tvColKarta.setTypeface(tvColKarta.getTypeface(), Typeface.BOLD);
        tvColSklad.setText("склад");
        tvColSklad.setTypeface(tvColSklad.getTypeface(), Typeface.BOLD);
        linSklad.addView(tabSkladItem);

        for (int i = 0; i < products.size(); i++) {
            final ZakazList zakaz = products.get(i);
            final Product product = new Product().getFromBase(zakaz.getIdprod(), context);
            // Lines whose product has no stock value get no row, but i still counts them, so the
            // stripe colours below follow the list index and two neighbouring visible rows can
            // share a colour.
            if (product.getCol_prod() != null) {
                final View prodView = inflater.inflate(R.layout.plan_item, linSklad, false);
                final Integer colProd = product.getCol_prod();
                TextView tvIngradientName1 = prodView.findViewById(R.id.tvIngradientName);
                TextView tvColKarta1 = prodView.findViewById(R.id.tvColKarta);
                TextView tvColSklad1 = prodView.findViewById(R.id.tvColSklad);
                tvIngradientName1.setText(product.getProd());
                tvColSklad1.setText(colProd.toString() + product.getUnit());
                tvColKarta1.setText(zakaz.getCol().toString() + product.getUnit());
                // Colour rule: green when ordered; otherwise red when the plan exceeds the stock,
                // orange when the plan exceeds half the stock, else alternating stripes. Example:
                // plan 5 with stock 4 is red, with stock 8 is orange (10 > 8), with stock 10 is
                // striped.
                if (zakaz.getZakaz()) {
                    prodView.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                } else {
                    if (zakaz.getCol() > colProd)
                        prodView.setBackgroundColor(getResources().getColor(R.color.lightRed));
                    else if (zakaz.getCol() * 2 > colProd)
                        prodView.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                    else {
                        if (i % 2 == 0)
                            prodView.setBackgroundColor(getResources().getColor(R.color.tabRow1));
                        else
                            prodView.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                    }
                }
                // Copied into a final local because the lambda can only capture effectively final
                // values, and the loop counter keeps changing.
                final int finalI = i;
                // Toggles the flag and saves it at once, then recolours with the same rule as
                // above; colProd is the stock captured when the row was built, so later stock
                // changes only show after the view is rebuilt.
                prodView.setOnClickListener(view1 -> {
                    if (zakaz.getZakaz()) {
                        zakaz.setZakaz(false);
                        zakaz.saveToBase(context);
                        if (zakaz.getCol() > colProd)
                            prodView.setBackgroundColor(getResources().getColor(R.color.lightRed));
                        else if (zakaz.getCol() * 2 > colProd)
                            prodView.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                        else {
                            if (finalI % 2 == 0)
                                prodView.setBackgroundColor(getResources().getColor(R.color.tabRow1));
                            else
                                prodView.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                        }
                    } else {
                        zakaz.setZakaz(true);
                        zakaz.saveToBase(context);
                        prodView.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                    }
                });
                linSklad.addView(prodView);
            }
        }

        // The two messages reach the host before printing, and printing then reads the flagged
        // lines from the database rather than from this fragment's list.
        mainActivity.fab.setOnClickListener(v -> {
            sendMessage("send zakaz");
            sendMessage("open menu");
            printZakaz();
        });
        mainActivity.fab.setImageResource(R.drawable.ic_action_backup);
        // For cafe id "1" the button is hidden, also when the previous screen showed it.
        if (!mainActivity.cafeInfo.getIdcafe().equals("1"))
            mainActivity.fab.show();
        else
            mainActivity.fab.hide();

        return view;
    }

    public void printZakaz() {
        // Nothing is printed when the receipt printer has no address.
        Printer receiptPrinter = Printer.getReceiptPrinter(context);
        if (receiptPrinter.getAddress() != null) {
            // The command list is cleared first so a previous job is not repeated; the text is
            // laid out for 48 columns, matching the dash rules.
            receiptPrinter.clearCommandList();
            receiptPrinter.initPrinterPos();
            receiptPrinter.setFont(0);
            receiptPrinter.addText("Заказ сырья\n", 17, "center");
            receiptPrinter.addText(mainActivity.cafeInfo.getCafename() + "\n", 16, "center");
            receiptPrinter.addText("Дата: " + DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") + "\n", 0, "left");
            receiptPrinter.addText("------------------------------------------------\n", 0, "center");
            receiptPrinter.addText(" Наименование                        Количество \n", 0, "center");
            receiptPrinter.addText("------------------------------------------------\n", 0, "center");
            ArrayList<ZakazList> zakazs = ZakazList.getSendList(context);
            for (ZakazList zakazList : zakazs) {
                Product product = new Product().getFromBase(zakazList.getIdprod(), context);
                int width = 48;
                String lineText = product.getProd() + zakazList.getCol().toString();
                // a line that does not fit into 48 characters is padded to two lines
                if (Printer.probelCheck(lineText, 48).length() == 0) width = 96;
                // Name, padding and quantity go out as one left-aligned text, so the quantity sits
                // at the end of the 48- or 96-column span chosen above.
                receiptPrinter.addText(product.getProd() + Printer.probelCheck(product.getProd() + zakazList.getCol().toString(), width) + zakazList.getCol().toString() + "\n", 0, "left");
            }
            receiptPrinter.addText("------------------------------------------------\n", 0, "center");
            receiptPrinter.addPrintCut();
            // The job is handed to the activity only after the cut command, so it arrives
            // complete.
            mainActivity.addPrinter(receiptPrinter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String str);
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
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
        // Cleared so sendMessage becomes a no-op once detached instead of calling into the old
        // activity.
        mListener = null;
    }

    public void sendMessage(String str) {
        if (mListener != null) {
            // Передаем строку через интерфейс.
            mListener.onFragmentInteraction(str);
        }
    }

}
