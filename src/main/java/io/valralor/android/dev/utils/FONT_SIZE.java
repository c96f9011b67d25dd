/*
 * Lists the font sizes a user can pick, each with a zoom percentage and a display name loaded from
 * resources. getFontSizes sets the names on the shared enum constants and returns them in a fixed
 * order. getFontSizesNames and getIndex both build on it, so a list built from the names and the
 * index returned by getIndex stay aligned.
 */
package io.valralor.android.dev.utils;

import android.content.res.Resources;

import io.valralor.android.mwDev.R;

public enum FONT_SIZE {
    NORMAL (100),
    BIG(120);

    /**
     * Zoom in percent: 100 for NORMAL and 120 for BIG.
     */
    int zoom;
    String name;

    FONT_SIZE(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Changes the enum constant itself, which is shared across the app, so the name stays until
     * the next call; toString returns null until getFontSizes has run.
     */
    public FONT_SIZE setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getValue() {
        return zoom;
    }

    public static FONT_SIZE[] getFontSizes(Resources res) {
        return new FONT_SIZE[] {
                NORMAL.setName(res.getString(R.string.font_size_normal)),
                BIG.setName(res.getString(R.string.font_size_big))
        };
    }

    public static CharSequence[] getFontSizesNames(Resources res) {
        FONT_SIZE[] fontSizes = getFontSizes(res);
        CharSequence[] charSequences = new CharSequence[fontSizes.length];
        for (int i = 0; i < fontSizes.length; i++) {
            charSequences[i] = fontSizes[i].toString();
        }
        return charSequences;
    }

    public static int getIndex(Resources res, FONT_SIZE value) {
        FONT_SIZE[] allfontSizes = getFontSizes(res);
        for (int i = 0; i < allfontSizes.length; i++) {
            if (allfontSizes[i] == value) {
                return i;
            }
        }
        // Falls back to 0, the position of NORMAL, when the value is not found, as for null.
        return 0;
    }
}
