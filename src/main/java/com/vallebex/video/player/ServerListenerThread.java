package com.vallebex.video.player;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

final class ServerListenerThread extends Thread {
        private final HttpParams httpParams;
        private final ServerSocket serverSocket;
        private final HttpService httpService;

        public ServerListenerThread() throws IOException {
                // Binding in the constructor means a port already in use fails construction with
                // an IOException. Up to 50 connections can wait, and only loopback clients can
                // reach the socket.
                this.serverSocket = new ServerSocket(9003, 50, InetAddress.getByName("127.0.0.1"));
                this.httpParams = new BasicHttpParams();
                // These parameters apply to every accepted connection: reads time out after 5000
                // ms, socket buffers are 8 KiB, the stale-connection check is skipped and
                // TCP_NODELAY sends small writes at once.
                this.httpParams
                        .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                        .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                        .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                        .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                        .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");
                // No interceptors are added to this processor.
                BasicHttpProcessor httpproc = new BasicHttpProcessor();

                // Set up request handlers
                HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
                // The '*' pattern matches any request URI.
                reqistry.register("*", new FileRequestHandler());

                // Set up the HTTP service
                this.httpService = new HttpService(
                        httpproc,
                        new DefaultConnectionReuseStrategy(),
                        new DefaultHttpResponseFactory());

                this.httpService.setHandlerResolver(reqistry);
                this.httpService.setParams(this.httpParams);
        }

        public void run() {
            LocalHttpServer.logWarning("Listening on port " + this.serverSocket.getLocalPort());
            // The interrupt flag is checked only between accepts, while accept itself blocks.
            while (!Thread.interrupted()) {
                try {
                    // Set up HTTP connection
                    Socket socket = this.serverSocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    conn.bind(socket, this.httpParams);

                    // Start worker thread
                    Thread t = new ConnectionWorkerThread(this.httpService, conn);
                    // Daemon workers do not keep the process alive on their own.
                    t.setDaemon(true);
                    t.start();
                } catch (InterruptedIOException ex) {
                    LocalHttpServer.logWarning("I/O error initialising connection thread: "
                            + ex.getMessage());
                    break;
                } catch (IOException e) {
                    LocalHttpServer.logWarning("I/O error initialising connection thread: "
                            + e.getMessage());
                    break;
                }
            }
        }
    }
