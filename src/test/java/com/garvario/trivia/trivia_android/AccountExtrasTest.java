/*
 * Robolectric tests that drive account screens by clicks and check the toasts, dialogs, started
 * intents and shared preferences they leave behind. Replies come from the backend object inherited
 * from AppTest; slowNetwork holds it so a test can look at the screen before a reply lands, and
 * waitFor is given a condition for each result that arrives later. Tests that need a signed-in
 * user start with login, which asserts the sign-in leads to HomeActivity.
 */
package com.garvario.trivia.trivia_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;


import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Referral code, sponsor app, privacy policy and settings, against the backend stand-in. */
public class AccountExtrasTest extends AppTest {
    /**
     * The Robolectric application, so preferences read through it are the same files the
     * activities under test write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private void login(String user, String password) {
        assertEquals(HomeActivity.class.getName(), logIn(user, password).getComponent().getClassName());
    }

    /**
     * Fails unless the next activity started from 'from' is exactly 'to', and returns its intent
     * so a test can launch that screen.
     */
    private static Intent assertStarts(Activity from, Class<?> to) {
        Intent next = nextStarted(from);
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    /** A slow network: the stand-in answers nothing for a second and a half (its requests are served under its lock). */
    private void slowNetwork() throws InterruptedException {
        // Another thread takes the backend's monitor and sleeps 1500 ms while holding it; awaiting
        // the latch ensures the lock is already held when this method returns. Without the latch,
        // the next click could be served before that thread runs, and the checks that no dialog
        // exists yet would pass or fail by chance.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (backend) {
                held.countDown();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        held.await();
    }

    @Test
    public void referralCode() throws Exception {
        Intent start = new Intent(app, ApplyReferralCode.class).putExtra("phone_number", "01811000002");
        ApplyReferralCode screen = Robolectric.buildActivity(ApplyReferralCode.class, start).setup().get();
        EditText code = screen.findViewById(R.id.referralCodeTv);

        // Skip needs no code and goes straight to login.
        screen.findViewById(R.id.referralCodeSkipBtn).performClick();
        assertStarts(screen, LoginActivity.class);

        // The error is asserted straight after the click with no waiting, so this format is
        // rejected on the screen itself.
        code.setText("ABC123");
        screen.findViewById(R.id.referralCodeSubmitBtn).performClick();
        assertEquals("Invalid Referral Code", code.getError().toString());

        // This code is well formed, so the outcome comes from the reply and has to be waited for.
        code.setText("QsMNOSUCH");
        screen.findViewById(R.id.referralCodeSubmitBtn).performClick();
        waitFor(() -> ShadowToast.showedToast("Referral code not matched"));

        code.setText("QsMRAHIM1"); // Rahim's code (stubs/seed.json)
        // Held before the click so the click can return before any reply exists.
        slowNetwork();
        screen.findViewById(R.id.referralCodeSubmitBtn).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // the tap returned while the reply was on its way
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Congratulations", text(dialog, R.id.title));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarts(screen, LoginActivity.class);
    }

    @Test
    public void sponsorAppInstallClaimsThreeLives() throws Exception {
        login("karima@example.com", "karima123");
        ActivityController<SponsorAppDownload> controller = Robolectric.buildActivity(SponsorAppDownload.class).setup();
        SponsorAppDownload screen = controller.get();
        screen.findViewById(R.id.sponsorAppInstall).performClick();
        Intent store = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.sponsorapp", store.getDataString());

        // Adds a package under the sponsor's name to the shadow PackageManager, so the screen now
        // finds the app installed.
        PackageInfo sponsor = new PackageInfo();
        sponsor.packageName = "com.example.sponsorapp";
        shadowOf(app.getPackageManager()).installPackage(sponsor);
        slowNetwork();
        // Running the lifecycle back to resume makes the screen check again, as when the user
        // comes back from the store, and there it sees the install.
        controller.pause().stop().restart().start().resume();
        assertNull(ShadowDialog.getLatestDialog()); // back on the screen while the claim is on its way
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have got three extra life", text(dialog, R.id.body_message));
        // The flag is already set while the dialog shows, before its button is pressed.
        assertTrue(prefs("SponsorAppInstallflag").getBoolean("sponsorAppInstallFlag", false));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarts(screen, HomeActivity.class);
    }

    @Test
    public void sponsorAppSkipOpensHome() {
        SponsorAppDownload screen = Robolectric.buildActivity(SponsorAppDownload.class).setup().get();
        screen.findViewById(R.id.sponsorAppInstallskip).performClick();
        assertStarts(screen, HomeActivity.class);
        // Skipping sets both the install flag and the logged-in flag, with no login done in this
        // test.
        assertTrue(prefs("SponsorAppInstallflag").getBoolean("sponsorAppInstallFlag", false));
        assertTrue(prefs("mightyegg").getBoolean("isLoggedIn", false));
    }

    @Test
    public void privacyPolicyFromFriendsTab() {
        login("rahim@example.com", "rahim123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_add_menu);
        // The friends tab's content is not there right after the selection, so the test waits for
        // the legal link to exist before clicking it.
        waitFor(() -> home.findViewById(R.id.legal) != null);
        home.findViewById(R.id.legal).performClick();
        Intent next = assertStarts(home, PrivacyPolicyActivity.class);

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        TextView link = policy.findViewById(R.id.permissionTextView);
        // Only part of the link text is checked; the click must open the policy page as an
        // ACTION_VIEW intent.
        assertTrue(link.getText().toString().contains("our website"));
        link.performClick();
        Intent page = nextStarted(policy);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://trivia-site.example/policy.html", page.getDataString());
    }

    @Test
    public void settings() {
        login("rahim@example.com", "rahim123");
        SettingsMenu settings = Robolectric.buildActivity(SettingsMenu.class).setup().get();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.appVersionTV)).getText().toString());

        TextView language = settings.findViewById(R.id.languageBtn);
        assertEquals("EN", language.getText().toString());
        // One click turns EN into BN, and a fresh SettingsMenu also shows BN, so the choice is
        // stored and not only displayed.
        language.performClick();
        assertEquals("BN", language.getText().toString());
        SettingsMenu again = Robolectric.buildActivity(SettingsMenu.class).setup().get();
        assertEquals("BN", ((TextView) again.findViewById(R.id.languageBtn)).getText().toString());

        // A mismatched pair and a matching two-letter pair both get the same error, the
        // new-password field is cleared, and the dialog stays open.
        String[][] rejected = {{"abcd", "abce"}, {"ab", "ab"}};
        for (String[] pair : rejected) {
            Dialog dialog = changePassword(settings, "rahim123", pair[0], pair[1]);
            EditText newPassword = dialog.findViewById(R.id.dbnewpass);
            assertEquals("Please confirm new password", newPassword.getError().toString());
            assertEquals("", newPassword.getText().toString());
            assertTrue(dialog.isShowing());
        }
        // A wrong old password passes the checks on the screen and is refused by the reply, shown
        // as a toast.
        changePassword(settings, "wrong", "newpass", "newpass");
        waitFor(() -> "Old password does not match".equals(ShadowToast.getTextOfLatestToast()));
        changePassword(settings, "rahim123", "newpass", "newpass");
        waitFor(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));

        // The cleared state is checked before the dialog's confirm button is pressed, so logout
        // clears the users table, the login flag, the access token and the language prefs on the
        // first tap; confirming then opens login and finishes settings.
        settings.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("\u09b2\u0997\u0986\u0989\u099f \u09b8\u09ab\u09b2", text(dialog, R.id.warningmessage));
        assertTrue(new DatabaseAccess(app).getUsers().isEmpty());
        assertFalse(prefs("mightyegg").getBoolean("isLoggedIn", true));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("access_token", null));
        assertTrue(prefs("languageflag").getAll().isEmpty());
        dialog.findViewById(R.id.toastConfirmBtn).performClick();
        assertStarts(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
    }

    /**
     * Each call opens a new dialog through the settings button, fills the three fields and
     * submits; the dialog is returned for the caller's checks.
     */
    private static Dialog changePassword(SettingsMenu settings, String old, String password, String confirm) {
        settings.findViewById(R.id.changePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dboldpass)).setText(old);
        ((EditText) dialog.findViewById(R.id.dbnewpass)).setText(password);
        ((EditText) dialog.findViewById(R.id.dbcnewpass)).setText(confirm);
        dialog.findViewById(R.id.passconfirm).performClick();
        return dialog;
    }
}
