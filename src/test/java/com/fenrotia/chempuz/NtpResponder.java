/*
 * Runs a minimal NTP server for tests on the loopback address, port 123, on a daemon thread that
 * the constructor starts. Each request is answered with a server-mode packet whose receive and
 * transmit timestamps are both the local clock when the request arrived, and whose originate field
 * echoes the client's transmit timestamp, so a client measures no offset. The answered counter
 * lets a test see how many replies went out, and close() makes the blocked receive throw, which
 * ends the loop.
 */
package com.fenrotia.chempuz;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: an NTP server on 127.0.0.1:123 that answers with this machine's clock. */
public final class NtpResponder implements AutoCloseable {
    private static final long NTP_EPOCH_OFFSET_S = 2208988800L; // 1900-01-01 to 1970-01-01
    private final DatagramSocket socket;
    public final AtomicInteger answered = new AtomicInteger();

    public NtpResponder() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123));
        Thread thread = new Thread(this::serve, "ntp-responder");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        try {
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long now = System.currentTimeMillis();
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // leap 0, version 3, mode 4 (server)
                reply[1] = 1; // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = the client's transmit time
                ByteBuffer.wrap(reply).putLong(32, ntpTime(now)).putLong(40, ntpTime(now)); // receive, transmit
                socket.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
                answered.incrementAndGet();
            }
        } catch (IOException closed) {
            // close() ends the loop
        }
    }

    private static long ntpTime(long millis) {
        long seconds = millis / 1000 + NTP_EPOCH_OFFSET_S;
        // The millisecond remainder becomes a 32-bit binary fraction of a second: 500 ms gives 500
        // * 2^32 / 1000 = 0x80000000, half a second.
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        return seconds << 32 | fraction;
    }

    @Override
    public void close() {
        socket.close();
    }
}
