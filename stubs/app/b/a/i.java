// Stand-in for the obfuscated HTTP client (b.a.*): real HTTP on a background thread, answers on the main looper.
package b.a;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import b.a.d.a_2.c;
import b.a.d.a_2.d;
import b.a.h.f;
import b.a.h.k.b_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The client: POSTs the request's params as a form when it has any, GETs otherwise, and keeps
 * cookies in b_2.INSTANCE.
 */
public class i {

    private static final i INSTANCE = new i();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static i b() {
        return INSTANCE;
    }

    /** Sends the request; calls back a(body) or an error, then a(), on the main looper. */
    public void a(final f request, final d<String> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    final int[] code = new int[1];
                    final String body = send(request, code);
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            if (code[0] < 400) {
                                callback.a(body);
                            } else {
                                callback.a(new c(code[0], body));
                            }
                        }
                    };
                } catch (final Exception e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.a(e, false);
                        }
                    };
                }
                final Runnable result = answer;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            result.run();
                        } finally {
                            callback.a();
                        }
                    }
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static String send(f request, int[] code) throws Exception {
        URI uri = new URI(escape(request.url));
        if (a_2.debug) {
            System.out.println("http " + uri + " " + request.form);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        for (Map.Entry<String, List<String>> e : b_2.INSTANCE.manager.get(uri, conn.getRequestProperties()).entrySet()) {
            for (String value : e.getValue()) {
                conn.addRequestProperty(e.getKey(), value);
            }
        }
        if (request.form.length() > 0) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        code[0] = conn.getResponseCode();
        b_2.INSTANCE.manager.put(uri, conn.getHeaderFields());
        InputStream in = code[0] < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        conn.disconnect();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Percent-encodes spaces and non-ASCII characters, as the callers hand URLs over raw. */
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b <= ' ' || b == 127) {
                out.append(String.format("%%%02X", b & 0xff));
            } else {
                out.append((char) b);
            }
        }
        return out.toString();
    }

    /** Set-up calls made once at start. */
    public static class a_2 {
        static Application application;
        static boolean debug;

        public static void a(Application app) {
            application = app;
        }

        /** Prints every request when true. */
        public static void a(boolean on) {
            debug = on;
        }
    }
}
