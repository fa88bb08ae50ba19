/*
 * Drives the account screens through their real views with Robolectric. Each test types into
 * EditTexts, clicks buttons, and then checks one of two things: the field error set by local
 * validation, or, after a server round trip, the toast, the next started activity's intent and the
 * stored preferences. The small helpers wrap view lookup and looper waits. start builds an
 * activity from an intent, so a test can hand one screen's outgoing intent to the next screen. The
 * tests rely on the base class resetting the backend to its seed before each test, so accounts and
 * ids begin the same every time.
 */
package com.garvario.trivia.trivia_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.database.LoginSessionPrefs;
import com.garvario.trivia.trivia_android.database.UserRecord;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Log-in, sign-up, phone verification and forgot password, against the backend stand-in. */
public class AccountTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * click listeners are set before a test types.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the error the screen set on the field, or null when validation did not flag it;
     * callers compare it with the exact message text.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Spins the main looper until the latest toast has exactly this text, because toasts that
     * follow a server reply only appear once the reply is delivered there. An earlier toast with
     * other text does not end the wait, and the wait times out after 10 s.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The default preferences of the test's Application, where the login flow is expected to write
     * access_token, token_type and user_id.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Months are zero-based, as in DatePickerDialog: (1999, 2, 5) selects 5 March 1999, which the
     * screen shows as 05/03/1999.
     */
    private static void pickBirthDate(SignUp signUp, int year, int month, int day) {
        click(signUp, R.id.et_birthdate);
        // The latest dialog is taken to be the picker that the click just opened, and it is cast
        // without a check.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button click is posted
    }

    @Test
    public void loginWithEmailStoresTokensAndUserThenOpensHome() {
        Intent next = logIn("rahim@example.com", "rahim123");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());

        Context app = RuntimeEnvironment.getApplication();
        // The access token must be non-empty and equal to what TokenPrefs reads, so one login
        // writes both stores.
        String access = prefs().getString("access_token", "");
        assertFalse(access.isEmpty());
        assertEquals(access, new TokenPrefs(app).getAccessToken());
        assertEquals("bearer", prefs().getString("token_type", ""));
        assertEquals("1", prefs().getString("user_id", ""));
        assertTrue(new LoginSessionPrefs(app).isLoggedIn());
        // The local database must hold exactly one user row, carrying the login name and the same
        // id as the preferences.
        List<UserRecord> users = new DatabaseAccess(app).getUsers();
        assertEquals(1, users.size());
        assertEquals("rahim@example.com", users.get(0).getUserName());
        assertEquals("1", users.get(0).getUserId());

        // once logged in, the login screen goes straight on to home
        LoginActivity again = start(LoginActivity.class, null);
        // The new LoginActivity gets no input, so the redirect shows that the screen decides from
        // the stored session alone.
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void loginRejectsBadInputLocallyAndShowsServerRefusal() {
        LoginActivity login = start(LoginActivity.class, null);
        View progress = login.findViewById(R.id.progressBar);

        // A username that is neither an email nor a mobile number is refused before any request,
        // with the error on the username field.
        type(login, R.id.et_username, "rahim");
        type(login, R.id.et_password, "rahim123");
        click(login, R.id.btn_submit);
        assertEquals("Please enter valid username", error(login, R.id.et_username));

        type(login, R.id.et_username, "01211000001"); // 012 is no Bangladeshi mobile prefix
        click(login, R.id.btn_submit);
        assertEquals("Please enter valid username", error(login, R.id.et_username));

        type(login, R.id.et_username, "01711000001");
        // A password made only of spaces counts as missing.
        type(login, R.id.et_password, "  ");
        click(login, R.id.btn_submit);
        assertEquals("Please enter password", error(login, R.id.et_password));
        assertEquals(View.GONE, progress.getVisibility()); // nothing was sent

        // A well-formed number with a wrong password passes local checks and reaches the server.
        // The refusal arrives as a toast, no screen opens and no access token is stored.
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_submit);
        waitForToast("Invalid username or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("access_token", ""));
    }

    @Test
    public void signUpWithPickedBirthDateStoresUserIdAndOpensVerification() {
        SignUp signUp = start(SignUp.class, null);
        click(signUp, R.id.ib_send);
        // Validation stops at the first bad field: with every field empty, only the full name is
        // flagged.
        assertEquals("Please enter full name", error(signUp, R.id.et_full_name));

        type(signUp, R.id.et_full_name, "Nadia Islam");
        // An address without a dotted domain gets the same message as a missing one.
        type(signUp, R.id.et_email, "nadia@example");
        click(signUp, R.id.ib_send);
        assertEquals("Please enter email", error(signUp, R.id.et_email));

        type(signUp, R.id.et_email, "nadia@example.com");
        type(signUp, R.id.et_password, "nadia123");
        // The birth date is checked before the password: with a valid password typed, the empty
        // date is still flagged.
        click(signUp, R.id.ib_send);
        assertEquals("Please enter birth of date", error(signUp, R.id.et_birthdate));

        pickBirthDate(signUp, 1999, 2, 5);
        assertEquals("05/03/1999", ((TextView) signUp.findViewById(R.id.et_birthdate)).getText().toString());

        // A single space counts as no password, while the date picked above stays set, so only the
        // password is flagged.
        type(signUp, R.id.et_password, " ");
        click(signUp, R.id.ib_send);
        assertEquals("Please enter password", error(signUp, R.id.et_password));

        type(signUp, R.id.et_password, "nadia123");
        click(signUp, R.id.ib_send);
        Intent next = nextStarted(signUp);
        assertEquals(MobileVerification.class.getName(), next.getComponent().getClassName());
        // The id of the new account, "4" after the seed reset, is stored as user_id.
        assertEquals("4", prefs().getString("user_id", ""));

        // the same email again: the server's reply is shown and nothing opens
        type(signUp, R.id.et_email, "rahim@example.com");
        click(signUp, R.id.ib_send);
        // The expected toast joins a fixed prefix and the server's message with no separator, so
        // the whole text must match exactly.
        waitForToast("\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u09ac\u09cd\u09af\u09b0\u09cd\u09a5 "
                + "\u09b9\u09df\u09c7\u099b\u09c7Email address already exists");
        assertNull(shadowOf(signUp).getNextStartedActivity());

        // before its phone is verified, the new account's login leads to verification
        next = logIn("nadia@example.com", "nadia123");
        assertEquals(MobileVerification.class.getName(), next.getComponent().getClassName());
        assertFalse(new LoginSessionPrefs(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void phoneVerificationWithOtpThenPhoneLogin() {
        SignUp signUp = start(SignUp.class, null);
        type(signUp, R.id.et_full_name, "Nadia Islam");
        type(signUp, R.id.et_email, "nadia@example.com");
        // Month 11 is December, giving 31 December 2001.
        pickBirthDate(signUp, 2001, 11, 31);
        type(signUp, R.id.et_password, "nadia123");
        click(signUp, R.id.ib_send);
        // The verification screen is started with the intent that SignUp produced, so it receives
        // whatever extras sign-up put on it.
        MobileVerification verify = start(MobileVerification.class, nextStarted(signUp));

        // Ten digits is one short of a local mobile number: the field is flagged and the button
        // stays enabled, so no request was made.
        type(verify, R.id.et_mobile_verification, "0171100000");
        click(verify, R.id.requOtpBtn);
        assertEquals("Not Valid Number", error(verify, R.id.et_mobile_verification));
        assertTrue(verify.findViewById(R.id.requOtpBtn).isEnabled());

        // The +88 country code is accepted and dropped: the toast shows the 11-digit local form.
        // The button stays disabled while the countdown runs.
        type(verify, R.id.et_mobile_verification, "+8801555000009");
        click(verify, R.id.requOtpBtn);
        assertFalse(verify.findViewById(R.id.requOtpBtn).isEnabled());
        waitForToast("Verification code sent to 01555000009");
        TextView counter = verify.findViewById(R.id.verificationCounterTv);
        // The remaining seconds vary from run to run, so only the form of the countdown text is
        // checked.
        assertTrue(counter.getText().toString().matches("Please wait for \\d+ seconds\\."));
        String otp = backend.otpFor("01555000009");

        // Picks a six-digit code that is sure to differ from the issued one: 111111 when the
        // issued code is 000000, otherwise 000000.
        type(verify, R.id.et_code, otp.equals("000000") ? "111111" : "000000");
        click(verify, R.id.otpVerifyBtn);
        waitForToast("Mobile Verification Failed");

        type(verify, R.id.et_code, otp);
        click(verify, R.id.otpVerifyBtn);
        // A correct code leads back to LoginActivity rather than straight to home.
        assertEquals(LoginActivity.class.getName(), nextStarted(verify).getComponent().getClassName());

        // the verified number now logs in
        assertEquals(HomeActivity.class.getName(), logIn("01555000009", "nadia123").getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSetsNewPasswordThatLogsIn() {
        ForgotPasswordVerification verify = start(ForgotPasswordVerification.class, null);
        // Five digits is not a full number, so the field is flagged before any request.
        type(verify, R.id.forgotPassNumTv, "01711");
        click(verify, R.id.forgotPassPinReqBtn);
        assertEquals("Please Enter Valid Number", error(verify, R.id.forgotPassNumTv));

        type(verify, R.id.forgotPassNumTv, "01711000001");
        click(verify, R.id.forgotPassPinReqBtn);
        assertFalse(verify.findViewById(R.id.forgotPassPinReqBtn).isEnabled());
        waitForToast("Verification code sent to 01711000001");
        type(verify, R.id.forgotPassPinTv, backend.otpFor("01711000001"));
        click(verify, R.id.forgotPassVerifyBtn);
        Intent next = nextStarted(verify);
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        // The verified number travels to the reset screen as the phone_number extra, and that
        // intent starts ForgotPassword below.
        assertEquals("01711000001", next.getStringExtra("phone_number"));

        ForgotPassword reset = start(ForgotPassword.class, next);
        type(reset, R.id.forgotNewPassTv, "fresh456");
        // The two new-password fields differ by one character, and the mismatch is flagged on the
        // confirmation field.
        type(reset, R.id.confForgotNewPassTV, "fresh457");
        click(reset, R.id.forgotPassChangeBtn);
        assertEquals("Password Not Matched", error(reset, R.id.confForgotNewPassTV));

        type(reset, R.id.confForgotNewPassTV, "fresh456");
        click(reset, R.id.forgotPassChangeBtn);
        // The success dialog only appears after the server's reply, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("\u09aa\u09be\u09b8\u0993\u09af\u09bc\u09be\u09b0\u09cd\u09a1 \u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                ((TextView) dialog.findViewById(R.id.warningmessage)).getText().toString());
        // Confirming the dialog both dismisses it and opens LoginActivity.
        dialog.findViewById(R.id.toastConfirmBtn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // The number reset in this test belongs to the account with this email, so the email now
        // logs in with the new password.
        assertEquals(HomeActivity.class.getName(), logIn("rahim@example.com", "fresh456").getComponent().getClassName());
    }
}
