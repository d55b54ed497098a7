/*
 * Template fragment: onCreateView inflates the subclass's layout, runs the subclass setup steps in
 * a fixed order and returns the view.
 */
package com.ixvilia;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View contentView = inflater.inflate(getLayoutId(), container, false);

        // Views are bound first so that the data, listener and loading steps after it can use
        // them.
        bindViews(contentView);
        initData();
        initListeners();
        loadData();
        return contentView;
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View contentView);

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void loadData();
}
