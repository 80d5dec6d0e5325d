/*
 * Connects over TCP to a given address and port, then reads lines from the server and hands each
 * to a listener until the stream ends or the client is stopped. run blocks its calling thread: it
 * connects with the timeout below, creates the writer and reader, calls onConnected and then loops
 * on readLine. sendMessage works only once run has created the writer. stopClient sends
 * Constants.CLOSED_CONNECTION, closes the writer and clears the listener and buffers, so the loop
 * ends after its current read returns or fails.
 */
package ru.norvilio.norvilio.cook;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

    private String address =null;
    private Integer port = null;
    private Socket socket  = null;
    private BufferedReader mBufferIn  = null;
    private PrintWriter mBufferOut   = null;
    private OnMessageReceived mMessageListener = null;
    private boolean mRun = false;
    private String mServerMessage;
    int TimeOut=400; // connect timeout (ms)

    public SocketClient(String ip_addr, Integer ip_port, OnMessageReceived listener){
        address = ip_addr;
        port = ip_port;
        mMessageListener = listener;
    }

    /**
     * Returns false until run has created the writer, after stopClient, or once the writer reports
     * an error. println ends each message with a line separator.
     */
    public boolean sendMessage(String message){
        Boolean sended = false;

        if (mBufferOut != null && !mBufferOut.checkError()){
            mBufferOut.println(message);
            mBufferOut.flush();
            sended = true;
        }
        return sended;
    }

    public void stopClient(){

        sendMessage(Constants.CLOSED_CONNECTION);
        mRun = false;
        if(mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        // With the listener cleared, a line the loop still reads is dropped by the null check in
        // run.
        mMessageListener = null;
        mBufferIn        = null;
        mBufferOut       = null;
        mServerMessage   = null;
    }

    /**
     * Both catches swallow errors. An unknown host or a failed connect returns quietly and shows
     * only through isRunning and isConnected.
     */
    public void run(){
        try {
            InetAddress serverAddr = InetAddress.getByName(address);
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(serverAddr, port), TimeOut);

                mRun = true;

                mBufferOut = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())), true);

                mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                mMessageListener.onConnected();

                while(mRun){
                    if (mBufferOut.checkError()){
                        mRun = false;
                    }

                    // Blocks until a full line arrives. A null line is the end of the stream: the
                    // loop ends and is not passed to the listener.
                    mServerMessage = mBufferIn.readLine();
                    if (mServerMessage == null) mRun = false;

                    if (mServerMessage != null && mMessageListener != null){
                        mMessageListener.messageReceived(mServerMessage);
                    }
                }

            }catch (Exception e){
                mRun = false;
            }finally {
                if (socket!=null && socket.isConnected()) socket.close();
            }
        }catch (Exception e){
        }

    }

    /**
     * Socket.isConnected stays true after a connected socket is closed, so this does not tell
     * whether the read loop is still live; isRunning does.
     */
    public boolean isConnected(){
        if (socket!=null && socket.isConnected()) return true;
        return false;
    }

    public boolean isRunning(){
        return mRun;
    }

    public interface OnMessageReceived{
        public void messageReceived(String message);
        public void onConnected();
    }
}
