/*
 * Shows the kitchen's pending dishes as order cards that fold open and shut, and lets the cook
 * select dishes and change their status. onCreate loads baskets and checkOrders groups them by
 * ordid into orders. onCreateView and reloadView both turn that map into cards, coloring each dish
 * and order header by time status and marking selected dishes. Taps on a dish, a header's
 * select-all button or its fold button update the shared selectedBaskets map or opened list, then
 * call reloadView, which reloads from storage and rebuilds every card. The Ready, Return and Send
 * buttons hand a status to setBasketStatus, which saves, queues and sends the selected baskets
 * through MainActivity.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BasketFragment extends Fragment {

    /**
     * Root view from onCreateView. reloadView looks up linOrders and uses linButtons from it, so
     * reloadView must not run before onCreateView has set them.
     */
    private View view;
    private LayoutInflater ltInflater;
    private OnFragmentInteractionListener mListener;
    private Button btReady, btReturn, btSend;
    private MainActivity mainActivity;
    private Context context;
    private Numerator numerator;
    /**
     * Selected dishes keyed by the getBindex() text followed by the ordid, e.g. bindex 3 in order
     * "K-17" gives "3K-17". Both render passes, the dish toggle and updateAllSelected build the
     * key the same way, so changing the form means changing all of them. The map is kept across
     * redraws and cleared only by setBasketStatus.
     */
    public HashMap<String, Basket> selectedBaskets = new HashMap<>();
    private ArrayList<Basket> baskets;
    private LinearLayout linOrders, linButtons;
    private Button btShowAll;
    /**
     * Last dish tapped in updateSelectedbasket. showAlertCook reads it, so it stays null until a
     * dish has been tapped.
     */
    private Basket basketSelect;
    private Integer smena_id;
    /**
     * Scratch value for checkOrders: the ordid of the run being grouped, reset to an empty string
     * at the start of each pass.
     */
    private String numOrder;
    /**
     * Maps each ordid to its dishes and is rebuilt by checkOrders. As a HashMap, its key order,
     * and so the order in which cards are drawn, is not tied to the stored order of the baskets.
     */
    private HashMap<String, ArrayList<Basket>> orders;
    /**
     * Order numbers (the part of the ordid after the first hyphen) whose cards are expanded. It
     * survives reloads, so a card stays open after a redraw.
     */
    private ArrayList<String> opened = new ArrayList<>();

    public BasketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be MainActivity, because numerator, basketToWaiter,
        // setMonitorCook and the send methods all come from it.
        mainActivity  = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        numerator = mainActivity.numerator;
        smena_id  = numerator.getSmena();
        orders = new HashMap<>();
        // Loading here fills orders before onCreateView runs, since that method only draws what is
        // already in the map.
        checkOrders();
    }

    /**
     * Rebuilds the order groups from stored baskets. Baskets are grouped only while consecutive
     * baskets share an ordid. If an ordid shows up again later in the list, that later run
     * replaces the earlier list for the same key. With an empty list nothing is stored. The map
     * is cleared first, so orders with no line left below status 2 leave the screen.
     */
    private void checkOrders() {
        orders.clear();
        baskets  = Basket.getFromBaseCookList(context);
        numOrder = "";
        ArrayList<Basket> orderBaskets = new ArrayList<>();
        for (Basket basket : baskets) {
            if (numOrder.equals(basket.getOrdid())) {
                orderBaskets.add(basket);
            } else {
                // The length check skips storing the empty starting key when the first basket
                // opens the first run.
                if (numOrder.length()>0) orders.put(numOrder, orderBaskets);
                numOrder = basket.getOrdid();
                orderBaskets = new ArrayList<>();
                orderBaskets.add(basket);
            }
        }
        // Stores the last run, which the loop never puts because no later ordid change follows it.
        if (numOrder.length()>0) orders.put(numOrder, orderBaskets);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        linButtons = view.findViewById(R.id.linButtons);
        btReady = view.findViewById(R.id.btReady);
        btReady.setOnClickListener(v->{
            setBasketStatus(2);
        });
        btSend = view.findViewById(R.id.btSend);
        btSend.setOnClickListener(v->{
            setBasketStatus(4);
        });
        btReturn = view.findViewById(R.id.btReturn);
        btReturn.setOnClickListener(v->{
            setBasketStatus(3);
        });
        linOrders = view.findViewById(R.id.linOrders);
        // The action buttons show only while something is selected, so an empty selection cannot
        // reach setBasketStatus through them.
        if (selectedBaskets.size()>0) linButtons.setVisibility(View.VISIBLE);
        else linButtons.setVisibility(View.GONE);
        if (orders.size()>0) {
            for (String ordid : orders.keySet()) {
                // The header shows the text between the first and second hyphen, e.g. "K-17" shows
                // "17". An ordid without a hyphen would throw here.
                String orderNumber = ordid.split("-")[1];
                ArrayList<Basket> baskets = orders.get(ordid);
                // Раскладываем тело ордера
                View orderItem = inflater.inflate(R.layout.order_item, linOrders, false);
                // Номер ордера
                ((TextView) orderItem.findViewById(R.id.tvOrderId)).setText(orderNumber);
                // Прячем/показываем тело ордера
                ScrollView scrollView  = orderItem.findViewById(R.id.scrlOrder);
                ImageButton imBtOpen = orderItem.findViewById(R.id.btOpen);
                // Fold state is keyed by this short number rather than the full ordid. It lives in
                // opened, so the choice outlasts the full rebuild done by reloadView.
                imBtOpen.setOnClickListener(v->updateSelectedOrder(orderNumber));
                if (opened.contains(orderNumber)) {
                    scrollView.setVisibility(View.VISIBLE);
                    imBtOpen.setBackground(getResources().getDrawable(R.drawable.fold_close));
                } else {
                    scrollView.setVisibility(View.GONE);
                    imBtOpen.setBackground(getResources().getDrawable(R.drawable.fold_open));
                }
                // Кнопка выделить все блюда в ордере
                ImageButton imBtSelect = orderItem.findViewById(R.id.btSelectAll);
                LinearLayout linearLayout = orderItem.findViewById(R.id.linBaskets);
                // флаги позволяющие раскрасить ордер цветом по максимальному времени ожидания или зеленым
                Integer timeColor = 100; Boolean allSelect = true;
                for (Basket basket : baskets) {
                    // Расскладываем блюдо
                    View item = inflater.inflate(R.layout.basket_item, linOrders, false);
                    RelativeLayout relativeLayout = item.findViewById(R.id.rlayout);
                    Integer time_status = basket.getTimeStatus();
                    // With dishes at 45 and 20, timeColor ends at 20. If every dish is above 100,
                    // it stays at 100 and still lands in the above-60 band.
                    if (time_status < timeColor) timeColor = time_status;
                    // A selected dish gets the selection background instead of its time color.
                    if (selectedBaskets.containsKey(basket.getBindex().toString()+ basket.getOrdid())) {
                        relativeLayout.setBackground(getResources().getDrawable(R.drawable.status_select));
                    } else {
                        // Если несколько блюд в ордере были не выбраны откл выделить все
                        allSelect = false;
                        // Закрашиваем цветом общего ожидания все блюда выделенные не зеленым цветом
                        if (time_status > 60) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status60));
                        } else if (time_status > 30) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status30));
                        } else if (time_status > 0) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status0));
                        } else if (time_status <= 0) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status00));
                        }
                    }
                    TextView tvTime = item.findViewById(R.id.tvTime);
                    TextView tvKlient = item.findViewById(R.id.tvKlient);
                    TextView tvName = item.findViewById(R.id.tvProductName);
                    TextView tvOption = item.findViewById(R.id.tvOption);
                    TextView tvAmount = item.findViewById(R.id.tvAmount);
                    tvTime.setText(basket.getTimeElapsed().toString());
                    tvName.setText(basket.getName());
                    tvOption.setText(basket.getOption());
                    // Only the weight option gets the unit appended to the amount. Other options
                    // show the bare amount.
                    tvAmount.setText(basket.getOption().equals("весовой") ? basket.getAmount().toString()+basket.getUnit() : basket.getAmount().toString());
                    tvKlient.setText(basket.getBlindex().toString());
                    // выбор блюда для перевода статуса
                    item.setOnClickListener(view1 -> {
                        updateSelectedbasket(basket);
                    });
                    // Вносим в таблицу
                    linearLayout.addView(item);
                }
                // Тело ордера заполнено
                // Проверяем флаги и расскраиваем заголовок
                Boolean allSelected = allSelect;
                imBtSelect.setOnClickListener(view1 -> updateAllSelected(ordid, allSelected));
                if (allSelect) {
                    orderItem.setBackground(getResources().getDrawable(R.drawable.status_select));
                    imBtSelect.setBackground(getResources().getDrawable(R.drawable.chech_in));
                } else {
                    imBtSelect.setBackground(getResources().getDrawable(R.drawable.chech_out));
                    // The header uses the dish bands on timeColor. For dishes at 45 and 20 that is
                    // 20, so the header takes status0 even though one dish sits in the 31 to 60
                    // band.
                    if (timeColor > 60) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status60));
                    } else if (timeColor > 30) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status30));
                    } else if (timeColor > 0) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status0));
                    } else if (timeColor <= 0) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status00));
                    }
                }
                linOrders.addView(orderItem);
                // Ордер заполнен начинаем следующий
            }
        }
        return view;
    }

    /**
     * Toggles one basket in or out of the selection, then redraws. The basket is also the one
     * showAlertCook asks about.
     */
    private void updateSelectedbasket(Basket basket) {
        basketSelect = basket;
        if (selectedBaskets.containsKey(basket.getBindex().toString()+basket.getOrdid())) {
            selectedBaskets.remove(basket.getBindex().toString()+basket.getOrdid());
        } else {
            selectedBaskets.put(basket.getBindex().toString() + basket.getOrdid(), basket);
        }
        reloadView();
    }

    /**
     * Applies one status to every selected basket. The buttons pass 2 for btReady, 3 for btReturn
     * and 4 for btSend. Each basket is saved and queued first, so that the single send after the
     * loop carries all of them. The selection is then cleared and the screen redrawn, so a second
     * press cannot queue the same baskets again.
     */
    private void setBasketStatus(Integer status) {
        for (Basket basket : selectedBaskets.values()) {
            basket.setStatus(status);
            basket.saveBasketStatus(context);
            mainActivity.basketToWaiter.add(basket);
            // The cook monitor gets each dish separately, and only while
            // MainActivity.setMonitorCook is true.
            if (mainActivity.setMonitorCook) mainActivity.sendBasketToCookMonitor(basket);
        }
        // Запускаем метод веб-рассылки
        mainActivity.runSendBasketToWaiter();
        selectedBaskets.clear();
        reloadView();
    }

    /**
     * Turns the select-all flag captured at draw time into a toggle. With select true, every dish
     * of the order is removed from selectedBaskets. With false, every missing one is added, so a
     * partly selected order becomes fully selected. The contains checks leave existing entries
     * untouched.
     */
    private void updateAllSelected(String ordid, Boolean select) {
        ArrayList<Basket> baskets = orders.get(ordid);
        for (Basket basket : baskets) {
            if (select) {
                if (selectedBaskets.containsKey(basket.getBindex().toString() + basket.getOrdid())) {
                    selectedBaskets.remove(basket.getBindex().toString() + basket.getOrdid());
                }
            } else {
                if (!selectedBaskets.containsKey(basket.getBindex().toString() + basket.getOrdid())) {
                    selectedBaskets.put(basket.getBindex().toString() + basket.getOrdid(), basket);
                }

            }
        }
        reloadView();
    }

    /**
     * Adds or removes the order number in opened, then redraws so the card's scroll view and fold
     * icon follow the new state.
     */
    private void updateSelectedOrder(String orderNumber) {
        if (opened.contains(orderNumber)) {
            opened.remove(orderNumber);
        } else {
            opened.add(orderNumber);
        }
        reloadView();
    }

    /**
     * Rebuilds the whole list with the same steps as onCreateView, so a change to the card layout
     * or coloring has to be made in both places. It needs view and linButtons from a created view,
     * so it only works after onCreateView.
     */
    public void reloadView() {
        // Reloads orders from storage before drawing, so the cards show what is stored now rather
        // than the previous map.
        checkOrders();
        ltInflater = getLayoutInflater(); // для Фрагмента
        linOrders = view.findViewById(R.id.linOrders);
        // Old cards are removed first. Without this, each redraw would append a second copy of
        // every order.
        linOrders.removeAllViews();
        if (selectedBaskets.size()>0) linButtons.setVisibility(View.VISIBLE);
        else linButtons.setVisibility(View.GONE);
        if (orders.size()>0) {
            for (String ordid : orders.keySet()) {
                // Same hyphen rule as in onCreateView: the text between the first and second
                // hyphen, and an ordid without a hyphen throws.
                String orderNumber = ordid.split("-")[1];
                ArrayList<Basket> baskets = orders.get(ordid);
                // Раскладываем тело ордера
                View orderItem = ltInflater.inflate(R.layout.order_item, linOrders, false);
                // Номер ордера
                ((TextView) orderItem.findViewById(R.id.tvOrderId)).setText(orderNumber);
                // Прячем/показываем тело ордера
                ScrollView scrollView  = orderItem.findViewById(R.id.scrlOrder);
                ImageButton imBtOpen = orderItem.findViewById(R.id.btOpen);
                imBtOpen.setOnClickListener(v->updateSelectedOrder(orderNumber));
                if (opened.contains(orderNumber)) {
                    scrollView.setVisibility(View.VISIBLE);
                    imBtOpen.setBackground(getResources().getDrawable(R.drawable.fold_close));
                } else {
                    scrollView.setVisibility(View.GONE);
                    imBtOpen.setBackground(getResources().getDrawable(R.drawable.fold_open));
                }
                // Кнопка выделить все блюда в ордере
                ImageButton imBtSelect = orderItem.findViewById(R.id.btSelectAll);
                LinearLayout linearLayout = orderItem.findViewById(R.id.linBaskets);
                // флаги позволяющие раскрасить ордер цветом по максимальному времени ожидания или зеленым
                Integer timeColor = 100; Boolean allSelect = true;
                for (Basket basket : baskets) {
                    // Расскладываем блюдо
                    View item = ltInflater.inflate(R.layout.basket_item, linOrders, false);
                    RelativeLayout relativeLayout = item.findViewById(R.id.rlayout);
                    Integer time_status = basket.getTimeStatus();
                    // Same minimum rule as in onCreateView: the header color follows the lowest
                    // time_status, starting from 100.
                    if (time_status < timeColor) timeColor = time_status;
                    if (selectedBaskets.containsKey(basket.getBindex().toString()+ basket.getOrdid())) {
                        relativeLayout.setBackground(getResources().getDrawable(R.drawable.status_select));
                    } else {
                        // Если несколько блюд в ордере были не выбраны откл выделить все
                        allSelect = false;
                        // Закрашиваем цветом общего ожидания все блюда выделенные не зеленым цветом
                        if (time_status > 60) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status60));
                        } else if (time_status > 30) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status30));
                        } else if (time_status > 0) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status0));
                        } else if (time_status <= 0) {
                            relativeLayout.setBackground(getResources().getDrawable(R.drawable.status00));
                        }
                    }
                    TextView tvTime = item.findViewById(R.id.tvTime);
                    TextView tvKlient = item.findViewById(R.id.tvKlient);
                    TextView tvName = item.findViewById(R.id.tvProductName);
                    TextView tvOption = item.findViewById(R.id.tvOption);
                    TextView tvAmount = item.findViewById(R.id.tvAmount);
                    tvTime.setText(basket.getTimeElapsed().toString());
                    tvName.setText(basket.getName());
                    tvOption.setText(basket.getOption());
                    tvAmount.setText(basket.getOption().equals("весовой") ? basket.getAmount().toString()+basket.getUnit() : basket.getAmount().toString());
                    tvKlient.setText(basket.getBlindex().toString());
                    // выбор блюда для перевода статуса
                    item.setOnClickListener(view1 -> {
                        updateSelectedbasket(basket);
                    });
                    // Вносим в таблицу
                    linearLayout.addView(item);
                }
                // Тело ордера заполнено
                // Проверяем флаги и расскраиваем заголовок
                Boolean allSelected = allSelect;
                // The captured flag decides whether this tap clears or completes the order's
                // selection.
                imBtSelect.setOnClickListener(view1 -> updateAllSelected(ordid, allSelected));
                if (allSelect) {
                    orderItem.setBackground(getResources().getDrawable(R.drawable.status_select));
                    imBtSelect.setBackground(getResources().getDrawable(R.drawable.chech_in));
                } else {
                    imBtSelect.setBackground(getResources().getDrawable(R.drawable.chech_out));
                    if (timeColor > 60) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status60));
                    } else if (timeColor > 30) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status30));
                    } else if (timeColor > 0) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status0));
                    } else if (timeColor <= 0) {
                        orderItem.setBackground(getResources().getDrawable(R.drawable.status00));
                    }
                }
                linOrders.addView(orderItem);
                // Ордер заполнен начинаем следующий
            }
        }
    }

    /**
     * Yes sets status 2 and "Отменить заказ" sets status 3. Both save the basket, queue it for the
     * waiter, start the send, notify the cook monitor when enabled and redraw. No changes nothing.
     * It asks about the basket last tapped (basketSelect).
     */
    public void showAlertCook() {
        // The builder takes getActivity(), and the message reads basketSelect's name, so a dish
        // must have been tapped first.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Приготовление")
                .setMessage("Блюдо " + basketSelect.getName() + " готово?")
                .setCancelable(false)
                .setPositiveButton("Да",
                        (dialog, id) -> {
                            basketSelect.setStatus(2);
                            basketSelect.saveBasketStatus(context);
                            // Only this basket is queued. selectedBaskets is left as it is, so the
                            // tapped dish may still show as selected after the redraw.
                            mainActivity.basketToWaiter.add(basketSelect);
                            // Запускаем метод веб-рассылки
                            mainActivity.runSendBasketToWaiter();
                            // Отправляем заказ на монитор повара
                            if (mainActivity.setMonitorCook) mainActivity.sendBasketToCookMonitor(basketSelect);
                            // перерисовываем фрагмент
                            reloadView();
                        })
                .setNeutralButton("Отменить заказ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        basketSelect.setStatus(3);
                        basketSelect.saveBasketStatus(context);
                        mainActivity.basketToWaiter.add(basketSelect);
                        // Запускаем метод веб-рассылки
                        mainActivity.runSendBasketToWaiter();
                        // Отправляем заказ на монитор повара
                        if (mainActivity.setMonitorCook) mainActivity.sendBasketToCookMonitor(basketSelect);
                        // перерисовываем фрагмент
                        reloadView();
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onStop () {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so attaching fails at once rather
        // than leaving mListener unset.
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
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * Forwards the message to the host only while the fragment is attached and mListener is set.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    /**
     * Host callback taking a message string. The host must implement it, and onAttach enforces
     * that.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String message);
    }
}
