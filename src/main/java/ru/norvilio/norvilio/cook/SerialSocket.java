/*
 * Drives one GATT connection to the scale through its callbacks: connect() opens it, the
 * connected-state callback starts discovery, and discovery picks the characteristics and writes
 * the notification descriptor. That write's success marks the link up. The connected flag gates
 * write() and picks which error event onError sends. disconnect() clears the listener before
 * closing, so later callbacks report nothing.
 */
package ru.norvilio.norvilio.cook;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * BLE serial link to the scale (API 18+). After connect() the services are discovered; the first
 * characteristic that can be written carries the commands and the first one that notifies
 * carries the answers. The listener hears onSerialConnect once notifications are on, and gets
 * each notification's value whole in onSerialRead.
 */
class SerialSocket extends BluetoothGattCallback {
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it asks
     * the device to send notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private SerialListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    private boolean connected;

    SerialSocket() {
    }

    void connect(Context context, SerialListener listener, BluetoothDevice device) throws IOException {
        this.listener = listener;
        // autoConnect false makes a direct connection attempt, and every result comes back to this
        // object's callbacks.
        gatt = device.connectGatt(context, false, this);
        if (gatt == null) throw new IOException("connectGatt failed");
    }

    void disconnect() {
        // The listener is dropped before closing so that callbacks still in flight fall silent.
        listener = null;
        connected = false;
        writeCharacteristic = null;
        readCharacteristic = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    void write(byte[] data) throws IOException {
        // connected becomes true only after both characteristics were found, so
        // writeCharacteristic is non-null past this check.
        if (!connected) throw new IOException("not connected");
        writeCharacteristic.setValue(data);
        // A false return means the stack did not start the write; delivery is not confirmed here.
        if (!gatt.writeCharacteristic(writeCharacteristic)) throw new IOException("write failed");
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery ends in onServicesDiscovered.
            if (!gatt.discoverServices()) onError(new IOException("discoverServices failed"));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The error is reported before connected is cleared, so a drop after the link was up
            // arrives as an I/O error and a drop during setup as a connect error.
            onError(new IOException("gatt disconnected, status " + status));
            connected = false;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                // First match wins in service and characteristic order, and one characteristic
                // that both writes and notifies fills both roles.
                if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writeCharacteristic = characteristic;
                }
                if (readCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    readCharacteristic = characteristic;
                }
            }
        }
        // An empty service list also ends here with a connect error.
        if (writeCharacteristic == null || readCharacteristic == null) {
            onError(new IOException("no serial characteristics found"));
            return;
        }
        BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(CCCD);
        // setCharacteristicNotification only turns on local delivery; the descriptor write below
        // tells the device.
        if (descriptor == null || !gatt.setCharacteristicNotification(readCharacteristic, true)) {
            onError(new IOException("notifications not available"));
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) onError(new IOException("enabling notifications failed"));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Other descriptors, and repeats after the link is up, are ignored.
        if (descriptor.getCharacteristic() != readCharacteristic || connected) return;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onError(new IOException("enabling notifications failed, status " + status));
            return;
        }
        // Set before the callback so that a write issued directly from onSerialConnect passes the
        // check in write().
        connected = true;
        if (listener != null) listener.onSerialConnect();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only notifications from the chosen characteristic reach the listener, as the value array
        // the stack hands over.
        if (characteristic == readCharacteristic && listener != null) listener.onSerialRead(characteristic.getValue());
    }

    // Before the link is up a failure is a connect error, afterwards an I/O error.
    private void onError(Exception e) {
        if (listener == null) return;
        if (connected) listener.onSerialIoError(e);
        else listener.onSerialConnectError(e);
    }
}
