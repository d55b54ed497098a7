// Stand-in for the obfuscated HTTP client's cookie store (b.a.h.k.b_2).
package b.a.h.k;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.List;

public enum b_2 {
    INSTANCE;

    /** Used by every request of the client. */
    public final CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public List<HttpCookie> getCookies() {
        return manager.getCookieStore().getCookies();
    }
}
