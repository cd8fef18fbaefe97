/*
 * Edits the static IP and remote port used for a room's online mode. The room arrives as an intent
 * extra; onStart opens the database helper and fills both fields from the room, and onStop closes
 * the helper. Save writes both values to the database and then mirrors them on the room object.
 * The settings menu item opens SettingsActivity with the room re-read from the database.
 */
package com.teldario.moonlight;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

// this page is for change ip and port for online mode in remote devices.
public class WifiModeActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "WifiModeActivity";
    /**
     * The same extra key the password fragment reads, so both screens receive the room the same
     * way.
     */
    public static final String CLICKEDROOM = "currentclickedroom";
    public final static int CHANGEMODE = 20;

    TextView StaticIpTextViewObj;
    EditText StaticIpEditTextObj;

    TextView PortTextViewObj;
    EditText PortEditTextObj;

    Button SaveObj;
    TextView ShowError;

    RoomClass CurrentRoom;
    DBRoom dbRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_mode);

        initViews();

        // get the current room details.
        Intent intent = getIntent();
        if (intent != null) {
            // CurrentRoom stays null without this extra; onStart reads its IP and port, so callers
            // must supply the room.
            if (intent.hasExtra(CLICKEDROOM)) {
                CurrentRoom = (RoomClass) intent.getSerializableExtra(CLICKEDROOM);

            }
        }

        setTitle("OnlineMode Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initViews() {
        StaticIpTextViewObj = (TextView) findViewById(R.id.StaticIpTextView);
        StaticIpEditTextObj = (EditText) findViewById(R.id.StaticIpEditText);

        PortTextViewObj = (TextView) findViewById(R.id.PortTextView);
        PortEditTextObj = (EditText) findViewById(R.id.PortEditText);

        SaveObj = (Button) findViewById(R.id.Save);
        ShowError = (TextView) findViewById(R.id.ShowErrorTextView);

        SaveObj.setOnClickListener(this);


    }




    @Override
    protected void onStart() {
        super.onStart();
        // Created in onStart and closed in onStop, so onClick and the menu handler use it only
        // while the activity is started.
        dbRoom = new DBRoom(getApplicationContext());


        // Refilled from the in-memory room on every start, so after a save the fields show the
        // saved values when the screen returns.
        StaticIpEditTextObj.setText(CurrentRoom.GetStaticIp().toString());
        PortEditTextObj.setText(CurrentRoom.GetRemotePort().toString());

        Log.d(TAG, "onStart: StaticIp :" + StaticIpEditTextObj.getText().toString());
        Log.d(TAG, "onStart: remoteport :" + PortEditTextObj.getText().toString());
    }


    @Override
    protected void onStop() {
        super.onStop();
        dbRoom.close();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.Save) {
            // Both fields must hold something after trimming, so "  " is rejected, although the
            // untrimmed text is what gets saved.
            if(CurrentRoom != null && StaticIpEditTextObj.getText().toString().trim().length() >0 && PortEditTextObj.getText().toString().trim().length() >0)
            {
                // A return of 0 counts as failure, and the method returns before touching the
                // room, keeping memory and database in step.
                if(dbRoom.SaveStaticIPandPort(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),StaticIpEditTextObj.getText().toString(),PortEditTextObj.getText().toString()) == 0)
                {
                    ShowAlert("RemoteIp And Port ", "Save Failed due to DB Failure.");
                    return;
                }

                CurrentRoom.SetStaticIp(StaticIpEditTextObj.getText().toString());
                CurrentRoom.SetRemotePort(PortEditTextObj.getText().toString());

                Log.d(TAG, "onClick: public Ip and Port saved successfully.");
                ShowAlert("RemoteIp And Port ", "Saved Successfully");
            }
            else
            {
                Log.d(TAG, "onClick: CurrentRoom == null ************************");
                ShowAlert("RemoteIp And Port ", "Save Failed");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settingmenu, menu);
        setTitle("Settings");
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the settings item visible each time the menu is prepared.
        menu.findItem(R.id.SettingMenu).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            case R.id.SettingMenu:
            {
                Intent intent = new Intent(this, SettingsActivity.class);
                // Passes a fresh copy from the database rather than CurrentRoom, so
                // SettingsActivity sees the stored values.
                intent.putExtra(CLICKEDROOM, dbRoom.getRoomDetailsByHomeIdAndRoomId(CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId()));
                startActivity(intent);
            }
        }

        // The settings case has no return of its own, so it also reaches this super call after
        // starting the activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the fragment's version, no reference is kept, so each call opens a new dialog without
     * dismissing the last.
     */
    private void ShowAlert(String title, String message) {
        TextView titleTextView = new TextView(getApplicationContext()); // title
        titleTextView.setText(title);
        titleTextView.setPadding(20, 30, 20, 30);
        titleTextView.setTextSize(20F);
        titleTextView.setBackgroundColor(Color.CYAN);
        titleTextView.setTextColor(Color.BLUE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(titleTextView);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.create().show();
    }
}
