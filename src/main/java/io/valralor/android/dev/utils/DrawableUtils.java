/*
 * Looks up a drawable resource by its name at run time, returning null for an empty name or when
 * the lookup fails.
 */
package io.valralor.android.dev.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class DrawableUtils {

    @Nullable
    public static Drawable getDrawableByName(Context context, @Nullable String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            // getIdentifier returns 0 for an unknown name; getDrawable then throws for id 0, and
            // the catch turns that into null.
            int imageResource = context.getResources().
                    getIdentifier(name, "drawable", context.getPackageName());

            return ContextCompat.getDrawable(context, imageResource);
        } catch (Exception ex) {
            return null;
        }
    }
}
