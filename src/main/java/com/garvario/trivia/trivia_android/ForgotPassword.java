/*
 * Last step of a password reset: the user types a new password twice, and when both entries match
 * it is sent with the phone number from the launching intent. Each submit builds a fresh Retrofit
 * client into apiService and then calls requestPasswordReset. That method runs the request on an
 * IO thread and handles the reply on the main thread. One exact success reply opens a
 * non-cancelable dialog whose button moves to the login screen with the task cleared. Any other
 * reply is shown as a toast, and a failed request shows a generic toast.
 */
package com.garvario.trivia.trivia_android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;

import io.reactivex.Observer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ForgotPassword extends AppCompatActivity {

    EditText newPasswordField, confirmPasswordField;
    Button changeButton;

    /**
     * Hold the last typed values; both are overwritten on every click of the change button.
     */
    private String newPassword = "", confirmPassword = "";

    /**
     * Assigned in initApiAndReset just before use, so requestPasswordReset must not run before
     * that method has set it.
     */
    Retrofit apiService;

    private void requestPasswordReset(String phoneNumber, String password) {
        // The request is subscribed on the IO scheduler and observed on the main thread, so onNext
        // and onError can safely show toasts and dialogs.
        apiService.create(APIInterface.class)
                .sendCreateNewPasswordRequest(phoneNumber, password)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getApplicationContext(), "Request failed.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(String s) {
                        Log.i("res class ", s);
                        // Only this exact text counts as success; any other reply text is shown to
                        // the user as it came.
                        if (s.equals("New Password Updated!")) {
                            // The dialog shows a fixed message rather than the server's reply
                            // text.
                            showSuccessDialog("\u09aa\u09be\u09b8\u0993\u09af\u09bc\u09be\u09b0\u09cd\u09a1 \u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09af\u09bc\u09c7\u099b\u09c7");
                        } else {
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void initApiAndReset(String phoneNumber, String password) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The interceptor rebuilds each request with its original method and body and passes it on
        // down the chain.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                Request original = chain.request();

                Request.Builder builder = original.newBuilder();

                builder.method(original.method(), original.body());
                return chain.proceed(builder.build());
            }
        });
        OkHttpClient client = httpClient.build();
        // A lenient Gson accepts loosely formed JSON, such as unquoted strings, instead of
        // failing.
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().create();
        // Converter factories are tried in the order they were added, so the scalars converter
        // reads String replies as plain text before Gson is consulted. The RxJava2 adapter lets
        // the API methods return Observables.
        apiService = new Retrofit.Builder()
                .baseUrl("https://prod-user.service.example/api/v2/user/")
                .client(client)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        requestPasswordReset(phoneNumber, password);
    }

    private void showSuccessDialog(String message) {

        // The reply can arrive after the activity has started finishing; in that case no dialog is
        // built.
        if (!isFinishing()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.toast_dialogbox);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            // Non-cancelable, so only the okay button closes the dialog.
            dialog.setCancelable(false);
            dialog.show();
            Button okayBtn = (Button) dialog.findViewById(R.id.toastConfirmBtn);
            Button cancelBtn = (Button) dialog.findViewById(R.id.toastCancelBtn);
            TextView warningMessage = (TextView) dialog.findViewById(R.id.warningmessage);
            warningMessage.setText(message);
            okayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the login screen with the task cleared, then dismisses the dialog.
                    Intent nextActivity = new Intent(getBaseContext(), LoginActivity.class);
                    nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextActivity);
                    dialog.dismiss();
                }
            });
        }
    }


    public void setupChangeButton() {
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPassword = newPasswordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();

                // The comparison is exact and case-sensitive; two empty fields are equal and also
                // pass.
                if (newPassword.equals(confirmPassword)) {
                    String phoneNumberString = getIntent().getStringExtra("phone_number");
                    initApiAndReset(phoneNumberString, newPassword);
                } else {
                    // On a mismatch both fields show the error and nothing is sent.
                    newPasswordField.setError("Password Not Matched");
                    confirmPasswordField.setError("Password Not Matched");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first, then the view lookups, then the listener, which reads those fields on
        // click.
        setContentView(R.layout.activity_forgot_password);

        newPasswordField = (EditText) findViewById(R.id.forgotNewPassTv);
        confirmPasswordField = (EditText) findViewById(R.id.confForgotNewPassTV);

        changeButton = (Button) findViewById(R.id.forgotPassChangeBtn);

        setupChangeButton();
    }
}
