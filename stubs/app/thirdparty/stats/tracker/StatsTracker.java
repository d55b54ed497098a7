// Stand-in for the event statistics library (thirdparty.stats.tracker.StatsTracker): records each event.
package thirdparty.stats.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatsTracker {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void track(Context context, String event) {
        events.add(event);
    }

    public static void track(Context context, String event, Map properties) {
        events.add(event + properties);
    }
}
