package io.valralor.android.dev.drawerRight;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.valralor.android.dev.models.drawerFromAPI.DrawerItem;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter pro pravé menu
 */

public class AdapterRightDrawer extends BaseAdapter
{
    private static final String TAG = "AdapterRightDrawer";

    /**
     * Všechny data co budou v menu
     */
    private List<DrawerItem> data = new ArrayList<>();

    /**
     * Vhoď seznam položek do obejktu pro menu
     * @param data
     */
    public void set(ArrayList<DrawerItem> data)
    {
        // Appends rather than replaces, so callers must call clear() first or the old rows stay
        // and the new ones follow them.
        this.data.addAll(data);
    }

    /**
     * Odstraní vše z objektu kde jsou uložea položky utřídy pro menu
     */
    public void clear()
    {
        data.clear();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public DrawerItem getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so click handlers should use the position, not the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is never reused; with long lists
        // this costs scrolling speed.
        View view =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.drawer_right_item, parent, false);

        ((TextView)view.findViewById(R.id.navDrawerTextView)).setText(data.get(position).title);

        return view;
    }
}
