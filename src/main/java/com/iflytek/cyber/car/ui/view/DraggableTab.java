/*
 * Bottom sheet for the car UI: a white rounded panel holding a fragment container slides up and
 * down over a fixed bar of tab icons pinned to the bottom. The panel's translationY is the sheet
 * position. It is 0 when expanded, panel height minus DEFAULT_HEIGHT when collapsed (portrait
 * only) and panel height minus the bar height when hidden. An Adapter supplies icons, colors and
 * fragments; invalidateTab rebuilds the bar from it, and tab clicks swap fragments through the
 * adapter's FragmentManager and open or close the sheet. Touches pass through
 * onInterceptTouchEvent, which decides whether a gesture belongs to the sheet, into onTouchEvent,
 * which moves the panel and on release calls settleState to animate to the nearest stop. The state
 * field changes only when an animation ends or a drag begins, and every position change is
 * reported through onTabScroll.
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
import android.os.Build;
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
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.ui.fragment.TabBaseFragment;
import com.iflytek.cyber.car.util.logger.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DraggableTab extends FrameLayout implements TabBaseFragment.TabHost {

    @IntDef({STATE_EXPANDED, STATE_COLLAPSED, STATE_DRAGGING, STATE_SETTLING, STATE_HIDDEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * The view is currently being dragged.
     */
    public static final int STATE_DRAGGING = 1;

    /**
     * The view is currently settling automatically.
     */
    public static final int STATE_SETTLING = 2;

    /**
     * The bottom sheet is fully expanded.
     */
    public static final int STATE_EXPANDED = 3;

    /**
     * The bottom sheet is open at its default height.
     */
    public static final int STATE_COLLAPSED = 4;

    /**
     * The bottom sheet is hidden until a tab click or {@link #setState(int)} changes its state to expanded or collapsed.
     */
    public static final int STATE_HIDDEN = 5;

    /**
     * Both sizes are converted to pixels once, when the class loads; DEFAULT_HEIGHT is the visible
     * height of the collapsed sheet and TAB_HEIGHT the height of the icon bar.
     */
    public static final int DEFAULT_HEIGHT = ScreenUtils.dpToPx(300);
    public static final int TAB_HEIGHT = ScreenUtils.dpToPx(56);

    /**
     * setState and settleState only start an animation, so this keeps its old value until that
     * animation ends; it reads DRAGGING while a drag or a cancelled animation is in progress.
     */
    private int state = STATE_HIDDEN;
    /**
     * Index of the tab whose icon is highlighted and whose page is shown; reset to the adapter's
     * default index whenever the bar is rebuilt.
     */
    private int selectedTabIndex = 0;

    /**
     * Sliding panel whose translationY is the sheet position; its bottom padding keeps content
     * clear of the icon bar.
     */
    private LinearLayout view;
    private LinearLayout iconLayout; // 保存 Tab 图标
    private FrameLayout contentLayout; // 保存 Fragment 布局

    /**
     * Current settle animation, cancelled before a new one starts so two animators never drive the
     * panel at once.
     */
    private ValueAnimator stateAnimator;

    private Adapter adapter;

    private TabBaseFragment currentFragment;

    /**
     * Touch position at ACTION_DOWN; drag offsets and the touch-slop test are both measured from
     * here.
     */
    private float downY = 0f;
    private float downX = 0f;
    /**
     * Y of the previous move event and the step between the last two moves, which
     * animateTranslation uses to shorten the settle after a fast flick.
     */
    private float lastY = 0;
    private float lastDY = 0f;
    /**
     * Panel translationY when the captured gesture began, so a drag adds its offset to where the
     * panel started rather than to where it is now.
     */
    private float lastTranslationY = 0f;

    /**
     * Set on ACTION_DOWN when the touch starts inside the draggable region, and cleared after a
     * drag ends or when the touch starts elsewhere.
     */
    private boolean captureTouch = true;

    private boolean isLandscape = false;
    /**
     * When true, both touch handlers defer to FrameLayout and no drag starts; onTabScroll turns it
     * on once the sheet is hidden, and a tab click turns it off again.
     */
    private boolean isDisallowDragging = false;

    private OnTabScrollListener onTabScrollListener;

    public DraggableTab(@NonNull Context context) {
        this(context, null);
    }

    public DraggableTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        state = STATE_HIDDEN;

        setFitsSystemWindows(true);

        // Orientation is read only here, so the margins and the landscape settle rules stay fixed
        // for the lifetime of the view.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        getView(context);
        // Posted because the panel has no height until it is laid out; this parks it at the hidden
        // position, panel height minus TAB_HEIGHT.
        view.post(() -> {
            view.setTranslationY(view.getHeight() - TAB_HEIGHT);
        });

        getContentHeader(context); // 添加顶部小点 view
        getIconView(context);
        getContentView(context);

        // With no adapter yet, this only clears the containers and hides the panel.
        invalidateTab();
    }

    /**
     * 正常状态下顶部圆角背景
     */
    private GradientDrawable getBg() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        background.setCornerRadii(new float[]{
                ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12),
                ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12),
                0, 0, 0, 0});
        return background;
    }

    /**
     * 主要展示部分
     */
    private void getView(Context context) {
        view = new LinearLayout(context);
        // Clickable so the panel consumes the ACTION_DOWN of touches that land on it, which keeps
        // the later move events flowing through onInterceptTouchEvent.
        view.setClickable(true);
        view.setBackground(getBg());
        view.setElevation(ScreenUtils.dpToPx(4));
        // Bottom padding equal to the bar height keeps the end of the content out from under the
        // icon bar, which is drawn above the panel because of its higher elevation.
        view.setPadding(0, 0, 0, TAB_HEIGHT);
        view.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        if (isLandscape) { // 横屏状态
            layoutParams.topMargin = ScreenUtils.dpToPx(8);
            layoutParams.leftMargin = ScreenUtils.dpToPx(8);
            layoutParams.rightMargin = ScreenUtils.dpToPx(8);
        } else {
            // In portrait the panel starts lower: 108 dp from the top on API 28 (P) and later, 72
            // dp before it; landscape uses an 8 dp inset on three sides instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.topMargin = ScreenUtils.dpToPx(108);
            } else {
                layoutParams.topMargin = ScreenUtils.dpToPx(72);
            }
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }
        addView(view, layoutParams);
    }

    /**
     * 顶部小点部分，带圆角
     */
    private void getContentHeader(Context context) {
        View dotTopView = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(3));
        params.topMargin = ScreenUtils.dpToPx(8);
        params.bottomMargin = ScreenUtils.dpToPx(4);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(30, 0, 0, 0));
        background.setCornerRadius(ScreenUtils.dp() * 1.5f);
        dotTopView.setBackground(background);
        view.addView(dotTopView, params);
    }

    /**
     * 默认比例底部操作栏 TAB 部分
     */
    private void getIconView(Context context) {
        iconLayout = new LinearLayout(context);
        iconLayout.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, TAB_HEIGHT);
        layoutParams.gravity = Gravity.BOTTOM;
        if (isLandscape) { // 横屏状态
            layoutParams.leftMargin = ScreenUtils.dpToPx(8);
            layoutParams.rightMargin = ScreenUtils.dpToPx(8);
        } else {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }
        iconLayout.setElevation(ScreenUtils.dpToPx(8));
        iconLayout.setClipToOutline(true);
        // The outline is 12 dp taller than the bar, so its lower rounded corners fall outside the
        // view and the clip rounds only the top corners.
        iconLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                height += ScreenUtils.dpToPx(12);
                outline.setRoundRect(new Rect(0, 0, width, height), ScreenUtils.dpToPx(12));
            }
        });
        addView(iconLayout, layoutParams);
    }

    private void getContentView(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        contentLayout = new FrameLayout(context);
        // The id lets fragment transactions replace into this container through R.id.tab_fragment.
        contentLayout.setId(R.id.tab_fragment);
        view.addView(contentLayout, layoutParams);
    }

    public void setDisallowDragging(boolean disallowDragging) {
        isDisallowDragging = disallowDragging;
    }

    /**
     * Waits 250 ms, the longest settle duration, before scrolling the visible page back to the
     * top.
     */
    private void postScrollTop() {
        postDelayed(() -> {
            if (currentFragment != null && currentFragment.isVisible()) {
                currentFragment.scrollTop();
            }
        }, 250);
    }

    /**
     * Only a visible fragment is told of the change; other pages receive no state updates.
     */
    private void updateStateValue(@State int value) {
        state = value;
        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onTabStateChanged(value);
        }
    }

    /**
     * Rebuilds the icon bar and the first page from the adapter, then hides the panel until a tab
     * is clicked; an adapter with zero items leaves an empty bar.
     */
    private void invalidateTab() {
        iconLayout.removeAllViews();
        contentLayout.removeAllViews();

        if (adapter != null) {
            // A rebuild drops the previous selection in favour of the adapter's default.
            selectedTabIndex = adapter.getDefaultSelectIndex();
            if (adapter.getItemCount() > 0) {
                initFragment();

                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FrameLayout layout = new FrameLayout(getContext());
                    // The tag carries the item index back to the click handler.
                    layout.setTag(i);
                    setIconBg(layout, i);

                    Drawable drawable = getResources().getDrawable(R.drawable.item_tab_background_material);
                    layout.setForeground(drawable);

                    layout.setOnClickListener(view -> {
                        // invalidateTab set the panel GONE, so the first click has to make it
                        // visible before any animation can show it.
                        this.view.setVisibility(View.VISIBLE);
                        // onTabScroll disables dragging while the sheet is hidden; the click
                        // re-enables it 120 ms later.
                        postDelayed(() -> setDisallowDragging(false), 120);
                        if (view.getTag() != null && view.getTag() instanceof Integer) {
                            int newIndex = (int) view.getTag();
                            // A click on a hidden sheet opens it fully, and a second click on the
                            // selected tab closes it. A click on another tab while the sheet is
                            // open only switches pages. setState only starts an animation, so
                            // state keeps its pre-click value for the rest of this handler.
                            if (state == STATE_HIDDEN) {
                                setState(STATE_EXPANDED);
                            } else if (selectedTabIndex == newIndex) { // 如果是同一个选项
                                setState(STATE_HIDDEN);
                            }
                            selectedTabIndex = newIndex;

                            // Child j of the bar is item j because icons are added in adapter
                            // order; the selected icon gets its active color on white, and the
                            // others are white on their active color.
                            for (int j = iconLayout.getChildCount() - 1; j >= 0; j--) {
                                View tab = iconLayout.getChildAt(j);
                                ImageView iv = tab.findViewById(R.id.tab_item_iv);
                                if (selectedTabIndex == j) {
                                    iv.setColorFilter(adapter.getTabActiveColor(j));
                                    iv.setAlpha(1f);
                                    tab.setBackgroundColor(Color.WHITE);
                                } else {
                                    iv.setAlpha(0.8f);
                                    iv.setColorFilter(Color.WHITE);
                                    tab.setBackgroundColor(adapter.getTabActiveColor(j));
                                }
                            }

                            TabBaseFragment tabBaseFragment = adapter.getPageItem(selectedTabIndex);
                            tabBaseFragment.setDraggableTabLayout(this);

                            // This checks the pre-click state, so a scrolled page on a sheet that
                            // was not fully expanded is scrolled back to the top after the settle
                            // delay.
                            if (state != STATE_EXPANDED && currentFragment != null) {
                                if (currentFragment.getScrollY() != 0) { // 切换选项卡的时候回到顶部
                                    postScrollTop();
                                }
                            }
                            // Only a different fragment instance triggers a replace, so an adapter
                            // that returns the same instance for a position avoids re-adding that
                            // page.
                            if (currentFragment != tabBaseFragment) {
                                currentFragment = tabBaseFragment;
                                adapter.getFragmentManger().beginTransaction()
                                        .setCustomAnimations(R.anim.tab_fragment_enter, R.anim.tab_fragment_exit)
                                        .replace(R.id.tab_fragment, tabBaseFragment)
                                        .commitAllowingStateLoss();
                            }
                        }
                    });
                }
            }
        }

        // This runs even when items exist, so after any rebuild the panel stays hidden until a tab
        // click.
        view.setVisibility(View.GONE);
    }

    /**
     * Commits the default page without the custom animations used for tab switches; it needs an
     * adapter with at least one item.
     */
    private void initFragment() {
        TabBaseFragment tabBaseFragment = adapter.getPageItem(selectedTabIndex);
        tabBaseFragment.setDraggableTabLayout(this);
        currentFragment = tabBaseFragment;
        adapter.getFragmentManger().beginTransaction()
                .replace(R.id.tab_fragment, tabBaseFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Builds one tab cell with a centered 24 dp icon and a 3 dp bottom line in the item's active
     * color, then adds it to the bar with weight 1 so all cells share the width equally.
     */
    private void setIconBg(FrameLayout layout, int i) {
        int size = ScreenUtils.dpToPx(24);
        ImageView iv = new ImageView(getContext());
        iv.setId(R.id.tab_item_iv);
        iv.setImageDrawable(adapter.getTabIcon(i));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        layout.addView(iv, params);

        // 底部横线部分
        View line = new View(getContext());
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(-1, ScreenUtils.dpToPx(3));
        lineParams.gravity = Gravity.BOTTOM;
        line.setBackgroundColor(adapter.getTabActiveColor(i));
        layout.addView(line, lineParams);

        // The default item is drawn as selected only when the sheet is not hidden; otherwise every
        // cell starts in the inactive colors.
        if (adapter.getDefaultSelectIndex() == i && state != STATE_HIDDEN) {
            iv.setColorFilter(adapter.getTabActiveColor(i));
            iv.setAlpha(1f);
            layout.setBackgroundColor(Color.WHITE);
        } else {
            iv.setAlpha(0.8f);
            iv.setColorFilter(Color.WHITE);
            layout.setBackgroundColor(adapter.getTabActiveColor(i));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.weight = 1;
        iconLayout.addView(layout, layoutParams);
    }

    /**
     * ACTION_DOWN records the start point and whether it lies in the draggable region; ACTION_MOVE
     * takes the gesture from the children once it passes the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDisallowDragging) { // 如果禁止拖动 直接交给父类处理
            return super.onInterceptTouchEvent(ev);
        }

        float currentY = ev.getY();
        float currentX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When the expanded page's list has been scrolled, the region shrinks to the area
                // above the panel, so drags inside the list scroll it instead of moving the sheet.
                boolean listScrolled = false;
                if (currentFragment != null
                        && state == STATE_EXPANDED
                        && currentFragment.getScrollY() != 0) { // 如果列表不处于顶部
                    listScrolled = true;
                }

                int viewHeight = getHeight();

                // When expanded (translation 0) the region starts at this view's top; otherwise it
                // starts at the panel's laid-out top, without adding the translation.
                int topVal = 0;
                if (view.getTranslationY() != 0) {
                    topVal = view.getTop();
                }

                int bottomVal = viewHeight;
                if (listScrolled) {
                    bottomVal = (int) (view.getTop() + view.getTranslationY());
                }

                // A touch outside the region leaves captureTouch false, so its moves are neither
                // intercepted nor dragged.
                if (currentY >= topVal && currentY <= bottomVal) {
                    captureTouch = true;
                    // 记录当前按压时 位移 Y 轴位置
                    lastTranslationY = view.getTranslationY();
                } else {
                    captureTouch = false;
                }
                downX = currentX;
                downY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (captureTouch) {
                    // Squared distances avoid a square root. With a slop of 8 px (64 squared), a
                    // move of (3, 7) px gives 58 and is still a tap, while (0, 9) gives 81 and
                    // counts as a drag.
                    double scaledTouchSlop = Math.pow(ViewConfiguration.get(getContext()).getScaledTouchSlop(), 2);
                    double xy = Math.pow(currentX - downX, 2) + Math.pow(currentY - downY, 2);
                    boolean touchSlop = scaledTouchSlop < xy;
                    // When fully expanded, only a downward drag is taken, which leaves upward
                    // moves to the page's content.
                    if (view.getTranslationY() == 0) { // 如果已经处于展开状态
                        if (touchSlop && currentY > downY) { // 向下拖动
                            return true;
                        }
                        return false;
                    } else { // 如果不处于展开状态
                        if (touchSlop) { // 拖动 直接拦截
                            return true;
                        } else { // 不拖动 交给父类处理
                            return super.onInterceptTouchEvent(ev);
                        }
                    }
                } else {
                    break;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Clamps the position to the range from 0 (expanded) to panel height minus TAB_HEIGHT (hidden)
     * and reports the visible height. With a 1000 px panel and a 150 px bar, a request of 900
     * becomes 850 and reports 150.
     */
    private void translationContainer(float translationY) {
        if (translationY < 0) {
            translationY = 0;
        }
        if (translationY > view.getHeight() - TAB_HEIGHT) {
            translationY = view.getHeight() - TAB_HEIGHT;
        }
        view.setTranslationY(translationY);
        onTabScroll(view.getHeight() - translationY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dragging is disabled, each event only re-settles the sheet to its nearest stop.
        if (isDisallowDragging) {
            settleState();
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (captureTouch) {
                    updateStateValue(STATE_DRAGGING);
                    // lastY is updated on every move, so lastDY is the step since the previous
                    // move; the position itself is the total offset from downY added to the
                    // starting translation.
                    lastDY = event.getY() - lastY;
                    lastY = event.getY();
                    float dy = lastY - downY;
                    translationContainer(lastTranslationY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending a drag settles to the nearest stop; a tap that began at or above the
                // panel's top while fully expanded collapses the sheet instead.
                if (state == STATE_DRAGGING) {
                    settleState();
                    captureTouch = false;
                } else {
                    if (downY > view.getTop() || view.getTranslationY() != 0) break;
                    setState(STATE_COLLAPSED);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 隐藏 tab 控件
     */
    public void hideTab() {
        // Hides the icon bar and removes the space reserved for it; the panel's position and state
        // are unchanged.
        view.setPadding(0, 0, 0, 0);
        iconLayout.setVisibility(GONE);
    }

    /**
     * 显示 tab 控件
     */
    public void showTab() {
        view.setPadding(0, 0, 0, TAB_HEIGHT);
        iconLayout.setVisibility(VISIBLE);
    }

    /**
     * Animates the panel from its current translation to translationY and sets state to
     * targetState only when the animation ends.
     */
    private void animateTranslation(float translationY, @State int targetState) {
        // If the old animator is still running, its cancel and end callbacks fire here, so state
        // passes through DRAGGING and the old target before this animation finishes.
        if (stateAnimator != null) {
            stateAnimator.cancel();
        }
        stateAnimator = ValueAnimator.ofFloat(view.getTranslationY(), translationY);
        stateAnimator.addUpdateListener(animation -> {
            float y = (float) animation.getAnimatedValue();
            view.setTranslationY(y);
            onTabScroll(view.getHeight() - y);
        });
        stateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (state != STATE_DRAGGING) {
                    updateStateValue(STATE_DRAGGING);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateStateValue(targetState);
            }
        });

        // 最后一次拖动越快，动画越短
        double distPow = -Math.abs(lastDY);
        // Duration is 250 ms times 1.01 raised to minus the last move step: a step of 0 gives 250
        // ms, 50 px about 152 ms and 100 px about 92 ms. lastDY is never reset, so programmatic
        // setState calls reuse the value from the last drag.
        stateAnimator.setDuration((long) (250 * Math.abs(Math.pow(1.01, distPow))));

        stateAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        stateAnimator.start();
    }

    /**
     * 监听底部栏滑动状态
     */
    private void onTabScroll(float scroll) {
        // scroll is the visible panel height. At exactly TAB_HEIGHT the sheet is hidden, so the
        // selected cell goes back to a white icon on its active color; any other height shows it
        // as selected on white.
        if (selectedTabIndex < iconLayout.getChildCount()) {
            ImageView tab = iconLayout.getChildAt(selectedTabIndex).findViewById(R.id.tab_item_iv);
            if (scroll == TAB_HEIGHT) {
                iconLayout.getChildAt(selectedTabIndex).setBackgroundColor(adapter.getTabActiveColor(selectedTabIndex));
                tab.setColorFilter(Color.WHITE);
                tab.setAlpha(1f);
            } else {
                iconLayout.getChildAt(selectedTabIndex).setBackgroundColor(Color.WHITE);
                tab.setColorFilter(adapter.getTabActiveColor(selectedTabIndex));
                tab.setAlpha(0.8f);
            }
        }
        // Reaching the hidden position disables dragging until the next tab click re-enables it.
        if (scroll == TAB_HEIGHT && !isDisallowDragging) { // 滑动到收回状态
            setDisallowDragging(true);
        }
        if (onTabScrollListener != null) {
            onTabScrollListener.onScroll(scroll);
        }

        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onTabScroll(scroll);
        }
    }

    /**
     * Picks the nearest resting stop from the current translation and animates there; this view is
     * made clickable only for the expanded stop.
     */
    private void settleState() {
        float translationY = view.getTranslationY();
        if (isLandscape) { // 横屏控制
            // Landscape has no collapsed stop: the upper half of the range expands the sheet and
            // the lower half hides it.
            if (translationY < view.getHeight() / 2) {
                animateTranslation(0, STATE_EXPANDED);
                setClickable(true);
            } else {
                animateTranslation(view.getHeight() - TAB_HEIGHT, STATE_HIDDEN);
                postScrollTop();
                setClickable(false);
            }
        } else { // 竖屏控制
            // In portrait, with H the panel height, a translation below the collapsed stop (H
            // minus DEFAULT_HEIGHT) goes to whichever of collapsed and hidden is nearer. Above
            // that stop, a translation past half the collapsed stop collapses and the rest expand.
            // With H = 2000, DEFAULT_HEIGHT = 900 and TAB_HEIGHT = 150, the stops are 0, 1100 and
            // 1850: 1400 collapses (300 vs 450), 1500 hides (400 vs 350), 600 collapses and 500
            // expands.
            if (translationY > view.getHeight() - DEFAULT_HEIGHT) {
                // 收起方向顶部到达位移 和 拖回原位后顶部到达位移
                if (translationY - (view.getHeight() - DEFAULT_HEIGHT) < view.getHeight() - TAB_HEIGHT - translationY) {
                    animateTranslation(view.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                    postScrollTop();
                    setClickable(false);
                } else {
                    animateTranslation(view.getHeight() - TAB_HEIGHT, STATE_HIDDEN);
                    postScrollTop();
                    setClickable(false);
                }
            } else if (translationY > (view.getHeight() - DEFAULT_HEIGHT) - translationY) {
                animateTranslation(view.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                postScrollTop();
                setClickable(false);
            } else {
                animateTranslation(0, STATE_EXPANDED);
                setClickable(true);
            }
        }
    }

    public @State
    int getState() {
        return state;
    }

    /**
     * Starts the animation for the requested state and ignores DRAGGING and SETTLING; getState
     * keeps returning the old state until the animation ends.
     */
    public void setState(@State int state) {
        switch (state) {
            case STATE_EXPANDED:
                L.e("底部栏：拖拉高度");
                animateTranslation(0, state);
                setClickable(true);
                break;
            case STATE_COLLAPSED:
                L.e("底部栏：正常高度");
                // Landscape has no collapsed height, so a collapse request expands fully and ends
                // as EXPANDED.
                if (!isLandscape) { // 竖屏状态 默认尺寸展开
                    animateTranslation(view.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                    postScrollTop();
                    setClickable(false);
                } else { // 横屏状态展开拉满全屏
                    L.e("底部栏：拖拉高度");
                    animateTranslation(0, STATE_EXPANDED);
                    setClickable(true);
                }
                break;
            case STATE_HIDDEN:
                L.e("底部栏：正常高度");
                // Before layout the height is 0, so there is no hidden position to animate to; the
                // translation posted in init handles the first placement.
                if (view.getHeight() == 0) { // view 还没有渲染
                    return;
                }
                // The hidden stop here uses the bar's measured height rather than TAB_HEIGHT.
                animateTranslation(view.getHeight() - iconLayout.getHeight(), STATE_HIDDEN);
                postScrollTop();
                setClickable(false);
                break;
            default:
                break;
        }
    }

    public interface OnTabScrollListener {

        void onScroll(float scroll);

    }

    public void setOnTabScrollListener(OnTabScrollListener onTabScrollListener) {
        this.onTabScrollListener = onTabScrollListener;
    }

    /**
     * Links the adapter back to this view so notifyDataSetChanged can rebuild, then rebuilds at
     * once; it requires a non-null adapter.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.tabLayout = this;
        invalidateTab();
    }

    public static abstract class Adapter {

        private DraggableTab tabLayout;

        /**
         * This works only after setAdapter has set tabLayout; each call resets the selection to
         * the default and hides the panel.
         */
        public void notifyDataSetChanged() {
            tabLayout.invalidateTab();
        }

        /**
         * 底部栏 tab item 数量
         */
        public abstract int getItemCount();

        /**
         * 底部栏指定图标
         */
        public abstract Drawable getTabIcon(int position);

        /**
         * 底部栏默认选中项数值
         */
        public abstract int getDefaultSelectIndex();

        /**
         * Fragment 管理
         */
        public abstract FragmentManager getFragmentManger();

        /**
         * Called on every tab click and compared by identity with the current page, so returning a
         * cached instance for a position keeps the shown page from being replaced.
         */
        public abstract TabBaseFragment getPageItem(int position);

        /**
         * 实际高亮状态显示颜色
         */
        public abstract int getTabActiveColor(int position);

    }

}
