/*
 * A non-cancelable dialog that walks the user through a small rating flow, whose current step is
 * held in the mutable type field. onCreate binds the views and wires the two buttons. updateViews
 * then sets the texts and images for the current step. Each button handler branches on type. From
 * Like, the left button moves to Suggest and the right button moves to Rate or Share, redrawing in
 * place. From Rate, Suggest or Share, either button records the choice through RatingDialogHelper
 * and closes the dialog. All persistence and outward actions go through static RatingDialogHelper
 * calls that use the stored context.
 */
package com.ixvolix.mediadownloader.rating2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.rating.FeedbackCallback;
import com.ixvolix.mediadownloader.rating.RatingDialogHelper;
import com.ixvolix.mediadownloader.rating.callback.OnRateListener;
import com.ixvolix.mediadownloader.rating.callback.OnShareListener;

import java.util.Random;

public class RateDialog extends Dialog {

    /**
     * These views are looked up in onCreate, so updateViews and the listeners must not run before
     * the dialog is created.
     */
    private TextView tipsText, leftButtonText, rightButtonText;
    private ImageView rateImage, starsImage, feedbackImage;

    private OnRateListener onRateListener;

    private OnShareListener onShareListener;

    private Context context;
    private FeedbackCallback feedbackCallback;

    /**
     * Current step of the flow. The constructor overwrites this default, and the Like branches of
     * both listeners change it.
     */
    private RateType type = RateType.Like;

    /**
     * With these defaults, a like from the Like step always goes to Rate. randomizeNext would
     * choose Rate or Share at random, and clearing rateAllowed would close the dialog right after
     * the like is recorded.
     */
    private boolean rateAllowed = true, randomizeNext = false;

    /**
     * The context is kept for RatingDialogHelper calls. feedbackCallback is only passed on to
     * submitFeedback from the Suggest step.
     */
    public RateDialog(Context context, RateType type, FeedbackCallback feedbackCallback) {
        super(context, R.style.dialog);
        this.context = context;
        this.type = type;
        this.feedbackCallback = feedbackCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);

        rateImage = findViewById(R.id.img_rate);
        feedbackImage = findViewById(R.id.img_feedback);
        starsImage = findViewById(R.id.img_memda);

        tipsText = findViewById(R.id.tips);
        leftButtonText = findViewById(R.id.leftbuttonText);
        rightButtonText = findViewById(R.id.rightbuttonText);

        findViewById(R.id.leftbutton).setOnClickListener(new LeftButtonListener());
        findViewById(R.id.rightbutton).setOnClickListener(new RightButtonListener());

        updateViews();
        // Back presses and outside touches do not close the dialog, so it ends only through
        // cancel() in a button handler.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each branch changes only the views it names, so views it leaves alone keep the state from
     * the previous step. For example, Like to Rate hides rateImage and shows starsImage, while
     * Share changes only the three texts.
     */
    private void updateViews() {
        if (type == RateType.Like) {
            tipsText.setText(R.string.rate_like);

            starsImage.setVisibility(View.INVISIBLE);
            feedbackImage.setVisibility(View.INVISIBLE);
            rateImage.setVisibility(View.VISIBLE);
        }

        if (type == RateType.Rate) {
            rateImage.setVisibility(View.INVISIBLE);
            starsImage.setVisibility(View.VISIBLE);

            tipsText.setText(R.string.rate_5stars);
            leftButtonText.setText(R.string.rate_5stars_left);
            rightButtonText.setText(R.string.star_rating);
        }

        if (type == RateType.Suggest) {
            rateImage.setVisibility(View.INVISIBLE);
            feedbackImage.setVisibility(View.VISIBLE);

            tipsText.setText(R.string.rate_suggest);
            leftButtonText.setText(R.string.rate_suggest_left);
            rightButtonText.setText(R.string.rate_suggest_right);
        }

        if (type == RateType.Share) {
            tipsText.setText(R.string.rate_share_remind);
            leftButtonText.setText(R.string.rate_share_left);
            rightButtonText.setText(R.string.rate_share_right);
        }
    }

    /**
     * left button listener
     */
    private class LeftButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The return is needed: type has just become Suggest, so without it the Suggest branch
            // below would also run and cancel the dialog at once.
            if (type == RateType.Like) {
                type = RateType.Suggest;
                updateViews();
                RatingDialogHelper.markNotLiked(context);
                return;
            }
            // For Rate, Suggest and Share the type is not changed, so exactly one of these later
            // branches runs.
            if (type == RateType.Rate) {
                RatingDialogHelper.rateLater(context);
                cancel();
            }

            if (type == RateType.Suggest) {
                cancel();
                RatingDialogHelper.dismissDialog();
            }

            if (type == RateType.Share) {
                cancel();
            }
        }

    }

    /**
     * right button listener
     */
    private class RightButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Like moves to another step without closing. The return keeps the newly chosen type
            // from also triggering its own branch below, such as rateApp for Rate.
            if (type == RateType.Like) {
                if (randomizeNext) {
                    Random random = new Random();
                    // nextInt(2) yields 0 or 1 with equal odds: 0 chooses Share and 1 chooses
                    // Rate.
                    int next = random.nextInt(2);
                    if (next == 0) {
                        type = RateType.Share;
                    } else {
                        type = RateType.Rate;
                    }
                } else {
                    if (!rateAllowed) {// can`t rate, then dismiss dialog.
                        // Even when rating is disallowed, the like is still recorded before the
                        // dialog closes.
                        RatingDialogHelper.markLiked(context);
                        cancel();
                        RatingDialogHelper.dismissDialog();
                        return;
                    }

                    type = RateType.Rate;
                }

                updateViews();
                RatingDialogHelper.markLiked(context);
                return;
            }

            if (type == RateType.Rate) {
                RatingDialogHelper.rateApp(context);
                // The listener is optional and is called only after rateApp has run.
                if (onRateListener != null) {
                    onRateListener.onConfirm();
                }
                cancel();
            }

            if (type == RateType.Suggest) {
                RatingDialogHelper.submitFeedback(context, feedbackCallback);
                cancel();
            }

            if (type == RateType.Share) {
                if (onShareListener != null) {
                    onShareListener.onShare();
                }

                // Sharing is recorded with markNotLiked, the same call the left button makes from
                // the Like step.
                RatingDialogHelper.markNotLiked(context);

                cancel();
            }
        }
    }

    public enum RateType {
        Like, Rate, Suggest, Share
    }

}
