/*
 * Shows one storefront issue in a dialog, built only from the Bundle arguments its host sets:
 * title, cover thumbnail, issue label, price and an optional configured message, followed by
 * action buttons. A downloadable issue gets only an Open button. Otherwise a Preview button
 * appears when the issue has a teaser, a Buy button leads either to an in-app web cart (when the
 * paypal flag is on) or to an external buy URL, and an Info button opens a details URL. A purchase
 * made in the in-app browser comes back through onActivityResult, which notifies the target
 * fragment, opens the full issue in the reader and closes the dialog.
 */
package io.valralor.android.dev.storefront;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.utils.DateTimeFormatter;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class FragIssueDetails extends DialogFragment {

    private static final String TAG = "FragIssueDetails";
    /**
     * Request code for the in-app purchase browser; onActivityResult reacts only to results that
     * carry it.
     */
    private static final int WEBVIEW_DIALOG_REQUEST_ID = 5982;

    public static FragIssueDetails newInstance() {
        return new FragIssueDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.storefront_issue_details, container, false);
        // Without arguments nothing is bound: the inflated layout is returned as it is, with no
        // title, texts or listeners set.
        if(getArguments()!=null) {

            // Joins issue number and title with a space, so "12" and "Spring" give "12 Spring". A
            // missing key comes back from the Bundle as null and shows as the text null.
            String title = getArguments().getString("issue") + " " + getArguments().getString("title");
            getDialog().setTitle(title);

            ImageView thumb = rootView.findViewById(R.id.img_thumb_details);
            String thumbURL = getArguments().getString("thumb");
            // Glide loads the cover asynchronously into the ImageView and shows the placeholder
            // drawable until the image arrives.
            RequestBuilder<Drawable> rb = Glide.with(this).load(thumbURL);
            rb = rb.placeholder(R.drawable.storefront_placeholder);
            rb.into(thumb);

            TextView issue = rootView.findViewById(R.id.issue);
            String issueStr = "";

            // Style 3 shows the long release date, style 5 hides the issue line entirely, and
            // every other style shows the localized issue label followed by the number.
            int style = getResources().getInteger(R.integer.storefront_item_style);

            if(style==3) issueStr = DateTimeFormatter.longDateFromString(getArguments().getString("releaseDate"));
            else if(style == 5) {
                issue.setVisibility(View.GONE);
            } else {
                issueStr = getString(R.string.issue) + ": " + getArguments().getString("issue");
            }

            // For style 5 the view is already GONE, so setting the empty string there has no
            // visible effect.
            issue.setText(issueStr);

            TextView price = rootView.findViewById(R.id.issue_price);
            String priceStr = getString(R.string.price) + ": " + getArguments().getString("price") + " " + getArguments().getString("currency");
            price.setText(priceStr);


            String detailsMessage = getString(R.string.storefront_details_message);
            TextView message = rootView.findViewById(R.id.issue_message);

            // An empty storefront_details_message resource hides the message view instead of
            // showing blank text.
            if(detailsMessage.equals("")) message.setVisibility(View.GONE);
            else message.setText(detailsMessage);


            // getBoolean returns false when the key is absent, so an issue without the flag falls
            // through to the preview and purchase branch.
            Boolean canDownload = (Boolean) getArguments().getBoolean("canDownload");

            // A downloadable issue only gets the Open button; preview, buy and info buttons are
            // handled solely in the else branch.
            if(canDownload) {
                Button buttonOpen = rootView.findViewById(R.id.button_open);
                buttonOpen.setVisibility(View.VISIBLE);
                buttonOpen.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openIssue(false);
                    }
                });
            } else {

                Boolean canTeaser = (Boolean) getArguments().getBoolean("hasTeaser");

                if(canTeaser) {
                    Button buttonPreview = rootView.findViewById(R.id.button_preview);
                    buttonPreview.setVisibility(View.VISIBLE);
                    buttonPreview.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openIssue(true);
                        }
                    });
                }

                final boolean paypal = getResources().getBoolean(R.bool.paypal);

                if(paypal) {

                    String userToken = UserAuth.getToken(getActivity().getApplicationContext());
                    Button buttonBuy = rootView.findViewById(R.id.button_buy);
                    buttonBuy.setVisibility(View.VISIBLE);


                    // An empty token is treated as no signed-in user, so Buy sends the user to log
                    // in instead of to the cart.
                    if(userToken.equals("")) {
                        buttonBuy.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginToBuy();
                            }
                        });
                    } else {

                        // Cart URL example: id 42 and locale en give
                        // <url_root>site/cart?id=42&lang=en&token=<token>.
                        String url = getResources().getString(R.string.url_root) + "site/cart";
                        url += "?id=" + getArguments().getLong("id");
                        url += "&lang=" + App.getLocale();
                        final String urlBuy = url + "&token=" + userToken;

                        buttonBuy.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPayPal(urlBuy);
                            }
                        });
                    }

                } else {
                    // With PayPal off, Buy is shown only when url_buy is non-empty, and it opens
                    // that URL unchanged, without the issue id.
                    String url = (String) getString(R.string.url_buy);

                    if(!url.equals("")) {

                        Button buttonBuy = rootView.findViewById(R.id.button_buy);
                        buttonBuy.setVisibility(View.VISIBLE);
                        final String urlBuy = url;

                        buttonBuy.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUrl(urlBuy);
                            }
                        });
                    }
                }

                if( ! getResources().getString(R.string.storefront_item_details_url).equals("") ) {
                    Button buttonDetails = rootView.findViewById(R.id.button_info);
                    buttonDetails.setVisibility(View.VISIBLE);

                    buttonDetails.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = getResources().getString(R.string.storefront_item_details_url);
                            // Fills the {{id}} placeholder at click time, so a template ending in
                            // item/{{id}} with id 42 becomes item/42.
                            url = url.replace("{{id}}", getArguments().getLong("id") + "");
                            openUrl(url);
                        }
                    });
                }
            }

        }
        return rootView;
    }

    /**
     * Shows a hint, switches the host to its user screen and closes the dialog; the cast requires
     * the host activity to be ActMain.
     */
    private void loginToBuy() {
        Toast.makeText(getActivity(), getResources().getString(R.string.login_to_buy), Toast.LENGTH_LONG).show();
        ((ActMain) getActivity()).loadUserFragment();

        this.dismiss();
    }

    private void openPayPal(String urlBuy) {
        Intent intent = new Intent(getActivity(), ActWebBrowser.class);
        intent.putExtra("url", urlBuy);
        // Started from the fragment, so the browser's result is delivered to this fragment's
        // onActivityResult.
        this.startActivityForResult(intent, WEBVIEW_DIALOG_REQUEST_ID);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; when none is installed, a short toast is
     * shown instead of letting the exception escape.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Error opening URL!", Toast.LENGTH_SHORT).show();
        }
    }

    private void openIssue(boolean teaser) {
        // Opens the reader for this issue, with teaser true requesting the preview; it passes the
        // title and then the issue number from the arguments.
        ActReader.createInstanceForResult(getActivity(), getArguments().getLong("id"), teaser, getArguments().getString("title"), getArguments().getString("issue") );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==WEBVIEW_DIALOG_REQUEST_ID) {
            if(resultCode == Activity.RESULT_OK) {
                // Forwards success to the target fragment under its own target request code, so
                // the storefront's ISSUE_DETAILS_DIALOG_REQUEST_ID branch reloads the list. It
                // passes the activity's intent rather than data. The issue is opened before
                // dismiss, while arguments and activity are still reachable.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                openIssue(false);
                dismiss();
            } else if(resultCode == Activity.RESULT_CANCELED )
            {
                dismiss(); // DialogFragment class
            }
        }
    }
}
