package com.garvario.trivia.trivia_android.connectaddress;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.t;

import com.facebook.j;
import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.database.UserRecord;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.squareup.picasso.x;

import de.hdodenhof.circleimageview.CircleImageView;

import g.c0;
import g.e0;
import g.g0;
import g.z;

import i.s;
import i.v.a.h_2;
import i.w.b.k;

import java.util.regex.Pattern;

/**
 * Screen for linking a nagad or bkash number to the signed-in user. It shows any saved values
 * passed in the bundle, checks the number's format and posts it with the stored bearer token.
 */
public class PaymentFragment extends Fragment implements View.OnClickListener {

    private CircleImageView profileImage;
    TextView nameTextView, paymentCaptionTextView, paymentAccountTextView;
    Spinner bankTypeSpinner;
    private String userId = "", authToken = "", gender = "";
    private String accountType = "Personal";
    private String paymentMethod = "nagad";
    s retrofit;
    private Button saveButton;
    private LinearLayout nagadLayout , nagadButton , bankButton;
    private ProgressBar progressBar;
    private TokenPrefs tokenStore;
    private EditText phoneEditText;
    private String baseUrl = "https://prod-user.app.example/api/v2/user/";


    public PaymentFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        paymentAccountTextView = view.findViewById(R.id.paymentAccountTextTv);
        // paymentAccountText needs a format placeholder for the sponsor name to appear.
        paymentAccountTextView.setText(String.format(C().getString(R.string.paymentAccountText), C().getString(R.string.sponsorName)));

        nagadLayout = view.findViewById(R.id.nagad_layout);
        paymentCaptionTextView = view.findViewById(R.id.paymentCaptionTv);
        paymentCaptionTextView.setText(Html.fromHtml("Connect<font color=\"#ed1e79\"> Payments </font>Gateways"));

        phoneEditText = view.findViewById(R.id.nagadPhoneET);
        nameTextView = view.findViewById(R.id.paymentNameTv);
        profileImage = view.findViewById(R.id.paymentProfileImage);
        saveButton = view.findViewById(R.id.saveBtn);
        progressBar = view.findViewById(R.id.paymentProgressBar);
        saveButton.setOnClickListener(this);

        bankTypeSpinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter<String> bankArrays = new ArrayAdapter<>(j.e(), android.R.layout.simple_spinner_item, C().getStringArray(R.array.bank_type_arrays));
        bankTypeSpinner.setAdapter(bankArrays);
        Bundle arguments = m();
        restoreSavedData(arguments);

        tokenStore = new TokenPrefs(j.e());
        authToken = tokenStore.getToken();
        DatabaseAccess databaseAccess = new DatabaseAccess(j.e());
        // At least one stored user must exist, or get(0) throws. The first record supplies the id
        // sent with the save.
        userId = ((UserRecord) databaseAccess.getUserList().get(0)).getUserId();

        nagadButton = view.findViewById(R.id.nagad_ly_btn);
        bankButton = view.findViewById(R.id.bank_ly_btn);
        nagadButton.setOnClickListener(this);
        bankButton.setOnClickListener(this);

        bankTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text becomes the submitted method, and submitPayment only sends for the
                // exact values "nagad" and "bkash", so the array entries must use those spellings.
                paymentMethod = parent.getItemAtPosition(position).toString();
                if(paymentMethod.equals("nagad")){
                    phoneEditText.setText(arguments.getString("nagad_number"));
                }else if(paymentMethod.equals("bkash")){
                    phoneEditText.setText(arguments.getString("bkash_number"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, saves go out as nagad.
                paymentMethod = "nagad";

            }
    });
    }

    private void restoreSavedData(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                String paymentMethod;
                if(!savedInstanceState.getString("nagad_number").equals("")){
                    phoneEditText.setText(savedInstanceState.getString("nagad_number"));
                    paymentMethod = savedInstanceState.getString("nagad_Bkash_payment_method");
                }else if(!savedInstanceState.getString("bkash_number").equals("")){
                    phoneEditText.setText(savedInstanceState.getString("bkash_number"));
                    paymentMethod = savedInstanceState.getString("bkash_payment_method");
                }else{
                    phoneEditText.setText(savedInstanceState.getString("nagad_number"));
                    paymentMethod = savedInstanceState.getString("nagad_Bkash_payment_method");
                }

                // A null method makes the string switch throw, which lands in the catch below.
                selectPaymentMethod(paymentMethod);
                nameTextView.setText(savedInstanceState.getString("name"));
                gender = savedInstanceState.getString("gender");
                Log.i("my gender", gender);
                loadProfileImage(savedInstanceState.getString("fileName"));
                Log.i("my pic", savedInstanceState.getString("fileName"));
                // Saved data means an existing entry, so the save acts as an update.
                saveButton.setText("Update");
                saveButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() ==R.id.saveBtn) {
            submitPayment(paymentMethod);
        }else if (view.getId() ==R.id.nagad_ly_btn){
            nagadLayout.setVisibility(View.VISIBLE);
        }
    }

    // Bangladeshi mobile number, optionally prefixed with +88 or 88
    private boolean isValidPhoneNumber(String phoneEditText) {
        // Optional "+88" or "88", then "01", then one digit from 1 or 3-9, then exactly eight
        // digits. "01700000000" and "+8801700000000" pass; "01200000000" fails on the third digit,
        // and a ten-digit number fails on length.
        String regex = "^(?:\\+?88)?01[13-9]\\d{8}$";
        return Pattern.matches(regex, phoneEditText);
    }

    private void submitPayment(String paymentMethod) {
        System.out.println("pay " +paymentMethod );
        String phoneNumber = phoneEditText.getText().toString().trim();
        // Always "Personal" here, since nothing on this screen changes it.
        String accountType = this.accountType;
        c0.a_2 b = new c0.a_2();
        // Adds the form content type and the bearer token to every request
        z headerInterceptor = new z() {
            @Override
            public g0 a(z.a_2 top) {
                e0 request = top.b();
                e0.a_2 requestBuilder = request.i()
                        .d("Content-Type", "application/x-www-form-urlencoded")
                        .d("Authorization", "Bearer " + authToken)
                        .f(request.h(), request.a());
                request = requestBuilder.b();

                return top.a(request);
            }
        };
        b.a(headerInterceptor);
        c0 client = b.b();
        c.c.c.g_2 gsonBuilder = new c.c.c.g_2();
        gsonBuilder.c();
        i.w.a.a_2 gsonConverterFactory = i.w.a.a_2.g(gsonBuilder.b());
        s.b_2 retrofitBuilder = new s.b_2();
        retrofitBuilder.c(baseUrl);
        retrofitBuilder.g(client);
        retrofitBuilder.b(k.f());
        retrofitBuilder.b(gsonConverterFactory);
        retrofitBuilder.a(h_2.d());
        // The field must be set here, before saveMobileBankInfo reads it. A new client is built on
        // every save tap.
        retrofit = retrofitBuilder.e();

        // Shown before validation runs, so it also appears when the number is rejected.
        progressBar.setVisibility(View.VISIBLE);

        if (paymentMethod.equals("nagad")) {
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("")) {
                phoneEditText.setError("Please enter a number");
                phoneEditText.requestFocus();
            }else if (!isValidPhoneNumber(phoneNumber)) {
                phoneEditText.setError("Please check your number");
                phoneEditText.requestFocus();
            } else{
                saveMobileBankInfo(userId,accountType,phoneNumber, paymentMethod);
            }
        }else if (paymentMethod.equals("bkash")) {
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("")) {
                phoneEditText.setError("Please enter a number");
                phoneEditText.requestFocus();
            }else if (!isValidPhoneNumber(phoneNumber)) {
                phoneEditText.setError("Please check your number");
                phoneEditText.requestFocus();
            } else{
                saveMobileBankInfo(userId,accountType,phoneNumber, paymentMethod);
            }
        }
    }
    private void saveMobileBankInfo(String userId, String accountType, String paymentNumber, String paymentMethod) {
        retrofit
                .b(APIInterface.class)
                .storeMobileBankInformation(userId, accountType, paymentNumber, paymentMethod)
                .i(d.a.p.a_2.a())
                .d(d.a.j.b.a_2.a())
                .j(new d.a.g_2<String>() {

                    @Override
                    public void b(d.a.k.b_2 d) {

                    }

                    @Override
                    public void d(String result_code) {
                        // A non-empty code is shown to the user, and the flag is reset to the
                        // string "0". Readers must compare it as a string. An empty code only
                        // shows a long toast.
                        if (!result_code.isEmpty()) {
                            showWarningDialog(result_code);
                            SharedPreferences sharedPreferences = androidx.preference.b_2.a(j.e());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("saveProfileDataFlag", "0");
                            editor.apply();
                            editor.commit();
                            progressBar.setVisibility(View.GONE);

                        } else {
                            Toast.makeText(j.e(), "\u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_LONG).show();
                        }


                    }

                    @Override
                    public void c(Throwable e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(j.e(), "\u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09df\u09a8\u09bf", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void a() {

                    }
                });

    }


    /**
     * An empty name falls back to a gender placeholder. It is called only from restoreSavedData,
     * whose catch absorbs a null name or gender.
     */
    private void loadProfileImage(String profilePic) {
        x requestCreator;
        if (profilePic.equals("")) {
            if (gender.equals("Male")) {
                requestCreator = com.squareup.picasso.t.g().i(R.drawable.placeholder1);
            } else if (gender.equals("Female")) {
                requestCreator = com.squareup.picasso.t.g().i(R.drawable.placeholder3);
            } else {
                // Neither "Male" nor "Female", so the view keeps whatever image the layout set.
                return;
            }

        } else {
            requestCreator = com.squareup.picasso.t.g().k(profilePic);
        }
        requestCreator.g(profileImage);
    }
    /**
     * Index 0 must be "nagad" and index 1 "bkash" in bank_type_arrays, or restoring selects the
     * wrong method.
     */
    private void selectPaymentMethod(String paymentMethod) {
        switch (paymentMethod) {
            case "nagad":
                bankTypeSpinner.setSelection(0);
                break;
            case "bkash":
                bankTypeSpinner.setSelection(1);
                break;

        }
    }


    private void showWarningDialog(String status) {

        if (!S()) {
            final Dialog dialog = new Dialog(h());
            dialog.setContentView(R.layout.toast_dialogbox);
            // Colour 0 is fully transparent, so only the dialog layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

            // Back press and outside taps don't close it. Only the confirm button dismisses it and
            // moves on to the profile.
            dialog.setCancelable(false);
            dialog.show();
            Button confirmBtn = dialog.findViewById(R.id.toastConfirmBtn);
            Button cancelButton = dialog.findViewById(R.id.toastCancelBtn);
            TextView messageText = dialog.findViewById(R.id.warningmessage);
            messageText.setText(status);

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openProfileFragment();
                }
            });
        }


    }

    /**
     * Replaces frame_container with a new ProfileFragment. Any failure is printed, and the current
     * screen stays.
     */
    private void openProfileFragment() {
        try {
            ProfileFragment fragment = new ProfileFragment();
            t transaction = h().w().i();
            transaction.m(R.id.frame_container, fragment);
            transaction.g();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
