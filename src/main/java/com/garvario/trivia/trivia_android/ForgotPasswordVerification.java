/*
 * First step of a password reset: the user enters a phone number, asks for a one-time code, then
 * submits the code for checking. The resend button validates the number, builds a client for the
 * SMS base URL and calls requestOtp. The verify button builds a client for the user base URL and
 * calls verifyOtp. Both builder methods assign the shared apiService field right before the
 * request that uses it. Requesting a code locks the resend button behind a 31-second countdown. An
 * OTP Matched reply opens ForgotPassword with the phone number and clears the task.
 */
package com.garvario.trivia.trivia_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.util.regex.Pattern;

public class ForgotPasswordVerification extends AppCompatActivity {

    Retrofit apiService;
    EditText phoneField, otpField;
    TextView countdownText;
    Button verifyButton, resendButton;

    /**
     * Updated from the fields on each click; the reply handlers use the method parameters rather
     * than these fields.
     */
    private String phoneNumber = "", otp = "";

    private void requestOtp(String phoneNumber) {
        // The button is locked and the countdown started before the request is made, so even a
        // failed request must wait out the countdown before a retry.
        disableResendButton();
        startCountdown();
        apiService.create(APIInterface.class)
                .sendRequestForgetPasswordOTPRequest(phoneNumber)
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
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Request failed.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(String s) {
                        Log.i("res class ", s);
                        // The reply text is shown as it came; no reply changes any state here.
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void verifyOtp(String phoneNumber, String otp) {
        apiService.create(APIInterface.class)
                .sendVerifyForgotPasswordOTPRequest(phoneNumber, otp)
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
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Request failed.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(String s) {
                        Log.i("res class ", s);
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        // Every reply is toasted first; only the exact text OTP Matched moves on
                        // to the next screen.
                        if (s.equals("OTP Matched")) {
                            Intent forgotPassActivity = new Intent(getBaseContext(), ForgotPassword.class);
                            // This phoneNumber is the method parameter, which shadows the field,
                            // so the number passed on is the one that was just verified.
                            forgotPassActivity.putExtra("phone_number", phoneNumber);
                            // Clearing the task removes this screen, so Back from ForgotPassword
                            // cannot return here.
                            forgotPassActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(forgotPassActivity);
                        }
                    }
                });
    }

    /**
     * The enabled state and the background change together, so the button's look matches whether
     * clicks work.
     */
    private void disableResendButton() {
        resendButton.setEnabled(false);
        resendButton.setBackgroundResource(R.drawable.ic_button_disable);
    }

    private void enableResendButton() {
        resendButton.setEnabled(true);
        resendButton.setBackgroundResource(R.drawable.custom_clicked_button_design);
    }

    /**
     * Same client setup as initSmsApiAndRequestOtp but with the user-service base URL; the result
     * replaces apiService.
     */
    private void initApiAndVerify(String phoneNumber, String otp) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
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
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().create();
        apiService = new Retrofit.Builder()
                .baseUrl("https://prod-user.service.example/api/v2/user/")
                .client(client)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        verifyOtp(phoneNumber, otp);
    }

    private boolean isValidPhone(String number) {
        // Accepts an optional 88 or +88 prefix, then 01, one digit that is 1 or 3 to 9, and
        // exactly eight more digits. For example, "01712345678" and "+8801712345678" pass,
        // "01212345678" fails on its third digit, and spaces or dashes make any number fail.
        return Pattern.matches("^(?:\\+?88)?01[13-9]\\d{8}$", number);
    }

    /**
     * Uses a separate base URL from initApiAndVerify; the client it builds replaces apiService
     * before requestOtp runs.
     */
    private void initSmsApiAndRequestOtp(String phoneNumber) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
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
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().create();
        apiService = new Retrofit.Builder()
                .baseUrl("https://prod-user-sms.service.example/api/v2/user/")
                .client(client)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        requestOtp(phoneNumber);
    }

    private void startCountdown() {
        // Counts down 31000 ms with a tick about every 1000 ms; onFinish runs once at the end.
        new CountDownTimer(31000, 1000) {
            @Override
            public final void onFinish() {
                // Clears the text and unlocks the resend button; apart from onCreate, this is the
                // only place the button is re-enabled.
                countdownText.setText("");
                enableResendButton();
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                // Milliseconds are scaled to seconds and truncated: 4500 ms shows 4, and 1999 ms
                // shows 1.
                int lefted = (int) (millisUntilFinished * 0.001F);
                // Values of 1 or 0 use the singular "second"; 2 and above use "seconds".
                if (lefted < 2)
                    countdownText.setText("Please wait for " + lefted + " second.");
                else
                    countdownText.setText("Please wait for " + lefted + " seconds.");
            }
        }.start();
    }

    public void setupResendButton() {
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = phoneField.getText().toString();
                // Only a number that matches isValidPhone is sent; otherwise the field shows an
                // error and no countdown starts.
                if (isValidPhone(phoneNumber)) {
                    initSmsApiAndRequestOtp(phoneNumber);
                } else {
                    phoneField.setError("Please Enter Valid Number");
                }
            }
        });
    }

    public void setupVerifyButton() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = phoneField.getText().toString();
                otp = otpField.getText().toString();
                // Unlike resend, verify applies no format check and sends both fields as typed,
                // even when they are empty.
                initApiAndVerify(phoneNumber, otp);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_verification);

        phoneField = (EditText) findViewById(R.id.forgotPassNumTv);
        otpField = (EditText) findViewById(R.id.forgotPassPinTv);

        verifyButton = (Button) findViewById(R.id.forgotPassVerifyBtn);
        resendButton = (Button) findViewById(R.id.forgotPassPinReqBtn);
        countdownText = (TextView) findViewById(R.id.forgetverificationCounterTv);

        setupResendButton();
        setupVerifyButton();
        // The button starts enabled with the matching background; it is locked only by requestOtp.
        enableResendButton();

    }
}
