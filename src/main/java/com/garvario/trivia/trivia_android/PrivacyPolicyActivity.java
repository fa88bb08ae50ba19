/*
 * Shows a line of text about the privacy policy and opens the policy page in a browser when that
 * text is tapped.
 */
package com.garvario.trivia.trivia_android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {

    TextView policyView;

    public void setupPolicyLink() {
       policyView.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v){
               // ACTION_VIEW with a web URI hands the page to whichever app handles web links.
               Intent policyLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://trivia-site.example/policy.html"));
               startActivity(policyLinkIntent);
           }
       });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        policyView = (TextView) this.findViewById(R.id.permissionTextView);
        // fromHtml turns the br tag into a line break and the font tag into blue text, so the
        // second line looks like a link while the whole view handles the tap.
        policyView.setText(Html.fromHtml("Learn more about privacy policy from<br><font color=\"#0000FF\">our website</font>"));

        setupPolicyLink();
    }
}
