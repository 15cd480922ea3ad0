package com.cyrono.ddyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.utils.PaperUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Starts the stand-in server for each test on 127.0.0.1:8071, where the pom's hosts file sends the app's hosts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start(8071);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void stopServer() {
        mServer.stop();
        PaperUtil.setExtraInfos(new ArrayList<>()); // Paper keeps its book open from one test to the next
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the stand-in server as the app would, and answers its JSON. */
    protected Map<?, ?> post(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url("https://127.0.0.1:8071/ddys/" + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), Map.class);
        }
    }

    /** Registers a user on the server and saves it as logged in, as LoginPhoneActivity does. */
    protected UserEntity loginNewUser(String phone) throws Exception {
        post("register", "phone", "+852" + phone, "name", "Tester", "password", "pw1", "region", "0");
        Map<?, ?> answer = post("login", "phone", "+852" + phone, "password", "pw1");
        UserEntity user = new Gson().fromJson(new Gson().toJson(answer), UserEntity.class);
        user.phonePre = "+852";
        user.phoneAfter = phone;
        user.passWord = "pw1";
        AppConfig.setUserInfo(user);
        AppConfig.setLogin(true);
        return user;
    }

    /** The server's item, as HttpAction fetches one to keep it locally. */
    protected InfoListBean.InfoBean fetchItem(String id) throws Exception {
        return new Gson().fromJson(new Gson().toJson(post("user/new/getInformationDetail",
                "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey(), "informationId", id)), InfoListBean.InfoBean.class);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a view tree shows, in order. */
    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
