/*
 * Listens to the socket link with the cook monitor and logs in with the current staff id once
 * connected. An incoming message can light the monitor indicator or apply an order status change
 * to the stored order. If the message equals a key in toMonPovar, that entry is then removed under
 * rlockMonPovar.
 */
package ru.norvilio.norvilio.cook;

import java.util.ArrayList;

class CookMonitorListener implements SocketClient.OnMessageReceived {

    final MainActivity activity;

    CookMonitorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        // The login text is LOGIN_NAME followed directly by the numerator's staff id, with no
        // separator.
        activity.mTcpClientCookMonitor.sendMessage(Constants.LOGIN_NAME + activity.numerator.getIdpers().toString());
    }

    @Override
    public void messageReceived(String message){
        if (message.contains(Constants.CONNECTED)) {
            activity.runOnUiThread(()->activity.setColorCookMon(true));
        }
        else if (message.contains(Constants.STATUS_ORDER)){
            // Errors in this block, such as a message without a comma leaving temp[1] out of
            // range, are swallowed, and the message is still checked against toMonPovar below.
            try {
                // Формат: <номер заказа>,<новый статус>
                String[] temp = message.replaceAll(Constants.STATUS_ORDER, "").split(",");
                // Example: a status message whose remainder is "17,4" gives temp = {"17","4"}, so
                // order 17 is loaded, all its lines get status 2 and the order is saved in state
                // 4; any status other than 4 or 5 leaves the order as stored.
                Order order = new Order().getFromBase(temp[0], activity.context);
                if (order.getState() != null){
                    ArrayList<Basket> products = order.getProducts();
                    // Статус заказа 4 - все позиции переводим в статус 2
                    if (temp[1].equals("4")){
                        for (Basket basket:products){
                            basket.setStatus(2);
                        }
                        order.setProducts(products);
                        order.setState(4);
                        order.saveToBase(activity.cafeInfo.getSklad(), activity.context);
                    }
                    // Статус заказа 5 - все позиции переводим в статус 4
                    else if (temp[1].equals("5")){
                        for (Basket basket:products){
                            basket.setStatus(4);
                        }
                        order.setProducts(products);
                        order.setState(5);
                        order.saveToBase(activity.cafeInfo.getSklad(), activity.context);
                    }
                }
            }
            catch (Exception ignored){
            }
        }

        if (activity.toMonPovar.containsKey(message)) {
            activity.rlockMonPovar.lock();
            activity.toMonPovar.remove(message);
            activity.rlockMonPovar.unlock();
        }
    }
}
