/*
 * Holds a connected client's name and socket port, which SocketServer matches when it routes a
 * message to one client.
 */
package ru.norvilio.norvilio.cook;

public class SocketKlient {


    private String name;
    private int portSocket;

    public int getPortSocket() {
        return portSocket;
    }

    public void setPortSocket(int portSocket) {
        this.portSocket = portSocket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
