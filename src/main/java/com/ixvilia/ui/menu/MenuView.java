/*
 * Builds a single floating button from three resource ids collected by its Builder, attaches it to
 * the activity's content view when first shown, and detaches it on destroy. The button is created
 * once in the constructor and reused, so show, hide and destroy only change its attachment and
 * visibility. A tap hands off to PopMenuManager.show.
 */
package com.ixvilia.ui.menu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.menu.PopMenuManager;

/**
 * The floating button: an icon over the activity's content, at its left edge. A tap opens the
 * side menu.
 */
public class MenuView {

    private final Activity activity;
    private final FrameLayout button;

    private MenuView(Builder builder) {
        activity = builder.activity;
        button = new FrameLayout(activity);
        // Builder ids left unset stay 0, which setBackgroundResource treats as no background.
        button.setBackgroundResource(builder.menuBackgroundResId);
        ImageView icon = new ImageView(activity);
        icon.setBackgroundResource(builder.backgroundResId);
        icon.setImageResource(builder.iconResId);
        button.addView(icon);
        // The label is added after the icon, so it is drawn over it, centred in the frame.
        TextView label = new TextView(activity);
        label.setText("菜单");
        label.setTextColor(Color.WHITE);
        button.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenuManager.show();
            }
        });
    }

    public void show() {
        // The button is added only when it has no parent, so repeated show calls add it once;
        // calling addView on a view that already has a parent throws IllegalStateException.
        if (button.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
        button.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE keeps the button attached, so a later show only makes it visible again.
        button.setVisibility(View.GONE);
    }

    public void destroy() {
        // After destroy, a later show attaches the same button again, so the object can still be
        // used.
        if (button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    public boolean isShown() {
        // True only while attached and VISIBLE, so it is false after hide or destroy. It does not
        // consider whether the activity itself is on screen.
        return button.getParent() != null && button.getVisibility() == View.VISIBLE;
    }

    /**
     * Every setter returns this builder for chaining. build can be called more than once, and each
     * call makes a separate button.
     */
    public static class Builder {
        private final Activity activity;
        private int backgroundResId;
        private int iconResId;
        private int menuBackgroundResId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setBackgroundResId(int resId) {
            backgroundResId = resId;
            return this;
        }

        public Builder setIconResId(int resId) {
            iconResId = resId;
            return this;
        }

        public Builder setMenuBackgroundResId(int resId) {
            menuBackgroundResId = resId;
            return this;
        }

        public MenuView build() {
            return new MenuView(this);
        }
    }
}
