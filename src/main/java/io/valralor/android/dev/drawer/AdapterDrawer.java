/*
 * Adapts a list of DrawerMenuItem objects to ListView rows by inflating the given layout for each
 * row and filling its text and icon views. Each row's id is that item's id field. The list is held
 * by reference, so whoever owns it changes it in place and then calls notifyDataSetChanged.
 */
package io.valralor.android.dev.drawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.valralor.android.mwDev.R;

import java.util.List;

public class AdapterDrawer extends BaseAdapter {
    private static final String TAG = "AdapterDrawer";
    private List<DrawerMenuItem> data;
    private final Context context;
    private final int layoutResourceId;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater.
     */
    public AdapterDrawer(Context context, int layoutResourceId, List<DrawerMenuItem> data) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //setup data
        DrawerMenuItem item = data.get(position);

        //inflate layout
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View rowView = inflater.inflate(this.layoutResourceId, parent, false);

        ImageView imageView = rowView.findViewById(R.id.navDrawerImageView);

        TextView textView = rowView.findViewById(R.id.navDrawerTextView);

        //setup layout
        textView.setText(item.title);
        if (item.icon != null) {
            imageView.setImageDrawable(item.icon);
        } else {
            // INVISIBLE hides the icon but still keeps its space in the row's layout.
            imageView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    @Override
    public DrawerMenuItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // This is the item's section id, and the ListView passes it to its item click listener as
        // the id argument.
        return data.get(position).id;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
