// Stand-in for the printer vendor's SDK (net.posprinter.utils), which no registry serves.
// Written from its callers in ru.norvilio.norvilio.cook.Printer: only what they use.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/** TSPL commands for a label printer, each a line ending in CR LF. */
public class DataForSendToPrinterTSC {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private static byte[] line(String command) {
        return (command + "\r\n").getBytes(ASCII);
    }

    /** SIZE m mm,n mm: label width and height. */
    public static byte[] sizeBymm(double m, double n) {
        return line("SIZE " + m + " mm," + n + " mm");
    }

    /** GAP m mm,n mm: gap between labels and its offset. */
    public static byte[] gapBymm(double m, double n) {
        return line("GAP " + m + " mm," + n + " mm");
    }

    /** DIRECTION n: print direction, 0 or 1. */
    public static byte[] direction(int n) {
        return line("DIRECTION " + n);
    }

    /** CLS: clear the image buffer. */
    public static byte[] cls() {
        return line("CLS");
    }

    /** BARCODE x,y,"type",height,human readable,rotation,narrow,wide,"content". */
    public static byte[] barCode(int x, int y, String codeType, int height, int human, int rotation,
                                 int narrow, int wide, String content) {
        return line("BARCODE " + x + "," + y + ",\"" + codeType + "\"," + height + "," + human + ","
                + rotation + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    /** PRINT m: print m labels. */
    public static byte[] print(int m) {
        return line("PRINT " + m);
    }

    /**
     * BITMAP x,y,width in bytes,height,mode,raster. One bit per pixel, rows top down, the leftmost
     * pixel in the high bit; TSPL prints a dot for a 0 bit, so dark pixels are 0 and the padding
     * at the end of a row is 1.
     */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType bmpType) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Luminance 0..255; dithering spreads each pixel's rounding error to its neighbours
        // (Floyd-Steinberg), the threshold cuts at the middle.
        int[] grey = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            grey[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        byte[] raster = new byte[widthBytes * height];
        Arrays.fill(raster, (byte) 0xFF);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int i = row * width + col;
                boolean dark = grey[i] < 128;
                if (dark) raster[row * widthBytes + col / 8] &= (byte) ~(0x80 >> (col % 8));
                if (bmpType == BitmapToByteData.BmpType.Dithering) {
                    int error = grey[i] - (dark ? 0 : 255);
                    if (col + 1 < width) grey[i + 1] += error * 7 / 16;
                    if (row + 1 < height) {
                        if (col > 0) grey[i + width - 1] += error * 3 / 16;
                        grey[i + width] += error * 5 / 16;
                        if (col + 1 < width) grey[i + width + 1] += error / 16;
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode + ",").getBytes(ASCII);
        out.write(head, 0, head.length);
        out.write(raster, 0, raster.length);
        byte[] end = "\r\n".getBytes(ASCII);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }
}
