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

import d.a.g_2;

import g.c0;
import g.e0;
import g.g0;
import g.z;

import i.s;
import i.v.a.h_2;

public class ForgotPassword extends AppCompatActivity {

    EditText newPasswordField, confirmPasswordField;
    Button changeButton;

    private String newPassword = "", confirmPassword = "";

    s apiService;

    private void requestPasswordReset(String phoneNumber, String password) {
        apiService.b(APIInterface.class)
                .sendCreateNewPasswordRequest(phoneNumber, password)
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
                        Toast.makeText(getApplicationContext(), "Request failed.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void d(String s) {
                        Log.i("res class ", s);
                        if (s.equals("New Password Updated!")) {
                            showSuccessDialog("\u09aa\u09be\u09b8\u0993\u09af\u09bc\u09be\u09b0\u09cd\u09a1 \u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09af\u09bc\u09c7\u099b\u09c7");
                        } else {
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void initApiAndReset(String phoneNumber, String password) {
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
        requestPasswordReset(phoneNumber, password);
    }

    private void showSuccessDialog(String message) {

        if (!isFinishing()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.toast_dialogbox);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.setCancelable(false);
            dialog.show();
            Button okayBtn = (Button) dialog.findViewById(R.id.toastConfirmBtn);
            Button cancelBtn = (Button) dialog.findViewById(R.id.toastCancelBtn);
            TextView warningMessage = (TextView) dialog.findViewById(R.id.warningmessage);
            warningMessage.setText(message);
            okayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

                if (newPassword.equals(confirmPassword)) {
                    String phoneNumberString = getIntent().getStringExtra("phone_number");
                    initApiAndReset(phoneNumberString, newPassword);
                } else {
                    newPasswordField.setError("Password Not Matched");
                    confirmPasswordField.setError("Password Not Matched");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        newPasswordField = (EditText) findViewById(R.id.forgotNewPassTv);
        confirmPasswordField = (EditText) findViewById(R.id.confForgotNewPassTV);

        changeButton = (Button) findViewById(R.id.forgotPassChangeBtn);

        setupChangeButton();
    }
}
