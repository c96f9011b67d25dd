// Stand-in for the Gemius Audience SDK (an analytics service that can't be reached here): a sent
// event is kept as "script|type|parameters".
package com.gemius.sdk.audience;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudienceEvent extends BaseEvent {
    public static final List<String> sent = new ArrayList<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String script;
    private EventType type;

    public AudienceEvent(Context context) {
    }

    public void setScriptIdentifier(String script) {
        this.script = script;
    }

    public void setEventType(EventType type) {
        this.type = type;
    }

    public void addExtraParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void sendEvent() {
        sent.add(script + "|" + type + "|" + parameters);
    }
}
