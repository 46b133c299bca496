/*
 * Share screen with a headline and four share buttons. newIntent stores the optional series title
 * and a tracking origin as extras, and onCreate reads them back under the same keys. A null title
 * shows the app headline; otherwise the headline is formatted with the title. Each button passes
 * both values to ControllerHelper.shareSerie together with a fixed package string, or null for the
 * others button.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.http.ToolbarActivity;

public class ShareActivity extends ToolbarActivity {

    public static Intent newIntent(Context context, String serieTitle, String
            trackOrigin) {
        Intent intent = new Intent(context, ShareActivity.class);
        // A null title is allowed and selects the app headline in onCreate.
        intent.putExtra("serietitle", serieTitle);
        intent.putExtra("trackorigin", trackOrigin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read once here and captured by the click lambdas, so every button shares the values from
        // the launching Intent.
        final String serieTitle = intent.getStringExtra("serietitle");
        final String trackOrigin = intent.getStringExtra("trackorigin");

        setContentView(R.layout.activity_share);

        TextView headlineView = findViewById(R.id.share_headline);
        if (serieTitle == null) {
            headlineView.setText(R.string.share_headline_app);
        } else {
            headlineView.setText(getString(R.string.share_headline_serie, serieTitle));
        }
        View whatsappButton = findViewById(R.id.share_whatsapp);
        whatsappButton.setOnClickListener(
                v -> ControllerHelper.shareSerie(
                this,
                "com.whatsapp",
                serieTitle, trackOrigin));
        View twitterButton = findViewById(R.id.share_twitter);
        twitterButton.setOnClickListener(
                v -> ControllerHelper.shareSerie(
                this,
                "com.twitter.android",
                serieTitle, trackOrigin));
        View facebookButton = findViewById(R.id.share_facebook);
        facebookButton.setOnClickListener(
                v -> ControllerHelper.shareSerie(
                this,
                "com.facebook.katana",
                serieTitle, trackOrigin));
        View otherButton = findViewById(R.id.share_others);
        otherButton.setOnClickListener(
                v -> ControllerHelper.shareSerie(
                this,
                null,
                serieTitle, trackOrigin));
    }

}
