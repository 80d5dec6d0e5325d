/*
 * Holds shared constants: intent action, notification channel and activity class names built on
 * the package name, a foreground notification id, short string tags, a keypad digit limit and
 * three port numbers. The public String and port fields are not final, so they are not
 * compile-time constants and are read at run time.
 */
package ru.norvilio.norvilio.cook;

public class Constants {
    static final String INTENT_ACTION_DISCONNECT = "ru.norvilio.norvilio.cook.Disconnect";
    static final String NOTIFICATION_CHANNEL = "ru.norvilio.norvilio.cook.Channel";
    static final String INTENT_CLASS_MAIN_ACTIVITY = "ru.norvilio.norvilio.cook.MainActivity";

    /**
     * Notification id used when starting the foreground service.
     */
    static final int NOTIFY_MANAGER_START_FOREGROUND_SERVICE = 1112;

    /**
     * Short text tags, each a distinct lowercase word.
     */
    public static String LOGIN_NAME = "login_name";
    public static String COOK_ORDER = "cookorder";
    public static String MON_ORDER = "monorder";
    public static String COOK_BASKET = "cookbasket";
    public static String MON_BUY = "monbuyer";
    public static String DONE = "done";
    public static String CONNECTED = "connected";
    public static String CLOSED_CONNECTION = "closeconn";
    public static String COL_PRODUCT = "colproduct";
    public static String PING = "ping";
    public static String SMENA_CLOSE = "smenaclose";
    public static String GET_SMENA = "setsmena";
    public static String SEND_ORDER = "sendorder";
    public static String SEND_KASSA = "sendkassa";
    public static String GET_CHEK = "newpayment";
    public static String MON_COOK = "moncook";
    public static String STATUS_ORDER = "statusorder";
    public static String GET_NUM_ORDER = "numorder";
    public static String READY_POSITION = "readypos";

    /**
     * Digits a number keypad takes: nine always fit the int the entry is parsed into.
     */
    static final int KEYPAD_DIGITS = 9;

    /**
     * Separate ports for the cook, kassa and mon roles.
     */
    public static int COOK_PORT = 9202;
    public static int KASSA_PORT = 9201;
    public static int MON_PORT = 9203;
}
