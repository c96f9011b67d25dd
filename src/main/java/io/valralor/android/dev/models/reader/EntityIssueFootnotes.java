/*
 * One footnote with an id, a label and its HTML text.
 */
package io.valralor.android.dev.models.reader;

public class EntityIssueFootnotes {
    public String id;
    public String label;
    public String html;
}
