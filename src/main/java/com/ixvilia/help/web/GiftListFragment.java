/*
 * Lists gifts through a GiftAdapter in the pop menu and shows a grey placeholder text when the
 * list has no items. initData attaches the adapter and the placeholder to the ListView found in
 * bindViews; the backing list starts empty and is handed to the adapter.
 */
package com.ixvilia.help.web;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.ui.GiftAdapter;
import com.ixvilia.ui.model.GiftItem;
import com.ixvilia.util.SdkUtils;

import java.util.ArrayList;

public class GiftListFragment extends BaseFragment {
    private ListView listView;
    private GiftAdapter adapter;
    /**
     * Starts empty and is passed to the adapter in initData.
     */
    private ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();

    @Override
    protected void initData() {
        // Uses listView, so bindViews must already have run when initData is called.
        adapter = new GiftAdapter(getActivity(), gifts);
        listView.setAdapter(adapter);
        showEmptyView();
    }

    @Override
    protected void bindViews(View view) {
        listView = (ListView) view.findViewById(SdkUtils.getResourceId("lv_pop_gift", "id", getActivity()));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return SdkUtils.getResourceId("pop_fragment_gift", "layout", getActivity());
    }

    protected void showEmptyView() {
        // The placeholder is built in code, filling its parent, rather than taken from the layout.
        TextView emptyView = new TextView(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(lp);
        emptyView.setText("暂时没有礼包！");
        emptyView.setTextColor(Color.rgb(230, 230, 230));
        // Starts GONE; ListView.setEmptyView shows it whenever the adapter reports no items and
        // hides it again when items exist.
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }
}
