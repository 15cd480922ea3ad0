/*
 * Drives the login screens under Robolectric against the test server that the base class's post
 * helper reaches. The tests cover launch routing, the login choice, the rules page, phone login
 * with and without code verification, the password character filter and password recovery. Each
 * test starts an activity, fills EditTexts by id, clicks views and checks the class named by the
 * next started intent. AppConfig holds the login flag and the saved user, which tests set before
 * launching or check after logging in.
 */
package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.activity.AgreeRuleActivity;
import com.cyrono.ddyou.ui.newui.activity.GetPasswordActivity;
import com.cyrono.ddyou.ui.newui.activity.LoginPhoneActivity;
import com.cyrono.ddyou.ui.newui.activity.LoginSelectActivity;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.activity.RegisterPhoneActivity;
import com.cyrono.ddyou.ui.newui.activity.VerifyCodeActivity;
import com.cyrono.ddyou.ui.newui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginTest extends AppTestBase {

    /**
     * Polls nextStarted until it yields an intent, because logins go through the network and start
     * their next screen later. The one-element array lets the lambda keep the intent it found,
     * since a lambda may only capture effectively final locals. The poll consumes that intent, so
     * callers must use the returned one rather than call nextStarted again.
     */
    static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    /**
     * Only works for explicit intents: an intent with no component makes getComponent return null
     * and this line throw.
     */
    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Builds the intent the home screen would use and checks that it targets WelcomeActivity, so
     * the manifest's launcher entry is tested along with the routing.
     */
    private static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), target(launcher));
        return start(WelcomeActivity.class, launcher);
    }

    /**
     * Casts the view found by id to EditText, so the id must belong to an EditText.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // The launcher screen leads to the login choice when logged out, to the main screen when logged in.
    @Test
    public void startGoesToLoginChoiceOrMain() {
        // No login is set yet, so the welcome screen must route to the login choice and finish
        // itself.
        Activity welcome = launch();
        assertEquals(LoginSelectActivity.class.getName(), target(nextStarted(welcome)));
        assertTrue(welcome.isFinishing());

        // With the login flag set, a fresh launch must route to the main screen instead.
        AppConfig.setLogin(true);
        welcome = launch();
        assertEquals(MainActivity.class.getName(), target(nextStarted(welcome)));
        assertTrue(welcome.isFinishing());
    }

    // The login choice opens the login or the rules screen.
    @Test
    public void loginChoiceOpensLoginOrRules() {
        LoginSelectActivity select = start(LoginSelectActivity.class, new Intent());
        // Each click's intent is taken off by nextStarted, so the second check sees only the
        // register click's intent.
        select.findViewById(R.id.login_action).performClick();
        assertEquals(LoginPhoneActivity.class.getName(), target(nextStarted(select)));
        select.findViewById(R.id.register_action).performClick();
        assertEquals(AgreeRuleActivity.class.getName(), target(nextStarted(select)));
    }

    // The rules screen loads the rule page; agree opens registration, disagree closes.
    @Test
    public void agreeRuleShowsRulesThenRegistersOrCloses() throws Exception {
        AgreeRuleActivity rule = start(AgreeRuleActivity.class, new Intent());
        // The shadow WebView only records the last URL, so the page is fetched again over HTTP to
        // check that it holds the expected terms text.
        String url = shadowOf((WebView) rule.findViewById(R.id.agree_content)).getLastLoadedUrl();
        // try-with-resources closes the response and its body after reading.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("用戶條款"));
        }
        rule.findViewById(R.id.menu_agree).performClick();
        assertEquals(RegisterPhoneActivity.class.getName(), target(nextStarted(rule)));
        // Agreeing opens registration but keeps the rules screen; only disagreeing finishes it.
        assertFalse(rule.isFinishing());
        rule.findViewById(R.id.menu_unagree).performClick();
        assertTrue(rule.isFinishing());
    }

    // A registered phone and password log in, save the user and open the main screen.
    @Test
    public void loginOpensMainAndSavesUser() throws Exception {
        // The server account uses the full number with its +852 prefix, while the form takes only
        // the local part; the saved user must split it back into phonePre and phoneAfter.
        post("register", "phone", "+85261234567", "name", "Amy", "password", "abc123", "region", "0");
        LoginPhoneActivity login = start(LoginPhoneActivity.class, new Intent());
        fill(login, R.id.editor_phone, "61234567");
        fill(login, R.id.editor_password, "abc123");
        login.findViewById(R.id.login_action).performClick();
        assertEquals(MainActivity.class.getName(), target(awaitStarted(login)));
        assertTrue(AppConfig.hasLogin());
        UserEntity user = AppConfig.getUserInfo();
        assertEquals("+852", user.phonePre);
        assertEquals("61234567", user.phoneAfter);
        assertEquals("abc123", user.passWord);
        assertEquals("Amy", user.name);
        // Calling the points endpoint with the saved userId and loginKey and getting result 1.0
        // shows the saved key is one the server accepts.
        assertEquals(1.0, post("user/integral", "userId", user.userId, "loginKey", user.loginKey).get("result"));
    }

    // A phone other than the saved one is verified by a code first; the saved phone logs in directly.
    @Test
    public void newPhoneVerifiesFirstSavedPhoneLogsInDirectly() throws Exception {
        // loginNewUser saves a logged-in user with this phone; clearing the flag and the password
        // then gives a logged-out state that still remembers the phone, which the form fills in.
        loginNewUser("61111111");
        post("register", "phone", "+85262222222", "name", "Bob", "password", "pw2", "region", "0");
        AppConfig.setLogin(false);
        AppConfig.setPassWord("");
        LoginPhoneActivity login = start(LoginPhoneActivity.class, new Intent());
        assertEquals("61111111", ((EditText) login.findViewById(R.id.editor_phone)).getText().toString());

        fill(login, R.id.editor_phone, "62222222");
        fill(login, R.id.editor_password, "pw2");
        login.findViewById(R.id.login_action).performClick();
        // A phone other than the remembered one must go to code verification, not straight to the
        // main screen.
        assertEquals(VerifyCodeActivity.class.getName(), target(awaitStarted(login)));

        fill(login, R.id.editor_phone, "61111111");
        // pw1 is the password loginNewUser registers, which the expired-login test in
        // MainScreenTest also uses.
        fill(login, R.id.editor_password, "pw1");
        login.findViewById(R.id.login_action).performClick();
        assertEquals(MainActivity.class.getName(), target(awaitStarted(login)));
        assertTrue(AppConfig.hasLogin());
    }

    // A password character outside letters and digits is dropped with a toast.
    @Test
    public void passwordFilterDropsOtherCharacters() {
        Activity login = start(LoginPhoneActivity.class, new Intent());
        Activity register = start(RegisterPhoneActivity.class, new Intent());
        // The same filter is checked on the login password and on both registration password
        // fields.
        EditText[] editors = {login.findViewById(R.id.editor_password),
                register.findViewById(R.id.editor_password), register.findViewById(R.id.editor_confirm)};
        for (EditText editor : editors) {
            // Resetting per editor makes the toast checks below see only toasts from this editor.
            ShadowToast.reset();
            editor.setText("aB1");
            assertNull(ShadowToast.getTextOfLatestToast());
            // Appending "#" to "aB1" must leave "aB1" and raise the warning toast.
            editor.append("#");
            assertEquals("aB1", editor.getText().toString());
            assertEquals("密碼只可包含英文字母和數字", ShadowToast.getTextOfLatestToast());
            // one pasted inside the text with letters after it: only it goes
            editor.getText().insert(1, "#x");
            // "a" + "#x" + "B1" would be "a#xB1"; only the '#' is removed, giving "axB1".
            assertEquals("axB1", editor.getText().toString());
        }
    }

    // A known phone gets a new password sent and the screen closes; only the new one logs in. An unknown phone fails.
    @Test
    public void getPasswordForKnownAndUnknownPhone() throws Exception {
        post("register", "phone", "+85261234567", "name", "Amy", "password", "abc123", "region", "0");
        GetPasswordActivity known = start(GetPasswordActivity.class, new Intent());
        fill(known, R.id.editor_phone, "61234567");
        // The test server prints the generated password to standard output, so output is
        // redirected into a UTF-8 buffer with autoflush to capture it.
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true, "UTF-8"));
        try {
            known.findViewById(R.id.send_action).performClick();
            waitUntil(known::isFinishing);
        } finally {
            // Restored in finally so a failing wait does not leave output redirected for later
            // tests.
            System.setOut(out);
        }
        assertEquals("獲取成功", ShadowToast.getTextOfLatestToast());
        // Captures the alphanumeric password printed after the full phone number; the assertion
        // message shows the captured output when it is not found.
        Matcher password = Pattern.compile("new password for \\+85261234567: ([A-Za-z0-9]+)").matcher(sent.toString("UTF-8"));
        assertTrue(sent.toString("UTF-8"), password.find());
        // After recovery the old password must be refused (result 0.0) and only the new one
        // accepted (1.0).
        assertEquals(0.0, post("login", "phone", "+85261234567", "password", "abc123").get("result"));
        assertEquals(1.0, post("login", "phone", "+85261234567", "password", password.group(1)).get("result"));

        GetPasswordActivity unknown = start(GetPasswordActivity.class, new Intent());
        fill(unknown, R.id.editor_phone, "69999999");
        unknown.findViewById(R.id.send_action).performClick();
        // An unknown phone only shows the failure toast; the screen must stay open.
        waitUntil(() -> "獲取失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }
}
