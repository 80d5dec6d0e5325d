// Stand-in for the printer vendor's SDK (net.posprinter.utils), which no registry serves.
// Written from its callers in ru.norvilio.norvilio.cook.Printer: only what they use.
package net.posprinter.utils;

/** ESC/POS commands for an 80 mm receipt printer. */
public class DataForSendToPrinterPos80 {

    /** LF: print the buffer and feed one line. */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }

    /** GS V m n: with m = 66, feed n motion units and cut. */
    public static byte[] selectCutPagerModerAndCutPager(int m, int n) {
        return new byte[]{0x1D, 0x56, (byte) m, (byte) n};
    }

    /** ESC p m t1 t2: pulse to the cash drawer on pin m, on t1 x 2 ms, off t2 x 2 ms. */
    public static byte[] creatCashboxContorlPulse(int m, int t1, int t2) {
        return new byte[]{0x1B, 0x70, (byte) m, (byte) t1, (byte) t2};
    }

    /** ESC @: reset the printer. */
    public static byte[] initializePrinter() {
        return new byte[]{0x1B, 0x40};
    }

    /** ESC M n: font A (0) or B (1). */
    public static byte[] selectFont(int n) {
        return new byte[]{0x1B, 0x4D, (byte) n};
    }

    /** ESC t n: character code page (17 = PC866 Cyrillic). */
    public static byte[] selectCharacterCodePage(int n) {
        return new byte[]{0x1B, 0x74, (byte) n};
    }

    /** GS ! n: high nibble width - 1, low nibble height - 1. */
    public static byte[] selectCharacterSize(int n) {
        return new byte[]{0x1D, 0x21, (byte) n};
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] selectAlignment(int n) {
        return new byte[]{0x1B, 0x61, (byte) n};
    }
}
