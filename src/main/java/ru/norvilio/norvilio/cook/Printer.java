/*
 * Describes one printer stored in the equipment table and builds the byte commands to send to it.
 * Callers append commands in print order to commandList through the init and add methods, using
 * DataForSendToPrinterPos80 for receipt printing and DataForSendToPrinterTSC for labels, then take
 * the whole job as one array from getListCommand and empty the list with clearCommandList. The
 * static ISCONNECT flag is shared by every instance. The database methods open and close their own
 * connection and map columns by position: 1 ind, 2 tip, 3 model, 4 interface, 5 address and 6
 * port.
 */
package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class Printer {
    private Integer id;
    private Integer tip;
    private String model;
    private String interf;
    private String address;
    private String port;
    public static boolean ISCONNECT=false;
    /**
     * Pending commands in the order they will be sent; nothing here clears it except
     * clearCommandList or setCommandList.
     */
    private ArrayList<byte[]> commandList = new ArrayList<>();



    /**
     * Feeds the current line out before the cut command so the last printed line is not cut
     * through.
     */
    public void addPrintCut(){

        commandList.add(DataForSendToPrinterPos80.printAndFeedLine());

        commandList.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66,1));

    }
//прозвать ящик
    public void addCashboxOpen(){
        commandList.add(DataForSendToPrinterPos80.creatCashboxContorlPulse(0,10,20));
    }
    //число в массив байт, младшие байты первыми
    public static byte[] intToBytes(int res, int len) {

        // Writes the lowest byte first and shifts right by 8 each step: 0x1234 with len 2 gives
        // {0x34, 0x12}, and with len 5 the fifth byte is 0 because the value has been shifted out
        // by then.
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (res & 0xFF);
            res >>>= 8;
        }
        return result;
    }

    public static byte[] strTobytes(String str, String enc) {
        byte[] s = null;
        try {
            // The text is encoded as UTF-8, decoded back, and only then encoded in enc; the method
            // returns null when enc is not a supported charset.
            byte[] bytes = str.getBytes("utf-8");
            String doOnPhone = new String(bytes, "utf-8");
            s = doOnPhone.getBytes(enc);
        } catch (UnsupportedEncodingException ex) {
            strTobytes(str,"cp866");
            ex.printStackTrace();
        }
        return s;
    }

//прочистить список команд на PPOS PRINTER
    public void clearCommandList(){
        commandList.clear();
    }
//инициацалиция принтера
    public void initPrinterPos(){
        // Queues the printer reset first, so the font 0 and code page 0x11 selections that follow
        // apply to text added afterwards.
        commandList.add(DataForSendToPrinterPos80.initializePrinter());
        commandList.add(DataForSendToPrinterPos80.selectFont(0));
        commandList.add(DataForSendToPrinterPos80.selectCharacterCodePage(0x11));
    }

//выбрать шрифт
    public void setFont(Integer font){
        commandList.add(DataForSendToPrinterPos80.selectFont(font));
    }

//добавить строку на печать
    public void addText(String msg, Integer size, String align){
        byte[] bytes=null;
            // Below KitKat the text is encoded as cp1251, otherwise as cp866.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) bytes = strTobytes(msg, "cp1251"); else
                    bytes = strTobytes(msg, "cp866");
        if (size>0) commandList.add(DataForSendToPrinterPos80.
                selectCharacterSize(size));
        else commandList.add(DataForSendToPrinterPos80.
                selectCharacterSize(size));
        // Alignment codes: left gives 0, center gives 1, any other non-empty value gives 2, and an
        // empty string gives 0; align must not be null.
        if (align.length()>0) {
            if (align.equals("left")) commandList.add(DataForSendToPrinterPos80.selectAlignment(0)); else
                if (align.equals("center")) commandList.add(DataForSendToPrinterPos80.selectAlignment(1)); else
                    commandList.add(DataForSendToPrinterPos80.selectAlignment(2));
        } else
            commandList.add(DataForSendToPrinterPos80.selectAlignment(0));
        // Size and alignment commands are queued before the text bytes so they take effect for
        // this string.
        commandList.add(bytes); // добавляем строку в список команд на печать
    }
//добавление текста
    public void addMessage(String msg){

        try {

            // Unlike addText, the text is sent as raw UTF-8 with no size, alignment or code page
            // conversion.
            byte[] bytes = msg.getBytes("utf-8");
            commandList.add(bytes);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }
    //возвращает список команд на печать
    public byte[] getListCommand(){
        // Joins all queued commands in list order, for example {1, 2} and {3} give {1, 2, 3}; an
        // empty list gives an empty array, and the list itself is left unchanged.
        byte[] sout=new byte[0];
        for (byte[] mas : commandList){
            sout=addAll(sout,mas);
        }
        return sout;
    }
    //соединеить массивы
    public static byte[] addAll(byte[] array1, byte[] array2) {
        // Copies array1 into a longer array, then appends array2 after its last element, so
        // neither input is modified.
        byte[] joinedArray = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }
    //возвращает пробельную подстроку до длины
    public static String probelCheck(String str, Integer width){
        // Returns only the padding, not str with it: "abc" with width 5 gives two spaces, and a
        // string of width length or longer gives an empty string.
        Integer prob = str.length();
        String strc = "";
        if (prob<width) {
            prob = width - prob;
            for (int i=0; i<prob; i++)
             strc+= " ";

        }
        return strc;
    }

    //-------------------------------------------TSPL label printer

    //init printer label
    public void initPrinterLabel(int width, int height, int mezgap){
        // Sets the label size and the gap between labels, both in millimetres.
        commandList.add(DataForSendToPrinterTSC.sizeBymm(width, height)); // размер
        commandList.add(DataForSendToPrinterTSC.gapBymm(mezgap, 0.0));
        // model must be non-null; a model name containing 365 gets print direction 0, every other
        // model direction 1.
        if (model.contains("365") ) commandList.add(DataForSendToPrinterTSC.direction(0));        else
        commandList.add(DataForSendToPrinterTSC.direction(1));
        // Clears the image buffer after the setup commands, so label content must be added after
        // initPrinterLabel.
        commandList.add(DataForSendToPrinterTSC.cls());
    }

    // add string to Dot bitMap
    private Bitmap drawText(String text, int textWidth, int textSize) {
        // Black filled text paint at the requested pixel size, used to render text as an image for
        // the label.
        TextPaint pp = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        pp.setStyle(Paint.Style.FILL);
        pp.setColor(Color.BLACK);
        pp.setTextSize(textSize);
        // Wraps the text within textWidth pixels, so the bitmap height grows with the number of
        // wrapped lines.
        StaticLayout layout = new StaticLayout(text, pp, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        Bitmap bitmap = Bitmap.createBitmap(textWidth, layout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // Fills the whole bitmap white before drawing so the dithered image carries only the black
        // text.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);
        canvas.save();
        canvas.translate(0, 0);
        layout.draw(canvas);
        canvas.restore();
        return  bitmap;
    }

    //add String to label
    public void addBitmapText(int x, int y, String txt, int txWight, int txSize){
        // Renders txt to a bitmap of width txWight and queues it at x, y, so any font the device
        // can draw reaches the label.
        commandList.add(DataForSendToPrinterTSC.bitmap(x, y, 0, drawText(txt, txWight, txSize), BitmapToByteData.BmpType.Dithering));
    }
    public void addBitmapLabel(int x, int y, Bitmap bmp){
        commandList.add(DataForSendToPrinterTSC.bitmap(x, y, 0, bmp, BitmapToByteData.BmpType.Dithering));

    }
    // add BarCode to label
    public void addBarCode(int x, int y, String type, int heigh, int readle, int ratio, int rotate, int narrow, String matter){

        commandList.add(DataForSendToPrinterTSC.barCode(x, y, type,
                heigh, readle, ratio, rotate, narrow, matter
                ));
    }


    //print Label
    public void addPrintLabel(){

        // Prints one copy of the label built since initPrinterLabel; the overload below takes the
        // copy count.
        commandList.add(DataForSendToPrinterTSC.print(1));

    }

    public void addPrintLabel(Integer copy){

        commandList.add(DataForSendToPrinterTSC.print(copy));

    }

    //-----------------------getters and setters

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getInterf() {
        return interf;
    }

    public void setInterf(String interf) {
        this.interf = interf;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public static boolean isISCONNECT() {
        return ISCONNECT;
    }

    public static void setISCONNECT(boolean ISCONNECT) {
        Printer.ISCONNECT = ISCONNECT;
    }

    public ArrayList<byte[]> getCommandList() {
        return commandList;
    }

    public void setCommandList(ArrayList<byte[]> commandList) {
        this.commandList = commandList;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }
//получить eqipment printer из базы по номеру
    public Printer getFromBase(Integer ind, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // ind is concatenated into the query, so it must be non-null; only tip 0 and 10 rows are
        // matched, and when no row matches the fields keep their earlier values.
        Cursor cursor = db.rawQuery("select * from equipment where tip in (0, 10) and ind= " + ind.toString(), null);
        if (cursor.moveToFirst()) {
            this.setId(cursor.getInt(1));
            this.setTip(cursor.getInt(2));
            this.setModel(cursor.getString(3));
            this.setInterf(cursor.getString(4));
            this.setAddress(cursor.getString(5));
            this.setPort(cursor.getString(6));
        }
        cursor.close();
        db.close();
        return this;
    }
    //получить список eqipment принтер из базы
    public static ArrayList<Printer> getFromBaseList(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Printer> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns every equipment row of tip 0 or 10 as a new Printer, and an empty list when
        // there are none.
        Cursor cursor = db.rawQuery("select * from equipment where tip in (0, 10)", null);
        if (cursor.moveToFirst()) {
            do {

                Printer printer = new Printer();
                printer.setId(cursor.getInt(1));
                printer.setTip(cursor.getInt(2));
                printer.setModel(cursor.getString(3));
                printer.setInterf(cursor.getString(4));
                printer.setAddress(cursor.getString(5));
                printer.setPort(cursor.getString(6));

                list.add(printer);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;

    }
//сохранить принетр в базу и обновить если существует оборудование с таким же ИД
    public void saveToBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ind", id);
        contentValues.put("tip",tip);

        contentValues.put("eqname", model);
        contentValues.put("interf", interf);
        contentValues.put("addr",address);

        contentValues.put("port", port);


        // Matches on ind alone regardless of tip; only the first matching row is updated,
        // otherwise a new row is inserted.
        Cursor cursor = db.rawQuery("select * from equipment where ind = " + id, null);
        if (cursor.moveToFirst()) {
            db.update("equipment", contentValues, "_id=" + String.valueOf(cursor.getInt(0)), null);
        } else {
            db.insert("equipment", null, contentValues);
        }
        cursor.close();
        db.close();
    }


    /**
     * Takes the first equipment row of tip 10; with no such row it returns a Printer whose fields
     * are all null.
     */
    public static Printer getLabelPrinter(Context context) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Printer printer = new Printer();

        Cursor cursor = db.rawQuery("select * from equipment where tip =? ", new String[]{String.valueOf(10)});
        if (cursor.moveToFirst()) {
            printer.setId(cursor.getInt(1));
            printer.setTip(cursor.getInt(2));
            printer.setModel(cursor.getString(3));
            printer.setInterf(cursor.getString(4));
            printer.setAddress(cursor.getString(5));
            printer.setPort(cursor.getString(6));
        }
        cursor.close();
        db.close();
        return printer;
    }




    /**
     * Same as getLabelPrinter but for the first row of tip 0.
     */
    public static Printer getReceiptPrinter(Context context) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Printer printer = new Printer();

        Cursor cursor = db.rawQuery("select * from equipment where tip =? ", new String[]{String.valueOf(0)});
        if (cursor.moveToFirst()) {
            printer.setId(cursor.getInt(1));
            printer.setTip(cursor.getInt(2));
            printer.setModel(cursor.getString(3));
            printer.setInterf(cursor.getString(4));
            printer.setAddress(cursor.getString(5));
            printer.setPort(cursor.getString(6));
        }
        cursor.close();
        db.close();
        return printer;
    }
}
