/*
 * Shows a screen where the user picks a mobile wallet, nagad or bkash, and saves its phone number
 * to the server. Building the view fills the widgets, restores earlier values from the fragment
 * arguments, reads the bearer token and the first stored user's id, and wires the spinner and
 * buttons. Save checks the number, builds a Retrofit client whose interceptor adds the token, and
 * posts the data off the main thread. A non-empty server reply appears in a dialog whose confirm
 * button swaps this screen for the profile screen.
 */
package com.garvario.trivia.trivia_android.connectaddress;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.util.regex.Pattern;

public class PaymentFragment extends Fragment implements View.OnClickListener {

    private CircleImageView profileImage;
    TextView nameTextView, paymentCaptionTextView, paymentAccountTextView;
    Spinner bankTypeSpinner;
    private String userId = "", authToken = "", gender = "";
    /**
     * Sent with every save request, and no shown code changes it.
     */
    private String accountType = "Personal";
    /**
     * Starts as "nagad" and then follows the spinner's selected item text. submitPayment reads it
     * to choose the branch.
     */
    private String paymentMethod = "nagad";
    Retrofit retrofit;
    private Button saveButton;
    private LinearLayout nagadLayout , nagadButton , bankButton;
    private ProgressBar progressBar;
    private TokenPrefs tokenStore;
    private EditText phoneEditText;
    /**
     * Base URL for the Retrofit client that submitPayment builds. The API interface's paths are
     * resolved against it.
     */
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
        // Inserts the sponsor name string into the format string of the account text resource.
        paymentAccountTextView.setText(String.format(getResources().getString(R.string.paymentAccountText), getResources().getString(R.string.sponsorName)));

        nagadLayout = view.findViewById(R.id.nagad_layout);
        paymentCaptionTextView = view.findViewById(R.id.paymentCaptionTv);
        // Html.fromHtml renders the font tag, so only the middle word is drawn in the accent
        // colour.
        paymentCaptionTextView.setText(Html.fromHtml("Connect<font color=\"#ed1e79\"> Payments </font>Gateways"));

        phoneEditText = view.findViewById(R.id.nagadPhoneET);
        nameTextView = view.findViewById(R.id.paymentNameTv);
        profileImage = view.findViewById(R.id.paymentProfileImage);
        saveButton = view.findViewById(R.id.saveBtn);
        progressBar = view.findViewById(R.id.paymentProgressBar);
        saveButton.setOnClickListener(this);

        bankTypeSpinner = (Spinner) view.findViewById(R.id.spinner);
        // The adapter's items come from the bank type string array resource, in that order.
        // selectPaymentMethod relies on that order when it selects by position.
        ArrayAdapter<String> bankArrays = new ArrayAdapter<>(FacebookSdk.getApplicationContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bank_type_arrays));
        bankTypeSpinner.setAdapter(bankArrays);
        Bundle arguments = getArguments();
        // Runs before the token, the user id and the spinner listener are set up. So setSelection
        // inside it happens before this fragment's listener is attached.
        restoreSavedData(arguments);

        tokenStore = new TokenPrefs(FacebookSdk.getApplicationContext());
        authToken = tokenStore.getAccessToken();
        DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
        // Takes the first stored user, so at least one user row must exist. get(0) on an empty
        // list throws and the view is never returned.
        userId = databaseAccess.getUsers().get(0).getUserId();

        nagadButton = view.findViewById(R.id.nagad_ly_btn);
        bankButton = view.findViewById(R.id.bank_ly_btn);
        nagadButton.setOnClickListener(this);
        bankButton.setOnClickListener(this);

        bankTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any spinner item can become the method. Only "nagad" and "bkash" refill the
                // phone field, and only those two are acted on by submitPayment.
                paymentMethod = parent.getItemAtPosition(position).toString();
                if(paymentMethod.equals("nagad")){
                    // Reads the argument bundle captured above. Switching between the two wallets
                    // shows the number saved for each.
                    phoneEditText.setText(arguments.getString("nagad_number"));
                }else if(paymentMethod.equals("bkash")){
                    phoneEditText.setText(arguments.getString("bkash_number"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                paymentMethod = "nagad";

            }
    });
    }

    /**
     * Tries the nagad number first, then the bkash number, then falls back to the nagad keys. For
     * example, an empty nagad number with a bkash number "01712345678" fills the field with the
     * bkash number and uses the bkash method key. A missing key returns null, so .equals throws.
     * The catch then skips every later step, leaving the name, image and button unchanged.
     */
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

                selectPaymentMethod(paymentMethod);
                nameTextView.setText(savedInstanceState.getString("name"));
                // Set before loadProfileImage, because that method picks the placeholder from this
                // field.
                gender = savedInstanceState.getString("gender");
                Log.i("my gender", gender);
                loadProfileImage(savedInstanceState.getString("fileName"));
                Log.i("my pic", savedInstanceState.getString("fileName"));
                // With saved data present, the button is relabelled as an update and made visible.
                saveButton.setText("Update");
                saveButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The save button submits the current spinner method. The nagad button only reveals the
        // nagad layout, and other clicks fall through with no effect.
        if (view.getId() ==R.id.saveBtn) {
            submitPayment(paymentMethod);
        }else if (view.getId() ==R.id.nagad_ly_btn){
            nagadLayout.setVisibility(View.VISIBLE);
        }
    }

    // Bangladeshi mobile number, optionally prefixed with +88 or 88
    private boolean isValidPhoneNumber(String phoneNumber) {
        // For example, "+8801712345678" matches: the optional "+88", then "01", then "7" from
        // [13-9], then eight digits. "01212345678" fails because "2" is outside [13-9].
        String regex = "^(?:\\+?88)?01[13-9]\\d{8}$";
        return Pattern.matches(regex, phoneNumber);
    }

    private void submitPayment(String paymentMethod) {
        System.out.println("pay " +paymentMethod );
        String phoneNumber = phoneEditText.getText().toString().trim();
        // Copies the field, which stays "Personal", into a local for the request.
        String accountType = this.accountType;
        // Builds a new client and Retrofit instance on each save. The result goes into the
        // retrofit field, which saveMobileBankInfo reads, so that method must run only after this
        // build.
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // Adds the form content type and the bearer token to every request
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain top) throws IOException {
                Request request = top.request();
                Request.Builder requestBuilder = request.newBuilder()
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .header("Authorization", "Bearer " + authToken)
                        .method(request.method(), request.body());
                request = requestBuilder.build();

                return top.proceed(request);
            }
        };
        b.addInterceptor(headerInterceptor);
        OkHttpClient client = b.build();
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.setLenient();
        retrofit2.converter.gson.GsonConverterFactory gsonConverterFactory = retrofit2.converter.gson.GsonConverterFactory.create(gsonBuilder.create());
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(client);
        // Scalars is registered before Gson. Retrofit uses the first converter that accepts a
        // type, so String replies arrive as raw text rather than parsed JSON.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(gsonConverterFactory);
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = retrofitBuilder.build();

        // The nagad and bkash branches apply the same checks: an empty field or a failed pattern
        // sets an error on the field and focuses it, and no request is sent. Any other method
        // value does nothing at all.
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
        // The bar is hidden again in both onNext branches and in onError.
        progressBar.setVisibility(View.VISIBLE);
        retrofit
                .create(APIInterface.class)
                .storeMobileBankInformation(userId, accountType, paymentNumber, paymentMethod)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(String result_code) {
                        // A non-empty code is shown to the user, and the flag is reset to the
                        // string "0". Readers must compare it as a string. An empty code only
                        // hides the bar and shows a long toast.
                        if (!result_code.isEmpty()) {
                            showWarningDialog(result_code);
                            SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("saveProfileDataFlag", "0");
                            editor.apply();
                            editor.commit();
                            progressBar.setVisibility(View.GONE);

                        } else {
                            progressBar.setVisibility(View.GONE);
                            // Shown only when the server returns an empty string.
                            Toast.makeText(FacebookSdk.getApplicationContext(), "\u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_LONG).show();
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or conversion failures end here. The bar is hidden and a long
                        // toast is shown, and the preference flag is left untouched.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(FacebookSdk.getApplicationContext(), "\u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09df\u09a8\u09bf", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * An empty name loads the placeholder chosen by gender. A gender other than "Male" or "Female"
     * returns early and leaves the image as it is. A non-empty value is passed to Picasso as a
     * path or URL. A null name throws on .equals.
     */
    private void loadProfileImage(String profilePic) {
        RequestCreator requestCreator;
        if (profilePic.equals("")) {
            if (gender.equals("Male")) {
                requestCreator = com.squareup.picasso.Picasso.get().load(R.drawable.placeholder1);
            } else if (gender.equals("Female")) {
                requestCreator = com.squareup.picasso.Picasso.get().load(R.drawable.placeholder3);
            } else {
                return;
            }

        } else {
            requestCreator = com.squareup.picasso.Picasso.get().load(profilePic);
        }
        requestCreator.into(profileImage);
    }
    /**
     * Maps "nagad" to position 0 and "bkash" to position 1. Any other value leaves the spinner's
     * selection as it is.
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

        // If the fragment's state is already saved, no dialog appears. The confirm path, which
        // commits a fragment transaction, is then never reached.
        if (!isStateSaved()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.toast_dialogbox);
            // A transparent window background, so only the dialog layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

            // The dialog can't be dismissed by back or an outside tap, so it closes only through a
            // button.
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
                    // The dialog is closed before the transaction runs, so it does not outlive
                    // this fragment.
                    openProfileFragment();
                }
            });
        }


    }

    private void openProfileFragment() {
        try {
            ProfileFragment fragment = new ProfileFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in the frame container, and the transaction is not added to the
            // back stack. Back therefore does not return to this screen.
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        }catch (Exception e){
            // A failure here, such as getActivity returning null after detachment, is only
            // printed, and the screen stays as it is.
            e.printStackTrace();
        }

    }


}
