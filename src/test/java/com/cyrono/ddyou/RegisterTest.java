/*
 * Drives phone sign-up under Robolectric. RegisterPhoneActivity checks its form and starts
 * VerifyCodeActivity. The test hands the verify screen's result back by hand, and registration
 * then goes on to LoginPhoneActivity and from there to MainActivity. The helpers fill the register
 * form or the code field by view id, open a VerifyCodeActivity through its own showActivity
 * launcher, and build a code entity for one fixed phone number. start, nextStarted, post and
 * waitUntil come from AppTestBase; awaitStarted and target come from LoginTest.
 */
package com.cyrono.ddyou;

import static com.cyrono.ddyou.LoginTest.awaitStarted;
import static com.cyrono.ddyou.LoginTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.CodeEntity;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.newui.activity.LoginPhoneActivity;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.activity.RegisterPhoneActivity;
import com.cyrono.ddyou.ui.newui.activity.VerifyCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppTestBase {

    /**
     * Only sets the four fields by view id and leaves the register_action click to the caller, so
     * one form can be refilled and sent again, as the checks test does.
     */
    private static void fillForm(Activity register, String name, String phone, String password, String confirm) {
        ((EditText) register.findViewById(R.id.editor_name)).setText(name);
        ((EditText) register.findViewById(R.id.editor_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.editor_password)).setText(password);
        ((EditText) register.findViewById(R.id.editor_confirm)).setText(confirm);
    }

    /**
     * No confirm click follows, so the tests expect the screen to act on the text change alone.
     */
    private static void type(VerifyCodeActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.editor_code)).setText(code);
    }

    private static VerifyCodeActivity openVerify(CodeEntity sent) {
        // The host is a plain activity that exists only to call showActivity; the intent it starts
        // is then used to build the real verify screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyCodeActivity.showActivity(host, sent, 1);
        return start(VerifyCodeActivity.class, nextStarted(host));
    }

    private static CodeEntity sentCode(String code) {
        // Only phone and code are set; the resend test relies on the screen writing its new code
        // into this same object.
        CodeEntity sent = new CodeEntity();
        sent.phone = "+852 61234567";
        sent.code = code;
        return sent;
    }

    // A filled form sends a code; the right code registers, saves phone and password, and login follows by itself.
    @Test
    public void registerVerifiesThenLogsInByItself() throws Exception {
        RegisterPhoneActivity register = start(RegisterPhoneActivity.class, new Intent());
        fillForm(register, "Amy", "61234567", "abc123", "abc123");
        register.findViewById(R.id.register_action).performClick();
        // The verify intent carries the sent entity under code_entity, so typing that entity's
        // code is what makes verification pass.
        Intent verifyIntent = awaitStarted(register);
        assertEquals(VerifyCodeActivity.class.getName(), target(verifyIntent));

        VerifyCodeActivity verify = start(VerifyCodeActivity.class, verifyIntent);
        type(verify, ((CodeEntity) verifyIntent.getSerializableExtra("code_entity")).code);
        // Robolectric does not carry a result from one activity to another, so the verify screen's
        // result code and intent are passed to the register screen by hand; only after that does
        // it start login.
        shadowOf(register).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        Intent loginIntent = awaitStarted(register);
        assertEquals(LoginPhoneActivity.class.getName(), target(loginIntent));
        // Phone and password are already saved before login runs, with the number split into its
        // +852 prefix and the local part.
        UserEntity saved = AppConfig.getUserInfo();
        assertEquals("+852", saved.phonePre);
        assertEquals("61234567", saved.phoneAfter);
        assertEquals("abc123", saved.passWord);

        // Login is started from the register screen's own intent with no input, and it still
        // reaches MainActivity.
        LoginPhoneActivity login = start(LoginPhoneActivity.class, loginIntent);
        assertEquals(MainActivity.class.getName(), target(awaitStarted(login)));
        assertTrue(AppConfig.hasLogin());
        UserEntity user = AppConfig.getUserInfo();
        assertEquals("Amy", user.name);
        // The new account is also checked on the server: for this user id and login key,
        // user/integral must answer result 1, compared as the Double 1.0.
        assertEquals(1.0, post("user/integral", "userId", user.userId, "loginKey", user.loginKey).get("result"));
    }

    // Resend is possible only after the 60 s countdown; the resent code is the one that then closes with OK.
    @Test
    public void verifyResendsAfterCountdownAndTakesNewCode() {
        CodeEntity sent = sentCode("expired"); // never a server code, so only the resent one can pass
        VerifyCodeActivity verify = openVerify(sent);
        TextView retry = verify.findViewById(R.id.retry_action);
        // performClick returns false only when no click listener ran, so during the countdown the
        // retry view has no listener.
        assertFalse(retry.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62)); // 60 s plus Robolectric's frame-tick drift
        assertEquals("重新發送", retry.getText().toString());

        assertTrue(retry.performClick());
        // Only a six-digit value matches, which the sent value "expired" never does.
        waitUntil(() -> sent.code.matches("\\d{6}")); // the screen updates the code entity it was given
        // Resending restarts the countdown, so the label shows its 59 s text again instead of the
        // resend text.
        assertEquals("59 秒後可重新發送", retry.getText().toString());
        type(verify, sent.code);
        // RESULT_OK together with isFinishing shows that a matching code closes the screen with no
        // button press.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());
    }

    // A wrong six-digit code shows a toast, keeps the screen open and gives no result.
    @Test
    public void wrongCodeIsRejected() {
        // 135791 has the same six-digit form as the sent 135790 and differs only in its last
        // digit, yet the toast expected is still the format message.
        VerifyCodeActivity verify = openVerify(sentCode("135790"));
        type(verify, "135791");
        assertEquals("驗證碼格式錯誤", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        // RESULT_CANCELED is an activity's default result, so this shows setResult was never
        // called.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
    }

    // An empty name, phone or password, or a different confirm, shows its toast and sends nothing.
    @Test
    public void registerChecksStopBeforeSending() {
        RegisterPhoneActivity register = start(RegisterPhoneActivity.class, new Intent());
        // Each row holds name, phone, password and confirm, then the toast expected; each row
        // breaks one rule of an otherwise valid form.
        String[][] cases = {
                {"", "61234567", "abc123", "abc123", "請輸入名稱"},
                {"Amy", "", "abc123", "abc123", "請輸入電話號碼"},
                {"Amy", "61234567", "", "", "請輸入密碼"},
                {"Amy", "61234567", "abc123", "abc124", "兩次輸入的密碼不一致"}};
        // One screen serves every case, so any case that did send would leave the loading dialog
        // behind for the final check to find.
        for (String[] c : cases) {
            fillForm(register, c[0], c[1], c[2], c[3]);
            register.findViewById(R.id.register_action).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog()); // the loading dialog shows whenever a request goes out
    }
}
