/*
 * Collects one home name and, when the action bar's save item is picked, writes it through DBHome
 * and closes with RESULT_OK. Validation runs before any write: a blank name or one equal to a
 * stored home's name shows the error text view and leaves the screen open. One DBHome helper is
 * opened in onCreate, shared by the save and duplicate checks, and closed in onDestroy. The up
 * arrow goes the same way as the back key.
 */
package com.teldario.moonlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Asks for a new home name and saves it with DBHome.createHome. HomeActivity reloads its list on
 * return.
 */
public class AddHomeActivity extends AppCompatActivity {
    private EditText HomeNameEditTextObj;
    private TextView ShowError;
    private DBHome hDBHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home);
        HomeNameEditTextObj = findViewById(R.id.HomeNameEditText);
        ShowError = findViewById(R.id.ShowErrorTextView);
        // This helper lives as long as the activity; onDestroy closes it, so nothing may use it
        // after that.
        hDBHome = new DBHome(this);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.savemenu, menu);
        // The title is set again each time the menu is built.
        this.setTitle("Adding Home");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.SaveMenu:
                SaveHome();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // an empty or already used name is refused with the error text, as in AddRoomActivity
    private void SaveHome() {
        String HomeName = HomeNameEditTextObj.getText().toString();
        // Trimming only decides emptiness, so "   " counts as empty, but a non-blank name is
        // checked and stored exactly as typed, spaces included.
        if (HomeName.trim().length() == 0) {
            ShowError.setVisibility(View.VISIBLE);
            ShowError.setText(getResources().getString(R.string.FillUpAboveField));
        } else if (CheckDuplicateHomeName(HomeName)) {
            ShowError.setVisibility(View.VISIBLE);
            ShowError.setText(getResources().getString(R.string.DuplicateHomeName));
        } else {
            hDBHome.createHome(HomeName);
            // The result is set before finish so that the caller receives RESULT_OK rather than a
            // cancel.
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean CheckDuplicateHomeName(String name) {
        // Reads every stored home on each save and stops at the first match.
        ArrayList<HomeClass> HomeList = hDBHome.getAllHomes();
        for (int n = 0; n < HomeList.size(); n++) {
            // String.equals is exact and case-sensitive: "villa" or "Villa " does not match a
            // stored "Villa".
            if (HomeList.get(n).GetHomeName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hDBHome.close();
    }
}
