/*
 * Side menu dialog that slides in from the left, covers four fifths of the screen width and hosts
 * child pages in fragment_container. It opens on AccountFragment, and five icon buttons switch
 * between the account, gift, real-name, help and more-games pages; each click sets its own icon to
 * the active image and the others to their normal images. The four web pages go through openPage,
 * which builds a new WebFragment and keeps at most one entry on the child back stack. Dismissing
 * resumes the FloatingMenu that PopMenuManager.show paused.
 */
package com.ixvilia.menu;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixvilia.common.ServerUrls;
import com.ixvilia.ui.floating.FloatingMenu;
import com.ixvilia.help.web.AccountFragment;
import com.ixvilia.help.web.WebFragment;
import com.ixvilia.util.SdkUtils;

public class PopMenuFragment extends DialogFragment {
    /**
     * Resolved in onCreateView; openPage uses it, so it works only after the view has been
     * created.
     */
    private int containerId;

    private FragmentTransaction fragmentTransaction;
    private View rootView;
    /**
     * The web page opened most recently through openPage.
     */
    WebFragment contentFragment;

    /**
     * Looks up a resource by name and type in the app's own package; getIdentifier returns 0 when
     * no such resource exists.
     */
    public static int getResourceId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * funcName becomes the back stack entry name. The pending pop runs before this replace, so the
     * previous web page is undone back to the base page and the new one takes its place; back from
     * any page therefore returns to the account page.
     */
    public void openPage(String url, String title, String funcName) {
        contentFragment = new WebFragment();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        contentFragment.setArguments(bundle);
        transaction.replace(containerId, contentFragment);
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
        transaction.addToBackStack(funcName);
        transaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The first page is committed without addToBackStack, so it is the base that back
        // navigation returns to.
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        // 用户账号
        AccountFragment userFragment = new AccountFragment();
        containerId = getResourceId("fragment_container", "id", getActivity());
        fragmentTransaction.replace(containerId, userFragment);

        fragmentTransaction.commit();
        // Title removal has to be requested before the dialog sets its content, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.LEFT);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup group = (ViewGroup) win.findViewById(android.R.id.content);
        // The content frame is passed only for layout params; attachToRoot false leaves adding the
        // view to the dialog.
        rootView = inflater.inflate(SdkUtils.getResourceId("layout_pop_menu", "layout", getActivity()), group, false);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Multiplying before dividing keeps integer precision; a 1080 px wide screen gives 1080 *
        // 4 / 5 = 864 px.
        win.setLayout(width * 4 / 5, WindowManager.LayoutParams.MATCH_PARENT);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        //收起
        View piao = rootView.findViewById(SdkUtils.getResourceId("btn_piao", "id", getActivity()));
        piao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //账户
        final ImageView accountButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId("btn_account", "id", getActivity()));
        //礼包
        final ImageView giftButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId("btn_gift", "id", getActivity()));
        //实名认证
        final ImageView realnameButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId("btn_realname", "id", getActivity()));
        //联系客服
        final ImageView helpButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId("btn_help", "id", getActivity()));
        //更多游戏
        final ImageView moreButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId("btn_more", "id", getActivity()));

        //当前显示账号界面
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account click pops any web page entry and puts back the same AccountFragment
                // created at open time, without adding a back stack entry.
                accountButton.setImageResource(SdkUtils.getResourceId("account_active", "mipmap", getActivity()));
                giftButton.setImageResource(SdkUtils.getResourceId("gift", "mipmap", getActivity()));
                realnameButton.setImageResource(SdkUtils.getResourceId("realname", "mipmap", getActivity()));
                helpButton.setImageResource(SdkUtils.getResourceId("help_service", "mipmap", getActivity()));
                moreButton.setImageResource(SdkUtils.getResourceId("more", "mipmap", getActivity()));
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(containerId, userFragment);
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                }
                transaction.commit();
            }
        });
        //显示礼包界面
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountButton.setImageResource(SdkUtils.getResourceId("account", "mipmap", getActivity()));
                giftButton.setImageResource(SdkUtils.getResourceId("gift_active", "mipmap", getActivity()));
                realnameButton.setImageResource(SdkUtils.getResourceId("realname", "mipmap", getActivity()));
                helpButton.setImageResource(SdkUtils.getResourceId("help_service", "mipmap", getActivity()));
                moreButton.setImageResource(SdkUtils.getResourceId("more", "mipmap", getActivity()));
                // Gift, real-name, help and more-games clicks all go through openPage, each with
                // its own url, title and back stack name.
                openPage(ServerUrls.giftUrl, "礼包", "gift");
            }
        });
        //显示实名界面
        realnameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountButton.setImageResource(SdkUtils.getResourceId("account", "mipmap", getActivity()));
                giftButton.setImageResource(SdkUtils.getResourceId("gift", "mipmap", getActivity()));
                realnameButton.setImageResource(SdkUtils.getResourceId("realname_active", "mipmap", getActivity()));
                helpButton.setImageResource(SdkUtils.getResourceId("help_service", "mipmap", getActivity()));
                moreButton.setImageResource(SdkUtils.getResourceId("more", "mipmap", getActivity()));
                openPage(ServerUrls.fcmSetUrl, "实名认证", "name");
            }
        });
        //显示帮助界面
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountButton.setImageResource(SdkUtils.getResourceId("account", "mipmap", getActivity()));
                giftButton.setImageResource(SdkUtils.getResourceId("gift", "mipmap", getActivity()));
                realnameButton.setImageResource(SdkUtils.getResourceId("realname", "mipmap", getActivity()));
                helpButton.setImageResource(SdkUtils.getResourceId("help_service_active", "mipmap", getActivity()));
                moreButton.setImageResource(SdkUtils.getResourceId("more", "mipmap", getActivity()));
                openPage(ServerUrls.ucServiceUrl, "联系客服", "help");
            }
        });
        //显示更多游戏
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountButton.setImageResource(SdkUtils.getResourceId("account", "mipmap", getActivity()));
                giftButton.setImageResource(SdkUtils.getResourceId("gift", "mipmap", getActivity()));
                realnameButton.setImageResource(SdkUtils.getResourceId("realname", "mipmap", getActivity()));
                helpButton.setImageResource(SdkUtils.getResourceId("help_service", "mipmap", getActivity()));
                moreButton.setImageResource(SdkUtils.getResourceId("more_activite", "mipmap", getActivity()));
                openPage(ServerUrls.moreGameUrl, "更多游戏", "more");
            }
        });
        // fromX -1 of the parent's width starts the panel one parent width off the left edge, and
        // it slides to 0 over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(400);
        // Without fill-after the view drops the transform when the animation ends and shows at its
        // layout position, which is the same as the animation's end point.
        animation.setFillAfter(false);
        rootView.startAnimation(animation);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resumes the floating menu paused in PopMenuManager.show before the normal dismiss
        // handling.
        FloatingMenu.getInstance().resume();
        super.onDismiss(dialog);
        onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        a.b.a.c.a("float");
    }

    @Override
    public void onResume() {
        super.onResume();
        a.b.a.c.a("float");
    }
}
