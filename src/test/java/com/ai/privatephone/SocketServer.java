/*
 * Runs a MockWebServer on the loopback port taken from chat.server.url and answers engine.io long
 * polling itself. A GET without a sid is a handshake, which gets a fresh sid and the socket.io
 * connect packet 40. Later GETs deliver one queued packet from send, or a noop after waiting. POST
 * bodies are split into packets that receive hands to the test. The dispatcher runs on the
 * server's threads while send and receive run on the test thread, so the queues and counter are
 * concurrent types.
 */
package com.ai.privatephone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's socket.io server for a test: engine.io protocol 3 over long polling, at the address that
 * the build gives in chat.server.url. It connects every client and records the packets they send.
 */
class SocketServer {
    /**
     * Counts handshakes, and each new sid is numbered from it: s1, s2 and so on.
     */
    final AtomicInteger handshakes = new AtomicInteger();
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> toSend = new LinkedBlockingQueue<>();

    SocketServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // A POST body is a run of length:packet pairs with no separator; for example,
                // "2:401:2" yields "40" (colon at 1, end 4) and then "2" (colon at 5, end 7).
                if ("POST".equals(request.getMethod())) {
                    String body = request.getBody().readUtf8();
                    for (int start = 0; start < body.length(); ) {
                        int colon = body.indexOf(':', start);
                        int end = colon + 1 + Integer.parseInt(body.substring(start, colon));
                        received.add(body.substring(colon + 1, end));
                        start = end;
                    }
                    return new MockResponse().setBody("ok");
                }
                // A GET without a sid starts a session; the empty upgrades list keeps the client
                // on long polling.
                if (!request.getPath().contains("sid=")) {
                    return payload("0{\"sid\":\"s" + handshakes.incrementAndGet()
                            + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}", "40");
                }
                // Holds the poll for up to 200 ms waiting for a packet, and if none arrives
                // answers 6, the engine.io noop, so the client polls again.
                String packet = toSend.poll(200, TimeUnit.MILLISECONDS);
                return payload(packet == null ? "6" : packet);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(System.getProperty("chat.server.url")).port());
    }

    /**
     * Frames each packet as its length, a colon and the packet, so "40" becomes "2:40".
     */
    private static MockResponse payload(String... packets) {
        StringBuilder body = new StringBuilder();
        for (String packet : packets) {
            body.append(packet.length()).append(':').append(packet);
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=UTF-8").setBody(body.toString());
    }

    /** Sends a packet to the client in its next poll. */
    void send(String packet) {
        toSend.add(packet);
    }

    /** The next packet from the client that starts with the prefix, running the main looper meanwhile. */
    String receive(String prefix) throws InterruptedException {
        // Tries for up to 5 seconds, idling the main looper each round so that work the app posts
        // there runs; packets without the prefix are dropped.
        long end = System.currentTimeMillis() + 5000;
        String packet;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            packet = received.poll(50, TimeUnit.MILLISECONDS);
        } while ((packet == null || !packet.startsWith(prefix)) && System.currentTimeMillis() < end);
        assertTrue("the app sent no " + prefix, packet != null && packet.startsWith(prefix));
        return packet;
    }

    void shutdown() throws IOException {
        server.shutdown();
    }
}
