package ru.norvilio.norvilio.cook;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * Sends one block of printer commands. interf "0": TCP to mAddr:mPort; "2": Bluetooth SPP to the
 * MAC address mAddr. Each send runs in its own thread; getIstate() is false until that send has
 * gone out, and a new send resets it.
 */
public class Socketmanager {
    public Integer mPort;
    public String mAddr;
    public String interf;
    int TimeOut = 400; // connect timeout (ms), MainActivity.PrintJob waits 500 ms for a network printer
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private volatile boolean iState = false;
    private volatile Thread sendThread;

    public Socketmanager(Context context) {
        // The context is not needed: the Bluetooth printer is reached through the default adapter.
    }

    public void threadconnectwrite(final byte[] data) {
        iState = false;
        final String addr = mAddr;
        final Integer port = mPort;
        final String tip = interf;
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    if (tip.equals("0")) {
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(addr, port), TimeOut);
                            OutputStream out = socket.getOutputStream();
                            out.write(data);
                            out.flush();
                        }
                        sent = true;
                    } else if (tip.equals("2")) {
                        try (BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
                                .getRemoteDevice(addr).createRfcommSocketToServiceRecord(SPP_UUID)) {
                            socket.connect();
                            OutputStream out = socket.getOutputStream();
                            out.write(data);
                            out.flush();
                        }
                        sent = true;
                    }
                } catch (Exception e) {
                    Log.e("printer", "send to " + addr + " failed: " + e);
                }
                // A send that ends after a newer one started must not report for the newer one.
                if (sendThread == this) iState = sent;
            }
        };
        sendThread = thread;
        thread.start();
    }

    public boolean getIstate() {
        return iState;
    }
}
