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

import d.a.g_2;

import g.c0;
import g.e0;
import g.g0;
import g.z;

import i.s;
import i.v.a.h_2;

import java.util.regex.Pattern;

public class ForgotPasswordVerification extends AppCompatActivity {

    s apiService;
    EditText phoneField, otpField;
    TextView countdownText;
    Button verifyButton, resendButton;

    private String phoneNumber = "", otp = "";

    private void requestOtp(String phoneNumber) {
        disableResendButton();
        startCountdown();
        apiService.b(APIInterface.class)
                .sendRequestForgetPasswordOTPRequest(phoneNumber)
                .i(d.a.p.a_2.a())
                .d(d.a.j.b.a_2.a())
                .j(new g_2<String>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void b(d.a.k.b_2 disposable) {

                    }

                    @Override
                    public void c(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Request failed.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void d(String s) {
                        Log.i("res class ", s);
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void verifyOtp(String phoneNumber, String otp) {
        apiService.b(APIInterface.class)
                .sendVerifyForgotPasswordOTPRequest(phoneNumber, otp)
                .i(d.a.p.a_2.a())
                .d(d.a.j.b.a_2.a())
                .j(new g_2<String>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void b(d.a.k.b_2 disposable) {

                    }

                    @Override
                    public void c(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Request failed.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void d(String s) {
                        Log.i("res class ", s);
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        if (s.equals("OTP Matched")) {
                            Intent forgotPassActivity = new Intent(getBaseContext(), ForgotPassword.class);
                            forgotPassActivity.putExtra("phone_number", phoneNumber);
                            forgotPassActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(forgotPassActivity);
                        }
                    }
                });
    }

    private void disableResendButton() {
        resendButton.setEnabled(false);
        resendButton.setBackgroundResource(R.drawable.ic_button_disable);
    }

    private void enableResendButton() {
        resendButton.setEnabled(true);
        resendButton.setBackgroundResource(R.drawable.custom_clicked_button_design);
    }

    private void initApiAndVerify(String phoneNumber, String otp) {
        c0.a_2 httpClient = new c0.a_2();
        httpClient.a(new z() {
            @Override
            public g0 a(z.a_2 chain) {
                e0 original = chain.b();

                e0.a_2 builder = original.i();

                builder.f(original.h(), original.a());
                return chain.a(builder.b());
            }
        });
        c0 client = httpClient.b();
        c.c.c.f_2 gson = new c.c.c.g_2().c().b();
        apiService = new s.b_2()
                .c("https://prod-user.service.example/api/v2/user/")
                .g(client)
                .b(i.w.b.k.f())
                .b(i.w.a.a_2.g(gson))
                .a(h_2.d())
                .e();
        verifyOtp(phoneNumber, otp);
    }

    private boolean isValidPhone(String number) {
        return Pattern.matches("^(?:\\+?88)?01[13-9]\\d{8}$", number);
    }

    private void initSmsApiAndRequestOtp(String phoneNumber) {
        c0.a_2 httpClient = new c0.a_2();
        httpClient.a(new z() {
            @Override
            public g0 a(z.a_2 chain) {
                e0 original = chain.b();

                e0.a_2 builder = original.i();

                builder.f(original.h(), original.a());
                return chain.a(builder.b());
            }
        });
        c0 client = httpClient.b();
        c.c.c.f_2 gson = new c.c.c.g_2().c().b();
        apiService = new s.b_2()
                .c("https://prod-user-sms.service.example/api/v2/user/")
                .g(client)
                .b(i.w.b.k.f())
                .b(i.w.a.a_2.g(gson))
                .a(h_2.d())
                .e();
        requestOtp(phoneNumber);
    }

    private void startCountdown() {
        new CountDownTimer(31000, 1000) {
            @Override
            public final void onFinish() {
                countdownText.setText("");
                enableResendButton();
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                int lefted = (int) (millisUntilFinished * 0.001F);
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
        enableResendButton();

    }
}
