// Stand-in for the obfuscated statistics SDK's start (a.a.b.a_2): records that it was started.
package a.a.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void a(Context context) {
        calls.add(context.getPackageName());
    }
}
