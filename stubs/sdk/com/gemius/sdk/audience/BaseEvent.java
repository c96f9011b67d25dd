// Stand-in for the Gemius Audience SDK (an analytics service that can't be reached here).
package com.gemius.sdk.audience;

public class BaseEvent {
    public enum EventType { FULL_PAGEVIEW }
}
