/*
 * Measures the local clock's offset from one NTP server with a single UDP exchange. The request
 * carries the local send time; the reply's originate, receive and transmit stamps are read back,
 * and the offset is kept for getClockOffset. Timestamps convert between Java milliseconds since
 * 1970 and NTP's 32-bit seconds plus 32-bit fraction since 1900.
 */
package com.meituan.android.time;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks one NTP server (UDP port 123, SNTP version 3) for the time and works out how far the local
 * clock is off.
 */
public class SntpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /** Seconds from 1900 (NTP's epoch) to 1970. */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Milliseconds to add to the local clock; it stays 0, or keeps the last good value, when a
     * request fails.
     */
    private long clockOffset;

    /** True when the server answered within the timeout; then getClockOffset() holds the offset. */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // LI = 0, version = 3, mode = 3 (client)
            buffer[0] = 0x1b;
            long requestTime = System.currentTimeMillis();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            // The reply is received into the same 48-byte array, replacing the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            // The server copies the request's transmit stamp into this field, so it is the local
            // send time.
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Example: sent at 1000, received by the server at 1650, replied at 1650, and seen
            // here at 1100 gives (650 + 550) / 2 = 600, so the local clock runs 600 ms behind.
            clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public long getClockOffset() {
        return clockOffset;
    }

    private static long read32(byte[] buffer, int offset) {
        // The top byte is widened to long before shifting, so a set high bit does not make the
        // result negative.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts 1/2^32 of a second; 0x80000000 gives 500 ms, and any remainder is
        // truncated.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) seconds;
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
