/*
 * Exercises LoginActivity's SMS sign-in against a BackendServer started for each test. requestCode
 * enters a phone number and taps send, then waits until the server holds a code for that number
 * and the button shows its countdown text. The success test reads that code back from the server,
 * signs in, and checks the stored tokens, the result code and the start of MainActivity. The
 * refusal test checks that a short number is stopped before any request, and that a wrong code
 * leaves the screen, its inputs and the stored token as they were.
 */
package com.iflytek.cyber.car.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone number and SMS code against the stand-in server, as the guide opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Eleven digits; the refusal test cuts it to seven to raise the phone-number error.
     */
    private static final String PHONE = "13912345678";

    private Application app;
    private BackendServer server;
    private LoginActivity login;
    private EditText phone;
    private EditText code;
    private Button sendCode;
    private Button signIn;

    @Before
    public void openLogin() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        phone = login.findViewById(R.id.edit_name);
        code = login.findViewById(R.id.edit_password);
        sendCode = login.findViewById(R.id.btn_send_code);
        signIn = login.findViewById(R.id.btn_login);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Replies arrive on OkHttp's threads and are handed to the main looper. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times with 20 ms sleeps, about six seconds in all, idling the main
        // looper each round so replies posted from OkHttp threads get to run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop; on a timeout the message lists every request the server
        // received.
        assertTrue(server.requests().toString(), condition.getAsBoolean());
    }

    private void requestCode() throws InterruptedException {
        phone.setText(PHONE);
        sendCode.performClick();
        // Both halves matter: the server side proves the request arrived, and the button text
        // proves the reply reached the UI and the countdown began.
        waitFor(() -> server.captchaFor(PHONE) != null && sendCode.getText().toString().endsWith("秒后重新获取"));
    }

    @Test
    public void smsCodeLogsInStoresTheTokensAndOpensTheMainScreen() throws Exception {
        requestCode();
        // The send button stays disabled while the countdown runs.
        assertFalse(sendCode.isEnabled());
        // Moves the main looper's clock 60 seconds ahead, which ends the countdown and brings back
        // the button's label and enabled state.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(sendCode.isEnabled());
        assertEquals(login.getString(R.string.send_verify_code), sendCode.getText().toString());

        // Enters the code the server issued; filling it in is enough to enable the sign-in button.
        code.setText(server.captchaFor(PHONE));
        assertTrue(signIn.isEnabled());
        signIn.performClick();
        waitFor(login::isFinishing);

        String token = PreferenceManager.getString(app, PreferenceManager.KEY_ACCESS_TOKEN);
        assertNotNull(token);
        assertEquals(PHONE, PreferenceManager.getString(app, PreferenceManager.KEY_USERNAME));
        // The default is true, so reading false proves the login wrote the flag and it is not just
        // absent.
        assertFalse(PreferenceManager.getBoolean(app, PreferenceManager.KEY_FIRST_ENTER, true));
        // The refresh token must appear in both stores: in PreferenceManager and in the
        // shared-preferences file named by preference_file_key.
        assertEquals(PreferenceManager.getString(app, PreferenceManager.KEY_REFRESH_TOKEN),
                app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .getString(app.getString(R.string.preference_refresh_token), null));
        // The activity both sets a success result for its caller and starts MainActivity.
        assertEquals(LoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the token works for the user's own requests
        assertEquals(200, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "/user/info").header("Authorization", "Bearer " + token).build())
                .execute().code());
    }

    @Test
    public void badPhoneNumberOrCodeIsRefusedWithAMessage() throws Exception {
        phone.setText("1391234");
        sendCode.performClick();
        // Checked locally: the error is set on the field and the server receives no request at
        // all.
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        assertTrue(server.requests().isEmpty());

        requestCode();
        String right = server.captchaFor(PHONE);
        // Picks a code sure to differ from the issued one: 000000, or 111111 when 000000 was the
        // code issued.
        code.setText(right.equals("000000") ? "111111" : "000000");
        signIn.performClick();
        // Waits for any toast instead of a fixed text; only its being non-empty is checked.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertFalse(login.isFinishing());
        // After the failed attempt the inputs and the sign-in button are usable again for a retry.
        assertTrue(phone.isEnabled() && code.isEnabled() && signIn.isEnabled());
        assertNull(PreferenceManager.getString(app, PreferenceManager.KEY_ACCESS_TOKEN));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
