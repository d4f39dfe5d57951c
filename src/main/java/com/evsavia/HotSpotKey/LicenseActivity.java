/*
 * Shows a fixed expired-trial message, forces the license-key field and the activate button
 * visible, and gives the activate and buy buttons separate LicenseClickListener instances built
 * with this activity. MainActivity also opens this screen when there is no network or when its
 * startup fails, so the same message shows in those cases too.
 */
package com.evsavia.HotSpotKey;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.hotspot.tasks.LicenseClickListener;

import androidx.appcompat.app.AppCompatActivity;

public class LicenseActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public EditText licenseKeyEditText;
    public Button activateButton;
    public Button buyButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        licenseKeyEditText = findViewById(R.id.licenseKeyEditText);
        activateButton = findViewById(R.id.activateButton);
        buyButton = findViewById(R.id.buyButton);

        TextView expiredMessage = findViewById(R.id.expiredMessage);
        expiredMessage.setText("Tu prueba ha expirado.\nPor favor, ingresa tu clave de licencia o compra una.");

        licenseKeyEditText.setVisibility(View.VISIBLE);
        activateButton.setVisibility(View.VISIBLE);

        activateButton.setOnClickListener(new LicenseClickListener(this, 0));
        buyButton.setOnClickListener(new LicenseClickListener(this, 1));
    }
}
