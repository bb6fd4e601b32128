/*
 * Opens the system share chooser with the message from the launching intent, attaching the file at
 * the "linkToShare" path as an image when that file exists, then finishes itself.
 */
package com.veldatro.plugins.pushnotification.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class RGSocialShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("msgToShare"));

        String imagePath = getIntent().getStringExtra("linkToShare");
        if (imagePath != null && new File(imagePath).exists()) {
            // A null or missing path keeps the plain-text type and sends only the message.
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }

        startActivity(Intent.createChooser(shareIntent, "Share via"));
        finish();
    }
}
