// Stand-in for the printer vendor's SDK (net.posprinter.utils), which no registry serves.
// Written from its callers in ru.norvilio.norvilio.cook.Printer: only what they use.
package net.posprinter.utils;

public class BitmapToByteData {

    /** How DataForSendToPrinterTSC.bitmap turns grey levels into dots. */
    public enum BmpType { Dithering, Threshold }
}
