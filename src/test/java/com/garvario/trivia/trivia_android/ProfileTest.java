package com.garvario.trivia.trivia_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.garvario.trivia.trivia_android.connectaddress.PaymentFragment;
import com.garvario.trivia.trivia_android.connectaddress.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Jobs 16 and 17: the profile tab of HomeActivity (ProfileFragment) and the payment screen it opens (PaymentFragment). */
public class ProfileTest extends AppTest {

    private HomeActivity home;

    /** Logs Rahim in through LoginActivity, opens HomeActivity as it asks, and taps the profile tab. */
    private void openProfile() {
        Intent next = logIn("rahim@example.com", "rahim123");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        home.findViewById(R.id.action_profile).performClick();
        waitFor(() -> shown(R.id.profilenametv).equals("Rahim Uddin"));
    }

    private String shown(int id) {
        TextView view = home.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.warningmessage)).getText().toString();
    }

    private static Dialog waitForMessage(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.warningmessage) != null
                && message(ShadowDialog.getLatestDialog()).equals(text));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileIsFetchedKeptEditedAndHandsOff() throws Exception {
        openProfile();
        assertEquals("rahim@example.com", shown(R.id.profileemailtv));
        assertEquals("01711000001", shown(R.id.profilemobileTV));
        assertEquals("Dhaka", shown(R.id.profilelocationtv));
        assertEquals("1200.0", shown(R.id.profileBalanceTv));

        // kept: the next open shows the stored profile at once, with no reply awaited
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(home).getString("saveProfileDataFlag", ""));
        Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        click(R.id.action_profile);
        assertNotSame(first, home.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        assertEquals("Rahim Uddin", shown(R.id.profilenametv));
        assertEquals("01711000001", shown(R.id.profilemobileTV));

        // edit: a bad email is refused; the first completion earns the congratulations, the next one does not
        click(R.id.profileeditbtn);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dboxnametv)).setText("Rahim U");
        EditText email = edit.findViewById(R.id.dboxemailtv);
        email.setText("rahim-at-example");
        edit.findViewById(R.id.dboxupdatebtn).performClick();
        assertEquals("Please enter valid email", email.getError().toString());
        assertEquals("Rahim Uddin", shown(R.id.profilenametv));
        email.setText("rahim.u@example.com");
        edit.findViewById(R.id.dboxupdatebtn).performClick();
        waitForMessage("User information updated and you have got one extra life");
        waitFor(() -> shown(R.id.profileemailtv).equals("rahim.u@example.com"));
        assertEquals("Rahim U", shown(R.id.profilenametv));
        assertEquals(1, congratulations());
        click(R.id.profileeditbtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dboxupdatebtn).performClick();
        waitForMessage("User information updated");
        assertEquals(1, congratulations());

        // the picked image (the picker is a host: the test answers it) is uploaded and shown at 100x100
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.profile_image);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> "Profile image uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        ImageView image = home.findViewById(R.id.profile_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 100);

        // settings and Facebook sharing (a host: the intent the app starts stands for it) hand off to their activities
        while (shadowOf(home).getNextStartedActivity() != null) { }
        click(R.id.settingsbtn);
        assertEquals(SettingsMenu.class.getName(), nextStarted(home).getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // install-time grant
        click(R.id.profileShareBtn);
        Intent share = nextStarted(home);
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertEquals("Hi guys, I have win 1200.0 tk in BrainBuzz game", share
                .getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote"));
    }

    /** The balance the Live tab fetches outlives its view: the profile's saved copy shows it (Jamal's 1500.0 is held by no earlier test). */
    @Test
    public void liveTabLeftBeforeItsReplyStillFillsTheSavedProfileBalance() {
        Intent next = logIn("jamal@example.com", "jamal123");
        backend.hold("/api/v2/user/get-user-information/"); // the Live tab's (and profile's) user information comes late
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle(); // the token renewal's reply opens the start tab
        click(R.id.action_profile);
        backend.release();
        waitFor(() -> shown(R.id.profileBalanceTv).equals("1500.0"));
        settle(); // the replies to the Live tabs that are gone come too
        click(R.id.action_profile);
        assertEquals("1500.0", shown(R.id.profileBalanceTv));
    }

    @Test
    public void paymentNumberIsSavedThenCashOutUsesIt() {
        openProfile();
        // payment: empty and invalid numbers refused, a bkash number saved, the reply leads back to the profile
        click(R.id.bKash_acc_btn);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PaymentFragment);
        assertEquals("Rahim Uddin", shown(R.id.paymentNameTv));
        Spinner methods = home.findViewById(R.id.spinner);
        methods.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        EditText number = home.findViewById(R.id.nagadPhoneET);
        click(R.id.saveBtn);
        assertEquals("Please enter a number", number.getError().toString());
        number.setText("01211000001");
        click(R.id.saveBtn);
        assertEquals("Please check your number", number.getError().toString());
        number.setText("01711000001");
        click(R.id.saveBtn);
        waitForMessage("Payment information saved successfully").findViewById(R.id.toastConfirmBtn).performClick();
        waitFor(() -> shown(R.id.nagadTV).equals("Bkash : 01711000001"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment);

        // the payment screen is filled from the profile's numbers; choosing nagad shows its (empty) number
        click(R.id.bKash_acc_btn);
        methods = home.findViewById(R.id.spinner);
        assertEquals("bkash", methods.getSelectedItem());
        assertEquals("01711000001", shown(R.id.nagadPhoneET));
        methods.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", shown(R.id.nagadPhoneET));
        home.getSupportFragmentManager().popBackStackImmediate();

        // cash-out: empty, 100 or less, over the balance, then a valid amount by bKash
        click(R.id.cashoutBtn);
        assertEquals("ক্যাশ আউটের পরিমান লিখুন", ShadowToast.getTextOfLatestToast());
        type(R.id.cashoutET, "100");
        click(R.id.cashoutBtn);
        assertEquals("Make sure you have above BDT 100", message(ShadowDialog.getLatestDialog()));
        type(R.id.cashoutET, "1201");
        click(R.id.cashoutBtn);
        assertEquals("আপনার অ্যাকাউন্টে যথেষ্ট পরিমান টাকা নেই", message(ShadowDialog.getLatestDialog()));
        type(R.id.cashoutET, "150");
        click(R.id.cashoutBtn);
        Dialog cashout = ShadowDialog.getLatestDialog();
        ((RadioButton) cashout.findViewById(R.id.cashoutBkashRB)).setChecked(true);
        cashout.findViewById(R.id.cashoutConfirmBtn).performClick();
        waitForMessage("Your payment request of 150 BDT to bkash 01711000001 has been submitted");
        assertFalse(cashout.isShowing());

    }

    private static long congratulations() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.title) != null
                && ((TextView) d.findViewById(R.id.title)).getText().toString().equals("Congratulations")).count();
    }
}
