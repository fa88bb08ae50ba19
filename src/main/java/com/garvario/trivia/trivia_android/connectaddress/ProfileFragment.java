/*
 * Shows and edits the signed-in user's profile, uploads a new profile picture, and sends cash-out
 * requests. On view creation it takes the user id from the local database and the token from
 * TokenPrefs. It then either fills the views from values cached in the default SharedPreferences
 * (when saveProfileDataFlag is "1") or builds a Retrofit client and fetches the user's
 * information, which it caches for next time. The profile string fields are shared state: fetching
 * or loading writes them, and the edit dialog, share button, payment screen and cash-out
 * validation read them. The retrofit field is rebuilt by initRetrofit and by submitCashoutRequest,
 * and each build is used right after it is made.
 */
package com.garvario.trivia.trivia_android.connectaddress;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;
import com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI.GetUserInformationResponse;
import com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI.PaymentDetails;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.SettingsMenu;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.database.UserRecord;
import com.garvario.trivia.trivia_android.network.MultipartRequest;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a click listener only for the account button in onCreateView. Every other button
 * gets its own anonymous listener.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * profileEditButton opens the edit dialog. bkashAccButton routes through onClick to the
     * payment screen.
     */
    TextView profileEditButton, bkashAccButton;
    /**
     * The three dialogs are created once per view. Each later show call first replaces the content
     * view, which inflates fresh child views.
     */
    Dialog profileDialog;
    Dialog cashoutDialog;
    Dialog messageDialog;

    /**
     * Header views that show the current profile. They are written by fetchUserInfo,
     * loadSavedProfile, showBalances and the update button.
     */
    TextView nameText, genderText, emailText, mobileText, balanceText, winningText, pointsText, locationText;
    /**
     * These point into profileDialog's current content and are looked up again each time the
     * dialog is shown or submitted.
     */
    TextView nameEdit, emailEdit;
    AutoCompleteTextView locationEdit;
    RadioGroup genderGroup;

    /**
     * Profile values start empty. fetchUserInfo swaps a null location or gender for the
     * placeholders "Location" and "Gender", and the edit dialog and setPlaceholderImage test for
     * them.
     */
    private String fullName = "", gender = "", location = "", email = "", phoneNumber = "";

    /**
     * Set on each update click from the dialog's gender group. The selected button's label becomes
     * the new gender.
     */
    int checkedGenderId;
    RadioButton selectedGenderRadio, maleRadio, femaleRadio;

    ImageButton settingsButton, shareButton;

    /**
     * STORAGE_PERMISSION_CODE is matched in onRequestPermissionsResult, and REQUEST_GALLERY_IMAGE
     * is matched in onActivityResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 10;
    private static final int REQUEST_GALLERY_IMAGE = 1;

    /**
     * profileSavedFlag holds the cached "saveProfileDataFlag" preference. "1" means a previous
     * fetch stored the profile, so onCreateView skips the network.
     */
    private String userId, profileSavedFlag = "";

    /**
     * Read once in onCreateView. A token changed later is only picked up when the view is created
     * again.
     */
    private TokenPrefs tokenPrefs;

    /**
     * authToken goes into the Bearer header of every request this class builds.
     * profileImageUploadUrl is the multipart upload target.
     */
    private String authToken = "", profileImageUploadUrl = "https://prod-user.brainbuzz.example/api/v2/user/profile-image-upload";
    /**
     * Base URL for both Retrofit clients. Retrofit requires a base URL to end in "/", which this
     * one does.
     */
    private String userUrl = "https://prod-user.brainbuzz.example/api/v2/user/";
    /**
     * POST target for the JSON body built in sendProfileUpdate.
     */
    private String userInfoUpdateUrl = "https://prod-user.brainbuzz.example/api/v2/user/user-information-update";

    /**
     * Overwritten by initRetrofit (JSON client) and submitCashoutRequest (scalars client). Code
     * that uses it must build it first.
     */
    Retrofit retrofit;

    /**
     * balance must stay numeric text because validateCashout parses it. Its default "00.00" parses
     * to 0, so every cash-out fails validation until a balance is known. fileName holds the
     * profile image URL passed to Picasso.
     */
    private String fileName = "", balance = "00.00", nagadNumber = "", nagadPaymentMethod = "", points = "00", bkashNumber = "", bkashPaymentMethod = "";

    private EditText cashoutAmountEdit;
    private Button cashoutButton;

    private ArrayList<HashMap<String, String>> profileData;

    /**
     * A new queue is created for each image upload. Its success listener clears that queue's
     * cache.
     */
    private RequestQueue requestQueue;

    private CircleImageView profileImage;

    /**
     * Shown while an image upload is in flight and hidden by both of its callbacks.
     */
    private ProgressBar progressBar;

    /**
     * Payment-number lines. showPaymentInfo makes each one visible only when it has text to show.
     */
    private TextView bkashText, nagadText;


    /**
     * Inflates the layout and binds views. It then reads the token, user id and cache flags, picks
     * the cached or the network path for the profile data, and wires all buttons. Dialogs are
     * created before any click can reach them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        profileImage = view.findViewById(R.id.profile_image);
        bkashAccButton = view.findViewById(R.id.bKash_acc_btn);
        nagadText = view.findViewById(R.id.nagadTV);
        bkashText = view.findViewById(R.id.bkashTV);
        mobileText = view.findViewById(R.id.profilemobileTV);

        bkashAccButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressBar);

        // The application context from the Facebook SDK is used here and throughout as the
        // app-wide context.
        tokenPrefs = new TokenPrefs(FacebookSdk.getApplicationContext());
        authToken = tokenPrefs.getAccessToken();

        // The user id comes from the first stored user record. At least one record must exist,
        // because get(0) throws on an empty list.
        DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
        ArrayList<UserRecord> userInformation = databaseAccess.getUsers();
        userId = userInformation.get(0).getUserId();

        // Default preferences map to the same file for any context in the app, so this matches the
        // writes in saveProfileData and savePaymentData.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        String saveBankDataflag = sharedPreferences.getString("saveBankDataflag", "0");
        profileSavedFlag = sharedPreferences.getString("saveProfileDataFlag", "0");


        profileEditButton = view.findViewById(R.id.profileeditbtn);
        shareButton = view.findViewById(R.id.profileShareBtn);
        nameText = view.findViewById(R.id.profilenametv);
        emailText = view.findViewById(R.id.profileemailtv);
        genderText = view.findViewById(R.id.profilegendertv);
        balanceText = view.findViewById(R.id.profileBalanceTv);
        winningText = view.findViewById(R.id.profileTotWinningTv);
        pointsText = view.findViewById(R.id.profilePointsTv);
        locationText = view.findViewById(R.id.profilelocationtv);
        settingsButton = view.findViewById(R.id.settingsbtn);
        cashoutAmountEdit = view.findViewById(R.id.cashoutET);
        cashoutButton = view.findViewById(R.id.cashoutBtn);

        // With no user id, nothing is loaded and the views keep their layout text. On the cached
        // path, the balances come from LiveHomeFragment's static fields rather than from
        // preferences.
        if (userId != null) {
            if (profileSavedFlag.equals("1")) {
                loadSavedProfile();
                loadSavedPayment();
                showBalances();
            } else {
                // initRetrofit both builds the client and starts fetchUserInfo, which later saves
                // the cache and sets the flag for the next view.
                initRetrofit();
            }
        }

        setupSettingsButton();
        setupShareButton();
        setupCashoutButton();
        profileDialog = new Dialog(requireActivity());
        cashoutDialog = new Dialog(requireActivity());
        messageDialog = new Dialog(requireActivity());

        setupEditProfileButton();

        // If permission is missing, it asks through the fragment so the result comes back to
        // onRequestPermissionsResult here. If permission is already granted,
        // requestStoragePermission's final check opens the gallery.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                } else {
                    requestStoragePermission();
                }
            }
        });

        return view;
    }


    /**
     * Only the first result is checked because only one permission is requested. When it is
     * granted, the gallery picker opens and its result arrives in onActivityResult. Any other
     * outcome is passed to super, and no picker opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, REQUEST_GALLERY_IMAGE);

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_CONTACTS)) {

            } else {
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);
            }
        }
    }

    /**
     * Opens the settings activity on each tap. No result is expected back.
     */
    public void setupSettingsButton() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), SettingsMenu.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Must run after profileDialog.setContentView, because the button is looked up in the dialog's
     * current content. setupEditProfileButton calls it each time the dialog opens, so the listener
     * is attached to the freshly inflated button.
     */
    public void setupUpdateButton() {
        Button updateButton = profileDialog.findViewById(R.id.dboxupdatebtn);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit = profileDialog.findViewById(R.id.dboxnametv);
                locationEdit = profileDialog.findViewById(R.id.dboxlocationtv);
                locationEdit.setAdapter(new ArrayAdapter<String>(getContext(),
                        R.layout.location_custom_item_list,
                        R.id.text_view_list_item, getResources().getStringArray(R.array.location)));
                emailEdit = profileDialog.findViewById(R.id.dboxemailtv);
                genderGroup = profileDialog.findViewById(R.id.gender_rg);

                // The edit dialog always pre-checks one gender button, and a user cannot clear a
                // radio group, so a valid checked id exists here.
                checkedGenderId = genderGroup.getCheckedRadioButtonId();
                selectedGenderRadio = (RadioButton) profileDialog.findViewById(checkedGenderId);

                fullName = nameEdit.getText().toString();
                location = locationEdit.getText().toString();
                gender = selectedGenderRadio.getText().toString();
                email = emailEdit.getText().toString();

                // Only the email is validated. An empty field or text without an "@" fails and
                // keeps the dialog open. Name and location are sent as typed.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailEdit.setError("Please enter valid email");
                    emailEdit.requestFocus();
                    return;
                } else {
                    // The header shows the new values before the server replies. initRetrofit
                    // starts a fetch now, alongside the POST. The POST's success listener starts
                    // another fetch, so the views end up with whichever fetch finishes last.
                    nameText.setText(fullName);
                    locationText.setText(location);
                    genderText.setText(gender);
                    sendProfileUpdate();
                    initRetrofit();
                }
            }
        });
    }


    /**
     * Maps validateCashout's codes: 2 opens the payment-method dialog, 3 means the amount is not
     * above 100, 1 means no integer was entered, and 4 means the amount exceeds the balance. Each
     * branch calls the method again, and it returns the same code because the inputs have not
     * changed.
     */
    public void setupCashoutButton() {
        cashoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("cashoutValidation", validateCashout() + "");
                if (validateCashout() == 2) {
                    showCashoutDialog();
                } else if (validateCashout() == 3) {
                    showMessageDialog("Make sure you have above BDT 100");
                } else if (validateCashout() == 1) {
                    Toast.makeText(getContext(), "ক্যাশ আউটের পরিমান লিখুন", Toast.LENGTH_SHORT).show();
                } else if (validateCashout() == 4) {
                    showSuccessDialog("আপনার অ্যাকাউন্টে যথেষ্ট পরিমান টাকা নেই");
                }

            }
        });
    }

    /**
     * Closes the edit dialog without touching the profile fields, which only the update button
     * assigns.
     */
    public void setupDialogCancel() {
        Button cancelButton = profileDialog.findViewById(R.id.dboxcancelbtn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }
        });
    }

    /**
     * Each tap re-inflates the dialog and pre-fills it from the current fields. Then it wires
     * update and cancel, which must happen after setContentView so their lookups find the new
     * buttons.
     */
    public void setupEditProfileButton() {
        profileEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDialog.setContentView(R.layout.profile_data_input);
                profileDialog.getWindow().setBackgroundDrawable(new
                        ColorDrawable(Color.TRANSPARENT));
                profileDialog.setCancelable(false);
                profileDialog.show();
                nameEdit = profileDialog.findViewById(R.id.dboxnametv);
                locationEdit = profileDialog.findViewById(R.id.dboxlocationtv);
                locationEdit.setAdapter(new ArrayAdapter<String>(getContext(),
                        R.layout.location_custom_item_list,
                        R.id.text_view_list_item, getResources().getStringArray(R.array.location)));
                emailEdit = profileDialog.findViewById(R.id.dboxemailtv);

                nameEdit.setText(fullName);
                emailEdit.setText(email);
                // Both the literal text "null" and the placeholder "Location" set in fetchUserInfo
                // are shown as an empty field, so the autocomplete hint can appear.
                if (location.equals("null") || location.equals("Location")) {
                    locationEdit.setText("");
                } else {
                    locationEdit.setText(location);
                }
                // Only "Female" checks the female button (radioButton). Any other value, including
                // the "Gender" placeholder, checks the male button (radioButton2).
                if (gender.equals("Female")) {
                    femaleRadio = profileDialog.findViewById(R.id.radioButton);
                    femaleRadio.setChecked(true);
                } else {
                    maleRadio = profileDialog.findViewById(R.id.radioButton2);
                    maleRadio.setChecked(true);
                }
                setupUpdateButton();
                setupDialogCancel();
            }

        });

    }


    /**
     * The Facebook SDK is initialized on each tap before the share dialog is built. If the feed
     * dialog cannot show link content, the tap does nothing.
     */
    public void setupShareButton() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
                ShareDialog shareDialog = new ShareDialog(requireActivity());
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    // The quote uses the current balance text, so before any balance is loaded it
                    // reads "00.00".
                    builder.setQuote("Hi guys, I have win " + balance + " tk in BrainBuzz game");
                    builder.setImageUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.brainbuzz&hl=en"));
                    builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.brainbuzz&hl=en"));

                    shareDialog.show(builder.build(), ShareDialog.Mode.FEED);
                }
            }
        });
    }

    /**
     * Shown when the profile-update reply grants an extra life. Once the fragment's state has been
     * saved, nothing is shown, so a late reply does not touch the UI.
     */
    public void showCongratsDialog() {
        if (!isStateSaved()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            View view;
            LayoutInflater layoutInflater = LayoutInflater.from(requireActivity());
            view = layoutInflater.inflate(R.layout.congrats_dialogbox, null);
            TextView title = view.findViewById(R.id.title);
            TextView message = view.findViewById(R.id.body_message);
            ImageButton button = view.findViewById(R.id.image);

            title.setText("Congratulations");
            message.setText("You have got one extra life");
            button.setImageResource(R.drawable.partyicon);

            button.setAnimation(AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.expand_in));
            message.setAnimation(AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.expand_in));

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.setCancelable(true);
            builder.setView(view);
            builder.show();
        }
    }


    /**
     * Re-inflates the dialog on every open, which also brings back an enabled confirm button. Back
     * presses do not close it because it is not cancelable, so only cancel or a cash-out reply
     * closes it.
     */
    public void showCashoutDialog() {
        cashoutDialog.setContentView(R.layout.cashout_dialogbox);
        cashoutDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        cashoutDialog.setCancelable(false);
        cashoutDialog.show();
        Button confirmButton = cashoutDialog.findViewById(R.id.cashoutConfirmBtn);
        Button cancelButton = cashoutDialog.findViewById(R.id.cashoutCancelBtn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling confirm right away stops repeated taps from sending more than one
                // request while the call is pending.
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.ic_button_disable);
                int selectedId = ((RadioGroup) cashoutDialog.findViewById(R.id.paymentMethodRG)).
                        getCheckedRadioButtonId();

                // The checked button's label is lowercased and sent as the payment method.
                String paymentMethod = ((RadioButton) cashoutDialog.findViewById(selectedId)).getText().toString();

                submitCashoutRequest(paymentMethod.toLowerCase());

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashoutDialog.dismiss();
            }
        });
    }

    /**
     * Shares messageDialog with showMessageDialog and differs only in layout. Whichever method
     * runs last sets the content. Because the dialog is not cancelable, the confirm button is the
     * only way to dismiss it.
     */
    private void showSuccessDialog(String successMessage) {
        if (!isStateSaved()) {
            messageDialog.setContentView(R.layout.cashout_request_success_dialogbox);
            messageDialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            messageDialog.setCancelable(false);
            messageDialog.show();
            Button confirmButton = messageDialog.findViewById(R.id.toastConfirmBtn);
            Button cancelButton = messageDialog.findViewById(R.id.toastCancelBtn);
            TextView warningMessage = messageDialog.findViewById(R.id.warningmessage);

            warningMessage.setText(successMessage);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows a warning text in messageDialog. The same saved-state check as the other dialogs skips
     * it after onSaveInstanceState.
     */
    private void showMessageDialog(String warningtMessage) {
        if (!isStateSaved()) {
            messageDialog.setContentView(R.layout.toast_dialogbox);
            messageDialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            messageDialog.setCancelable(false);
            messageDialog.show();
            Button confirmButton = messageDialog.findViewById(R.id.toastConfirmBtn);
            Button cancelButton = messageDialog.findViewById(R.id.toastCancelBtn);
            TextView warningMessage = messageDialog.findViewById(R.id.warningmessage);

            warningMessage.setText(warningtMessage);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        }
    }


    /**
     * Both branches request the permission through the activity, so that result goes to the
     * activity rather than this fragment. The second branch then opens the gallery directly if
     * permission is already held, which is the path taken from the image click once granted.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        } else {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);

            if (ContextCompat.checkSelfPermission(requireActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, REQUEST_GALLERY_IMAGE);
            }
        }
    }

    /**
     * A cancelled pick returns early. Other request codes fall through the switch without doing
     * anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY_IMAGE:
                if (data != null) {
                    Uri galleryUri = data.getData();
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Any failure from here to the upload call is caught below and shows
                        // "Failed!". That includes an unreadable URI, or decodeStream returning
                        // null for a non-image, which makes bm.getHeight throw.
                        InputStream imageStream = requireActivity().getContentResolver().openInputStream(galleryUri);
                        Bitmap bm = BitmapFactory.decodeStream(imageStream, null, options);
                        imageStream.close();
                        int height = bm.getHeight();
                        int width = bm.getWidth();
                        // Width and height are scaled separately to 100 px each, so aspect ratio
                        // is not kept. For example, a 400x300 image gets factors 0.25 and 0.333
                        // and becomes 100x100.
                        float scaleSize = 100;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleSize / width, scaleSize / height);
                        Bitmap smallerBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
                        Toast.makeText(getContext(), "Please do not change the page while uploading the image.", Toast.LENGTH_SHORT).show();
                        uploadProfileImage(smallerBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Encodes the bitmap as PNG into memory for the multipart body. PNG is lossless, so
     * Bitmap.compress ignores the quality value of 80.
     */
    public byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
        return outputStream.toByteArray();
    }


    /**
     * Shows the progress bar and posts the scaled bitmap as a multipart PNG with the Bearer token
     * and the user id. The reply JSON is expected to carry "message" and a "data" array. Success
     * refetches the profile so fileName and the cache pick up the new image.
     */
    private void uploadProfileImage(final Bitmap bitmap) {
        final String url = profileImageUploadUrl;
        progressBar.setVisibility(View.VISIBLE);

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, authToken,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressBar.setVisibility(View.GONE);
                        requestQueue.getCache().clear();

                        try {
                            JSONObject obj = new JSONObject(new String(response.data));
                            String message = obj.getString("message");
                            Toast.makeText(FacebookSdk.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            // Starts a full profile refetch, which also runs saveProfileData with
                            // the new fileName.
                            initRetrofit();
                            obj.toString().replace("\\\\", "");
                            profileData = new ArrayList<HashMap<String, String>>();

                            JSONArray jsonArray = obj.getJSONArray("data");
                            String imgURL = "";
                            // Only the last element's fileDownloadUri is kept. For example, with
                            // two entries, the second URL is the one loaded.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                imgURL = jsonObject.optString("fileDownloadUri");

                            }
                            Picasso.get().load(imgURL).into(profileImage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Failed!", Toast.LENGTH_SHORT).show();

            }
        }) {
            // The image is sent under a unique name built from the current time
            @Override
            protected Map<String, MultipartRequest.FilePart> getByteData() {
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                params.put("file", new MultipartRequest.FilePart(imagename + ".png", bitmapToPngBytes(bitmap)));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // String.valueOf turns a null id into the text "null" rather than throwing.
                params.put("user_id", String.valueOf(userId));
                return params;
            }
        };
        // A zero initial timeout is passed. With Volley's default HttpURLConnection stack, zero
        // means no connect or read timeout.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replaces the field with a new queue, so the success listener above clears the cache of
        // the most recently created queue.
        requestQueue = Volley.newRequestQueue(getContext());
        // The queue's threads stop once its one request is done.
        RequestQueue uploadQueue = requestQueue;
        uploadQueue.addRequestFinishedListener(finished -> uploadQueue.stop());
        requestQueue.add(multipartRequest);
    }


    /**
     * Returns 1 for empty or non-integer text, 4 when the amount exceeds the balance, 2 when it is
     * above 100 and within the balance, and 3 otherwise. For example, with balance "250.75"
     * (truncated to 250), input "150" gives 2, "100" gives 3, "300" gives 4, and "12.5" gives 1.
     */
    private int validateCashout() {
        int valid = 3;
        if (cashoutAmountEdit.getText().toString().equals("")) {
            return 1;
        }
        int cashoutAmount;
        try {
            cashoutAmount = Integer.parseInt(cashoutAmountEdit.getText().toString());
        } catch (Exception e) {
            return 1;
        }
        // The balance must be numeric text. The cast drops the fraction, so 250.75 allows at most
        // 250.
        int totalAmount = (int) Float.parseFloat(balance);
        // The minimum check is strict, so exactly 100 is rejected. An amount above the balance
        // returns 4 even when it is also 100 or less. For example, 50 against a balance of 30
        // gives 4, not 3.
        if (cashoutAmount > 100 && cashoutAmount <= totalAmount) {
            return 2;
        } else if (cashoutAmount > totalAmount) {
            return 4;
        }
        return valid;
    }

    /**
     * Used on the cached path only. The balance field takes lastWinningAmount, so validation and
     * sharing see that value, while the winnings line shows winningAmount.
     */
    private void showBalances() {
        balance = LiveHomeFragment.lastWinningAmount;
        balanceText.setText(balance);
        winningText.setText(LiveHomeFragment.winningAmount);
        pointsText.setText(LiveHomeFragment.lifePoints);
    }

    /**
     * Posts the edited profile as a UTF-8 JSON body with the Bearer token. The reply is handled as
     * plain text. userId must be decimal digits, because Integer.parseInt throws a
     * NumberFormatException that the JSONException catch does not handle.
     */
    private void sendProfileUpdate() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("full_name", fullName);
            jsonBody.put("gender", gender);
            jsonBody.put("location", location);
            jsonBody.put("user_id", Integer.parseInt(userId));
            jsonBody.put("email_address", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        Log.i("requestBody", requestBody);
        StringRequest request = new StringRequest(Request.Method.POST, userInfoUpdateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("RESPONSE", response.toString());
                initRetrofit();
                profileDialog.dismiss();
                // Only this exact reply text adds the congratulations dialog. In every case the
                // reply text is then also shown in the message dialog.
                if (response.equals("User information updated and you have got one extra life")) {
                    showCongratsDialog();
                }
                showMessageDialog(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley error, including an HTTP error status, shows the same Bengali long
                // toast.
                Toast.makeText(FacebookSdk.getApplicationContext(), "আপনার ইন্টারনেট সংযোগ পরীক্ষা করুন", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        // A separate one-request queue is used for the update, apart from the upload queue.
        RequestQueue queue = Volley.newRequestQueue(requireActivity());
        // The queue's threads stop once its one request is done.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    /**
     * Writes each stored number into one of the two labelled lines. A line is filled and made
     * visible only when its number is non-empty. With both numbers empty, the lines keep their
     * layout visibility.
     */
    public void showPaymentInfo() {
        if (!bkashNumber.equals("")) {
            nagadText.setVisibility(View.VISIBLE);
            nagadText.setText(Html.fromHtml("<font color=\"#CE0874\">Bkash : </font>" + "<font color=\"#502499\">" + bkashNumber
                    + "</font>"));
        }
        if (!nagadNumber.equals("")) {
            bkashText.setVisibility(View.VISIBLE);
            bkashText.setText(Html.fromHtml("<font color=\"#CE0874\">Nagad : </font>" + "<font color=\"#502499\">"
                    + nagadNumber + "</font>"));
        }
    }

    /**
     * Passes the payment numbers and some profile fields to PaymentFragment as arguments. It
     * replaces the host's frame_container, and the back stack entry lets the back button return
     * here.
     */
    private void openPaymentFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("nagad_number", nagadNumber);
        bundle.putString("nagad_Bkash_payment_method", nagadPaymentMethod);
        bundle.putString("bkash_number", bkashNumber);
        bundle.putString("bkash_payment_method", bkashPaymentMethod);
        bundle.putString("name", fullName);
        bundle.putString("fileName", fileName);
        bundle.putString("gender", gender);

        Fragment paymentFragment = new PaymentFragment();
        paymentFragment.setArguments(bundle);
        FragmentTransaction transaction = requireFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, paymentFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Only the account button uses this listener. Any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bKash_acc_btn) {
            openPaymentFragment();
        }
    }

    /**
     * Requires retrofit to be built first, which initRetrofit does just before calling it. The
     * request runs on the IO scheduler, and the reply is delivered on the main thread so the views
     * can be updated directly.
     */
    private void fetchUserInfo() {
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        Observable<GetUserInformationResponse> userInformationResponseObservable =
                apiInterface.getUserInfoData(userId);
        userInformationResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetUserInformationResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Any failure, including network or parse errors, shows the same Bengali
                        // long toast. The views keep their earlier values.
                        Toast.makeText(FacebookSdk.getApplicationContext(), "আপনার প্রোফাইলটি সম্পূর্ণ করুন", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(@NonNull GetUserInformationResponse getUserInformationResponse) {

                        try {
                            fullName = getUserInformationResponse.getUserInfo().getFull_name();
                            gender = getUserInformationResponse.getUserInfo().getGender();
                            location = getUserInformationResponse.getUserInfo().getLocation();
                            email = getUserInformationResponse.getUserInfo().getEmail_address();
                            phoneNumber = getUserInformationResponse.getUserInfo().getPhone_number();

                            // Placeholders replace a null location or gender, so later equals
                            // calls on these fields do not fail on null.
                            if (location == null) {
                                location = "Location";
                            }
                            if (gender == null) {
                                gender = "Gender";
                            }

                            try {
                                // With no account, balance and points are zero text. With an
                                // account but no life-eraser info, the NullPointerException is
                                // caught after balance is set. Points then keep their previous
                                // value.
                                if (getUserInformationResponse.getUserAccount() == null) {
                                    balance = "00.00";
                                    points = "00";
                                    System.out.println("balanceif");
                                } else {
                                    balance = getUserInformationResponse.getUserAccount().getTotal_amount() + "";
                                    points = getUserInformationResponse.getLifeEraserInfo().getPoint_count() + "";
                                    System.out.println("balanceelse");
                                }
                            } catch (NullPointerException e) {
                                System.out.println("balancecatch");
                            }

                            try {
                                // With no profile image, fileName is cleared and the gender
                                // placeholder is drawn. A failed image load also falls back to
                                // that placeholder.
                                if (getUserInformationResponse.getProfileImage() == null) {
                                    fileName = "";
                                    setPlaceholderImage();
                                } else {
                                    fileName = getUserInformationResponse.getProfileImage().getFileName();
                                    Picasso.get().load(fileName).into(profileImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            setPlaceholderImage();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            nameText.setText(fullName);
                            emailText.setText(email);
                            mobileText.setText(phoneNumber);
                            genderText.setText(gender);
                            locationText.setText(location);
                            balanceText.setText(balance);
                            // The winnings line shows the same balance value on this path.
                            winningText.setText(balance);
                            pointsText.setText(points);

                            // The profile is cached before payment details are parsed, so a
                            // failure in the payment loop still leaves the profile saved and the
                            // flag set.
                            saveProfileData();

                            try {
                                // For each method, the last matching "nagad" or "bkash" entry
                                // wins, and other methods are ignored. The fields are not reset
                                // first, so a method missing from the reply keeps its earlier
                                // value. A null payment method throws inside the loop and skips
                                // both the display and the save.
                                if (!(getUserInformationResponse.getPaymentDetails() == null)) {

                                    for (int i = 0; i < getUserInformationResponse.getPaymentDetails().size(); i++) {
                                        if (getUserInformationResponse.getPaymentDetails().get(i).getPaymentMethod().
                                                equals("nagad")) {
                                            nagadNumber = getUserInformationResponse.getPaymentDetails().get(i).
                                                    getMobileBankingNumber();
                                            nagadPaymentMethod = getUserInformationResponse.getPaymentDetails().get(i).
                                                    getPaymentMethod();
                                        } else if (getUserInformationResponse.getPaymentDetails().get(i).getPaymentMethod().
                                                equals("bkash")) {
                                            bkashNumber = getUserInformationResponse.getPaymentDetails().get(i).
                                                    getMobileBankingNumber();
                                            bkashPaymentMethod = getUserInformationResponse.getPaymentDetails().get(i).
                                                    getPaymentMethod();
                                        }
                                    }
                                    showPaymentInfo();
                                    savePaymentData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds the JSON Retrofit client and immediately starts fetchUserInfo, so every call also
     * means one profile fetch. The interceptor reads authToken on each request and replaces
     * Content-Type and Authorization on every outgoing call.
     */
    private void initRetrofit() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new Interceptor() {
            @NonNull
            @Override
            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                okhttp3.Request originalRequest = chain.request();
                okhttp3.Request.Builder requestBuilder = originalRequest.newBuilder();
                requestBuilder.header("Content-Type", "application/json");
                requestBuilder.header("Authorization", "Bearer " + authToken);
                requestBuilder.method(originalRequest.method(), originalRequest.body());
                okhttp3.Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpClientBuilder.build();
        GsonBuilder builder = new GsonBuilder();
        // Lenient Gson accepts slightly malformed JSON in the user-info reply instead of failing
        // the whole fetch.
        builder.setLenient();
        Gson gson = builder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(userUrl);
        retrofitBuilder.client(client);
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = retrofitBuilder.build();
        fetchUserInfo();
    }

    /**
     * Fills the header from the cache written by saveProfileData. The gender default is "Gender",
     * which setPlaceholderImage treats as neither value, so the image view keeps whatever it had.
     */
    private void loadSavedProfile() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        fullName = sharedPreferences.getString("name", "");
        gender = sharedPreferences.getString("gender", "Gender");
        location = sharedPreferences.getString("location", "");
        email = sharedPreferences.getString("email", "");
        phoneNumber = sharedPreferences.getString("phoneNumber", "");
        fileName = sharedPreferences.getString("fileName", "");

        nameText.setText(fullName);
        emailText.setText(email);
        mobileText.setText(phoneNumber);
        locationText.setText(location);
        genderText.setText(gender);

        if (fileName.equals("")) {
            setPlaceholderImage();
        } else {
            Picasso.get().load(fileName).into(profileImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    setPlaceholderImage();
                }
            });
        }
    }

    /**
     * Reads the keys written by savePaymentData and shows them. Missing keys give empty strings,
     * which keep the payment lines hidden.
     */
    private void loadSavedPayment() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        nagadNumber = sharedPreferences.getString("nagad_bkash_number", "");
        nagadPaymentMethod = sharedPreferences.getString("nagad_Bkash_payment_method", "");
        bkashNumber = sharedPreferences.getString("bkash_number", "");
        bkashPaymentMethod = sharedPreferences.getString("bkash_payment_method", "");
        showPaymentInfo();
    }

    /**
     * Setting "saveProfileDataFlag" to "1" makes the next onCreateView use this cache and skip the
     * network fetch. apply queues an asynchronous write, and commit then writes synchronously on
     * the calling thread.
     */
    private void saveProfileData() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).edit();
        editor.putString("saveProfileDataFlag", "1");
        editor.putString("name", fullName);
        editor.putString("gender", gender);
        editor.putString("location", location);
        editor.putString("email", email);
        editor.putString("phoneNumber", phoneNumber);
        editor.putString("fileName", fileName);
        editor.putString("balance", balance);
        editor.apply();
        editor.commit();
    }

    /**
     * Stores the payment numbers under the keys loadSavedPayment reads and marks them saved with
     * "saveBankDataflag".
     */
    private void savePaymentData() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).edit();
        editor.putString("saveBankDataflag", "1");
        editor.putString("nagad_bkash_number", nagadNumber);
        editor.putString("nagad_Bkash_payment_method", nagadPaymentMethod);
        editor.putString("bkash_number", bkashNumber);
        editor.putString("bkash_payment_method", bkashPaymentMethod);
        editor.apply();
        editor.commit();
    }

    /**
     * Builds a form-encoded client with the Bearer token and then sends the cash-out request. The
     * scalars converter is added before Gson, so a String reply is returned as raw text rather
     * than parsed as JSON.
     */
    private void submitCashoutRequest(String paymentMethod) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new Interceptor() {
            @NonNull
            @Override
            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                okhttp3.Request originalRequest = chain.request();
                okhttp3.Request.Builder requestBuilder = originalRequest.newBuilder();
                requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                requestBuilder.header("Authorization", "Bearer " + authToken);
                requestBuilder.method(originalRequest.method(), originalRequest.body());
                okhttp3.Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpClientBuilder.build();
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        Gson gson = builder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(userUrl);
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = retrofitBuilder.build();

        submitCashout(paymentMethod);
    }

    /**
     * Sends the amount, parsed as a float from the same text validateCashout accepted as an
     * integer (for example "150" becomes 150.0), together with the lowercased method. A non-empty
     * reply is shown as-is in the success dialog, and an empty reply shows the failure text.
     */
    private void submitCashout(String paymentMethod) {
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        Observable<String> cashoutResponseObservable =
                apiInterface.sendCashoutRequest(userId, Float.parseFloat(cashoutAmountEdit.getText().toString())
                        , paymentMethod);
        cashoutResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String response) {
                        Log.i("onPostExecute", response);
                        progressBar.setVisibility(View.GONE);
                        // Both branches close the payment-method dialog and clear the amount, so
                        // the next cash-out starts from an empty field.
                        if (!response.isEmpty()) {
                            cashoutDialog.dismiss();
                            cashoutAmountEdit.setText(null);
                            cashoutAmountEdit.setCursorVisible(false);
                            showSuccessDialog(response);
                        } else {
                            cashoutDialog.dismiss();
                            cashoutAmountEdit.setText(null);
                            cashoutAmountEdit.setFocusable(false);
                            showSuccessDialog("Cash out request failed");
                        }
                    }

                    // On error the cashout dialog closes and the failure text of an empty reply is
                    // shown.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        cashoutDialog.dismiss();
                        showSuccessDialog("Cash out request failed");
                    }


                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Draws a gender-specific placeholder only for exactly "Male" or "Female". Any other value
     * leaves the image view unchanged.
     */
    private void setPlaceholderImage() {
        if (gender.equals("Male")) {

            Picasso.get().load(R.drawable.placeholder1).into(profileImage);
        } else if (gender.equals("Female")) {

            Picasso.get().load(R.drawable.placeholder3).into(profileImage);
        } else {
            return;
        }
    }
}
