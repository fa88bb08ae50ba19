/*
 * Asks the user to install a sponsor app in exchange for three extra lives. The install button
 * sets a static pending flag and opens the store page for the sponsor package. When the activity
 * resumes, a claim is posted with the stored user id if that package is installed, the flag is
 * set, and the reward is not yet recorded. An exact success reply marks the session as logged in
 * and the sponsor app as installed, then shows a dialog that leads to HomeActivity. Skip sets the
 * same two flags without claiming anything and goes straight to HomeActivity.
 */
package com.garvario.trivia.trivia_android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garvario.trivia.trivia_android.database.LoginSessionPrefs;
import com.garvario.trivia.trivia_android.model.FormParam;
import com.garvario.trivia.trivia_android.network.SendListTask;
import com.garvario.trivia.trivia_android.prefs.SponsorAppInstallPrefs;

import java.util.ArrayList;
import java.util.List;

public class SponsorAppDownload extends AppCompatActivity {

    /**
     * Both buttons are looked up in onCreate before their listeners are set.
     */
    Button installButton;
    Button skipButton;

    public TextView sponsorText;

    /**
     * Both preference stores are created at the end of onCreate and are ready when onResume first
     * runs.
     */
    private SponsorAppInstallPrefs sponsorPrefs;
    private LoginSessionPrefs sessionStore;

    // Set to 1 once the user has been sent to the store to install the sponsor app
    private static int pendingInstall = 0;

    /**
     * Scans every installed application for an exact package name match. On Android 11 and later,
     * this list only contains packages visible to this app.
     */
    private boolean hasSponsorAppInstalled() {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(getString(R.string.sponsorAppPackageName)))
                return true;
        }
        return false;
    }

    private void claimExtraLives() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When no user id is stored, the empty default is sent as the user_id field.
        final String user_id = sharedPreferences.getString("user_id", "");

        List<FormParam> list = new ArrayList<>();

        list.add(new FormParam("user_id", user_id));

        // The reply is handled in onPostExecute, on the main thread, so the screen is not held
        // while the request runs.
        SendListTask sendListTask = new SendListTask(list, "https://user.trivia.example/api/v2/user/get-three-life") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Only this exact reply counts as success, and any other text shows the failure
                // toast.
                if(result.equals("You have got three extra life")) {
                    sessionStore.setLoggedIn(true);
                    // Recording the install stops onResume from claiming the lives again.
                    sponsorPrefs.setSponsorAppInstalled(true);
                    showCongratsDialog();
                }
                else {
                    Toast.makeText(SponsorAppDownload.this, "Request failed", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Only exceptions thrown while starting the task reach this catch, and they show the same
        // toast as a rejected reply.
        try {
            sendListTask.execute();
        } catch (Exception e) {
            Toast.makeText(this, "Request failed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    public void setupInstallButton() {
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before leaving the screen so that returning here triggers the
                // install check in onResume. Being static, it lasts for the whole process but
                // resets to 0 if the process is restarted.
                pendingInstall = 1;
                String package_name = getString(R.string.sponsorAppPackageName);
                try {
                    // The market scheme opens the Play Store app, and if no app handles it, the
                    // same page opens as a web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                }
            }
        });
    }
    public void setupSkipButton(){
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping also marks the sponsor app as installed, so later resumes never make a
                // claim.
                sessionStore.setLoggedIn(true);
                sponsorPrefs.setSponsorAppInstalled(true);
                Intent intent = new Intent(getApplicationContext(),
                        HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
                // HomeActivity does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    public void showCongratsDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The view is inflated with a null parent because the dialog sets it as its content.
        final View congratsBox = LayoutInflater.from(this).inflate(R.layout.congrats_dialogbox, null);

        final TextView title = congratsBox.findViewById(R.id.title);
        final TextView message = congratsBox.findViewById(R.id.body_message);
        final ImageButton image = congratsBox.findViewById(R.id.image);

        title.setText("Congratulations");
        message.setText("You have got three extra life");
        image.setImageResource(R.drawable.ic_partyicon);

        // animations
        image.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_in));
        message.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_in));

        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Intent intent = new Intent(getApplicationContext(),
                        HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // The dialog cannot be dismissed by Back or an outside touch, so Ok is the only way out
        // and always leads to HomeActivity.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(congratsBox);
        dialogBuilder.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_app_download);

        installButton = (Button) findViewById(R.id.sponsorAppInstall);
        skipButton = (Button) findViewById(R.id.sponsorAppInstallskip);

        // Change text of the text view to refer to sponsor
        sponsorText = findViewById(R.id.sponsorTv);
        // The sponsor name is formatted into the string resource's placeholder.
        sponsorText.setText(String.format(getResources().getString(R.string.SponsorAppDownloadText), getResources().getString(R.string.sponsorName)));



        // Listeners are set before the preference stores exist, which works because clicks only
        // arrive after onCreate returns.
        setupInstallButton();
        setupSkipButton();

        sponsorPrefs = new SponsorAppInstallPrefs(getApplicationContext());
        sessionStore = new LoginSessionPrefs(getApplicationContext());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the store without installing fails the first check, and resuming after a
        // successful claim fails the last one. The package scan runs on every resume, because it
        // is evaluated first.
        if (hasSponsorAppInstalled() && SponsorAppDownload.pendingInstall == 1 && !sponsorPrefs.isSponsorAppInstalled())
            claimExtraLives();
    }
}
