/*
 * Shows rooms in a list and, while it binds each row, decides the room's connection mode from the
 * phone's current network and stores it. The constructor records the connected Wi-Fi BSSID and the
 * connection type in static fields. getView compares them with each room's DeviceBSSID and
 * RouterId, calls SetMode on the RoomClass and picks the matching Wi-Fi icon. Taps on a row's icon
 * and name views are forwarded to the ListView as item clicks. Because the mode is written during
 * binding, a room's GetCurrentIp and GetCurrentPort match the network only after its row has been
 * drawn.
 */
package com.teldario.moonlight;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class RoomListAdapter extends ArrayAdapter<RoomClass>
{
    ArrayList<RoomClass> items;
    Context context;
    /**
     * Static, so every instance sees the values from the most recently constructed adapter.
     */
    static String ConnectedWifiBSSID;
    static int ConnType;



    public static final String TAG = "RoomListAdapter";

    public RoomListAdapter(Context _context, int resource, ArrayList<RoomClass> _items, String _ConnectedWifiBSSID, int currentType)
    {
        super(_context, resource, _items);
        setItems(_items);

        ConnectedWifiBSSID = _ConnectedWifiBSSID;
        ConnType = currentType;
    }

    //Returns the number of items
    public int getCount()
    {
        // Reads the list from items rather than from the superclass, so the ListView counts the
        // list that setItems last stored; a null or empty list counts as 0.
        if(getItems()!= null && !getItems().isEmpty())
        {
            return getItems().size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns null for a null or empty list; otherwise a position past the end throws from
     * ArrayList.get.
     */
    public RoomClass getItem(int position)
    {
        if(getItems()!= null && !getItems().isEmpty())
        {
            return getItems().get(position);
        }
        else
        {
            return null;
        }
    }

    //Class ViewHolder
    class ViewHolder
    {
        // Reference's child views from the custom row layout.
        ImageView RoomIcon;
        TextView RoomNameTextview;
        TextView RoomNameHintsTextview;
        ImageView WifiIcon;
    };

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        RoomClass CurrentItem = getItem(position);
        ViewHolder holder = null;

        // A recycled row takes its ViewHolder from the tag, so inflation and view lookups are
        // skipped.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());

            convertView = inflater.inflate(R.layout.customroomlistview, parent, false);

            holder = new ViewHolder();

            holder.RoomIcon = convertView.findViewById(R.id.RoomImage);
            holder.RoomNameTextview = convertView.findViewById(R.id.RoomButton);
            holder.RoomNameHintsTextview = convertView.findViewById(R.id.RoomButton1);
            holder.WifiIcon = convertView.findViewById(R.id.WifiimageButton);

            // Forwards the tap as an item click, using the row position as both position and id
            // and passing the tapped child view so the listener can tell which view was hit.
            holder.RoomIcon.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position,position));
            holder.RoomNameTextview.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position,position));
            holder.RoomNameHintsTextview.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position,position));

            // Returning false marks the long press as not handled.
            holder.RoomNameTextview.setOnLongClickListener(v -> false);
            holder.WifiIcon.setOnLongClickListener(v -> false);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
            // The listeners are set again on reuse because each lambda captures position; the old
            // ones would report the row this view showed before.
            holder.RoomIcon.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position,position));
            holder.RoomNameTextview.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position,position));
            holder.RoomNameHintsTextview.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position,position));

            holder.RoomNameTextview.setOnLongClickListener(v -> false);

            holder.WifiIcon.setOnLongClickListener(v -> false);

        }
        if(CurrentItem!=null)
        {
            holder.RoomNameTextview.setText(CurrentItem.GetRoomName());

            // On mobile data every room is put in ONLINEMODE with the online icon, without looking
            // at its BSSIDs.
            if(ConnType==ConnectionReceiver.TYPE_MOBILE)     //mobile data
            {
                try {
                    CurrentItem.SetMode(RoomClass.ONLINEMODE);
                    holder.WifiIcon.setImageResource(R.drawable.online);
                    Log.d(TAG, "getView: CONNECTED VIA MOBILE DATE ************");
                }catch (Exception e){ e.printStackTrace(); }
            }
            else if(ConnType==ConnectionReceiver.TYPE_WIFI)     //wifi
            {
                if(ConnectedWifiBSSID!=null && CurrentItem != null)
                {
                    Log.d(TAG, "getView: CurrentItem.GetDeviceBSSID()="+CurrentItem.GetDeviceBSSID()+"ConnectedWifiBSSID="+ ConnectedWifiBSSID);
                     // The comparison ignores case, so BSSIDs that differ only in letter case
                     // still match. A match with the room's DeviceBSSID selects standalone mode,
                     // so the local IP and port are used.
                     if(CurrentItem.GetDeviceBSSID()!= null && CurrentItem.GetDeviceBSSID().compareToIgnoreCase(ConnectedWifiBSSID)==0)
                     {
                         CurrentItem.SetMode(RoomClass.STANDALONEMODE);
                         holder.WifiIcon.setImageResource(R.drawable.wifi_on);
                         Log.d(TAG, "getView: STANDALONE MODE ************");
                     }
                     else
                     {
                         // Checked only when the device BSSID doesn't match. A match with the
                         // stored router BSSID selects ROUTERMODE, so GetCurrentIp returns
                         // RouterIp with the local port. Any other Wi-Fi network falls to
                         // ONLINEMODE.
                         if(CurrentItem.GetRouterId()!= null && CurrentItem.GetRouterId().compareToIgnoreCase(ConnectedWifiBSSID)==0)
                         {
                             CurrentItem.SetMode(RoomClass.ROUTERMODE);
                             holder.WifiIcon.setImageResource(R.drawable.wifi_on);
                             Log.d(TAG, "getView: CONNECTED TO ROUTER ************ Connected wifi bssid  :"+ConnectedWifiBSSID);
                             Log.d(TAG, "getView: Current Room Router Name:"+CurrentItem.GetRouterName());
                         }
                         else
                         {
                             CurrentItem.SetMode(RoomClass.ONLINEMODE);
                             holder.WifiIcon.setImageResource(R.drawable.online);
                             Log.d(TAG, "getView: CONNECTED TO OTHER  WIFI WE ARE CONSIDERING IT AS ONLINE MODE ************");
                         }
                     }
                }
                else
                {

                    // When Wi-Fi is reported but no BSSID was recorded, a fresh ConnectionReceiver
                    // query decides instead of the static ConnType: mobile gives ONLINEMODE, and
                    // anything else gives ROUTERMODE with the Wi-Fi-off icon.
                    if(new ConnectionReceiver(getContext()).GetConnectionType() == ConnectionReceiver.TYPE_MOBILE) {
                        try {
                            holder.WifiIcon.setImageResource(R.drawable.online);
                            CurrentItem.SetMode(RoomClass.ONLINEMODE);
                            Log.d(TAG, "getView: CONNECTION TYPE NOT WIFI BUT PREVIOUSLY CONNECTED TO MOBILE DATA");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try{
                            holder.WifiIcon.setImageResource(R.drawable.wifi_off);
                            CurrentItem.SetMode(RoomClass.ROUTERMODE);
                            Log.d(TAG, "getView: NITHER CONNECTED TO WIFI NOR TO MOBILE DATA");
                        }catch (Exception e){e.printStackTrace();}
                    }
                    Log.d(TAG, "getView: CONNECTION TYPE WIFI..ConnectedWifi bssid : "+ConnectedWifiBSSID+"CurrentItem"+CurrentItem);
                }
            }
            else
            {
                // Any other connection type also sets ONLINEMODE, but shows the Wi-Fi-off icon
                // instead of the online one.
                try {
                    Log.d(TAG, "getView: UNKNOWN MODE****************");
                    CurrentItem.SetMode(RoomClass.ONLINEMODE);
                    holder.WifiIcon.setImageResource(R.drawable.wifi_off);
                }catch (Exception e){e.printStackTrace();}
            }

        }
        Log.d(TAG, "getView: position:"+position);
        return convertView;
    }

    public ArrayList<RoomClass> getItems() {
        return items;
    }

    /**
     * Replaces the list that getCount and getItem read; the superclass keeps the list that was
     * passed to its constructor.
     */
    public void setItems(ArrayList<RoomClass> items) {
        this.items = items;
    }
}
