// Stand-in for the obfuscated tracking SDK (a.b.b.a_2): records each report it is given.
package a.b.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void a(Context context, String appId, String channel, int event, String extra) {
        calls.add(appId + "," + channel + "," + event + "," + extra);
    }
}
