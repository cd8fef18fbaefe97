/*
 * Feeds HomeClass rows to the home ListView, reading count and items from the list reference it
 * keeps in HomeList. getView inflates customhomelistview only for new rows, caches its three child
 * views in a ViewHolder and fills in the name. Taps on any of those child views go to
 * ListView.performItemClick with the child itself as the view, so HomeActivity.onItemClick can
 * switch on the child's id.
 */
package com.teldario.moonlight;

import android.content.Context;
import android.support.annotation.LayoutRes;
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

public class HomeListAdapter extends ArrayAdapter<HomeClass> {
    Context context;
    /**
     * The same list object the caller passed, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    ArrayList<HomeClass> HomeList;
    public static final String TAG = "HomeListAdapter";

    public HomeListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<HomeClass> objects) {
        super(context, resource, objects);

        setItems(objects);
    }


    @Override
    public int getCount() {
        // Zero for a null or empty list, so the ListView then draws no rows.
        return (getItems() != null && !getItems().isEmpty()) ? getItems().size(): 0;
    }

    @Nullable
    @Override
    public HomeClass getItem(int position) {
        // Null only when the list is null or empty, and any other position is passed straight to
        // the list's get.
        return (getItems() != null && !getItems().isEmpty()) ? getItems().get(position): null;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        Log.d(TAG, "position=" + position);
        // A row is inflated only when the ListView offers no recycled view, and the ViewHolder
        // avoids repeating findViewById on reuse.
        if(convertView  == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customhomelistview,parent,false);

            viewHolder = new ViewHolder();
            viewHolder.HomeName = convertView.findViewById(R.id.HomeButton);
            viewHolder.HomepageHints = convertView.findViewById(R.id.HomeButton1);
            viewHolder.HomeIcon = convertView.findViewById(R.id.WifiimageButton);
            // The id argument is the position as well, so HomeActivity receives the same number as
            // both position and id.
            viewHolder.HomeName.setOnClickListener(v -> {
                ((ListView) parent).performItemClick(v,position,position);
                Log.d(TAG, "setOnClickListener(): position=" + position );
            });
            viewHolder.HomepageHints.setOnClickListener(v -> {
                ((ListView) parent).performItemClick(v,position,position);
                Log.d(TAG, " HomepageHints setOnClickListener(): position=" + position );
            });
            viewHolder.HomeIcon.setOnClickListener(v -> {
                ((ListView) parent).performItemClick(v,position,position);
                Log.d(TAG, " HomeIcon setOnClickListener(): position=" + position );
            });
            viewHolder.HomeName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // not consumed here
                    return false;
                }
            });
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
            // Listeners are set again on a recycled row because each lambda captures position. A
            // row first built for position 0 and reused for position 7 would otherwise still
            // report 0.
            viewHolder.HomeName.setOnClickListener(v -> {
                ((ListView) parent).performItemClick(v,position,position);
                Log.d(TAG, "setOnClickListener(): position=" + position );
            });
            viewHolder.HomepageHints.setOnClickListener(v -> {
                ((ListView) parent).performItemClick(v,position,position);
                Log.d(TAG, "setOnClickListener(): position=" + position );
            });
            viewHolder.HomeIcon.setOnClickListener(v -> {
                ((ListView) parent).performItemClick(v,position,position);
                Log.d(TAG, "setOnClickListener(): position=" + position );
            });
            viewHolder.HomeName.setOnLongClickListener(view -> {
                return false;
            });
        }
        HomeClass item = getItem(position);
        // getItem returns null on an empty list, so the name is set only for a real item, and
        // otherwise the recycled text stays.
        if(item!= null) {
            viewHolder.HomeName.setText(item.GetHomeName());
        }
        return convertView;
    }

    public  ArrayList<HomeClass> getItems() {
        return HomeList;
    }

    public void setItems(ArrayList<HomeClass> items) {
        HomeList = items;
    }

    static class ViewHolder {
        TextView HomeName;
        TextView HomepageHints;
        ImageView HomeIcon;
    }


}
