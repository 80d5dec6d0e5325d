/*
 * Drives the kitchen side of the app over TCP on 127.0.0.1. Each test starts a CafeServer from the
 * demo cafe file and downloads cafe 7's settings into a Robolectric MainActivity. It then restarts
 * the app on a free COOK_PORT, logs the cook in, and connects Peer sockets that log in by name and
 * exchange newline-ended text commands. Assertions read the replies, the Basket and Order rows the
 * app stores, and the order screen's views and drawables. Each socket, listener and server stop
 * goes into the shared open list, and tearDown restores the static ports and system property that
 * later tests would otherwise inherit.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.norvilio.norvilio.cook.server.CafeServer;

/**
 * Kitchen orders (J25-J28): a test's sockets play the cashier and the waiters on the kitchen port,
 * local server sockets play the cook monitor and the order monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenOrdersTest {

    /**
     * Filled by startKitchen, listen and the Peer constructor, and closed in insertion order after
     * StartTest.end, so a test's CafeServer stops before its sockets close.
     */
    private final List<AutoCloseable> open = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        StartTest.end();
        for (AutoCloseable c : open) c.close();
        System.clearProperty("norvilio.server");
        // COOK_PORT and MON_PORT are static and tests overwrite them with free or OS-chosen ports;
        // resetting them to 9202 and 9203 keeps the next test on the defaults.
        Constants.COOK_PORT = 9202;
        Constants.MON_PORT = 9203;
    }

    /**
     * A cookorder from kassa is echoed with its uid, and only the lines whose sklad is 1 are
     * stored, so the sklad 2 line is dropped. The sound plays and the orders icon turns yellow
     * until the screen is opened. Later change, status and single-line commands then update the
     * stored rows.
     */
    @Test
    public void ordersFromTheCashierAreStoredAcknowledgedAndUpdated() throws Exception {
        MainActivity activity = startKitchen();
        Peer kassa = connect("kassa");
        // Three lines for order 12-7, the third with sklad 2; place returns only after the echo
        // and once rows for 12-7 exist.
        place(kassa, order("12-7", line("12-7", 1, 1, 10), line("12-7", 2, 1, 10), line("12-7", 3, 2, 10)));
        ArrayList<Basket> lines = Basket.getFromBaseList("12-7", activity);
        assertEquals("the bar's line is not this kitchen's", 2, lines.size());
        // The waiter comes from the order's waiter field 7, and timeElapsed from the line's
        // timeCook of 10.
        assertEquals("7", lines.get(0).getWaiter());
        assertEquals(10, (int) lines.get(0).getTimeElapsed());
        // mPlayer is private, so reflection reads it to check that the new-order sound started.
        Field player = MainActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(activity)).isPlaying());
        // The icon changes off the test thread, so waitFor polls for the yellow drawable; opening
        // the screen then turns it green.
        StartTest.waitFor(() -> icon(activity.btOrders) == R.drawable.orders_yellow);
        openOrders(activity);
        assertEquals(R.drawable.orders_green, icon(activity.btOrders));

        // The cashier takes one of line 1's two portions off the order while it is cooked.
        kassa.send("cookorder" + order("в12-7", "{\"bindex\":1,\"amount\":1}"));
        assertEquals("cookorderв12-7", kassa.read());
        StartTest.waitFor(() -> Basket.getFromBaseList("12-7", activity).get(0).getAmount() == 1);

        // statusorder carries uid,state: state 4 sets both stored lines to status 2 and the order
        // to 4, and state 5 below sets them to 4 and the order to 5.
        kassa.send("statusorder12-7,4");
        StartTest.waitFor(() -> statuses(activity, "12-7").equals(Arrays.asList(2, 2))
                && new Order().getFromBase("12-7", activity).getState() == 4);
        kassa.send("statusorder12-7,5");
        StartTest.waitFor(() -> statuses(activity, "12-7").equals(Arrays.asList(4, 4))
                && new Order().getFromBase("12-7", activity).getState() == 5);

        // cookbasket carries a single line's JSON; the reply is cookbasket, the ordid and 1, and
        // the line becomes order 12-9's only row.
        kassa.send("cookbasket" + line("12-9", 1, 1, 5));
        assertEquals("cookbasket12-91", kassa.read());
        assertEquals(1, Basket.getFromBaseList("12-9", activity).size());
        // After closeconn the kitchen ends the stream, and readLine returns null at end of stream.
        kassa.send("closeconn");
        assertNull("the kitchen closes the connection", kassa.read());
    }

    /**
     * Checks the order screen: expanding a card, selecting lines, and the Ready, Return and Send
     * buttons. Each button sends readypos with a new status to the waiter of the line's order, and
     * a message for an absent waiter reaches him once he reconnects.
     */
    @Test
    public void orderScreenSendsReadyReturnedAndHandedOutToTheLinesWaiter() throws Exception {
        MainActivity activity = startKitchen();
        Peer kassa = connect("kassa");
        Peer waiter7 = connect("7");
        connect("8").socket.close(); // waiter 8 goes away without saying closeconn
        place(kassa, order("12-7", line("12-7", 1, 1, 10), line("12-7", 2, 1, 10)));
        // The replace moves order 12-8 to waiter 8, so its readypos messages must reach peer 8,
        // not peer 7.
        place(kassa, order("12-8", line("12-8", 1, 1, 10), line("12-8", 2, 1, 10)).replace("\"waiter\":7", "\"waiter\":8"));

        openOrders(activity);
        // One card per placed order; the cards showing 7 and 8 belong to orders 12-7 and 12-8.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.linOrders)).getChildCount());
        // Cards start collapsed, and btOpen makes the scroll view with the lines visible.
        assertEquals(View.GONE, card(activity, "7").findViewById(R.id.scrlOrder).getVisibility());
        card(activity, "7").findViewById(R.id.btOpen).performClick();
        View card7 = card(activity, "7");
        assertEquals(View.VISIBLE, card7.findViewById(R.id.scrlOrder).getVisibility());
        View line1 = ((ViewGroup) card7.findViewById(R.id.linBaskets)).getChildAt(0);
        // Every value traces back to line("12-7", 1, 1, 10): time 10, name Блюдо 1, option порция,
        // amount 2.
        assertEquals(Arrays.asList("10", "1", "Блюдо 1", "порция", "2"), Arrays.asList(text(line1, R.id.tvTime),
                text(line1, R.id.tvKlient), text(line1, R.id.tvProductName), text(line1, R.id.tvOption), text(line1, R.id.tvAmount)));
        // The bar linButtons stays hidden until some line is selected.
        assertEquals(View.GONE, activity.findViewById(R.id.linButtons).getVisibility());

        card7.findViewById(R.id.btSelectAll).performClick();
        card7 = card(activity, "7");
        // Select all marks the card's button as checked and gives every line, here the second one,
        // the status_select background.
        assertEquals(R.drawable.chech_in, background(card7.findViewById(R.id.btSelectAll)));
        assertEquals(R.drawable.status_select, background(basketLine(card7, 1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linButtons).getVisibility());
        // The basket fragment is kept so the later wait can tell when the screen has been replaced
        // by a new one.
        Fragment pressed = basketScreen(activity);
        activity.findViewById(R.id.btReady).performClick();
        // Both lines of 12-7 go to waiter 7 with status 2 in no fixed order, so the two reads are
        // compared as a set.
        assertEquals(new HashSet<>(Arrays.asList(readypos("12-7", 1, 2), readypos("12-7", 2, 2))),
                new HashSet<>(Arrays.asList(waiter7.read(), waiter7.read())));
        // each send ends by drawing the screen anew
        StartTest.waitFor(() -> basketScreen(activity) != pressed && card(activity, "7") == null && card(activity, "8") != null);

        // Waiter 8 is away: the returned line reaches him when he is back.
        basketLine(card(activity, "8"), 0).performClick();
        Fragment returned = basketScreen(activity);
        // Return sends status 3 for the line tapped on card 8 and clears the selection, which
        // hides linButtons again.
        activity.findViewById(R.id.btReturn).performClick();
        assertEquals("the pressed lines leave the selection", View.GONE, activity.findViewById(R.id.linButtons).getVisibility());
        Thread.sleep(1000); // the kitchen tries while he is away
        Peer waiter8 = connect("8");
        assertEquals(readypos("12-8", 1, 3), waiter8.read());
        StartTest.waitFor(() -> basketScreen(activity) != returned && basketCount(card(activity, "8")) == 1);
        // With SO_LINGER on and a zero timeout, close sends a TCP reset instead of a normal end of
        // stream, so the kitchen sees a broken connection.
        waiter8.socket.setSoLinger(true, 0);
        waiter8.socket.close(); // his connection breaks (reset): he is away again
        // The pause lets the reset reach the kitchen before Send is pressed.
        Thread.sleep(500);
        basketLine(card(activity, "8"), 0).performClick();
        Fragment sending = basketScreen(activity);
        activity.findViewById(R.id.btSend).performClick();
        waiter8 = connect("8");
        assertEquals(readypos("12-8", 2, 4), waiter8.read());
        StartTest.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.linOrders)).getChildCount() == 0);
        StartTest.waitFor(() -> basketScreen(activity) != sending);
    }

    /**
     * Each Basket.timeTicket call lowers the time left of an unfinished line by one and recolours
     * its row and its card. Order 12-8 is set to state 4, so its line gets status 2; it leaves the
     * screen and keeps its timeElapsed.
     */
    @Test
    public void minuteTickCountsTimeLeftDownAndRecoloursTheLines() throws Exception {
        MainActivity activity = startKitchen();
        Peer kassa = connect("kassa");
        place(kassa, order("12-7", line("12-7", 1, 1, 4)));
        place(kassa, order("12-8", line("12-8", 1, 1, 10)));
        openOrders(activity);
        assertTrue(card(activity, "8") != null);
        kassa.send("statusorder12-8,4");
        // State 4 turns the single line of 12-8 to status 2, which the screen treats as ready.
        StartTest.waitFor(() -> statuses(activity, "12-8").equals(Arrays.asList(2)));

        // Indexed by minutes left: 0 gives status00, 1 gives status0, 2 gives status30, and 3 and
        // 4 give status60.
        int[] colours = {R.drawable.status00, R.drawable.status0, R.drawable.status30, R.drawable.status60, R.drawable.status60};
        // Starts from 12-7's timeCook of 4 and checks every value down to 0, ticking once after
        // each check.
        for (int left = 4; left >= 0; left--) {
            openOrders(activity); // the toolbar's orders redraws the open screen
            assertNull("a ready order leaves the screen", card(activity, "8"));
            View card7 = card(activity, "7");
            assertEquals(String.valueOf(left), text(basketLine(card7, 0), R.id.tvTime));
            assertEquals(colours[left], background(basketLine(card7, 0)));
            assertEquals(colours[left], background(card7));
            Basket.timeTicket(activity); // the work of the app's minute timer
        }
        assertEquals("a ready line is not counted", 10, (int) Basket.getFromBaseList("12-8", activity).get(0).getTimeElapsed());

        // The cook's question on the line last tapped: "Да" makes it ready.
        Peer waiter = connect("7");
        basketLine(card(activity, "7"), 0).performClick();
        BasketFragment asking = (BasketFragment) basketScreen(activity);
        // showAlertCook is called directly, and the main looper is idled so the dialog exists
        // before its message is read.
        asking.showAlertCook();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Блюдо Блюдо 1 готово?", MakeTest.latestDialogMessage());
        MakeTest.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(readypos("12-7", 1, 2), waiter.read());
        StartTest.waitFor(() -> basketScreen(activity) != asking);
    }

    /**
     * The monitors are saved as Equipment rows, and the kitchen connects out to each and logs in
     * to the cook monitor. It resends new orders and ready lines to the cook monitor until they
     * are acknowledged, and sends status changes to the order monitor. Both clients stop when
     * their sockets close or reset.
     */
    @Test
    public void monitorsGetOrdersStatusesAndLinesUntilTheyAcknowledge() throws Exception {
        ServerSocket cookMonitor = listen(0, "127.0.0.1");
        // This must be set before monitor() is called, since monitor() copies MON_PORT into each
        // row's port.
        Constants.MON_PORT = cookMonitor.getLocalPort();
        ServerSocket orderMonitor = listen(Constants.MON_PORT, "127.0.0.2");
        MainActivity activity = startKitchen(monitor(7, "127.0.0.1"), monitor(8, "127.0.0.2")); // the cook's login links them

        assertTrue(activity.btCookMon.isVisible() && activity.btOrderMon.isVisible());
        // The kitchen logs in with login_name6, and the icon turns green only after the monitor
        // answers connected.
        assertEquals(R.drawable.moncook_red, icon(activity.btCookMon)); // until the monitor answers "connected"
        Peer cook = accept(cookMonitor);
        assertEquals("login_name6", cook.read());
        cook.send("connected");
        StartTest.waitFor(() -> icon(activity.btCookMon) == R.drawable.moncook_green);
        Peer orders = accept(orderMonitor);
        StartTest.waitFor(() -> icon(activity.btOrderMon) == R.drawable.monorder_green);

        // A new order goes to the cook monitor, with this kitchen's lines, until it is acknowledged.
        Peer kassa = connect("kassa");
        Peer waiter = connect("7");
        place(kassa, order("12-7", line("12-7", 1, 1, 10), line("12-7", 2, 2, 10)));
        String moncook = cook.read();
        assertTrue(moncook, moncook.startsWith("moncook{"));
        // moncook is seven characters, so substring(7) is the JSON object; its sorder field is
        // itself a JSON string and is parsed a second time.
        JSONObject sorder = new JSONObject(new JSONObject(moncook.substring(7)).getString("sorder"));
        // Of the two lines placed, only the sklad 1 line is sent.
        assertEquals(1, sorder.getJSONArray("products").length());
        assertEquals(1, sorder.getJSONArray("products").getJSONObject(0).getInt("sklad"));
        assertEquals("resent until acknowledged", moncook, cook.read());
        // The acknowledgement is 1moncook followed by the uid; once it arrives, the toMonPovar
        // queue empties.
        cook.send("1moncook12-7");
        StartTest.waitFor(activity.toMonPovar::isEmpty);

        // A ready line goes to the cook monitor too.
        openOrders(activity);
        basketLine(card(activity, "7"), 0).performClick();
        Fragment pressed = basketScreen(activity);
        activity.findViewById(R.id.btReady).performClick();
        assertEquals(readypos("12-7", 1, 2), waiter.read());
        StartTest.waitFor(() -> basketScreen(activity) != pressed);
        // readStarting skips any lines before the one starting with cookbasket.
        String cookbasket = cook.readStarting("cookbasket");
        // cookbasket is ten characters, so substring(10) is the line's JSON; its status is 2, the
        // same value sent to the waiter.
        assertEquals(2, new JSONObject(cookbasket.substring(10)).getInt("status"));
        // Acknowledged in the same form as the reply kassa got: cookbasket, ordid and 1.
        cook.send("cookbasket12-71");
        StartTest.waitFor(activity.toMonPovar::isEmpty);

        // The order's status change goes to the order monitor.
        kassa.send("statusorder12-7,4");
        assertEquals("monorder7,,2", orders.read());
        // The answer 47 empties toMonOrder.
        orders.send("47");
        StartTest.waitFor(activity.toMonOrder::isEmpty);

        // The monitors go away, the cook monitor's closing, the order monitor's reset: their clients stop.
        Field client = MainActivity.class.getDeclaredField("mTcpClientOrderMonitor");
        client.setAccessible(true);
        SocketClient orderClient = (SocketClient) client.get(activity);
        // The cook monitor's socket is closed normally and the order monitor's is reset, so both
        // ways of losing a monitor are covered.
        cook.socket.close();
        orders.socket.setSoLinger(true, 0);
        orders.socket.close();
        StartTest.waitFor(() -> !activity.mTcpClientCookMonitor.isRunning() && !orderClient.isRunning());
    }

    @Test
    public void aCafeWithoutOrderListTakesNoOrders() throws Exception {
        // Only StartTest.start runs, with no settings download, so the kitchen port must stay
        // closed; ten attempts 100 ms apart each expect ConnectException.
        Constants.COOK_PORT = freePort();
        StartTest.start();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            try (Socket s = new Socket("127.0.0.1", Constants.COOK_PORT)) {
                // This is thrown inside the try, so the ConnectException catch does not swallow
                // it, and try-with-resources closes the socket.
                throw new AssertionError("the kitchen port is open");
            } catch (java.net.ConnectException expected) {
            }
        }
    }

    // --- the cafe, the peers ---

    /**
     * Cafe 7, whose settings take orders (ordlist) for its store 1, downloaded through Settings from the
     * server's stand-in; the given equipment added; then the app started again on a free kitchen port, as
     * the kitchen opens at start, and the cook logged in.
     */
    private MainActivity startKitchen(Equipment... equipment) throws Exception {
        // Port 0 gives the server a free port, which is read back into the norvilio.server
        // property that points the app at it.
        CafeServer server = CafeServer.start(0, Paths.get("stubs/server/demo-cafe.json"));
        // Stopping the server is registered first, so it happens before any socket in the list is
        // closed.
        open.add(server::stop);
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getPort());
        MainActivity first = StartTest.start();
        StartTest.download(first, "7", "secret7");
        // The rows are saved through the first instance, before the restart on the new kitchen
        // port.
        for (Equipment e : equipment) e.saveToBase(first);
        Constants.COOK_PORT = freePort();
        MainActivity activity = StartTest.start();
        StartTest.login(activity, "cook", "2222");
        StartTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("category") != null); // the update check's answer
        return activity;
    }

    /**
     * Builds an Equipment row whose id and tip are both set to tip, with interf 0, sklad 1, and
     * the MON_PORT value at call time; tip 7 gets the cook monitor's model name and any other tip
     * the order monitor's.
     */
    private static Equipment monitor(int tip, String address) {
        Equipment e = new Equipment();
        e.setId(tip);
        e.setTip(tip);
        e.setModel(tip == 7 ? "Монитор повара" : "Монитор заказов");
        e.setInterf("0");
        e.setAddress(address);
        e.setPort(String.valueOf(Constants.MON_PORT));
        e.setSklad(1);
        return e;
    }

    /**
     * One product line's JSON: pid is 100 plus bindex, blindex equals bindex, amount is 2 and
     * status 0. For example, line("12-7", 2, 1, 10) gives pid 102, name Блюдо 2, timeCook 10 and
     * sklad 1.
     */
    private static String line(String ordid, int bindex, int sklad, int minutes) {
        return "{\"pid\":" + (100 + bindex) + ",\"name\":\"Блюдо " + bindex + "\",\"option\":\"порция\",\"optionId\":1,"
                + "\"portion\":1,\"unit\":\"шт\",\"amount\":2,\"timeCook\":" + minutes + ",\"ordid\":\"" + ordid
                + "\",\"sklad\":" + sklad + ",\"bindex\":" + bindex + ",\"blindex\":" + bindex + ",\"status\":0}";
    }

    private static String order(String uid, String... lines) {
        // Every order has state 1 and waiter 7; a test moves an order to another waiter by
        // replacing the text "waiter":7.
        return "{\"order\":\"" + uid + "\",\"state\":1,\"waiter\":7,\"products\":[" + String.join(",", lines) + "]}";
    }

    /** The cashier sends an order; the kitchen acknowledges it, then stores it. */
    private static void place(Peer kassa, String order) throws Exception {
        // The uid is read back from the JSON, so the echo check and the row wait match whatever
        // order string was passed.
        String uid = new JSONObject(order).getString("order");
        kassa.send("cookorder" + order);
        assertEquals("cookorder" + uid, kassa.read());
        StartTest.waitFor(() -> !Basket.getFromBaseList(uid, RuntimeEnvironment.getApplication()).isEmpty());
    }

    private static String readypos(String ordid, int bindex, int status) {
        // Builds the exact text the kitchen sends, with fields in this order, since tests compare
        // whole strings; readypos("12-7", 1, 2) gives
        // readypos{"ordid":"12-7","bindex":1,"status":2}.
        return "readypos{\"ordid\":\"" + ordid + "\",\"bindex\":" + bindex + ",\"status\":" + status + "}";
    }

    private static List<Integer> statuses(MainActivity activity, String ordid) {
        List<Integer> list = new ArrayList<>();
        // Statuses in the order getFromBaseList returns the rows, compared against lists such as
        // [2, 2].
        for (Basket b : Basket.getFromBaseList(ordid, activity)) list.add(b.getStatus());
        return list;
    }

    private Peer connect(String name) throws Exception {
        Socket socket = null;
        // Up to 101 attempts 50 ms apart, about five seconds in all, before the last
        // ConnectException is rethrown; the login_name line then tells the kitchen who this peer
        // is.
        for (int i = 0; socket == null; i++) { // the server's thread may not listen yet
            try {
                socket = new Socket("127.0.0.1", Constants.COOK_PORT);
            } catch (java.net.ConnectException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
        Peer peer = new Peer(socket);
        peer.send("login_name" + name);
        return peer;
    }

    private Peer accept(ServerSocket server) throws Exception {
        // Waits at most ten seconds for the kitchen to connect out, after which accept throws
        // SocketTimeoutException.
        server.setSoTimeout(10000);
        return new Peer(server.accept());
    }

    private ServerSocket listen(int port, String address) throws Exception {
        // Backlog of 5, bound only to the given address, and registered for closing in tearDown.
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(address));
        open.add(server);
        return server;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * A line-based text client over one socket: a UTF-8 writer that flushes on each println, a
     * UTF-8 reader, and a ten-second read timeout, so a missing reply fails with
     * SocketTimeoutException instead of hanging.
     */
    private class Peer {
        final Socket socket;
        final PrintWriter out;
        final BufferedReader in;

        Peer(Socket socket) throws Exception {
            this.socket = socket;
            socket.setSoTimeout(10000);
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            open.add(socket);
        }

        void send(String line) {
            out.println(line);
        }

        String read() throws Exception {
            return in.readLine();
        }

        String readStarting(String prefix) throws Exception {
            String line;
            // Returns null if the stream ends before a matching line arrives.
            do line = in.readLine(); while (line != null && !line.startsWith(prefix));
            return line;
        }
    }

    // --- the screen ---

    private static void openOrders(MainActivity activity) {
        // Takes the same path as tapping the toolbar's orders item; idling the main looper runs
        // the queued work before any view is read.
        activity.onOptionsItemSelected(activity.btOrders);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment basketScreen(MainActivity activity) {
        // Null while no basket fragment exists.
        return activity.getSupportFragmentManager().findFragmentByTag("basket");
    }

    /** The order card showing this number, or null. */
    private static View card(MainActivity activity, String number) {
        ViewGroup cards = activity.findViewById(R.id.linOrders);
        // cards is null while the order screen is not shown, so the lookup returns null instead of
        // failing.
        for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
            if (text(cards.getChildAt(i), R.id.tvOrderId).equals(number)) return cards.getChildAt(i);
        }
        return null;
    }

    private static View basketLine(View card, int i) {
        return ((ViewGroup) card.findViewById(R.id.linBaskets)).getChildAt(i);
    }

    private static int basketCount(View card) {
        return ((ViewGroup) card.findViewById(R.id.linBaskets)).getChildCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        return resId(view.getBackground());
    }

    private static int icon(android.view.MenuItem item) {
        return resId(item.getIcon());
    }

    private static int resId(Drawable d) {
        // Robolectric's shadow records which resource a drawable was created from, so tests
        // compare icons and backgrounds by resource id.
        return shadowOf(d).getCreatedFromResId();
    }
}
