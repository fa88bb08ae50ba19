/*
 * Registration screen that collects full name, email, birth date and password, checks them locally
 * and posts them through a Retrofit client. The birth date comes from a date picker and is kept in
 * one format for the server and another for display. A reply that is non-empty and not the
 * duplicate-email message is taken as the new user id, saved under "user_id" for
 * MobileVerification, which is started next. A progress bar shows from the moment the checks pass
 * until the call answers either way.
 */
package com.garvario.trivia.trivia_android;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignUp extends AppCompatActivity {

    Retrofit retrofit;
    /**
     * Holds the chosen birth date between picker openings; starts at the current date and time.
     */
    final Calendar calendar = Calendar.getInstance();

    /**
     * Server-format birth date, set only by updateDateFields; stays empty until a date is picked,
     * which fails the check.
     */
    String birthDate = "";
    /**
     * When null or empty, Back goes to LoginActivity; otherwise Back is blocked with a message.
     */
    String registeredPhone;

    EditText birthDateInput;
    EditText fullNameInput;
    EditText emailInput;
    EditText passwordInput;
    Button sendButton;

    private ProgressBar progressBar;

    private void submitSignUp(String name, String email, String dob, String password) {
        // Logs name, email and birth date but not the password.
        Log.i("res", name + " " + email + " " + dob + " ");
        // signUpRequest takes the password before the birth date, the reverse of this method's
        // parameter order.
        retrofit.create(APIInterface.class).signUpRequest(name, email,  password, dob)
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
                        // Hidden in both onError and onNext so the spinner stops whatever the
                        // outcome.
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), "Registration failed due to internal error.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String obj) {
                        progressBar.setVisibility(View.GONE);

                        // Any non-empty reply other than the duplicate-email text is treated as
                        // the new user's id.
                        if (!obj.isEmpty() && !obj.equals("Email address already exists")) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                            SharedPreferences.Editor editor = prefs.edit();
                            // MobileVerification reads this key in onCreate as the id it sends
                            // with the code.
                            editor.putString("user_id", obj);
                            editor.apply();
                            // apply queues an asynchronous write while commit writes
                            // synchronously, so the id is stored before the next screen starts.
                            editor.commit();
                            Toast.makeText(getApplicationContext(), "You need to verify your phone number.", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(SignUp.this, MobileVerification.class));
                        }
                        else {
                            // An empty reply or the duplicate-email text lands here; the reply is
                            // appended to the prefix in the toast.
                            Toast.makeText(getApplicationContext(), "\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u09ac\u09cd\u09af\u09b0\u09cd\u09a5 \u09b9\u09df\u09c7\u099b\u09c7" + obj, Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }

    /**
     * Checks run in the order name, email, birth date, password; the first failure marks that
     * field, focuses it and stops, so at most one error shows per click.
     */
    private void validateAndSubmit() {

        // Trimming makes input of only spaces count as empty.
        String name = fullNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String dob = birthDate;
        String password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            fullNameInput.setError("Please enter full name");
            fullNameInput.requestFocus();
            return;
        }

        // An empty email also fails this pattern, so it needs no separate empty check.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("Please enter email");
            emailInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(dob)) {
            birthDateInput.setError("Please enter birth of date");
            birthDateInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            passwordInput.setError("Please enter password");
            passwordInput.requestFocus();
            return;
        }

        // Shown only after every check passes; hidden again by the observer in submitSignUp.
        progressBar.setVisibility(View.VISIBLE);

        // create okhttp client
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();

        // Rebuilds each request with its own method and body and passes it on unchanged.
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
        // Scalars comes first, so String replies are taken as raw text; the Gson factory here uses
        // default settings.
        retroBuilder.baseUrl("https://prod-user.trivia-host.example/api/v2/user/")
                .client(okClient)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        retrofit = retroBuilder.build();

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("full_name", name);
        paramsMap.put("email_address", email);
        paramsMap.put("date_of_birth", dob);
        paramsMap.put("password", password);

        // Runs after retrofit is assigned above, since submitSignUp uses it.
        submitSignUp(name, email, dob, password);
    }

    /**
     * Stores the server format in birthDate and shows day-first in the field: 5 March 2001 gives
     * "2001/03/05" and "05/03/2001". Locale.US keeps ASCII digits whatever the device locale.
     */
    private void updateDateFields() {
        String apiDatePattern = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(apiDatePattern, Locale.US);

        String userDatePattern = "dd/MM/yyyy";
        SimpleDateFormat userDateFormat = new SimpleDateFormat(userDatePattern, Locale.US);

        birthDate = sdf.format(calendar.getTime()).toString();
        birthDateInput.setText(userDateFormat.format(calendar.getTime()));
    }

    public void bindViews() {
        birthDateInput = (EditText) findViewById(R.id.et_birthdate);
        fullNameInput = (EditText) findViewById(R.id.et_full_name);
        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);
        sendButton = (Button) this.findViewById(R.id.ib_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        // The picker's month is zero-based like Calendar.MONTH, so the values are set directly.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateDateFields();
            }

        };

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the date held in calendar, so a second opening starts at the last
                // picked date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(SignUp.this, date,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Future dates cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()); // choose from past
                datePickerDialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // TextUtils.isEmpty treats null as empty, so an unset registeredPhone also takes this
        // branch.
        if (TextUtils.isEmpty(registeredPhone)) {
            super.onBackPressed();

            // After the normal back step, LoginActivity starts in a fresh task that clears the
            // existing stack.
            Intent logoutIntent = new Intent(getApplicationContext(), LoginActivity.class);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(logoutIntent);
            overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            finish();
        } else {
            Toast.makeText(this, "Currently your phone number is registered for this app in this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String tokenTxt = prefs.getString("access_token", "");
        progressBar = findViewById(R.id.progressBar);

        // Runs after setContentView so the view lookups find the inflated layout.
        bindViews();
    }
}
