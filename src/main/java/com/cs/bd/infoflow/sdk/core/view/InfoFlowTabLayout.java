/*
 * Horizontally scrolling tab strip kept in step with an InfoFlowViewPager. setup builds one bold
 * text tab per page, tagged with that page's InfoFlowConfig, and registers the strip as the
 * pager's page-change listener. Scroll callbacks drive an underline drawn by TabIndicatorDrawable,
 * the tab container's background, which slides and resizes between tab centres. Page selection
 * scrolls the strip to reveal the tab, and scroll-state changes move the selected state to the
 * pager's current item. onFinishInflate must have found the container before setup is called.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.widget.FontTextView;

public class InfoFlowTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private InfoFlowViewPager viewPager;
    private LinearLayout tabContainer;
    private TabIndicatorDrawable indicator;
    View selectedTab;

    public InfoFlowTabLayout(Context context) {
        this(context, null);
    }

    public InfoFlowTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoFlowTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabContainer = (LinearLayout) findViewById(R.id.cl_infoflow_tabContainer);
    }

    /**
     * Shared by all instances and computed only in a setup call that finds tabPadding still 0.
     */
    private static float tabPadding;
    private static float indicatorHeight;
    private static float indicatorInset;

    public void setup(InfoFlowViewPager viewPager) {

        this.viewPager = viewPager;

        DrawUtils.resetDensity(getContext());
        if (tabPadding == 0) {
            // tabPadding is 16 dp in pixels via DrawUtils. The indicator height is a quarter of it
            // and the inset equals it; e.g. 32 px padding gives an 8 px indicator.
            tabPadding = DrawUtils.dip2px(16);
            indicatorHeight = tabPadding / 16 * 4;
            indicatorInset = tabPadding;
        }
        ColorStateList tabColorStateList = getResources().getColorStateList(R.color.cl_infoflow_tab);
        int size = viewPager.getAdapterCount();
        for (int i = 0; i < size; i++) {
            InfoFlowConfig pageConfig = InfoFlowViewPager.getPageConfig(i);
            FontTextView tab = new FontTextView(getContext());
            tab.setText(pageConfig.getName());
            tab.setTextColor(tabColorStateList);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.applyBoldFont();
            tab.setGravity(Gravity.CENTER);
            tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            tab.setTag(pageConfig);
            tab.setOnClickListener(this);
            // Each tab wraps its text plus horizontal padding and fills the container height. Its
            // child index matches the page index the pager callbacks use.
            tabContainer.addView(tab, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        indicator = new TabIndicatorDrawable(tabContainer, indicatorHeight, indicatorInset);
        // As the container's background, the indicator spans all tabs and scrolls with them.
        tabContainer.setBackgroundDrawable(indicator);

        viewPager.addOnPageChangeListener(this);
        // The first tab starts selected, with the indicator at progress 0 under it.
        selectedTab = tabContainer.getChildAt(0);
        selectedTab.setSelected(true);
        indicator.setProgress(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fractional page position; e.g. position 1 with offset 0.25 gives 1.25, a quarter of the
        // way from tab 1 to tab 2.
        indicator.setProgress(position + positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.d("InfoFlowTabLayout", "onPageSelected: " + position);
        View tab = tabContainer.getChildAt(position);
        int left = tab.getLeft();
        int right = tab.getRight();
        int scrollX = getScrollX();

        // Scrolls only as far as needed to show the whole tab. A right edge past the visible area
        // is aligned to the right; otherwise a left edge before scrollX is aligned to the left. A
        // fully visible tab causes no scroll.
        if (right > scrollX + getWidth()) {
            smoothScrollTo(right - getWidth(), 0);
        } else if (left < scrollX) {
            smoothScrollTo(left, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Runs on every scroll-state change and moves the selected state to the tab at the pager's
        // current item, so the highlight follows swipes as well as taps.
        int currentItem = viewPager.getCurrentItem();
        View tab = tabContainer.getChildAt(currentItem);

        if (selectedTab != null) {
            selectedTab.setSelected(false);
            selectedTab = null;
        }
        tab.setSelected(true);
        selectedTab = tab;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected tab scrolls the current page to the top and refreshes it
        // instead of switching.
        if (selectedTab == v) {
            InfoFlowPageView view = viewPager.getCurrentView();
            if(view!=null){
                view.scrollToTopAndRefresh();
            }
            return;
        }
        // Selection moves before the pager switches, and the target page is found by the
        // InfoFlowConfig tag set in setup.
        InfoFlowConfig pageConfig = (InfoFlowConfig) v.getTag();
        selectedTab.setSelected(false);
        v.setSelected(true);
        selectedTab = v;
        viewPager.setCurrentItem(pageConfig);
    }

    /**
     * Draws the tab underline as a filled rectangle along the bottom of the tab container, placed
     * from a fractional progress between tab indices.
     */
    private final static class TabIndicatorDrawable extends Drawable {
        private final LinearLayout tabContainer;
        private final Paint paint;
        private float progress;
        /**
         * Filled on the first draw: first full tab widths, then replaced by half indicator widths.
         */
        private int[] tabWidths;

        /**
         * Horizontal centre of each tab within the container, from summed full widths.
         */
        private float[] tabCenters;
        private final int indicatorHeight;


        private final RectF indicatorRect = new RectF();
        private final int tabPadding;

        public TabIndicatorDrawable(LinearLayout tabContainer, float indicatorHeight, float tabPadding) {
            this.tabContainer = tabContainer;
            this.indicatorHeight = (int) indicatorHeight;
            this.tabPadding = (int) tabPadding;

            paint = new Paint();
            paint.setColor(0xFF6276FF);
        }

        public final TabIndicatorDrawable setProgress(float progress) {
            this.progress = progress;
            invalidateSelf();
            return this;
        }

        @Override
        public final void draw(@NonNull Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            // Widths and centres are measured on the first draw that has a non-empty canvas and
            // reused after that.
            if (tabWidths == null) {
                int childCount = tabContainer.getChildCount();
                tabWidths = new int[childCount];
                tabCenters = new float[childCount];
                for (int i = 0; i < childCount; i++) {
                    int itemWidth = tabContainer.getChildAt(i).getWidth();
                    tabWidths[i] = itemWidth;
                    float left = 0;
                    // Centres use the full widths of earlier tabs, so this loop must finish before
                    // the next one rewrites tabWidths.
                    for (int j = 0; j < i; j++) {
                        left += tabWidths[j];
                    }
                    float center = left + (itemWidth >> 1);
                    tabCenters[i] = center;
                }
                int extraWidth = tabPadding + tabPadding;
                for (int i = 0; i < childCount; i++) {
                    // Shift binds looser than minus, so this is (width - 2 * padding) / 2, half
                    // the text width; e.g. a 100 px tab with 32 px padding gets a half-width of
                    // 18.
                    tabWidths[i] = tabWidths[i] - extraWidth >> 1;

                }
            }
            // A whole-number progress selects one tab; a fractional one blends from the floor
            // index to the next, e.g. 1.25 gives from 1 and to 2.
            int fromIndex = (int) progress;
            int toIndex;
            if (progress > fromIndex) {
                toIndex = fromIndex + 1;
            } else {
                toIndex = fromIndex;
            }

            float center;

            float indicatorHalfWidth;

            if (fromIndex == toIndex) {
                center = tabCenters[fromIndex];
                indicatorHalfWidth = tabWidths[fromIndex];
            } else {
                // Linear interpolation of centre and half-width; with centres 50 and 150 at
                // progress 1.25 the centre is 75.
                center = tabCenters[fromIndex] + (tabCenters[toIndex] - tabCenters[fromIndex]) * (progress - fromIndex);
                indicatorHalfWidth = tabWidths[fromIndex] + (tabWidths[toIndex] - tabWidths[fromIndex]) * (progress - fromIndex);

            }
            // The rectangle sits on the bottom edge, indicatorHeight tall and twice the half-width
            // wide.
            indicatorRect.set(center - indicatorHalfWidth, height - indicatorHeight, center + indicatorHalfWidth, height);
            canvas.drawRect(indicatorRect, paint);
        }

        /**
         * Alpha and colour-filter requests have no effect; the paint keeps its fixed colour.
         */
        @Override
        public final void setAlpha(int alpha) {

        }

        @Override
        public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public final int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

    }
}
