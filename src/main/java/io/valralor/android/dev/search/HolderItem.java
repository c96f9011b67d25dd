/*
 * Caches the views of one search result row and fills them from plain values. The image is loaded
 * from its URL with Glide, or a placeholder drawable is shown when no URL is given.
 */
package io.valralor.android.dev.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.valralor.android.mwDev.R;

public class HolderItem extends RecyclerView.ViewHolder {

    private final TextView title, category, time;
    private final ImageView image;
    private final View divider;

    public HolderItem(View v) {
        super(v);
        title = v.findViewById(R.id.search_item_title);
        category = v.findViewById(R.id.search_item_category);
        time = v.findViewById(R.id.search_item_time);
        image = v.findViewById(R.id.search_item_image);
        divider = v.findViewById(R.id.search_item_divider);
    }

    public void setItem(Context context, CharSequence itemTitle, String itemCategory, String itemTime, String itemImage) {
        title.setText(itemTitle);
        category.setText(itemCategory);
        time.setText(itemTime);

        // The divider between category and time shows only when both are non-empty. With category
        // "Sports" and an empty time, it is gone.
        divider.setVisibility((TextUtils.isEmpty(itemCategory) || TextUtils.isEmpty(itemTime)) ? View.GONE : View.VISIBLE);

        if (itemImage != null && !itemImage.equals("")) {
            Glide.with(context)
                    .load(itemImage)
                    .into(image);
        } else {
            // Clearing first cancels any Glide load still pending for this recycled row, so an
            // older image cannot replace the placeholder.
            Glide.with(context).clear(image);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.storefront_placeholder));
        }
    }
}
