/*
 * Builds a phone dial pad in code inside a FrameLayout. It places twelve key cells (1–9, *, 0, #),
 * a round dial button at the bottom centre and a delete icon to the right of that button. Every
 * child is placed with bottom gravity and pixel margins derived from the view's measured width and
 * height. For that reason, construction runs in a runnable posted from the constructor instead of
 * directly. Taps on keys, the dial button and the delete icon are forwarded to the optional
 * DialPanelCallback, and nothing happens while it is unset. The orientation, read once, picks the
 * text size and paddings.
 */
package com.iflytek.cyber.car.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.ScreenUtils;

public class DialPanelView extends FrameLayout {

    private static final int COLOR_DIAL_BUTTON = Color.parseColor("#448aff");
    private static final int COLOR_DIAL_KEY_NUMBER = Color.parseColor("#212121");
    private static final int COLOR_DIAL_KEY_DESCRIPTION = Color.parseColor("#888888");

    private DialPanelCallback callback;

    private boolean isLandscape = false;

    public DialPanelView(@NonNull Context context) {
        this(context, null);
    }

    public DialPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setCallback(DialPanelCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("RtlHardcoded")
    private void init() {
        // Read once at construction, this decides the digit text size and the icon paddings below.
        isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Layout depends on the measured size, so build the keys after the first layout pass
        post(() -> {
            String[] chars = new String[]{"1", "2", "3",
                    "4", "5", "6",
                    "7", "8", "9",
                    "*", "0", "#"};

            int width = getWidth();
            int height = getHeight();

            int oneDp = ScreenUtils.dpToPx(1);
            int horizontalMargin = 16 * oneDp;
            int verticalMargin = 8 * oneDp;

            // The height is split into five equal rows (four key rows plus the dial button) and
            // six vertical gaps. For example, height 500 with an 8 px margin gives (500 - 48) / 5
            // = 90.
            int buttonSize = (height - verticalMargin * 6) / 5;
            // Subtracts the two outer margins and the two gaps between three columns, then divides
            // by three. For example, width 360 with a 16 px margin gives (360 - 64) / 3 = 98.
            int itemWidth = (width - horizontalMargin * 2 - horizontalMargin * 2) / 3;

            int numTextSize = isLandscape ? 28 : 36;
            // This padding shrinks the phone glyph inside the dial button. In portrait, a 90 px
            // button gets 30 px on each side, leaving 30 px for the icon.
            int dial24Padding = buttonSize / (isLandscape ? 4 : 3);

            int deleteViewPadding = isLandscape ? (4 * oneDp) : verticalMargin;
            // Sized so the delete glyph matches the dial glyph, plus the delete view's own
            // padding. With the numbers above in portrait, 90 - 60 + 16 = 46.
            int deleteViewSize = buttonSize - (dial24Padding * 2) + deleteViewPadding * 2;

            // This bottom margin centres the delete view vertically on the dial button. With the
            // numbers above, 8 + 45 - 23 = 30.
            int handleBtnBottom = verticalMargin + buttonSize / 2 - deleteViewSize / 2;

            ImageView handleBtn = new ImageView(getContext());
            GradientDrawable background = new GradientDrawable();
            // A corner radius of half the size turns the square background into a circle.
            background.setCornerRadius(buttonSize / 2);
            background.setColor(COLOR_DIAL_BUTTON);
            handleBtn.setBackground(background);
            LayoutParams btnPanelLayoutParams = new LayoutParams(buttonSize, buttonSize);
            btnPanelLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            btnPanelLayoutParams.setMargins(0, verticalMargin, 0, verticalMargin);
            addView(handleBtn, btnPanelLayoutParams);

            // Drawn over handleBtn at the same size and position, this view adds the ripple, the
            // icon and the click handling on top of the blue circle.
            ImageView handleIcon = new ImageView(getContext());
            handleIcon.setBackgroundResource(R.drawable.ripple_circle_light);
            handleIcon.setClickable(true);
            handleIcon.setImageResource(R.drawable.ic_tab_phone_24dp);
            handleIcon.setColorFilter(Color.WHITE);
            handleIcon.setPadding(dial24Padding, dial24Padding, dial24Padding, dial24Padding);
            handleIcon.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onDialClick();
                }
            });
            LayoutParams handleBtnLayoutParams = new LayoutParams(buttonSize, buttonSize);
            handleBtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            handleBtnLayoutParams.setMargins(0, verticalMargin, 0, verticalMargin);
            addView(handleIcon, handleBtnLayoutParams);

            // Rows are built from the bottom row ("*0#", i = 3) up. Each row sits one button plus
            // one margin higher than the row below it, above the dial button and its two margins.
            // With the numbers above, i = 3 gets 90 + 16 = 106 and i = 0 gets 106 + 3 * 98 = 400.
            for (int i = (chars.length / 3 - 1); i >= 0; i--) {
                int bottom = buttonSize + verticalMargin * 2 + (chars.length / 3 - 1 - i) * (buttonSize + verticalMargin);
                for (int j = 0; j < 3; j++) {
                    LinearLayout ll = new LinearLayout(getContext());
                    int position = i * 3 + j;
                    // The tag holds the key's character, which the click listener reads back to
                    // report which key was pressed.
                    ll.setTag(chars[position]);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setClickable(true);
                    ll.setGravity(Gravity.CENTER);
                    ll.setBackgroundResource(R.drawable.bg_dial_panel_key);
                    LayoutParams layoutParams = new LayoutParams(itemWidth, buttonSize);
                    layoutParams.gravity = Gravity.BOTTOM;
                    layoutParams.bottomMargin = bottom;
                    // Column j starts after the outer margin plus j cells and gaps. With the
                    // numbers above, the columns start at 16, 130 and 244.
                    layoutParams.leftMargin = (itemWidth + horizontalMargin) * j + horizontalMargin;
                    addView(ll, layoutParams);

                    TextView tv = new TextView(getContext());
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, numTextSize);
                    tv.setText(chars[position]);
                    tv.setTextColor(COLOR_DIAL_KEY_NUMBER);
                    LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    ll.addView(tv, tvLayoutParams);

                    ll.setOnClickListener(v -> {
                        if (v.getTag() != null && callback != null) {
                            callback.onKeyAppend((String) v.getTag());
                        }
                    });
                }
            }

            ImageView handleDeleteIcon = new ImageView(getContext());
            handleDeleteIcon.setImageResource(R.drawable.ic_delete_num_24dp);
            handleDeleteIcon.setClickable(true);
            handleDeleteIcon.setPadding(deleteViewPadding, deleteViewPadding, deleteViewPadding, deleteViewPadding);
            handleDeleteIcon.setBackgroundResource(R.drawable.item_background_material_borderless_light);
            LayoutParams handleDeleteBtnLayoutParams = new LayoutParams(deleteViewSize, deleteViewSize);
            handleDeleteBtnLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            handleDeleteBtnLayoutParams.bottomMargin = handleBtnBottom;
            // Centres the delete view horizontally under the right-hand key column. With the
            // numbers above, 16 + (98 - 46) / 2 = 42.
            handleDeleteBtnLayoutParams.rightMargin = horizontalMargin + (itemWidth - deleteViewSize) / 2;
            addView(handleDeleteIcon, handleDeleteBtnLayoutParams);
            handleDeleteIcon.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onKeyDelete();
                }
            });
            handleDeleteIcon.setOnLongClickListener(v -> {
                if (callback != null) {
                    callback.onKeyDeleteLongClick();
                }
                // The long press is consumed only when a callback exists. Returning false lets the
                // view's normal click handling run on release.
                return callback != null;
            });
        });
    }

    public interface DialPanelCallback {
        void onKeyAppend(String key);

        void onKeyDelete();

        void onKeyDeleteLongClick();

        void onDialClick();
    }
}
