package io.valralor.android.dev.mySaved.viewHolders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.mwDev.R;

public class HolderHeading extends RecyclerView.ViewHolder {
    private final TextView text;

    public HolderHeading(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
    }

    public void setItem(Context context, CharSequence title) {
        text.setText(title);
    }
}
