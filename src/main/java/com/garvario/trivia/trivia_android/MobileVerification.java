/*
 * Lets a user ask for a one-time code by SMS for a phone number and then submit that code to
 * confirm the number. Clicking the request button checks the number, builds a Retrofit client and
 * sends the request, and the button stays locked until a 31-second countdown ends. Clicking the
 * verify button builds a client against a different base URL and sends the stored user id, the
 * typed number and the code. A reply of exactly "Phone Number Verified" restarts the task at
 * LoginActivity. The shared apiClient field holds whichever client the last setup method built.
 */
package com.garvario.trivia.trivia_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;

import io.reactivex.Observer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileVerification extends AppCompatActivity {

    EditText phoneInput;
    EditText codeInput;
    Button requestOtpButton;
    Button verifyOtpButton;
    TextView counterView;
    /**
     * Rebuilt before every call by setupApiAndRequestOtp or setupApiAndVerifyOtp, each with its
     * own base URL, so it points at the host of the call about to be made.
     */
    Retrofit apiClient;

    /**
     * Refreshed from the phone field on each click of either button.
     */
    String phoneNumber = "";
    String otpCode;
    /**
     * Read from the "user_id" preference in onCreate, which SignUp writes after a successful
     * registration; stays empty when that preference is absent.
     */
    String userId = "";
    /**
     * Kept so onDestroy can cancel a running countdown; replaced each time a code is requested.
     */
    private CountDownTimer resendCountdown;

    // API call to request/send OTP
    private void requestOtp(String phone) {
        disableSendButton();
        startResendCountdown();

        // The call runs on the IO scheduler and its callbacks on the main thread, which the Toast
        // calls in the observer need.
        apiClient.create(APIInterface.class).sendOTPRequest(phone)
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
                    public void onNext(String obj) {
                        Log.i("res class ", obj);
                        Toast.makeText(getApplicationContext(), obj, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The outcome is judged only by the text of the server's reply.
     */
    private void verifyOtp(String userId, String mobile, String code) {
        // verify who (user_id) is asking for OTP for what (mobile phone) number
        apiClient.create(APIInterface.class).sendVerifyOTPRequest(userId, mobile, code)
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
                    public void onNext(String obj) {
                        Log.i("res class ", obj);
                        Toast.makeText(getApplicationContext(), obj, Toast.LENGTH_LONG).show();

                        // Exact, case-sensitive match on the reply; any other text counts as
                        // failure.
                        if (obj.equals("Phone Number Verified")) {
                            Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK removes every activity in the current task,
                            // this one included, so Back from the login screen does not return
                            // here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Shown after the reply toast, so the user sees the server text first
                            // and then this message.
                            Toast.makeText(getApplicationContext(), "Mobile Verification Failed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * The greyed-out drawable shows the locked state as well as blocking clicks.
     */
    private void disableSendButton() {
        requestOtpButton.setEnabled(false);
        requestOtpButton.setBackgroundResource(R.drawable.ic_button_disable);
    }

    private void enableSendButton() {
        requestOtpButton.setEnabled(true);
        requestOtpButton.setBackgroundResource(R.drawable.custom_clicked_button_design);
    }

    /**
     * Accepts an optional 88 or +88 prefix, then 01, one digit from 1 or 3–9, and eight more
     * digits. "01712345678" and "+8801712345678" pass; "01212345678" fails on the 2, and
     * "0171234567" fails with only seven trailing digits.
     */
    private boolean isValidPhoneNumber(String input) {
        Pattern ptrn = Pattern.compile("^(?:\\+?88)?01[13-9]\\d{8}$");
        Matcher match = ptrn.matcher(input);
        return match.matches();
    }

    private void setupApiAndRequestOtp(final String phone) {
        // create okhttp client
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();

        // Rebuilds each request with its own method and body and passes it on, so requests go out
        // unchanged.
        okClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient okClient = okClientBuilder.build();

        // init gson converter
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // Lenient mode lets Gson accept loosely formed JSON.
        gsonBuilder.setLenient();
        com.google.gson.Gson gsonObj = gsonBuilder.create();

        // setup retrofit and call trivia api
        Retrofit.Builder retroBuilder = new Retrofit.Builder();
        // Scalars is added before Gson, and Retrofit uses the first converter that accepts a type,
        // so String replies are read as raw text rather than parsed as JSON.
        retroBuilder.baseUrl("https://prod-user-sms.trivia-host.example/api/v2/user/")
                .client(okClient)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonObj))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        apiClient = retroBuilder.build();
        // Called only after apiClient is assigned just above, since requestOtp uses it.
        requestOtp(phone);
    }

    private void startResendCountdown() {
        // Runs 31 seconds with one tick per second.
        resendCountdown = new CountDownTimer(31000, 1000) {

            public final void onTick(long millisUntilFinished) {
                // Turns milliseconds into whole seconds by truncation: 30,999 ms left gives 30,
                // and 1,500 ms gives 1.
                int seconds = (int) (millisUntilFinished * 0.001f);

                // 0 and 1 take the singular "second"; 2 and up take the plural.
                if (seconds < 2) {
                    counterView.setText("Please wait for " + seconds + " second.");
                } else {
                    counterView.setText("Please wait for " + seconds + " seconds.");
                }
            }

            public final void onFinish() {
                counterView.setText("");
                // The only place in this class that unlocks the button after a request.
                enableSendButton();
            }
        }.start();
    }

    /**
     * Same client setup as setupApiAndRequestOtp but with a different base URL, then sends the
     * verification.
     */
    private void setupApiAndVerifyOtp(String userId, String mobile, String code) {
        // create okhttp client
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();

        okClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient okClient = okClientBuilder.build();

        // init gson converter
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.setLenient();
        com.google.gson.Gson gsonObj = gsonBuilder.create();

        // setup retrofit and call trivia api
        Retrofit.Builder retroBuilder = new Retrofit.Builder();
        retroBuilder.baseUrl("https://prod-user.trivia-host.example/api/v2/user/")
                .client(okClient)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonObj))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        apiClient = retroBuilder.build();
        verifyOtp(userId, mobile, code);
    }


    public void setupRequestOtpButton() {
        requestOtpButton = this.findViewById(R.id.requOtpBtn);
        requestOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumber = phoneInput.getText().toString();
                // An invalid number only puts an error on the field; no network work or countdown
                // starts.
                if (isValidPhoneNumber(phoneNumber)) {
                    setupApiAndRequestOtp(phoneInput.getText().toString());
                } else {
                    phoneInput.setError("Not Valid Number");
                }
            }
        });
    }

    public void setupVerifyOtpButton() {
        verifyOtpButton = this.findViewById(R.id.otpVerifyBtn);
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken straight from the field with no format check; it need not match the number
                // a code was requested for.
                phoneNumber = phoneInput.getText().toString();
                otpCode = codeInput.getText().toString();

                setupApiAndVerifyOtp(userId, phoneNumber, otpCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        userId = prefs.getString("user_id", "");
        final String tokenTxt = prefs.getString("access_token", "");

        phoneInput = (EditText) this.findViewById(R.id.et_mobile_verification);
        counterView = this.findViewById(R.id.verificationCounterTv);
        codeInput = this.findViewById(R.id.et_code);

        setupRequestOtpButton();
        setupVerifyOtpButton();
        // A fresh screen has no countdown running, so the request button starts clickable.
        enableSendButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching views of a destroyed activity; the null
        // check covers a screen where no code was ever requested.
        if (resendCountdown != null) {
            resendCountdown.cancel();
        }
    }
}
