/*
 * Lets a draggable tab bar hand itself to each page through setDraggableTabLayout. Pages override
 * the empty hooks to react to tab state and scrolling.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 可拖动标签栏里的页面基类；宿主（DraggableTab 或 DraggableTabLayout）放入页面时把自己交给它
 */
public class TabBaseFragment extends Fragment {

    /**
     * 两代标签栏共有的操作
     */
    public interface TabHost {
        void showTab();

        void hideTab();

        void setState(int state);
    }

    /**
     * Null until the host sets it, so pages must check it before calling showTab or hideTab.
     */
    private TabHost draggableTabLayout;

    public void setDraggableTabLayout(TabHost draggableTabLayout) {
        this.draggableTabLayout = draggableTabLayout;
    }

    public TabHost getDraggableTabLayout() {
        return draggableTabLayout;
    }

    public void onTabStateChanged(int state) {
    }

    public void onTabScroll(float offset) {
    }

    public void scrollTop() {
    }

    public int getScrollY() {
        // The default reports no scroll; pages that scroll override it.
        return 0;
    }
}
