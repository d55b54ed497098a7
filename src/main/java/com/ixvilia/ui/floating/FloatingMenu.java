package com.ixvilia.ui.floating;

import android.app.Activity;
import com.ixvilia.ui.menu.MenuView;
import com.ixvilia.util.SdkUtils;

public class FloatingMenu {


    private FloatingMenu() {
    }

    /**
     * Static, so one menu view is shared by every call on the singleton; release sets it back to
     * null so the next show builds a new one.
     */
    private static MenuView menu;


    // Lazily created singleton instance
    private static class SingletonHolder {
        private static final FloatingMenu instance = new FloatingMenu();
    }

    private Activity activity;

    public static FloatingMenu getInstance() {
        return FloatingMenu.SingletonHolder.instance;
    }

    public void release() {
        if (null != menu && null != activity) {
            menu.hide();
            menu.destroy();
            menu = null;
        }
    }

    public void show(Activity activity) {
        // Reuse path: the same Activity instance with a live menu only re-shows it, while a
        // different or null activity falls through and rebuilds.
        if (null != activity && this.activity == activity && null != menu) {
            menu.show();
            return;
        }

        // Runs before the field is overwritten, so the old menu is hidden and destroyed while the
        // previous activity is still set.
        release();
        this.activity = activity;
        int bgRId = SdkUtils.getResourceId("yw_anim_background", "drawable", activity);
        int menu_icon = SdkUtils.getResourceId("piao", "mipmap", activity);
        int icon_bg = SdkUtils.getResourceId("yw_menu_bg", "drawable", activity);

       menu = new MenuView.Builder(activity)
                .setBackgroundResId(bgRId)
                .setIconResId(menu_icon)
                .setMenuBackgroundResId(icon_bg)
                .build();
        menu.show();
    }


    public void pause() {
        // Hides only a menu that is currently shown, and does nothing once the activity is
        // finishing.
        if (null == menu || !menu.isShown() || null == activity || activity.isFinishing()) {
            return;
        }
        menu.hide();
    }

    public void resume() {
        // Unlike pause, this skips the isShown check and calls show whenever the menu and a live
        // activity exist.
        if (null == menu || null == activity || activity.isFinishing()) {
            return;
        }
        menu.show();
    }

}
