/*
 * Shows a popup with two voice output choices; a tap stores the choice under "mode" in the default
 * preferences as "DEVICE" or "PHONE", closes the popup and then reports it through
 * NaviVoiceCallBack.
 */
package com.iflytek.cyber.car.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.util.L;

import moe.shizuku.preference.PreferenceManager;

public class NaviVoicePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View view;
    private LinearLayout carSelect;
    private LinearLayout phoneSelect;
    private NaviVoiceCallBack naviVoiceCallBack;
    public interface NaviVoiceCallBack {
        void carVoice();
        void phoneVoice();
    }
    public NaviVoicePopupWindow(Context context) {
        super(context);
        mContext = context;
        view = View.inflate(context, R.layout.navi_setting_voice, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setOutsideTouchable(true);
        initView();
    }

    private void initView() {
        carSelect = view.findViewById(R.id.select_car);
        phoneSelect = view.findViewById(R.id.select_phone);
        carSelect.setOnClickListener(this);
        phoneSelect.setOnClickListener(this);
    }


    /**
     * x is only logged; the popup is placed at the right edge of the anchor's window, offset
     * vertically by y.
     */
    public void showAtLocationStart(View anchor, int x, int y) {
        L.e(" x="+x+"   y="+y);
        showAtLocation(anchor, Gravity.RIGHT, 0, y);
    }

    /**
     * Must be set before either choice is tapped, because onClick calls the callback directly.
     */
    public void setNaviNightCallBack(NaviVoiceCallBack naviVoiceCallBack) {
        this.naviVoiceCallBack=naviVoiceCallBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_car:
                // apply saves in the background; the popup is dismissed before the callback runs.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("mode", "DEVICE").apply();
                dismiss();
                naviVoiceCallBack.carVoice();
                break;
            case R.id.select_phone:
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("mode", "PHONE").apply();
                dismiss();
                naviVoiceCallBack.phoneVoice();
                break;
        }
    }
}
