/*
 * Feeds the My saved list. reloadData rebuilds one flat item list from the offline replica index
 * and the saved-articles database, and getItemViewType maps each item's type to a heading template
 * or an image template. Binding attaches a click handler only to image rows. A click opens either
 * a replica issue in the reader or an article in the web page reader, and both are started for a
 * result so FragMySaved can react when the reader returns. Each reload replaces the list instead
 * of merging into it.
 */
package io.valralor.android.dev.mySaved;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.dev.models.mySaved.EntityMySavedArticle;
import io.valralor.android.dev.models.mySaved.EntityMySavedArticles;
import io.valralor.android.dev.models.mySaved.EntityMySavedList;
import io.valralor.android.dev.models.mySaved.EntityMySavedListItem;
import io.valralor.android.dev.models.offline.EntityOfflineIndexIssue;
import io.valralor.android.dev.mySaved.viewHolders.HolderHeading;
import io.valralor.android.dev.mySaved.viewHolders.HolderWithImage;
import io.valralor.android.dev.offline.OfflineIndex;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.storefront.FragStorefront;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.mwDev.R;

class AdapterMySavedIssues extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapterMySavedIssues";

    private final FragMySaved fragment;

    private EntityMySavedList savedItems;

    private final Context context;

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int TEMPLATE_HEADING = 1;
    private static final int TEMPLATE_WITH_IMAGE = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unmatched view type leaves this null after the error is logged.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TEMPLATE_HEADING:
                viewHolder = new HolderHeading(inflater.inflate(R.layout.my_saved_item_heading, parent, false));
                break;
            case TEMPLATE_WITH_IMAGE:
                viewHolder = new HolderWithImage(inflater.inflate(R.layout.my_saved_item_with_image, parent, false));
                break;
            default:
                Log.e(TAG, "onCreateViewHolder - default view type");
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Replica issues and saved articles share the image template and headings get the heading
        // template; any other type maps to -1.
        int type = savedItems.items.get(position).type;
        int result = -1;
        if(type == EntityMySavedListItem.TYPE_MOMENTS_ARTICLE || type == EntityMySavedListItem.TYPE_REPLICA_ISSUE){
            result = TEMPLATE_WITH_IMAGE;
        } else if(type == EntityMySavedListItem.TYPE_HEADING){
            result = TEMPLATE_HEADING;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Only image rows become clickable; heading rows are bound without a listener.
        boolean clickable = false;
        switch (holder.getItemViewType()) {
            case TEMPLATE_HEADING:
                clickable = false;
                ((HolderHeading) holder).setItem(context, savedItems.items.get(pos).getTitle());
                break;
            case TEMPLATE_WITH_IMAGE:
                clickable = true;
                ((HolderWithImage) holder).setItem(context, savedItems.items.get(pos).getTitle(), savedItems.items.get(pos).image);
                break;
            default:
                break;
        }
        if(clickable){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when this row was bound.
                    clickedOnItem(pos);
                }
            });
        }
    }

    private void clickedOnItem(int pos) {
        // Replica issue ids are parsed as a long issue UDID; article ids go to the web page reader
        // as-is.
        // Null ids are ignored.
        EntityMySavedListItem item = savedItems.items.get(pos);
        if(item.type == EntityMySavedListItem.TYPE_REPLICA_ISSUE){
            if(item.id != null) {
                openReplicaIssue(item.id);
            }
        }
        else if(item.type == EntityMySavedListItem.TYPE_MOMENTS_ARTICLE){
            if(item.id != null) {
                openMomentsArticle(item.id);
            }
        }
    }

    public void openReplicaIssue(String udidStr) {
        // Long.parseLong throws NumberFormatException for a non-numeric id. Ids reach this method
        // from issue.id in loadOfflineReplicaData and from the reader's result in FragMySaved.
        long udid = Long.parseLong(udidStr);
        boolean reset = false;
        // open reader
        ActReader.createInstanceForResult(fragment.getActivity(), udid, reset, null, null);
    }

    private void openMomentsArticle(String id) {
        Intent intent = new Intent(context, ActReaderWebPage.class);
        // The article id travels under the "udid" extra.
        intent.putExtra("udid", id);
        // FragMySaved.onActivityResult checks for this request code.
        fragment.startActivityForResult(intent, FragStorefront.READER_REQUEST_ID);
    }

    @Override
    public int getItemCount() {
        return savedItems.items.size();
    }

    public AdapterMySavedIssues(FragMySaved fragment) {
        this.fragment = fragment;
        // The context is captured once from the fragment and later used for the database, string
        // lookup and holder binding.
        this.context = fragment.getContext();
        reloadData();
    }

    public void reloadData(){
        // Starts from a fresh list each time, so deleted items vanish and nothing is duplicated
        // across reloads.
        savedItems = EntityMySavedList.createInstance();
        // Order matters: replica issues are added first, and loadMomentsArticles checks that list
        // to decide whether to insert its heading.
        loadOfflineReplicaData();
        loadMomentsArticles();
        // Makes the RecyclerView rebind every row from the new list.
        notifyDataSetChanged();
    }

    private void loadOfflineReplicaData() {
        OfflineIndex offlineIndex = new OfflineIndex();
        // The index must be loaded before its issues are iterated.
        offlineIndex.load();
        for (EntityOfflineIndexIssue issue : offlineIndex.index.issues) {
            // Each issue becomes an image row titled with its name, a space and its label; for
            // example, name "Spring" with label "Edition" gives "Spring Edition".
            EntityMySavedListItem savedItem = EntityMySavedListItem.createInstance(
                    EntityMySavedListItem.TYPE_REPLICA_ISSUE,
                    "" + issue.id,
                    issue.name + " " + issue.label,
                    issue.cover);
            savedItems.items.add(savedItem);
        }
    }

    private void loadMomentsArticles() {
        EntityMySavedArticles savedList = DBMyArticles.getInstance(context).getAll();
        // A heading is added only when there are saved articles and replica rows already precede
        // them; with no replica issues, articles appear without a heading.
        if(savedList.items.size() > 0 && savedItems.items.size() > 0){
            EntityMySavedListItem headingItem = EntityMySavedListItem.createInstance(
                    EntityMySavedListItem.TYPE_HEADING,
                    "",
                    context.getString(R.string.saved_articles),
                    "");
            savedItems.items.add(headingItem);
        }
        // Articles follow in the order getAll returns, descending by id.
        for (EntityMySavedArticle item : savedList.items) {
            EntityMySavedListItem savedItem = EntityMySavedListItem.createInstance(
                    EntityMySavedListItem.TYPE_MOMENTS_ARTICLE,
                    "" + item.id,
                    item.title,
                    item.image);
            savedItems.items.add(savedItem);
        }
    }


    /**
     * Returns the raw list item at i and logs each access.
     */
    public Object getItem(int i) {
        Log.e(TAG, "get item: " + i);
        return savedItems.items.get(i);
    }
}
