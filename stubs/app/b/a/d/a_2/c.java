// Stand-in for the obfuscated HTTP client's response error (b.a.d.a_2.c).
package b.a.d.a_2;

public class c extends Exception {

    public c(int status, String body) {
        super("HTTP " + status + ": " + body);
    }
}
