package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The command streams Printer builds for the receipt printer (ESC/POS) and the label printer (TSPL). */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    @Test
    public void receiptIsCp866TextBetweenInitAndCut() throws Exception {
        Printer printer = new Printer();
        printer.initPrinterPos();
        printer.addText("Списание\n", 0x11, "center");
        printer.addPrintCut();
        byte[] out = printer.getListCommand();

        byte[] expected = Printer.addAll(new byte[]{
                0x1B, 0x40,             // ESC @
                0x1B, 0x4D, 0,          // ESC M 0
                0x1B, 0x74, 0x11,       // ESC t 17: PC866
                0x1D, 0x21, 0x11,       // GS ! double width and height
                0x1B, 0x61, 1},         // ESC a centre
                "Списание\n".getBytes("cp866"));
        expected = Printer.addAll(expected, new byte[]{0x0A, 0x1D, 0x56, 66, 1}); // LF, GS V 66 1: feed and cut
        assertArrayEquals(expected, out);
    }

    @Test
    public void labelIsSetUpDrawnAndPrinted() {
        Printer label = new Printer();
        label.setModel("XP-365B");
        label.initPrinterLabel(58, 30, 2);
        label.addBitmapText(8, 12, "Борщ", 400, 28);
        label.addBarCode(8, 105, "128", 30, 0, 0, 2, 2, "cod5v1");
        label.addPrintLabel();
        String text = new String(label.getListCommand(), StandardCharsets.ISO_8859_1);

        assertTrue(text, text.startsWith("SIZE 58.0 mm,30.0 mm\r\nGAP 2.0 mm,0.0 mm\r\nDIRECTION 0\r\nCLS\r\nBITMAP 8,12,50,"));
        assertTrue(text.endsWith("\r\nBARCODE 8,105,\"128\",30,0,0,2,2,\"cod5v1\"\r\nPRINT 1\r\n"));

        Printer other = new Printer();
        other.setModel("XP-420B");
        other.initPrinterLabel(58, 30, 2);
        assertTrue(new String(other.getListCommand(), StandardCharsets.ISO_8859_1).contains("DIRECTION 1\r\n"));
    }
}
