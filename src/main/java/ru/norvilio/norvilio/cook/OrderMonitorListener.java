/*
 * Handles the socket link to the order monitor: on connect it switches the indicator on the UI
 * thread, and a message equal to a key of toMonOrder removes that entry under rlockMonOrder.
 */
package ru.norvilio.norvilio.cook;

class OrderMonitorListener implements SocketClient.OnMessageReceived {

    final MainActivity activity;

    OrderMonitorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        activity.runOnUiThread(()->activity.setColorOrderMon(true));
    }

    @Override
    public void messageReceived(String message){
        if (activity.toMonOrder.containsKey(message)){
            activity.rlockMonOrder.lock();
            activity.toMonOrder.remove(message);
            activity.rlockMonOrder.unlock();
        }
    }
}
