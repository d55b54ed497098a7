// Stand-in for the game's servers (the union backend and the channel SDK backend): one local
// HTTP server for runs and tests under Robolectric.
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

/**
 * Starts, once per JVM, the HTTP server at the address the settings name (SDK_URL in the
 * manifest, UNION_URL in assets/config_sdk.properties): /sdk/ is the channel SDK backend,
 * /union/ the union backend.
 */
public final class StandInServers {

    public static final int PORT = 18217;

    private static HttpServer server;

    private StandInServers() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/sdk/", SdkBackend.INSTANCE);
        server.createContext("/union/", UnionBackend.INSTANCE);
        server.start();
    }
}
