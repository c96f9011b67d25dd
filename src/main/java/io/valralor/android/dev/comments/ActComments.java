/*
 * Shows the comments of one article in a WebView and lets the user sort, vote on, reply to and
 * write comments. Each action sends a request to the backend through the shared Downloader, and
 * every successful change reloads the list, whose JSON result is parsed with Gson and rendered to
 * HTML by displayComments. Buttons inside that HTML call back into Java through the JavaScript
 * object named WAI. A ViewFlipper switches between the list (child 0) and the comment form
 * fragment (child 1), and replyToCommentId carries the comment being answered from the reply
 * button to the form and the create request.
 */
package io.valralor.android.dev.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.models.comments.EntityComment;
import io.valralor.android.dev.models.comments.EntityComments;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.utils.HtmlPage;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActComments extends CustomActivity implements FragCommentForm.OnDataPass {
    private static final String CREATE_COMMENT_METHOD = "createComment";
    private static final String READ_COMMENTS_METHOD = "readComments";
    private static final String RATE_COMMENT_METHOD = "rateComment";
    private static final String TAG = "ActComments";
    /**
     * Taken from the "id" extra set by start; stays 0 when the intent carries no extras.
     */
    private long articleID;
    private FragCommentForm commentForm;
    private EntityComments comments;
    private Downloader downloader;
    private ViewFlipper flipper;
    /**
     * -1 means a new top-level comment; any other value is the ID of the comment being answered.
     */
    private long replyToCommentId=-1;
    /**
     * Sort key sent to the backend and used to highlight the matching button in the sort bar; the
     * page's buttons send date, user, plus or minus.
     */
    private String sortOrder="date";
    private WebView webView;

    /**
     * Builds the sort button list; the button matching sortOrder gets the image whose name ends in
     * an underscore, so with sortOrder "user" only the person icon uses sort_person_.png. Each
     * item calls WAI.sort with its key.
     */
    private String getSortBar()
    {
        StringBuilder result = new StringBuilder();
        result.append("<ul class=\"sortButtons\">");
        if(sortOrder.equals("date"))
            result.append("<li onclick=\"WAI.sort('date');\"><img src=\"file:///android_asset/sort_time_.png\" /></li>");
        else
            result.append("<li onclick=\"WAI.sort('date');\"><img src=\"file:///android_asset/sort_time.png\" /></li>");
        if(sortOrder.equals("user"))
            result.append("<li onclick=\"WAI.sort('user');\"><img src=\"file:///android_asset/sort_person_.png\" /></li>");
        else
            result.append("<li onclick=\"WAI.sort('user');\"><img src=\"file:///android_asset/sort_person.png\" /></li>");
        if(sortOrder.equals("plus"))
            result.append("<li onclick=\"WAI.sort('plus');\"><img src=\"file:///android_asset/sort_plus_.png\" /></li>");
        else
            result.append("<li onclick=\"WAI.sort('plus');\"><img src=\"file:///android_asset/sort_plus.png\" /></li>");
        if(sortOrder.equals("minus"))
            result.append("<li onclick=\"WAI.sort('minus');\"><img src=\"file:///android_asset/sort_minus_.png\" /></li>");
        else
            result.append("<li onclick=\"WAI.sort('minus');\"><img src=\"file:///android_asset/sort_minus.png\" /></li>");

        result.append("</ul>");
        return result.toString();
    }

    private void displayComments () {
        try {
            HtmlPage page = new HtmlPage();

            page.addResourceCSS("css_comments.css");

            if(getResources().getBoolean(R.bool.comments_sorting))
                page.addToBody(getSortBar());

            // Incoming timestamps carry a trailing general time zone; the output pattern comes
            // from resources.
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            SimpleDateFormat formatOut = new SimpleDateFormat(getString(R.string.time_date_format));

            for (int i = 0, size = comments.comments.size(); i < size; i++) {
                EntityComment comment = comments.comments.get(i);

                page.addToBody("<div class=\"comment\">");

                // Avatar, author and subject are HTML-escaped before going into the page;
                // String.valueOf turns a null name or subject into the text "null" instead of
                // throwing.
                if (!comment.avatar.equals("")) {
                    page.addToBody("<img class=\"avatar\" src=\"" + TextUtils.htmlEncode(comment.avatar) + "\" />");
                }

                page.addToBody("<div class=\"author\">" + TextUtils.htmlEncode(String.valueOf(comment.userName)) + "</div>");

                page.addToBody("<div class=\"commentBox\">");

                page.addToBody("<div class=\"subject\">" + TextUtils.htmlEncode(String.valueOf(comment.subject)) + "</div>");
                // A date that fails to parse is left out of the comment rather than stopping the
                // page.
                try {
                    Date dateIn = formatIn.parse(comment.dateTime);

                    page.addToBody("<div class=\"date\">" + formatOut.format(dateIn) + "</div>");
                } catch (Exception e) {
                }

                // The body is HTML: parsing it with Html.fromHtml and writing it back with
                // Html.toHtml keeps only the markup those Android helpers support.
                page.addToBody(Html.toHtml(Html.fromHtml(String.valueOf(comment.body))));

                page.addToBody("</div>");
                if(getResources().getBoolean(R.bool.comments_voting)) {
                    page.addToBody("<div class=\"commentButtons\">");
                    // The comment ID is written as a bare number into the onclick call, and the
                    // bridge receives it as a String, which sendCommentVote forwards as is.
                    page.addToBody("<span class=\"votePlus\" onclick=\"WAI.votePlus(" + comment.commentId + ")\">" + comment.numPlus + "</span>");
                    page.addToBody("<span class=\"voteMinus\" onclick=\"WAI.voteMinus(" + comment.commentId + ")\">" + comment.numMinus + "</span>");
                    page.addToBody("<span class=\"reply\" onclick=\"WAI.reply(" + comment.commentId + ")\">" + getString(R.string.reply) + "</span>");
                    page.addToBody("</div>");

                }else {
                    page.addToBody("<div class=\"commentButtonsJustReply\">");
                    page.addToBody("<span class=\"reply\" onclick=\"WAI.reply(" + comment.commentId + ")\">" + getString(R.string.reply) +
                        "</span>");
                    page.addToBody("</div>");
                }
                page.addToBody("<div class=\"clear\"></div>");

                page.addToBody("</div>");
            }

            // The base URL lets relative links in the page resolve against the site; asset images
            // use absolute file URLs.
            this.webView.loadDataWithBaseURL(getString(R.string.base_url), page.getHtml(), "text/html", "UTF-8", "");
        } catch(Exception e) {
            Log.e(TAG, "STACKTRACE");
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void parseComments (JsonElement json) {
        try {
            Gson gson = new Gson();

            // Replaces the previous list, which onGetParentTitle later searches when replying.
            this.comments = gson.fromJson(json, EntityComments.class);

            // display comments in UI
            displayComments();
        } catch (Exception e) {
            Log.e(TAG, "json error: " + e.toString() + " " + e.getLocalizedMessage() + " " + e.getStackTrace().toString());

            // JSON that does not map onto EntityComments closes the screen.
            finish();
        }
    }

    private void loadComments() {
        // Example: article 42 sorted by user requests url_backend +
        // "readComments?article=42&sort=user".
        String url = getResources().getString(R.string.url_backend) + READ_COMMENTS_METHOD + "?" +
                    "article=" + this.articleID + "&" +
                    "sort=" + this.sortOrder;

        ProtectedRequest<EntityJsonRpcResponse> jsObjRequest =
                new ProtectedRequest<>(
                        url,
                        Request.Method.GET,
                        null,
                        null,
                        new Response.Listener<EntityJsonRpcResponse>() {

                            @Override
                            public void onResponse(EntityJsonRpcResponse response) {
                                // A response without a result is a backend error: its code is
                                // shown as text and the screen closes, as it also does on a
                                // network error.
                                if (response.result == null) { // error
                                    Toast.makeText(getApplicationContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();

                                    finish();
                                } else { // result
                                    parseComments(response.result);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getApplicationContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();

                                finish();
                            }
                        }
                );

        this.downloader.add(jsObjRequest);
    }

    /**
     * Registered under the name WAI; WebView calls these methods from JavaScript on a background
     * thread, not the UI thread.
     */
    public class JsInterfaceComments {
        final private static String TAG = "JSInterfaceComments";
        private final Context context;

        JsInterfaceComments(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void sort(final String sortBy) {
            commentSort(sortBy);
        }

        @JavascriptInterface
        public void votePlus(final String commentId) {
            commentVotePlus(commentId);
        }

        @JavascriptInterface
        public void voteMinus(final String commentId) {
            commentVoteMinus(commentId);
        }

        @JavascriptInterface
        public void reply(final String commentId) {
            // Integer.parseInt throws on a non-numeric ID; a valid ID opens the form in reply
            // mode.
            displayCommentForm(Integer.parseInt(commentId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            this.articleID = extras.getLong("id");
        }

        ActionBar actionBar =  getSupportActionBar();
        actionBar.setTitle(getString(R.string.comments));
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.downloader = Downloader.getInstance(this);
        this.webView = findViewById(R.id.comments_webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The name WAI must match the object the generated HTML calls in its onclick handlers.
        this.webView.addJavascriptInterface(new JsInterfaceComments(this), "WAI");
        this.flipper = findViewById(R.id.flipper);

        // The first load uses the default date order.
        loadComments();
        this.commentForm =
                (FragCommentForm) getSupportFragmentManager().findFragmentById(R.id.comment_write);

        FirebaseAnalytics.sendScreen(this,"ActComments");
        DotMetricsAnalytics.send(this,"ActComments");
        AudienceAnalytics.send(this,"ActComments");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comments, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu button opens the form for a new top-level comment, then falls through to the
        // superclass.
        if (id == R.id.ic_comment_form) {
            displayCommentForm(-1);
        }

        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void displayCommentForm(int replyId) {
        // Set before the form is shown, because scrollToForm asks onGetParentID and
        // onGetParentTitle for it.
        this.replyToCommentId = replyId;

        // Posted to the UI thread because the reply path runs on the JavaScript bridge thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flipper.setDisplayedChild(1);

                commentForm.scrollToForm();
            }
        });
    }

    //Implements OnDataPass Interface
    @Override
    public long onGetParentID() {
        return this.replyToCommentId;
    }

    @Override
    public String onGetParentTitle() {
        String result = "";

        // Finds the comment being answered and prefixes "Re: " only once: subject "Hello" gives
        // "Re: Hello", while "Re: Hello" stays unchanged. Returns an empty string for a new
        // comment or an ID not in the list.
        if (this.replyToCommentId != -1) {
            // Narrowed to int for the comparison; reply IDs come from Integer.parseInt, so they
            // fit.
            int replyId = (int) this.replyToCommentId;

            for (int i = 0, size = this.comments.comments.size(); i < size; i++) {
                EntityComment comment = this.comments.comments.get(i);

                if (comment.commentId == replyId) {
                    if (comment.subject.startsWith("Re: ")) {
                        result = comment.subject;
                    } else {
                        result = "Re: " + comment.subject;
                    }

                    break;
                }
            }
        }

        return result;
    }

    public void sendComment(String subject, String comment) {
        String url = getResources().getString(R.string.url_backend) + CREATE_COMMENT_METHOD;
        Map<String, String>params = new HashMap<String, String>();
        params.put("article_id", Long.toString(this.articleID));
        params.put("subject", subject);
        params.put("text", comment);

        // parent_comment is only sent when answering a comment.
        if (this.replyToCommentId != -1) {
            params.put("parent_comment", Long.toString(this.replyToCommentId));
        }

        ProtectedRequest<EntityJsonRpcResponse> jsObjRequest =
                new ProtectedRequest<>(
                        url,
                        Request.Method.POST,
                        null,
                        params,
                        new Response.Listener<EntityJsonRpcResponse>() {
                            @Override
                            public void onResponse(EntityJsonRpcResponse response) {
                                // A null response falls through to the success branch; only a
                                // response with no result is treated as an error, and then the
                                // form stays open so the text is kept.
                                if ((response != null) && (response.result == null)) { // error
                                    Toast.makeText(getApplicationContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                                } else { // result
                                    // On success the list is shown again and reloaded, and the
                                    // form is cleared for the next comment.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), getString(R.string.comment_sent), Toast.LENGTH_LONG).show();

                                            flipper.setDisplayedChild(0);

                                            loadComments();

                                            commentForm.clearCommentText();
                                        }
                                    });
                                }
                            }
                        }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                                }
                            }
                );

        this.downloader.add(jsObjRequest);
    }

    @Override
    public void onClickSendComment(String subject, String comment) {
        // Subject is checked before text, so with both empty only the missing-subject message
        // appears; nothing is sent until both are non-empty.
        if (subject.length()==0) {
            Toast.makeText(getApplicationContext(), getString(R.string.comment_empty_subject), Toast.LENGTH_LONG).show();
        } else
        if (comment.length()==0) {
            Toast.makeText(getApplicationContext(), getString(R.string.comment_empty), Toast.LENGTH_LONG).show();
        } else {
            sendComment(subject, comment);
        }
    }

    @Override
    public void onBackPressed() {
        // While the form is shown, Back returns to the list instead of leaving the screen.
        if (this.flipper.getDisplayedChild() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flipper.setDisplayedChild(0);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void commentVotePlus(String id) {
        sendCommentVote(id, true);
    }

    private void commentVoteMinus(String id) {
        sendCommentVote(id, false);
    }

    private void sendCommentVote(String id, boolean isPlus) {
        String url = getResources().getString(R.string.url_backend) + RATE_COMMENT_METHOD;
        Map<String, String>params = new HashMap<String, String>();
        // The ID string from the page is sent unchanged; rate_type chooses the direction of the
        // vote.
        params.put("id_comment", id);

        if (isPlus) {
            params.put("rate_type", "plus");
        } else {
            params.put("rate_type", "minus");
        }

        ProtectedRequest<EntityJsonRpcResponse> jsObjRequest =
                new ProtectedRequest<EntityJsonRpcResponse>(
                        url,
                        Request.Method.POST,
                        null,
                        params,
                        new Response.Listener<EntityJsonRpcResponse>() {
                            @Override
                            public void onResponse(EntityJsonRpcResponse response) {
                                if (response.result == null) { // error
                                    Toast.makeText(getApplicationContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                                } else {
                                    // Reloading shows the updated vote counts.
                                    loadComments();
                                }
                            }
                        }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                                }
                            }
                );

        this.downloader.add(jsObjRequest);
    }


    private void commentSort(String sortOrder)
    {
        // Stored before reloading so both the request's sort parameter and the rebuilt sort bar
        // use the new order.
        this.sortOrder = sortOrder;
        loadComments();
    }

    /**
     * Puts the article ID under the "id" extra that onCreate reads.
     */
    public static void start(Activity activity, long articleId) {
        Intent intent = new Intent(activity, ActComments.class);
        intent.putExtra("id", articleId);

        activity.startActivity(intent);
    }
}
