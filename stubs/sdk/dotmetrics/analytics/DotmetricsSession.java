// Stand-in for the DotMetrics SDK (an analytics service that can't be reached here): it keeps
// each tagged event.
package dotmetrics.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DotmetricsSession {
    public static final List<String> sent = new ArrayList<>();

    public DotmetricsSession(Context context) {
    }

    public void tagEvent(String event) {
        sent.add(event);
    }
}
