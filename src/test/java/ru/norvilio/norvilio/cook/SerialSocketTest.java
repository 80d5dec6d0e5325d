package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BLE scale, played by Robolectric's GATT shadow, as MainActivity connects and reads it. */
@RunWith(RobolectricTestRunner.class)
public class SerialSocketTest {

    @Test
    public void scaleConnectsTakesCommandsAndHandsEachAnswerWhole() throws Exception {
        List<String> events = new ArrayList<>();
        List<byte[]> reads = new ArrayList<>();
        SerialListener activity = new SerialListener() {
            @Override public void onSerialConnect() { events.add("connect"); }
            @Override public void onSerialConnectError(Exception e) { events.add("connect error " + e); }
            @Override public void onSerialRead(byte[] data) { reads.add(data); }
            @Override public void onSerialIoError(Exception e) { events.add("io error " + e); }
        };
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        // As MainActivity.connectBLE: a service made with new, never bound.
        SerialSocket socket = new SerialSocket();
        SerialService service = new SerialService();
        service.connect(activity, "Connected to 00:11:22:33:44:55");
        socket.connect(RuntimeEnvironment.getApplication(), service, device);

        BluetoothGattService uart = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).allowCharacteristicNotification(rx);

        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connect"), events);

        socket.write(new byte[]{0x11});
        assertArrayEquals(new byte[]{0x11}, shadowOf(gatt).getLatestWrittenBytes());

        byte[] weight = "++S  1.250kg   ".getBytes("US-ASCII"); // 15 bytes, as the scale answers DC1
        rx.setValue(weight);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx, weight);
        assertTrue(reads.isEmpty()); // relayed on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reads.size());
        assertArrayEquals(weight, reads.get(0));
    }
}
