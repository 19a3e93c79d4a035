/*
 * The adapter builds pages from InfoFlowConfig.values(), so a config's ordinal is its page index
 * everywhere. getPageConfig, getPageView and setCurrentItem convert between the two. Focus changes
 * come from onPageSelected and from the first layout, and both end in focus. That keeps
 * focusedPage as the one page that holds focus.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.widget.adapter.BaseViewPagerAdapter;

/**
 * One InfoFlowPageView per InfoFlowConfig. It moves the focus between pages: the page left loses
 * it, the page shown gains it, and the first page gets it at its first layout.
 */
public class InfoFlowViewPager extends ViewPager {

    private final BaseViewPagerAdapter<InfoFlowConfig> adapter;
    /**
     * Null until the first focus; it is used to unfocus the old page and also as the first-layout
     * guard.
     */
    private InfoFlowPageView focusedPage;

    public InfoFlowViewPager(Context context) {
        this(context, null);
    }

    public InfoFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new BaseViewPagerAdapter<InfoFlowConfig>(InfoFlowConfig.values()) {
            @NonNull
            @Override
            protected View createView(InfoFlowConfig config) {
                return InfoFlowPageView.create(config, getContext());
            }
        };
        setAdapter(adapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                focus(position);
            }
        });
    }

    public static InfoFlowConfig getPageConfig(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position outside the enum.
        return InfoFlowConfig.values()[position];
    }

    public int getAdapterCount() {
        return adapter.getCount();
    }

    public InfoFlowPageView getPageView(InfoFlowConfig config) {
        // The cast relies on the adapter building only InfoFlowPageView pages.
        return (InfoFlowPageView) adapter.getView(config.ordinal());
    }

    public InfoFlowPageView getCurrentView() {
        return (InfoFlowPageView) adapter.getView(getCurrentItem());
    }

    public void setCurrentItem(InfoFlowConfig config) {
        setCurrentItem(config.ordinal());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // ViewPager does not call onPageSelected for the initial item, so the first page is
        // focused here once it exists. After that focusedPage is set, and later layouts skip this
        // step.
        if (focusedPage == null && getCurrentView() != null) {
            focus(getCurrentItem());
        }
    }

    private void focus(int position) {
        InfoFlowPageView page = (InfoFlowPageView) adapter.getView(position);
        // Selecting the page that already has focus skips the false call, so that page just gets
        // true again and reports its visible items again.
        if (focusedPage != null && focusedPage != page) {
            focusedPage.onPageFocusChanged(false);
        }
        focusedPage = page;
        if (page != null) {
            page.onPageFocusChanged(true);
            page.reportVisibleItems();
        }
    }
}
