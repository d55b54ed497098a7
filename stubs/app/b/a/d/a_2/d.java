// Stand-in for the obfuscated HTTP client's callback (b.a.d.a_2.d).
package b.a.d.a_2;

public interface d<T> {

    /** The reply body. */
    void a(T result);

    /** The request failed (no reply). */
    void a(Throwable error, boolean isOnCallback);

    /** The server answered with an error status. */
    void a(c error);

    /** Called last, after any of the others. */
    void a();
}
