/*
 * Builds one tab per pager page from the adapter's titles and keeps the current tab scrolled into
 * view. Under the tabs it draws a coloured bar that slides between them as the pager scrolls.
 * setViewPager registers PageListener and fills the strip. Pager callbacks then pass the position
 * and scroll fraction to TabStrip, which redraws the bar, and to scrollToTab, which moves the
 * scroll view. setCustomTabView and setDistributeEvenly are read only while tabs are built, so
 * they must be called before setViewPager; indicator colours take effect at once.
 */
package com.lansatra.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Barra delle tab collegata a un ViewPager: un titolo per pagina (getPageTitle dell'adapter),
 * il tocco su una tab apre la sua pagina e l'indicatore sotto la tab segue lo scorrimento.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final TabStrip mTabStrip;
    /**
     * Pixel gap kept to the left of a scrolled-to tab, so part of the previous tab stays visible.
     */
    private final int mTitleOffset;

    /**
     * A value of zero means no custom layout, so populateTabStrip creates default TextView tabs.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private final PageListener mPageListener = new PageListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets the strip stretch to the scroll view's width when the tabs are
        // narrower, which the even-distribution weights need.
        setFillViewport(true);

        mTitleOffset = dp(TITLE_OFFSET_DIPS);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Layout da usare per ogni tab e id del TextView del titolo al suo interno. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /** Colori dell'indicatore, usati a rotazione per posizione. */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setColors(colors);
    }

    /** Con true le tab si dividono in parti uguali la larghezza. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // The old pager's listener is removed first, so a replaced pager no longer moves this
        // strip; old tabs are then cleared before new ones are built.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // Without an adapter the strip stays empty; calling setViewPager again once an adapter is
        // set rebuilds it.
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int current = mViewPager.getCurrentItem();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title = null;
            if (mTabViewLayoutId != 0) {
                tab = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
                // The title is looked up by id inside the inflated layout. If that view isn't a
                // TextView, the root is used when it is one; otherwise the tab shows no title but
                // still works as a button.
                View t = tab.findViewById(mTabViewTextViewId);
                if (t instanceof TextView) {
                    title = (TextView) t;
                } else if (tab instanceof TextView) {
                    title = (TextView) tab;
                }
            } else {
                tab = title = createDefaultTabView();
            }

            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share, e.g. three tabs in a 900px
                // strip get 300px each.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                tab.setLayoutParams(lp);
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }

            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tab.setSelected(i == current);
            mTabStrip.addView(tab);
        }
        // Places the bar under the current page straight away, before any scroll callback arrives.
        mTabStrip.onViewPagerPageChanged(current, 0f);
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        int padding = dp(TAB_PADDING_DIPS);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int index, int offset) {
        View tab = mTabStrip.getChildAt(index);
        if (tab == null) {
            return;
        }
        // Adds to the tab's left edge how far the pager has moved toward the next page. Every case
        // except the first tab at rest subtracts mTitleOffset. At density 2, 24dp gives 48px, so
        // tab 2 at left 400 scrolls to 352, while tab 0 at rest scrolls to its own left edge.
        int targetX = tab.getLeft() + offset;
        if (index > 0 || offset > 0) {
            targetX -= mTitleOffset;
        }
        scrollTo(targetX, 0);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 24dp at density 2.0 gives 48.5, truncated to 48.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions with no built tab are ignored, because getChildAt would return null and
            // getWidth would then fail.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View tab = mTabStrip.getChildAt(position);
            // The pixel offset is the scroll fraction times the tab's width, e.g. 0.5 across a
            // 200px tab scrolls 100px past its left edge.
            scrollToTab(position, (int) (positionOffset * tab.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recorded so onPageSelected can tell an idle change from one still moving.
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // Senza trascinamento (tocco su una tab) onPageScrolled può non arrivare
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Only the new page's tab is marked selected, so state-based styling follows the page.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    }

    /** Contenitore delle tab che disegna l'indicatore sotto la tab selezionata. */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_DIPS = 3;
        private static final int DEFAULT_COLOR = 0xFF33B5E5;

        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        /**
         * At least one colour is always kept, so the modulo in onDraw never divides by zero.
         */
        private int[] mColors = {DEFAULT_COLOR};
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this enables it so the indicator can be drawn.
            setWillNotDraw(false);
            mIndicatorHeight = (int) (INDICATOR_DIPS * getResources().getDisplayMetrics().density + 0.5f);
        }

        void setColors(int... colors) {
            mColors = (colors != null && colors.length > 0) ? colors : new int[]{DEFAULT_COLOR};
            invalidate();
        }

        void onViewPagerPageChanged(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Moves both edges toward the next tab by the scroll fraction, so the bar also
                // changes width between tabs of different sizes. With offset 0.25, a tab at
                // 100..200 and the next at 200..320, the bar spans 125..230.
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            // Colours rotate by position: with three colours, tab 4 uses colours[1].
            mPaint.setColor(mColors[mPosition % mColors.length]);
            int height = getHeight();
            // A bar of mIndicatorHeight pixels, 3dp rounded the same way as dp(), along the
            // strip's bottom edge.
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
        }
    }
}
