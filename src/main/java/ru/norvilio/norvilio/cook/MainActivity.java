package ru.norvilio.norvilio.cook;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the listener interfaces of its fragments so screens report user actions to this
 * activity as short action strings, on which it swaps fragments or starts uploads.
 * ServiceConnection and SerialListener receive the BLE serial service and its connect, error and
 * data callbacks for the scale.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AuthorisationFragment.OnFragmentInteractionListener, SettingsFragment.OnFragmentInteractionListener,
        CategoryFragment.OnFragmentInteractionListener, TechcardFragment.OnFragmentInteractionListener,
        SkladFragment.OnFragmentInteractionListener, SmenaFragment.OnFragmentInteractionListener,
        PlanFragment.OnFragmentInteractionListener, ZakazFragment.OnFragmentInteractionListener,
        SellerDocFragment.OnFragmentInteractionListener, SellerListFragment.OnFragmentInteractionListener,
        MooverDocFragment.OnFragmentInteractionListener, MooverListFragment.OnFragmentInteractionListener,
        InventarFragment.OnFragmentInteractionListener, WriteOffFragment.OnFragmentInteractionListener,
        RemakeFragment.OnFragmentInteractionListener, BasketFragment.OnFragmentInteractionListener,
        SkladListFragment.OnFragmentInteractionListener, SkladMoovFragment.OnFragmentInteractionListener,
        ServiceConnection,SerialListener{

    public static final String SERVERADDRESS     = "https://cafe-server.example";
    FragmentManager manager;
    FragmentTransaction transaction;
    public DrawerLayout drawer;
    public FloatingActionButton fab;
    /**
     * Name of the category open in CategoryFragment. An empty string means the top level, where
     * onBackPressed falls through to the double-press exit instead of asking the fragment to open
     * its menu. The "open menu" action resets it to empty.
     */
    public String openCategory;
    /**
     * Product name put in front of the manual-entry headers built by the handWeight methods, for
     * example the name, a new line and then the write-off weight label.
     */
    public String productName;
    /**
     * Local counters record; its idpers identifies the logged-in person, and its smena is checked
     * by SaveCafeInfo to choose between the category and shift screens.
     */
    public Numerator numerator;
    public Cafe cafeInfo;
    public Boolean goodSend;
    /**
     * Device IPv4 address in dotted form, computed once in onCreate; it is added to each CodeSend
     * before an upload and sent to the cook monitor as cookip.
     */
    public String myIpAddress;
    /**
     * Stock rows from the last sendZakaz response, written to the local base by
     * SaveDataResiveInfo.
     */
    ArrayList<Prodsklad> newDatas;
    DatabaseHelper databaseHelper;
    SQLiteDatabase db;
    Cursor query;
    Context context;
    private Personal personalInfo;
    AuthorisationFragment authorisationFragment;
    ThreadConnectBTWeight myThreadConnectBTWeight;
    ThreadConnectedWeight myThreadConnectedWeit;
    BluetoothAdapter bluetoothAdapter;
    /**
     * BLE scale link state: set to True by onSerialConnect and back to False by disconnectBLE or
     * when the bound service disconnects.
     */
    private Connected connectedBLE = Connected.False;
    private SerialSocket serialSocket;
    private SerialService serialService;
    private UUID myUUID;
    /**
     * True when onCreate found equipment with interface code 2; onStart then asks the user to
     * switch Bluetooth on whenever the adapter is disabled.
     */
    private Boolean needBluetooth;
    private ArrayList<Equipment> equipments;
    public ArrayList<Basket> basketToCash;
    /**
     * Ready lines waiting to be pushed to waiters; SendBasketListToWaiter removes each one once it
     * is sent.
     */
    public ArrayList<Basket> basketToWaiter;
    /**
     * Chooses the transport in ThreadConnectedWeight: true writes through serialSocket and reads
     * replies from bufferWeightBLE, false uses the RFCOMM streams below. onCreate sets it false
     * when a scale is configured and onSerialConnect sets it true.
     */
    private Boolean BLEWeight;
    /**
     * Chunks received from the BLE serial link in arrival order; ThreadConnectedWeight clears it
     * after each command it writes and reads just the first chunk 200 ms later.
     */
    private ArrayList<byte[]> bufferWeightBLE;
    private OutputStream connectedOutputStreamWeight;
    private InputStream connectedInputStreamWeight;
    private BluetoothDevice device;
    private String WeightAddress = "";
    private StringBuilder sbWeight;
    private StringBuilder sbScan;
    /**
     * Product id and quantity saved by the readWeight methods, because the fragment call that
     * needs them happens later, from setWeightSend, after the scale has answered or timed out.
     */
    private Integer idProdOperation;
    private Integer colProdOperation;
    /**
     * True once either scale connection succeeds; while false, the four readWeight methods skip
     * the scale and open manual entry.
     */
    private Boolean useWeight;
    private String wsend;
    /**
     * Three-second timeout started by each scale read; when it fires it reports "FFFFFF", which
     * sends the operation to manual entry. A valid frame or an IO error cancels it.
     */
    private Timer timerWeght;
    private String weightSendMake;
    private String weightSendWriteOff;

    private SocketServer mServer;
    ThreadConnectBTScanner myThreadConnectBTScan;
    ThreadConnectedScanner myThreadConnectedScan;
    private Socketmanager mSockManager;
    /**
     * Outcome of the last PrintJob: true makes resendPrinter remove the head of printers, false
     * makes it rotate the head to the tail for a retry.
     */
    private Boolean goodSendPrinter;
    /**
     * True while a chain of PrintJobs runs; makePrint starts a new chain only when it is false. It
     * turns false when a job finds the list empty or after NUMPRINT failures in a row.
     */
    private Boolean isPrinting;
    /**
     * Spin-lock flag for printers: addPrinter and resendPrinter take it with compareAndSet(false,
     * true) and release it with set(false); PrintJob only waits until it is false before reading
     * the head.
     */
    private AtomicBoolean lockPrinters;
    /**
     * Which operation the pending scale read serves: 0 none, 1 production, 2 write-off, 3
     * inventory, 4 store move. setWeightSend dispatches on it and resets it to 0, so a second
     * report for the same read only closes the dialog.
     */
    private Integer findWeight;
    /**
     * Cleared after NUMPRINT consecutive failed jobs so resendPrinter stops retrying; makePrint
     * sets it true again when the next print is queued.
     */
    private Boolean freePrint;
    /**
     * Failures left before printing stops, reset to NUMPRINT (10) after a successful job or when
     * it reaches zero. Ten failed jobs in a row take it 10, 9, and so on down to 0, and then
     * freePrint becomes false.
     */
    private Integer countBadPrint;
    private Integer NUMPRINT = 10;
    /**
     * Set in onCreate when a monitor-list entry has tip 0; the write-off, inventory, seller and
     * moover upload callbacks print only when it is true.
     */
    private Boolean setPrinter;
    public Boolean setLabel;
    private BluetoothDevice deviceScanner;
    private Timesend timesend;
    public Boolean setMonitorCook;
    private SkladFragment skladFragment;
    /**
     * Gates the settings menu item and the settings action in onOptionsItemSelected;
     * setActivSettings shows or hides the item from it.
     */
    public Boolean isAdmin = false;
    private String nameWaiter;
    /**
     * True when no SendBasketListToWaiter loop is running; runSendBasketToWaiter starts one only
     * then.
     */
    public Boolean waiterChannelFree;
    /**
     * Upload channel flag, false while a server request or its follow-up save is in progress.
     * Senders in onFragmentInteraction refuse with a toast while it is false, and updateBase polls
     * it to chain its uploads.
     */
    boolean ChanalFree;
    /**
     * Each plain lock guards its matching outgoing map while a thread puts or reads entries; each
     * lock ending in Send is held by the thread draining that map for the whole drain, and
     * addMessageTo starts a new drain only while it is unlocked.
     */
    ReentrantLock rlockMonPovar = new ReentrantLock();
    ReentrantLock rlockMonOrder = new ReentrantLock();
    ReentrantLock rlockCash = new ReentrantLock();
    ReentrantLock rlockWaiter = new ReentrantLock();
    /**
     * Outgoing messages keyed by a string built from order state and id, so a newer message for
     * the same key replaces the one still waiting instead of queuing a second copy.
     */
    HashMap<String, String> toCash = new HashMap <>();
    HashMap<String, String> toWaiter = new HashMap <>();
    HashMap<String, String> toMonPovar = new HashMap <>();
    HashMap<String, String> toMonOrder = new HashMap <>();
    ReentrantLock rlockMonPovarSend = new ReentrantLock();
    ReentrantLock rlockMonOrderSend = new ReentrantLock();
    ReentrantLock rlockCashSend = new ReentrantLock();
    ReentrantLock rlockWaiterSend = new ReentrantLock();
    private ArrayList<Basket> basketList;
    private BasketCook basketCook;
    public  Boolean setMonitorOrder;
    /**
     * Addresses of the cook and order monitors taken from the monitor equipment list;
     * connectToCookMonitor and connectToOrderMonitor open TCP clients to them on
     * Constants.MON_PORT.
     */
    private String ipMonitorCook;
    private String ipMonitorOrder;
    /**
     * Cook monitor equipment entry; forCookMonitor sends it only the order lines whose store
     * matches this entry's store.
     */
    private Equipment monitorCook;
    /**
     * Minute timer started by timeTicket; it is null until then, and the null check there keeps a
     * second call from scheduling a second timer.
     */
    private Timer myTimer;
    private Toolbar toolbar;
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to tell the
     * Bluetooth prompt, the storage and install-permission requests and the unknown-sources
     * settings screen apart.
     */
    private final static int REQ_ENABLE_BT          =  1;
    private final static int REQ_EXTERNAL_STORAGE   =  2;
    private final static int REQ_INSTALL_PACKAGES   =  3;
    private final static int GET_UNKNOWN_APP_SOURCES=  4;
    /**
     * Path of the downloaded APK; saveUrl sets it and startUpdate installs from it.
     */
    private String pathToApk;

    /**
     * Retrofit API shared by every upload and update call, taken from Controller.getApi in
     * onCreate.
     */
    private static NorvilioApi norvilioApi;
    /**
     * Scanner address sent as the scan field to the cook monitor; it keeps its initial value
     * unless onCreate finds a tip 5 device.
     */
    private String CookScanerAddress = "00:00:00:00:00:00";
    private String ScanerAddress = "";
    /**
     * Login state as the string "true" or "false"; saved in onSaveInstanceState so a recreated
     * activity skips the login branch of onCreate. Navigation and the settings and orders menu
     * actions do nothing while it is "false".
     */
    private String registered;
    static final String REGISTERED      = "registered";
    /**
     * Time in milliseconds of the last back press at the top level; static, and reset to 0 in
     * onCreate.
     */
    private static long back_pressed;
    private PrefManager prefManager;
    private MediaPlayer mPlayer;
    /**
     * Toolbar items bound in onCreateOptionsMenu by position; they stay null until the menu is
     * created, which the try blocks in the icon setters absorb.
     */
    MenuItem btOrders;
    MenuItem btServer;
    MenuItem btCookMon;
    MenuItem btOrderMon;
    MenuItem btSettings;

    /**
     * One dialog reference shared by the wait and weight dialogs; showing a new one overwrites it,
     * so a close call dismisses only the newest dialog.
     */
    private AlertDialog alertWait;

    /**
     * States of the BLE scale connection held in connectedBLE.
     */
    private enum Connected {False, Pending, True}


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Keeps the service handed over by the bound SerialService binder.
        serialService = ((SerialService.SerialBinder) service).getService();
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the service also marks the BLE scale as disconnected.
        serialService = null;connectedBLE = Connected.False;

    }

    @Override
    public void onSerialConnectError(Exception e) {
        // Limited to API 18 and later, the same bound used for every BLE call in this class,
        // because BLE support starts there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){disconnectBLE();}
    }

    @Override
    public void onSerialConnect(){
        // From here on ThreadConnectedWeight talks to the scale through serialSocket and
        // bufferWeightBLE instead of the RFCOMM streams, and the readWeight methods use the scale.
        this.BLEWeight = true;
        this.useWeight = true;
        // Posted to the UI thread so the toast works whichever thread delivers this callback.
        runOnUiThread(() -> Toast.makeText(this, "Bесы подключены",Toast.LENGTH_LONG).show());
        connectedBLE = Connected.True;

    }
    /**
     * Creates fresh SerialSocket and SerialService objects and connects the socket to device, the
     * scale chosen in onCreate; any exception goes to onSerialConnectError. The
     * ThreadConnectBTWeight constructor calls it, so the BLE attempt starts alongside the RFCOMM
     * one.
     */
    private void connectBLE(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                serialSocket = new SerialSocket();
                serialService = new SerialService();
                serialService.connect(this, "Connected to " + WeightAddress);
                serialSocket.connect(this, serialService, device);
            } catch (Exception e) {onSerialConnectError(e);}
        }
    }
    /**
     * Marks the link down first, then closes socket and service on API 18 and later.
     */
    private void disconnectBLE(){
        connectedBLE = Connected.False;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            serialSocket.disconnect();
            serialService.disconnect();
        }
    }
    @Override
    public void onSerialRead(byte[] data) {
        // Chunks are only appended here; ThreadConnectedWeight clears the list after each command
        // it writes.
        bufferWeightBLE.add(data);
    }
    @Override
    public void onSerialIoError(Exception e) {

    }

    /**
     * Builds the activity and picks the first screen: it loads cafe, counters and equipment from
     * the local base, prepares Bluetooth devices, monitor and printer flags, the device IP and,
     * for order-list cafes, the socket server, then routes to login, demo setup, instruction,
     * settings or the update check depending on the saved login state and stored token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the layout inflated next uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        context = getApplicationContext();
        cafeInfo = new Cafe().getFromBase(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title comes from the stored cafe name; the subtitle names the cook role.
        this.getSupportActionBar().setTitle(cafeInfo.getCafename());
        this.getSupportActionBar().setSubtitle("Повар");
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show());

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,  R.string.navigation_drawer_open,  R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        back_pressed = 0;
        this.useWeight = false;
        // After recreation the saved login state is kept; a fresh start begins logged out, which
        // leads to the login or demo branch below.
        if(savedInstanceState != null ){
            registered = savedInstanceState.getString(REGISTERED);
        }else {
            registered = "false";
        }
        norvilioApi = Controller.getApi();
        timesend = new Timesend().getFromBase(context);
        numerator = new Numerator().getFromBase(context);
        manager  = getSupportFragmentManager();
        // Equipment with interface code 2 is the list scanned below for the scale (tip 4), scanner
        // (tip 5) and label printer (tip 10).
        equipments = Equipment.getFromBaseListByInterf(2,context);
        this.findWeight = 0;
        ChanalFree = true;
        idProdOperation = 0;
        productName = "";
        basketList = new ArrayList <>();
        nameWaiter = "";
        openCategory ="";
        this.basketCook = new BasketCook();
        this.basketToWaiter = new ArrayList <>();
        this.bufferWeightBLE = new ArrayList <>();
        waiterChannelFree = true;
        goodSend = false;
        myTimer = null;
        ScanerAddress = "";
        setMonitorCook = false;
        setMonitorOrder = false;
        mSockManager = new Socketmanager(context);
        goodSendPrinter = false;
        isPrinting = false;
        // printers is created here although its field is declared further down; PrintJob and
        // resendPrinter read it without null checks.
        printers = new ArrayList <>();
        lockPrinters = new AtomicBoolean(false);
        freePrint = true;
        // Ten failed print jobs in a row are allowed before printing stops.
        countBadPrint = NUMPRINT;
        setPrinter = false;
        setLabel = false;
        pathToApk = "";
        needBluetooth = false;
        // Bluetooth setup runs only when such equipment exists; without Bluetooth hardware or an
        // adapter the activity finishes at once.
        if(equipments.size() > 0){
            needBluetooth = true;
            // RFCOMM service UUID used for both the scale and scanner sockets.
            myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                Toast.makeText(this, "BLUETOOTH NOT support", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            if (bluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth is not supported on this hardware platform", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            for(Integer i = 0;i < equipments.size();i++){
                Equipment equipment = equipments.get(i);
                // A scale on this cafe's store: its address drives both connection attempts and
                // the RFCOMM thread starts right away; BLEWeight stays false until the BLE link
                // reports in.
                if(equipment.getTip() == 4 && equipment.getSklad().equals(cafeInfo.getSklad())){
                    Log.i("serial",equipment.getAddress());
                    WeightAddress = equipment.getAddress();
                    sbWeight = new StringBuilder();
                    BLEWeight = false;
                    this.device = bluetoothAdapter.getRemoteDevice(WeightAddress);
                    myThreadConnectBTWeight = new ThreadConnectBTWeight(device);
                    myThreadConnectBTWeight.start();
                }
                // The scanner is only resolved here; timeTicket later builds its connect thread
                // while no scanner stream thread exists.
                if(equipment.getTip() == 5 && equipment.getSklad() == cafeInfo.getSklad()){
                    ScanerAddress = equipment.getAddress();
                    CookScanerAddress = equipment.getAddress();
                    sbScan = new StringBuilder();
                    deviceScanner = bluetoothAdapter.getRemoteDevice(ScanerAddress);
                }
                if(equipment.getTip() == 10){
                    this.setLabel = true;
                }
            }
        }

        // Monitor-list equipment (interface code 0) sets the cook monitor (tip 7), order monitor
        // (tip 8), receipt printer (tip 0) and label printer (tip 10) flags; with several entries
        // of one tip, the last one wins.
        ArrayList <Equipment> listMonitors = Equipment.getFromBaseListByInterf(0,context);
            for(Integer i = 0;i < listMonitors.size();i++) {
                Equipment equipment = listMonitors.get(i);
                if (equipment.getTip() == 7){
                    setMonitorCook = true;
                    monitorCook = equipment;
                    ipMonitorCook = equipment.getAddress();
                }
                if (equipment.getTip() == 8){
                    this.setMonitorOrder = true;
                    ipMonitorOrder = equipment.getAddress();
                }
                if (equipment.getTip() == 0){
                    this.setPrinter = true;
                }
                if (equipment.getTip() == 10) {
                    this.setLabel = true;
                }
            }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // getIpAddress returns the address with the first octet in the low byte, so the octets are
        // read from the low end: 0x0A01A8C0 becomes 192.168.1.10.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        this.myIpAddress =String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        // Order-list cafes get a notification sound; the socket server and the minute timer start
        // here only when the cafe's store id is above 0.
        if(cafeInfo.getOrdlist()) {
            mPlayer = MediaPlayer.create(this, R.raw.dindin);
            // Rewinds the player after each sound so the next order can play it again.
            mPlayer.setOnCompletionListener(mp -> stopPlay());
            if(this.cafeInfo.getSklad()>0){
                mServer = new SocketServer((msg, klient) -> parseMessage(msg,klient));
                mServer.start();
                    timeTicket();
            }
        }

        // Cafe id "1" works from a local operator list: with exactly one operator it logs in as
        // that operator and offers the demo database, otherwise it logs in as the second listed
        // operator and opens categories. Other cafes go to the login screen.
        if (this.registered.equals("false") ){
            if (cafeInfo.getIdcafe().equals("1")){
                ArrayList <Personal> listOper = Personal.getFromBaseListOperators(context);
                if(listOper.size() ==  1){
                    this.registered = "true";
                    personalInfo = listOper.get(0);
                    // Storing the person id in the numerator lets later lookups, such as
                    // onFragmentInteraction(REGISTERED), find this operator.
                    numerator.setIdpers(personalInfo.getIdpers());
                    numerator.saveToBase(context);
                    showUpdateDemo();
                }else {
                    this.registered = "true";
                    personalInfo = listOper.get(1);
                    numerator.setIdpers(personalInfo.getIdpers());
                    numerator.saveToBase(context);
                    openFragmentCategory();
                }
            }else {
                openFragmentAuthorisation();
            }

        }else {
            // A restored login: when PrefManager reports no first launch the instruction screen is
            // shown and the activity finishes, an empty token sends the user to settings, and
            // otherwise the update check starts.
            prefManager = new PrefManager(this);
            if(!prefManager.isFirstTimeLaunch()){
                openFragmentInstruction();
                finish();
            }else if(cafeInfo.getToken().equals("")){
                openFragmentSettings();
            }
            else{
                checkBaseUpdate();
            }
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(REGISTERED, registered);
    }

    /**
     * Back navigation by visible screen: an open drawer closes first; store, inventory and
     * write-off screens first return to their tip "4" view and only then to categories; document
     * screens go back to their lists; the move screen returns to the store list; the other screens
     * return to categories. At the top level a second press within 2000 ms exits, for example
     * presses at 10000 and 11500 ms.
     */
    @Override
    public void onBackPressed() {
        CategoryFragment categoryFragment = (CategoryFragment) manager.findFragmentByTag("category");
        SkladFragment skladFragment       = (SkladFragment) manager.findFragmentByTag("sklad");
        Fragment planFragment       = manager.findFragmentByTag("plan");
        Fragment smenaFragment      = manager.findFragmentByTag("smena");
        Fragment zakazFragment      = manager.findFragmentByTag("zakaz");
        TechcardFragment techcardFragment = (TechcardFragment) manager.findFragmentByTag("techcard");
        Fragment settingsFragment   = manager.findFragmentByTag("settings");
        Fragment sellerDocFragment  = manager.findFragmentByTag("sellerdoc");
        Fragment mooverDocFragment  = manager.findFragmentByTag("mooverdoc");
        Fragment sellerListFragment = manager.findFragmentByTag("sellerlist");
        Fragment mooverListFragment = manager.findFragmentByTag("mooverlist");
        InventarFragment inventarFragment   = (InventarFragment) manager.findFragmentByTag("inventar");
        WriteOffFragment writeOffFragment   = (WriteOffFragment) manager.findFragmentByTag("writeoff");
        Fragment remakeFragment     = manager.findFragmentByTag("remake");
        Fragment basketFragment     = manager.findFragmentByTag("basket");
        Fragment skladListFragment  = manager.findFragmentByTag("skladlist");
        Fragment skladMoovFragment  = manager.findFragmentByTag("skladmoov");

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(skladFragment != null && skladFragment.isVisible()){
            if(skladFragment.tip.equals("4")){
                openFragmentCategory();
            }else {
                skladFragment.reloadView("4");
            }
        }else if(planFragment != null && planFragment.isVisible()){
            openFragmentCategory();
        }else if(smenaFragment != null && smenaFragment.isVisible()){
            openFragmentCategory();
        }else if(zakazFragment != null && zakazFragment.isVisible()){
            openFragmentCategory();
        }else if(techcardFragment != null && techcardFragment.isVisible()){
            // Leaving a card with a counted quantity not yet made runs makeProductAlways once for
            // colMake; OneMake is set first so it is not repeated.
            if(!techcardFragment.OneMake && techcardFragment.colMake > 0){
                techcardFragment.OneMake = true;
                techcardFragment.makeProductAlways(techcardFragment.colMake);
            }
            openFragmentCategory();
        }else if(settingsFragment != null && settingsFragment.isVisible()){
            openFragmentCategory();
        }
        else if(sellerDocFragment != null && sellerDocFragment.isVisible()){
            openFragmentSellerList();
        }else if(sellerListFragment != null && sellerListFragment.isVisible()){
            openFragmentCategory();
        }
        else if(mooverDocFragment != null && mooverDocFragment.isVisible()){
            openFragmentMooverList();
        }else if(mooverListFragment != null && mooverListFragment.isVisible()){
            openFragmentCategory();
        }else if(remakeFragment != null && remakeFragment.isVisible()){
            openFragmentCategory();
        }
        else if(basketFragment != null && basketFragment.isVisible()){
            openFragmentCategory();
        }
        else if(skladListFragment != null && skladListFragment.isVisible()){
            openFragmentCategory();
        }
        else if(skladMoovFragment != null && skladMoovFragment.isVisible()){
            openFragmentSkladList();
        }else if(inventarFragment != null && inventarFragment.isVisible()){
            inventarFragment.hideKeyboard();
            if(inventarFragment.tip.equals("4")){
                openFragmentCategory();
            }else {
                inventarFragment.reloadView("4");
            }
        }
        else if(writeOffFragment != null && writeOffFragment.isVisible()){
            writeOffFragment.hideKeyboard();
            if(writeOffFragment.tip.equals("4")){
                openFragmentCategory();
            }else {
                writeOffFragment.reloadView("4");
            }
        }else {
            // With a category open, back asks the fragment's openMenu instead of exiting.
            if (openCategory.length() == 0 || categoryFragment == null){
                // back_pressed is updated after every top-level press, so the 2000 ms window is
                // measured from the previous press.
                if (back_pressed + 2000 > System.currentTimeMillis() ) {
                    super.onBackPressed();
                }
                else {
                    Toast.makeText(getBaseContext(), "Нажмите еще раз для выхода!", Toast.LENGTH_SHORT).show();
                }
                back_pressed = System.currentTimeMillis();
            }else {
                categoryFragment.openMenu();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Items are taken by index, so the order in menu_main must be server, cook monitor, order
        // monitor, orders, settings for the icon setters to change the right item.
        btServer = menu.getItem(0);
        btCookMon = menu.getItem(1);
        btOrderMon = menu.getItem(2);
        btOrders = menu.getItem(3);
        btSettings = menu.getItem(4);
        // Sets the first orders icon: hidden, red or green depending on the order-list setting and
        // whether the server exists.
        setColorOrders(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings open only for admins, but the click is consumed either way once logged in;
        // before login it falls through to the default handling.
        if (id == R.id.action_settings) {
            if(registered.equals("true")){
                if(isAdmin){openFragmentSettings();}
                return true;}
        }else if (id == R.id.action_orders) {
            if(registered.equals("true")) {
                // Opening the orders list clears the yellow new-order icon.
                setColorOrders(false);
                fab.hide();
                BasketFragment basketFragment = (BasketFragment)manager.findFragmentByTag("basket");
                // A visible basket screen reloads in place; otherwise a new BasketFragment is
                // shown.
                if(basketFragment != null && basketFragment.isVisible()){
                    basketFragment.reloadView();
                }else {
                    openFragmentBasket();
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pending print jobs in order; index 0 is the one PrintJob sends. Writers hold lockPrinters
     * while changing it.
     */
    public ArrayList <Printer> printers;


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Drawer items do nothing before login, but the drawer still closes below.
        if(registered.equals("true")) {

            if (id == R.id.nav_smena) {
                openFragmentSmena();
            } else if (id == R.id.nav_sklad) {
                openFragmentSklad();
            } else if (id == R.id.nav_make) {
                openFragmentCategory();
            } else if (id == R.id.nav_remake) {
                openFragmentRemake();
            } else if (id == R.id.nav_input) {
                openFragmentSellerList();
            } else if (id == R.id.nav_writeoff) {
                openFragmentWriteoff();
            } else if (id == R.id.nav_output) {
                openFragmentMooverList();
            } else if (id == R.id.nav_outsklad) {
                openFragmentSkladList();
            } else if (id == R.id.nav_inventar) {
                openFragmentInventar();
            } else if (id == R.id.nav_zakaz) {
                openFragmentZakaz();
            } else if (id == R.id.nav_plan) {
                openFragmentPlan();
            }
            else if (id == R.id.btBack) {
                // The back item logs out by resetting the state and showing the login screen.
                this.registered = "false";
                openFragmentAuthorisation();
            }
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * On Android 6 and later asks for storage write permission when missing and returns false at
     * once; the answer arrives in onRequestPermissionsResult, which acts only on the install
     * request code. Earlier versions grant it at install time, so it returns true.
     */
    public  boolean isStoragePermissionGranted() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission( Manifest.permission. WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat. requestPermissions( this ,
                        new String[] {android.Manifest.permission. WRITE_EXTERNAL_STORAGE }, REQ_EXTERNAL_STORAGE);
                return  false ;
            }
        }else {
            return true;
        }
    }
    /**
     * On Android 8 and later an APK can be installed only when the app may request package
     * installs, so that permission is requested first; otherwise installation starts directly.
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                startUpdate();
            } else {
                String[] permissions={android.Manifest.permission. REQUEST_INSTALL_PACKAGES };
                ActivityCompat. requestPermissions( this , permissions, REQ_INSTALL_PACKAGES);
            }
        } else {
            startUpdate();
        }
    }
    @Override
    public  void  onRequestPermissionsResult(int requestCode, @NonNull String [] permissions, @NonNull int [] grantResults) {
        super .onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted install permission starts the install; a refusal opens the unknown-sources
        // settings, and returning from there runs checkIsAndroidO again through onActivityResult.
        if (requestCode == REQ_INSTALL_PACKAGES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startUpdate();
            } else {
                Intent intent=new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
            }
        }
    }
    @Override
    protected  void  onActivityResult(int requestCode, int resultCode, Intent data) {
        super .onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ENABLE_BT:
                // Refusing to enable Bluetooth closes the activity, since equipment that needs it
                // is configured.
                if (resultCode == Activity.RESULT_OK) {
                } else
                    {Toast.makeText(this, "BlueTooth не включён", Toast.LENGTH_SHORT).show();finish();
                }
                break ;
            case GET_UNKNOWN_APP_SOURCES:
                checkIsAndroidO();
                break ;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases what onCreate and later calls started: timers, the socket server, the player, the
     * Bluetooth connect threads and the monitor and cash clients. Each is checked for null because
     * each is created only under its own condition.
     */
    @Override
    public void onDestroy() {
        if(this.myTimer != null){
            myTimer.cancel();
        }
        if(mServer != null){
            mServer.close();
        }
        if(mPlayer != null){
            mPlayer.release();
        }
        if(timerWeght != null){
            timerWeght.cancel();
        }
        if(myThreadConnectBTWeight != null){
            myThreadConnectBTWeight.cancel();
        }
        if(myThreadConnectBTScan != null){
            myThreadConnectBTScan.cancel();
        }
        if(mTcpClientCash != null){
            mTcpClientCash.stopClient();
        }
        if(mTcpClientCookMonitor != null){
            mTcpClientCookMonitor.stopClient();
        }
        if(this.mTcpClientOrderMonitor != null){
            this.mTcpClientOrderMonitor.stopClient();
        }
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Restarts the socket server for order-list cafes when it is missing, without the store id
        // check that onCreate applies.
        if (mServer == null && cafeInfo.getOrdlist()){
            mServer = new SocketServer((msg, klient) -> parseMessage(msg,klient));
            mServer.start();}
        if (needBluetooth){
            // The enable prompt repeats on each start while the adapter is off; its result is
            // handled in onActivityResult.
            if(!bluetoothAdapter.isEnabled()){
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQ_ENABLE_BT);
            }
        }

    }


    /**
     * Sends the head of printers once: it sleeps for the delay in params[0], waits while
     * lockPrinters is held, points mSockManager at the printer and writes its command list, then
     * waits and reads the socket state. onPostExecute hands over to resendPrinter, which removes,
     * rotates or stops, so jobs run one after another.
     */
    class PrintJob extends AsyncTask<Integer,Void,Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            SystemClock.sleep(params[0]);
            if(printers.size() > 0){
                // Only waits for the flag; the job does not take it while reading the head.
                while (lockPrinters.get()){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isPrinting = true;
                Printer printer = printers.get(0);
                if(printer.getPort() != null) {mSockManager.mPort = Integer.valueOf(printer.getPort());}
                mSockManager.mAddr = printer.getAddress();
                mSockManager.interf = printer.getInterf();
                mSockManager.threadconnectwrite(printer.getListCommand());
                Integer tsleep = 500;
                // Interface "2" printers get 5000 ms to finish instead of 500 before the state is
                // read.
                if(printer.getInterf().equals("2")){tsleep = 5000;}
                try {
                    Thread.sleep(tsleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Success restores the failure budget; a failure spends one, and the tenth in a
                // row clears freePrint and isPrinting so resendPrinter stops and the next
                // makePrint starts afresh.
                if(mSockManager.getIstate()){
                    goodSendPrinter = true;
                    countBadPrint = NUMPRINT;
                }else {
                    goodSendPrinter = false;
                    countBadPrint = countBadPrint - 1 ;
                    if(countBadPrint == 0){
                        freePrint = false;
                        isPrinting = false;
                        countBadPrint = NUMPRINT;
                    }
                }
            }else {
                // An empty queue ends the chain, letting makePrint start a new job.
                isPrinting = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            resendPrinter();
        }
    }

    /**
     * Called when the sound ends: after stop the player must be prepared again before start can
     * replay it, and seekTo(0) rewinds it. Errors are shown as a toast.
     */
    private void stopPlay(){
        mPlayer.stop();
        try {
            mPlayer.prepare();
            mPlayer.seekTo(0);
        }
        catch (Throwable t) {
            Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles one message from the socket server, chosen by which constant it contains. A cook
     * order is parsed from JSON, acknowledged to the sender's port with its order id, and either
     * stored and sent to the cook monitor or, for an id starting with "в", subtracted from the
     * stored order. A status message updates stored line and order states. A basket line is stored
     * and acknowledged.
     */
    private void parseMessage(String msg,SocketKlient klient) {
        if (msg.contains(Constants.COOK_ORDER)){
            // The sound plays for every cook order, including ones that reduce an existing order.
            mPlayer.start();
            String cmd = msg.replaceAll(Constants.COOK_ORDER, "");
            Gson gson = new Gson();
            Order ord = gson.fromJson(cmd, Order.class);
            mServer.sendMessageTo(klient.getPortSocket(),Constants.COOK_ORDER + ord.getOrder());
            // For a "в" order the id without that letter names a stored order, and each incoming
            // line's amount is subtracted from the stored line with the same bindex; stored 3 and
            // incoming 1 leave 2. Stored orders in state 5 or above are left unchanged.
            if(ord.getOrder().startsWith("в")){
                String orderUid = ord.getOrder().replace("в","");
                Order oldOrd = new Order().getFromBase(orderUid,context);
                if(oldOrd.getState() < 5){
                    for(Basket bask:ord.getProducts()){
                        ArrayList <Basket> baskets = oldOrd.getProducts();
                        for(int i = 0 ; i < baskets.size();i++){
                            Basket oldBasket = baskets.get(i);
                            if(oldBasket.getBindex().toString().equals(bask.getBindex().toString())){
                                oldBasket.setAmount(oldBasket.getAmount() - bask.getAmount());
                            }
                        }
                        // The stored order is saved once per incoming line, after that line's
                        // subtraction.
                        oldOrd.setProducts(baskets);
                        oldOrd.saveToBase(cafeInfo.getSklad(),context);
                    }
                }
            }else {
                ord.saveToBase(cafeInfo.getSklad(),context);
                sendToCookMonitor(ord);
            }

            // Marks new orders with the yellow icon, on the UI thread.
            runOnUiThread(() -> setColorOrders(true));
        } else if (msg.contains(Constants.STATUS_ORDER)) {
            try {
                String cmd = msg.replaceAll(Constants.STATUS_ORDER, "");
                String[] prm = cmd.split(",");
                String orderUid = prm[0];
                Integer ordStatus = Integer.valueOf(prm[1]);
                Order ord = new Order().getFromBase(orderUid, context);
                if (ordStatus == 4) {
                    ArrayList<Basket> baskets = ord.getProducts();
                    for (Basket b : baskets) {
                        b.setStatus(2);
                    }
                    ord.setProducts(baskets);
                    ord.setState(4);
                    ord.saveToBase(cafeInfo.getSklad(),context);
                } else if (ordStatus == 5) {
                    ArrayList<Basket> baskets = ord.getProducts();
                    for (Basket b : baskets) {
                        b.setStatus(4);
                    }
                    ord.setProducts(baskets);
                    ord.setState(5);
                    ord.saveToBase(cafeInfo.getSklad(),context);
                }
                if (setMonitorOrder) sendToOrderMonitor(ord);
            } catch (Exception e) {}
        } else if (msg.contains(Constants.COOK_BASKET)) {
            String cmd = msg.replaceAll(Constants.COOK_BASKET, "");
            Gson gson = new Gson();
            Basket bask = gson.fromJson(cmd, Basket.class);
            bask.saveToBase(context);
            // The acknowledgement is the prefix followed by order id and line index joined as
            // text, so order 12 with index 3 gives the prefix then "123".
            mServer.sendMessageTo(klient.getPortSocket(),Constants.COOK_BASKET + bask.getOrdid() + bask.getBindex().toString());
        }
    }
    /**
     * Starts, once, a timer that after 60 s and then every 60 s runs Basket.timeTicket, prepares a
     * scanner connect thread while no scanner stream thread exists and a scanner address is known,
     * and restarts the socket server if it is null.
     */
    private void timeTicket(){

        Log.e("таймер","старт");
        if (myTimer == null){
            myTimer = new Timer ();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Basket.timeTicket(context);
                    if (myThreadConnectedScan == null && ScanerAddress.length() > 0){
                        deviceScanner = bluetoothAdapter.getRemoteDevice(ScanerAddress);
                        myThreadConnectBTScan = new ThreadConnectBTScanner(deviceScanner);
                    }
                    if(mServer == null){
                        mServer = new SocketServer((msg, klient) -> parseMessage(msg,klient));
                        mServer.start();
                    }
                }
            }, 60000, 60000);
        }

    }

    /**
     * Creates the scanner's RFCOMM socket in its constructor and connects in run; on success the
     * socket goes to a ThreadConnectedScanner, on failure a toast reports no scanner link and the
     * socket is closed.
     */
    private class ThreadConnectBTScanner extends Thread {
        private BluetoothSocket bluetoothSocket = null;
        private ThreadConnectBTScanner(BluetoothDevice device) {
            try {
                bluetoothSocket = device.createRfcommSocketToServiceRecord(myUUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            boolean success = false;
            try {
                bluetoothSocket.connect();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,
                                "Нет связи со сканером",
                                Toast.LENGTH_LONG).show();
                    }
                });
                try {
                    bluetoothSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(success){
                myThreadConnectedScan = new ThreadConnectedScanner(bluetoothSocket);
                myThreadConnectedScan.start();
            }
        }
        public void cancel() {

            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the scanner socket's input and output streams; either stays null when getting it
     * throws.
     */
    private class ThreadConnectedScanner extends Thread {
        private final InputStream connectedInputStream;
        private final OutputStream connectedOutputStream;
        private String barcode;
        public ThreadConnectedScanner(BluetoothSocket socket) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectedInputStream = in;
            connectedOutputStream = out;
        }

        @Override
        public void run() {
            while (true) {
            }
        }
    }
    /**
     * Shows the cook monitor item only when a cook monitor is configured, with a green icon for a
     * live link and red otherwise. Icons change only on Android 5 and later, where getDrawable
     * takes a theme. Exceptions, such as the item being null before the menu exists, are printed
     * and ignored.
     */
    final void setColorCookMon(Boolean col) {

        try {
            if(this.setMonitorCook){
                btCookMon.setVisible(true);
                if(col){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btCookMon.setIcon(getResources().getDrawable(R.drawable.moncook_green, null));
                    }
                }else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btCookMon.setIcon(getResources().getDrawable(R.drawable.moncook_red, null));
                    }
                }
            }else {
                btCookMon.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setColorCookMon, for the order monitor item.
     */
    final void setColorOrderMon(Boolean col) {

        try {
            if(this.setMonitorOrder){
                btOrderMon.setVisible(true);
                if(col){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btOrderMon.setIcon(getResources().getDrawable(R.drawable.monorder_green, null));
                    }
                }else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btOrderMon.setIcon(getResources().getDrawable(R.drawable.monorder_red, null));
                    }
                }
            }else {
                btOrderMon.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders item: hidden for cafes without the order list; red while no socket server exists;
     * otherwise yellow when col is true, as after a new order, and green when false.
     */
    private void setColorOrders(Boolean col) {
        try {
            if(cafeInfo.getOrdlist()){
                btOrders.setVisible(true);
                if(mServer != null){
                    if(col){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            btOrders.setIcon(getResources().getDrawable(R.drawable.orders_yellow, null));
                        }
                    }else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            btOrders.setIcon(getResources().getDrawable(R.drawable.orders_green, null));
                        }
                    }
                }else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btOrders.setIcon(getResources().getDrawable(R.drawable.orders_red, null));
                    }
                }
            }else {
                btOrders.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Server status icon, green after a successful upload and red after a failure; it posts to the
     * UI thread so Retrofit callbacks and worker threads can call it.
     */
    final void setActivServer(Boolean col){
        runOnUiThread(() -> {

            try {
                if(col){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btServer.setIcon(getResources().getDrawable(R.drawable.server_green, null));
                    }
                }else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btServer.setIcon(getResources().getDrawable(R.drawable.server_red, null));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
}

    /**
     * Shows the settings item only for admins; called after login.
     */
    private void setActivSettings(){
        runOnUiThread(() -> {
            try {
                if(isAdmin){
                    btSettings.setVisible(true);
                }else{
                    btSettings.setVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Turns the icon red, then, when no client exists, creates and runs a SocketClient on a new
     * thread. The field is assigned inside that thread, so it is still null right after this
     * returns, which is why sendMessageToMonPovar waits 1000 ms after calling this.
     */
    private void connectToCookMonitor(){
        runOnUiThread(() -> setColorCookMon(false));
        if ( this.mTcpClientCookMonitor == null){
            new Thread(() -> {
                mTcpClientCookMonitor = new SocketClient(ipMonitorCook, Constants.MON_PORT, new CookMonitorListener(this));
                mTcpClientCookMonitor.run();
            }).start();
        }
    }
    /**
     * Order monitor counterpart of connectToCookMonitor; sendMessageToMonOrder waits 1000 ms after
     * calling it.
     */
    private void connectToOrderMonitor(){
        runOnUiThread(() -> setColorOrderMon(false));
        if ( this.mTcpClientOrderMonitor == null){
            new Thread(() -> {
                mTcpClientOrderMonitor = new SocketClient(ipMonitorOrder, Constants.MON_PORT, new OrderMonitorListener(this));
                mTcpClientOrderMonitor.run();
            }).start();
        }
    }
    /**
     * Queues a monitor message: on a new thread it stores it under key, replacing any waiting
     * message with that key, then starts draining when no drain holds the send lock. Only
     * "monPovar" and "monOrder" are handled; other tips are ignored.
     */
    public void addMessageTo(String tip,String key,String message){
        switch (tip){
            case "monPovar":
                new Thread(() -> {
                    rlockMonPovar.lock();
                    toMonPovar.put(key,message);
                    rlockMonPovar.unlock();
                    if( !rlockMonPovarSend.isLocked() ){
                        sendMessageToMonPovar();
                    }
                }).start();

                break;
            case "monOrder":
                new Thread(() -> {
                    rlockMonOrder.lock();
                    toMonOrder.put(key,message);
                    rlockMonOrder.unlock();
                    if( !rlockMonOrderSend.isLocked() ){
                        sendMessageToMonOrder();
                    }
                }).start();

                break;
        }
    }
    /**
     * Drains toMonPovar to the cook monitor while holding rlockMonPovarSend. Each round either
     * starts a connection and waits 1000 ms, or snapshots the keys and sends each value with 500
     * ms between sends. A failed or stopped client is set to null and the icon turns red, so the
     * next round reconnects. The loop ends only when the map is found empty, and this method
     * removes no entries, so pending values are sent again each round.
     */
    public void sendMessageToMonPovar(){
        rlockMonPovarSend.lock();
        int size = toMonPovar.size();
        while(size > 0){
            if(this.mTcpClientCookMonitor == null){
                connectToCookMonitor();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }else {
                if(mTcpClientCookMonitor.isRunning()){
                    rlockMonPovar.lock();
                    // Keys are copied under the lock so puts from addMessageTo do not disturb the
                    // loop over them.
                    ArrayList<String> keys = new ArrayList<>(toMonPovar.keySet());
                    rlockMonPovar.unlock();
                    for (int i = 0; i < keys.size(); i ++) {
                        rlockMonPovar.lock();
                        String value = toMonPovar.get(keys.get(i));
                        rlockMonPovar.unlock();
                        try {
                            if(!this.mTcpClientCookMonitor.sendMessage(value)){
                                runOnUiThread(() -> setColorCookMon(false));
                                mTcpClientCookMonitor = null;
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> setColorCookMon(false));
                            mTcpClientCookMonitor = null;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }else {
                    runOnUiThread(() -> setColorCookMon(false));
                    mTcpClientCookMonitor = null;
                }
            }
            size = toMonPovar.size();
        }
        rlockMonPovarSend.unlock();
    }
    /**
     * Order monitor counterpart of sendMessageToMonPovar, with an extra 1000 ms pause at the end
     * of each round.
     */
    public void sendMessageToMonOrder(){
        rlockMonOrderSend.lock();
        int size = toMonOrder.size();
        while(size > 0){
            if(mTcpClientOrderMonitor == null){
                connectToOrderMonitor();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }else {
                if(mTcpClientOrderMonitor.isRunning()){
                    rlockMonOrder.lock();
                    ArrayList<String> keys = new ArrayList<>(toMonOrder.keySet());
                    rlockMonOrder.unlock();
                    for (int i = 0; i < keys.size(); i ++) {
                        rlockMonOrder.lock();
                        String value = toMonOrder.get(keys.get(i));
                        rlockMonOrder.unlock();
                        try {
                            if(!mTcpClientOrderMonitor.sendMessage(value)){
                                runOnUiThread(() -> setColorOrderMon(false));
                                mTcpClientOrderMonitor = null;
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> setColorOrderMon(false));
                            mTcpClientOrderMonitor = null;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }else {
                    runOnUiThread(() -> setColorOrderMon(false));
                    mTcpClientOrderMonitor = null;
                }
            }
            size = toMonOrder.size();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

        }
        rlockMonOrderSend.unlock();
    }

    /**
     * Monitor and cash clients; null means no connection, and the send loops set them to null on
     * any failure so the next round reconnects.
     */
    SocketClient mTcpClientCookMonitor;
    private SocketClient mTcpClientOrderMonitor;
    private SocketClient mTcpClientCash;

    /**
     * Builds the cook monitor message: keeps the lines whose store matches the cook monitor's,
     * reloads the stored order and gives it only those lines, then wraps it with the scanner
     * address, order monitor IP, cash IP and this device's IP, the order nested as a JSON string
     * under sorder. Returns null when no cook monitor is set or no line matches; a JSON error also
     * leaves null.
     */
    private String forCookMonitor(Order ord){

        if(this.setMonitorCook){
            String json = null;
            ArrayList<Basket> mon = new ArrayList <>();
            for(Basket item: ord.getProducts()){
                if(item.getSklad().toString().equals(monitorCook.getSklad().toString())){
                    mon.add(item);
                }
            }
            if(mon.size() > 0){
                try {
                    Order order = new Order().getFromBase(ord.getOrder(),context);
                    order.setProducts(mon);
                    Gson gson = new Gson();
                    JSONObject object = new JSONObject();
                    object.put("scan", CookScanerAddress);
                    object.put("monord",ipMonitorOrder);
                    object.put("caship",cafeInfo.getCaship());
                    object.put("cookip",myIpAddress);
                    object.put("sorder",gson.toJson(order));
                    json = object.toString();
                } catch (JSONException e) {
                    Log.e("JSON", "Invalid JSON string");
                }
                return json;
            }else {
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * Starts a background drain of basketToWaiter when none is running.
     */
    public void runSendBasketToWaiter(){
        if(waiterChannelFree){
            new Thread(() -> SendBasketListToWaiter()).start();
        }
    }

    /**
     * Sends ready lines round-robin to their waiters by name through the socket server. A sent
     * line is removed and the index stays, wrapping to 0 past the end; a failed send moves the
     * index on, so with three lines a failure at index 2 moves to 0. Without a server it starts
     * one and waits 1000 ms. Attempts are 200 ms apart. Once the list is empty it frees the
     * channel and reopens the basket screen.
     */
    private void SendBasketListToWaiter(){
        Integer size = basketToWaiter.size();
        waiterChannelFree = false;
        int i = 0;
        while(size > 0){
            Basket basket = basketToWaiter.get(i);
            if(mServer != null){
                Gson gson = new Gson();
                // Only order id, line index and status go to the waiter, as a BasketCook JSON.
                BasketCook cook = new BasketCook();
                cook.setOrdid(basket.getOrdid());
                cook.setBindex(basket.getBindex());
                cook.setStatus(basket.getStatus());
                String json = gson.toJson(cook);
                String waiter = basket.getWaiter();
                try {
                    mServer.sendMessageToName(waiter, Constants.READY_POSITION + json);
                    basketToWaiter.remove(i);
                    size = basketToWaiter.size();
                    if(i >= size){
                        i = 0;
                    }
                } catch (Exception e) {
                    i++;
                    if(i >= size){
                        i = 0;
                    }
                }
            }else {
                mServer = new SocketServer((msg, klient) -> parseMessage(msg,klient));
                mServer.start();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            size = basketToWaiter.size(); // lines queued while this loop runs go out with it
        }
        waiterChannelFree = true;
        runOnUiThread(() -> openFragmentBasket());
    }

    /**
     * Queues the order for the cook monitor when forCookMonitor returns a message. The key joins
     * state, the MON_COOK prefix and the order id, so one message per order and state waits at a
     * time.
     */
    public void sendToCookMonitor(Order ord){
        String json = forCookMonitor(ord);
        if(json != null){
            addMessageTo("monPovar", ord.getState().toString() + Constants.MON_COOK + ord.getOrder(),
                    Constants.MON_COOK + json);
        }
    }

    /**
     * Queues one line for the cook monitor under prefix, order id and index, so a newer copy of
     * the same line replaces a waiting one.
     */
    public void sendBasketToCookMonitor(Basket basket){
        Gson gson = new Gson();
        String json = gson.toJson(basket);
        if(json != null){
            addMessageTo("monPovar", Constants.COOK_BASKET + basket.getOrdid() + basket.getBindex().toString(),
                    Constants.COOK_BASKET + json);
        }
    }

    /**
     * Tells the order monitor an order's state using the part after the first "-" of its id, so
     * "5-17" gives 17: state 4 sends the number then ",,2", states above 4 send ",,3", and lower
     * states queue an empty message. An id without "-" throws. The key is state plus number.
     */
    public void sendToOrderMonitor(Order ord){
        String numOrder = ord.getOrder().split("-")[1];
        String message = "";
        if(ord.getState() == 4){
            message = Constants.MON_ORDER + numOrder + ",,2";
        }else if(ord.getState() > 4){
            message = Constants.MON_ORDER + numOrder + ",,3";
        }
        addMessageTo("monOrder", ord.getState().toString() + numOrder, message);
    }

    /**
     * Runs off the UI thread: takes the stored token, adds the device IP, shows a wait dialog and
     * queues the update check, whose reply goes to UpdateCheckCallback.
     */
    protected void checkBaseUpdate(){
        new Thread(() -> {
            CodeSend code = CodeSend.getToken(context);
            code.setMyIp(myIpAddress);
            MainActivity.this.
                     showAlertWait("проверка обновлений");
                    norvilioApi.checkUpdate(code).enqueue(new UpdateCheckCallback(this));
                    }).start();
            }


        /**
         * Shows a short toast on the UI thread with the application context, so any thread can
         * call it.
         */
        public void showToast(String message){
            runOnUiThread(() -> {
                Toast toast = Toast.makeText(context, message,
                        Toast.LENGTH_SHORT);
                toast.show();
            });
        }


       /**
        * Runs the uploads in a fixed order on one background thread: write-off, inventory, then
        * production records, each started only after the previous one sets ChanalFree back to
        * true, polled every 300 ms. A failed upload also frees the channel, so the chain goes on.
        * The settings download comes last and leaves ChanalFree false; SaveCafeInfo is what sets
        * it true again.
        */
       final void updateBase() {
           new Thread(() -> {
                MainActivity.this.showToast("найдены обновления");
                ChanalFree = false;
                sendToServerWriteOff();
                while(!ChanalFree){try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }}
               ChanalFree = false;
               sendToServerInventar();
               while(!ChanalFree){try {
                   Thread.sleep(300);
               } catch (InterruptedException e) {
               }}
               ChanalFree = false;
               sendToServerNow();
               while(!ChanalFree){try {
                   Thread.sleep(300);
               } catch (InterruptedException e) {
               }}
               ChanalFree = false;
               dowloadSettings();
            }).start();
           
    }

    /**
     * Shows a wait dialog and requests the cafe settings with the stored token; CafeInfoCallback
     * handles the reply.
     */
    public void dowloadSettings(){
        new Thread(() -> {
           cafeInfo.getFromBase(context);
           CodeSend code = CodeSend.getToken(context);
           MainActivity.this.showAlertWait("загрузка базы данных");
           norvilioApi.getSett(code).enqueue(new CafeInfoCallback(this));
        }).start();

    }
    /**
     * Uploads production records made since the stored send time. The cutoff datenow is read
     * before the records, and the stored time moves to it only after a successful response, so a
     * failed upload leaves the records to go next time. Either outcome closes the dialog and frees
     * the channel.
     */
    protected void sendToServerNow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
        timesend.getFromBase(context);
        final String datenow = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        final SendMake sdt = SendMake.getByDate(timesend.getTimestamp(),context);
        CodeSend code = sdt.getCode();
        code.setMyIp(myIpAddress);
        sdt.setCode(code);
        MainActivity.this.showAlertWait("отправка документов");
        norvilioApi.sendMake(sdt).enqueue(
                new Callback<Answer>() {
                    @Override
                    public void onResponse(Call<Answer> call, Response<Answer> response) {
                        if (response.body() != null && response.isSuccessful()) {
                            setActivServer(true);
                            MainActivity.this.showToast("документ отправлен");
                            timesend.setTimestamp(datenow);
                            timesend.saveToBase(context);
                            MainActivity.this.closeAlertWait();
                            MainActivity.this.ChanalFree = true;
                        }
                        else {setActivServer(false);MainActivity.this.showToast("ошибка отправки документа");
                            MainActivity.this.closeAlertWait();
                            MainActivity.this.ChanalFree = true;}}
                    @Override
                    public void onFailure(Call<Answer> call, Throwable t) {
                        setActivServer(false);MainActivity.this.showToast("ошибка связи");
                        MainActivity.this.closeAlertWait();
                        MainActivity.this.ChanalFree = true;
                        }});
            }
        }).start();

    }
    /**
     * Requests current stock; a good reply is saved by SaveDataResiveInfo, which frees the channel
     * after saving, while errors free it at once.
     */
    public void sendToServerZakaz() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZakazSend dt = ZakazSend.getList(context);
                CodeSend code = dt.getCode();
                code.setMyIp(myIpAddress);
                dt.setCode(code);
                MainActivity.this.showAlertWait("запрос остатков");
                norvilioApi.sendZakaz(dt).enqueue(
                        new Callback<ArrayList<Prodsklad>>() {

                            @Override
                            public void onResponse(Call<ArrayList<Prodsklad>> call, Response<ArrayList<Prodsklad>> response) {
                                if (response.body() != null && response.isSuccessful()) {
                                    setActivServer(true);
                                    newDatas = response.body();
                                    SaveDataResiveInfo save = new SaveDataResiveInfo();
                                    save.execute();
                                }
                                else {setActivServer(false);MainActivity.this.showToast("ошибка отправки документа");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;}
                                }
                            @Override
                            public void onFailure(Call<ArrayList<Prodsklad>> call, Throwable t) {
                                setActivServer(false);
                                MainActivity.this.showToast("ошибка связи");
                                MainActivity.this.closeAlertWait();
                                MainActivity.this.ChanalFree = true;
                                }});
            }
        }).start();

    }

    /**
     * Saves each returned stock row in the background, then reports, closes the wait dialog and
     * frees the channel.
     */
    class SaveDataResiveInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for(Prodsklad ps:newDatas){ps.saveToBase(context);}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MainActivity.this.showToast("остатки обновлены");
            MainActivity.this.closeAlertWait();
            MainActivity.this.ChanalFree = true;
        }
    }


    /**
     * Uploads inventory counts. On success the receipt is printed before ClearInventar runs,
     * because printInventar reads the same rows the clear removes; the channel is freed only after
     * the clear.
     */
    protected void sendToServerInventar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SendInventar sdt = SendInventar.getForSend(context);
                CodeSend code = sdt.getCode();
                code.setMyIp(myIpAddress);
                sdt.setCode(code);
                MainActivity.this.showAlertWait("отправка инвентаризации");
                norvilioApi.sendInventars(sdt).enqueue(
                        new Callback<Answer>() {
                            @Override
                            public void onResponse(Call<Answer> call, Response<Answer> response) {
                                if (response.body() != null && response.isSuccessful()) {
                                    setActivServer(true);
                                    if(setPrinter && Product.getListInventar(context).size() > 0){
                                        printInventar();
                                    }
                                    ClearInventar clearInv = new ClearInventar();
                                    clearInv.execute();
                                }
                                else {setActivServer(false);MainActivity.this.showToast("ошибка отправки документа");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;
                                }
                            }
                            @Override
                            public void onFailure(Call<Answer> call, Throwable t) {
                                setActivServer(false);MainActivity.this.showToast("ошибка связи");
                                MainActivity.this.closeAlertWait();
                                MainActivity.this.ChanalFree = true;
                            }});
            }
        }).start();

    }
    /**
     * Deletes local inventory rows in the background, then reports and frees the channel.
     */
    class ClearInventar extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Inventarisation.clearBase(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MainActivity.this.showToast("инвентаризация отправлена");
            MainActivity.this.closeAlertWait();
            MainActivity.this.ChanalFree = true;
        }
    }
    /**
     * Write-off upload with the same order of steps: print, then ClearWriteOff, which frees the
     * channel.
     */
    protected void sendToServerWriteOff() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SendWrireOff sdt = SendWrireOff.getForSend(context);
                CodeSend code = sdt.getCode();
                code.setMyIp(myIpAddress);
                sdt.setCode(code);
                MainActivity.this.showAlertWait("отправка списания");
                norvilioApi.sendWriteOffs(sdt).enqueue(
                        new Callback<Answer>() {
                            @Override
                            public void onResponse(Call<Answer> call, Response<Answer> response) {
                                if (response.body() != null && response.isSuccessful()) {
                                    setActivServer(true);
                                    if(setPrinter && Product.getListWriteOff(context).size() > 0){
                                        printWriteoff();
                                    }
                                    ClearWriteOff clearWOff = new ClearWriteOff();
                                    clearWOff.execute();
                                }
                                else {setActivServer(false);MainActivity.this.showToast("Ошибка отправки документа");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;}
                            }
                            @Override
                            public void onFailure(Call<Answer> call, Throwable t) {
                                setActivServer(false);
                                MainActivity.this.showToast("ошибка связи");
                                MainActivity.this.closeAlertWait();MainActivity.this.ChanalFree = true;
                            }});
            }
        }).start();
    }

    /**
     * Deletes local write-off rows in the background, then reports and frees the channel.
     */
    class ClearWriteOff extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            WriteOff.clearBase(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MainActivity.this.showToast("списание отправлено");
            MainActivity.this.closeAlertWait();
            MainActivity.this.ChanalFree = true;
        }
    }

    /**
     * Uploads the incoming goods document. A good reply prints through the open SellerDocFragment
     * when a printer is set, clears the stored document and returns to categories.
     */
    protected void sendToServerSellerDoc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SendSellerDoc sdt = SendSellerDoc.getForSend(context);
                // The VAT entered on the document screen is kept only by its seller.
                SellerDocFragment docFragment = (SellerDocFragment) manager.findFragmentByTag("sellerdoc");
                // Without that screen the seller's stored VAT goes unchanged.
                if (docFragment != null) sdt.getSeller().setNds(docFragment.seller.getNds());
                CodeSend code = sdt.getCode();
                code.setMyIp(myIpAddress);
                sdt.setCode(code);
                MainActivity.this.showAlertWait("отправка прихода");
                norvilioApi.sendSeller(sdt).enqueue(
                        new Callback<Answer>() {
                            @Override
                            public void onResponse(Call<Answer> call, Response<Answer> response) {
                                if (response.body() != null && response.isSuccessful()) {
                                    setActivServer(true);
                                    if(setPrinter){
                                        SellerDocFragment sellerDocFragment = (SellerDocFragment) manager.findFragmentByTag("sellerdoc");
                                        if(sellerDocFragment != null){
                                            sellerDocFragment.createCheck();
                                        }
                                    }
                                    SendSellerDoc.clearDoc(context);
                                    openFragmentCategory();
                                    MainActivity.this.showToast("документ отправлен");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;
                                }
                                else {setActivServer(false);MainActivity.this.showToast("ошибка отправки документа");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;}
                            }
                            @Override
                            public void onFailure(Call<Answer> call, Throwable t) {
                                setActivServer(false);
                                MainActivity.this.showToast("ошибка связи");
                                MainActivity.this.closeAlertWait();MainActivity.this.ChanalFree = true;
                            }});
            }
        }).start();
    }

    /**
     * Shipment document upload, with the same print, clear and return steps through
     * MooverDocFragment.
     */
    protected void sendToServerMooverDoc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SendMooverDoc sdt = SendMooverDoc.getForSend(context);
                CodeSend code = sdt.getCode();
                code.setMyIp(myIpAddress);
                sdt.setCode(code);
                MainActivity.this.showAlertWait("отправка отгрузки");
                norvilioApi.sendMoover(sdt).enqueue(
                        new Callback<Answer>() {
                            @Override
                            public void onResponse(Call<Answer> call, Response<Answer> response) {
                                if (response.body() != null && response.isSuccessful()) {
                                    setActivServer(true);
                                    if(setPrinter){
                                        MooverDocFragment mooverDocFragment = (MooverDocFragment) manager.findFragmentByTag("mooverdoc");
                                        if(mooverDocFragment != null){
                                            mooverDocFragment.createCheck();
                                        }
                                    }
                                    SendMooverDoc.clearDoc(context);
                                    openFragmentCategory();
                                    MainActivity.this.showToast("Документ отправлен");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;
                                }
                                else {setActivServer(false);MainActivity.this.showToast("Ошибка отправки документа");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;}
                            }
                            @Override
                            public void onFailure(Call<Answer> call, Throwable t) {
                                setActivServer(false);
                                MainActivity.this.showToast("Ошибка отправки документа");
                                MainActivity.this.closeAlertWait();MainActivity.this.ChanalFree = true;
                            }});
            }
        }).start();
    }

    /**
     * Store move upload; a good reply calls createCheck on the open move screen whether or not a
     * printer is set, then returns to categories.
     */
    protected void sendToServerSkladDoc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SendSkladDoc sdt = SendSkladDoc.getForSend(context);
                CodeSend code = sdt.getCode();
                code.setMyIp(myIpAddress);
                sdt.setCode(code);
                MainActivity.this.showAlertWait("отправка перемещения");
                norvilioApi.sendSklad(sdt).enqueue(
                        new Callback<Answer>() {
                            @Override
                            public void onResponse(Call<Answer> call, Response<Answer> response) {
                                if (response.body() != null && response.isSuccessful()) {
                                    setActivServer(true);
                                    // createCheck prints only when the cafe prints tickets and has a receipt
                                    // printer; it moves the stock and clears sitem with or without one
                                        SkladMoovFragment skladMoovFragment = (SkladMoovFragment) manager.findFragmentByTag("skladmoov");
                                        if(skladMoovFragment != null){
                                            skladMoovFragment.createCheck();
                                        }
                                    openFragmentCategory();
                                    MainActivity.this.showToast("документ отправлен");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;
                                }
                                else {setActivServer(false);MainActivity.this.showToast("ошибка отправки документа");
                                    MainActivity.this.closeAlertWait();
                                    MainActivity.this.ChanalFree = true;}
                            }
                            @Override
                            public void onFailure(Call<Answer> call, Throwable t) {
                                setActivServer(false);
                                MainActivity.this.showToast("ошибка связи");
                                MainActivity.this.closeAlertWait();MainActivity.this.ChanalFree = true;
                            }});
            }
        }).start();
    }

    /**
     * Dispatches fragment actions. Login loads the person, connects configured monitors and checks
     * for updates when a token exists, else opens settings. Navigation actions open their screens.
     * Send actions start an upload only when ChanalFree is true and show a busy toast otherwise.
     * The tests are separate ifs, and since the strings differ, one action runs one branch.
     */
    @Override
    public void onFragmentInteraction(String action){
        if(action.equals(REGISTERED)){
            this.registered = "true";
            personalInfo = new Personal().getFromBase(numerator.getIdpers(),context);
            if(cafeInfo.getToken().length() > 0){
                if(setMonitorCook){
                    connectToCookMonitor();
                }
                if(setMonitorOrder){
                    connectToOrderMonitor();
                }
                checkBaseUpdate();
            }else {
                openFragmentSettings();
            }
            setActivSettings();
        }
        if(action.equals("basket")){
            openFragmentBasket();
        }
        if(action.equals("techcards")){
            openFragmentCategory();
        }
        if(action.equals("plan")){
            openFragmentPlan();
        }
        if(action.equals("smena")){
            openFragmentSmena();
        }
        if(action.equals("sklad")){
            openFragmentSklad();
        }
        if(action.equals("zakaz")){
            openFragmentZakaz();
        }
        if(action.equals("writeoff")){
            openFragmentWriteoff();
        }
        if(action.equals("input")){
            openFragmentSellerList();
        }
        if(action.equals("moov")){
            openFragmentMooverList();
        }
        if(action.equals("skladlist")){
            openFragmentSkladList();
        }
        if(action.equals("skladmoov")){
            openFragmentSkladMoov();
        }
        if(action.equals("remake")){
            openFragmentRemake();
        }
        if(action.equals("back")){
            openFragmentCategory();
        }
        if(action.equals("open menu")){
            openCategory = "";
            openFragmentCategory();
        }
        // Cafe "1" does not upload production records.
        if(action.equals("send to server") && !cafeInfo.getIdcafe().equals("1")){
            if(ChanalFree){
                ChanalFree = false;
                sendToServerNow();
            }else {
                Toast.makeText(this, "Канал отправки занят", Toast.LENGTH_SHORT).show();
            }
        }
        if(action.equals("send zakaz")){
            if(ChanalFree){
                ChanalFree = false;
                sendToServerZakaz();
            }else {
                Toast.makeText(this, "Канал отправки занят", Toast.LENGTH_SHORT).show();
            }
        }
        if(action.equals("send writeoff")){
            // Cafe "1" applies write-offs locally: each product's stock becomes stock minus
            // written-off amount, so 10 and 3 give 7, then the write-off rows are cleared.
            if(cafeInfo.getIdcafe().equals("1")){
                if(cafeInfo.getIdcafe().equals("1")){
                    showAlertWaitUI("сохранение остатков");
                    for(Product prod : Product.getListWriteOff(context)){
                        Product.updateColProd(prod.getIdprod(), prod.getCol_prod() - prod.getCol_wroff(), context);
                    }
                    WriteOff.clearBase(context);
                    closeAlertWaitUI();
                    openFragmentSklad();
                }
            }else if(ChanalFree){
                ChanalFree = false;
                sendToServerWriteOff();
            }else {
                Toast.makeText(this, "Канал отправки занят", Toast.LENGTH_SHORT).show();
            }
        }
        if(action.equals("send inventar")){
            // Cafe "1" sets each product's stock to the counted amount and clears the inventory
            // rows instead of uploading.
            if(cafeInfo.getIdcafe().equals("1")){
                showAlertWaitUI("сохранение остатков");
                for(Product prod : Product.getListInventar(context)){
                    Product.updateColProd(prod.getIdprod(), prod.getCol_inventar(), context);
                }
                Inventarisation.clearBase(context);
                closeAlertWaitUI();
                openFragmentSklad();
            }else if(ChanalFree){
                ChanalFree = false;
                sendToServerInventar();
            }else {
                Toast.makeText(this, "Канал отправки занят", Toast.LENGTH_SHORT).show();
            }
        }
        if(action.equals("open sellerdoc")){
            // An existing document screen is rebuilt with makeView rather than replaced.
            SellerDocFragment sellerDocFragment = (SellerDocFragment) manager.findFragmentByTag("sellerdoc");
            if(sellerDocFragment != null){
                sellerDocFragment.makeView();
            }else {
                openFragmentSellerDoc();
            }
        }
        if(action.equals("send sellerdoc")){
            if(ChanalFree){
                ChanalFree = false;
                sendToServerSellerDoc();
            }else {
                Toast.makeText(this, "Канал отправки занят", Toast.LENGTH_SHORT).show();
            }
        }
        if(action.equals("open mooverdoc")){
            MooverDocFragment mooverDocFragment = (MooverDocFragment) manager.findFragmentByTag("mooverdoc");
            if(mooverDocFragment != null){
                mooverDocFragment.reloadView();
            }else {
                openFragmentMooverDoc();
            }
        }
        if(action.equals("send mooverdoc")){
            if(ChanalFree){
                ChanalFree = false;
                sendToServerMooverDoc();
            }else {
                Toast.makeText(this, "Канал отправки занят", Toast.LENGTH_SHORT).show();
            }
        }
        if(action.equals("send skladmoov")){
            if(ChanalFree){
                ChanalFree = false;
                sendToServerSkladDoc();
            }else {
                Toast.makeText(this, "Канал отправки занят", Toast.LENGTH_SHORT).show();
            }
        }
        if(action.equals("clear basket")){
            Basket.clearBase(context);
        }
    }

    /**
     * Opens a card: the id is passed as the cardId argument of a reused or new TechcardFragment.
     */
    @Override
    public void onFragmentInteraction(String action, Integer id){
        if(action.equals("open card")){
            Fragment techcardFragment = manager.findFragmentByTag("techcard");
            if(techcardFragment == null){
                techcardFragment = new TechcardFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("cardId", id);
            techcardFragment.setArguments(bundle);
            transaction =  manager.beginTransaction();
            transaction.replace(R.id.frame1, techcardFragment,"techcard");
            transaction.commit();
        }
    }

    /**
     * Shows the login screen, reusing a tagged instance; when replace throws, the fragment is
     * added instead.
     */
    public void openFragmentAuthorisation(){
        transaction =  manager.beginTransaction();
        authorisationFragment = (AuthorisationFragment)manager.findFragmentByTag("autorise");
        if(authorisationFragment == null){
            authorisationFragment = new AuthorisationFragment();
        }
        try {transaction.replace(R.id.frame1, authorisationFragment,"autorise");
        }catch (Exception e){
            transaction.add(R.id.frame1, authorisationFragment,"autorise");
        }
        transaction.commit();
    }

    /**
     * Records that the first launch has passed before showing the instruction screen.
     */
    public void openFragmentInstruction(){
        prefManager.setFirstTimeLaunch(false);
        Fragment instructionFragment = manager.findFragmentByTag("instruction");
        if(instructionFragment == null){
            instructionFragment = new InstructionFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, instructionFragment,"instruction");
        transaction.commit();
    }
    public void openFragmentSettings(){
        Fragment settingsFragment = manager.findFragmentByTag("settings");
        if(settingsFragment == null){
            settingsFragment = new SettingsFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, settingsFragment,"settings");
        transaction.commit();
    }
    /**
     * Like the other openFragment methods, reuses the fragment found by tag or creates one and
     * puts it in frame1, so the tag set here is what onBackPressed and the upload callbacks look
     * up.
     */
    public void openFragmentCategory(){
        Fragment categoryFragment = manager.findFragmentByTag("category");
        if(categoryFragment == null){
            categoryFragment = new CategoryFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, categoryFragment,"category");
        transaction.commit();
    }
    public void openFragmentSklad(){
        Fragment skladFragment = manager.findFragmentByTag("sklad");
        if(skladFragment == null){
            skladFragment = new SkladFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, skladFragment,"sklad");
        transaction.commit();
    }
    public void openFragmentPlan(){
        Fragment planFragment = manager.findFragmentByTag("plan");
        if(planFragment == null){
            planFragment = new PlanFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, planFragment,"plan");
        transaction.commit();
    }
    public void openFragmentSmena(){
        Fragment smenaFragment = manager.findFragmentByTag("smena");
        if(smenaFragment == null){
            smenaFragment = new SmenaFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, smenaFragment,"smena");
        transaction.commit();
    }
    public void openFragmentZakaz(){
        Fragment zakazFragment = manager.findFragmentByTag("zakaz");
        if(zakazFragment == null){
            zakazFragment = new ZakazFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, zakazFragment,"zakaz");
        transaction.commit();
    }

    public void openFragmentSellerList(){
        Fragment sellerListFragment = manager.findFragmentByTag("sellerlist");
        if(sellerListFragment == null){
            sellerListFragment = new SellerListFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, sellerListFragment,"sellerlist");
        transaction.commit();
    }

    public void openFragmentSellerDoc(){
        Fragment sellerDocFragment = manager.findFragmentByTag("sellerdoc");
        if(sellerDocFragment == null){
            sellerDocFragment = new SellerDocFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, sellerDocFragment,"sellerdoc");
        transaction.commit();
    }

    public void openFragmentMooverList(){
        Fragment mooverListFragment = manager.findFragmentByTag("mooverlist");
        if(mooverListFragment == null){
            mooverListFragment = new MooverListFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, mooverListFragment,"mooverlist");
        transaction.commit();
    }
    public void openFragmentMooverDoc(){
        Fragment mooverDocFragment = manager.findFragmentByTag("mooverdoc");
        if(mooverDocFragment == null){
            mooverDocFragment = new MooverDocFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, mooverDocFragment,"mooverdoc");
        transaction.commit();
    }

    public void openFragmentInventar(){
        Fragment inventarFragment = manager.findFragmentByTag("inventar");
        if(inventarFragment == null){
            inventarFragment = new InventarFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, inventarFragment,"inventar");
        transaction.commit();
    }

    public void openFragmentWriteoff(){
        Fragment writeoffFragment = manager.findFragmentByTag("writeoff");
        if(writeoffFragment == null){
            writeoffFragment = new WriteOffFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, writeoffFragment,"writeoff");
        transaction.commit();
    }
    public void openFragmentRemake(){
        Fragment remakeFragment = manager.findFragmentByTag("remake");
        if(remakeFragment == null){
            remakeFragment = new RemakeFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, remakeFragment,"remake");
        transaction.commit();
    }

    /**
     * Always creates a new BasketFragment, so the list is built fresh each time.
     */
    public void openFragmentBasket(){
        Fragment basketFragment = new BasketFragment();
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, basketFragment,"basket");
        transaction.commit();
    }

    public void openFragmentSkladList(){
        Fragment skladListFragment = manager.findFragmentByTag("skladlist");
        if(skladListFragment == null){
            skladListFragment = new SkladListFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, skladListFragment,"skladlist");
        transaction.commit();
    }
    public void openFragmentSkladMoov(){
        Fragment skladMovFragment = manager.findFragmentByTag("skladmoov");
        if(skladMovFragment == null){
            skladMovFragment = new SkladMoovFragment();
        }
        transaction =  manager.beginTransaction();
        transaction.replace(R.id.frame1, skladMovFragment,"skladmoov");
        transaction.commit();
    }


    /**
     * Single exit of a scale read, called with the weight or "FFFFFF" from the reader thread, the
     * timeout timer or an IO error. It closes the wait dialog and runs the check for the operation
     * in findWeight, then resets it to 0, so a later second report only closes the dialog.
     */
    public void setWeightSend(String wesend){
        closeAlertWeit();
        if(findWeight == 1){
            checkWeightMake(wesend);
            findWeight = 0;
        }else if (findWeight == 2){
            checkWeightWriteOff(wesend);
            findWeight = 0;
        }
        else if (findWeight == 3){
            checkWeightInventar(wesend);
            findWeight = 0;
        }
        else if (findWeight == 4){
            checkWeightSkladMoov(wesend);
            findWeight = 0;
        }
    }
    public void checkWeightMake(String weight){
        // "FFFFFF" means no usable reading; it and a zero reading open manual entry, while a
        // positive value in grams goes to the card's makeProduct.
        if (weight.equals("FFFFFF")) {
            handWeightMake();
        }else {
            if (Integer.valueOf(weight) > 0) {
                Integer wesend = Integer.valueOf(weight);
                TechcardFragment techcardFragment = (TechcardFragment) manager.findFragmentByTag("techcard");
                techcardFragment.makeProduct(wesend);
            } else {
                handWeightMake();
            }
        }
    }
    public void checkWeightWriteOff(String weight){
        if (weight.equals("FFFFFF")) {
            handWeightWriteOff();
        }else {
            // The write-off uses the product id and quantity stored by readWeightWriteOff.
            if (Integer.valueOf(weight) > 0) {
                Integer wesend = Integer.valueOf(weight);
                WriteOffFragment writeOffFragment = (WriteOffFragment) manager.findFragmentByTag("writeoff");
                writeOffFragment.makeWriteOff(idProdOperation,wesend,colProdOperation);
            } else {
                handWeightWriteOff();
            }
        }
    }
    public void checkWeightInventar(String weight){
        if (weight.equals("FFFFFF")) {
            handWeightInventar();
        }else {
            if (Integer.valueOf(weight) > 0) {
                Integer wesend = Integer.valueOf(weight);
                InventarFragment inventarFragment = (InventarFragment) manager.findFragmentByTag("inventar");
                // Inventory needs only the product id and the weight.
                inventarFragment.makeInventar(idProdOperation,wesend);
            } else {
                handWeightInventar();
            }
        }
    }
    public void checkWeightSkladMoov(String weight){
        if (weight.equals("FFFFFF")) {
            handWeightSkladMoov();
        }else {
            if (Integer.valueOf(weight) > 0) {
                Integer wesend = Integer.valueOf(weight);
                SkladMoovFragment skladMoovFragment = (SkladMoovFragment) manager.findFragmentByTag("skladmoov");
                // The move uses the stored quantity; no product id is passed here.
                skladMoovFragment.makeMoove(wesend,colProdOperation);
            } else {
                handWeightSkladMoov();
            }
        }
    }

    /**
     * Manual-entry headers put the product name on the first line and the label on the second.
     */
    public void handWeightInventar(){
        InventarFragment inventarFragment = (InventarFragment) manager.findFragmentByTag("inventar");
        String headerText = productName + "\nфактический вес";
        inventarFragment.activateKeyboard(headerText);
    }

    public void handWeightWriteOff(){
        WriteOffFragment writeOffFragment = (WriteOffFragment) manager.findFragmentByTag("writeoff");
        String headerText = productName + "\nвес списания";
        writeOffFragment.activateKeyboard(headerText);
    }

    /**
     * The production prompt has no product name line.
     */
    public void handWeightMake(){
        TechcardFragment techcardFragment = (TechcardFragment) manager.findFragmentByTag("techcard");
        String makeProd = "вес приготовления";
        techcardFragment.activateKeyboard(true,makeProd, 0);
    }
    public void handWeightSkladMoov(){
        SkladMoovFragment skladMoovFragment = (SkladMoovFragment) manager.findFragmentByTag("skladmoov");
        String headerText = productName + "\nвес перемещения";
        skladMoovFragment.activateKeyboard(headerText);
    }
    /**
     * Marks the pending operation, shows the weighing dialog and starts a reader thread; without a
     * connected scale it opens manual entry at once.
     */
    public void readWeightMake() {
        if (this.useWeight) {
            this.findWeight = 1;
            showAlertWeit();
            myThreadConnectedWeit = new ThreadConnectedWeight();
            myThreadConnectedWeit.start();
        }else {
            handWeightMake();
        }
    }
    public void readWeightInventar(Integer id_prod) {
        // Stored before branching because both the scale path and manual entry rely on it later.
        this.idProdOperation = id_prod;
        if (this.useWeight) {
            this.findWeight = 3;
            showAlertWeit();
            myThreadConnectedWeit = new ThreadConnectedWeight();
            myThreadConnectedWeit.start();
        }else {
            handWeightInventar();
        }
    }
    public void readWeightWriteOff(Integer id_prod,Integer col_operation) {
        this.idProdOperation = id_prod;
        this.colProdOperation = col_operation;
        if (this.useWeight) {
            this.findWeight = 2;
            showAlertWeit();
            myThreadConnectedWeit = new ThreadConnectedWeight();
            myThreadConnectedWeit.start();
        }else {
            handWeightWriteOff();
        }
    }
    public void readWeightSkladMoove(Integer id_prod,Integer col_operation) {
        this.idProdOperation = id_prod;
        this.colProdOperation = col_operation;
        if (this.useWeight) {
            this.findWeight = 4;
            showAlertWeit();
            myThreadConnectedWeit = new ThreadConnectedWeight();
            myThreadConnectedWeit.start();
        }else {
            handWeightSkladMoov();
        }
    }
    /**
     * The constructor also starts the BLE attempt through connectBLE and clears the old stream
     * fields; run then tries RFCOMM, and whichever link succeeds turns useWeight on.
     */
    private class ThreadConnectBTWeight extends Thread { // Поток для коннекта с Bluetooth
        private BluetoothSocket bluetoothSocket = null;
        private ThreadConnectBTWeight(BluetoothDevice device) {
            connectBLE();
                try {
                    bluetoothSocket = device.createRfcommSocketToServiceRecord(myUUID);
                    connectedInputStreamWeight = null;
                    connectedOutputStreamWeight = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        @Override
        public void run() { // Коннект
                try {
                    // connect blocks until linked or failed, which is why it runs on this thread.
                    bluetoothSocket.connect();
                    connectedInputStreamWeight = bluetoothSocket.getInputStream();
                    connectedOutputStreamWeight = bluetoothSocket.getOutputStream();
                    useWeight = true;
                    runOnUiThread(() -> Toast.makeText(MainActivity.this,
                            "Bесы подключены", Toast.LENGTH_LONG).show());
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the socket is closed and nulled so cancel skips it.
                    try {
                        bluetoothSocket.close();
                        bluetoothSocket = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
            }
        }

        public void cancel() { // Завершение работы потока
            try {
                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one weight: writes the first command, waits for the expected one-byte answer, writes
     * the second command and reads a 15-byte frame. A timer reports "FFFFFF" after 3000 ms unless
     * a valid frame cancels it first.
     */
    private class ThreadConnectedWeight extends Thread {
        /**
         * Command and answer bytes of the scale exchange, written and compared as single-byte
         * arrays.
         */
        byte [] FirstCammand =  {0x05};
        byte [] FirstAnswer =   {0x06};
        byte [] SecondCammand = {0x11};

        @Override
        public void run() {
            wsend = "";
            timerWeght = new Timer ();
            timerWeght.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> setWeightSend("FFFFFF"));
                }
            }, 3000);
            try {
                // On BLE the buffer is cleared after writing so only replies to this command are
                // read after the 200 ms pause.
                if(BLEWeight){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                        serialSocket.write(FirstCammand);
                        bufferWeightBLE.clear();
                    }
                }else {
                    connectedOutputStreamWeight.write(FirstCammand);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean good = false;
                byte[] akept  = new byte[1];
                // BLE takes the first chunk, or keeps a single zero byte when nothing arrived, and
                // does not compare it; the RFCOMM path reads byte by byte until the answer
                // arrives, blocking meanwhile while the timer can still report a timeout.
                if(BLEWeight){
                    if(bufferWeightBLE.size() != 0){
                        akept = bufferWeightBLE.get(0);
                    }
                }else {
                    while(!good){
                        connectedInputStreamWeight.read(akept);
                        if (Arrays.equals(akept, FirstAnswer)){
                            good = true;
                        }
                    }
                }

                if(BLEWeight){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                        serialSocket.write(SecondCammand);
                        bufferWeightBLE.clear();
                    }
                }else {
                    connectedOutputStreamWeight.write(SecondCammand);
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A BLE chunk of any length other than 15 is replaced by zeros, which fails the
                // frame check below and leaves the timer to report "FFFFFF".
                byte[] tmpResult  = new byte[15];
                if(BLEWeight) {
                    if (bufferWeightBLE.size() != 0) {
                        tmpResult = bufferWeightBLE.get(0);
                        if(tmpResult.length != 15){
                            tmpResult  = new byte[15];
                        }
                    }
                }else {
                    connectedInputStreamWeight.read(tmpResult);
                }
                String bufferWeight = new String(tmpResult,0, 15);
                if (bufferWeight.length() == 15 ) {
                    // Frame layout used: index 2 must be "S", index 3 a space, 4 to 9 the value
                    // and 10 to 11 the unit. For "kg" the dot is removed and the digits read as
                    // grams, so " 0.250" becomes 250; for "g" the value is rounded, so "250.4"
                    // becomes 250. Any other unit stays "FFFFFF".
                    String check = bufferWeight.substring(2, 3);
                    String polch = bufferWeight.substring(3, 4);
                    String unit = bufferWeight.substring(10, 12).trim();
                    String res = bufferWeight.substring(4, 10).trim();
                    if (check.equals("S") && polch.equals(" ")) {
                        wsend = "FFFFFF";
                        if (unit.equals("kg")) {
                            wsend = res.replace(".", "");
                            wsend = String.valueOf(Integer.valueOf(wsend));
                        } else if (unit.equals("g")) {
                            wsend = String.valueOf(Math.round(Float.valueOf(res)));
                        }

                        final String wesend = wsend;
                        // The result goes to setWeightSend on the UI thread, with a toast in
                        // grams.
                        runOnUiThread(() -> {
                            Toast.makeText(MainActivity.this, wesend + "г.", Toast.LENGTH_SHORT).show();
                            setWeightSend(wesend);
                        });
                        // A good reading cancels the timeout so it does not also report "FFFFFF".
                        if (timerWeght != null) {
                            timerWeght.cancel();
                            timerWeght = null;
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // A read or write error cancels the timer and reports "FFFFFF" at once, opening
                // manual entry.
                if (timerWeght != null) {
                    timerWeght.cancel();
                    timerWeght = null;
                }
                runOnUiThread(() -> setWeightSend("FFFFFF"));
            }
        }
    }


    /**
     * Replaces the stored cafe row with the in-memory cafeInfo, then reloads the counters, closes
     * the dialog, frees the channel and opens categories when the current shift is open, or the
     * shift screen otherwise.
     */
    class SaveCafeInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Cafe.clearBase(context);
            cafeInfo.saveToBase(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            numerator.getFromBase(context);
            MainActivity.this.closeAlertWait();
            MainActivity.this.ChanalFree = true;
            if(Smena.smenaIsOpen(numerator.getSmena(),context)){
                openFragmentCategory();
            }else {
                openFragmentSmena();
            }
        }
    }
    /**
     * Builds and shows the cancelable loading dialog with the given text, posted to the UI thread
     * so background threads can call it.
     */
    public void showAlertWait(final String message){

        runOnUiThread( new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                adb.setCancelable(true);

                LinearLayout dialogView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.loading, null);
                adb.setView(dialogView);
                TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                tvMessage.setText(message);
                alertWait = adb.create();
                alertWait.show();
            }
        });
    }
    /**
     * Dismisses whatever dialog alertWait holds, on the UI thread.
     */
    public void closeAlertWait(){
        runOnUiThread(  new Runnable() {
            @Override
            public void run() {
                if(alertWait != null)
                    alertWait.dismiss();
            }
        });
    }
    /**
     * Same dialog built directly, for callers already on the UI thread such as
     * onFragmentInteraction.
     */
    public void showAlertWaitUI(final String message){

        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setCancelable(true);

        LinearLayout dialogView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.loading, null);
        adb.setView(dialogView);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        alertWait = adb.create();
        alertWait.show();
    }
    public void closeAlertWaitUI(){

        if(alertWait != null)
            alertWait.dismiss();
    }
    /**
     * Loading dialog with the fixed scale-polling text, shown by the readWeight methods.
     */
    public void showAlertWeit(){
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                adb.setCancelable(true);

                LinearLayout dialogView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.loading, null);
                adb.setView(dialogView);
                TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                tvMessage.setText("идет опрос весов");
                alertWait = adb.create();
                alertWait.show();
            }
        });
    }
    public void closeAlertWeit(){
        runOnUiThread(  () -> {
            if(alertWait != null)
                alertWait.dismiss();
        });
    }
    // Переводит сумму вида "123.45" в копейки, при неверном формате возвращает пустую строку
    public static String stringToMoney(String amountText){
        String result = "";
        StringBuilder sb = new StringBuilder(amountText);
        // Index of the dot, or -1 when there is none; a second dot makes the format invalid.
        Integer begincommpos = -1;
        Integer length = amountText.length();
        Boolean formatIsTrue = true ;
        for(int i = 0 ; i < length ;i++){
            Character symbol = sb.charAt(i);
            if(symbol == '.'){
                if (begincommpos >= 0 ){
                    formatIsTrue = false;
                    break;
                }
                begincommpos = i;
            }
        }
        // Limits: without a dot at most 8 characters; with one, at most 6 characters before it and
        // 2 after.
        if(begincommpos < 0){
            if(length > 8){
                formatIsTrue = false ;
            }
        }else {
            if(begincommpos > 6 ){
                formatIsTrue = false ;
            }else {
                if((length - begincommpos -1)>2){
                    formatIsTrue = false ;
                }
            }
        }
        if(!formatIsTrue){
            result = "";
        }else {
            // Pads the fraction to two digits: "123" and "123." give "12300", "123.4" gives
            // "12340", "123.45" gives "12345"; "1234567.1" fails and gives an empty string.
            if (begincommpos < 0 ){
                result = amountText + "00";
            }else {
                if(length - begincommpos -1 == 0){
                    amountText = amountText.replace(".","");
                    result = amountText + "00";
                }else if(length - begincommpos -1 == 1){
                    amountText = amountText.replace(".","");
                    result = amountText + "0";
                }else {
                    result = amountText.replace(".","");
                }
            }
        }
        return  result;
    }
    /**
     * Appends a print job under the spin lock from a new thread, then starts printing when no
     * chain is running.
     */
    public void addPrinter(Printer printer){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!lockPrinters.compareAndSet(false, true)){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                printers.add(printer);
                lockPrinters.set(false);
                makePrint();
            }
        }).start();

    }

    /**
     * Runs after each PrintJob under the spin lock. A good send drops the head and starts the next
     * job after 100 ms, even on an empty list, where that job ends the chain. A failure while
     * freePrint holds moves the head to the tail and retries after 500 ms, so one dead printer
     * does not block others; once freePrint is false nothing more starts until makePrint.
     */
    public void resendPrinter(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!lockPrinters.compareAndSet(false, true)){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                if(printers.size() > 0){
                    if(goodSendPrinter){
                        printers.remove(0);
                        PrintJob printJob = new PrintJob();
                        printJob.execute(100);
                    }else {
                        if(freePrint){
                            Printer printer = printers.get(0);
                            printers.remove(0);
                            printers.add(printer);
                            PrintJob printJob = new PrintJob();
                            printJob.execute(500);
                        }
                    }

                }
                lockPrinters.set(false);
            }
        }).start();
    }


    /**
     * Starts a chain only when none runs, re-enabling retries first.
     */
    public void makePrint(){
        if (!isPrinting){

            freePrint = true;
            PrintJob printJob = new PrintJob();
            printJob.execute(0);
        }
    }

    /**
     * Prints pending write-offs on the receipt printer as a 48-character-wide list: a numbered
     * name cut to 41 characters or extended by probelCheck for 41 columns, followed by the amount
     * with probelCheck's padding for 7 columns. Nothing prints when no receipt printer address is
     * stored. Called before the write-off rows are cleared.
     */
    public void printWriteoff(){
        Printer printer = Printer.getReceiptPrinter(context);
        if(printer.getAddress() != null){
            printer.clearCommandList();
            printer.initPrinterPos();
            printer.setFont(0);
            ArrayList <Product> writeOffprods = Product.getListWriteOff(context);
            String enter = "\n";
            printer.addText("------------------------------------------------"+enter,0,"center");
            printer.addText("Списание"+enter,0x11,"center");
            printer.addText("Дата: "+ DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")+ enter,0,"left");
            printer.addText("------------------------------------------------"+enter,0,"center");
            printer.addText(" Наименование                            Кол-во "+enter,0,"center");
            printer.addText("------------------------------------------------"+enter,0,"center");
            Integer orderNumb = 1;
            Integer begCol = 7;
            Integer begName = 48 - begCol;
            for(Product prod : writeOffprods){
                String nameProd = String.valueOf(orderNumb) + ". " + prod.getProd();
                String colWrOff = String.valueOf(prod.getCol_wroff());
                colWrOff = Printer.probelCheck(colWrOff, begCol) + colWrOff;
                if(nameProd.length()>begName){
                    nameProd = nameProd.substring(0,begName);
                }else {
                    nameProd = nameProd + Printer.probelCheck(nameProd,begName);
                }
                printer.addText(nameProd +colWrOff +enter,0,"left");
                orderNumb = orderNumb + 1;
            }
            printer.addText("------------------------------------------------"+enter,0,"center");
            printer.addPrintCut();
            addPrinter(printer);
        }
    }
    /**
     * Inventory receipt with the same layout, listing counted amounts.
     */
    public void printInventar(){


        Printer printer = Printer.getReceiptPrinter(context);
        if(printer.getAddress() != null){
            printer.clearCommandList();
            printer.initPrinterPos();
            printer.setFont(0);
            ArrayList <Product> inventarProds = Product.getListInventar(context);
            String enter = "\n";
            printer.addText("------------------------------------------------"+enter,0,"center");
            printer.addText("Инвентаризация"+enter,0x11,"center");
            printer.addText("Дата: "+ DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")+ enter,0,"left");
            printer.addText("------------------------------------------------"+enter,0,"center");
            printer.addText(" Наименование                            Кол-во "+enter,0,"center");
            printer.addText("------------------------------------------------"+enter,0,"center");
            Integer orderNumb = 1;
            Integer begCol = 7;
            Integer begName = 48 - begCol;
            for(Product prod : inventarProds){
                String nameProd = String.valueOf(orderNumb) + ". " + prod.getProd();
                String colInventar = String.valueOf(prod.getCol_inventar());
                colInventar = Printer.probelCheck(colInventar, begCol) + colInventar;
                if(nameProd.length()>begName){
                    nameProd = nameProd.substring(0,begName);
                }else {
                    nameProd = nameProd + Printer.probelCheck(nameProd,begName);
                }
                printer.addText(nameProd +colInventar +enter,0,"left");
                orderNumb = orderNumb + 1;
            }
            printer.addText("------------------------------------------------"+enter,0,"center");
            printer.addPrintCut();
            addPrinter(printer);
        }
    }

    /**
     * Offers the update: yes downloads the APK to Download/update_cook.apk on a new thread through
     * SaveUrlRunnable, no goes on with the stock request.
     */
    public void showUpdate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Обновление программы")
                .setMessage("Обнаружена новая версия программы. Обновить?")
                .setCancelable(false)
                .setPositiveButton("Да",(dialog, which) -> {
                    String path = Environment.getExternalStorageDirectory()
                            + "/Download/update_cook.apk";
                    new Thread(new SaveUrlRunnable(this, path, Controller.getServer() + "/media/app/cook.apk")).start();
                }).setNegativeButton("Нет", (dialog, which) -> sendToServerZakaz());
        AlertDialog updDial = builder.create();
        updDial.show();
    }

    /**
     * Copies the URL's stream to the file in 1024-byte blocks, stores the path and starts the
     * install permission check; the streams are closed in finally, and an IO error propagates to
     * the caller.
     */
    public void saveUrl(String filename, String urlString) throws IOException {
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);

            final byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);
            }
            this.pathToApk = filename;
            checkIsAndroidO();
        } finally {
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }

    /**
     * From Android 7 the APK is shared as a content URI from the app's FileProvider with read
     * permission, as file URIs may not leave the app there; older versions open the file URI with
     * the package-archive type.
     */
    private void startUpdate(){

        File file = new File(pathToApk);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkURI = FileProvider.getUriForFile(this, "ru.norvilio.norvilio.cook.fileprovider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkURI);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            Uri path = Uri.fromFile(file);
            intent=new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * Demo offer: yes downloads the demo settings, no opens the settings screen.
     */
    public void showUpdateDemo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Демо")
                .setMessage("Загрузить демонстрационную базу?")
                .setCancelable(false)
                .setPositiveButton("Да",(dialog, which) -> dowloadSettings()).
                setNegativeButton("Нет", (dialog, which) -> openFragmentSettings());
        AlertDialog updDial = builder.create();
        updDial.show();
    }



}
