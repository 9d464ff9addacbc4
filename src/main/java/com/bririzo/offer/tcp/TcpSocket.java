/*
 * A Socket that connects to the given host and port on construction, then sets a 10-second read
 * timeout, 4 KB buffers and disables Nagle batching.
 */
package com.bririzo.offer.tcp;

import java.io.IOException;
import java.net.Socket;

/**
 * socket连接
 */
public final class TcpSocket extends Socket {

    public TcpSocket() {
        super();
    }

    public TcpSocket(String host, int port) throws IOException {
        super(host, port);
        this.setSoTimeout(10 * 1000);
        this.setSendBufferSize(4 * 1024);
        this.setReceiveBufferSize(4 * 1024);
        this.setTcpNoDelay(true);
    }

}
