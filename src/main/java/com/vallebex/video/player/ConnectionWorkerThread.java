/*
 * Serves one accepted HTTP connection on its own thread. ServerListenerThread passes in the shared
 * HttpService and a bound connection. run lets the service read a request and send it to its
 * handler, then shuts the connection down, so the loop ends after the first exchange. Client
 * closes, I/O errors and protocol errors are only logged, and the finally block shuts the
 * connection down if an error left it open.
 */
package com.vallebex.video.player;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

final class ConnectionWorkerThread extends Thread {

        private final HttpService httpService;
        private final HttpServerConnection conn;

        public ConnectionWorkerThread(
                final HttpService httpService,
                final HttpServerConnection conn) {
            this.httpService = httpService;
            this.conn = conn;
        }

        public void run() {
            //Create http context
            HttpContext context = new BasicHttpContext(null);
            try {
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.httpService.handleRequest(this.conn, context);
                    conn.shutdown();
                }
            } catch (ConnectionClosedException ex) {
                LocalHttpServer.logWarning("Client closed connection");
            } catch (IOException ex) {
                LocalHttpServer.logWarning("I/O error: " + ex.getMessage());
            } catch (HttpException ex) {
                LocalHttpServer.logWarning("Unrecoverable HTTP protocol violation: " + ex.getMessage());
            } finally {
                // This runs after success too; errors from this last shutdown are dropped so they
                // don't replace the warning already logged.
                try {
                    if(this.conn.isOpen())
                    this.conn.shutdown();
                } catch (IOException ignore) {}
            }
        }
}
