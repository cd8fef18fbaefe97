/*
 * Shows the layout holding the user and Wi-Fi password pages, titles the screen and lets the up
 * arrow act as back; the pages themselves do the reading and saving.
 */
package com.teldario.moonlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Hosts UserpasswordFragement and WifipasswordFragement; both read "currentclickedroom" from this
 * activity's intent.
 */
public class ChangeLoginPassword extends AppCompatActivity {
    public static final int RETURNFROMCHANGELOGINPASSWORDACTIVITY = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_password);
        setTitle("Change Passwords");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like the back key; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
