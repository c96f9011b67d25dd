/*
 * Shows one photo in a zoomable TouchImageView, as a page of the gallery. newInstance stores the
 * image URL in the arguments and onCreate reads it back. onCreateView then starts a Glide load
 * whose custom target places the decoded drawable into the view. The request is bound to this
 * fragment, so it follows the fragment's lifecycle.
 */
package io.valralor.android.dev.gallery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.valralor.android.dev.vendor.TouchImageView;
import io.valralor.android.mwDev.R;

/**
 * Zobrazení fotky v galerii
 */

public class FragGallery extends Fragment
{
    private static final String ARG_URL = "url";
    private String url;

    public static FragGallery newInstance(final String url)
    {
        FragGallery fragment = new FragGallery();
        final Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public FragGallery() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments url stays null and is still passed to Glide.
        if (getArguments() != null)
        {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_touchview, container, false);
        final TouchImageView imageView = view.findViewById(R.id.irfImage);
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.placeholder_photo)
                .fitCenter()
                .into(new CustomTarget<Drawable>(){
                    @Override
                    public void onResourceReady(final Drawable resource,final Transition<? super Drawable> transition) {
                        // getCurrent unwraps a container drawable to the one it is currently
                        // showing, and returns a plain drawable itself.
                        imageView.setImageDrawable(resource.getCurrent());
                        // The zoom is set right after each delivered drawable, so every new image
                        // starts at this level.
                        imageView.setZoom(0.999f);
                    }
                    @Override
                    public void onLoadCleared(final Drawable placeholder) {

                    }
                });
        return view;
    }
}
