/*
 * Nickname editing screen with a text field, a back button that pops the enclosing fragment back
 * stack and a close button that clears the field and shows a short toast. Views are resolved by
 * resource name in bindViews before initListeners wires them; nothing in this class reads or
 * stores the entered text.
 */
package com.ixvilia.help.web;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvilia.BaseFragment;
import com.ixvilia.util.SdkUtils;

public class NicknameFragment extends BaseFragment {
    private ImageView closeButton;
    private EditText nicknameEdit;
    private ImageView backButton;

    @Override
    protected void initData() {

    }

    @Override
    protected void bindViews(View view) {
        // Each id is looked up by name at runtime, so a missing resource leaves the field null and
        // the listener setup below fails.
        closeButton = (ImageView) view.findViewById(SdkUtils.getResourceId("iv_close","id",getActivity()));
        nicknameEdit = (EditText) view.findViewById(SdkUtils.getResourceId("edt_nichen","id",getActivity()));
        backButton = (ImageView) view.findViewById(SdkUtils.getResourceId("iv_web_back","id",getActivity()));
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the entry this screen was pushed over in the fragment manager.
                getFragmentManager().popBackStack();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "清除文字！", Toast.LENGTH_SHORT).show();
                // Clearing only resets the field; no other state holds the nickname.
                nicknameEdit.setText("");
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return SdkUtils.getResourceId("pop_fragment_user_nichen","layout",getActivity());
    }
}
