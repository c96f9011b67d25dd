/*
 * Pair of ident and value strings, with no logic.
 */
package io.valralor.android.dev.models.reader;

public class EntityIssueFilterSend {
    public String ident;
    public String value;
}
