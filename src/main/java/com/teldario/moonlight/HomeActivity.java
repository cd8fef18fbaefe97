/*
 * Lists the saved homes from DBHome and lets the user open, rename or delete one. It also requests
 * location and network permissions through Dexter on every start. onCreate loads the homes and
 * shows either the list or a hint, and every return from a sub activity reloads them in
 * onActivityResult with a new HomeListAdapter. Taps on a row's child views arrive through
 * onItemClick and open RoomActivity with the home id, while a long press opens the edit/delete
 * dialog. The rename path checks the new name against hHomeList before writing it to the database
 * and to the HomeClass in place, so hHomeList, hAdapter and hDBHome are shared by all these
 * callbacks.
 */
package com.teldario.moonlight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Homes last read from the database. The duplicate-name check and the delete path both work on
     * this list, and onActivityResult replaces it on each return.
     */
    public ArrayList<HomeClass> hHomeList;
    /**
     * Opened in onCreate and closed in onDestroy, and every read and write of homes goes through
     * it.
     */
    private DBHome hDBHome;
    /**
     * Stays null when the list was empty at creation, and onActivityResult uses that null to know
     * the list view still has to be shown.
     */
    HomeListAdapter hAdapter;
    public static final String TAG = "HomeActivity";
    /**
     * onActivityResult tells only REQUEST_CODE_ADD_HOME apart, so REQUEST_CODE_ROOM and the
     * settings code 101 take the same refresh branch.
     */
    public static final int REQUEST_CODE_ADD_HOME = 10;
    public static final int REQUEST_CODE_ROOM = 11;
    ListView ListViewHome;
    /**
     * Shown in place of the list while there are no homes.
     */
    TextView Hints;
    private static int OnlyOnLunchApp = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //bind views to variable
        initViews();

        //create db/open
        hDBHome = new DBHome(this);

        //getAllHomes for DB if No home name the onlu hint will be disable
        hHomeList = hDBHome.getAllHomes();

        //List is initialised and not empty if Home name added on it then display
        if ((hHomeList != null) && !(hHomeList.isEmpty())) {
            //create the adapter for listView
            hAdapter = new HomeListAdapter(this, R.layout.customhomelistview,hHomeList);
            ListViewHome.setAdapter(hAdapter);
        } else {
            // With no homes the list is hidden and hAdapter is left null, and the first branch of
            // onActivityResult relies on that.
            ListViewHome.setVisibility(View.GONE);
            Hints.setText(String.format((getResources().getString(R.string.AddHomeHints))));
            Hints.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //Setup List Views bind db objectvies to inputs
    private void initViews(){
        ListViewHome = (ListView) findViewById(R.id.HomeList);
        // The activity handles both item clicks and long clicks. HomeListAdapter's child views
        // forward their taps here through performItemClick.
        ListViewHome.setOnItemClickListener(this);
        ListViewHome.setOnItemLongClickListener(this);
        Hints = (TextView) findViewById(R.id.Hints);
    }

    //invoked when sub activtiee is ended
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            /*
            Reload the homes from the db and refresh the list,
            whatever result the sub activity returned.
             */
            hHomeList = hDBHome.getAllHomes();
            // When the reload is null or empty, none of the branches run and the views are left as
            // they were.
            if ((hHomeList != null) && !(hHomeList.isEmpty())) {
                // First home after an empty start: say the app opened with zero homes and
                // AddHomeActivity saved one. hAdapter is then still null, so the hint is hidden,
                // the list is shown and the adapter is created.
                if (hAdapter == null){
                    ListViewHome.setVisibility(View.VISIBLE);
                    Hints.setVisibility(View.GONE);
                    hAdapter = new HomeListAdapter(this, R.layout.customhomelistview, hHomeList);
                    ListViewHome.setAdapter(hAdapter); //refresh list
                    Log.d(TAG, "onActivityResult: hAdapter is NULL ********************");
                }
                else if(requestCode == REQUEST_CODE_ADD_HOME) {
                    // clear() works on the old adapter only. The new adapter is built on the list
                    // that was just reloaded.
                    hAdapter.clear();
                    hAdapter = new HomeListAdapter(this, R.layout.customhomelistview, hHomeList);
                    ListViewHome.setAdapter(hAdapter); //refresh list
                    Log.d(TAG, "onActivityResult: Returned from AddHome Activity***");
                } else {
                    // The adapter takes the newly loaded hHomeList, which the name checks read.
                    hAdapter = new HomeListAdapter(this, R.layout.customhomelistview, hHomeList);
                    ListViewHome.setAdapter(hAdapter); //refresh list
                    Log.d(TAG, "onActivityResult: list refreshed from the db ***********");
                }
            }
            Log.d(TAG, "onActivityResult: **************************8");
    }

    //General call back
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate, after which no dialog button may reach hDBHome.
        hDBHome.close();
    }

    //General call back
    @Override
    protected void onStart() {
        // Runs before super.onStart on every start, so the permission check repeats whenever the
        // activity becomes visible again, including on return from the settings page opened by
        // openSettings.
        RequestLocationPermission();
        super.onStart();
    }

    //General call back
    @Override
    protected void onStop() {
        super.onStop();
    }

    //General call back
    @Override
    protected void onResume() {
        super.onResume();
    }

    //General call back
    @Override
    protected void onPause() {
        super.onPause();
    }

    // add menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addmenu,menu);
        setTitle("MoonLight");
        return super.onCreateOptionsMenu(menu);
    }

    //button event handler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.AddMenu:
                // Started for result with REQUEST_CODE_ADD_HOME, so on return onActivityResult
                // takes its add branch whenever an adapter already exists.
                Intent intent = new Intent(this, AddHomeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_HOME);
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Button event
    @Override
    public void onClick(View view) {
        return;
    }

    //Button click event of individual home
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view here is the child that forwarded the tap, because HomeListAdapter hands it to
        // performItemClick. Its id tells which part of the row was tapped, and any other id
        // matches no case and does nothing.
        HomeClass ClickedHome = hAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.WifiimageButton:
            case R.id.HomeButton1:
            case R.id.HomeButton:
            try {
                        Intent intent = new Intent(this, RoomActivity.class);
                        // The home id travels under selected_home_id, and REQUEST_CODE_ROOM sends
                        // the return through the generic refresh branch.
                        intent.putExtra("selected_home_id", ClickedHome.GetHomeId());
                        Log.d(TAG, "onItemClick -> ClickedHome.GetHomeId()=" + ClickedHome.GetHomeId());
                        Log.d(TAG, "position=" + position);
                        Log.d(TAG, "REQUEST_CODE_ROOM=" + REQUEST_CODE_ROOM);
                        Log.d(TAG, "id=" + id);
                        startActivityForResult(intent, REQUEST_CODE_ROOM);
                    } catch (Exception e) {
                        e.printStackTrace();
                   }
            break;
        }
    }
    //Delete or edit home name
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        HomeClass clickedHome = hAdapter.getItem(position);
        // Only a view with id HomeButton opens the dialog. The long click is consumed, so the
        // finger lifting afterwards is no ordinary item click.
        switch (view.getId()) {
            case R.id.HomeButton:
                 DeleteOrEditHoomNamePupopDialog(clickedHome,position);
                Log.d(TAG, "onItemLongClick -> ClickedHome.GetHomeId()=" + clickedHome.GetHomeId());
                Log.d(TAG, "position=" + position);
                Log.d(TAG, "REQUEST_CODE_ROOM=" + REQUEST_CODE_ROOM);
                Log.d(TAG, "id=" + id);
                break;
        }
        return true;
    }

    //delete or edit home name popup dilog
    private void DeleteOrEditHoomNamePupopDialog(HomeClass clickedHome, int position)
    {
        // The custom title shows the pressed home's name above the Edit, Delete and dismiss
        // buttons.
        TextView myMsg = new TextView(getApplicationContext());
        myMsg.setText(clickedHome.GetHomeName());
        myMsg.setPadding(20, 30, 20, 30);
        myMsg.setTextSize(20F);
        myMsg.setBackgroundColor(Color.CYAN);
        myMsg.setTextColor(Color.BLUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //add a neat header
        builder.setCustomTitle(myMsg);

        builder.setMessage("");

        builder.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick: DeleteOrEditHoomNamePupopDialog---> Edit");
        // Edit hands the same HomeClass object and position to the rename dialog, which changes
        // that object in place.
        EditHomeNamePupopDialog(clickedHome, position,false);
        }
        });

        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick: DeleteOrEditHoomNamePupopDialog---> Delete");
        if(hDBHome != null ) {
        // The row is removed from the database first and then from hHomeList at the position
        // captured at long-press time. That position must still point at clickedHome, so the list
        // must not be reloaded while this dialog is open.
        hDBHome.DeleteHome(clickedHome.GetHomeId());
        hHomeList.remove(position);
        if(hAdapter != null) {
            hAdapter.remove(clickedHome);
            // notifyDataSetChanged makes the ListView redraw without the deleted row.
            hAdapter.notifyDataSetChanged();
        }
        }
        dialog.dismiss();
        }
        });

        // android.R.string.no supplies the platform's own label, and the button only closes the
        // dialog.
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick: DeleteOrEditHoomNamePupopDialog---> neutral");
        dialog.dismiss();
        }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //edit home name dilog, shown again when the new name is already used
    private void EditHomeNamePupopDialog(HomeClass clickedHome,int position,boolean emapty){
        TextView myMsg = new TextView(getApplicationContext());
        myMsg.setText("CHANGE HOME NAME");
        myMsg.setPadding(20, 30, 20, 30);
        myMsg.setTextSize(20F);
        myMsg.setBackgroundColor(Color.CYAN);
        myMsg.setTextColor(Color.BLUE);
        // The field always starts with the stored name, so a dialog reopened after a duplicate
        // shows the old name, not the rejected text.
        final EditText Etext = new EditText(getApplicationContext());
        Etext.setPadding(10,0,10,0);
        Etext.setHeight(160);
        Etext.setTextSize(20.0F);
        Etext.setBackgroundColor(Color.WHITE);
        Etext.setText(clickedHome.GetHomeName());
        Etext.setEnabled(true);

        new AlertDialog.Builder(this).
        setView(Etext).
        setCustomTitle(myMsg).
        setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The match is exact and case-sensitive; this home keeping its own current name is
                // no duplicate.
                if(!Etext.getText().toString().equals(clickedHome.GetHomeName()) && CheckDuplicateHomeName(Etext.getText().toString()) == true){
                    // For example, with homes Flat and Villa, renaming Flat to Villa differs from
                    // its own name and the check finds Villa, so the dialog opens again and
                    // nothing is saved. Renaming Flat to Flat skips the check and saves the
                    // unchanged name.
                    EditHomeNamePupopDialog(clickedHome,position,true);
                }
                else {
                    // The database row is updated first, then the same HomeClass object the
                    // adapter returned, so the list shows the new name after notifyDataSetChanged
                    // without a reload.
                    hDBHome.setHomeById(Etext.getText().toString(), clickedHome.GetHomeId());
                    clickedHome.SetHomeName(Etext.getText().toString());
                    if (hAdapter != null) {
                        hAdapter.notifyDataSetChanged();
                    }
                    Log.d(TAG, "onClick: EditHomeNamePupopDialog() ");
                    Log.d(TAG, "clickedHome.GetHomeId() " + clickedHome.GetHomeId());
                    Log.d(TAG, "onClick: clickedHome.GetHomeName()" + clickedHome.GetHomeName());
                    Log.d(TAG, "onClick: position" + position);
                    dialog.dismiss();
                }
            }
        }).
        setNeutralButton("Cancle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, and nothing is written.
                dialog.dismiss();
            }
        }).
        show();
    }

//does the new home name is already used, if true bring the popup window another time
    private boolean CheckDuplicateHomeName(String name){
        // Linear scan of hHomeList with exact equals that stops at the first match, so an empty
        // list gives false. The home being edited is in the list too, which is why the caller
        // first compares against its own name.
        boolean Dup = false;
        for(int n =0 ; n < hHomeList.size(); n++){
            if(hHomeList.get(n).GetHomeName().equals(name)){
                Dup = true;
                break;
            }
        }
        return Dup;
    }

    //check for the location permision for wiffi
    private void RequestLocationPermission(){
        // Asks in one Dexter request for the two location permissions and the three network and
        // Wi-Fi state permissions.
        Dexter.withActivity(this)
            .withPermissions(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CHANGE_NETWORK_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
         Manifest.permission.CHANGE_WIFI_STATE
             ).
withListener(new MultiplePermissionsListener() {
@Override
public void onPermissionsChecked(MultiplePermissionsReport report) {
        // check if all permissions are granted
        if (report.areAllPermissionsGranted()) {
        Toast.makeText(getApplicationContext(), "All permissions are granted!", Toast.LENGTH_SHORT).show();
        }

        // check for permanent denial of any permission
        if (report.isAnyPermissionPermanentlyDenied()) {
        // show alert dialog navigating to Settings
        showSettingsDialog();
        }
        }

@Override
public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continuing the token lets the system permission prompt go ahead without a rationale
        // screen of its own.
        token.continuePermissionRequest();
        }
        }).
withErrorListener(new PermissionRequestErrorListener() {
@Override
public void onError(DexterError error) {
        // A Dexter error is only reported as a short toast, and the request is not retried until
        // the next start.
        Toast.makeText(getApplicationContext(), "Permission Error occurred! ", Toast.LENGTH_SHORT).show();
        }
        }).
        onSameThread().
        check();
        }

//show alert diloge on location permision required
private void showSettingsDialog() {
    TextView myMsg = new TextView(getApplicationContext());
    myMsg.setText("NEED PERMISSION");
    myMsg.setPadding(20, 30, 20, 30);
    myMsg.setTextSize(20F);
    myMsg.setBackgroundColor(Color.CYAN);
    myMsg.setTextColor(Color.BLUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //add a neat header
        builder.setCustomTitle(myMsg);

        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        // GOTO SETTINGS cancels this dialog before leaving for the app's settings page.
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        openSettings();
        }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        }
        });
        builder.show();

        }

// navigating user to app settings
private void openSettings() {
// Opens the system details page for this app's package, where permissions can be granted by hand.
// Request code 101 is not REQUEST_CODE_ADD_HOME, so the return goes through the generic reload
// branch when an adapter exists.
final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
        }
}
