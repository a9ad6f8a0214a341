/*
 * Owns one socket.io client socket and relays its lifecycle to a Handler as message codes: what 2
 * on connect, 3 on disconnect with the reason, 4 on timeout, 5 on a connect error and 9 while
 * reconnecting. connect creates the socket once. addListener and removeListener attach app events
 * to it and record them, so that stop can detach them all and clear the socket. The socket is null
 * before connect and after stop.
 */
package com.LorbeVex.utils;

import android.os.Handler;
import android.os.Message;

import com.LorbeVex.AppController;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class SocketConnection {

    private final String tag = SocketConnection.class.getCanonicalName();
    private ArrayList<String> monitoredIds = new ArrayList<>();
    private HashMap<String, Emitter.Listener> listeners = new HashMap<>();
    /**
     * Set to true on connect and to false on disconnect, error or timeout; a reconnecting event
     * leaves it unchanged.
     */
    private boolean connected;
    private Handler handler;


    public SocketConnection(Handler handler) {
        this.handler = handler;
    }

    /**
     * Needs connect first, because socket is null until then. Adding the same name twice lists it
     * twice, but the map keeps only the newer listener.
     */
    public void addListener(String eventName, Emitter.Listener listener) {
        Logger.trace(tag, "Monitor:" + eventName);
        monitoredIds.add(eventName);
        listeners.put(eventName, listener);
        socket.on(eventName, listener);
    }


    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.log(tag, "Connected");
            handler.sendEmptyMessage(2);
            connected = true;
        }
    };

    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.log(tag, "Disconnect");
            Message message = new Message();
            // The client passes the disconnect reason as the first argument, and it is sent on as
            // message.obj.
            message.obj = args[0];
            message.what = 3;
            handler.sendMessage(message);
            connected = false;
        }
    };

    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.log(tag, "Error");
            if (args[0] instanceof EngineIOException) {
                EngineIOException exObj = (EngineIOException) args[0];
                Message msg = new Message();
                // Sends the cause's message when the engine error has a cause, otherwise the text
                // "Problem". Other error types send what 5 with no object.
                msg.obj = exObj.getCause() != null ? exObj.getCause().getMessage() : "Problem";
                msg.what = 5;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(5);
            }
            connected = false;
        }
    };

    private Emitter.Listener timeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            handler.sendEmptyMessage(4);
            connected = false;
        }
    };

    private Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.log(tag, "Re connecting..");
            handler.sendEmptyMessage(9);
        }
    };

    private Socket socket;

    public void connect(String passengerid) {

        // Returns early while a socket exists, so a later call with another id keeps the first
        // connection until stop clears the field.
        if (socket != null) {
            return;
        }

        try {
            IO.Options options = new IO.Options();
            // Reconnects up to 9999 times over WebSocket only, waiting 1 s at first and at most 5
            // s between attempts.
            options.reconnection = true;
            options.reconnectionDelay = 1000;
            options.reconnectionDelayMax = 5000;
            options.reconnectionAttempts = 9999;
            options.transports = new String[]{WebSocket.NAME};
            options.forceNew = false;
            // forceNew false lets the client reuse an existing manager for the same URL.
            socket = IO.socket(AppController.serverUrl() + "?passengerid=" + passengerid, options);

        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        // The handlers are attached before open, so an early connect or error event is not missed.
        socket.on(Socket.EVENT_CONNECT, connectListener);
        socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
        socket.on(Socket.EVENT_CONNECT_ERROR, errorListener);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, timeoutListener);
        socket.on(Socket.EVENT_RECONNECTING, reconnectListener);

        socket.open();
        Logger.log(tag, "Connected with " + passengerid);

    }

    public Socket getSocket() {
        return socket;
    }

    public boolean isMonitored(String id) {
        return monitoredIds.contains(id);
    }


    /**
     * Leaves the field set, so a later connect returns without reconnecting; only stop clears it.
     */
    public void disconnect() {
        socket.disconnect();
    }

    public void removeListener(String eventName) {
        Logger.trace(tag, "Removed" + eventName);
        Emitter.Listener listener = listeners.get(eventName);
        if (listener != null) {
            socket.off(eventName, listener);
        }
        monitoredIds.remove(eventName);
        listeners.remove(eventName);
    }

    /**
     * A trip's end stops the socket both from its own status event (on the service's thread) and
     * from the trip screen (on the main thread): one stop runs at a time.
     */
    public synchronized void stop() {
        Logger.log(tag, "Stopped");
        if (socket != null) {

            // Closing also ends a connection or reconnection still under way.
            socket.close();

            // Detaches each stored app listener. monitoredIds and listeners keep their entries, so
            // isMonitored still returns true for those names afterwards.
            for (String listenerId : monitoredIds) {
                if (listeners != null) {
                    if (listeners.get(listenerId) != null) {
                        if (socket != null)
                            socket.off(listenerId, listeners.get(listenerId));
                    }
                }
            }

            socket.off(Socket.EVENT_CONNECT, connectListener);
            socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
            socket.off(Socket.EVENT_CONNECT_ERROR, errorListener);
            socket.off(Socket.EVENT_CONNECT_TIMEOUT, timeoutListener);
            socket.off(Socket.EVENT_RECONNECTING, reconnectListener);

            // Clearing the field is what lets connect build a new socket next time.
            socket = null;
        }
    }


}
