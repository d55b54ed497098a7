// Stand-in for the game's C++ side (the engine is not rebuilt here): the log of native calls.
package org.cocos2dx.lib.host;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every call that reaches the engine's native side, as "name[arg, arg]", in order. Tests and the
 * start read it; each call is also printed.
 */
public final class NativeCalls {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private NativeCalls() {
    }

    static void record(String name, Object... args) {
        String call = name + Arrays.toString(args);
        calls.add(call);
        System.out.println("[engine] " + call);
    }
}
