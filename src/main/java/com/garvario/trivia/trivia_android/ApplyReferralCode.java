/*
 * Screen where a user can enter a referral code or skip it; both paths end on LoginActivity with
 * the task cleared. The submit listener checks the code's format locally. It then posts the code,
 * with the phone number carried in the launching intent, through a SendListTask. That task's
 * reply, handled on the main thread, either opens a non-cancelable congratulations dialog or shows
 * a toast. onCreate must bind the three views before the setup methods run, because the listeners
 * read those fields when clicked.
 */
package com.garvario.trivia.trivia_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvario.trivia.trivia_android.model.FormParam;
import com.garvario.trivia.trivia_android.network.SendListTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ApplyReferralCode extends AppCompatActivity {

    EditText referralCodeField;
    Button submitButton;
    Button skipButton;
    /**
     * Endpoint the referral form is posted to; it is passed to SendListTask along with the form
     * parameters.
     */
    private String referralCodeUrl = "https://prod-user.service.example/api/v2/user/submit-promo-code";


    /**
     * Shared exit used by both the skip button and the dialog's Ok button.
     */
    private void skipReferral() {
        openLoginActivity();
    }

    private void openLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen cannot
        // return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private boolean isValidReferralCode(String code) {
        // The regex below already requires the QsM prefix, so this check only returns early on
        // empty input. Matching is case-sensitive and must cover the whole string: "QsM7ab"
        // passes, "qsm7ab" and "QsM-7" fail, and "QsM" alone passes because the tail may be empty.
        if (code.equals("")) {
            return false;
        }

        return Pattern.matches("^QsM[A-Za-z0-9]*$", code);
    }

    private void submitReferralCode(String phoneNumber, String referralCode) {
        Log.i("phone", phoneNumber + "\t" + referralCode);
        // Two form parameters, phone_number then referral_code, are handed to SendListTask
        // together with the endpoint.
        List<FormParam> params = new ArrayList<>();
        FormParam phone = new FormParam("phone_number", phoneNumber);
        FormParam refcode = new FormParam("referral_code", referralCode);
        params.add(phone);
        params.add(refcode);
        // The reply is handled in onPostExecute, on the main thread, so the screen is not held
        // while the request runs.
        SendListTask sendListTask = new SendListTask(params, referralCodeUrl) {
            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                Log.i("res", res);
                // Only these two exact reply strings change what the user sees; any other reply is
                // just logged and the screen stays as it is.
                if (res.equals("Referral Code Added")) {
                    showCongratulationsDialog();
                } else if (res.equals("Referral Code Not Found")) {
                    Toast.makeText(ApplyReferralCode.this, "Referral code not matched", Toast.LENGTH_SHORT).show();
                }
            }
        };
        sendListTask.execute();
    }

    public void setupSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String referralCodeText = referralCodeField.getText().toString();
                // The phone number is not typed on this screen; it comes from the launching
                // intent's phone_number extra.
                String phoneNumberText = getIntent().getStringExtra("phone_number");

                if (isValidReferralCode(referralCodeText)) {
                    submitReferralCode(phoneNumberText, referralCodeText);
                } else {
                    // A code that fails the format check sends no request and only marks the field
                    // with an error.
                    referralCodeField.setError("Invalid Referral Code");
                }
            }
        });
    }

    public void setupSkipButton(){
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                skipReferral();
            }
        });
    }

    /**
     * Builds the success dialog from the congrats layout; its Ok button leads to the login screen
     * through skipReferral.
     */
    public void showCongratulationsDialog () {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.congrats_dialogbox, null);

        TextView title = (TextView) promptsView.findViewById(R.id.title);
        TextView body = (TextView) promptsView.findViewById(R.id.body_message);

        ImageButton image = (ImageButton) promptsView.findViewById(R.id.image);

        title.setText("Congratulations");
        body.setText("You have got one extra eraser. Your promo code will be activated after playing one match.");
        image.setImageResource(com.garvario.trivia.trivia_android.R.drawable.partyicon);

        // The animations are attached to the views before the dialog is shown.
        image.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_in));
        body.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_in));

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                skipReferral();
            }
        });

        // Non-cancelable: Back and outside touches do not close the dialog, so Ok is the only way
        // forward.
        alertDialog.setCancelable(false);
        alertDialog.setView(promptsView);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, and the views must be found before the setup
        // calls that attach their listeners.
        setContentView(R.layout.activity_apply_promo_code);

        referralCodeField = (EditText) findViewById(R.id.referralCodeTv);

        submitButton = (Button) findViewById(R.id.referralCodeSubmitBtn);
        skipButton = (Button) findViewById(R.id.referralCodeSkipBtn);

        setupSubmitButton();
        setupSkipButton();

    }
}
