package com.bravadex.ipanosdk.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the STI2_ camera: its socket at 192.168.12.1:8848, reached through the socksProxyPort
 * setting (a SOCKS5 no-auth CONNECT, then the device's side), and its pictures over HTTP
 * (/panosix.jpg, the six faces stacked top to bottom; 404 when the picture is null).
 */
public class DeviceStandIn extends HttpStandIn {
    private final ServerSocket socks;
    private final byte[] picture;
    /** The N of "Scan ok_N". */
    public volatile int cfovParams = 1;
    /** The step (0 START, 1 Scan ok, 2 STITCH OK) that answers something else; -1 for none. */
    public volatile int wrongStep = -1;

    public DeviceStandIn(byte[] picture) throws IOException {
        this.picture = picture;
        socks = new ServerSocket();
        socks.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("socksProxyPort")));
        Thread thread = new Thread(() -> {
            while (!socks.isClosed()) {
                try (Socket socket = socks.accept()) {
                    serve(socket);
                } catch (Exception e) {
                    // the next scan connects again
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] head = new byte[2];
        in.readFully(head);
        in.readFully(new byte[head[1]]);
        out.write(new byte[]{5, 0});
        byte[] request = new byte[4];
        in.readFully(request);
        int addressLength = request[3] == 1 ? 4 : request[3] == 4 ? 16 : in.readUnsignedByte();
        in.readFully(new byte[addressLength + 2]);
        out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        if (!"START".equals(reader.readLine())) {
            return;
        }
        String[] replies = {"START", "Scan ok_" + cfovParams, "STITCH OK"};
        for (int step = 0; step < replies.length; step++) {
            Thread.sleep(300);
            out.write((step == wrongStep ? "ERROR" : replies[step]).getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        Thread.sleep(300);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        boolean pano = exchange.getRequestURI().getPath().equals("/panosix.jpg") && picture != null;
        reply(exchange, pano ? 200 : 404, pano ? picture : new byte[0]);
    }

    @Override
    public void close() {
        super.close();
        try {
            socks.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
