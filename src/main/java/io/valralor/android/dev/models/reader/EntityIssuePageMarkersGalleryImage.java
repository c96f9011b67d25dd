/*
 * Gallery image with a URL and a caption that can be passed through Android Parcels, such as in
 * Intent extras or Bundles.
 */
package io.valralor.android.dev.models.reader;

import android.os.Parcel;
import android.os.Parcelable;

public class EntityIssuePageMarkersGalleryImage implements Parcelable {
    public String imageUrl;
    public String caption;

    /**
     * Must read strings in the same order writeToParcel writes them, imageUrl then caption;
     * swapping either side would mix the two fields.
     */
    public static final Parcelable.Creator<EntityIssuePageMarkersGalleryImage> CREATOR = new Parcelable.Creator<EntityIssuePageMarkersGalleryImage>() {
        @Override
        public EntityIssuePageMarkersGalleryImage createFromParcel(Parcel in) {
            EntityIssuePageMarkersGalleryImage p = new EntityIssuePageMarkersGalleryImage();
            p.imageUrl = in.readString();
            p.caption = in.readString();
            return p;
        }

        @Override
        public EntityIssuePageMarkersGalleryImage[] newArray(int size) {
            return new EntityIssuePageMarkersGalleryImage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that createFromParcel reads back.
        dest.writeString(this.imageUrl);
        dest.writeString(this.caption);
    }
}
