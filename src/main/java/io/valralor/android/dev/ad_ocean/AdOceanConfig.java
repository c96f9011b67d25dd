/*
 * Holds the emitter ID, placement ID and display type for one ad placement; a config counts as
 * empty when either ID is null or zero-length, and the two-argument constructor defaults to the
 * normal, non-fullscreen type.
 */
package io.valralor.android.dev.ad_ocean;

import android.text.TextUtils;

public class AdOceanConfig {
    String emitterID;
    String placementId;
    public enum Type{
        NORMAL,
        FULLSCREEN
    }
    Type type;

    public AdOceanConfig(String emitterID, String placementId) {
        this(emitterID,placementId, Type.NORMAL);
    }

    public AdOceanConfig(String emitterID, String placementId,Type type) {
        this.emitterID = emitterID;
        this.placementId = placementId;
        this.type = type;
    }

    public String getEmitterID() {
        return emitterID;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(emitterID) || TextUtils.isEmpty(placementId);
    }

    public boolean isFullscreen() {
        return type==Type.FULLSCREEN;
    }
}
