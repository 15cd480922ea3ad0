/*
 * Robolectric tests of the account page opened from MainActivity. They log a user in, open the
 * page, and drive its name, password and logout dialogs by filling fields and clicking. They then
 * check the page text, the saved user record, toasts, and what a later server login returns.
 * Dialogs are taken from ShadowDialog's latest dialog. waitUntil is used after actions whose
 * effects arrive asynchronously.
 */
package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.activity.LoginPhoneActivity;
import com.cyrono.ddyou.ui.newui.activity.LoginSelectActivity;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.fragment.RootAccountFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AccountTest extends AppTestBase {
    /**
     * The local part of the number only. Requests to the server add "+852", while the saved
     * phoneAfter is expected to hold just this part.
     */
    private static final String PHONE = "91234567";

    private View openAccount(MainActivity main) {
        return MainPages.openPage(main, R.string.account_title, RootAccountFragment.class).getView();
    }

    /**
     * Clicks a row, then returns the newest dialog once it is showing. This assumes the click
     * opens a new dialog.
     */
    private static Dialog openDialog(View page, int row) {
        page.findViewById(row).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    // The page shows the user, renames, changes the password, logs out keeping only the phone.
    @Test
    public void accountShowsRenamesChangesPasswordAndLogsOut() throws Exception {
        // Registers Amy with password pw1 and region "1". The check below expects region 1 to
        // appear on the page as 澳門.
        post("register", "phone", "+852" + PHONE, "name", "Amy", "password", "pw1", "region", "1");
        loginNewUser(PHONE);
        MainActivity main = MainPages.openMain();
        View page = openAccount(main);
        assertEquals("Amy", text(page, R.id.personal_name));
        assertEquals("+852" + PHONE, text(page, R.id.personal_phone));
        assertEquals("澳門", text(page, R.id.personal_region));

        Dialog name = openDialog(page, R.id.name_container);
        assertEquals("Amy", ((EditText) name.findViewById(R.id.editor_name)).getText().toString());
        // The padded name must be saved as "Bella", which shows that the dialog trims input before
        // sending.
        fill(name, R.id.editor_name, " Bella ");
        name.findViewById(R.id.submit_action).performClick();
        waitUntil(() -> !name.isShowing());
        assertEquals("Bella", AppConfig.getName());
        assertEquals("Bella", text(page, R.id.personal_name));

        Dialog passwd = openDialog(page, R.id.password_container);
        // A wrong old password must produce the toast and leave the saved password at pw1.
        fill(passwd, R.id.editor_old, "wrong");
        fill(passwd, R.id.editor_new, "pw2");
        fill(passwd, R.id.editor_new_again, "pw2");
        passwd.findViewById(R.id.submit_action).performClick();
        waitUntil(() -> "舊密碼不正確".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("pw1", AppConfig.getUserInfo().passWord);
        // Only the old field is refilled. The new fields still hold pw2, which shows the dialog
        // stayed open and kept its input after the failure.
        fill(passwd, R.id.editor_old, "pw1");
        passwd.findViewById(R.id.submit_action).performClick();
        waitUntil(() -> !passwd.isShowing());
        assertEquals("pw2", AppConfig.getUserInfo().passWord);

        // The exit row opens ExitDialog. Its positive button performs the logout.
        AlertDialog exit = (AlertDialog) openDialog(page, R.id.exit_login);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !AppConfig.hasLogin());
        // Logout clears only the password; phoneAfter must still hold the number.
        assertEquals("", AppConfig.getUserInfo().passWord);
        assertEquals(PHONE, AppConfig.getUserInfo().phoneAfter);
        assertEquals(LoginSelectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The host must be finishing, because ExitDialog's closeAll ran after LoginSelectActivity
        // was started.
        assertTrue(main.isFinishing());

        // A fresh login screen must prefill the saved phone and, with the login flag off, must not
        // move on by itself. The sleep and waitUntil let any pending work run before the checks.
        LoginPhoneActivity login = start(LoginPhoneActivity.class, new Intent());
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.editor_phone)).getText().toString());
        assertNull(nextStarted(login));
        assertFalse(AppConfig.hasLogin());

        // A real login with pw2 returning Bella proves both edits reached the server, not just
        // local storage.
        Map<?, ?> server = post("login", "phone", "+852" + PHONE, "password", "pw2");
        assertEquals("Bella", server.get("name"));
    }

    // The dialogs refuse an empty name, an empty password field and mismatched new passwords.
    @Test
    public void editorDialogsRejectBadInputWithoutSending() throws Exception {
        // This user starts as Tester with password pw1, as the final server check confirms.
        loginNewUser(PHONE);
        View page = openAccount(MainPages.openMain());
        Dialog name = openDialog(page, R.id.name_container);
        // A name made only of spaces counts as empty, so the dialog stays open after the toast.
        fill(name, R.id.editor_name, "  ");
        name.findViewById(R.id.submit_action).performClick();
        assertEquals("請輸入名稱", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        name.dismiss();

        Dialog passwd = openDialog(page, R.id.password_container);
        // The repeat field is left empty to get the empty-password toast, then pw3 is entered to
        // trigger the mismatch toast.
        fill(passwd, R.id.editor_old, "pw1");
        fill(passwd, R.id.editor_new, "pw2");
        passwd.findViewById(R.id.submit_action).performClick();
        assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
        fill(passwd, R.id.editor_new_again, "pw3");
        passwd.findViewById(R.id.submit_action).performClick();
        assertEquals("兩次輸入的密碼不一致", ShadowToast.getTextOfLatestToast());
        // The pause lets any request that was wrongly sent finish before checking that nothing
        // changed.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertTrue(passwd.isShowing());
        assertEquals("pw1", AppConfig.getUserInfo().passWord);
        // The server still accepts pw1 under the old name, proving neither dialog sent anything.
        Map<?, ?> server = post("login", "phone", "+852" + PHONE, "password", "pw1");
        assertEquals("Tester", server.get("name"));
    }
}
