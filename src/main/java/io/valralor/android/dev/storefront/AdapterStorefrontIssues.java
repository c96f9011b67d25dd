/*
 * Supplies storefront issue rows to an AdapterView list. The row layout is chosen once from the
 * storefront_item_style integer resource: styles 1, 2, 3 and 5 have their own layouts, and any
 * other value uses layout 4. getView inflates that layout when no recycled view is given and
 * caches its views in a ViewHolder stored as the view's tag. It then fills the fields that the
 * style shows and loads the thumbnail and icon with Glide when the layout has those views.
 */
package io.valralor.android.dev.storefront;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.strorefront.EntityStorefrontIssue;
import io.valralor.android.dev.utils.DateTimeFormatter;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

class AdapterStorefrontIssues extends BaseAdapter {

    private static final String TAG = "AdapStorefrontIssues";

    /**
     * Used for inflation and as Glide's context.
     */
    private final Context context;
    private final ArrayList<EntityStorefrontIssue> issues;
    private final LayoutInflater layoutInflater;
    /**
     * Read once, so all rows of one adapter share a layout and any recycled view matches the
     * current style.
     */
    private final int itemStyle;

    public AdapterStorefrontIssues(Context context, ArrayList<EntityStorefrontIssue> issues) {
        this.context = context;
        this.issues = issues;
        this.layoutInflater = LayoutInflater.from(this.context);
        itemStyle = App.getContext().getResources().getInteger(R.integer.storefront_item_style);
    }

    @Override
    public int getCount() {
        return this.issues.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; each issue is identified through getItemId instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the issue's magazineIssueUDID.
        return issues.get(position).magazineIssueUDID;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        // Only a fresh view needs inflating and a new holder, because recycled views carry their
        // holder in the tag.
        if (convertView == null) {

            if(itemStyle == 1) {
                convertView = layoutInflater.inflate(R.layout.storefront_item_1, parent, false);
                vh = new ViewHolder();
                vh.txtTitle = convertView.findViewById(R.id.txtTitle);

            } else if(itemStyle == 2) {
                convertView = layoutInflater.inflate(R.layout.storefront_item_2, parent, false);
                vh = new ViewHolder();
                vh.txtRetailer = convertView.findViewById(R.id.txtRetailer);
                vh.txtDate = convertView.findViewById(R.id.txtDate);

            } else if(itemStyle == 3) {
                convertView = layoutInflater.inflate(R.layout.storefront_item_3, parent, false);
                vh = new ViewHolder();
                vh.txtTitle = convertView.findViewById(R.id.txtTitle);
                vh.txtDate = convertView.findViewById(R.id.txtDate);

            } else if(itemStyle == 5) {
                // Style 5 has no text field besides the issue number, which is looked up below.
                convertView = layoutInflater.inflate(R.layout.storefront_item_5, parent, false);
                vh = new ViewHolder();

            } else {
                convertView = layoutInflater.inflate(R.layout.storefront_item_4, parent, false);
                vh = new ViewHolder();
                vh.txtTitle = convertView.findViewById(R.id.txtTitle);
                vh.txtSubtitle = convertView.findViewById(R.id.txtSubtitle);
                vh.txtDate = convertView.findViewById(R.id.txtDate);
            }

            // These are looked up for every style. findViewById returns null where a layout lacks
            // the view, and the image checks below rely on that.
            vh.txtIssueNumber = convertView.findViewById(R.id.txtIssueNumber);
            vh.imgThumb = convertView.findViewById(R.id.imgThumb);
            vh.imgIcon = convertView.findViewById(R.id.imgIcon);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if(itemStyle == 1) {
            // For books (isBook == 1), the title and issue-number fields swap roles.
            if(issues.get(position).isBook == 1) {
                vh.txtTitle.setText(issues.get(position).magazineIssueNumber);
                vh.txtIssueNumber.setText(issues.get(position).magazineTitle);
            } else {
                vh.txtTitle.setText(issues.get(position).magazineTitle);
                vh.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
            }

        } else if(itemStyle == 2) {
            vh.txtRetailer.setText(issues.get(position).retailer);
            vh.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);

            // Shows a range made of the release date, " - " and the expiry date, each formatted by
            // DateTimeFormatter.dateFromString.
            String date = DateTimeFormatter.dateFromString(issues.get(position).releaseDate);
            date += " - " + DateTimeFormatter.dateFromString(issues.get(position).expireDate);
            vh.txtDate.setText(date);

        } else if(itemStyle == 3) {
            vh.txtTitle.setText(issues.get(position).magazineTitle);
            String number = issues.get(position).magazineIssueNumber;
            String date = DateTimeFormatter.longDateFromString(issues.get(position).releaseDate);
            vh.txtDate.setText(date);
            vh.txtIssueNumber.setText(number);

        } else if(itemStyle == 5) {
            String number = issues.get(position).magazineIssueNumber;
            vh.txtIssueNumber.setText(number);

        } else {
            vh.txtTitle.setText(issues.get(position).magazineTitle);
            vh.txtSubtitle.setText(issues.get(position).magazineSubtitle);
            String number = issues.get(position).magazineIssueNumber;
            String date = DateTimeFormatter.longDateFromString(issues.get(position).releaseDate);
            vh.txtDate.setText(date);
            vh.txtIssueNumber.setText(number);
        }

        // Image loads are skipped for layouts without a thumbnail or icon view. The thumbnail
        // shows the placeholder until its image loads.
        if(vh.imgThumb != null) {
            Glide.with(context).load(issues.get(position).frontPageURL)
                    .placeholder(R.drawable.storefront_placeholder).into(vh.imgThumb);
        }
        if(vh.imgIcon != null) {
            Glide.with(context).load(issues.get(position).icon).into(vh.imgIcon);
        }
        return convertView;
    }

    /**
     * Fields stay null when the chosen style's layout does not look them up.
     */
    static class ViewHolder {
        TextView txtTitle, txtSubtitle, txtRetailer, txtIssueNumber, txtDate;
        ImageView imgThumb, imgIcon;
    }

}
