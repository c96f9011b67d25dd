/*
 * Holds the views of one category row: title, image and check mark. setItem fills all three views,
 * and setCheck recolors the title and background and shows or hides the check mark. The adapter
 * can therefore call setCheck alone when a tap flips the selection, without reloading the image.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.valralor.android.mwDev.R;

public class HolderNotificationCategoryWithImage extends RecyclerView.ViewHolder {

    private static final String TAG = "HolderNotificationCategory";
    private final TextView title;
    private final ImageView checkImage;
    private final ImageView image;

    public HolderNotificationCategoryWithImage(View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.notification_category_title);
        this.image = itemView.findViewById(R.id.notification_category_image);
        this.checkImage = itemView.findViewById(R.id.notification_category_check);
    }

    public void setItem(Context context, String title, String imageUrl, boolean currentCheckState) {
        this.title.setText(title);

        setCheck(currentCheckState);

        // For a null or empty URL, any Glide request on this recycled view is cleared before the
        // placeholder is set, so a pending load for an earlier item cannot overwrite it.
        if (imageUrl != null && !imageUrl.equals("")) {
            Glide.with(context).load(imageUrl).into(this.image);
        } else {
            Glide.with(context).clear(this.image);
            Drawable placeholderBg = context.getResources().getDrawable(R.drawable.storefront_placeholder);
            this.image.setImageDrawable(placeholderBg);
        }
    }

    public void setCheck(boolean newCheckState) {
        title.setTextColor(ContextCompat.getColor(itemView.getContext(), newCheckState ? R.color.txtListItemSelected : R.color.txtListItemUnselected));
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), newCheckState ? R.color.bgListItemSelected : R.color.bgListItemUnselected));
        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift when it is toggled.
        checkImage.setVisibility(newCheckState ? View.VISIBLE : View.INVISIBLE);
    }
}
