package ru.norvilio.norvilio.cook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A network printer (interf "0") played by a local ServerSocket. */
@RunWith(RobolectricTestRunner.class)
public class SocketmanagerTest {

    @Test
    public void sendsToNetworkPrinterAndReportsEachSend() throws Exception {
        Socketmanager manager = new Socketmanager(RuntimeEnvironment.getApplication());
        byte[] job = {0x1B, 0x40, 'o', 'k', 0x0A, 0x1D, 0x56, 0x42, 0x01};
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            manager.mAddr = "127.0.0.1";
            manager.mPort = printer.getLocalPort();
            manager.interf = "0";
            manager.threadconnectwrite(job);
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                for (int b; (b = in.read()) != -1; ) received.write(b);
            }
            assertArrayEquals(job, received.toByteArray());
            Thread.sleep(500); // as MainActivity.PrintJob
            assertTrue(manager.getIstate());
        }
        // The printer is gone now: the connection is refused, and the new send resets the state.
        manager.threadconnectwrite(job);
        assertFalse(manager.getIstate());
        Thread.sleep(500);
        assertFalse(manager.getIstate());
    }
}
