package io.valralor.android.dev.models.moments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One section of the storefront menu; type is "content-list", "browser" or "webview".
 */
public class Section implements Parcelable {
    public String title;
    public String categoryId;
    public String type;
    public String url;
    public String css;
    public String key;
    public String color;
    public String icon;

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            Section section = new Section();
            section.title = in.readString();
            section.categoryId = in.readString();
            section.type = in.readString();
            section.url = in.readString();
            section.css = in.readString();
            section.key = in.readString();
            section.color = in.readString();
            section.icon = in.readString();
            return section;
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        for (String value : new String[]{title, categoryId, type, url, css, key, color, icon}) {
            out.writeString(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
