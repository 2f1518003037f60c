/*
 * Implements a bottom sheet that shows one tab page fragment at a time above a fixed strip of
 * colored tab icons. The sheet is dragged or animated between expanded, collapsed and hidden
 * positions. Its position is held only as the sheet's translationY: 0 is expanded, the container
 * height minus DEFAULT_HEIGHT is collapsed (portrait only), and the container height minus
 * TAB_HEIGHT is hidden. A gesture first passes through onInterceptTouchEvent, which decides
 * whether it belongs to the sheet, then through onTouchEvent, which moves the sheet and on release
 * calls settleState to animate it to the nearest position. Every position change runs onTabScroll,
 * which recolors the selected tab, dims the background and forwards the visible height to the
 * listener and the shown fragment. An Adapter supplies pages, icons and colors, and invalidateTab
 * rebuilds the tabs from it.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.fragment.TabBaseFragment;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.util.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DraggableTabLayout extends FrameLayout implements TabBaseFragment.TabHost {

    /**
     * Height of sheet left visible when collapsed, and the reference for background dimming;
     * TAB_HEIGHT is also the sheet's bottom padding, so page content is not drawn under the tab
     * strip.
     */
    public static final int DEFAULT_HEIGHT = ScreenUtils.dpToPx(300);
    public static final int TAB_HEIGHT = ScreenUtils.dpToPx(56);

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    @IntDef(value = {STATE_DRAGGING, STATE_SETTLING, STATE_EXPANDED, STATE_COLLAPSED, STATE_HIDDEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Updated to DRAGGING on each touch move, and to a target position only when its animation
     * ends, so while animating it still holds the earlier value.
     */
    @State
    private int state;
    private FrameLayout fragmentContainer;
    private Adapter adapter;


    private int selectedTabIndex = 0;

    private LinearLayout tabContainer;
    FrameLayout tabItem;
    private LinearLayout tabItemContainer;
    private View tabDivider;
    private View indicator;
    private GradientDrawable backgroundDrawable;

    /**
     * downX/downY mark where the gesture began; lastTranslationY is the sheet's translation at
     * ACTION_DOWN; the drag target is that baseline plus how far y has moved since downY.
     */
    private float downY = 0, downX = 0;
    /**
     * lastDY is the y step between the last two move events and sets the next settle animation's
     * duration.
     */
    private float lastY = 0, lastDY = 0;
    private float lastTranslationY = 0;
    /**
     * Decided on ACTION_DOWN from the hit test and read for the rest of the gesture.
     */
    private boolean captureTouch = true;
    private boolean isMoving = true;
    private OnTabScrollListener onTabScrollListener;
    private TabBaseFragment currentFragment;
    private ValueAnimator stateAnimator;
    private OnTabSelectedListener onTabSelectedListener;
    private boolean isLandscape = false;
    /**
     * Set true by onTabScroll once the sheet reaches the hidden position and cleared 120 ms after
     * a tab click; while true, touches go to the children.
     */
    private boolean isDisallowDragging = false;

    public DraggableTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public DraggableTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // One density-independent pixel in px; the sizes below are multiples of it.
        int dp = ScreenUtils.dpToPx(1);
        int radius = dp * 12;
        int dividerHeight = dp * 3;
        int dividerWidth = dp * 24;
        int padding = dp * 8;
        int xPadding = 0;
        int yPadding;
        yPadding = context.getResources().getDimensionPixelSize(R.dimen.tabTopMargin);
        // At density 1, dp / 2 is 0, so the max keeps the divider at least 1 px tall.
        int tabDividerHeight = Math.max(1, dp / 2);

        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // In landscape the sheet is inset 8 dp on the sides and top instead of using tabTopMargin.
        if (isLandscape) {
            xPadding = padding;
            yPadding = padding;
        }
        // Starts hidden, matching the translation posted below.
        state = STATE_HIDDEN;

        setFitsSystemWindows(true);
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.BLACK);
        // Solid black at alpha 0; onTabScroll raises the alpha to at most 81 as the sheet opens,
        // dimming what lies behind.
        backgroundDrawable.setAlpha(0);
        setBackground(backgroundDrawable);
        tabContainer = new LinearLayout(context);

        // Clickable so taps on empty parts of the sheet are consumed rather than reaching views
        // behind it.
        tabContainer.setClickable(true);
        GradientDrawable tabContainerBackground = new GradientDrawable();
        tabContainerBackground.setColor(Color.WHITE);
        // The eight values are radius pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the top corners are rounded.
        tabContainerBackground.setCornerRadii(
                new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        tabContainer.setBackground(tabContainerBackground);

        tabContainer.setElevation(dp * 4);
        tabContainer.setPadding(0, 0, 0, TAB_HEIGHT);
        tabContainer.setOrientation(LinearLayout.VERTICAL);

        LayoutParams containerLp = new LayoutParams(-1, -1);
        containerLp.topMargin = yPadding;
        containerLp.leftMargin = xPadding;
        containerLp.rightMargin = xPadding;
        addView(tabContainer, containerLp);

        // Posted because the height is known only after layout; it moves the sheet down to the
        // hidden position, height minus TAB_HEIGHT.
        tabContainer.post(() -> {
            tabContainer.setTranslationY(tabContainer.getHeight() - TAB_HEIGHT);
        });


        // Small translucent grab handle centered at the top of the sheet.
        indicator = new View(context);
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(dividerWidth, dividerHeight);
        dividerLp.topMargin = padding;
        dividerLp.bottomMargin = padding / 2;
        dividerLp.gravity = Gravity.CENTER_HORIZONTAL;
        GradientDrawable indicatorDrawable = new GradientDrawable();
        indicatorDrawable.setColor(Color.argb(30, 0, 0, 0));
        indicatorDrawable.setCornerRadius(1.5f * dp);
        indicator.setBackground(indicatorDrawable);
        tabContainer.addView(indicator, dividerLp);

        // The tab strip is a sibling of the sheet pinned to the bottom, not its child, so it stays
        // still while the sheet moves; its 8 dp elevation draws it above the sheet's 4 dp.
        tabItemContainer = new LinearLayout(context);
        tabItemContainer.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams tabLp = new FrameLayout.LayoutParams(-1, TAB_HEIGHT);
        tabLp.gravity = Gravity.BOTTOM;
        tabLp.leftMargin = xPadding;
        tabLp.rightMargin = xPadding;
        tabItemContainer.setElevation(ScreenUtils.dpToPx(8));
        tabItemContainer.setClipToOutline(true);
        tabItemContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle extends 12 dp below the view, so the bottom corners fall outside
                // it and only the top corners look rounded.
                outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight() + ScreenUtils.dpToPx(12)),
                        ScreenUtils.dpToPx(12));
            }
        });
        addView(tabItemContainer, tabLp);

        LinearLayout.LayoutParams fragmentLp = new LinearLayout.LayoutParams(-1, tabDividerHeight);
        tabDivider = new View(context);
        tabDivider.setBackgroundColor(Color.BLACK);
        tabDivider.setAlpha(0.12f);
        tabDivider.setVisibility(INVISIBLE);
        tabContainer.addView(tabDivider, fragmentLp);

        fragmentLp = new LinearLayout.LayoutParams(-1, -1);
        fragmentContainer = new FrameLayout(context);
        // This id is the container used by the fragment transactions in invalidateTab.
        fragmentContainer.setId(R.id.tab_fragment);
        tabContainer.addView(fragmentContainer, fragmentLp);

        // With no adapter yet, this only clears both containers and hides the sheet.
        invalidateTab();
    }

    public boolean isDisallowDragging() {
        return isDisallowDragging;
    }

    public void setDisallowDragging(boolean disallowDragging) {
        isDisallowDragging = disallowDragging;
    }

    /**
     * 延迟后让当前可见的页面滚动回顶部
     */
    private void postScrollTop() {
        // The 250 ms delay is never shorter than a settle animation, whose duration from
        // animateTranslation is at most 250 ms.
        postDelayed(() -> {
            if (currentFragment != null) {
                if (currentFragment.isVisible()) {
                    currentFragment.scrollTop();
                }
            }
        }, 250);
    }

    private void onTabSelect(int position) {
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelect(position);
        }
    }

    /**
     * Distance from the sheet's drawn top edge to the bottom of this layout; e.g. height 1000, top
     * 24, translation 700 gives 276.
     */
    public int getVisibleHeight() {
        return (int) (getHeight() - tabContainer.getTop() - tabContainer.getTranslationY());
    }

    private void updateStateValue(@State int state) {
        this.state = state;
        if (currentFragment != null) {
            if (currentFragment.isVisible()) {
                currentFragment.onTabStateChanged(state);
            }
        }
    }

    /**
     * Rebuilds the tab strip and shows the adapter's default page without animation; runs from
     * init, setAdapter and notifyDataSetChanged, and each run discards the user's selection.
     */
    private void invalidateTab() {

        int smallIconSize = ScreenUtils.dpToPx(24);
        tabItemContainer.removeAllViews();
        fragmentContainer.removeAllViews();

        if (adapter != null) {
            selectedTabIndex = adapter.getDefaultSelectIndex();
            L.e("  selectedTabIndex="+selectedTabIndex);
            // With zero items, both containers stay empty.
            if (adapter.getItemCount() > 0) {
                TabBaseFragment fragment = adapter.getPageItem(selectedTabIndex);
                fragment.setDraggableTabLayout(this);
                currentFragment = fragment;
                // commitAllowingStateLoss lets this run even after the host has saved its state,
                // at the price of losing the transaction if that state is restored.
                adapter.getFragmentManger().beginTransaction().replace(R.id.tab_fragment, fragment).commitAllowingStateLoss();
                int indicatorHeight = ScreenUtils.dpToPx(3);
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    tabItem = new FrameLayout(getContext());
                    // The position stored here is read back by the click listener.
                    tabItem.setTag(i);
                    ImageView imageView = new ImageView(getContext());
                    imageView.setId(R.id.tab_item_iv);
                    imageView.setImageDrawable(adapter.getTabIcon(i));
                    LayoutParams iconLp = new LayoutParams(smallIconSize, smallIconSize);
                    iconLp.gravity = Gravity.CENTER;
                    tabItem.addView(imageView, iconLp);
                    // Bottom strip in the tab's color; unselected tabs use the same color as their
                    // background, so the strip shows only under a selected, white tab.
                    View indicator = new View(getContext());
                    LayoutParams indicatorLp = new LayoutParams(-1, indicatorHeight);
                    indicatorLp.gravity = Gravity.BOTTOM;
                    indicator.setBackgroundColor(adapter.getTabActiveColor(i));
                    tabItem.addView(indicator, indicatorLp);
                    if (adapter.getDefaultSelectIndex() == i) {
                        if (state != STATE_HIDDEN) {
                            imageView.setColorFilter(adapter.getTabActiveColor(i));
                            imageView.setAlpha(1f);
                            tabItem.setBackgroundColor(Color.WHITE);
                        } else {
                            imageView.setAlpha(0.8f);
                            imageView.setColorFilter(Color.WHITE);
                            tabItem.setBackgroundColor(adapter.getTabActiveColor(i));
                        }
                    } else {
                        imageView.setAlpha(0.8f);
                        imageView.setColorFilter(Color.WHITE);
                        tabItem.setBackgroundColor(adapter.getTabActiveColor(i));
                    }
                    LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(-1, -1);
                    itemLp.weight = 1;
                    tabItemContainer.addView(tabItem, itemLp);
                    Drawable drawable = getResources().getDrawable(R.drawable.item_tab_background_material);
                    tabItem.setForeground(drawable);
                    tabItem.setOnClickListener(v -> {

                        // invalidateTab leaves the sheet GONE, so the first tap reveals it;
                        // dragging is re-enabled 120 ms later.
                        tabContainer.setVisibility(VISIBLE);
                        postDelayed(() -> {
                            setDisallowDragging(false);
                        }, 120);
                        if (v.getTag() != null && v.getTag() instanceof Integer) {
                            int position = (int) v.getTag();
                            L.e(   "  index="+position+"    selectedTabIndex="+selectedTabIndex);
                            // Three cases: sheet hidden, so expand to the tapped page; the open
                            // tab tapped again, so hide; another tab while open, so keep the
                            // position and only switch page.
                            if (state == STATE_HIDDEN) {
                                setState(STATE_EXPANDED);
                            } else if (selectedTabIndex == position) {
                                setState(STATE_HIDDEN);
                            }
                            selectedTabIndex = position;
                            // Recolors every tab: the selected one white with a colored icon, the
                            // rest colored with a dimmed white icon.
                            for (int j = tabItemContainer.getChildCount() - 1; j >= 0; j--) {
                                View child = tabItemContainer.getChildAt(j);
                                ImageView childImageView = child.findViewById(R.id.tab_item_iv);
                                if (selectedTabIndex == j) {
                                    childImageView.setColorFilter(adapter.getTabActiveColor(j));
                                    childImageView.setAlpha(1f);
                                    child.setBackgroundColor(Color.WHITE);
                                } else {
                                    childImageView.setAlpha(0.8f);
                                    childImageView.setColorFilter(Color.WHITE);
                                    child.setBackgroundColor(adapter.getTabActiveColor(j));
                                }
                            }
                            TabBaseFragment newFragment = adapter.getPageItem(selectedTabIndex);
                            newFragment.setDraggableTabLayout(this);

                            // state still holds its value from before this tap, because setState
                            // updates it only when its animation ends.
                            if (state != STATE_EXPANDED && currentFragment != null
                                    && currentFragment.getScrollY() != 0) {
                                postScrollTop();
                            }

                            // Compares instances, so the page is replaced only when the adapter
                            // returns a different fragment.
                            if (currentFragment != newFragment) {
                                currentFragment = newFragment;
                                adapter.getFragmentManger().beginTransaction()
                                        .setCustomAnimations(R.anim.tab_fragment_enter, R.anim.tab_fragment_exit)
                                        .replace(R.id.tab_fragment, newFragment).commitAllowingStateLoss();
                            }
                            onTabSelect(position);
                        }
                    });
                }
            }
        }
        tabContainer.setVisibility(GONE);
    }

    public void setTabDividerShown(boolean shown) {
        tabDivider.setVisibility(shown ? VISIBLE : INVISIBLE);
    }

    public boolean isTabDividerShown() {
        return tabDivider.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With dragging disallowed, the default handling leaves every touch to the children.
        if (isDisallowDragging) {
            return super.onInterceptTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // False only when the sheet is expanded and its page is scrolled down.
                boolean atScrollTop = currentFragment == null || state != STATE_EXPANDED || currentFragment.getScrollY() == 0;

                int hitTestEndY = getHeight();
                // Expanded: the hit area starts at the top of this layout, including the margin
                // above the sheet; otherwise it starts at the sheet's untranslated top.
                int hitTestStartY = tabContainer.getTranslationY() == 0 ? 0 : tabContainer.getTop();

                if (!atScrollTop) {
                    // With a scrolled, expanded page, only touches above the sheet's drawn top are
                    // captured, so touches on the page scroll it.
                    hitTestEndY = (int) (tabContainer.getTop() + tabContainer.getTranslationY());
                }

                if (y >= hitTestStartY && y <= hitTestEndY) {
                    captureTouch = true;
                    lastTranslationY = tabContainer.getTranslationY();
                } else {
                    captureTouch = false;
                }
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                if (captureTouch) {
                    // Compares squared distances to avoid a square root; with an 8 px slop, a move
                    // of (6, 6) gives 72 > 64 and counts.
                    boolean hasTouchSlop = Math.pow(ViewConfiguration
                            .get(getContext())
                            .getScaledTouchSlop(), 2) < Math.pow(x - downX, 2) + Math.pow(y - downY, 2);

                    // Fully expanded: only downward drags past the slop are taken, so upward ones
                    // still reach the page.
                    if (tabContainer.getTranslationY() == 0) {
                        return hasTouchSlop && y > downY;
                    } else {
                        return hasTouchSlop || super.onInterceptTouchEvent(event);
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    private void translationContainer(float translationY) {
        // Clamps to [0, height - TAB_HEIGHT]; e.g. height 1000 and TAB_HEIGHT 56 turn a request of
        // 1200 into 944.
        if (translationY < 0) {
            translationY = 0;
        }
        if (translationY > tabContainer.getHeight() - TAB_HEIGHT) {
            translationY = tabContainer.getHeight() - TAB_HEIGHT;
        }
        tabContainer.setTranslationY(translationY);
        onTabScroll(tabContainer.getHeight() - translationY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDisallowDragging) {
            // With dragging disallowed, every event here snaps the sheet to its nearest position.
            settleState();
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (state == STATE_DRAGGING) {
                    settleState();
                    captureTouch = false;
                } else {
                    int hitTestStartY = tabContainer.getTop();
                    // A release without a drag, on an expanded sheet, in a gesture that began at
                    // or above the sheet's top: collapse it.
                    if (downY <= hitTestStartY && tabContainer.getTranslationY() == 0) {
                        setState(STATE_COLLAPSED);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (captureTouch) {
                    // Each move reports DRAGGING again, so a visible fragment hears it on every
                    // event.
                    updateStateValue(STATE_DRAGGING);
                    lastDY = event.getY() - lastY;
                    lastY = event.getY();
                    float currentMoveY = lastY - downY;
                    // The whole offset since ACTION_DOWN is added to the baseline rather than
                    // summed per event, so the sheet tracks the finger without drift.
                    translationContainer(lastTranslationY + currentMoveY);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Drops the strip and the sheet's bottom padding so the page can use the full height; showTab
     * restores both.
     */
    public void hideTab() {
        tabContainer.setPadding(0, 0, 0, 0);
        tabItemContainer.setVisibility(GONE);
    }

    public void showTab() {
        tabContainer.setPadding(0, 0, 0, TAB_HEIGHT);
        tabItemContainer.setVisibility(VISIBLE);
    }

    private void animateTranslation(float to, @State int state) {
        // Cancelling fires that animator's cancel listener (DRAGGING), then, as ValueAnimator
        // does, its end listener with its own target.
        if (stateAnimator != null) {
            stateAnimator.cancel();
        }
        stateAnimator = ValueAnimator.ofFloat(tabContainer.getTranslationY(), to);
        stateAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            tabContainer.setTranslationY(value);
            onTabScroll(tabContainer.getHeight() - value);
        });
        stateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Here the field is checked; in onAnimationEnd the unqualified state is the target
                // parameter.
                if (DraggableTabLayout.this.state != STATE_DRAGGING) {
                    updateStateValue(STATE_DRAGGING);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateStateValue(state);
            }
        });
        // faster drags give shorter settle animations
        stateAnimator.setDuration((long) (250 * Math.abs(Math.pow(1.01, -Math.abs(lastDY)))));
        stateAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        stateAnimator.start();
    }

    /**
     * Linear blend of each channel; fraction 0 gives start, 1 gives end; black to white at 0.5
     * gives (127, 127, 127), and the result is always opaque.
     */
    private int colorCalculate(int start, int end, float fraction) {
        float _fraction = 1 - fraction;
        int r = (int) (Color.red(start) * _fraction + Color.red(end) * fraction);
        int g = (int) (Color.green(start) * _fraction + Color.green(end) * fraction);
        int b = (int) (Color.blue(start) * _fraction + Color.blue(end) * fraction);
        return Color.rgb(r, g, b);
    }

    private void onTabScroll(float visibleHeight) {
        // base is the collapsed translation.
        int base = tabContainer.getHeight() - DEFAULT_HEIGHT;
        float translation = (float) tabContainer.getHeight() - visibleHeight;

        ImageView selectImageView = tabItemContainer.getChildAt(selectedTabIndex).findViewById(R.id.tab_item_iv);

        if (!isLandscape) {
            // Alpha runs from 81 when expanded down to 0 at collapsed and below; halfway between
            // the two gives 40.
            int alpha = Math.max(0, Math.min((int) ((1 - translation * 1f / base) * 81), 81));
            backgroundDrawable.setAlpha(alpha);
        }

        if (selectedTabIndex < tabItemContainer.getChildCount()) {
            // At the hidden position the selected tab gets its color with a white icon; at any
            // other height it turns white with a colored icon.
            if (visibleHeight == TAB_HEIGHT) {
                tabItemContainer.getChildAt(selectedTabIndex).setBackgroundColor(adapter.getTabActiveColor(selectedTabIndex));
                selectImageView.setColorFilter(Color.WHITE);
                selectImageView.setAlpha(1f);
            } else {
                tabItemContainer.getChildAt(selectedTabIndex).setBackgroundColor(Color.WHITE);
                selectImageView.setColorFilter(adapter.getTabActiveColor(selectedTabIndex));
                selectImageView.setAlpha(0.8f);
            }
        }

        // Reaching the hidden position locks dragging until a tab is tapped.
        if (visibleHeight == TAB_HEIGHT && !isDisallowDragging) {
            this.setDisallowDragging(true);
        }
        if (onTabScrollListener != null) {
            onTabScrollListener.onScroll(visibleHeight);
        }
        if (currentFragment != null) {
            if (currentFragment.isVisible()) {
                currentFragment.onTabScroll(visibleHeight);
            }
        }
    }

    /**
     * Snaps to the nearest position; portrait example with height 1000, collapsed 700, hidden 944:
     * t 800 goes collapsed (100 < 144), t 850 hidden (150 > 94), t 400 collapsed (400 > 300), t
     * 300 expanded.
     */
    private void settleState() {
        float translationY = tabContainer.getTranslationY();
        if (isLandscape) {
            // Landscape has no collapsed position: the upper half expands, the lower half hides.
            if (translationY < tabContainer.getHeight() / 2) {
                animateTranslation(0, STATE_EXPANDED);
                setClickable(true);
            } else {
                animateTranslation(tabContainer.getHeight() - TAB_HEIGHT, STATE_HIDDEN);
                postScrollTop();
                setClickable(false);
            }
        } else {
            if (translationY > tabContainer.getHeight() - DEFAULT_HEIGHT) {
                if (translationY - tabContainer.getHeight() + DEFAULT_HEIGHT
                        < tabContainer.getHeight() - TAB_HEIGHT - translationY) {
                    animateTranslation(tabContainer.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                    postScrollTop();
                    setClickable(false);
                } else {
                    animateTranslation(tabContainer.getHeight() - TAB_HEIGHT, STATE_HIDDEN);
                    postScrollTop();
                    setClickable(false);
                }
            } else {
                if (translationY > tabContainer.getHeight() - DEFAULT_HEIGHT - translationY) {
                    animateTranslation(tabContainer.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                    postScrollTop();
                    setClickable(false);
                } else {
                    animateTranslation(0, STATE_EXPANDED);
                    setClickable(true);
                }
            }
        }
    }

    @State
    public int getState() {
        return state;
    }

    /**
     * Only EXPANDED, COLLAPSED and HIDDEN act; other values are ignored.
     */
    public void setState(@State int state) {

        switch (state) {
            case STATE_EXPANDED:
                L.e(   "  拖拉高度   2");
                animateTranslation(0, state);
                setClickable(true);
                break;
            case STATE_COLLAPSED:
                L.e(" 正常高度"  );

                // Landscape has no collapsed position, so a collapse request expands.
                if (!isLandscape) {
                    animateTranslation(tabContainer.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                    postScrollTop();
                    setClickable(false);
                } else {
                    L.e(   "  拖拉高度   " );
                    animateTranslation(0, STATE_EXPANDED);
                    setClickable(true);
                }
                break;
            case STATE_HIDDEN:
                L.e(   "tabContainer.height:" + tabContainer.getHeight() + " tabItemContainer.height:" + tabItemContainer.getHeight());
                // Before the first layout there is nothing to animate; the translation posted in
                // init sets the hidden position.
                if (tabContainer.getHeight() == 0) {
                    return;
                }
                // Uses the strip's laid-out height, which matches TAB_HEIGHT while the strip is
                // shown.
                animateTranslation(tabContainer.getHeight() - tabItemContainer.getHeight(), STATE_HIDDEN);
                postScrollTop();
                setClickable(false);
                break;
        }
    }

    public void setOnTabScrollListener(OnTabScrollListener onTabScrollListener) {
        this.onTabScrollListener = onTabScrollListener;
    }

    /**
     * Links the adapter back to this layout; notifyDataSetChanged depends on this link and works
     * only after this call.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.tabLayout = this;
        invalidateTab();
    }

    public interface OnTabSelectedListener {
        void onTabSelect(int position);
    }

    public interface OnTabScrollListener {
        void onScroll(float visibleHeight);
    }

    public static abstract class Adapter {

        private DraggableTabLayout tabLayout;

        public abstract int getItemCount();

        public abstract Drawable getTabIcon(int position);

        public abstract int getTabActiveColor(int position);

        public abstract TabBaseFragment getPageItem(int position);

        public abstract int getDefaultSelectIndex();

        public abstract FragmentManager getFragmentManger();

        public void notifyDataSetChanged() {
            tabLayout.invalidateTab();
        }
    }
}
