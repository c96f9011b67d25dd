/*
 * Describes one storefront filter: its type, identifier and caption, plus an array of id and name
 * pairs for its selectable values.
 */
package io.valralor.android.dev.models.strorefront;

public class EntityFilterItem {
    public String type;
    public String ident;
    public String caption;
    public EntityFilterItemValueArrayItem[] valueArray;

    public class EntityFilterItemValueArrayItem {
        public int id;
        public String name;
    }
}
