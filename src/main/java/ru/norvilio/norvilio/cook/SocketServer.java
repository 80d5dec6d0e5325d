/*
 * Runs a TCP server on Constants.COOK_PORT on its own thread. It accepts connections in a loop and
 * gives each socket its own started KlientManager, kept in a shared list. Through the delegate
 * methods, messageReceived forwards a client's message with its SocketKlient to the listener given
 * at construction, and userDisconnected drops the manager from the list. The send methods pick
 * managers from that list by socket port, client name, remote IP, or all of them. close shuts
 * every manager and the listening socket, which ends the accept loop.
 */
package ru.norvilio.norvilio.cook;

import android.util.Log;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketServer extends Thread implements KlientManager.UserManagerDelegate{
    private List<KlientManager> connectedKlient;
    private boolean running = false;
    private OnMessageReceived messageListener = null;
    private ServerSocket serverSocket;

    public SocketServer(OnMessageReceived listener) {
        messageListener = listener;
        // Client threads add and remove themselves while others send: a copy-on-write list.
        connectedKlient = new CopyOnWriteArrayList<>();

    }

    /**
     * accept blocks until a client arrives. A bind failure or a closed server socket throws out of
     * the loop into the catch, which only prints the stack trace.
     */
    private void runServer() {

        running = true;
        Log.e("сокет сервер", "старт");
        try{

            serverSocket = new ServerSocket(Constants.COOK_PORT);
            KlientManager klientManager;

            while (running) {

                Socket socket = serverSocket.accept();


            klientManager = new KlientManager(socket,this);
                // The manager joins the list before start, so a disconnect reported at once still
                // finds it to remove.
                connectedKlient.add(klientManager);
                klientManager.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void close(){
        if(connectedKlient != null){
            for(KlientManager klient : connectedKlient){
                klient.close();
            }
        }
        running=false;
        try {
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverSocket =null;
    }

    /**
     * Matches on the port stored in each client's SocketKlient. With no match, nothing is sent and
     * no error is raised, unlike sendMessageToName.
     */
    public void sendMessageTo(int portSocketClient, String message){
        if(connectedKlient != null){
            for(KlientManager klient : connectedKlient){
                if(klient.getSocketKlient().getPortSocket() == portSocketClient ){
                    klient.sendMessage(message);
                }
            }
        }
    }

    /**
     * Clients whose name is still null never match. With no match it throws, so that the caller
     * keeps the message and tries again.
     */
    public void sendMessageToName(String nameClient, String message){
        boolean sent = false;
        if(connectedKlient != null){
            for(KlientManager klient : connectedKlient){
                if(klient.getSocketKlient().getName() != null && klient.getSocketKlient().getName().equals(nameClient) ){
                    klient.sendMessage(message);
                    sent = true;
                }
            }
        }
        if(!sent) throw new IllegalStateException(nameClient);
    }
    public void sendMessageToIP(String ipClient, String message){
        if(connectedKlient != null){
            for(KlientManager klient : connectedKlient){
                if(klient.getSocket().getInetAddress() != null && klient.getSocket().getInetAddress().getHostAddress().equals(ipClient) ){
                    klient.sendMessage(message);
                }
            }
        }
    }

    public void sendToAll(String message){
        if(connectedKlient != null){
            for(KlientManager klient : connectedKlient){
                 klient.sendMessage(message);
            }
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed in, so the thread's work is
        // the accept loop.
        super.run();
        runServer();
    }

    @Override
    public void userDisconnected(KlientManager manager, String name) {
        connectedKlient.remove(manager);
    }

    @Override
    public void messageReceived(SocketKlient pClient, String message) {
        messageListener.messageReceived(message,pClient);
    }


    @Override
    public void userConnected(SocketKlient user) {


    }

    public interface OnMessageReceived{
        public void messageReceived(String message,SocketKlient client);
    }
}
