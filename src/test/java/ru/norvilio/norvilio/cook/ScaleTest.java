package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J30: the scale of the cafe's store answers a weighing (ENQ, ACK, DC1, 15-byte reading) over the
 * classic Bluetooth serial link or the BLE link; the app applies a stable reading or falls back to the keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

    static final String SCALE = "00:11:22:33:44:66";
    BluetoothDevice scale;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE);
    }

    @After
    public void tearDown() {
        StartTest.end();
        System.clearProperty("norvilio.server");
        if (PrintTest.server != null) PrintTest.server.stop();
        PrintTest.server = null;
    }

    /** The cafe's store has the scale; store ids above 127. */
    static MainActivity cafeWithScale() throws Exception {
        return PrintTest.cafeWith(205, "1", "1", PrintTest.device(4, "2", SCALE, 0, 205));
    }

    /** The write-off screen's raw materials. */
    static void openWriteOff(MainActivity activity) {
        PrintTest.nav(activity, R.id.nav_writeoff);
        activity.findViewById(R.id.btMaterial).performClick();
    }

    /** Taps the product: items in grams are weighed. */
    static void weigh(MainActivity activity, String product) {
        PrintTest.tapRow(activity.findViewById(R.id.linSklad), product);
    }

    /** The answer to DC1: SOH STX, S(table) or U(nstable), sign, weight (6), unit (2), BCC ETX EOT. */
    static byte[] reading(String status, String weight, String unit) {
        return ("\u0001\u0002" + status + " " + weight + unit + "\u0000\u0003\u0004").getBytes(StandardCharsets.US_ASCII);
    }

    static void expect(InputStream fromApp, int command) throws Exception {
        StartTest.waitFor(() -> {
            try {
                return fromApp.available() > 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(command, fromApp.read());
    }

    /** Plays a BLE scale (a notifying and a writable characteristic); the app hears onSerialConnect. */
    static BluetoothGattCharacteristic connectBle(BluetoothGatt gatt) {
        BluetoothGattService uart = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).allowCharacteristicNotification(rx);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return rx;
    }

    /** From now on the BLE scale answers ENQ with the ACK and DC1 with the reading, as the app writes them. */
    static void bleAnswers(BluetoothGatt gatt, BluetoothGattCharacteristic rx, byte[] ack, byte[] reading) {
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
                byte[] answer = written.getValue()[0] == 0x05 ? ack : reading;
                rx.setValue(answer);
                app.onCharacteristicChanged(gatt, rx, answer);
            }
        });
    }

    static int writtenOff(MainActivity activity, int idprod) {
        return new Product().getFromBase(idprod, activity).getCol_wroff();
    }

    @Test
    public void stableReadingInKgOrGIsWrittenOff() throws Exception {
        BluetoothSocket rfcomm = scale.createRfcommSocketToServiceRecord(UUID.randomUUID()); // Robolectric's one RFCOMM socket
        InputStream fromApp = shadowOf(rfcomm).getOutputStreamSink();
        OutputStream toApp = shadowOf(rfcomm).getInputStreamFeeder();
        MainActivity activity = cafeWithScale();
        StartTest.waitFor(() -> "Bесы подключены".equals(ShadowToast.getTextOfLatestToast()));
        openWriteOff(activity);

        weigh(activity, "Курица филе"); // classic serial link
        expect(fromApp, 0x05);
        toApp.write(0x06);
        expect(fromApp, 0x11);
        toApp.write(reading("S", " 1.250", "kg"));
        StartTest.waitFor(() -> writtenOff(activity, 301) == 1250);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "идет опрос весов" closed

        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0); // the BLE link, once up, is used instead
        BluetoothGattCharacteristic rx = connectBle(gatt);
        bleAnswers(gatt, rx, new byte[]{0x06}, reading("S", " 250.4", " g")); // grams with a decimal point
        weigh(activity, "Салат Романо");
        StartTest.waitFor(() -> writtenOff(activity, 302) == 250);
    }

    @Test
    public void noScaleNoAnswerOrUnstableReadingFallsBackToKeypad() throws Exception {
        scale.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // the scale is off: no RFCOMM link
        MainActivity activity = cafeWithScale();
        openWriteOff(activity);

        weigh(activity, "Курица филе"); // no link: the keypad at once
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linKeyboard).getVisibility());
        assertEquals("Курица филе, г\nвес списания", ((TextView) activity.findViewById(R.id.tvTextMessage)).getText().toString());
        activity.findViewById(R.id.buttonEnter).performClick();

        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic rx = connectBle(gatt);
        weigh(activity, "Курица филе"); // the scale does not answer: the keypad after 3 s
        assertEquals(View.GONE, activity.findViewById(R.id.linKeyboard).getVisibility());
        StartTest.waitFor(() -> activity.findViewById(R.id.linKeyboard).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.buttonEnter).performClick();

        bleAnswers(gatt, rx, new byte[]{0x06}, reading("U", " 1.250", "kg")); // an unstable reading after the ACK
        weigh(activity, "Курица филе");
        StartTest.waitFor(() -> activity.findViewById(R.id.linKeyboard).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, writtenOff(activity, 301));
    }
}
