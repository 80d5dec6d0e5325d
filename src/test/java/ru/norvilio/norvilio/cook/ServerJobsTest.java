/*
 * Drives the app's server jobs end to end. Each test launches MainActivity against a local
 * CafeServer that runs on an edited copy of the demo cafe data, plus a loopback socket that
 * collects whatever the app prints. The helpers turn taps, drawer picks and fragment actions into
 * direct calls, each followed by idling the main looper. StartTest.waitFor polls for work the app
 * finishes on other threads. The tests then compare the server's recorded documents and stock with
 * the local database, the toasts, the dialogs and the printed bytes, and tearDown undoes the
 * property, the server and the socket.
 */
package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.norvilio.norvilio.cook.server.CafeServer;

/**
 * The jobs that talk to the cafe server, run from MainActivity against the server's stand-in
 * (stubs/server), which the app reaches through the norvilio.server property.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Holds the edited copy of the cafe data, and JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CafeServer server;
    private MainActivity activity;
    // the cafe's receipt printer: this test's socket, which keeps what is printed
    private ServerSocket printer;
    /**
     * The socket thread writes this buffer and the test thread reads it, so every access is
     * synchronized on this object.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Starts the stand-in on a copy of its data (the receipt printer on this test's socket, then
     * the given text replacements), points the app at it and launches the app on a fresh database. */
    private void launch(String... replace) throws Exception {
        // Port 0 lets the system choose a free port, bound to loopback only, and that port is
        // written into the cafe data below.
        printer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Each accepted connection is read to its end and appended to the buffer. The loop ends
        // when accept or a read throws, which closing the socket in tearDown causes.
        new Thread(() -> {
            while (true) {
                try (Socket s = printer.accept()) {
                    byte[] b = s.getInputStream().readAllBytes();
                    synchronized (printed) { printed.write(b); }
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        // The server data names the printer port as "9100", so putting this socket's port in its
        // place sends the app's printing here.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/demo-cafe.json")), StandardCharsets.UTF_8)
                .replace("\"9100\"", "\"" + printer.getLocalPort() + "\"");
        // Replacements come in pairs, the text to find and then its replacement, so an odd count
        // fails on the missing partner. For example, launch("\"ver\": \"1.58\"", "\"ver\":
        // \"1.59\"") raises the version the server reports.
        for (int i = 0; i < replace.length; i += 2) data = data.replace(replace[i], replace[i + 1]);
        Path copy = tmp.newFile("cafe.json").toPath();
        Files.write(copy, data.getBytes(StandardCharsets.UTF_8));
        // Port 0 again gives a free port, and getPort reads it back for the property the app uses
        // to reach the server.
        server = CafeServer.start(0, copy);
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getPort());
        activity = StartTest.start();
    }

    @After
    public void tearDown() throws IOException {
        StartTest.end();
        // Clearing the property keeps later tests from pointing at this server after it stops.
        System.clearProperty("norvilio.server");
        // The null checks cover a test that failed inside launch before these fields were set.
        if (server != null) server.stop();
        if (printer != null) printer.close();
    }

    private String printed() {
        // The bytes are decoded as cp866 so that Cyrillic slip text such as "Списание" can be
        // matched.
        synchronized (printed) { return new String(printed.toByteArray(), Charset.forName("cp866")); }
    }

    /**
     * The most recent dialog must be an AlertDialog, and idling runs whatever the click posted to
     * the main thread.
     */
    private void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The app is known to have finished startup or login once the category screen or the shift
     * screen is shown.
     */
    private boolean menuOrShift() {
        return shown("category") != null || shown("smena") != null;
    }

    private void nav(int id) {
        // The item is passed straight to the activity's listener, the same path a tap in the
        // drawer takes.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String tag, int id) {
        shown(tag).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        activity.onFragmentInteraction(action);
    }

    /** The demo dialog's "Нет" opens the settings; the admin enters the cafe's id and code and saves. */
    private void settings(String idcafe, String code) {
        // Idling first lets pending transactions land, so the check sees the current screen. When
        // settings is already shown, as after the toolbar item, no dialog button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        if (shown("settings") == null) tap(DialogInterface.BUTTON_NEGATIVE);
        StartTest.saveSettings(activity, idcafe, code);
    }

    /** Logout from the drawer, then login as the admin of the stand-in (PIN 1111). */
    private void login() {
        nav(R.id.btBack);
        StartTest.login(activity, "admin", "1111");
    }

    /** Shift screen: close the shift shown (the menu opens), open a new one; waits for the toast that ends it. */
    private void openShift(String toast) throws Exception {
        nav(R.id.nav_smena);
        click("smena", R.id.btSmenaOper);
        // The drawer is picked again because closing the shift leaves the shift screen for the
        // menu, so the button has to be reached anew.
        nav(R.id.nav_smena);
        click("smena", R.id.btSmenaOper);
        // The toast comes from a job on another thread, so the helper polls for the expected text
        // instead of checking once.
        StartTest.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void product(int idprod, int colw, int coli) {
        Product p = new Product().getFromBase(idprod, activity);
        p.setCol_wroff(colw);
        p.setCol_inventar(coli);
        // The inventory flag is 1 only for a positive count. For example, product(303, 0, 4500)
        // sets it and product(302, 100, 0) does not.
        p.setInventar(coli > 0 ? 1 : 0);
        p.saveToBase(activity);
    }

    private void make(int idprod, int col, int ndoc) {
        Make m = new Make();
        // The make is stamped with the current time, in the format the app stores.
        m.setMdate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        m.setIdpers(5);
        m.setNdoc(ndoc);
        m.setIdprod(idprod);
        m.setCol(col);
        m.saveToBase(activity);
    }

    private int stock(int idprod) {
        return new Product().getFromBase(idprod, activity).getCol_prod();
    }

    @Test
    public void freshInstallDownloadsTheDemoCafe() throws Exception {
        launch();
        // The positive button of the first-start dialog takes the demo download, so the counts
        // below come from the demo data.
        tap(DialogInterface.BUTTON_POSITIVE);
        StartTest.waitFor(this::menuOrShift);
        assertEquals(3, CafeMenu.getFromBaseList(activity).size());
        assertEquals(3, Techcard.getFromBaseList(activity).size());
        assertEquals(3, Personal.getFromBaseListOperators(activity).size());
        assertEquals(2, Equipment.getFromBaseList(activity).size());
        // Product 301 comes down with a stock of 3000, and the make counter comes down as 100.
        assertEquals(3000, stock(301));
        assertEquals(100, (int) activity.numerator.getNmake());
    }

    @Test
    public void aWrongCodeIsRefusedInTheSettingsAndAtShiftOpen() throws Exception {
        launch();
        // The right code for cafe 7 is saved first, so a working setup exists before the wrong
        // code is tried.
        settings("7", "secret7");
        StartTest.waitFor(this::menuOrShift);
        // the admin logs in and enters a wrong code through the toolbar's settings
        login();
        StartTest.waitFor(this::menuOrShift);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        settings("7", "wrong");
        // The wrong code makes the download fail with this toast, and the settings screen stays
        // open.
        StartTest.waitFor(() -> "ошибка загрузки".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shown("settings"));
        // The failure leaves no wait dialog on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // with that code the shift's plan is refused too: the wait closes and it is said
        activity.onBackPressed();
        openShift("ошибка");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refused plan leaves no plan rows in the database.
        assertEquals(0, MenuPlan.getListFromBase(activity).size());
    }

    @Test
    public void loginSyncsWhenTheServerHasUpdates() throws Exception {
        launch();
        settings("7", "secret7");
        StartTest.waitFor(this::menuOrShift);
        // a write-off sent changes the server's data
        product(302, 100, 0);
        send("send writeoff");
        // The wait covers three things: the server receives the write-off, the print queue empties
        // and the slip reaches the socket.
        StartTest.waitFor(() -> server.getWriteOffs().size() == 1 && activity.printers.isEmpty()
                && printed().contains("Списание"));
        // Emptying the buffer here lets the later check show that login printed nothing.
        synchronized (printed) { printed.reset(); }

        // a make pending goes up, the settings come down, then the menu or the shift opens
        make(101, 250, 1);
        login();
        StartTest.waitFor(() -> menuOrShift() && server.getMakes().size() == 1 && activity.printers.isEmpty());
        // The server and the local database must agree on 2000, less the 100 written off, less a
        // further 80 that appears once the make has gone up.
        assertEquals(2000 - 100 - 80, (int) server.getStock("7", 302));
        assertEquals(2000 - 100 - 80, stock(302));
        // nothing was left to write off or count: no empty slips
        assertEquals("", printed());
        // Every dialog shown during the sync has been closed again.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void shiftOpenLoadsThePlanAndOrderSendsTheTickedProducts() throws Exception {
        launch();
        settings("7", "secret7");   // the demo cafe sends no order
        StartTest.waitFor(this::menuOrShift);
        // Opening the shift fills the tables counted below, and the server records one order at
        // that point.
        openShift("остатки обновлены");
        assertEquals(2, MenuPlan.getListFromBase(activity).size());
        assertEquals(2, ZakazList.getListFromBase(activity).size());
        assertEquals(2, SellerPrice.getFromBaseList(activity, 1).size());
        assertEquals(2, MoovItem.getFromBaseList(activity, 1).size());
        assertEquals(1, EndDate.getEnddates(activity).size());
        assertEquals(1, server.getZakazs().size());

        // a category open in the menu; tick the first product of the order list, then send the order
        nav(R.id.nav_make);
        ((ViewGroup) shown("category").getView().findViewById(R.id.linCategory)).getChildAt(0).performClick();
        Product.updateColProd(301, 5, activity);
        nav(R.id.nav_zakaz);
        ((ViewGroup) shown("zakaz").getView().findViewById(R.id.linSklad)).getChildAt(1).performClick();
        activity.fab.performClick();
        // The second recorded order is the one just sent, because the first came with the shift
        // opening.
        StartTest.waitFor(() -> server.getZakazs().size() == 2 && activity.ChanalFree);
        // After the send, the category screen is back at its top level.
        assertEquals("приготовление", ((TextView) shown("category").getView().findViewById(R.id.tvCatText)).getText().toString());
        assertEquals(1, server.getZakazs().get(1).getAsJsonArray("zakaz").size());
        assertEquals(301, server.getZakazs().get(1).getAsJsonArray("zakaz").get(0).getAsJsonObject().get("idprod").getAsInt());
        // After the send, local stock of 301 reads 3000, the downloaded value, whatever
        // updateColProd wrote before the order.
        assertEquals(3000, stock(301));
    }

    @Test
    public void documentsReachTheServerAndAreClearedAfterSuccess() throws Exception {
        launch();
        settings("7", "secret7");
        StartTest.waitFor(this::menuOrShift);
        openShift("остатки обновлены");

        // With the channel marked busy, the send is refused at once with a toast and nothing goes
        // out. The flag is then restored by hand for the next send.
        activity.ChanalFree = false;
        product(302, 100, 0);
        send("send writeoff");
        assertEquals("Канал отправки занят", ShadowToast.getTextOfLatestToast());
        activity.ChanalFree = true;

        send("send writeoff");
        // ChanalFree turning true again marks the end of each send job, so every wait below checks
        // it together with the server's count.
        StartTest.waitFor(() -> server.getWriteOffs().size() == 1 && activity.ChanalFree);
        // The demo stock of 2000, less the 100 written off, gives 1900, and the local write-off
        // rows are deleted after success.
        assertEquals(1900, (int) server.getStock("7", 302));
        assertEquals(0, WriteOff.getListFromBase(activity).size());

        product(303, 0, 4500);
        send("send inventar");
        StartTest.waitFor(() -> server.getInventars().size() == 1 && activity.ChanalFree);
        // Counting sets the server's stock to the counted 4500 instead of adding to it.
        assertEquals(4500, (int) server.getStock("7", 303));
        assertEquals(0, Inventarisation.getListFromBase(activity).size());

        make(101, 250, 1);
        send("send to server");
        StartTest.waitFor(() -> server.getMakes().size() == 1 && activity.ChanalFree);
        assertEquals(250, (int) server.getStock("7", 101));
        // Making 250 of product 101 gives it a stock of 250 and lowers product 301 from 3000 to
        // 2900.
        assertEquals(2900, (int) server.getStock("7", 301));
        // No makes remain after the last send timestamp, so the sent makes are cleared locally.
        assertEquals(0, Make.getFromBaseByDate(new Timesend().getFromBase(activity).getTimestamp(), activity).size());

        // Each document is sent for the selected supplier, mover or store, so the selection is
        // saved in the numerator before its send.
        activity.numerator.setNumSellerSelect(1);
        activity.numerator.saveToBase(activity);
        SellerPrice price = SellerPrice.getFromBaseList(activity, 1).get(0);
        price.setCol(1000);
        price.setSumma(35000);
        price.saveToBase(activity);
        send("send sellerdoc");
        StartTest.waitFor(() -> server.getSellerDocs().size() == 1 && activity.ChanalFree);
        // Receiving 1000 from supplier 1 takes product 301 from 2900 to 3900.
        assertEquals(3900, (int) server.getStock("7", 301));

        activity.numerator.setNumMooverSelect(1);
        activity.numerator.saveToBase(activity);
        MoovItem item = MoovItem.getFromBaseList(activity, 1).get(0);
        item.setCol(50);
        item.saveToBase(activity);
        send("send mooverdoc");
        StartTest.waitFor(() -> server.getMooverDocs().size() == 1 && activity.ChanalFree);
        // Moving 50 of product 101 takes it from 250 to 200.
        assertEquals(200, (int) server.getStock("7", 101));

        activity.numerator.setNumSkladSelect(2);
        activity.numerator.saveToBase(activity);
        SkladMoovItem moove = new SkladMoovItem();
        moove.setSid(2);
        moove.setPid(201);
        moove.setCol(100);
        moove.saveToBase(activity);
        send("skladmoov");
        shadowOf(Looper.getMainLooper()).idle();
        send("send skladmoov");
        StartTest.waitFor(() -> server.getSkladDocs().size() == 1 && activity.ChanalFree);
        assertEquals(350, (int) server.getStock("7", 201));
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The version in the server data is raised from 1.58 to 1.59, and the app then offers an
        // update after the shift opens.
        launch("\"ver\": \"1.58\"", "\"ver\": \"1.59\"");
        // The storage permission, the install permission and the Download folder are prepared
        // because the package is written there and then handed to the installer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        tap(DialogInterface.BUTTON_POSITIVE);
        StartTest.waitFor(this::menuOrShift);
        openShift("план загружен");
        assertEquals("Обнаружена новая версия программы. Обновить?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        // The download runs off the main thread, so the test polls until an activity has been
        // started.
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The package is handed over as a content URI through the app's FileProvider authority,
        // not as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("ru.norvilio.norvilio.cook.fileprovider", install.getData().getAuthority());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/update_cook.apk").length() > 0);
    }
}
