/*
 * Shows a switch's current name in an editable field and, on Save, writes the edited text to the
 * database through DBSwitch.ChangeSwitchName together with the switch, home and room ids, then
 * closes. The name and ids arrive as extras on the starting intent. Any id whose extra is missing
 * stays -1 and is passed to the database as -1. The DBSwitch helper is opened in onCreate and
 * closed in onDestroy.
 */
package com.teldario.moonlight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditSwitchNameActivity extends AppCompatActivity {
    private EditText changeSwitchNameObj;
    private Button SaveSwitchNameObj;
    /**
     * Null until the SwitchName extra is read, and stays null when the caller sends none.
     */
    String SwitchName;
    final String TAG = "EditSwitchNameActivity";
    public static int CHANGESWITCHNAME = 10;
    /**
     * These are the intent keys a caller must use. The home and room ids are read under the
     * literal keys selected_home_id and selected_room_id, the same home key HomeActivity uses when
     * it starts RoomActivity.
     */
    public static final String SWITCHNAME = "SwitchName";
    public static final String EXTRA_SELECTED_SWITCH_ID = "selected_switch_id";
    /**
     * -1 marks an id that the starting intent did not carry.
     */
    private int HomeId = -1;
    private int RoomId = -1;
    private int SwitchId = -1;
    private DBSwitch sDBSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_switch_name);
        setTitle("Change Switch Name");
        //bind o/p
        initViews();

        //create/open dbhelper
        sDBSwitch = new DBSwitch(this);

        //get the ids and switch name passed by the caller
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("selected_home_id")) {
                HomeId = intent.getIntExtra("selected_home_id", -1);
            }

            if (intent.hasExtra("selected_room_id")) {
                RoomId = intent.getIntExtra("selected_room_id", -1);
            }

            if (intent.hasExtra(EXTRA_SELECTED_SWITCH_ID)) {
                SwitchId = intent.getIntExtra(EXTRA_SELECTED_SWITCH_ID, -1);
            }

            if (intent.hasExtra(SWITCHNAME)) {
                SwitchName = intent.getStringExtra(SWITCHNAME);
            }

        }

        //display switch name to o/p
        changeSwitchNameObj.setText(SwitchName);

        //set onClickListner for save button
        SaveSwitchNameObj.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //store the new switch name in db
                        sDBSwitch.ChangeSwitchName(SwitchId, HomeId, RoomId, changeSwitchNameObj.getText().toString());
                        // The text is stored as typed, with the ids read in onCreate, and the
                        // activity closes right after the write.
                        finish();
                    }
                }
        );

        //back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        changeSwitchNameObj = findViewById(R.id.SwitchNameEditText);
        SaveSwitchNameObj = findViewById(R.id.SaveSwitchName);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    //menu
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // handel menu press
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate behaves like the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate, so the save listener cannot write after this.
        sDBSwitch.close();
    }
}
