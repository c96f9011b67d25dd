/*
 * A posted event that records whether the video is entering or leaving full screen, fixed when it
 * is created.
 */
package io.valralor.android.dev.events;

/**
 * Přechod na celu obrazovku
 */
public class EventFullscreenVideo {

    public enum Type {
        ENTER_FULL_SCREEN,
        EXIT_FULL_SCREEN,
    }

    public Type type;

    public EventFullscreenVideo(Type type)
    {
        this.type = type;
    }
}
