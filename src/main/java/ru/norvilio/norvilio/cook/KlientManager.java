package ru.norvilio.norvilio.cook;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class KlientManager extends Thread {

    private Socket socket; //сокет клиента
    private UserManagerDelegate managerDelegate; //слушатель событий клиента
    private PrintWriter bufferSender; //отправка через буфер
    private SocketKlient socketKlient = new SocketKlient(); //сам клиент
    private volatile boolean running; //признак работы цикла чтения

    //интерфейс событий клиента (подключение, отключение, сообщение)
    public interface UserManagerDelegate {
        void userConnected(SocketKlient socketKlient);
        void userDisconnected(KlientManager manager, String name);
        void messageReceived (SocketKlient socketKlient, String message);
    }


    public KlientManager(Socket socket, UserManagerDelegate managerDelegate) {
        this.socket = socket; //сокет забираем себе
        this.managerDelegate = managerDelegate; //и слушатель
        running = true;
    }
    /*
    * При старте потока:
    * открываем буфер для отправки и читатель входящих строк
    * пока поток работает, читаем строки
    * команды обрабатываются в hasCommand, остальное передается слушателю
    * Конец потока (null) и ошибка чтения обрабатываются как closeconn: клиент закрывается и удаляется
    * */
    @Override
    public void run() {
        super.run();
        try
        {
            bufferSender = new PrintWriter(new BufferedWriter( new OutputStreamWriter(socket.getOutputStream())), true);
            //слушатель клиента
            BufferedReader bufferListener = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            while (running) {
                String messageReceived = null;
                try {
                    messageReceived = bufferListener.readLine();
                    if (messageReceived == null) messageReceived = Constants.CLOSED_CONNECTION;
                    Log.e ( "принято", messageReceived);
                }
                catch (IOException e) { if (running) messageReceived = Constants.CLOSED_CONNECTION; } // после своего close() не повторяем

                if (!hasCommand(messageReceived)) {
                    if (messageReceived != null && managerDelegate != null) {
                        managerDelegate.messageReceived(socketKlient, messageReceived);
                    }
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); close(); }
    }
    
    /*
    * При отключении:
    * останавливаем цикл чтения
    * сбрасываем и закрываем буфер
    * закрываем сокет
    * */
    public void close() {
        running = false;
        try {
            if (bufferSender != null) {
                bufferSender.flush(); //освобождаем буфер
                bufferSender.close(); //закрываем буфер
                bufferSender = null;  //снимаем связь
            }

            socket.close(); //закрываем соединение
        }
        catch (Exception e) { e.printStackTrace(); }
        socket = null; //снимаем ссылку на сокет
    }

    /*
    * Отправка сообщений через определеный буфер.*/
    public void sendMessage(String message)
    {
        if (bufferSender != null)
        {
            if (!bufferSender.checkError())
            {
                bufferSender.println(message);
                bufferSender.flush();
            }
        }
    }

    public boolean hasCommand(String message) {
        if(message!=null){
            if (message.contains(Constants.CLOSED_CONNECTION)) {
                close();
                managerDelegate.userDisconnected(this, socketKlient.getName());
                return true;
            } else if (message.contains(Constants.LOGIN_NAME)) {
                message = message.replaceAll(Constants.LOGIN_NAME, "");
                socketKlient.setName(message);
                socketKlient.setPortSocket(socket.getPort());

                managerDelegate.userConnected(socketKlient);
                return true;
            }
        }
        return false;
    }

    //Геттеры
    public SocketKlient getSocketKlient() {
        return socketKlient;
    }
    public Socket getSocket() {
        return socket;
    }

}
