/*
 * Runs sign-in by phone number and verification code: the user enters a number, requests a code,
 * then submits both to the login API through Retrofit. Text watchers on the two fields decide when
 * the login button is enabled and coloured. The
 * doingSendVerifyCode/sendVerifyCodeDone/resetVerifyCodeState and doingLogin/loginDone pairs swap
 * the buttons between a busy spinner and their idle look. A Handler-driven 60-step countdown keeps
 * the send-code button disabled between requests, and resetVerifyCodeState checks it so a failed
 * request does not re-enable the button mid-countdown. On success the tokens and username are
 * stored, MainActivity starts and this screen finishes.
 */
package com.iflytek.cyber.car.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.phone.KeyboardUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.model.user.VerifyCodeResp;
import com.iflytek.cyber.car.net.LoginCleaner;
import com.iflytek.cyber.car.net.api.LoginApi;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.StringUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.rich.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set as the result just before finish() on a successful login, so a caller that started this
     * screen for a result can detect that login completed.
     */
    public static final int RESULT_LOGIN_SUCCESS = 10001;
    private AppCompatEditText nameEdit;
    private AppCompatEditText pwdEdit;

    private Button sendCodeBtn;
    private Button loginBtn;
    private ImageView loginImage;
    private ImageView sendCodeImage;
    private TextView protocolText;
    /**
     * Shared by the send-code flow and resetVerifyCodeState, so isCounting always reflects the
     * countdown that is actually running.
     */
    private VerifyCodeHandler handler = new VerifyCodeHandler();

    /**
     * The focused field's background gets alpha 255 and an unfocused one gets 0.12 * 255 = 30.6,
     * which the int cast truncates to 30.
     */
    private View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) ->
            view.getBackground().setAlpha((int) ((hasFocus ? 1.0 : 0.12) * 0xFF));

    /**
     * Time of the last back press that showed the exit tip; it starts at 0, so the first press
     * always shows the tip instead of exiting.
     */
    private long clickTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入登录界面");
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_login);
        nameEdit = findViewById(R.id.edit_name);
        pwdEdit = findViewById(R.id.edit_password);
        sendCodeBtn = findViewById(R.id.btn_send_code);
        loginBtn = findViewById(R.id.btn_login);
        loginImage = findViewById(R.id.image_login);
        sendCodeImage = findViewById(R.id.send_code_image);
        protocolText = findViewById(R.id.text_protocol);

        addTextChangeListener();

        nameEdit.requestFocus();
        KeyboardUtils.openKeyboard(nameEdit);

        nameEdit.setOnFocusChangeListener(onFocusChangeListener);
        pwdEdit.setOnFocusChangeListener(onFocusChangeListener);
        // Login starts disabled and greyed (0x57 black background); only the text watchers and
        // loginDone turn it blue and enabled again.
        loginBtn.setEnabled(false);
        loginBtn.setBackgroundColor(Color.argb(0x57, 0, 0, 0));
        loginBtn.setTextColor(Color.parseColor("#61000000"));
        // Prefills the number saved under "username" by a previous successful login; setSelection
        // puts the caret after it. setText fires the name watcher, but with an empty code field
        // the button stays disabled.
        String username = PreferenceManager.getString(this, "username");

        if (!TextUtils.isEmpty(username)) {
            nameEdit.setText(username);
            nameEdit.setSelection(username.length());
        }
        protocolText.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        // A null transformation method shows the label exactly as set, instead of applying the
        // button's default text transformation.
        sendCodeBtn.setTransformationMethod(null);
    }

    private void addTextChangeListener() {

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below 11 characters login is disabled; at exactly 11 it is enabled only if the
                // code field already has text. Longer input matches neither branch and leaves the
                // button as it was.
                int len = s.toString().length();
                if (len < 11) {
                    //置灰
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundColor(Color.argb(0x57, 0, 0, 0));
                    loginBtn.setTextColor(Color.parseColor("#61000000"));
                } else if (len == 11) {
                    if (pwdEdit.getText().length() > 0) {
                        //设置颜色
                        loginBtn.setEnabled(true);
                        loginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.button_blue_color));
                        loginBtn.setTextColor(Color.WHITE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int pwdLen = s.toString().length();
                // Only a code of exactly 6 characters enables login, whatever the number's length:
                // 5 or 7 characters grey it out, 6 turns it blue. Whichever field was edited last
                // decides the button state.
                if (pwdLen < 6 || pwdLen > 6) {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundColor(Color.argb(0x57, 0, 0, 0));
                    loginBtn.setTextColor(Color.parseColor("#61000000"));
                } else if (pwdLen == 6) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.button_blue_color));
                    loginBtn.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 正在获取验证码
     */
    private void doingSendVerifyCode() {
        // Replaces the send-code label with a 2dp spinner and disables the button, so a second
        // request cannot be sent while one is pending.
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(this);
        progressDrawable.setColorSchemeColors(getResources().getColor(R.color.blue_a200));
        progressDrawable.setStrokeWidth(ScreenUtils.dpToPx(2));
        sendCodeImage.setImageDrawable(progressDrawable);
        sendCodeBtn.setEnabled(false);
        sendCodeBtn.setText("");
        progressDrawable.start();
    }

    /**
     * 发送验证码结束
     */
    private void sendVerifyCodeDone() {
        // Starts the 60-second countdown; its first tick replaces the empty label with the seconds
        // left, and the spinner is cleared here.
        handler.sendEmptyMessage(VerifyCodeHandler.START_COUNT);
        sendCodeImage.setImageDrawable(null);
    }

    /**
     * 恢复验证码发送按钮的状态
     */
    private void resetVerifyCodeState() {
        // While a countdown runs, the button stays disabled and keeps its seconds label; otherwise
        // it is re-enabled with the default text.
        if (!handler.isCounting()) {
            sendCodeBtn.setEnabled(true);
            sendCodeBtn.setText(R.string.send_verify_code);
        } else {
            sendCodeBtn.setEnabled(false);
        }
        sendCodeImage.setImageDrawable(null);
    }

    /**
     * 正在登录
     */
    private void doingLogin() {
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(this);
        progressDrawable.setColorSchemeColors(getResources().getColor(R.color.blue_a200));
        progressDrawable.setStrokeWidth(ScreenUtils.dpToPx(2));
        loginImage.setImageDrawable(progressDrawable);
        // Both fields and both buttons stay locked until loginDone, so the inputs cannot change
        // while the request is in flight.
        nameEdit.setEnabled(false);
        pwdEdit.setEnabled(false);
        loginBtn.setEnabled(false);
        loginBtn.setBackgroundColor(Color.argb(0x57, 0, 0, 0));
        loginBtn.setTextColor(Color.parseColor("#61000000"));
        loginBtn.setText("");
        sendCodeBtn.setEnabled(false);
        progressDrawable.start();
    }

    /**
     * 登录结束
     */
    private void loginDone() {
        nameEdit.setEnabled(true);
        pwdEdit.setEnabled(true);
        // Re-enables login directly rather than re-running the watchers' length checks.
        loginBtn.setEnabled(true);
        loginBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.button_blue_color));
        loginBtn.setTextColor(Color.WHITE);
        // Goes through resetVerifyCodeState, so a running countdown keeps the send-code button
        // disabled.
        resetVerifyCodeState();
        loginBtn.setText(R.string.sign_in_or_sign_up);
        loginImage.setImageDrawable(null);
    }

    /**
     * 登录
     *
     * @param name 用户输入的手机号码
     * @param pwd  用户输入的验证码
     */
    private void login(String name, String pwd) {
        // The phone number is passed as both the first and the third argument. Retrofit on Android
        // delivers these callbacks on the main thread, so they can update views directly.
        CarApp.from(this).createApi(LoginApi.class).
                login(name, pwd, name).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(@NonNull Call<Token> call, @NonNull Response<Token> response) {
                if (response.isSuccessful()) {
                    //如果返回码正常，则跳转到主页面并关闭登录界面
                    if (isDestroyed()) {
                        return;
                    }
                    Token Body = response.body();

                    //把ACCESS_TOKEN存储到于本地
                    PreferenceManager.putString(LoginActivity.this, "access_token", Body.accessToken);
                    //把REFRESH_TOKEN存储到于本地
                    PreferenceManager.putString(LoginActivity.this, "refresh_token", Body.refreshToken);
                    // The number is read from the field at response time; the field was disabled
                    // during the request, so it still holds the submitted value.
                    PreferenceManager.putString(LoginActivity.this, "username", nameEdit.getText().toString());
                    PreferenceManager.putLong(LoginActivity.this, "expires_in", Body.expiresIn);
                    PreferenceManager.putLong(LoginActivity.this, "created_at", Body.createdAt);
                    //同时也将REFRESH_TOKEN存储到偏好文件中
                    getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                            .edit()
                            .putString(getResources().getString(R.string.preference_refresh_token), Body.refreshToken)
                            .apply();
                    // The form is restored before navigating away. The refresh token has now been
                    // written both through PreferenceManager and into the named preference file.
                    loginDone();
                    // 标记非第一次使用
                    PreferenceManager.putBoolean(LoginActivity.this, "first", false);
                    L.e("登录成功");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // Passes on the already_init flag this activity was started with, defaulting
                    // to false.
                    intent.putExtra("already_init", getIntent().getBooleanExtra("already_init", false));
                    startActivity(intent);
                    setResult(RESULT_LOGIN_SUCCESS);
                    finish();
                } else {
                    // For a non-2xx response, the HTTP status message is shown and the form is
                    // unlocked.
                    Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    loginDone();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Token> call, @NonNull Throwable t) {
                // A network or conversion failure shows a generic toast and unlocks the form.
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                loginDone();
            }
        });
    }

    /**
     * A successful response starts the countdown; any failure goes to sendVerifyCodeFailed, which
     * restores the button and returns focus to the number field.
     */
    private void getVerifyCode(String phone) {
        CarApp.from(this).createApi(LoginApi.class).getVerifyCode(phone).enqueue(new Callback<VerifyCodeResp>() {
            @Override
            public void onResponse(@NonNull Call<VerifyCodeResp> call, @NonNull Response<VerifyCodeResp> response) {
                L.e("返回内容:" + new Gson().toJson(response.body()));
                if (response.isSuccessful()) {
                    sendVerifyCodeDone();
                } else {
                    // For error responses, the error body is parsed as VerifyCodeResp to reuse the
                    // server's message. If the body is absent, cannot be parsed or has no message,
                    // the generic text is shown instead.
                    String errorMessage = null;
                    try {
                        if (response.errorBody() != null) {
                            VerifyCodeResp errorResp = new Gson().fromJson(response.errorBody().string(), VerifyCodeResp.class);
                            if (errorResp != null) {
                                errorMessage = errorResp.getMessage();
                            }
                        }
                    } catch (Exception e) {
                        L.e("解析错误内容失败:" + e.getMessage());
                    }
                    if (errorMessage != null) {
                        sendVerifyCodeFailed(errorMessage);
                    } else {
                        sendVerifyCodeFailed("请求获取验证码失败");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<VerifyCodeResp> call, @NonNull Throwable t) {
                sendVerifyCodeFailed("请求获取验证码失败");
            }
        });
    }

    /**
     * Counts down by sending messages to itself on the UI thread's looper, since it is created as
     * a field of the activity. START_COUNT sets 60 and queues CONTINUE_COUNT at once; each tick
     * decrements and requeues after 1000 ms. From 60 the label shows 59, 58 … 0, and the next tick
     * (count -1) stops counting and resets the button, about 60 s after start.
     */
    private class VerifyCodeHandler extends Handler {
        static final int START_COUNT = 1;
        static final int CONTINUE_COUNT = 2;
        static final int END_COUNT = 3;
        static final int DEFAULT_TIME_COUNT = 60;

        private int count = 0;
        private boolean counting = false;

        @SuppressLint("StringFormatMatches")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_COUNT:
                    count = DEFAULT_TIME_COUNT;
                    sendEmptyMessage(CONTINUE_COUNT);
                    // Setting the flag after queuing is fine, because the queued tick is handled
                    // only after this method returns on the same looper.
                    counting = true;
                    break;
                case CONTINUE_COUNT:
                    // Ticks that arrive after END_COUNT or after the countdown has finished are
                    // dropped.
                    if (!counting) {
                        return;
                    }
                    String countText = getString(R.string.verify_code_time_count);
                    count--;
                    if (count >= 0) {
                        sendCodeBtn.setText(String.format(countText, count));
                        sendEmptyMessageDelayed(CONTINUE_COUNT, 1000);
                    } else {
                        counting = false;
                        resetVerifyCodeState();
                        count = 0;
                    }
                    break;
                case END_COUNT:
                    // Stops the next tick from continuing, but leaves the button's state and label
                    // unchanged.
                    counting = false;
                    break;
            }
        }

        public boolean isCounting() {
            return counting;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                // Validation runs in order: empty number, then StringUtils.isMobile. Either
                // failure marks the field with an error and sends nothing.
                String phone = nameEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    nameEdit.setError(getString(R.string.phone_cannot_be_empty));
                    return;
                } else if (!StringUtils.isMobile(phone)) {
                    nameEdit.setError("请输入正确的手机号码");
                    return;
                }
                // The spinner appears before the request, and focus moves to the code field so the
                // code can be typed as soon as it arrives.
                doingSendVerifyCode();
                pwdEdit.requestFocus();
                getVerifyCode(phone);
                break;
            case R.id.btn_login:
                String name = nameEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    nameEdit.setError(getString(R.string.phone_cannot_be_empty));
                    return;
                } else if (!StringUtils.isMobile(name)) {
                    nameEdit.setError("请输入正确的手机号码");
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    pwdEdit.setError(getString(R.string.verify_code_cannot_be_empty));
                    return;
                }
                // Closes the search-history database and deletes its file through LoginCleaner
                // before every login attempt, whether or not the login succeeds.
                clearData();
                login(name, pwd);
                // Called after enqueue. Because the callback arrives later on the main thread,
                // loginDone can never run before this.
                doingLogin();
                break;
            case R.id.text_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }

    private void sendVerifyCodeFailed(String message) {
        resetVerifyCodeState();
        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().toString().length()); // 将光标移动到用户名文字的最后一位
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void clearData() {
        SearchHistoryOpenHelper.getInstance(this).close();
        LoginCleaner.deleteDbFile(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the handler does not touch views after destruction.
        handler.removeCallbacksAndMessages(null);

        SharedPreferences userInfoPreference = moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // When the default shared preferences hold no "userInfo" entry, the headset connection is
        // dropped as this screen goes away.
        if (!userInfoPreference.contains("userInfo")) {
            HeadsetChecker.disconnectDevice();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // Two back presses within 2000 ms end the process. Presses at 0 and 1500 ms exit; presses
        // at 0 and 2500 ms just show the tip twice.
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            Toast.makeText(this, R.string.exit_app_tips, Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }
}
