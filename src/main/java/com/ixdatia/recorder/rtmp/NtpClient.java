/*
 * Performs a single NTP query over UDP port 123 and keeps the results for NetTimeHelper to read
 * through getOffset and getReceiveTime. queryServer stamps a 48-byte request with the wall-clock
 * send time, times the round trip with SystemClock.elapsedRealtime, and parses the server's three
 * timestamps from the reply. Any exception, such as a failed lookup or a timeout, makes it return
 * false with earlier results unchanged; the socket is closed either way.
 */
package com.ixdatia.recorder.rtmp;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    private long offset;
    private long receiveTime;
    private long delay;

    public NtpClient() {
    }

    public boolean queryServer(String ntpServer, int timeout) {
        DatagramSocket socket = null;

        boolean result;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpServer);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            buffer[0] = 27;
            long requestTicks = System.currentTimeMillis();
            long requestTicks2 = SystemClock.elapsedRealtime();
            this.writeTimestamp(buffer, 40, requestTicks);
            socket.send(request);
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks2 = SystemClock.elapsedRealtime();
            // The response wall time is derived from the send wall time plus elapsed uptime, so a
            // wall-clock change during the query does not skew it.
            long responseTicks = requestTicks + (responseTicks2 - requestTicks2);
            long originateTime = this.readNtpTime(buffer, 24);
            long receiveTime = this.readNtpTime(buffer, 32);
            long transmitTime = this.readNtpTime(buffer, 40);
            // Stores the estimated network time at the moment of the response: the clock offset
            // ((T2-T1)+(T3-T4))/2 plus the local response time. Example: T1=1000, T2=1510,
            // T3=1512, T4=1020 gives (510+492)/2 = 501, so 1521.
            this.offset = (receiveTime - originateTime + (transmitTime - responseTicks)) / 2L + responseTicks;
            // Uptime at the response, which NetTimeHelper pairs with the value above.
            this.receiveTime = responseTicks2;
            this.delay = responseTicks2 - requestTicks2 - (transmitTime - receiveTime);
            return true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (socket != null) {
                socket.close();
            }

        }

        return result;
    }

    public long getOffset() {
        return this.offset;
    }

    public long getReceiveTime() {
        return this.receiveTime;
    }

    private long readTimestamp(byte[] data, int offsetOfTimestamp) {
        long timestamp = 0L;

        for(int i = 0; i < 4; ++i) {
            int byteValue = data[offsetOfTimestamp + i];
            // Rebuilds the unsigned value of a sign-extended byte: -1 becomes 255.
            if ((byteValue & 128) == 128) {
                byteValue = (byteValue & 127) + 128;
            }

            timestamp += (long)byteValue << 24 - 8 * i;
        }

        return timestamp;
    }

    private long readNtpTime(byte[] data, int offsetOfTimestamp) {
        // Converts NTP seconds to Unix-epoch milliseconds; the fraction is scaled by 1000/2^32, so
        // 2^31 gives 500 ms.
        long seconds = this.readTimestamp(data, offsetOfTimestamp) - 2208988800L;
        long milliseconds = this.readTimestamp(data, offsetOfTimestamp + 4) * 1000L;
        milliseconds /= 4294967296L;
        return seconds * 1000L + milliseconds;
    }

    private void writeTimestamp(byte[] data, int offsetOfTimestamp, long timestamp) {
        long seconds = timestamp / 1000L;
        seconds += 2208988800L;
        data[offsetOfTimestamp] = (byte)((int)(seconds >> 24));
        ++offsetOfTimestamp;
        data[offsetOfTimestamp++] = (byte)((int)(seconds >> 16));
        data[offsetOfTimestamp++] = (byte)((int)(seconds >> 8));
        data[offsetOfTimestamp++] = (byte)((int)(seconds >> 0));
        // Reverse scaling of the millisecond remainder: 250 ms becomes 2^30. The last fraction
        // byte is filled with a random value instead of being derived from the time.
        long fraction = (timestamp - 1000L * (timestamp / 1000L)) * 4294967296L / 1000L;
        data[offsetOfTimestamp++] = (byte)((int)(fraction >> 24));
        data[offsetOfTimestamp++] = (byte)((int)(fraction >> 16));
        data[offsetOfTimestamp++] = (byte)((int)(fraction >> 8));
        data[offsetOfTimestamp++] = (byte)((int)(Math.random() * 255.0));
    }
}
