/*
 * Describes one offline issue: numeric id, label, name, cover and release date.
 */
package io.valralor.android.dev.models.offline;

public class EntityOfflineIndexIssue {
    public long id;
    public String label;
    public String name;
    public String cover;
    public String releaseDate;

}
