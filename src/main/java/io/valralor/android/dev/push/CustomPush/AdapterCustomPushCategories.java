/*
 * Shows notification categories in a RecyclerView and flips a category's selected state when its
 * row is tapped. The owning fragment passes in the SelectedPushCategoriesRepository through the
 * constructor and later supplies the list with setData. Until setData is called the adapter
 * reports zero rows. A tap first passes the change to the repository's addItem or removeItem, then
 * updates the row and the item's flag. The Context is taken from the parent when holders are
 * created and reused for binding and error toasts.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class AdapterCustomPushCategories extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapCustomPushCats";
    private Context context;
    private ArrayList<EntityNotificationCategory> items;
    private SelectedPushCategoriesRepository selectedItemsRepository;

    public AdapterCustomPushCategories(SelectedPushCategoriesRepository selectedItemsRepository) {
        this.selectedItemsRepository = selectedItemsRepository;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        HolderNotificationCategoryWithImage holder = new HolderNotificationCategoryWithImage(inflater.inflate(R.layout.notification_category_item, parent, false));

        // Captured here for use in onBindViewHolder and the click toast; RecyclerView creates a
        // holder before binding it, so the field is set before the first bind.
        context = parent.getContext();

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HolderNotificationCategoryWithImage holderPushCategory = (HolderNotificationCategoryWithImage) holder;

        final EntityNotificationCategory item = items.get(position);

        holderPushCategory.setItem(context, item.name, item.image, item.isEnabled());

        //click handling

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the item's current flag; for example, a disabled
                // item yields true and is handed to addItem.
                boolean enabled = !item.isEnabled();

                // The repository call runs first, so if it throws, the row's colors and the item's
                // flag stay as they were and only the error toast appears.
                try {
                    saveItem(enabled, item);
                    holderPushCategory.setCheck(enabled);
                    item.setEnabled(enabled);
                } catch (Exception e) {
                    //something went wrong
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveItem(boolean enabled, EntityNotificationCategory item) {
        if (enabled) {
            selectedItemsRepository.addItem(item);
        } else {
            selectedItemsRepository.removeItem(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, which the cast in onBindViewHolder depends on.
        return 1;
    }

    @Override
    public int getItemCount() {
        // items stays null until setData is called, so an empty list is reported before the data
        // arrives.
        if (items == null) return 0;
        return items.size();
    }

    public void setData(ArrayList<EntityNotificationCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
