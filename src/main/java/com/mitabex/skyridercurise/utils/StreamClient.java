/*
 * A lazily made singleton that binds UDP port 8080 on first getInstance and starts a daemon
 * receiver thread. The receiver sorts each datagram for the listener and remembers its sender.
 * send, called from other threads such as the FlyController scheduler, replies to that sender. If
 * the bind fails, no thread starts and send does nothing, so callers never see an exception.
 */
package com.mitabex.skyridercurise.utils;

import com.mitabex.skyridercurise.interfaces.OnStreamListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The drone link over UDP port 8080. A datagram that starts with 0xFF 0xD8 is one JPEG frame
 * (onVideo); one of exactly 4 bytes is a big-endian number (onReceiver). Control packets go back
 * to wherever the last datagram came from.
 */
public class StreamClient {
    private static final String TAG = "StreamClient";
    public static final int PORT = 8080;
    private static StreamClient instance;

    private DatagramSocket socket;
    /**
     * Volatile because it is replaced from the UI side while the receiver thread reads it.
     * Callbacks run on the receiver thread, not the main thread.
     */
    private volatile OnStreamListener listener;
    /**
     * Written by the receiver thread and read by sending threads. It stays null until the first
     * datagram arrives.
     */
    private volatile SocketAddress droneAddress;

    public static synchronized StreamClient getInstance() {
        if (instance == null) {
            instance = new StreamClient();
        }
        return instance;
    }

    private StreamClient() {
        try {
            socket = new DatagramSocket(PORT);
        } catch (IOException e) {
            Dbug.e(TAG, "cannot listen on UDP " + PORT + ": " + e);
            return;
        }
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, TAG);
        receiver.setDaemon(true);
        receiver.start();
    }

    public void setOnStreamListener(OnStreamListener listener) {
        this.listener = listener;
    }

    private void receive() {
        // 65536 bytes hold the largest UDP payload, so frames are never cut. The one buffer is
        // reused for every receive.
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            // A new packet each time resets the length to the full buffer, which receive then
            // shrinks to the datagram's size.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                Dbug.e(TAG, "receive stopped: " + e);
                return;
            }
            // Recorded before the listener check, so control packets can flow even while no
            // listener is set.
            droneAddress = packet.getSocketAddress();
            OnStreamListener current = listener;
            int length = packet.getLength();
            // With no listener, datagrams are dropped, not queued.
            if (current == null) continue;
            if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xD8) {
                // A copy, because the next receive overwrites the shared buffer.
                current.onVideo(Arrays.copyOf(buffer, length));
            } else if (length == 4) {
                // Big-endian: bytes 00 00 02 D0 give 720. Datagrams of any other length that do
                // not start with FF D8 are ignored.
                current.onReceiver(ByteBuffer.wrap(buffer, 0, 4).getInt());
            }
        }
    }

    /**
     * Sends a packet to the drone; nothing is sent before the drone has been heard.
     */
    public void send(byte[] data) {
        SocketAddress address = droneAddress;
        if (address == null || socket == null) return;
        try {
            socket.send(new DatagramPacket(data, data.length, address));
        } catch (IOException e) {
            Dbug.e(TAG, "send failed: " + e);
        }
    }
}
