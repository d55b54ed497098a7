/*
 * Toggles the single pop menu: a call while the menu dialog is showing closes it and resumes the
 * floating menu; otherwise it pauses the floating menu and shows a new PopMenuFragment on the
 * activity held by SdkManager. The static menuFragment is shared, and AccountFragment reads it to
 * close the menu.
 */
package com.ixvilia.menu;

import com.ixvilia.SdkManager;
import com.ixvilia.ui.floating.FloatingMenu;
import com.ixvilia.util.SdkUtils;

public class PopMenuManager {

    /**
     * Replaced on each open and left pointing at the last menu after it is dismissed.
     */
    public static PopMenuFragment menuFragment;

    //显示菜单
    public static void show() {
        // A second call while the dialog is up acts as a close, so one entry point both opens and
        // closes the menu.
        if (menuFragment != null && menuFragment.getDialog() != null && menuFragment.getDialog().isShowing()) {
            FloatingMenu.getInstance().resume();
            menuFragment.dismiss();
            return;
        }
        menuFragment = new PopMenuFragment();
        // Paused here and resumed either in the toggle branch above or in
        // PopMenuFragment.onDismiss.
        FloatingMenu.getInstance().pause();
        try {
            if (!menuFragment.isAdded() && SdkManager.getInstance().getActivity() != null) {
                // A nonzero SdkUtils.gamePaused returns without showing the menu.
                if(SdkUtils.gamePaused!=0){
                    return;
                }
                menuFragment.show(SdkManager.getInstance().getActivity().getFragmentManager(), "EditNameDialog");
            } else {
                menuFragment.getActivity().getFragmentManager().beginTransaction().remove(menuFragment).commit();
                menuFragment.show(SdkManager.getInstance().getActivity().getFragmentManager(), "EditNameDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("MainActivity is destory");
        }

    }
}
