// Stand-in for the obfuscated session statistics SDK (a.b.a.c): records each call it is given.
package a.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void a(Context context) {
        calls.add("pause");
    }

    public static void b(Context context) {
        calls.add("resume");
    }

    public static void a(String event) {
        calls.add(event);
    }
}
