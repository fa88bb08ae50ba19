/*
 * Settings screen offering a language toggle, a change-password dialog, logout and the app
 * version. onCreate loads the saved language and the first stored user's id, then wires the three
 * click handlers. The change-password dialog is one Dialog object reused on each open; its fields
 * and buttons are looked up again every time, and its confirm posts a form body through PostTask.
 * Logout clears the user table, the session flag and saved preferences before a non-cancellable
 * dialog sends the user to LoginActivity.
 */
package com.garvario.trivia.trivia_android;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garvario.trivia.trivia_android.database.LoginSessionPrefs;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.database.UserRecord;
import com.garvario.trivia.trivia_android.network.PostTask;
import com.garvario.trivia.trivia_android.prefs.LanguagePrefs;
import com.garvario.trivia.trivia_android.utils.AppVersionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SettingsMenu extends AppCompatActivity {

    private Button languageButton;
    private TextView changePasswordView;
    private TextView logoutView;
    private TextView appVersionView;

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    private String userId = "";
    /**
     * Assigned at logout, where it marks the session as logged out.
     */
    private LoginSessionPrefs userSession;
    Dialog passwordDialog;

    /**
     * Target of the change-password form post.
     */
    public String changePasswordUrl = "https://prod-user.trivia-host.example/api/v2/user/change-password";
    String language = "";

    /**
     * Backs the language toggle: read in onCreate and written on each toggle.
     */
    private LanguagePrefs settingsStore;

    private void saveLanguage(String language) {
        settingsStore.setLanguage(language);
    }

    /**
     * URL-encodes a form value as UTF-8, so "a&b=c" becomes "a%26b%3Dc" and cannot split the post
     * body. Java always supports UTF-8, so the exception path is not expected to run.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void clearSavedData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Wipes every key in the default preferences.
        prefs.edit().clear().apply();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Written after the clear, so this flag holds "0" once logout finishes.
        editor.putString("saveBankDataflag", "0");
        editor.apply();

        LanguagePrefs languagePrefs = new LanguagePrefs(getApplicationContext());
        // The language choice lives in LanguagePrefs and needs its own clear.
        languagePrefs.clear();
    }

    private void showLogoutDialog(String message) {
        final Dialog dialogbox = new Dialog(this);
        dialogbox.setContentView(R.layout.toast_dialogbox);
        dialogbox.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogbox.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Not cancellable, so Back or a tap outside cannot close it.
        dialogbox.setCancelable(false);
        dialogbox.show();

        Button confirmBtn = (Button) dialogbox.findViewById(R.id.toastConfirmBtn);
        Button cancelBtn = (Button) dialogbox.findViewById(R.id.toastCancelBtn);

        TextView messagetv = (TextView) dialogbox.findViewById(R.id.warningmessage);
        messagetv.setText(message);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                // These flags start LoginActivity in a new task and drop the existing activities,
                // so Back cannot return to the logged-out settings; finish() also ends this
                // screen.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();
                dialogbox.dismiss();
            }
        });
    }

    public void setupCancelButton() {
        Button cancel = (Button) passwordDialog.findViewById(R.id.passcancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
            }
        });
    }

    public void setupChangePasswordButton() {
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setContentView inflates new views on each open, so the fields below must be
                // looked up again; references from an earlier open point at discarded views.
                passwordDialog.setContentView(R.layout.change_password_dialog);
                passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                passwordDialog.show();

                // bind the dialog's input fields
                oldPasswordInput = (EditText) passwordDialog.findViewById(R.id.dboldpass);
                newPasswordInput = (EditText) passwordDialog.findViewById(R.id.dbnewpass);
                confirmPasswordInput = (EditText) passwordDialog.findViewById(R.id.dbcnewpass);

                // Listeners go on the buttons of the freshly inflated layout, which is why they
                // are set up on every open.
                setupCancelButton();  // then cancel button at dialog
                setupConfirmPasswordButton();   // then confirm password at dialog
            }
        });
    }

    public void setupLanguageButton() {
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the button's own label: "EN" switches to "BN", and any other label,
                // "BN" included, switches to "EN".
                String sp = languageButton.getText().toString();
                String fblang = "";
                if (sp.equals("EN")) {
                    languageButton.setText("BN");
                    fblang = "BN";
                } else {
                    languageButton.setText("EN");
                    fblang = "EN";
                }
                saveLanguage(fblang);
            }
        });
    }

    public void setupLogoutButton() {
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users, session flag and preferences are all cleared before the dialog appears,
                // so logout has taken effect before the user confirms.
                new DatabaseAccess(getApplicationContext()).clearUsers();
                userSession = new LoginSessionPrefs(getApplicationContext());
                userSession.setLoggedIn(false);

                DatabaseAccess databaseAccess = new DatabaseAccess(getApplicationContext());
                databaseAccess.clearUsers();
                clearSavedData();

                String dialogMessage = "\u09b2\u0997\u0986\u0989\u099f \u09b8\u09ab\u09b2"; // "logout successful"
                showLogoutDialog(dialogMessage);
            }
        });
    }

    public void setupConfirmPasswordButton() {
        Button confirm = (Button) passwordDialog.findViewById(R.id.passconfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String oldPass = oldPasswordInput.getText().toString();
                String newPass = newPasswordInput.getText().toString();
                String newPassConfirm = confirmPasswordInput.getText().toString();

                // Rejects a new password that differs from its confirmation or is shorter than 3
                // characters: "ab" fails, "abc" passes if retyped the same. The old password is
                // not checked here, and all three fields are emptied on failure.
                if (!newPass.equals(newPassConfirm) || newPass.length() < 3) {
                    oldPasswordInput.setText("");
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    newPasswordInput.setError("Please confirm new password");
                    confirmPasswordInput.setError("Please confirm new password");
                    return;
                }

                // Joins key=value pairs with &, each value passed through formEncode.
                String postData = "user_id=" + formEncode(userId)
                        + "&old_password=" + formEncode(oldPass)
                        + "&new_password=" + formEncode(newPass);

                // The dialog closes at once; this screen neither waits for nor shows the server's
                // answer.
                new PostTask().execute(changePasswordUrl, postData);
                passwordDialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);

        languageButton = (Button) this.findViewById(R.id.languageBtn);
        changePasswordView = (TextView) this.findViewById(R.id.changePassword);
        logoutView = (TextView) this.findViewById(R.id.logout);
        // One dialog for the activity's lifetime, filled on demand by setupChangePasswordButton.
        passwordDialog = new Dialog(this);

        settingsStore = new LanguagePrefs(getApplicationContext());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        language = settingsStore.getLanguage();

        // user_id is read from the first stored user record
        DatabaseAccess databaseAccess = new DatabaseAccess(getApplicationContext());
        // Expects at least one stored user record: get(0) throws on an empty list, and the first
        // record's id is what change-password requests send.
        List<UserRecord> usersList = databaseAccess.getUsers();
        UserRecord user = usersList.get(0);
        userId = user.getUserId();
        final String tokenTxt = prefs.getString("token", "");

        // A missing or empty saved language shows "EN" on the button without saving it.
        if(language == null || language.equals("")) {
            language = "EN";
            languageButton.setText("EN");
        } else {
            languageButton.setText(settingsStore.getLanguage());
        }

        appVersionView = (TextView) this.findViewById(R.id.appVersionTV);
        String appVersionName = AppVersionUtils.getAppVersion(getApplicationContext());
        appVersionView.setText(appVersionName);

        setupLanguageButton();
        setupChangePasswordButton();
        setupLogoutButton();

    }
}
