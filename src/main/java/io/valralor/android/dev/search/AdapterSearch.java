/*
 * Turns search result items into HolderItem rows and opens the tapped item. onBindViewHolder fills
 * each row and attaches a click listener. clickedOnItem sends article-type items to the reader
 * screen by articleId and every other type to the web browser by url.
 */
package io.valralor.android.dev.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.dev.models.search.EntitySearchItem;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

/** this Adapter provides a binding from an app-specific data set to views that are displayed within a RecyclerView. */
class AdapterSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapterSearch";
    public Context context;
    /**
     * This is the same list object that ActSearch keeps, and it may be null.
     */
    public ArrayList<EntitySearchItem> items;

    public AdapterSearch(Context c, ArrayList<EntitySearchItem> items) {
        this.context = c;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.search_item, parent, false);
        return new HolderItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HolderItem holderItem = (HolderItem) holder;
        EntitySearchItem item = items.get(position);
        holderItem.setItem(context, item.getArticleTitle(), item.articleCategory, item.articleDate, item.articleImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and used to look up the item when the row
                // is tapped.
                clickedOnItem(position);
            }
        });
    }

    private void clickedOnItem(int position){
        EntitySearchItem item = items.get(position);

        // display article
        if(item.type == EntitySearchItem.TYPE.article) ActReaderWebPage.createInstance(context, item.articleId);
        // open in browser
        else ActWebBrowser.start(context, item.url);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so "no results" renders zero rows without failing.
        return items == null ? 0 : items.size();
    }

}
