/*
 * Describes one search result, marked as either a url or an article, and turns the HTML-marked
 * article title into styled text. It uses the flag-taking Html.fromHtml overload on Android N and
 * later, and the older single-argument overload before that.
 */
package io.valralor.android.dev.models.search;

import android.os.Build;
import android.text.Html;

public class EntitySearchItem {
    public enum TYPE{
        url, article
    }
    public TYPE type;
    public String url;
    private String articleTitle;
    public String articleCategory;
    public String articleDate;
    public String articleId;
    public String articleImage;

    public CharSequence getArticleTitle() {
        CharSequence charSequence = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            charSequence = Html.fromHtml(this.articleTitle, Html.FROM_HTML_MODE_LEGACY);
        } else {
            charSequence = Html.fromHtml(this.articleTitle);
        }
        return charSequence;
    }

}
