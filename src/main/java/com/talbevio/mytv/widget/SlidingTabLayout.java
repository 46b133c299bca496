/*
 * A HorizontalScrollView holding one TabStrip, a LinearLayout of tab views. setViewPager builds
 * one tab per adapter page and registers pageListener, which moves the underline and the scroll
 * position as pages scroll and marks the selected tab. setCustomTabView and setDistributeEvenly
 * must be called before setViewPager, because their values are read only while the tabs are
 * inflated. With distributeEvenly, every measure at an exact width resizes the tabs through
 * fitTabs.
 */
package com.talbevio.mytv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * Tab strip over a ViewPager: one tab per page title, the selected tab underlined in the
 * indicator colour; a tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * One listener is moved between pagers: setViewPager removes it from the old pager before
     * adding it to the new one, so only one pager drives the strip.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Scrolls so the current tab's left edge, moved right by the offset's share of its
                // width, is at the left; offset 0.5 on a tab at 200 with width 100 gives scroll x
                // 250.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset to 0, so the underline sits exactly under the selected tab even if
            // no further scroll callback comes.
            tabStrip.onPageScrolled(position, 0f);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so weighted tabs have space to fill.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Both values are read only when setViewPager inflates tabs, so a change takes effect at the
     * next setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int color) {
        // Until this is called, the paint keeps Paint's default colour, black.
        tabStrip.indicatorPaint.setColor(color);
        tabStrip.invalidate();
    }

    /**
     * Affects only tabs built by a later setViewPager and the measures after it.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager pager) {
        // Tabs are rebuilt from scratch; the pager must already have an adapter, since getCount is
        // called on it without a check.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing tabStrip as parent without attaching gives the tab
            // LinearLayout.LayoutParams, which the cast below relies on.
            View tab = inflater.inflate(tabViewLayoutId, tabStrip, false);
            TextView title = tab.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                // Width 0 with weight 1 makes the strip share its width equally among the tabs;
                // fitTabs may later replace the width.
                lp.width = 0;
                lp.weight = 1;
            }
            final int position = i;
            // The lambda reads the viewPager field when clicked, so it targets whichever pager is
            // current then; position is copied to a final local for capture.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tab.setSelected(i == pager.getCurrentItem());
            tabStrip.addView(tab);
        }
        // Places the underline under the current page before any scroll event arrives.
        tabStrip.onPageScrolled(pager.getCurrentItem(), 0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact width gives a target to fit tabs into; padding is subtracted, so tabs fit
        // the content area.
        if (distributeEvenly && tabStrip.getChildCount() > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            fitTabs(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Spreads the tabs over the width as evenly as their titles allow: each tab is at least as wide
     * as its title on one line (or, when those don't all fit, as its longest word) and the narrower
     * ones share the rest. When even the longest words don't fit, every tab takes the width of the
     * widest title and the strip scrolls.
     */
    private void fitTabs(int width) {
        int count = tabStrip.getChildCount();
        int[] line = new int[count];
        int[] word = new int[count];
        int lineSum = 0, wordSum = 0, widest = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View tab = tabStrip.getChildAt(i);
            TextView title = tab.findViewById(tabViewTextViewId);
            // Measuring unconstrained gives the width the tab needs with its title on one line,
            // including the tab's own padding.
            tab.measure(unspecified, unspecified);
            // The TextView builds its Layout while measuring, which is why each tab is measured
            // before getLayout is used.
            CharSequence text = title.getLayout().getText();
            float longest = 0;
            // Splitting on single spaces finds the widest word, the narrowest width the title can
            // wrap to.
            for (String part : text.toString().split(" ")) {
                longest = Math.max(longest, Layout.getDesiredWidth(part, title.getPaint()));
            }
            line[i] = tab.getMeasuredWidth();
            // Keeps the tab's extra width and swaps the one-line title for its widest word: a 120
            // px tab whose title is 100 px and whose widest word is 55 px gives 120 - 100 + 55 =
            // 75.
            word[i] = line[i] - (int) Math.ceil(Layout.getDesiredWidth(text, title.getPaint())) + (int) Math.ceil(longest);
            lineSum += line[i];
            wordSum += word[i];
            widest = Math.max(widest, line[i]);
        }
        // If every title fits on one line, none needs to wrap; otherwise the word widths become
        // the minimums.
        int[] least = lineSum <= width ? line : word;
        int level = widest;
        if (wordSum <= width) {
            // Tabs wider than an even share keep their width; the others share what is left.
            int[] sorted = least.clone();
            Arrays.sort(sorted);
            int rest = width;
            int left = count;
            // Starting from the widest, a tab wider than an even share of what is left
            // (sorted[k]*left > rest, multiplied rather than divided) keeps its width and drops
            // out. For width 600 and minimums {100,100,300}: 300*3 > 600, so rest = 300 and left =
            // 2; then 100*2 ≤ 300 stops, giving level 150. Because the minimums sum to at most
            // width, the loop stops with left at least 1.
            for (int k = count - 1; sorted[k] * left > rest; k--) {
                rest -= sorted[k];
                left--;
            }
            // Integer division rounds down, so up to left-1 pixels stay unused.
            level = rest / left;
        }
        for (int i = 0; i < count; i++) {
            // Changed widths take effect in the super.onMeasure call that follows fitTabs in
            // onMeasure.
            tabStrip.getChildAt(i).getLayoutParams().width = Math.max(least[i], level);
        }
    }

    private static class TabStrip extends LinearLayout {
        /**
         * Package-visible so the enclosing class can set its colour.
         */
        final Paint indicatorPaint = new Paint();
        private final int thickness;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; clearing this flag lets the underline be
            // drawn.
            setWillNotDraw(false);
            // 3 dp converted to pixels and truncated; density 2.0 gives 6 px.
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(selectedPosition);
            // With no tabs, or a position past the last tab, nothing is drawn.
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Both edges move toward the next tab in proportion to the offset. At offset 0.25,
            // going from a tab at 0–100 to one at 100–250, the bar spans 25 to 137.5.
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The bar runs along the strip's bottom edge and is thickness pixels tall.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), indicatorPaint);
        }
    }
}
