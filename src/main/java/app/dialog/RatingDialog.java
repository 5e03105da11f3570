/*
 * Turns a star tap into a rating, logs it to analytics and reshapes the rating dialog's views
 * around it. The message and action button switch between a store link for 4 or 5 stars and a
 * feedback email below that, and the stars fill up to the chosen one. The view fields are set from
 * outside. Each group of views is updated only when all of its views are non-null, so a group left
 * unset is skipped.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppHelpers;

import com.afollestad.materialdialogs.MaterialDialog;

import support.util.ResourceUtils;

import app.util.ViewUtils;

import com.cylerex.dailytunes.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RatingDialog {

    /**
     * onClickRate reads the rating from the clicked view's id, not from these fields; the fields
     * are only repainted.
     */
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    public TextView messageView;
    public Button actionButton;
    public TextView titleView;
    public ImageView headerImage;

    public final Context context;
    public MaterialDialog.Builder themeBuilder;

    public RatingDialog(Context context) {
        this.context = context;
    }

    /*
     * Handler for rating the app
     * */
    public void onClickRate(View view) {
        // A view whose id matches no star leaves the rating at 0, which is logged as a bad rating
        // with stars "0" and fills no star.
        int rating = 0;
        switch (view.getId()) {
            case R.id.iv_star1:
                rating = 1;
                break;
            case R.id.iv_star2:
                rating = 2;
                break;
            case R.id.iv_star3:
                rating = 3;
                break;
            case R.id.iv_star4:
                rating = 4;
                break;
            case R.id.iv_star5:
                rating = 5;
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString("stars", String.valueOf(rating));
        FirebaseAnalytics.getInstance(context).logEvent((rating >= 4) ? "rateme_good" : "rateme_bad", bundle);

        // In landscape, the title and header are hidden once a rating is chosen.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (titleView != null && headerImage != null) {
                titleView.setVisibility(View.GONE);
                headerImage.setVisibility(View.GONE);
            }
        }

        if (actionButton != null && messageView != null) {
            actionButton.setVisibility(View.VISIBLE);
            if (rating >= 4) {
                // Each tap sets a new listener that replaces any earlier one, so tapping another
                // star switches what the button does.
                actionButton.setOnClickListener((v) -> {
                    AppHelpers.logEvent(context, "rateme_store_click");
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtils.getStoreUrl(context))));
                });
                // Both strings take the store name as a format argument.
                messageView.setText(context.getString(R.string.rate_positive, context.getString(R.string.google_play_store)));
                actionButton.setText(context.getString(R.string.rate_button_positive, context.getString(R.string.google_play_store)));
            } else {
                messageView.setText(R.string.rate_negative);
                actionButton.setText(R.string.rate_button_negative);
                actionButton.setOnClickListener((v) -> {
                    AppHelpers.logEvent(context, "rateme_feedback_click");
                    // The subject is formatted with a fixed string argument, and the body is
                    // empty.
                    ViewUtils.sendEmail(context, context.getString(R.string.feedback_subject, "1.6"), "", context.getString(R.string.send_via_email));
                });
            }
        }

        if (star1 != null && star2 != null && star3 != null && star4 != null && star5 != null) {
            // Stars 2 to 5 are emptied first, so a lower second rating clears the higher stars;
            // star1 is not reset.
            Drawable starEmpty = ContextCompat.getDrawable(context, R.drawable.ic_star_o);
            Drawable star = context.getDrawable(R.drawable.ic_star);
            star2.setImageDrawable(starEmpty);
            star3.setImageDrawable(starEmpty);
            star4.setImageDrawable(starEmpty);
            star5.setImageDrawable(starEmpty);
            // The cases fall through without break, so a rating of 3 fills star3, star2 and star1,
            // and a rating of 0 fills none.
            switch (rating) {
                case 5:
                    star5.setImageDrawable(star);
                case 4:
                    star4.setImageDrawable(star);
                case 3:
                    star3.setImageDrawable(star);
                case 2:
                    star2.setImageDrawable(star);
                case 1:
                    star1.setImageDrawable(star);
                    break;
                default:
                    break;
            }
        }
    }
}
