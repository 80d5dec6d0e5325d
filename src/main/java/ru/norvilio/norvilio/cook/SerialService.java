package ru.norvilio.norvilio.cook;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Relays the events of a SerialSocket to the listener given to connect(), on the main thread.
 * MainActivity creates it with new and never binds it, so it uses nothing of its Context: no
 * system services, no foreground start, no notification.
 */
public class SerialService extends Service implements SerialListener {

    class SerialBinder extends Binder {
        SerialService getService() {
            return SerialService.this;
        }
    }

    private final Handler mainLooper = new Handler(Looper.getMainLooper());
    private final IBinder binder = new SerialBinder();
    private SerialListener listener;

    /**
     * notificationMsg would be the text of a foreground notification, which this service does not show.
     */
    public void connect(SerialListener listener, String notificationMsg) {
        this.listener = listener;
    }

    /**
     * Events still queued for the main thread are dropped.
     */
    public void disconnect() {
        listener = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onSerialConnect() {
        mainLooper.post(() -> {
            if (listener != null) listener.onSerialConnect();
        });
    }

    @Override
    public void onSerialConnectError(Exception e) {
        mainLooper.post(() -> {
            if (listener != null) listener.onSerialConnectError(e);
        });
    }

    @Override
    public void onSerialRead(byte[] data) {
        mainLooper.post(() -> {
            if (listener != null) listener.onSerialRead(data);
        });
    }

    @Override
    public void onSerialIoError(Exception e) {
        mainLooper.post(() -> {
            if (listener != null) listener.onSerialIoError(e);
        });
    }
}
