/*
 * Runs the app end to end as far as the printer. cafeWith writes a settings file with the given
 * store and equipment rows, serves it from a CafeServer, downloads the cafe and restarts the app.
 * nav, tapRow and button clicks then start a print job. The bytes are caught either by NetPrinter
 * on a local ServerSocket or from Robolectric's Bluetooth socket sink, and are searched with
 * indexOf. The static server is shared with ScaleTest, and tearDown stops it and clears the
 * norvilio.server property after every test.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.norvilio.norvilio.cook.server.CafeServer;

/**
 * J29: documents reach the configured printer, a local ServerSocket or Robolectric's Bluetooth socket,
 * as the ESC/POS (receipt) or TSPL (label) bytes the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * Each receipt job is expected to start with exactly these bytes at offset 0.
     */
    static final byte[] CODE_PAGE_866 = {0x1B, 0x40, 0x1B, 0x4D, 0, 0x1B, 0x74, 0x11}; // ESC @, ESC M 0, ESC t 17
    /**
     * Receipt jobs are expected to end with these bytes; the Bluetooth test also reads until it
     * sees them.
     */
    static final byte[] CUT = {0x0A, 0x1D, 0x56, 66, 1};                                // LF, GS V 66 1
    /**
     * Static so that ScaleTest can reuse cafeWith; both tearDown methods stop it and reset it to
     * null.
     */
    static CafeServer server;

    @After
    public void tearDown() {
        StartTest.end();
        System.clearProperty("norvilio.server");
        if (server != null) server.stop();
        server = null;
    }

    /** An equipment row of the server's settings. */
    static String device(int tip, String interf, String address, int port, int sklad) {
        // The port goes in as a string, and tip and sklad as numbers. The tests use tip 0 for the
        // receipt printer and 10 for the label printer, with interface "0" plus a host and port
        // for a network device, or "2" plus a Bluetooth address.
        return "{\"tip\":" + tip + ",\"model\":\"XP-365B\",\"interf\":\"" + interf + "\",\"address\":\""
                + address + "\",\"port\":\"" + port + "\",\"sklad\":" + sklad + "}";
    }

    /**
     * A cafe downloaded from a server whose settings have the given store and equipment, the demo
     * cafe "1" by the demo dialog or another through Settings (cafe "7" prints its makes: ticket);
     * then the app started again, as it reads equipment at start, and outside the demo the cook logged in.
     */
    static MainActivity cafeWith(int sklad, String idcafe, String code, String... equipment) throws Exception {
        // The base file is read relative to the working directory, so the tests must run from the
        // directory that holds stubs/server.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/demo-cafe.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject settings = data.getAsJsonObject("settings");
        settings.addProperty("sklad", sklad);
        JsonArray rows = new JsonArray();
        // The given rows replace every equipment row in the file, and ids are numbered 1, 2, ...
        // in argument order.
        for (String e : equipment) {
            JsonObject row = new JsonParser().parse(e).getAsJsonObject();
            row.addProperty("id", rows.size() + 1); // id 1 takes the place of the fresh base's printer
            rows.add(row);
        }
        settings.add("equipments", rows);
        Path file = Files.createTempFile("cafe", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets a free port be chosen; the real one is read back with getPort to build the
        // norvilio.server URL.
        server = CafeServer.start(0, file);
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getPort());
        MainActivity first = StartTest.start();
        StartTest.download(first, idcafe, code);
        first.finish();
        MainActivity activity = StartTest.start();
        if (!idcafe.equals("1")) { // the demo logs in by itself
            StartTest.login(activity, "cook", "2222");
            StartTest.waitFor(() -> shows(activity, "category"));
        }
        return activity;
    }

    static boolean shows(MainActivity activity, String screen) {
        return activity.getSupportFragmentManager().findFragmentByTag(screen) != null;
    }

    static void nav(MainActivity activity, int item) {
        // Calls the activity's navigation handler directly with the drawer's menu item, then idles
        // the main looper so the fragment switch has run before the caller looks up views.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(ViewGroup list, String text) {
        // Only direct children of list are tried, and the first match wins; the text may sit
        // anywhere inside the row but must match in full.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean hasText(View view, String text) {
        // Searches depth-first: a TextView, buttons included, matches only on equal full text, and
        // any other group matches if one of its descendants does.
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A network printer: the bytes of each connection are one job. */
    static class NetPrinter extends Thread implements AutoCloseable {
        /**
         * Bound in the constructor before the thread starts, so getLocalPort is valid as soon as
         * the object exists; with port 0 it reports the free port that was chosen.
         */
        final ServerSocket socket;
        final LinkedBlockingQueue<byte[]> jobs = new LinkedBlockingQueue<>();

        NetPrinter(String address, int port) throws Exception {
            socket = new ServerSocket();
            // Must be set before bind; it lets the retry test bind a port that a probe socket has
            // just released.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
            start();
        }

        @Override
        public void run() {
            try {
                // The loop ends only when accept or a read throws, which close() causes by closing
                // the server socket.
                while (true) {
                    // Bytes are read until the app closes its end of the connection, and only then
                    // is the job queued.
                    try (Socket client = socket.accept(); InputStream in = client.getInputStream()) {
                        ByteArrayOutputStream job = new ByteArrayOutputStream();
                        for (int b; (b = in.read()) != -1; ) job.write(b);
                        jobs.add(job.toByteArray());
                    }
                }
            } catch (Exception closed) {
            }
        }

        byte[] take() throws Exception {
            // Polls through StartTest.waitFor until a job is queued, so the blocking take that
            // follows returns at once.
            StartTest.waitFor(() -> !jobs.isEmpty());
            return jobs.take();
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /**
     * Returns the first offset where part occurs in data, or -1 if it does not occur; for data {9,
     * 1, 2} and part {1, 2} it returns 1, and an empty part gives 0.
     */
    static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        }
        return -1;
    }

    @Test
    public void shiftReportGoesToNetworkReceiptPrinterInCp866() throws Exception {
        try (NetPrinter printer = new NetPrinter("127.0.0.1", 0)) {
            // Cafe "1" is the demo, which logs in by itself, with one receipt printer row pointing
            // at the local listener.
            MainActivity activity = cafeWith(1, "1", "1", device(0, "0", "127.0.0.1", printer.socket.getLocalPort(), 1));
            nav(activity, R.id.nav_smena);
            activity.findViewById(R.id.btPrint).performClick();

            byte[] job = printer.take();
            int title = indexOf(job, "Отчет за смену #0\n".getBytes("cp866"));
            // The title comes after the code-page prefix, so its offset is above 0, and the sauce
            // line is expected later in the report.
            assertTrue(title > 0);
            assertEquals(0, indexOf(job, CODE_PAGE_866)); // the Cyrillic code page comes first
            assertTrue(indexOf(job, "Соус Цезарь".getBytes("cp866")) > title);
            assertArrayEquals(CUT, Arrays.copyOfRange(job, job.length - CUT.length, job.length));
        }
    }

    @Test
    public void madeProductGetsItsLabelFromNetworkLabelPrinter() throws Exception {
        try (NetPrinter printer = new NetPrinter("127.0.0.1", 0)) {
            MainActivity activity = cafeWith(1, "7", "secret7", device(10, "0", "127.0.0.1", printer.socket.getLocalPort(), 1));
            nav(activity, R.id.nav_make);
            tapRow(activity.findViewById(R.id.linCategory), "Салаты");
            tapRow(activity.findViewById(R.id.linCategory), "Салат Цезарь");
            activity.fab.performClick(); // no scale: the keypad asks for the weight
            for (int key : new int[]{R.id.button2, R.id.button5, R.id.button0, R.id.buttonEnter}) {
                activity.findViewById(key).performClick();
            }

            // ISO-8859-1 maps each byte to one char, so the bitmap data survives in the string and
            // the text commands can be matched.
            String label = new String(printer.take(), StandardCharsets.ISO_8859_1);
            assertTrue(label, label.startsWith("SIZE 58.0 mm,30.0 mm\r\nGAP 2.0 mm,0.0 mm\r\nDIRECTION 0\r\nCLS\r\nBITMAP 8,12,50,"));
            // The typed weight 250 is expected at the end of the first barcode's value.
            assertTrue(label.contains("\r\nBARCODE 8,105,\"128\",30,0,0,2,2,\"coo101v250\"\r\nBITMAP 8,140,"));
            assertTrue(label.contains("\r\nBARCODE 8,190,\"128\",30,0,0,2,2,\"dat")); // use-by date: elapsed 24 h
            assertTrue(label.endsWith("\r\nPRINT 1\r\n"));
        }
    }

    @Test
    public void shiftReportGoesToBluetoothPrinter() throws Exception {
        // Bluetooth is switched on before cafeWith, so it is already available when the app starts
        // and reads the printer row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = cafeWith(1, "1", "1", device(0, "2", "00:11:22:33:44:55", 0, 1));
        nav(activity, R.id.nav_smena);
        activity.findViewById(R.id.btPrint).performClick();

        InputStream printer = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink(); // Robolectric's one RFCOMM socket
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        // available() is checked before each read so the poll never blocks; bytes gather until the
        // cut sequence appears after offset 0.
        StartTest.waitFor(() -> {
            try {
                while (printer.available() > 0) job.write(printer.read());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return indexOf(job.toByteArray(), CUT) > 0;
        });
        assertEquals(0, indexOf(job.toByteArray(), CODE_PAGE_866));
        assertTrue(indexOf(job.toByteArray(), "Отчет за смену #0\n".getBytes("cp866")) > 0);
    }

    @Test
    public void silentPrinterIsRetriedThenGivenUp() throws Exception {
        int port;
        // Opening and closing a ServerSocket on port 0 yields a port with no listener, so every
        // send to it fails until NetPrinter binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // its own loopback address: the failures counted are this printer's alone
        MainActivity activity = cafeWith(1, "1", "1", device(0, "0", "127.0.0.3", port, 1));
        nav(activity, R.id.nav_smena);
        activity.findViewById(R.id.btPrint).performClick();
        // At least two failed tries are logged before a printer appears on the same port, and the
        // job still being retried is expected to arrive there.
        StartTest.waitFor(() -> failures() >= 2);
        try (NetPrinter printer = new NetPrinter("127.0.0.3", port)) { // the printer comes back: the job is sent again
            assertTrue(indexOf(printer.take(), "Отчет за смену #0\n".getBytes("cp866")) > 0);
        }
        int before = failures();
        for (int job = 1; job <= 2; job++) { // it goes away again: each job gets NUMPRINT tries, then no more
            activity.findViewById(R.id.btPrint).performClick();
            // The test assumes 10 tries per job: with 12 failures logged before the loop, the
            // first job must bring the count to 22 and the second to 32.
            int tries = before + 10 * job;
            StartTest.waitFor(() -> failures() >= tries - 5);
            StartTest.waitFor(() -> failures() >= tries);
            // About 3 s of sleeping and idling gives any extra try time to be logged before the
            // count is checked for equality.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(tries, failures());
        }
    }

    private static int failures() {
        // Counts the log lines under the printer tag that name this printer's address, which the
        // test treats as failed sends.
        return (int) ShadowLog.getLogsForTag("printer").stream().filter(l -> l.msg.startsWith("send to 127.0.0.3 ")).count();
    }
}
