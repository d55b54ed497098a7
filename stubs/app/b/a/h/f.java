// Stand-in for the obfuscated HTTP client's request (b.a.h.f): an address plus form params.
package b.a.h;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class f {

    public final String url;
    /** The encoded form body; empty while no param was added. */
    public final StringBuilder form = new StringBuilder();

    public f(String url) {
        this.url = url;
    }

    /** Adds a form param. */
    public void c(String name, String value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
    }
}
