/*
 * Shows a room's switches in a list, using either a fan row layout or a light row layout for each
 * switch. getViewType turns each SwitchClass type code into a row kind. getView inflates or reuses
 * a row of that kind through a ViewHolder tagged with the kind, then binds the name and, for
 * lights, the on/off image. Taps on a row's controls reach the ListView as item clicks that carry
 * the tapped view, so one item-click listener handles every control. Rows read their data from the
 * Switches list, which getCount and getItem also use.
 */
package com.teldario.moonlight;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class SwitchListAdapter extends ArrayAdapter<SwitchClass>
{
    /**
     * Holds the same list the superclass got at construction until setItems replaces it;
     * getViewType and the light binding index it directly.
     */
    ArrayList<SwitchClass> Switches;
    Context context;

    /**
     * Each row kind has a char used in the ViewHolder and a String matched against SwitchClass
     * type codes.
     */
    private static final char FAN_TYPE = 'F';
    private static final String FANACTUAL_TYPE = "F";

    private static final char LIGHT_TYPE = 'L';
    private static final String LIGHTACTUAL_TYPE = "L";

    private static final char UNKNOWN_TYPE = 'U';

    public static final String TAG = "SwitchListAdapter";

    public SwitchListAdapter(@NonNull Context _context, @LayoutRes int resource, @NonNull ArrayList<SwitchClass> _switches)
    {
        super(_context, resource, _switches);
        Switches = _switches;

    }

    //Returns the number of items
    public int getCount()
    {
        // A null or empty list counts as 0 rows.
        if(getItems()!= null && !getItems().isEmpty())
        {
            return getItems().size();
        }
        else
        {
            return 0;
        }
    }

    public SwitchClass getItem(int position)
    {
        // Returns null for a null or empty list; otherwise a position past the end throws from
        // ArrayList.get.
        if(getItems()!= null && !getItems().isEmpty())
        {
            return getItems().get(position);
        }
        else
        {
            return null;
        }
    }

    class ViewHolder
    {


        /**
         * The row kind this holder was built for, compared with the needed kind before a recycled
         * view is reused.
         */
        char Type;
        TextView SwitchName;
        /**
         * Fan rows fill only FanRagulater and light rows fill only Switchs; the other field stays
         * null.
         */
        SeekBar FanRagulater;
        ImageButton Switchs;
        ImageButton alram;
    }

    public @NonNull View getView(final int position, @Nullable View convertView, @NonNull final android.view.ViewGroup parent)
    {
        SwitchClass CurrentItem = getItem(position);
        char ViewType = getViewType(position);
        ViewHolder viewHolder = null;

        // Reading the tag assumes every recycled view carries a ViewHolder, which is stored
        // further down once a row is bound.
        if(convertView == null || ((ViewHolder) convertView.getTag()).Type != ViewType)
        {
            // The layout is chosen only when inflating. A recycled view of the other type is not
            // reused, since its holder lacks this row's controls.
            switch(ViewType)
            {
                case FAN_TYPE:
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.customfanlistview, parent,false);
                    viewHolder = new ViewHolder();
                    viewHolder.Type= FAN_TYPE;
                    viewHolder.SwitchName = convertView.findViewById(R.id.SwitchTextview1);
                    viewHolder.FanRagulater = convertView.findViewById(R.id.SwitchSeekBar);
                    viewHolder.alram = convertView.findViewById(R.id.AlramimageButton);
                    viewHolder.Switchs=null;

                    // Long-pressing a fan's name runs the list's own long click and consumes the
                    // event.
                    viewHolder.SwitchName.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            parent.performLongClick();
                            return true;
                        }
                    });
                    // Clicks go to the ListView with the row position and id 0; the listener gets
                    // v, so it can tell the alarm button apart from the seek bar or the switch
                    // button.
                    viewHolder.alram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }

                    });
                    viewHolder.FanRagulater.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }
                    });
                    break;

                case LIGHT_TYPE:
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.customswitchlistview ,parent,false);
                    viewHolder = new ViewHolder();
                    viewHolder.Type= LIGHT_TYPE;
                    viewHolder.SwitchName = convertView.findViewById(R.id.SwitchTextview);
                    viewHolder.FanRagulater =null;
                    viewHolder.Switchs = convertView.findViewById(R.id.SwitchButton);
                    viewHolder.alram = convertView.findViewById(R.id.AlramimageButton);

                    // For lights, returning false leaves the long press on the name unhandled.
                    viewHolder.SwitchName.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                    viewHolder.alram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }
                    });
                    viewHolder.Switchs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }
                    });
                    break;

                default:
                    Log.d(TAG, "getView: Unknown type");
                    break;
            }
        }
        else
        {

            viewHolder = (ViewHolder) convertView.getTag();
            switch(ViewType)
            {
                case FAN_TYPE:
                    // The listeners are replaced on reuse because each one captures position; the
                    // old ones would report the row this view showed before.
                    viewHolder.SwitchName.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            parent.performLongClick();
                            return true;
                        }
                    });
                    viewHolder.alram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }

                    });
                    viewHolder.FanRagulater.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }
                    });
                    break;

                // The name's long-click listener from inflation doesn't use position, so it is
                // kept as it is.
                case LIGHT_TYPE:
                    viewHolder.alram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }
                    });
                    viewHolder.Switchs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListView) parent).performItemClick(v, position,0);
                        }
                    });
                    break;

                default:
                    Log.d(TAG, "getView: Unknown type**************************");
                    break;
            }
        }

        // Binding and storing the tag happen only when both an item and a holder exist.
        if(CurrentItem!=null && viewHolder != null)
        {
            SetSwitchName(position, viewHolder);
            convertView.setTag(viewHolder);

            switch (ViewType)
            {
                // Fan rows bind nothing from the value; only the name is set.
                case FAN_TYPE:
                    break;
                case LIGHT_TYPE:
                    // A value of 1 shows the power-on image and any other value shows power-off.
                    // Switches.get(position) is the same element as CurrentItem, because getItem
                    // reads the same list.
                    if(Switches.get(position).GetswitchValue()==1)
                    {
                        viewHolder.Switchs.setImageResource(R.drawable.power_on_512);
                    }
                    else
                    {
                        viewHolder.Switchs.setImageResource(R.drawable.power_off_512);
                    }
                    break;
                default:
                    Log.d(TAG, "getView: Unknown type");

            }
        }

        return convertView;
    }

    private void SetSwitchName(int position,  ViewHolder viewHolder)
    {
        SwitchClass CurrentItem = getItem(position);
        if(CurrentItem!=null)
        viewHolder.SwitchName.setText(CurrentItem.GetSwitchUserDefineName());
    }

    /**
     * Code "L" gives a light row and "F" gives a fan row. Any other code also gives a light row,
     * so UNKNOWN_TYPE is never returned. Example: type "D" is drawn with the light layout and its
     * power button.
     */
    public char getViewType(int position)
    {
        String Type = Switches.get(position).GetSwitchType();
        char retType = UNKNOWN_TYPE;

        if(Type.equals(LIGHTACTUAL_TYPE))
            retType=LIGHT_TYPE;
        else if(Type.equals(FANACTUAL_TYPE))
            retType=FAN_TYPE;
        else
        retType=LIGHT_TYPE;
        return retType;
    }

    public ArrayList<SwitchClass> getItems() {
        return Switches;
    }

    /**
     * Replaces the list read by getCount, getItem, getViewType and the binding code; the
     * superclass still holds the list passed to its constructor.
     */
    public void setItems(ArrayList<SwitchClass> items) {
        this.Switches = items;
    }
}
