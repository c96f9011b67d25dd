package io.valralor.android.dev.mySaved.viewHolders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.valralor.android.mwDev.R;

public class HolderWithImage extends RecyclerView.ViewHolder {
    private final TextView text;
    private final ImageView image;

    public HolderWithImage(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
        image = itemView.findViewById(R.id.image);
    }

    public void setItem(Context context, CharSequence title, String imageUrl) {
        text.setText(title);
        Glide.with(context).load(imageUrl).placeholder(R.drawable.storefront_placeholder).into(image);
    }
}
