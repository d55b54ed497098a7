// Stand-in for the voice SDK's game wrapper (not rebuilt here): it has no native library and
// nothing to set up.
package com.tencent.av.wrapper;

import android.app.Activity;

public class OpensdkGameWrapper {

    public OpensdkGameWrapper(Activity activity) {
    }

    public static void loadSdkLibrary() {
    }

    public void initOpensdk() {
    }
}
