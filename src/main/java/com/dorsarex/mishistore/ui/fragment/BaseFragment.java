/*
 * Base for fragments that split setup into two subclass hooks: initView builds and returns the
 * layout during onCreateView, and initData runs later in onActivityCreated. By the time initData
 * runs, context, contentView and slidingMenu have all been set.
 */
package com.dorsarex.mishistore.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.ui.activity.OrderListActivity3;
import com.dorsarex.mishistore.utils.Factory;

/**
 * @Description:所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected View contentView;
    protected SlidingMenu slidingMenu;
    /**
     * Created once per fragment instance at construction, before any lifecycle callback runs.
     */
    protected NetService netService = Factory.getFactory().newInstance(NetService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so subclasses have a Context from onCreate onward; it is the host activity itself.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field so initData and other later code can reach the inflated layout.
        contentView = initView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires the host activity to be an OrderListActivity3; any other host throws
        // ClassCastException here, before initData runs.
        slidingMenu = ((OrderListActivity3) getActivity()).getSlidingMenu();
        initData(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 描述：初始化控件
     *
     * @param li
     * @param container
     * @param savedInstanceState
     * @return View
     */
    protected abstract View initView(LayoutInflater li, ViewGroup container,
                                     Bundle savedInstanceState);

    /**
     * 描述：初始化数据
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);
}
