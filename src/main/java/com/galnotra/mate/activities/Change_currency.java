/*
 * Shows three checkboxes from the stored flags and makes them act like radio buttons. A click on
 * any one checks it, unchecks the other two and writes all three flags at once, so after a click
 * exactly one flag is true.
 */
package com.galnotra.mate.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.galnotra.mate.R;

/**
 * The currency prices are shown in: one of GBP, EUR and USD at a time, kept in the
 * "CURRENCY CHECKBOX" preferences under gpb, eur and usd.
 */
public class Change_currency extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    CheckBox gbp;
    CheckBox eur;
    CheckBox usd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_currency);

        prefs = getSharedPreferences("CURRENCY CHECKBOX", Context.MODE_PRIVATE);
        gbp = (CheckBox) findViewById(R.id.gbp_checkbox);
        eur = (CheckBox) findViewById(R.id.eur_checkbox);
        usd = (CheckBox) findViewById(R.id.usd_checkbox);

        // With nothing stored yet, all three read false, so no box is checked until the first
        // click.
        gbp.setChecked(prefs.getBoolean("gpb", false));
        eur.setChecked(prefs.getBoolean("eur", false));
        usd.setChecked(prefs.getBoolean("usd", false));

        gbp.setOnClickListener(this);
        eur.setOnClickListener(this);
        usd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicking a box that is already checked keeps it checked, because the state comes from
        // which box was clicked, not from the box's own toggle.
        gbp.setChecked(v == gbp);
        eur.setChecked(v == eur);
        usd.setChecked(v == usd);
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // read right after sees the new choice.
        prefs.edit()
                .putBoolean("gpb", v == gbp)
                .putBoolean("eur", v == eur)
                .putBoolean("usd", v == usd)
                .apply();
    }
}
