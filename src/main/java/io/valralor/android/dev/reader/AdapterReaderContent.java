/*
 * Feeds an issue's article list to a list view, where each row shows the article's name,
 * description and image. The list passed in is kept by reference, so getCount and getItem read it
 * as it stands at each call. getView reuses a recycled row when one is given, inflates
 * reader_content_item otherwise, then asks Glide for the image.
 */
package io.valralor.android.dev.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.reader.EntityIssueContent;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.mwDev.R;

/**
 * The issue's table of contents; a row's id is its article's id. An image of a downloaded issue
 * comes from its folder.
 */
class AdapterReaderContent extends BaseAdapter {
    private final Context context;
    private final ArrayList<EntityIssueContent> articles;
    /**
     * Names the issue's offline folder: "i_" plus this id, under the app's files directory.
     */
    private final long catalogID;

    AdapterReaderContent(Context context, ArrayList<EntityIssueContent> articles, long catalogID) {
        this.context = context;
        this.articles = articles;
        this.catalogID = catalogID;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public EntityIssueContent getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return articles.get(position).articleID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.reader_content_item, parent, false);
        EntityIssueContent article = getItem(position);
        ((TextView) view.findViewById(R.id.text)).setText(article.articleName);
        ((TextView) view.findViewById(R.id.description)).setText(article.articleDescription);
        // The saved file is named by OfflineWorker.stringToHash of the image URL. When that file
        // is absent, the remote URL is loaded instead, and the placeholder shows until either one
        // arrives.
        File saved = new File(new File(App.getContext().getFilesDir(), "i_" + catalogID), OfflineWorker.stringToHash(article.articleImage));
        Glide.with(context).load(saved.exists() ? saved.getAbsolutePath() : article.articleImage)
                .placeholder(R.drawable.storefront_placeholder).into((ImageView) view.findViewById(R.id.image));
        return view;
    }
}
