/*
 * Holds a list of floating-button entries, each tagged as a link or an app, with a name and a
 * link.
 */
package io.valralor.android.dev.models;

import java.util.ArrayList;

public class FabButtonData {
    enum TYPE{url, app}

    public class FabItemData{
        public TYPE type;
        public String name;
        public String link;

        /**
         * A null type gives false.
         */
        public boolean isApp(){
            return type == TYPE.app;
        }
    }

    public ArrayList<FabItemData> items;
}
