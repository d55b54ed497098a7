/*
 * Confirmation dialog whose views are found by resource name at run time. Callers set the texts
 * and one listener per button, and each listener decides what happens next, because a click does
 * not dismiss the dialog.
 */
package com.ixvilia.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixvilia.util.SdkUtils;

/**
 * Dialog with a title, a message and two buttons, laid out by dialog_confirm.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleText;
    private final TextView messageText;
    private final TextView yesButton;
    private final TextView noButton;

    public ConfirmDialog(Activity activity) {
        // The style and layout are looked up by name through SdkUtils, so these names must match
        // the resources bundled with the app.
        super(activity, SdkUtils.getResourceId("MyDialogStyle", "style", activity));
        setContentView(SdkUtils.getResourceId("dialog_confirm", "layout", activity));
        // Each view is cast to TextView, so the layout must give these four ids views of that
        // type.
        titleText = (TextView) findViewById(SdkUtils.getResourceId("tv_confirm_title", "id", activity));
        messageText = (TextView) findViewById(SdkUtils.getResourceId("tv_confirm_message", "id", activity));
        yesButton = (TextView) findViewById(SdkUtils.getResourceId("btn_confirm_yes", "id", activity));
        noButton = (TextView) findViewById(SdkUtils.getResourceId("btn_confirm_no", "id", activity));
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }

    public void setYesButton(String text, final YesClickListener listener) {
        yesButton.setText(text);
        // Each call replaces the button's earlier click listener. The dialog stays open unless the
        // listener dismisses it.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setNoButton(String text, final NoClickListener listener) {
        noButton.setText(text);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    /**
     * The two buttons have separate interfaces, so a yes handler cannot be passed where a no
     * handler is expected.
     */
    public interface YesClickListener {
        void onClick();
    }

    public interface NoClickListener {
        void onClick();
    }
}
