/*
 * Shows the account panel of the pop menu: the login name of ServerUrls.currentUser, two rows that
 * open the change-password and user-center pages in a WebFragment, and a row that closes the menu
 * and switches account. bindViews looks up the rows by resource name, and initListeners then fills
 * the name and wires the clicks, so it needs the views bound first. Both web rows reuse the one
 * WebFragment made in initData and swap its arguments before each replace into fragment_container.
 */
package com.ixvilia.help.web;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.User;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.menu.PopMenuManager;
import com.ixvilia.util.SdkUtils;

public class AccountFragment extends BaseFragment {

    private RelativeLayout passwordLayout;
    private RelativeLayout securityLayout;
    private RelativeLayout logoutLayout;
    /**
     * Created once in initData and shared by both web rows; each click overwrites its url and
     * title arguments before the fragment is shown.
     */
    private WebFragment webFragment;
    private TextView nameText;

    @Override
    protected void initData() {
        webFragment = new WebFragment();
    }

    @Override
    protected void bindViews(View view) {
        //昵称
        RelativeLayout nicknameLayout = (RelativeLayout) view.findViewById(SdkUtils.getResourceId("rl_user_nichen", "id", getActivity()));
        //密码
        passwordLayout = (RelativeLayout) view.findViewById(SdkUtils.getResourceId("rl_usermima", "id", getActivity()));
        //安全
        securityLayout = (RelativeLayout) view.findViewById(SdkUtils.getResourceId("rl_useranquan", "id", getActivity()));
        //注销
        logoutLayout = (RelativeLayout) view.findViewById(SdkUtils.getResourceId("rl_userzhuxiao", "id", getActivity()));
        nameText = (TextView) view.findViewById(SdkUtils.getResourceId("tv_name", "id", getActivity()));
    }

    @Override
    protected void initListeners() {
        User user = ServerUrls.currentUser;
        // With no logged-in user the name is set to empty text, so no earlier name stays on
        // screen.
        if (user == null) {
            nameText.setText("");
        } else {
            nameText.setText(user.getLoginName());
        }
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", ServerUrls.changePasswordUrl);
                bundle.putString("title", "修改密码");
                // Arguments are replaced on the same fragment instance, so the row clicked last
                // decides which page and title it shows.
                webFragment.setArguments(bundle);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(SdkUtils.getResourceId("fragment_container", "id", getActivity()), webFragment);
                // Popping any existing entry before adding this one keeps the back stack at one
                // web page, so repeated clicks do not pile up entries and back returns to this
                // panel.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", ServerUrls.userCenterUrl);
                bundle.putString("title", "安全方式");
                webFragment.setArguments(bundle);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(SdkUtils.getResourceId("fragment_container", "id", getActivity()), webFragment);
                // Same single-entry back stack handling as the password row, with the user-center
                // url and its own title.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the menu through the static PopMenuManager.menuFragment, which
                // PopMenuManager.show sets when it opens the menu, and then switches account.
                PopMenuManager.menuFragment.dismiss();
                SdkManager.getInstance().switchAccount();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name through SdkUtils.getResourceId, so a pop_fragment_user
        // resource must exist in the host package.
        return SdkUtils.getResourceId("pop_fragment_user", "layout", getActivity());
    }
}
