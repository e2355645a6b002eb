package com.ixvolix.mediadownloader.repostActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.ActivityRegistry;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.MediaScanner;
import com.ixvolix.mediadownloader.common.MyView.CircleProgressBar.CircleProgressBar;
import com.ixvolix.mediadownloader.common.MyView.textEffect.TextAnimator;
import com.ixvolix.mediadownloader.common.util.ThemeUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.ffmpeg.FFmpegCmd;
import com.ixvolix.mediadownloader.ffmpeg.OverlayCommandBuilder;
import com.ixvolix.mediadownloader.market.constants.StorePackages;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * State lives in fields so the click handlers, the two badge builders and the compose methods can
 * share it. Nothing here is synchronized; every writer shown runs on the main thread, from a
 * click, from onCreate, from a posted runnable or from eventHandler.
 */
public class RepostActivity extends Activity {
    private ImageButton repostButton;
    /**
     * True while the four colour rows are hidden, so the next tap on modeImage opens them and sets
     * it false; a second tap, or any colour pick, hides the rows again and sets it back to true.
     */
    private boolean colorPending = true; //true - 待开
    /**
     * sourceBitmap is the full picture the badge is drawn over (the decoded jpg, or the video
     * frame handed to buildRepostImage). cachedBitmap is the latest composite and is what save,
     * share and the info panel use when mode is not 0. frameBitmap is the video frame read in
     * onCreate, and cornerBitmap is the masked badge alone, kept by the video handlers so
     * repostVideo can write it out as the overlay PNG.
     */
    private Bitmap sourceBitmap, cachedBitmap, frameBitmap, cornerBitmap;
    /**
     * The badge variant in use, always one of the four layer fields. Each builder points it at
     * whiteLayer, the colour pickers repoint it, and every placement handler masks and draws
     * whatever it holds, so it has to be set before the first placement click.
     */
    private Bitmap resultBitmap;
    /**
     * Four tag variants with identical size and layout. Only the background colour and the icon
     * and text colour differ: white and yellow carry the black icon and black text, black and blue
     * carry the white icon and white text.
     * The four badge variants. One call to buildRepostImage replaces all four together, so they
     * always share badgeWidth and the height (int) (bitmapHeight * ratio) / 2.
     */
    private Bitmap whiteLayer, blackLayer, yellowBitmap,blueBitmap;

    /**
     * Rows of the colour menu; row n holds colorNImage, and the toggles show only the rows whose
     * swatch differs from the colour currently shown on modeImage.
     */
    private LinearLayout colorLayout1, colorLayout2, colorLayout3, colorLayout4;
    /**
     * shareLayout is the progress overlay of the video job: repostVideo shows it and message 103
     * hides it. infoLayout is the info panel that repostButton fades in.
     */
    private RelativeLayout shareLayout, infoLayout;
    /**
     * nullBackRadio selects mode 0 and the other four run the placement handler for their mode;
     * clickCurrentMode clicks one of the four to redraw after a colour change.
     */
    private RadioButton nullBackRadio, leftTopRadio, rightBottomRadio, rightTopRadio, leftBottomRadio;
    /**
     * playButton swaps the still preview for the VideoView; closeButton only finishes the
     * activity.
     */
    private ImageButton playButton, closeButton;
    /**
     * notShowButton stores the "notShow" choice and then clicks okButton; okButton runs the share
     * action of whichever branch bound it.
     */
    private FrameLayout notShowButton, okButton, previewFrame;
    /**
     * Plays mediaPath itself, never the composed output.
     */
    private VideoView videoView;

    /**
     * The two bars split the job: setProgressMax gives the preparing bar about 20 percent of the
     * duration and the compositing bar the rest, and message 102 fills them in that order.
     */
    private CircleProgressBar compositingProgressBar, preparingProgressBar;
    /**
     * preparingText and compositingText pulse under TextAnimator while the job runs; contentText
     * shows the user text under a dot line; labelView shows "#Repost @" plus the account.
     */
    private TextView preparingText, compositingText, contentText, labelView;
    /**
     * borderView is the preview inside the info panel, previewImage holds the badge alone on a
     * transparent canvas of video size, and modeImage shows the selected colour, compared with
     * color1Image to color4Image by the toggles.
     */
    private ImageView checkImage, modeImage, previewImage, doneIcon, color1Image, color2Image, color3Image, color4Image, borderView, thumbImage;

    /**
     * Height in pixels of the media the badge belongs to; every badge dimension is a fraction of
     * it, and the compose methods use it with bitmapWidth as the output size. On the video branch
     * it comes from the metadata, not from the frame's own size.
     */
    private int bitmapHeight;
    /**
     * Stroke width of the background line as a fraction of bitmapHeight. The layer height is half
     * of that stroke width.
     * Band height factor set by the aspect branch: 0.14, 0.12, 0.17 or 0.24.
     */
    private double ratio;
    /**
     * bitmapWidth is used only to pick a sizing branch. badgeWidth receives twoWidth, the width
     * shared by all four layers.
     */
    private int bitmapWidth, badgeWidth;
    //参数
    private long lastUpdateTime;
    /**
     * 0 shows the original image; 1 to 4 place the overlay bottom, top, bottom-right or top-right.
     * 0 shows the original. 1 to 4 are the overlay layouts set by the applyImage and applyVideo handlers.
     */
    private int mode = 1;
    /**
     * Bound to saveImage on the image branch and hidden on the video branch.
     */
    private View saveButton;
    /**
     * Image-branch preview, shown only when the extension is jpg.
     */
    private ImageView ivImage;

    /**
     * bitmapPath is where repostVideo last wrote the badge PNG, read back for its size and passed
     * to the overlay command. videoHeight, videoWidth and bitrate keep the raw metadata strings,
     * outputVideoPath is where the overlay output goes and is later shared, and mediaPath is the
     * input file from the "imgPath" extra.
     */
    private String bitmapPath, videoHeight, outputVideoPath, mediaPath, videoWidth, bitrate;
    /**
     * From the "accountNumber" extra; measured to size the badge, drawn into all four layers and
     * put into every caption. In the caption strings a null value would be joined in as the text
     * null.
     */
    private String accountNumber;

    /**
     * Set by saveImage after a write, so another tap only shows the saved toast; the image
     * placement handlers, showImageOriginal and the four image-branch colour pickers clear it
     * again.
     */
    private boolean isSaved = false;
    /**
     * Video-branch container, shown instead of ivImage.
     */
    private FrameLayout contentLayout;
    private LinearLayout linearLayout;
    private boolean started = false;
    private boolean firstStart = true;
    /**
     * Video-branch preview that shows either the frame or the current composite.
     */
    private ImageView resultImage;
    private Bitmap originalBitmap;
    private long timestamp;
    /**
     * Optional "userContent" extra; when present it is appended to every caption after a line of
     * dots and shown in contentText.
     */
    private String userContent;

    /**
     * Bound to the main looper, so FFmpeg callbacks reach the views only through messages: 101
     * records the start, 102 moves the progress bars, 103 shares the output video and closes the
     * screen.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only these three codes are handled; any other what value is ignored.
            switch (message.what) {
                case 102://进度更新
                    // arg1 carries progress on one scale that spans both bars: the preparing bar
                    // takes values up to its own max, and the rest is shifted down by that max for
                    // the compositing bar.
                    int arg1 = message.arg1;
                    int progress = preparingProgressBar.getProgress();
                    // The test reads the bar's current progress rather than arg1, so the switch to
                    // the compositing bar happens on the first message after the preparing bar
                    // already stands at its maximum; every later 102 message repeats these
                    // visibility changes.
                    if (preparingProgressBar.getMax() == progress) {
                        preparingProgressBar.setVisibility(View.GONE);
                        compositingProgressBar.setVisibility(View.VISIBLE);
                        doneIcon.setVisibility(View.VISIBLE);
                        preparingText.setText("Prepared");
                        compositingText.setVisibility(View.VISIBLE);
                        int compositingProgress = compositingProgressBar.getProgress();
                        // With maxima 25 and 98, arg1 60 sets the compositing bar to 60 minus 25,
                        // that is 35. Values outside 0 to 999, and messages after the compositing
                        // bar is full, change nothing.
                        if (compositingProgressBar.getMax() != compositingProgress && arg1 >= 0 && arg1 < 1000)
                            compositingProgressBar.setProgress(arg1 - progress);

                    } else if (arg1 >= 0 && arg1 < 1000) {
                        // The same 0 to 999 window applies to the preparing bar.
                        preparingProgressBar.setProgress(arg1);
                    }
                    break;
                case 101:
                    // Stamps the time the job reported its start.
                    lastUpdateTime = System.currentTimeMillis();
                    break;
                case 103:
                    // The caption is copied again here, so it is on the clipboard right before the
                    // share sheet opens, even if something replaced it during the job.
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Without user text the caption is the repost line plus the credit line; with
                    // it, a line of dots and the text follow.
                    ClipData mClipData = ClipData.newPlainText("Label", userContent == null ? "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n" : "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n· · · ·\n" + userContent);
                    cm.setPrimaryClip(mClipData);

                    // Hides the progress overlay that repostVideo showed.
                    shareLayout.setVisibility(View.GONE);
                    // The output video is shared through FileProvider, so the authority string
                    // here has to match the provider declared for the app.
                    Uri uri = FileProvider.getUriForFile(RepostActivity.this, "com.ixvolix.mediadownloader.provider", new File(outputVideoPath));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The send intent is explicit: it names both the receiving package and the
                    // exact activity class.
                    intent.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
                    try {
                        // Any exception from starting the chooser is turned into the not-installed
                        // toast.
                        startActivity(Intent.createChooser(intent, "Repost"));
                    } catch (Exception e) {
                        Toast.makeText(RepostActivity.this, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
                    }
                    // finish runs whether or not the share started, so the screen closes after
                    // every finish message.
                    finish();
                    break;
            }
        }
    };

    /**
     * Image-branch yellow pick. resultBitmap is swapped before clickCurrentMode because the
     * placement handler it triggers masks and draws whatever resultBitmap holds; isSaved is
     * cleared last, after the redraw.
     */
    private void selectYellowColor(View view) {
        // modeImage gets the same mipmap as color4Image, which is how the toggle later recognises
        // yellow and hides that row.
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_yellow));
        resultBitmap = yellowBitmap;
        colorLayout1.setVisibility(View.GONE);
        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        // Rows are hidden now, so the next modeImage tap opens them again.
        colorPending = true;
        clickCurrentMode();
        isSaved = false;
    }

    /**
     * Video-branch blue pick, bound to color3Image; it redraws through the video placement
     * handlers and leaves isSaved alone, which the video branch never reads.
     */
    private void selectBlueSilently(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_blue));
        resultBitmap = blueBitmap;
        colorLayout1.setVisibility(View.GONE);
        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
    }

    /**
     * Image placement for mode 1. Like the other image placement handlers it clears isSaved,
     * builds a fresh composite into cachedBitmap and shows it in ivImage; any exception, such as a
     * failed decode or a null resultBitmap, ends the activity.
     */
    private void applyImageLeftBottom(View view) {
        try {
            mode = 1;
            isSaved = false;
            // sourceBitmap is normally already set by composeRepostImage; this decode runs only if
            // it is null. decodeFile returns null for a file it cannot decode, and the copy call
            // then throws into the catch.
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                // The options decode only fills outWidth and outHeight, which nothing reads here;
                // the sizes used come from the fields the builder set.
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(mediaPath, options);
            }
            // 合成
            cachedBitmap = composeBottomOverlay(sourceBitmap, applyCornerMask(resultBitmap, 6, 2));
            // The untouched sourceBitmap stays available, so showImageOriginal can show it again
            // without decoding.
            ivImage.setImageBitmap(cachedBitmap);

        } catch (Exception e) {
            finish();
        }

    }

    /**
     * Video-branch yellow pick, bound to color4Image; the same steps as selectYellowColor except
     * that isSaved is not touched.
     */
    private void selectYellowSilently(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_yellow));
        resultBitmap = yellowBitmap;
        colorLayout1.setVisibility(View.GONE);
        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
    }

    private void applyImageLeftTop(View view) {
        try {
            // Mode 2 asks applyCornerMask for corner 4, keeping the bottom-right corner rounded,
            // the inner corner of a badge against the top-left edge.
            mode = 2;
            isSaved = false;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(mediaPath, options);
            }
            // 合成
            cachedBitmap = composeTopOverlay(sourceBitmap, applyCornerMask(resultBitmap, 6, 4));
            ivImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * Video-branch colour menu toggle bound to modeImage. When opening, each row is shown only if
     * its swatch differs from the one on modeImage, so the menu lists the three other colours;
     * when closing, all four rows are hidden regardless.
     */
    private void toggleVideoColorRows(View view) {
        if (colorPending) {
            // Drawables loaded from the same resource share one ConstantState, so this equality is
            // how the current colour is recognised; it depends on modeImage and the swatches being
            // set from the same mipmaps, as bindViews and the pickers do.
            if(!modeImage.getDrawable().getConstantState().equals(color1Image.getDrawable().getConstantState())){
                colorLayout1.setVisibility(View.VISIBLE);
            }
            if (!modeImage.getDrawable().getConstantState().equals(color2Image.getDrawable().getConstantState())) {
                colorLayout2.setVisibility(View.VISIBLE);
            }
            if (!modeImage.getDrawable().getConstantState().equals(color3Image.getDrawable().getConstantState())) {
                colorLayout3.setVisibility(View.VISIBLE);
            }
            if (!modeImage.getDrawable().getConstantState().equals(color4Image.getDrawable().getConstantState())) {
                colorLayout4.setVisibility(View.VISIBLE);
            }
            // Rows are open; the next modeImage tap or any colour pick closes them.
            colorPending = false;
        } else {
            colorLayout1.setVisibility(View.GONE);
            colorLayout2.setVisibility(View.GONE);
            colorLayout3.setVisibility(View.GONE);
            colorLayout4.setVisibility(View.GONE);
            colorPending = true;
        }
    }

    /**
     * Mode 3 uses corner 1, keeping the top-left corner rounded, the one facing into the picture
     * from the bottom-right.
     */
    private void applyImageRightBottom(View view) {
        try {
            mode = 3;
            isSaved = false;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(mediaPath, options);
            }
            cachedBitmap = composeBottomRightOverlay(sourceBitmap, applyCornerMask(resultBitmap, 6, 1));

            ivImage.setImageBitmap(cachedBitmap);

        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Video-branch repostButton handler. If the first line of showInfo.txt is exactly notShow, the
     * panel is skipped and okButton is clicked at once, which runs repostVideo; otherwise the
     * panel fades in over 250 ms with a preview of the current result.
     */
    private void showInfoPanel(View view) {
        try {
            File file = new File(MainActivity.filesDir, "showInfo.txt");
            String str = null;
            // A missing or empty file leaves str null, and the null-safe equals below then shows
            // the panel.
            if (file.exists() && file.length() > 0) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                str = bufferedReader.readLine();
                // Only the first line matters. An IOException while reading goes to the catch, and
                // then the panel is not shown.
                bufferedReader.close();
            }
            if ("notShow".equals(str)) {
                // performClick runs okButton's listener synchronously, so the repost has already
                // started when this returns.
                okButton.performClick();
                return;
            }
            infoLayout.setVisibility(View.VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(250);
            animationSet.addAnimation(alphaAnimation);
            infoLayout.startAnimation(animationSet);
            if (mode == 0) {
                // In mode 0 the panel previews the video frame itself rather than a composite.
                borderView.setImageBitmap(frameBitmap);
            } else {
                borderView.setImageBitmap(cachedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//右上角有框 ---------------------------------------------------------------------------------------

    private void applyImageRightTop(View view) {
        try {
            // Mode 4 uses corner 3, keeping the bottom-left corner rounded, the inner corner of a
            // badge in the top-right.
            mode = 4;
            isSaved = false;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(mediaPath, options);
            }

            cachedBitmap = composeTopRightOverlay(sourceBitmap, applyCornerMask(resultBitmap, 6, 3));
            ivImage.setImageBitmap(cachedBitmap);

        } catch (Exception e) {
            finish();
        }
    }
    private void dismissInfoPanel(View view) {
        try {
            File file = new File(MainActivity.filesDir, "showInfo.txt");
            // FileOutputStream truncates the file, so afterwards its only line is notShow, the
            // exact text showInfoPanel compares; readLine accepts the missing newline.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write("notShow".getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // okButton is clicked even when writing failed, so the repost goes ahead and only the
        // stored choice is lost.
        okButton.performClick();
    }

    /**
     * Mode 0 shows the decoded picture without a badge. cachedBitmap is kept, and saveImage and
     * shareToInstagram choose sourceBitmap by checking mode.
     */
    private void showImageOriginal(View view) {
        try {
            mode = 0;
            isSaved = false;
            ivImage.setImageBitmap(sourceBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints source stretched to bitmapWidth by bitmapHeight, then draws the badge along the
     * bottom edge from x 0. Every call returns a new ARGB_4444 bitmap and neither input is
     * changed; bitmapWidth, bitmapHeight, ratio and badgeWidth must already be set by a builder.
     */
    private Bitmap composeBottomOverlay(Bitmap source, Bitmap resultOverlay) {
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        int overlayW = source.getWidth();
        int overlayH = source.getHeight();
        // The source rect is the whole input, so an input of another size is scaled to fill the
        // canvas; the video handlers rely on this to draw onto a blank canvas of video size.
        Rect overlayRect = new Rect(0, 0, overlayW, overlayH);

        Rect dstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(source, overlayRect, dstRect, null);

        // Top edge of the badge band. For a 1080 by 1920 portrait, ratio 0.12 gives (int)(230.4) =
        // 230, halved to 115, so top is 1805 and the band covers rows 1805 to 1920, the layer
        // height the builder created.
        int top = bitmapHeight - (int) (bitmapHeight * ratio)/2;
        int fw = resultOverlay.getWidth();
        int fh = resultOverlay.getHeight();
        overlayRect = new Rect(0, 0, fw, fh);

        // The destination is badgeWidth wide and one layer high, so the badge is copied without
        // stretching.
        dstRect = new Rect(0, top, badgeWidth, bitmapHeight);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

    /**
     * The same as composeBottomOverlay, except the badge band sits on the top edge from x 0.
     */
    private Bitmap composeTopOverlay(Bitmap source, Bitmap resultOverlay) {
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        int overlayW = source.getWidth();
        int overlayH = source.getHeight();
        Rect overlayRect = new Rect(0, 0, overlayW, overlayH);

        Rect dstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(source, overlayRect, dstRect, null);

        int fw = resultOverlay.getWidth();
        int fh = resultOverlay.getHeight();
        overlayRect = new Rect(0, 0, fw, fh);

        // bottom equals the layer height, for example 115 for a 1920-pixel-high image at ratio
        // 0.12, so the badge keeps its size.
        int bottom = (int) (bitmapHeight*ratio)/2;
        dstRect = new Rect(0, 0, badgeWidth, bottom);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

    /**
     * Image-branch checkImage handler: hides the info panel and then starts a 250 ms fade-out on
     * it.
     */
    private void hideInfoPanel(View view) {
        infoLayout.setVisibility(View.GONE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(250);
        animationSet.addAnimation(alphaAnimation);
        infoLayout.startAnimation(animationSet);
    }

    /**
     * Paints the source over the whole canvas, then the badge in the bottom-right corner.
     */
    private Bitmap composeBottomRightOverlay(Bitmap source, Bitmap resultOverlay) {
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        Rect overlayRect = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect dstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(source, overlayRect, dstRect, null);

        // left holds the top edge of the band here: bitmapHeight minus the layer height, for
        // example 1080 − 75 = 1005 for a square 1080 image at ratio 0.14.
        int left = bitmapHeight -(int)(bitmapHeight*ratio)/2;
        overlayRect = new Rect(0, 0, resultOverlay.getWidth(), resultOverlay.getHeight());

        // Right-aligned: the overlay starts badgeWidth pixels in from the right edge, e.g. width
        // 1080 and badgeWidth 400 give x 680 to 1080.
        dstRect = new Rect(bitmapWidth - badgeWidth, left, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

    /**
     * Paints the source over the whole canvas, then the badge in the top-right corner.
     */
    private Bitmap composeTopRightOverlay(Bitmap source, Bitmap resultOverlay) {
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        int overlayW = source.getWidth();
        int overlayH = source.getHeight();
        Rect overlayRect = new Rect(0, 0, overlayW, overlayH);

        Rect dstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(source, overlayRect, dstRect, null);

        int fw = resultOverlay.getWidth();
        int fh = resultOverlay.getHeight();
        overlayRect = new Rect(0, 0, fw, fh);

        int bottom = (int) (bitmapHeight*ratio)/2;
        // For a square 1080 image with a 457-pixel badge, left is 623 and the band spans x 623 to
        // 1080, y 0 to 75.
        int left = bitmapWidth - badgeWidth;
        dstRect = new Rect(left, 0, bitmapWidth, bottom);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

    /**
     * Same toggle as toggleVideoColorRows.
     */
    private void toggleImageColorRows(View view) {
        // The ConstantState test below works as described on toggleVideoColorRows; colorPending
        // decides whether this tap opens or closes the rows.
        if (colorPending) {
            if(!modeImage.getDrawable().getConstantState().equals(color1Image.getDrawable().getConstantState())){
                colorLayout1.setVisibility(View.VISIBLE);
            }
            if (!modeImage.getDrawable().getConstantState().equals(color2Image.getDrawable().getConstantState())) {
                colorLayout2.setVisibility(View.VISIBLE);
            }
            if (!modeImage.getDrawable().getConstantState().equals(color3Image.getDrawable().getConstantState())) {
                colorLayout3.setVisibility(View.VISIBLE);
            }
            if (!modeImage.getDrawable().getConstantState().equals(color4Image.getDrawable().getConstantState())) {
                colorLayout4.setVisibility(View.VISIBLE);
            }
            colorPending = false;
        } else {
            colorLayout1.setVisibility(View.GONE);
            colorLayout2.setVisibility(View.GONE);
            colorLayout3.setVisibility(View.GONE);
            colorLayout4.setVisibility(View.GONE);
            colorPending = true;
        }
    }

    /**
     * Builds a repost tag from the source image at mediaPath and the avatar for accountNumber. Every
     * tag dimension is scaled from the source height, so the tag keeps the same proportion to the
     * image it goes with.
     *
     * Decodes the source, picks a sizing branch from its aspect, and fills the four layer fields
     * plus resultBitmap. The return value is the decoded source bitmap, not the tag. On any
     * exception it returns whatever sourceBitmap held at that point, which is null on a first call
     * whose decode failed.
     */
    private Bitmap composeRepostImage() {
        // Any exception below skips the rest of the method; fields already replaced keep their new
        // values and the others keep their old ones.
        try {
            //获取字体
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Helvetica-Regular.ttf");

            //解码源图
            sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
            // This second decode replaces the ARGB_8888 copy from the line above, so sourceBitmap
            // ends up as an RGB_565 copy, which has no alpha channel; the composites are drawn
            // from this copy.
            sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.RGB_565, true);

            //获取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without inJustDecodeBounds this decodes the whole file again; only outHeight and
            // outWidth are read from it.
            BitmapFactory.decodeFile(mediaPath, options);

            //原图高度
            bitmapHeight = options.outHeight;
            //原图宽度
            bitmapWidth = options.outWidth;

            //获取头像图片
            String filePath;
            // The avatar path that historyDb returns for this account is tried under the download
            // directory first and then under the app's private files directory; the lookup is
            // repeated on the chosen branch.
            if (new File(MediaUtils.getDownloadDir(this)+DownloadFragment.historyDb.getUserImgPath(accountNumber)).exists()){
                filePath = MediaUtils.getDownloadDir(this)+DownloadFragment.historyDb.getUserImgPath(accountNumber);
            }else {
                filePath = getApplicationContext().getFilesDir() + DownloadFragment.historyDb.getUserImgPath(accountNumber);
            }
            Bitmap showBitmap;
            // When neither file exists the bundled history_userimg placeholder is used, so a badge
            // always has an avatar. A file that exists but does not decode makes decodeFile return
            // null and copy throw, ending the method.
            if (new File(filePath).exists()) {
                showBitmap = BitmapFactory.decodeFile(filePath).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                showBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.history_userimg);
            }

             // twoWidth becomes the width of all four layers: the measured account text plus two
             // icon widths plus a few eighths of an icon as spacing. The outer test below reduces
             // to |height − width| > 80, so everything within 80 pixels of square, square
             // included, falls to the final else.
             int twoWidth = 0;     //小框总宽度
                                   // 生成repost小框框，并保存Bitmap   四个小框

            //根据宽高比例选择比例适合的repost图片（宽高差超过80时按差值分档）
            if (bitmapHeight != bitmapWidth
                    && (bitmapHeight - bitmapWidth > 80 || bitmapHeight - bitmapWidth < 0)
                    && (bitmapWidth - bitmapHeight > 80 || bitmapWidth - bitmapHeight < 0)) {
                // Portraits at least 150 pixels taller than wide, for example 1080 by 1920.
                if (bitmapHeight - bitmapWidth >= 150) {

                    TextPaint paint = new TextPaint();
                    // Integer division: a 1920-high image gives text size 71, and the drawing
                    // paints use the same size, so the measured width matches the drawn text.
                    paint.setTextSize(bitmapHeight / 27);
                    paint.setTypeface(typeface);
                    ratio = 0.12;
                    // For 1920 high, 1920 / 21.5 = 89.3, so the terms are textWidth + (int)178.6 +
                    // 89 / 8 * 5 = textWidth + 178 + 55; the text starts at 211, leaving 22 pixels
                    // after it.
                    twoWidth = (int) Double.parseDouble(String.valueOf(paint.measureText(accountNumber))) + (int) (bitmapHeight / 21.5 * 2) + (int) (bitmapHeight / 21.5) / 8 * 5;
                    // Height (int)(1920 × 0.12) / 2 = 230 / 2 = 115. It is half the stroke because
                    // the background line runs along y 0, and only the half of the stroke below y
                    // 0 lands on the bitmap.
                    whiteLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    // The red fill is painted over completely by the line drawn below, so it never
                    // shows in the badge.
                    whiteLayer.eraseColor(Color.parseColor("#FF0000"));
                    blackLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    blackLayer.eraseColor(Color.parseColor("#FF0000"));
                    blueBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    blueBitmap.eraseColor(Color.parseColor("#FF0000"));
                    yellowBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    yellowBitmap.eraseColor(Color.parseColor("#FF0000"));


                    Canvas canvas11 = new Canvas(whiteLayer);
                    Canvas canvas12 = new Canvas(blackLayer);
                    Canvas canvas13 = new Canvas(blueBitmap);
                    Canvas canvas14 = new Canvas(yellowBitmap);

                    Paint paint11 = new Paint();
                    paint11.setColor(Color.WHITE);
                    // Stroke 230 for a 1920-high image; centred on y 0, its lower 115 pixels cover
                    // the layer's full height.
                    paint11.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint12 = new Paint();
                    paint12.setColor(Color.BLACK);
                    paint12.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint13 = new Paint();
                    paint13.setColor(Color.parseColor("#3490E9"));
                    paint13.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint14 = new Paint();
                    paint14.setColor(Color.parseColor("#F8E71C"));
                    paint14.setStrokeWidth((int) (bitmapHeight * ratio));

                    // The line runs from x 0 to twoWidth with the default butt cap, so the colour
                    // covers exactly the layer width.
                    canvas11.drawLine(0, 0, twoWidth, 0, paint11);
                    canvas12.drawLine(0, 0, twoWidth, 0, paint12);
                    canvas13.drawLine(0, 0, twoWidth, 0, paint13);
                    canvas14.drawLine(0, 0, twoWidth, 0, paint14);
                    // badgeWidth is the destination width the compose methods use.
                    badgeWidth = twoWidth;
                    // 设置白色循环标志
                    Bitmap bitmap11 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                    // Both icons are scaled to (int)(h / 21.5) on each axis, 89 pixels for 1920
                    // high, whatever their resource size.
                    int w11 = bitmap11.getWidth();
                    int h11 = bitmap11.getHeight();
                    Matrix matrix11 = new Matrix();
                    double a51 = bitmapHeight / 21.5;
                    float scaleWidth11 = ((float) (int) a51) / w11;
                    double b51 = bitmapHeight / 21.5;
                    float scaleHeight11 = ((float) (int) b51) / h11;
                    matrix11.postScale(scaleWidth11, scaleHeight11);
                    // Filtered scaling through the matrix gives the resized icon; its width is the
                    // unit every position below is measured in.
                    bitmap11 = Bitmap.createBitmap(bitmap11, 0, 0, w11, h11, matrix11, true);

// 设置黑色循环标志
                    Bitmap bitmap12 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_black);
                    int w12 = bitmap12.getWidth();
                    int h12 = bitmap12.getHeight();
                    Matrix matrix12 = new Matrix();
                    double a52 = bitmapHeight / 21.5;
                    float scaleWidth12 = ((float) (int) a52) / w12;
                    double b52 = bitmapHeight / 21.5;
                    float scaleHeight12 = ((float) (int) b52) / h12;
                    matrix12.postScale(scaleWidth12, scaleHeight12);
                    bitmap12 = Bitmap.createBitmap(bitmap12, 0, 0, w12, h12, matrix12, true);

                    // With an 89-pixel icon the icon's top-left corner sits at x 89 / 8 = 11, y 89
                    // / 6 = 14.
                    canvas11.drawBitmap(bitmap12, bitmap12.getWidth() / 8, bitmap12.getWidth() / 6, null);
                    canvas12.drawBitmap(bitmap11, bitmap11.getWidth() / 8, bitmap11.getWidth() / 6, null);
                    canvas13.drawBitmap(bitmap11, bitmap11.getWidth() / 8, bitmap11.getWidth() / 6, null);
                    canvas14.drawBitmap(bitmap12, bitmap12.getWidth() / 8, bitmap12.getWidth() / 6, null);

// 设置头像
                    Bitmap bitmap2 = makeCircleBitmap(showBitmap);
                    // The avatar is cropped to a circle first and then scaled to the same square
                    // as the icons.
                    int w2 = bitmap2.getWidth();
                    int h2 = bitmap2.getHeight();
                    Matrix matrix2 = new Matrix();
                    double a6 = bitmapHeight / 21.5;
                    float scaleWidth2 = ((float) (int) a6) / w2;
                    double b6 = bitmapHeight / 21.5;
                    float scaleHeight2 = ((float) (int) b6) / h2;
                    matrix2.postScale(scaleWidth2, scaleHeight2);
                    bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, w2, h2, matrix2, true);

                    // Avatar x is one icon width plus two eighths of an icon: 89 + 22 = 111 for a
                    // 1920-high image, at the same y 14 as the icon.
                    canvas11.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap12.getWidth() / 6, null);
                    canvas12.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap11.getWidth() / 6, null);
                    canvas13.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap11.getWidth() / 6, null);
                    canvas14.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap12.getWidth() / 6, null);

// 插入文字
                    Paint paint1 = new Paint();
                    paint1.setColor(Color.BLACK);
                    paint1.setAntiAlias(true);
                    paint1.setTextSize(bitmapHeight / 27);
                    paint1.setTypeface(typeface);
                    Paint paint2 = new Paint();
                    paint2.setColor(Color.WHITE);
                    paint2.setAntiAlias(true);
                    paint2.setTextSize(bitmapHeight / 27);
                    // Text starts two icon widths plus three eighths in, 178 + 33 = 211, with
                    // baseline (int)(89 / 1.1) = 80, inside the 115-pixel layer.
                    paint2.setTypeface(typeface);
                    // 1
                    canvas11.drawText(accountNumber,
                            bitmap12.getWidth()*2 + bitmap12.getWidth() / 8*3,
                            (int) (bitmap12.getWidth() / 1.1), paint1);
                    //    2
                    canvas12.drawText(accountNumber,
                            bitmap11.getWidth()*2 + bitmap11.getWidth() / 8*3,
                            (int) (bitmap11.getWidth() / 1.1), paint2);
                    //    3
                    canvas13.drawText(accountNumber,
                            bitmap11.getWidth()*2 + bitmap11.getWidth() / 8*3,
                            (int) (bitmap11.getWidth() / 1.1), paint2);
                    //    4
                    canvas14.drawText(accountNumber,
                            bitmap12.getWidth()*2 + bitmap12.getWidth() / 8*3,
                            (int) (bitmap12.getWidth() / 1.1), paint1);

                    // whiteLayer is the starting choice, matching the white swatch bindViews puts
                    // on modeImage.
                    resultBitmap = whiteLayer;
                } else if (bitmapHeight - bitmapWidth >= 51) {

                    // Portraits 81 to 149 pixels taller than wide, since the outer test already
                    // excluded 80 and less; the constants match the branch above. For 1080 by
                    // 1170: text size 43 and icon (int)54.4 = 54.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 27);
                    paint.setTypeface(typeface);
                    ratio = 0.12;
                    // For 1170 high: (int)108.8 + 54 / 8 * 5 = 108 + 30, so twoWidth is textWidth
                    // + 138, and the layer height is (int)(140.4) / 2 = 70.
                    twoWidth = (int) Double.parseDouble(String.valueOf(paint.measureText(accountNumber))) + (int) (bitmapHeight / 21.5 * 2) + (int) (bitmapHeight / 21.5) / 8 * 5;
                    whiteLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    whiteLayer.eraseColor(Color.parseColor("#FF0000"));
                    blackLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    blackLayer.eraseColor(Color.parseColor("#FF0000"));
                    blueBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    blueBitmap.eraseColor(Color.parseColor("#FF0000"));
                    yellowBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    yellowBitmap.eraseColor(Color.parseColor("#FF0000"));

                    Canvas canvas21 = new Canvas(whiteLayer);
                    Canvas canvas22 = new Canvas(blackLayer);
                    Canvas canvas23 = new Canvas(blueBitmap);
                    Canvas canvas24 = new Canvas(yellowBitmap);


                    Paint paint21 = new Paint();
                    paint21.setColor(Color.WHITE);
                    paint21.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint22 = new Paint();
                    paint22.setColor(Color.BLACK);
                    paint22.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint23 = new Paint();
                    paint23.setColor(Color.parseColor("#3490E9"));
                    paint23.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint24 = new Paint();
                    paint24.setColor(Color.parseColor("#F8E71C"));
                    paint24.setStrokeWidth((int) (bitmapHeight * ratio));

                    canvas21.drawLine(0, 0, twoWidth, 0, paint21);
                    canvas22.drawLine(0, 0, twoWidth, 0, paint22);
                    canvas23.drawLine(0, 0, twoWidth, 0, paint23);
                    canvas24.drawLine(0, 0, twoWidth, 0, paint24);
                    badgeWidth = twoWidth;
                    // 设置循环标志
                    Bitmap bitmap21 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                    int w21 = bitmap21.getWidth();
                    int h21 = bitmap21.getHeight();
                    Matrix matrix21 = new Matrix();
                    double a71 = bitmapHeight / 21.5;
                    float scaleWidth21 = ((float) (int) a71) / w21;
                    double b71 = bitmapHeight / 21.5;
                    float scaleHeight21 = ((float) (int) b71) / h21;
                    matrix21.postScale(scaleWidth21, scaleHeight21);
                    bitmap21 = Bitmap.createBitmap(bitmap21, 0, 0, w21, h21, matrix21, true);


// 设置黑色循环标志
                    Bitmap bitmap22 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_black);
                    int w22 = bitmap22.getWidth();
                    int h22 = bitmap22.getHeight();
                    Matrix matrix22 = new Matrix();
                    double a72 = bitmapHeight / 21.5;
                    float scaleWidth22 = ((float) (int) a72) / w22;
                    double b72 = bitmapHeight / 21.5;
                    float scaleHeight22 = ((float) (int) b72) / h22;
                    matrix22.postScale(scaleWidth22, scaleHeight22);
                    bitmap22 = Bitmap.createBitmap(bitmap22, 0, 0, w22, h22, matrix22, true);

                    // Both icons are scaled to the same 54-pixel target, so mixing their widths
                    // for x and y still places the icon at x 6, y 9.
                    canvas21.drawBitmap(bitmap22, bitmap22.getWidth() / 8, bitmap21.getWidth() / 6, null);
                    canvas22.drawBitmap(bitmap21, bitmap21.getWidth() / 8, bitmap21.getWidth() / 6, null);
                    canvas23.drawBitmap(bitmap21, bitmap22.getWidth() / 8, bitmap21.getWidth() / 6, null);
                    canvas24.drawBitmap(bitmap22, bitmap21.getWidth() / 8, bitmap21.getWidth() / 6, null);

// 设置头像
                    Bitmap bitmap2 = makeCircleBitmap(showBitmap);
                    int w2 = bitmap2.getWidth();
                    int h2 = bitmap2.getHeight();
                    Matrix matrix2 = new Matrix();
                    double a6 = bitmapHeight / 21.5;
                    float scaleWidth2 = ((float) (int) a6) / w2;
                    double b6 = bitmapHeight / 21.5;
                    float scaleHeight2 = ((float) (int) b6) / h2;
                    matrix2.postScale(scaleWidth2, scaleHeight2);
                    bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, w2, h2, matrix2, true);

                    // Avatar at x 54 + 12 = 66, same y 9.
                    canvas21.drawBitmap(bitmap2, bitmap22.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap22.getWidth() / 6, null);
                    canvas22.drawBitmap(bitmap2, bitmap21.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap21.getWidth() / 6, null);
                    canvas23.drawBitmap(bitmap2, bitmap21.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap21.getWidth() / 6, null);
                    canvas24.drawBitmap(bitmap2, bitmap22.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap22.getWidth() / 6, null);

// 插入文字
                    Paint paint3 = new Paint();
                    paint3.setColor(Color.BLACK);
                    paint3.setAntiAlias(true);
                    paint3.setTextSize(bitmapHeight / 27);
                    paint3.setTypeface(typeface);
                    Paint paint4 = new Paint();
                    paint4.setColor(Color.WHITE);
                    paint4.setAntiAlias(true);
                    paint4.setTextSize(bitmapHeight / 27);
                    // These paints draw the text at x 108 + 18 = 126 with baseline (int)(54 / 1.1)
                    // = 49.
                    paint4.setTypeface(typeface);
                    //  1
                    canvas21.drawText(accountNumber,bitmap21.getWidth()*2 + bitmap21.getWidth() / 8*3,
                            (int) (bitmap21.getWidth() / 1.1), paint3);
                    // 2
                    canvas22.drawText(accountNumber, bitmap21.getWidth()*2 + bitmap21.getWidth() / 8*3,
                            (int) (bitmap21.getWidth() / 1.1), paint4);
                    // 3
                    canvas23.drawText(accountNumber,
                            bitmap21.getWidth()*2 + bitmap21.getWidth() / 8*3,
                            (int) (bitmap21.getWidth() / 1.1), paint4);
                    //4
                    canvas24.drawText(accountNumber,
                            bitmap21.getWidth()*2 + bitmap21.getWidth() / 8*3,
                            (int) (bitmap21.getWidth() / 1.1), paint3);

                    // Both portrait branches end with whiteLayer selected.
                    resultBitmap = whiteLayer;
                } else if (bitmapWidth - bitmapHeight <= 300 && bitmapWidth - bitmapHeight >= 51) {

                    // Landscapes 81 to 300 pixels wider than tall. Larger fractions of the height
                    // apply here: text h / 20, icon h / 15, band ratio 0.17.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 20);
                    paint.setTypeface(typeface);
                    ratio = 0.17;

                    // bitmapHeight / 15 is integer division before the double arithmetic, so for
                    // 1280 by 1080 the terms are textWidth + 144 + 72 / 8 * 5 = textWidth + 189,
                    // and the layer height is (int)(183.6) / 2 = 91.
                    twoWidth = (int) Double.parseDouble(String.valueOf(paint.measureText(accountNumber))) + (int) (bitmapHeight / 15 * 2) + (int) (bitmapHeight / 15) / 8 * 5;
                    whiteLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.17) / 2, Bitmap.Config.ARGB_8888);
                    whiteLayer.eraseColor(Color.parseColor("#FF0000"));
                    blackLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.17) / 2, Bitmap.Config.ARGB_8888);
                    blackLayer.eraseColor(Color.parseColor("#FF0000"));
                    blueBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.17) / 2, Bitmap.Config.ARGB_8888);
                    blueBitmap.eraseColor(Color.parseColor("#FF0000"));
                    yellowBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.17) / 2, Bitmap.Config.ARGB_8888);
                    yellowBitmap.eraseColor(Color.parseColor("#FF0000"));

                    Canvas canvas31 = new Canvas(whiteLayer);
                    Canvas canvas32 = new Canvas(blackLayer);
                    Canvas canvas33 = new Canvas(blueBitmap);
                    Canvas canvas34 = new Canvas(yellowBitmap);

                    Paint paint31 = new Paint();
                    paint31.setColor(Color.WHITE);
                    paint31.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint32 = new Paint();
                    paint32.setColor(Color.BLACK);
                    paint32.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint33 = new Paint();
                    paint33.setColor(Color.parseColor("#3490E9"));
                    paint33.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint34 = new Paint();
                    paint34.setColor(Color.parseColor("#F8E71C"));
                    paint34.setStrokeWidth((int) (bitmapHeight * ratio));

                    canvas31.drawLine(0, 0, twoWidth, 0, paint31);
                    canvas32.drawLine(0, 0, twoWidth, 0, paint32);
                    canvas33.drawLine(0, 0, twoWidth, 0, paint33);
                    canvas34.drawLine(0, 0, twoWidth, 0, paint34);
                    badgeWidth = twoWidth;

                    // 设置白色循环标志
                    Bitmap bitmap51 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                    int w51 = bitmap51.getWidth();
                    int h51 = bitmap51.getHeight();
                    Matrix matrix51 = new Matrix();
                    // An int quotient widened to float: 1080 / 15 = 72.
                    float a511 = bitmapHeight / 15;
                    float scaleWidth51 = ((float) (int) a511) / w51;
                    float b511 = bitmapHeight / 15;
                    float scaleHeight51 = ((float) (int) b511) / h51;
                    matrix51.postScale(scaleWidth51, scaleHeight51);
                    bitmap51 = Bitmap.createBitmap(bitmap51, 0, 0, w51, h51, matrix51, true);


                    // 设置黑色循环标志
                    Bitmap bitmap52 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_black);
                    int w52 = bitmap52.getWidth();
                    int h52 = bitmap52.getHeight();
                    Matrix matrix52 = new Matrix();
                    float a512 = bitmapHeight / 15;
                    float scaleWidth52 = ((float) (int) a512) / w52;
                    float b512 = bitmapHeight / 15;
                    float scaleHeight52 = ((float) (int) b512) / h52;
                    matrix52.postScale(scaleWidth52, scaleHeight52);
                    bitmap52 = Bitmap.createBitmap(bitmap52, 0, 0, w52, h52, matrix52, true);
                    // The icon's y offset is width / 8 in this branch, 9 for a 72-pixel icon,
                    // which leaves 9 pixels above it and 10 below in the 91-pixel band.
                    canvas31.drawBitmap(bitmap52, bitmap52.getWidth() / 8, bitmap52.getWidth() / 8, null);
                    canvas32.drawBitmap(bitmap51, bitmap51.getWidth() / 8, bitmap51.getWidth() / 8, null);
                    canvas33.drawBitmap(bitmap51, bitmap51.getWidth() / 8, bitmap51.getWidth() / 8, null);
                    canvas34.drawBitmap(bitmap52, bitmap52.getWidth() / 8, bitmap52.getWidth() / 8, null);


                    // 设置头像
                    Bitmap bitmap3 = makeCircleBitmap(showBitmap);
                    int w3 = bitmap3.getWidth();
                    int h3 = bitmap3.getHeight();
                    Matrix matrix3 = new Matrix();
                    float a7 = bitmapHeight / 15;
                    float scaleWidth3 = ((float) (int) a7) / w3;
                    float b7 = bitmapHeight / 15;
                    float scaleHeight3 = ((float) (int) b7) / h3;
                    matrix3.postScale(scaleWidth3, scaleHeight3);
                    bitmap3 = Bitmap.createBitmap(bitmap3, 0, 0, w3, h3, matrix3, true);

                    // Avatar at x 72 + 18 = 90, same y 9.
                    canvas31.drawBitmap(bitmap3, bitmap52.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap52.getWidth() / 8, null);
                    canvas32.drawBitmap(bitmap3, bitmap51.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap51.getWidth() / 8, null);
                    canvas33.drawBitmap(bitmap3, bitmap51.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap51.getWidth() / 8, null);
                    canvas34.drawBitmap(bitmap3, bitmap52.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap52.getWidth() / 8, null);


                    // 插入文字
                    Paint paint5 = new Paint();
                    paint5.setColor(Color.BLACK);
                    paint5.setAntiAlias(true);
                    paint5.setTextSize(bitmapHeight / 20);
                    paint5.setTypeface(typeface);
                    Paint paint6 = new Paint();
                    paint6.setColor(Color.WHITE);
                    paint6.setAntiAlias(true);
                    paint6.setTextSize(bitmapHeight / 20);
                    // These paints draw the text at x 144 + 27 = 171 with baseline (int)(72 / 1.1)
                    // = 65.
                    paint6.setTypeface(typeface);
                    //  1
                    canvas31.drawText(accountNumber,
                            bitmap51.getWidth()*2 + bitmap52.getWidth() / 8*3,
                            (int) (bitmap52.getWidth() / 1.1), paint5);
                    //2
                    canvas32.drawText(accountNumber, bitmap51.getWidth()*2 + bitmap51.getWidth() / 8*3,
                            (int) (bitmap51.getWidth() / 1.1), paint6);
                    //3
                    canvas33.drawText(accountNumber, bitmap51.getWidth()*2 + bitmap51.getWidth() / 8*3,
                            (int) (bitmap51.getWidth() / 1.1), paint6);
                    //4
                    canvas34.drawText(accountNumber,
                            bitmap51.getWidth()*2 + bitmap52.getWidth() / 8*3,
                            (int) (bitmap52.getWidth() / 1.1), paint5);

                    resultBitmap = whiteLayer;
                } else if (bitmapWidth - bitmapHeight >= 450) {

                    // Landscapes at least 450 pixels wider than tall: text h / 15, icon h / 10,
                    // band ratio 0.24.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 15);
                    paint.setTypeface(typeface);
                    ratio = 0.24;

                    // For 1920 by 1080: (1080 / 10) * 2 = 216 and 108 / 8 * 4 = 52, so twoWidth is
                    // textWidth + 268, and the layer height is (int)(259.2) / 2 = 129.
                    twoWidth = (int) Double.parseDouble(String.valueOf(paint.measureText(accountNumber))) + (int) (bitmapHeight / 10 * 2) + (int) (bitmapHeight / 10) / 8 * 4;
                    whiteLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    whiteLayer.eraseColor(Color.parseColor("#FF0000"));
                    blackLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    blackLayer.eraseColor(Color.parseColor("#FF0000"));
                    blueBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    blueBitmap.eraseColor(Color.parseColor("#FF0000"));
                    yellowBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    yellowBitmap.eraseColor(Color.parseColor("#FF0000"));


                    Canvas canvas61 = new Canvas(whiteLayer);
                    Canvas canvas62 = new Canvas(blackLayer);
                    Canvas canvas63 = new Canvas(blueBitmap);
                    Canvas canvas64 = new Canvas(yellowBitmap);

                    Paint paint61 = new Paint();
                    paint61.setColor(Color.WHITE);
                    paint61.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint62 = new Paint();
                    paint62.setColor(Color.BLACK);
                    paint62.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint63 = new Paint();
                    paint63.setColor(Color.parseColor("#3490E9"));
                    paint63.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint64 = new Paint();
                    paint64.setColor(Color.parseColor("#F8E71C"));
                    paint64.setStrokeWidth((int) (bitmapHeight * ratio));

                    canvas61.drawLine(0, 0, twoWidth, 0, paint61);
                    canvas62.drawLine(0, 0, twoWidth, 0, paint62);
                    canvas63.drawLine(0, 0, twoWidth, 0, paint63);
                    canvas64.drawLine(0, 0, twoWidth, 0, paint64);
                    badgeWidth = twoWidth;
                    // 设置白色循环标志
                    Bitmap bitmap61 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                    int w61 = bitmap61.getWidth();
                    int h61 = bitmap61.getHeight();
                    Matrix matrix61 = new Matrix();
                    float a511 = bitmapHeight / 10;
                    float scaleWidth61 = ((float) (int) a511) / w61;
                    float b511 = bitmapHeight / 10;
                    float scaleHeight61 = ((float) (int) b511) / h61;
                    matrix61.postScale(scaleWidth61, scaleHeight61);
                    bitmap61 = Bitmap.createBitmap(bitmap61, 0, 0, w61, h61, matrix61, true);


                    // 设置黑色循环标志
                    Bitmap bitmap62 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_black);
                    int w62 = bitmap62.getWidth();
                    int h62 = bitmap62.getHeight();
                    Matrix matrix62 = new Matrix();
                    float a512 = bitmapHeight / 10;
                    float scaleWidth62 = ((float) (int) a512) / w62;
                    float b512 = bitmapHeight / 10;
                    float scaleHeight62 = ((float) (int) b512) / h62;
                    matrix62.postScale(scaleWidth62, scaleHeight62);
                    bitmap62 = Bitmap.createBitmap(bitmap62, 0, 0, w62, h62, matrix62, true);

                    // Icon at x 108 / 8 = 13 and y 108 / 10 = 10; y uses width / 10 in the two
                    // wide branches.
                    canvas61.drawBitmap(bitmap62, bitmap62.getWidth() / 8, bitmap62.getWidth() / 10, null);
                    canvas62.drawBitmap(bitmap61, bitmap61.getWidth() / 8, bitmap61.getWidth() / 10, null);
                    canvas63.drawBitmap(bitmap61, bitmap61.getWidth() / 8, bitmap61.getWidth() / 10, null);
                    canvas64.drawBitmap(bitmap62, bitmap62.getWidth() / 8, bitmap62.getWidth() / 10, null);

                    // 设置头像
                    Bitmap bitmap6 = makeCircleBitmap(showBitmap);
                    int w6 = bitmap6.getWidth();
                    int h6 = bitmap6.getHeight();
                    Matrix matrix6 = new Matrix();
                    float a9 = bitmapHeight / 10;
                    float scaleWidth6 = ((float) (int) a9) / w6;
                    float b9 = bitmapHeight / 10;
                    float scaleHeight6 = ((float) (int) b9) / h6;
                    matrix6.postScale(scaleWidth6, scaleHeight6);
                    bitmap6 = Bitmap.createBitmap(bitmap6, 0, 0, w6, h6, matrix6, true);

                    // Avatar at x 108 + 26 = 134, same y 10.
                    canvas61.drawBitmap(bitmap6, bitmap62.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap62.getWidth() / 10, null);
                    canvas62.drawBitmap(bitmap6, bitmap61.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap61.getWidth() / 10, null);
                    canvas63.drawBitmap(bitmap6, bitmap61.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap61.getWidth() / 10, null);
                    canvas64.drawBitmap(bitmap6, bitmap62.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap62.getWidth() / 10, null);

                    // 插入文字
                    Paint paint7 = new Paint();
                    paint7.setColor(Color.BLACK);
                    paint7.setAntiAlias(true);
                    paint7.setTextSize(bitmapHeight / 15);
                    paint7.setTypeface(typeface);
                    Paint paint8 = new Paint();
                    paint8.setColor(Color.WHITE);
                    paint8.setAntiAlias(true);
                    paint8.setTextSize(bitmapHeight / 15);
                    // These paints draw the text at x 216 + 39 = 255 with baseline (int)(108 /
                    // 1.2) = 90; the wide branches divide by 1.2 instead of 1.1.
                    paint8.setTypeface(typeface);
                    // 1
                    canvas61.drawText(accountNumber,
                            bitmap62.getWidth()*2 + bitmap62.getWidth() / 8*3,
                            (int) (bitmap62.getWidth() / 1.2), paint7);
                    // 2
                    canvas62.drawText(accountNumber, bitmap61.getWidth()*2 + bitmap61.getWidth() / 8*3,
                            (int) (bitmap61.getWidth() / 1.2), paint8);
                    // 3
                    canvas63.drawText(accountNumber, bitmap61.getWidth()*2 + bitmap61.getWidth() / 8*3,
                            (int) (bitmap61.getWidth() / 1.2), paint8);
                    //4
                    canvas64.drawText(accountNumber,
                            bitmap62.getWidth()*2 + bitmap62.getWidth() / 8*3,
                            (int) (bitmap62.getWidth() / 1.2), paint7);

                    resultBitmap = whiteLayer;
                } else if (bitmapWidth - bitmapHeight >= 301) {

                    // Landscapes 301 to 449 pixels wider. Every constant matches the branch above,
                    // so a 1440 by 1080 image gets the same sizes as 1920 by 1080.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 15);
                    paint.setTypeface(typeface);
                    ratio = 0.24;

                    // The same formula as above: textWidth + 268 for a 1080-high image.
                    twoWidth = (int) Double.parseDouble(String.valueOf(paint.measureText(accountNumber))) + (int) (bitmapHeight / 10 * 2) + (int) (bitmapHeight / 10) / 8 * 4;
                    whiteLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    whiteLayer.eraseColor(Color.parseColor("#FF0000"));
                    blackLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    blackLayer.eraseColor(Color.parseColor("#FF0000"));
                    blueBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    blueBitmap.eraseColor(Color.parseColor("#FF0000"));
                    yellowBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.24) / 2, Bitmap.Config.ARGB_8888);
                    yellowBitmap.eraseColor(Color.parseColor("#FF0000"));




                    Canvas canvas61 = new Canvas(whiteLayer);
                    Canvas canvas62 = new Canvas(blackLayer);
                    Canvas canvas63 = new Canvas(blueBitmap);
                    Canvas canvas64 = new Canvas(yellowBitmap);

                    Paint paint61 = new Paint();
                    paint61.setColor(Color.WHITE);
                    paint61.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint62 = new Paint();
                    paint62.setColor(Color.BLACK);
                    paint62.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint63 = new Paint();
                    paint63.setColor(Color.parseColor("#3490E9"));
                    paint63.setStrokeWidth((int) (bitmapHeight * ratio));
                    Paint paint64 = new Paint();
                    paint64.setColor(Color.parseColor("#F8E71C"));
                    paint64.setStrokeWidth((int) (bitmapHeight * ratio));

                    canvas61.drawLine(0, 0, twoWidth, 0, paint61);
                    canvas62.drawLine(0, 0, twoWidth, 0, paint62);
                    canvas63.drawLine(0, 0, twoWidth, 0, paint63);
                    canvas64.drawLine(0, 0, twoWidth, 0, paint64);
                    badgeWidth = twoWidth;
                    // 设置白色循环标志
                    Bitmap bitmap61 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                    int w61 = bitmap61.getWidth();
                    int h61 = bitmap61.getHeight();
                    Matrix matrix61 = new Matrix();
                    float a511 = bitmapHeight / 10;
                    float scaleWidth61 = ((float) (int) a511) / w61;
                    float b511 = bitmapHeight / 10;
                    float scaleHeight61 = ((float) (int) b511) / h61;
                    matrix61.postScale(scaleWidth61, scaleHeight61);
                    bitmap61 = Bitmap.createBitmap(bitmap61, 0, 0, w61, h61, matrix61, true);


                    // 设置黑色循环标志
                    Bitmap bitmap62 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_black);
                    int w62 = bitmap62.getWidth();
                    int h62 = bitmap62.getHeight();
                    Matrix matrix62 = new Matrix();
                    float a512 = bitmapHeight / 10;
                    float scaleWidth62 = ((float) (int) a512) / w62;
                    float b512 = bitmapHeight / 10;
                    float scaleHeight62 = ((float) (int) b512) / h62;
                    matrix62.postScale(scaleWidth62, scaleHeight62);
                    bitmap62 = Bitmap.createBitmap(bitmap62, 0, 0, w62, h62, matrix62, true);
                    // Same placements as the 450-and-up branch: icon at x 13, y 10.
                    canvas61.drawBitmap(bitmap62, bitmap62.getWidth() / 8, bitmap62.getWidth() / 10, null);
                    canvas62.drawBitmap(bitmap61, bitmap61.getWidth() / 8, bitmap61.getWidth() / 10, null);
                    canvas63.drawBitmap(bitmap61, bitmap61.getWidth() / 8, bitmap61.getWidth() / 10, null);
                    canvas64.drawBitmap(bitmap62, bitmap62.getWidth() / 8, bitmap62.getWidth() / 10, null);


                    // 设置头像
                    Bitmap bitmap6 = makeCircleBitmap(showBitmap);
                    int w6 = bitmap6.getWidth();
                    int h6 = bitmap6.getHeight();
                    Matrix matrix6 = new Matrix();
                    float a9 = bitmapHeight / 10;
                    float scaleWidth6 = ((float) (int) a9) / w6;
                    float b9 = bitmapHeight / 10;
                    float scaleHeight6 = ((float) (int) b9) / h6;
                    matrix6.postScale(scaleWidth6, scaleHeight6);
                    bitmap6 = Bitmap.createBitmap(bitmap6, 0, 0, w6, h6, matrix6, true);

                    canvas61.drawBitmap(bitmap6, bitmap62.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap62.getWidth() / 10, null);
                    canvas62.drawBitmap(bitmap6, bitmap61.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap61.getWidth() / 10, null);
                    canvas63.drawBitmap(bitmap6, bitmap61.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap61.getWidth() / 10, null);
                    canvas64.drawBitmap(bitmap6, bitmap62.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap62.getWidth() / 10, null);


                    // 插入文字
                    Paint paint7 = new Paint();
                    paint7.setColor(Color.BLACK);
                    paint7.setAntiAlias(true);
                    paint7.setTextSize(bitmapHeight / 15);
                    paint7.setTypeface(typeface);
                    Paint paint8 = new Paint();
                    paint8.setColor(Color.WHITE);
                    paint8.setAntiAlias(true);
                    paint8.setTextSize(bitmapHeight / 15);
                    paint8.setTypeface(typeface);
                    //1
                    canvas61.drawText(accountNumber,
                            bitmap62.getWidth()*2 + bitmap62.getWidth() / 8*3,
                            (int) (bitmap62.getWidth() / 1.2), paint7);
                    //2
                    canvas62.drawText(accountNumber, bitmap61.getWidth()*2 + bitmap61.getWidth() / 8*3,
                            (int) (bitmap61.getWidth() / 1.2), paint8);

                    //3
                    canvas63.drawText(accountNumber, bitmap61.getWidth()*2 + bitmap61.getWidth() / 8*3,
                            (int) (bitmap61.getWidth() / 1.2), paint8);

                    //4
                    canvas64.drawText(accountNumber,
                            bitmap62.getWidth()*2 + bitmap62.getWidth() / 8*3,
                            (int) (bitmap62.getWidth() / 1.2), paint7);


                    resultBitmap = whiteLayer;
                }

            } else {

                // Everything within 80 pixels of square, including square. For 1080 by 1080: text
                // size 45, icon (int)(57.6) = 57, band ratio 0.14.
                TextPaint paint = new TextPaint();
                paint.setTextSize(bitmapHeight / 24);
                paint.setTypeface(typeface);
                ratio = 0.14;

                // textWidth + (int)(115.2) + 57 / 8 * 6 = textWidth + 115 + 42 = textWidth + 157,
                // and the layer height is (int)(151.2) / 2 = 75.
                twoWidth = (int) Double.parseDouble(String.valueOf(paint.measureText(accountNumber))) + (int) (bitmapHeight / 18.75 * 2) + (int) (bitmapHeight / 18.75) / 8 * 6;

                whiteLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.14) / 2, Bitmap.Config.ARGB_8888);
                whiteLayer.eraseColor(Color.parseColor("#FF0000"));
                blackLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.14) / 2, Bitmap.Config.ARGB_8888);
                blackLayer.eraseColor(Color.parseColor("#FF0000"));
                blueBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.14) / 2, Bitmap.Config.ARGB_8888);
                blueBitmap.eraseColor(Color.parseColor("#FF0000"));
                yellowBitmap = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.14) / 2, Bitmap.Config.ARGB_8888);
                yellowBitmap.eraseColor(Color.parseColor("#FF0000"));


                Canvas canvas11 = new Canvas(whiteLayer);
                Canvas canvas12 = new Canvas(blackLayer);
                Canvas canvas13 = new Canvas(blueBitmap);
                Canvas canvas14 = new Canvas(yellowBitmap);

                Paint paint11 = new Paint();
                paint11.setColor(Color.WHITE);
                paint11.setStrokeWidth((int) (bitmapHeight * ratio));
                Paint paint12 = new Paint();
                paint12.setColor(Color.BLACK);
                paint12.setStrokeWidth((int) (bitmapHeight * ratio));
                Paint paint13 = new Paint();
                paint13.setColor(Color.parseColor("#3490E9"));
                paint13.setStrokeWidth((int) (bitmapHeight * ratio));
                Paint paint14 = new Paint();
                paint14.setColor(Color.parseColor("#F8E71C"));
                paint14.setStrokeWidth((int) (bitmapHeight * ratio));

                canvas11.drawLine(0, 0, twoWidth, 0, paint11);
                canvas12.drawLine(0, 0, twoWidth, 0, paint12);
                canvas13.drawLine(0, 0, twoWidth, 0, paint13);
                canvas14.drawLine(0, 0, twoWidth, 0, paint14);
                badgeWidth = twoWidth;
                // 设置白色循环标志
                Bitmap bitmap11 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                int w11 = bitmap11.getWidth();
                int h11 = bitmap11.getHeight();
                Matrix matrix11 = new Matrix();
                double a51 = bitmapHeight / 18.75;
                float scaleWidth11 = ((float) (int) a51) / w11;
                double b51 = bitmapHeight / 18.75;
                float scaleHeight11 = ((float) (int) b51) / h11;
                matrix11.postScale(scaleWidth11, scaleHeight11);
                bitmap11 = Bitmap.createBitmap(bitmap11, 0, 0, w11, h11, matrix11, true);

// 设置黑色循环标志
                Bitmap bitmap12 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_black);
                int w12 = bitmap12.getWidth();
                int h12 = bitmap12.getHeight();
                Matrix matrix12 = new Matrix();
                double a52 = bitmapHeight / 18.75;
                float scaleWidth12 = ((float) (int) a52) / w12;
                double b52 = bitmapHeight / 18.75;
                float scaleHeight12 = ((float) (int) b52) / h12;
                matrix12.postScale(scaleWidth12, scaleHeight12);
                bitmap12 = Bitmap.createBitmap(bitmap12, 0, 0, w12, h12, matrix12, true);

                // Icon at x 57 / 8 = 7 and y 57 / 6 = 9.
                canvas11.drawBitmap(bitmap12, bitmap12.getWidth() / 8, bitmap12.getWidth() / 6, null);
                canvas12.drawBitmap(bitmap11, bitmap11.getWidth() / 8, bitmap11.getWidth() / 6, null);
                canvas13.drawBitmap(bitmap11, bitmap11.getWidth() / 8, bitmap11.getWidth() / 6, null);
                canvas14.drawBitmap(bitmap12, bitmap12.getWidth() / 8, bitmap12.getWidth() / 6, null);

// 设置头像
                Bitmap bitmap2 = makeCircleBitmap(showBitmap);
                int w2 = bitmap2.getWidth();
                int h2 = bitmap2.getHeight();
                Matrix matrix2 = new Matrix();
                double a6 = bitmapHeight / 18.75;
                float scaleWidth2 = ((float) (int) a6) / w2;
                double b6 = bitmapHeight / 18.75;
                float scaleHeight2 = ((float) (int) b6) / h2;
                matrix2.postScale(scaleWidth2, scaleHeight2);
                bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, w2, h2, matrix2, true);

                // Avatar at x 57 + 14 = 71, same y 9.
                canvas11.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap12.getWidth() / 6, null);
                canvas12.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap11.getWidth() / 6, null);
                canvas13.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap11.getWidth() / 6, null);
                canvas14.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap12.getWidth() / 6, null);

// 插入文字
                Paint paint1 = new Paint();
                paint1.setColor(Color.BLACK);
                paint1.setAntiAlias(true);
                paint1.setTextSize(bitmapHeight / 24);
                paint1.setTypeface(typeface);
                Paint paint2 = new Paint();
                paint2.setColor(Color.WHITE);
                paint2.setAntiAlias(true);
                paint2.setTextSize(bitmapHeight / 24);
                // This branch adds four eighths instead of three: the text starts at 114 + 28 =
                // 142, baseline (int)(57 / 1.1) = 51.
                paint2.setTypeface(typeface);
                // 1
                canvas11.drawText(accountNumber,
                        bitmap12.getWidth()*2 + bitmap12.getWidth() / 8*4,
                        (int) (bitmap12.getWidth() / 1.1), paint1);
                //   2
                canvas12.drawText(accountNumber,
                        bitmap11.getWidth()*2 + bitmap11.getWidth() / 8*4,
                        (int) (bitmap11.getWidth() / 1.1), paint2);
                //   3
                canvas13.drawText(accountNumber,
                        bitmap11.getWidth()*2 + bitmap11.getWidth() / 8*4,
                        (int) (bitmap11.getWidth() / 1.1), paint2);
                //   4
                canvas14.drawText(accountNumber,
                        bitmap12.getWidth()*2 + bitmap12.getWidth() / 8*4,
                        (int) (bitmap12.getWidth() / 1.1), paint1);


                resultBitmap = whiteLayer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the normal path this is the RGB_565 copy made at the top; onCreate ignores it.
        return sourceBitmap;
    }

    //定义了一个makeCircleBitmap 圆形化方法,接受一个Bitmap对象参数,并返回一个圆形Bitmap对象
    private Bitmap makeCircleBitmap(Bitmap source) {
        // Crops source to a square and masks it to a circle of that size; the callers scale the
        // result afterwards.
        int width = source.getWidth();
        int height = source.getHeight();
        int wh,squareLeft,squareTop;
        int squareRight,squareBottom;
        // Portrait or square: the crop keeps the full width and the top rows, for example 300 by
        // 400 crops to (0, 0, 300, 300).
        if(width<=height) {
            wh=width;
            squareLeft = 0;                                        // 将原图裁剪成正方形
            squareRight=width;
            squareTop=0;
            squareBottom=wh;
        }
        else{
            // Landscape: the crop is centred horizontally, for example 400 by 300 gives left (400
            // − 300) / 2 = 50 and the rect (50, 0, 350, 300).
            wh=height;
            squareLeft=(width-wh)/2;
            squareRight=width-squareLeft;
            squareTop = 0;
            squareBottom = wh;
        }
        // ARGB_8888 keeps the alpha channel that the transparent area outside the circle needs.
        Bitmap circle = Bitmap.createBitmap(wh,wh, Bitmap.Config.ARGB_8888);  //创建正方形画布
        Canvas canvas = new Canvas(circle);           //在位图上创建画布

        Rect rect = new Rect(squareLeft, squareTop, squareRight, squareBottom);
        Rect rectF = new Rect(0, 0, wh, wh);
        RectF rect1 = new RectF(rectF);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Clears to fully transparent, so everything outside the circle stays empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A rounded rect with radius wh / 2 on a wh square is a circle; for an odd size such as
        // 301 the radius is 150.
        canvas.drawRoundRect(rect1, wh/2, wh/2, paint);
        // SRC_IN keeps source pixels only where the circle was painted, using the circle's alpha
        // as the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   //设置图片的模式
        // The crop and the destination are both wh square, so the source is copied without
        // resizing.
        canvas.drawBitmap(source, rect, rectF, paint);
        return circle;
    }
    //定义了showOverlay 显示弹出页提示
    private void showOverlay(View view){
        //判断是否显示通知
        try {
            // Image-branch counterpart of showInfoPanel, bound to repostButton by
            // bindImageClickListeners.
            File file2 = new File(MainActivity.filesDir, "showInfo.txt");
            String ever;
            if(file2.exists() && file2.length()>0) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file2)));
                ever=bufferedReader.readLine();
                bufferedReader.close();
            }
            else
                ever=null;
            // With notShow stored, notShowButton is clicked instead of okButton; its handler
            // hideInfoAndDismiss rewrites the file and then clicks okButton, which runs
            // shareToInstagram.
            if ("notShow".equals(ever))
                notShowButton.performClick();
            else {
        //淡入动画
        infoLayout.setVisibility(View.VISIBLE);
        AnimationSet animation = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0,1);
        alpha.setDuration(250);
        animation.addAnimation(alpha);
        infoLayout.startAnimation(animation);

        //根据模式显示对应预览图
        if(mode==0) {
            // In mode 0 the panel previews the decoded picture.
            borderView.setImageBitmap(sourceBitmap);
        }
        else
            borderView.setImageBitmap(cachedBitmap);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    //定义了bindClickListener 方法，绑定各种点击事件至各种按钮
    private void bindVideoClickListeners() {
        //颜色背景
        color1Image.setOnClickListener(this::selectWhiteSilently);
        // All four swatches here use the pick variants that leave isSaved alone.
        color2Image.setOnClickListener(this::selectBlackSilently);
        color3Image.setOnClickListener(this::selectBlueSilently);
        color4Image.setOnClickListener(this::selectYellowSilently);

        //弹出样式框架
        modeImage.setOnClickListener(this::toggleVideoColorRows);
        // repostButton opens the info panel, whose okButton starts the video repost.
        repostButton.setOnClickListener(this::showInfoPanel);
        okButton.setOnClickListener(this::repostVideo);

        //点击和切换样式，跟新屏幕
        rightBottomRadio.setOnClickListener(this::applyVideoRightBottom);
        rightTopRadio.setOnClickListener(this::applyVideoRightTop);
        leftBottomRadio.setOnClickListener(this::applyVideoLeftBottom);
        leftTopRadio.setOnClickListener(this::applyVideoLeftTop);
        nullBackRadio.setOnClickListener(this::showVideoOriginal);
        // exitActivity only finishes.
        closeButton.setOnClickListener(this::exitActivity);

        // checkImage closes the info panel without reposting.
        checkImage.setOnClickListener(this::hideRepostLayout);
        // dismissInfoPanel writes "notShow", then clicks okButton (bt_ok), which reposts.
        notShowButton.setOnClickListener(this::dismissInfoPanel);
    }

    /**
     * Builds a repost badge strip for an image in four colour variants (white, black, blue, yellow).
     * Every size in the strip is derived from the image height, using constants picked by how far the
     * image is from square.
     *
     * Renders the badge layers into the fields above and points resultBitmap at whiteLayer. The
     * value returned is bitmapSource itself on every path, including the exception path, so
     * callers read the badge from the fields. height and width are used as given and are not
     * checked against bitmapSource.
     */
    private Bitmap buildRepostImage(Bitmap bitmapSource, int height, int width) {

        // Any exception below, including a failed avatar decode, lands in the catch; layers not
        // yet replaced keep their previous contents.
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Helvetica-Regular.ttf");

            // These assignments make the given frame and the metadata size the state the compose
            // methods and video handlers read; onCreate passes frameBitmap and the parsed metadata
            // height and width.
            sourceBitmap = bitmapSource;
            bitmapHeight = height;
            bitmapWidth = width;

            String userPath = "";
            // Avatar lookup as in composeRepostImage: the download directory first, then the app's
            // files directory.
            if (new File(MediaUtils.getDownloadDir(RepostActivity.this) + DownloadFragment.historyDb.getUserImgPath(accountNumber)).exists())
                userPath = MediaUtils.getDownloadDir(RepostActivity.this) + DownloadFragment.historyDb.getUserImgPath(accountNumber);
            else
                userPath = getApplicationContext().getFilesDir() + DownloadFragment.historyDb.getUserImgPath(accountNumber);

            Bitmap sourceProfile;
            if (new File(userPath).exists()) {
                sourceProfile = BitmapFactory.decodeFile(userPath);
                // copy throws on a null decode result, for example an existing file that cannot be
                // decoded, which ends the method through the catch.
                sourceProfile = sourceProfile.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                // Bundled placeholder when no avatar file exists.
                sourceProfile = BitmapFactory.decodeResource(getResources(), R.mipmap.history_userimg);
            }

            // Layout of the badge depends on how far the image is from square
            if (bitmapHeight != bitmapWidth && ((bitmapHeight - bitmapWidth <= 80 && bitmapHeight - bitmapWidth >= 0)) || (bitmapWidth - bitmapHeight <= 80 && bitmapWidth - bitmapHeight >= 0)) {
                // Java groups && before ||, so the test above reads (h != w and 0 ≤ h − w ≤ 80) or
                // (0 ≤ w − h ≤ 80); the second part includes h == w, so a 1080 by 1080 frame takes
                // this branch, as does any frame within 80 pixels of square.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 24);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                // The float from measureText passes through a String back to double; the int cast
                // below gives the same whole pixels as casting the float.
                double TextLength = Double.parseDouble(text);

                ratio = 0.14;
                // For 1080 by 1080: textWidth + 115 + 57 / 8 * 6 = textWidth + 157.
                int widthLayer = (int) TextLength + (int) (bitmapHeight / 18.75 * 2) + (int) (bitmapHeight / 18.75) / 8 * 6;
                // Height (int)(151.2) / 2 = 75, half of the stroke width set below.
                whiteLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);

                // The red fill is covered completely by the stroked line.
                whiteLayer.eraseColor(Color.parseColor("#FF0000"));

                blackLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blackLayer.eraseColor(Color.parseColor("#FF0000"));

                blueBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blueBitmap.eraseColor(Color.parseColor("#FF0000"));

                yellowBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                yellowBitmap.eraseColor(Color.parseColor("#FF0000"));

                Canvas whiteLayerCanvas = new Canvas(whiteLayer);
                Canvas blackLayerCanvas = new Canvas(blackLayer);
                Canvas blueLayerCanvas = new Canvas(blueBitmap);
                Canvas yellowLayerCanvas = new Canvas(yellowBitmap);

                final Paint white = new Paint();
                white.setColor(Color.WHITE);
                // Stroke 151 for a 1080-high frame; a line along y 0 stroked this wide covers rows
                // 0 to 75 of the layer.
                white.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint black = new Paint();
                black.setColor(Color.BLACK);
                black.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint blue = new Paint();
                blue.setColor(Color.parseColor("#3490E9"));
                blue.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint yellow = new Paint();
                yellow.setColor(Color.parseColor("#F8E71C"));
                yellow.setStrokeWidth((int) (bitmapHeight * ratio));

                whiteLayerCanvas.drawLine(0, 0, widthLayer, 0, white);
                blackLayerCanvas.drawLine(0, 0, widthLayer, 0, black);
                blueLayerCanvas.drawLine(0, 0, widthLayer, 0, blue);
                yellowLayerCanvas.drawLine(0, 0, widthLayer, 0, yellow);
                // Set once per call, before icons and text are drawn, and equal to the width of
                // all four layers.
                badgeWidth = widthLayer;

                Bitmap sourceResizeWhite = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_white);
                int sourceResizeWidthWhite = sourceResizeWhite.getWidth();
                int sourceResizeHeightWhite = sourceResizeWhite.getHeight();
                // A 57-pixel target for a 1080-high frame; width and height are scaled separately
                // to that size.
                float scaleWidthWhite = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeWidthWhite;
                float scaleHeightWhite = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeHeightWhite;

                Matrix matrixwhite = new Matrix();
                matrixwhite.postScale(scaleWidthWhite, scaleHeightWhite);

                // In this branch and the next two, sourceResizez is the scaled repost_white icon
                // and sourceResizez2 the scaled repost_black one.
                Bitmap sourceResizez = Bitmap.createBitmap(sourceResizeWhite, 0, 0, sourceResizeWidthWhite, sourceResizeHeightWhite, matrixwhite, true);

                Bitmap sourceResizeBlack = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_black);
                int sourceResizeWidthBlack = sourceResizeBlack.getWidth();
                int sourceResizeHeightBlack = sourceResizeBlack.getHeight();

                float scaleWidthBlack = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeWidthBlack;
                float scaleHeightBlack = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeHeightBlack;

                Matrix matrixblack = new Matrix();
                matrixblack.postScale(scaleWidthBlack, scaleHeightBlack);

                Bitmap sourceResizez2 = Bitmap.createBitmap(sourceResizeBlack, 0, 0, sourceResizeWidthBlack, sourceResizeHeightBlack, matrixblack, true);

                // Icon at x 7, y 9 for a 57-pixel icon.
                whiteLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 6, null);

                blackLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                blueLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                yellowLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 6, null);

                // Circle crop, then scaled to the icon size.
                Bitmap profilePhoto = makeCircleBitmap(sourceProfile);

                int profilePhotoWidth = profilePhoto.getWidth();
                int profilePhotoHeight = profilePhoto.getHeight();

                float profilePhotoscaleWidth = ((float) (int) (bitmapHeight / 18.75)) / profilePhotoWidth;
                float profilePhotoscaleHeight = ((float) (int) (bitmapHeight / 18.75)) / profilePhotoHeight;

                Matrix matrixProfilePhoto = new Matrix();
                matrixProfilePhoto.postScale(profilePhotoscaleWidth, profilePhotoscaleHeight);

                Bitmap circleBitmat = Bitmap.createBitmap(profilePhoto, 0, 0, profilePhotoWidth, profilePhotoHeight, matrixProfilePhoto, true);

                // Avatar at x 57 + 14 = 71.
                whiteLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, sourceResizez2.getWidth() / 6, null);

                blackLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, sourceResizez.getWidth() / 6, null);

                blueLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, sourceResizez.getWidth() / 6, null);

                yellowLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, sourceResizez2.getWidth() / 6, null);

                final Paint textPaintBlack = new Paint();
                textPaintBlack.setColor(Color.BLACK);
                textPaintBlack.setAntiAlias(true);
                textPaintBlack.setTextSize(bitmapHeight / 24);
                textPaintBlack.setTypeface(font);

                final Paint textPaintWhite = new Paint();
                textPaintWhite.setColor(Color.WHITE);
                textPaintWhite.setAntiAlias(true);
                textPaintWhite.setTextSize(bitmapHeight / 24);
                textPaintWhite.setTypeface(font);

                // Text at x 114 + 28 = 142 with baseline 51; the paint size 1080 / 24 = 45 matches
                // the one used for measuring.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 4, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 4, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 4, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 4, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                resultBitmap = whiteLayer;

            } else if (bitmapHeight - bitmapWidth >= 150) {
                // Portraits at least 150 pixels taller, reached once the first test is false, for
                // example 1080 by 1920.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 27);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.12;
                // For 1920 high: textWidth + 178 + 55 = textWidth + 233, and the layer height is
                // 115.
                int widthLayer = (int) TextLength + (int) (bitmapHeight / 21.5 * 2) + (int) (bitmapHeight / 21.5) / 8 * 5;

                whiteLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                whiteLayer.eraseColor(Color.parseColor("#FF0000"));

                blackLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blackLayer.eraseColor(Color.parseColor("#FF0000"));

                blueBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blueBitmap.eraseColor(Color.parseColor("#FF0000"));

                yellowBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                yellowBitmap.eraseColor(Color.parseColor("#FF0000"));

                Canvas whiteLayerCanvas = new Canvas(whiteLayer);
                Canvas blackLayerCanvas = new Canvas(blackLayer);
                Canvas blueLayerCanvas = new Canvas(blueBitmap);
                Canvas yellowLayerCanvas = new Canvas(yellowBitmap);

                final Paint white = new Paint();
                white.setColor(Color.WHITE);
                white.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint black = new Paint();
                black.setColor(Color.BLACK);
                black.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint blue = new Paint();
                blue.setColor(Color.parseColor("#3490E9"));
                blue.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint yellow = new Paint();
                yellow.setColor(Color.parseColor("#F8E71C"));
                yellow.setStrokeWidth((int) (bitmapHeight * ratio));

                whiteLayerCanvas.drawLine(0, 0, widthLayer, 0, white);
                blackLayerCanvas.drawLine(0, 0, widthLayer, 0, black);
                blueLayerCanvas.drawLine(0, 0, widthLayer, 0, blue);
                yellowLayerCanvas.drawLine(0, 0, widthLayer, 0, yellow);
                badgeWidth = widthLayer;

                Bitmap sourceResizeWhite = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_white);
                int sourceResizeWidthWhite = sourceResizeWhite.getWidth();
                int sourceResizeHeightWhite = sourceResizeWhite.getHeight();

                float scaleWidthWhite = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeWidthWhite;
                float scaleHeightWhite = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeHeightWhite;

                Matrix matrixwhite = new Matrix();
                matrixwhite.postScale(scaleWidthWhite, scaleHeightWhite);

                Bitmap sourceResizez = Bitmap.createBitmap(sourceResizeWhite, 0, 0, sourceResizeWidthWhite, sourceResizeHeightWhite, matrixwhite, true);

                Bitmap sourceResizeBlack = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_black);
                int sourceResizeWidthBlack = sourceResizeBlack.getWidth();
                int sourceResizeHeightBlack = sourceResizeBlack.getHeight();

                float scaleWidthBlack = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeWidthBlack;
                float scaleHeightBlack = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeHeightBlack;

                Matrix matrixblack = new Matrix();
                matrixblack.postScale(scaleWidthBlack, scaleHeightBlack);

                Bitmap sourceResizez2 = Bitmap.createBitmap(sourceResizeBlack, 0, 0, sourceResizeWidthBlack, sourceResizeHeightBlack, matrixblack, true);

                // Icon at x 11, y 14 for an 89-pixel icon.
                whiteLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 6, null);

                blackLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                blueLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                yellowLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 6, null);

                Bitmap profilePhoto = makeCircleBitmap(sourceProfile);

                int profilePhotoWidth = profilePhoto.getWidth();
                int profilePhotoHeight = profilePhoto.getHeight();

                float profilePhotoscaleWidth = ((float) (int) (bitmapHeight / 21.5)) / profilePhotoWidth;
                float profilePhotoscaleHeight = ((float) (int) (bitmapHeight / 21.5)) / profilePhotoHeight;

                Matrix matrixProfilePhoto = new Matrix();
                matrixProfilePhoto.postScale(profilePhotoscaleWidth, profilePhotoscaleHeight);

                Bitmap circleBitmat = Bitmap.createBitmap(profilePhoto, 0, 0, profilePhotoWidth, profilePhotoHeight, matrixProfilePhoto, true);

                // Avatar at x 89 + 22 = 111.
                whiteLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez2.getWidth() / 6, null);

                blackLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez.getWidth() / 6, null);

                blueLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez.getWidth() / 6, null);

                yellowLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez2.getWidth() / 6, null);

                final Paint textPaintBlack = new Paint();
                textPaintBlack.setColor(Color.BLACK);
                textPaintBlack.setAntiAlias(true);
                textPaintBlack.setTextSize(bitmapHeight / 27);
                textPaintBlack.setTypeface(font);

                final Paint textPaintWhite = new Paint();
                textPaintWhite.setColor(Color.WHITE);
                textPaintWhite.setAntiAlias(true);
                textPaintWhite.setTextSize(bitmapHeight / 27);
                textPaintWhite.setTypeface(font);

                // Text at x 178 + 33 = 211, baseline 80.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                resultBitmap = whiteLayer;

            } else if (bitmapHeight - bitmapWidth >= 51) {
                // Portraits 81 to 149 pixels taller than wide; the same constants as the
                // 150-and-up branch.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 27);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.12;
                // For 1080 by 1170: textWidth + 108 + 30, and the layer height is 70.
                int widthLayer = (int) TextLength + (int) (bitmapHeight / 21.5 * 2) + (int) (bitmapHeight / 21.5) / 8 * 5;

                whiteLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                whiteLayer.eraseColor(Color.parseColor("#FF0000"));

                blackLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blackLayer.eraseColor(Color.parseColor("#FF0000"));

                blueBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blueBitmap.eraseColor(Color.parseColor("#FF0000"));

                yellowBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                yellowBitmap.eraseColor(Color.parseColor("#FF0000"));

                Canvas whiteLayerCanvas = new Canvas(whiteLayer);
                Canvas blackLayerCanvas = new Canvas(blackLayer);
                Canvas blueLayerCanvas = new Canvas(blueBitmap);
                Canvas yellowLayerCanvas = new Canvas(yellowBitmap);

                final Paint white = new Paint();
                white.setColor(Color.WHITE);
                white.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint black = new Paint();
                black.setColor(Color.BLACK);
                black.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint blue = new Paint();
                blue.setColor(Color.parseColor("#3490E9"));
                blue.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint yellow = new Paint();
                yellow.setColor(Color.parseColor("#F8E71C"));
                yellow.setStrokeWidth((int) (bitmapHeight * ratio));

                whiteLayerCanvas.drawLine(0, 0, widthLayer, 0, white);
                blackLayerCanvas.drawLine(0, 0, widthLayer, 0, black);
                blueLayerCanvas.drawLine(0, 0, widthLayer, 0, blue);
                yellowLayerCanvas.drawLine(0, 0, widthLayer, 0, yellow);
                badgeWidth = widthLayer;

                Bitmap sourceResizeWhite = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_white);
                int sourceResizeWidthWhite = sourceResizeWhite.getWidth();
                int sourceResizeHeightWhite = sourceResizeWhite.getHeight();

                float scaleWidthWhite = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeWidthWhite;
                float scaleHeightWhite = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeHeightWhite;

                Matrix matrixwhite = new Matrix();
                matrixwhite.postScale(scaleWidthWhite, scaleHeightWhite);

                Bitmap sourceResizez = Bitmap.createBitmap(sourceResizeWhite, 0, 0, sourceResizeWidthWhite, sourceResizeHeightWhite, matrixwhite, true);

                Bitmap sourceResizeBlack = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_black);
                int sourceResizeWidthBlack = sourceResizeBlack.getWidth();
                int sourceResizeHeightBlack = sourceResizeBlack.getHeight();

                float scaleWidthBlack = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeWidthBlack;
                float scaleHeightBlack = ((float) (int) (bitmapHeight / 21.5)) / sourceResizeHeightBlack;

                Matrix matrixblack = new Matrix();
                matrixblack.postScale(scaleWidthBlack, scaleHeightBlack);

                Bitmap sourceResizez2 = Bitmap.createBitmap(sourceResizeBlack, 0, 0, sourceResizeWidthBlack, sourceResizeHeightBlack, matrixblack, true);

                // Both icons are scaled to the same target, so the mixed width terms still give x
                // 6, y 9 for a 54-pixel icon.
                whiteLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                blackLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                blueLayerCanvas.drawBitmap(sourceResizez, sourceResizez2.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                yellowLayerCanvas.drawBitmap(sourceResizez2, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                Bitmap profilePhoto = makeCircleBitmap(sourceProfile);

                int profilePhotoWidth = profilePhoto.getWidth();
                int profilePhotoHeight = profilePhoto.getHeight();

                float profilePhotoscaleWidth = ((float) (int) (bitmapHeight / 21.5)) / profilePhotoWidth;
                float profilePhotoscaleHeight = ((float) (int) (bitmapHeight / 21.5)) / profilePhotoHeight;

                Matrix matrixProfilePhoto = new Matrix();
                matrixProfilePhoto.postScale(profilePhotoscaleWidth, profilePhotoscaleHeight);

                Bitmap circleBitmat = Bitmap.createBitmap(profilePhoto, 0, 0, profilePhotoWidth, profilePhotoHeight, matrixProfilePhoto, true);

                whiteLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez2.getWidth() / 6, null);

                blackLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez.getWidth() / 6, null);

                blueLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez.getWidth() / 6, null);

                yellowLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, sourceResizez2.getWidth() / 6, null);

                final Paint textPaintBlack = new Paint();
                textPaintBlack.setColor(Color.BLACK);
                textPaintBlack.setAntiAlias(true);
                textPaintBlack.setTextSize(bitmapHeight / 27);
                textPaintBlack.setTypeface(font);

                final Paint textPaintWhite = new Paint();
                textPaintWhite.setColor(Color.WHITE);
                textPaintWhite.setAntiAlias(true);
                textPaintWhite.setTextSize(bitmapHeight / 27);
                textPaintWhite.setTypeface(font);

                // Text at x 108 + 18 = 126; all four layers take x from sourceResizez here.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                resultBitmap = whiteLayer;

            } else if (bitmapWidth - bitmapHeight <= 300 && bitmapWidth - bitmapHeight >= 51) {
                // Landscapes 81 to 300 pixels wider: text h / 20, icon h / 15, ratio 0.17.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 20);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.17;
                // For 1280 by 1080: textWidth + 144 + 45 = textWidth + 189, and the layer height
                // is 91.
                int widthLayer = (int) TextLength + (int) (bitmapHeight / 15 * 2) + (int) (bitmapHeight / 15) / 8 * 5;
                whiteLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                whiteLayer.eraseColor(Color.parseColor("#FF0000"));

                blackLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blackLayer.eraseColor(Color.parseColor("#FF0000"));

                blueBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blueBitmap.eraseColor(Color.parseColor("#FF0000"));

                yellowBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                yellowBitmap.eraseColor(Color.parseColor("#FF0000"));

                Canvas whiteLayerCanvas = new Canvas(whiteLayer);
                Canvas blackLayerCanvas = new Canvas(blackLayer);
                Canvas blueLayerCanvas = new Canvas(blueBitmap);
                Canvas yellowLayerCanvas = new Canvas(yellowBitmap);

                final Paint white = new Paint();
                white.setColor(Color.WHITE);
                white.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint black = new Paint();
                black.setColor(Color.BLACK);
                black.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint blue = new Paint();
                blue.setColor(Color.parseColor("#3490E9"));
                blue.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint yellow = new Paint();
                yellow.setColor(Color.parseColor("#F8E71C"));
                yellow.setStrokeWidth((int) (bitmapHeight * ratio));

                whiteLayerCanvas.drawLine(0, 0, widthLayer, 0, white);
                blackLayerCanvas.drawLine(0, 0, widthLayer, 0, black);
                blueLayerCanvas.drawLine(0, 0, widthLayer, 0, blue);
                yellowLayerCanvas.drawLine(0, 0, widthLayer, 0, yellow);
                badgeWidth = widthLayer;

                // In this branch and the next the names swap: sourceResizez2 is decoded from
                // repost_white and sourceResizez from repost_black, so whiteLayer and yellowBitmap
                // draw sourceResizez below.
                Bitmap sourceResizez2 = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_white);
                int sourceResizeWidthBlack = sourceResizez2.getWidth();
                int sourceResizeHeightBlack = sourceResizez2.getHeight();

                // bitmapHeight / 15 is an int quotient, 72 for a 1080-high frame.
                float scaleWidthBlack = ((float) (int) (bitmapHeight / 15)) / sourceResizeWidthBlack;
                float scaleHeightBlack = ((float) (int) (bitmapHeight / 15)) / sourceResizeHeightBlack;

                Matrix matrixblack = new Matrix();
                matrixblack.postScale(scaleWidthBlack, scaleHeightBlack);

                sourceResizez2 = Bitmap.createBitmap(sourceResizez2, 0, 0, sourceResizeWidthBlack, sourceResizeHeightBlack, matrixblack, true);

                Bitmap sourceResizez = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_black);
                int sourceResizeWidthWhite = sourceResizez.getWidth();
                int sourceResizeHeightWhite = sourceResizez.getHeight();

                float scaleWidthWhite = ((float) (int) (bitmapHeight / 15)) / sourceResizeWidthWhite;
                float scaleHeightWhite = ((float) (int) (bitmapHeight / 15)) / sourceResizeHeightWhite;

                Matrix matrixwhite = new Matrix();
                matrixwhite.postScale(scaleWidthWhite, scaleHeightWhite);

                sourceResizez = Bitmap.createBitmap(sourceResizez, 0, 0, sourceResizeWidthWhite, sourceResizeHeightWhite, matrixwhite, true);

                // Icon at x 9, y 9 for a 72-pixel icon.
                whiteLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 8, null);

                blackLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 8, null);

                blueLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 8, null);

                yellowLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 8, null);

                Bitmap profilePhoto = makeCircleBitmap(sourceProfile);

                int profilePhotoWidth = profilePhoto.getWidth();
                int profilePhotoHeight = profilePhoto.getHeight();

                float profilePhotoscaleWidth = ((float) (int) (bitmapHeight / 15)) / profilePhotoWidth;
                float profilePhotoscaleHeight = ((float) (int) (bitmapHeight / 15)) / profilePhotoHeight;

                Matrix matrixProfilePhoto = new Matrix();
                matrixProfilePhoto.postScale(profilePhotoscaleWidth, profilePhotoscaleHeight);

                Bitmap circleBitmat = Bitmap.createBitmap(profilePhoto, 0, 0, profilePhotoWidth, profilePhotoHeight, matrixProfilePhoto, true);

                // Avatar at x 72 + 18 = 90.
                whiteLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, sourceResizez.getWidth() / 8, null);

                blackLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, sourceResizez2.getWidth() / 8, null);

                blueLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, sourceResizez2.getWidth() / 8, null);

                yellowLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, sourceResizez.getWidth() / 8, null);

                final Paint textPaintBlack = new Paint();
                textPaintBlack.setColor(Color.BLACK);
                textPaintBlack.setAntiAlias(true);
                textPaintBlack.setTextSize(bitmapHeight / 20);
                textPaintBlack.setTypeface(font);

                final Paint textPaintWhite = new Paint();
                textPaintWhite.setColor(Color.WHITE);
                textPaintWhite.setAntiAlias(true);
                textPaintWhite.setTextSize(bitmapHeight / 20);
                textPaintWhite.setTypeface(font);

                // Text at x 144 + 27 = 171, baseline 65.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                resultBitmap = whiteLayer;

            } else if (bitmapWidth - bitmapHeight >= 301) {
                // Landscapes at least 301 pixels wider. There is no separate 450-and-up case here;
                // the constants equal those of composeRepostImage's two wide branches.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 15);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.24;
                // For 1920 by 1080: textWidth + 216 + 52, and the layer height is 129.
                int widthLayer = (int) TextLength + (int) (bitmapHeight / 10 * 2) + (int) (bitmapHeight / 10) / 8 * 4;
                whiteLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                whiteLayer.eraseColor(Color.parseColor("#FF0000"));

                blackLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blackLayer.eraseColor(Color.parseColor("#FF0000"));

                blueBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                blueBitmap.eraseColor(Color.parseColor("#FF0000"));

                yellowBitmap = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);
                yellowBitmap.eraseColor(Color.parseColor("#FF0000"));

                Canvas whiteLayerCanvas = new Canvas(whiteLayer);
                Canvas blackLayerCanvas = new Canvas(blackLayer);
                Canvas blueLayerCanvas = new Canvas(blueBitmap);
                Canvas yellowLayerCanvas = new Canvas(yellowBitmap);

                final Paint white = new Paint();
                white.setColor(Color.WHITE);
                white.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint black = new Paint();
                black.setColor(Color.BLACK);
                black.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint blue = new Paint();
                blue.setColor(Color.parseColor("#3490E9"));
                blue.setStrokeWidth((int) (bitmapHeight * ratio));

                final Paint yellow = new Paint();
                yellow.setColor(Color.parseColor("#F8E71C"));
                yellow.setStrokeWidth((int) (bitmapHeight * ratio));

                whiteLayerCanvas.drawLine(0, 0, widthLayer, 0, white);
                blackLayerCanvas.drawLine(0, 0, widthLayer, 0, black);
                blueLayerCanvas.drawLine(0, 0, widthLayer, 0, blue);
                yellowLayerCanvas.drawLine(0, 0, widthLayer, 0, yellow);
                badgeWidth = widthLayer;

                // Same naming as the branch above: sourceResizez2 is decoded from repost_white,
                // sourceResizez from repost_black.
                Bitmap sourceResizez2 = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_white);
                int sourceResizeWidthBlack = sourceResizez2.getWidth();
                int sourceResizeHeightBlack = sourceResizez2.getHeight();

                float scaleWidthBlack = ((float) (int) (bitmapHeight / 10)) / sourceResizeWidthBlack;
                float scaleHeightBlack = ((float) (int) (bitmapHeight / 10)) / sourceResizeHeightBlack;

                Matrix matrixblack = new Matrix();
                matrixblack.postScale(scaleWidthBlack, scaleHeightBlack);

                sourceResizez2 = Bitmap.createBitmap(sourceResizez2, 0, 0, sourceResizeWidthBlack, sourceResizeHeightBlack, matrixblack, true);

                Bitmap sourceResizez = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_black);
                int sourceResizeWidthWhite = sourceResizez.getWidth();
                int sourceResizeHeightWhite = sourceResizez.getHeight();

                float scaleWidthWhite = ((float) (int) (bitmapHeight / 10)) / sourceResizeWidthWhite;
                float scaleHeightWhite = ((float) (int) (bitmapHeight / 10)) / sourceResizeHeightWhite;

                Matrix matrixwhite = new Matrix();
                matrixwhite.postScale(scaleWidthWhite, scaleHeightWhite);

                sourceResizez = Bitmap.createBitmap(sourceResizez, 0, 0, sourceResizeWidthWhite, sourceResizeHeightWhite, matrixwhite, true);

                // Icon at x 13, y 10 for a 108-pixel icon.
                whiteLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 10, null);

                blackLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 10, null);

                blueLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 10, null);

                yellowLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 10, null);

                Bitmap profilePhoto = makeCircleBitmap(sourceProfile);

                int profilePhotoWidth = profilePhoto.getWidth();
                int profilePhotoHeight = profilePhoto.getHeight();

                float profilePhotoscaleWidth = ((float) (int) (bitmapHeight / 10)) / profilePhotoWidth;
                float profilePhotoscaleHeight = ((float) (int) (bitmapHeight / 10)) / profilePhotoHeight;

                Matrix matrixProfilePhoto = new Matrix();
                matrixProfilePhoto.postScale(profilePhotoscaleWidth, profilePhotoscaleHeight);

                Bitmap circleBitmat = Bitmap.createBitmap(profilePhoto, 0, 0, profilePhotoWidth, profilePhotoHeight, matrixProfilePhoto, true);

                // Avatar at x 108 + 26 = 134.
                whiteLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, sourceResizez.getWidth() / 10, null);

                blackLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, sourceResizez2.getWidth() / 10, null);

                blueLayerCanvas.drawBitmap(circleBitmat, sourceResizez2.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, sourceResizez2.getWidth() / 10, null);

                yellowLayerCanvas.drawBitmap(circleBitmat, sourceResizez.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, sourceResizez.getWidth() / 10, null);

                final Paint textPaintBlack = new Paint();
                textPaintBlack.setColor(Color.BLACK);
                textPaintBlack.setAntiAlias(true);
                textPaintBlack.setTextSize(bitmapHeight / 15);
                textPaintBlack.setTypeface(font);

                final Paint textPaintWhite = new Paint();
                textPaintWhite.setColor(Color.WHITE);
                textPaintWhite.setAntiAlias(true);
                textPaintWhite.setTextSize(bitmapHeight / 15);
                textPaintWhite.setTypeface(font);

                // Text at x 216 + 39 = 255, baseline (int)(108 / 1.2) = 90.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.2), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.2), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.2), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.2), textPaintBlack);

                resultBitmap = whiteLayer;

            }
            return sourceBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return sourceBitmap;
        }
    }

    /**
     * Image-branch closeButton handler.
     */
    private void finishActivity(View view) {
        this.finish();
    }

    /**
     * Image-branch notShowButton handler: stores notShow so later repostButton taps skip the
     * panel, then clicks okButton, which on this branch runs shareToInstagram.
     */
    private void hideInfoAndDismiss(View view) {
        try {
            // Opening the stream truncates the file, so the stored text is exactly notShow.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(MainActivity.filesDir,
                    "showInfo.txt"));
            String notShow = "notShow";
            fileOutputStream.write(notShow.getBytes());
            fileOutputStream.close();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Clicking okButton reuses its click handler to close the info panel.
        okButton.performClick();
    }

    /**
     * Writes the current result as a JPEG at quality 100, named by the current time in
     * milliseconds, and shows the path in a toast. Once a save succeeds, later taps only show the
     * saved toast until a placement or colour change clears isSaved.
     */
    private void saveImage(View view) {
        if (!isSaved) {

            // mkdir creates only the last directory level; its parent must already exist for it to
            // succeed.
            File folder = new File(MediaUtils.getDownloadDir(this) + "/mediaDownloader/repost");

            if (!folder.exists()) {
                folder.mkdir();
            }

            // Millisecond names keep two saves apart unless both land in the same millisecond.
            String currentTime = System.currentTimeMillis() + ".jpg";
            String mFilePath = folder + "/" + currentTime;
            Bitmap bitmap = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                // Mode 0 saves the plain picture; any other mode saves the composite from the last
                // placement click.
                if (mode == 0)
                    bitmap = sourceBitmap;
                else
                    bitmap = cachedBitmap;

                // Compresses into memory first, so both storage routes below write the same bytes;
                // a null bitmap throws here and the catch returns.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                byte[] bytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                int count = bytes.length;
                // From API level 29 (Q) the bytes go through MediaUtils.saveBytesToGallery, and
                // its return value is converted to a String and dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaUtils.saveBytesToGallery(RepostActivity.this, bytes, new File(mFilePath)).toString();
                } else {
                    // Older versions write straight to the path; try-with-resources closes the
                    // stream even when write throws.
                    try (FileOutputStream fos4 = new FileOutputStream(new File(mFilePath))) {
                        fos4.write(bytes, 0, count);
                    }
                }
            } catch (Exception e) {
                // Nothing was saved: no path is reported, and the next tap tries again.
                e.printStackTrace();
                return;
            }
            // The scan and the broadcast run only after the write step returned without an
            // exception, so the gallery is told about the new file.
            MediaScanner.scanFolder(this, folder);
            MainActivity.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse("file://" + MediaUtils.getDownloadDir(this) + "/mediaDownloader/repost/" + currentTime)));
            Toast.makeText(this, getResources().getString(R.string.savepath) + ":" + MediaUtils.getDownloadDir(this) + "/mediaDownloader/repost/" + currentTime, Toast.LENGTH_SHORT).show();
            // Set only on this success path, so a failed save can be retried with the next tap.
            isSaved = true;
        } else {
            Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Image-branch okButton handler. It hides the info panel, puts the caption on the clipboard
     * and sends one image with ACTION_SEND to the package in StorePackages.instagramPackage,
     * showing a toast if no activity takes it.
     */
    private void shareToInstagram(View view) {
        infoLayout.setVisibility(View.GONE);
        // Mode 0 shares the original file through its MediaStore row; any other mode writes the
        // composite to a new JPEG first.
        if (mode == 0) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip;
            if (userContent == null) {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n");
            } else {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n" + "\u00b7 \u00b7 \u00b7 \u00b7\n" + userContent);
            }
            clipboard.setPrimaryClip(clip);

            ContentResolver localContentResolver = getApplicationContext().getContentResolver();
            long id = 0;
            // The file name after the last slash becomes a LIKE pattern on the DATA column, so any
            // row whose path contains that name matches.
            String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
            Cursor tempCursor = localContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA
            }, MediaStore.Images.ImageColumns.DATA + " like ?", new String[]{"%" + fileName + "%"}, null);
            if (tempCursor != null) {
                // The loop overwrites id on each row, so the last match wins; with no match id
                // stays 0.
                while (tempCursor.moveToNext())
                    id = tempCursor.getLong(tempCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                tempCursor.close();
            }

            // The content URI is the images collection plus that id, ending in 0 when nothing
            // matched.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)
            );
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // setPackage limits the send to that one package; startActivity throws
            // ActivityNotFoundException when nothing there can receive it, and the catch shows the
            // toast.
            intent.setPackage(StorePackages.instagramPackage);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
            }
        } else {

            // Composite JPEGs for sharing go to mediaDownloaderBitmap, the same folder the video
            // path uses for its badge PNG and output file.
            File folder = new File(MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap");

            if (!folder.exists()) {
                folder.mkdir();
            }

            File file = null;
            String currentTime = System.currentTimeMillis() + ".jpg";
            // file is set only after compress and flush succeed, so a failed write leaves it null.
            try (FileOutputStream out = new FileOutputStream(new File(folder, currentTime))) {
                if (mode != 0)
                    cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                else
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();

                file = new File(folder, currentTime);

            } catch (Exception e) {
                e.printStackTrace();
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip;
            if (userContent == null) {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n");
            } else {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n" + "\u00b7 \u00b7 \u00b7 \u00b7\n" + userContent);
            }
            clipboard.setPrimaryClip(clip);

            ContentResolver localContentResolver = getApplicationContext().getContentResolver();
            long id = 0;
            // The MediaStore lookup runs here as well, but its id is used only when the JPEG could
            // not be written.
            String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
            Cursor tempCursor = localContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA
            }, MediaStore.Images.ImageColumns.DATA + " like ?", new String[]{"%" + fileName + "%"}, null);
            if (tempCursor != null) {
                while (tempCursor.moveToNext())
                    id = tempCursor.getLong(tempCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                tempCursor.close();
            }

            Uri uri;

            // A written file is shared through FileProvider with the app's authority; otherwise
            // the MediaStore URI of the original picture is sent.
            if (file != null) {
                uri = FileProvider.getUriForFile(RepostActivity.this, "com.ixvolix.mediadownloader.provider", file);
            } else {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)
                );
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setPackage(StorePackages.instagramPackage);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Splits the video duration in seconds between the preparing and compositing bars at 20 and 80
     * percent, each rounded to two significant digits with HALF_UP. For 123 s the maxima are 24.6
     * → 25 and 98.4 → 98; for 1234 s they are 246.8 → 250 and 987.2 → 990, so together they can
     * exceed the duration.
     */
    private void setProgressMax(int max) {
        // String.valueOf passes the double's shortest decimal form, so BigDecimal rounds 24.6
        // rather than the exact binary value.
        preparingProgressBar.setMax((int) new BigDecimal(String.valueOf(max * 0.2)).round(new MathContext(2, RoundingMode.HALF_UP)).doubleValue());
        compositingProgressBar.setMax((int) new BigDecimal(String.valueOf(max * 0.8)).round(new MathContext(2, RoundingMode.HALF_UP)).doubleValue());
    }

    /**
     * Plays the original file, not the composed output, and hides the still preview while it
     * plays.
     */
    private void playVideo(View view) {
        videoView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        videoView.setVideoPath(mediaPath);
        videoView.start();
    }

    /**
     * Completion listener: restores the still preview and the play button.
     */
    private void onVideoCompleted(MediaPlayer mp) {
        videoView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.VISIBLE);
    }

    /**
     * Video placement for mode 3. It keeps the masked badge in cornerBitmap for repostVideo, puts
     * the composite on resultImage, and puts the badge alone, placed on a transparent canvas the
     * size of the video, on previewImage.
     */
    private void applyVideoRightBottom(View view) {
        try {
            mode = 3;
            // sourceBitmap is normally already the frame from buildRepostImage. When it is null
            // this decodes mediaPath; decodeFile returns null for anything it cannot decode, the
            // copy call then throws, and the catch finishes the activity.
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(mediaPath, new BitmapFactory.Options());
            }
            // Corner 1 keeps the top-left corner rounded, the corner that faces into the frame
            // from the bottom-right.
            cornerBitmap = applyCornerMask(resultBitmap, 6, 1);
            cachedBitmap = composeBottomRightOverlay(sourceBitmap, cornerBitmap);
            // A newly created ARGB_4444 bitmap starts fully transparent, so this second composite
            // holds only the badge at its final position.
            previewImage.setImageBitmap(composeBottomRightOverlay(
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444), cornerBitmap));

            resultImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Video placement for mode 4; corner 3 keeps the bottom-left corner rounded, the inner corner
     * of a top-right badge.
     */
    private void applyVideoRightTop(View view) {
        try {
            mode = 4;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(mediaPath, new BitmapFactory.Options());
            }
            cornerBitmap = applyCornerMask(resultBitmap, 6, 3);
            cachedBitmap = composeTopRightOverlay(sourceBitmap, cornerBitmap);
            previewImage.setImageBitmap(composeTopRightOverlay(
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444), cornerBitmap));
            resultImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Video placement for mode 1; corner 2 keeps the top-right corner rounded, the inner corner of
     * a bottom-left badge.
     */
    private void applyVideoLeftBottom(View view) {
        try {
            mode = 1;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(mediaPath, new BitmapFactory.Options());
            }
            cornerBitmap = applyCornerMask(resultBitmap, 6, 2);
            cachedBitmap = composeBottomOverlay(sourceBitmap, cornerBitmap);
            previewImage.setImageBitmap(composeBottomOverlay(
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444), cornerBitmap));
            resultImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }
    }

    //CORNERS MASK
    private static void drawTopLeftCorner(Canvas outputCanvas, Paint paint, int radiusPixels,
                                          int inputWidth, int inputHeight) {
        // Fills a radiusPixels square at the top-left, covering the rounded arc there so that
        // corner becomes square.
        Rect rectangle = new Rect(0, 0, radiusPixels, radiusPixels);
        outputCanvas.drawRect(rectangle, paint);
    }

    /**
     * Fills a radiusPixels square at the bottom-left, squaring that corner.
     */
    private static void drawBottomLeftCorner(Canvas outputCanvas, Paint paint, int radiusPixels,
                                             int inputWidth, int inputHeight) {
        Rect rectangle = new Rect(0, inputHeight - radiusPixels, radiusPixels, inputHeight);
        outputCanvas.drawRect(rectangle, paint);
    }

    /**
     * Fills a radiusPixels square at the bottom-right; a 457 by 75 badge with radius 6 gets the
     * square (451, 69, 457, 75).
     */
    private static void drawBottomRightCorner(Canvas outputCanvas, Paint paint, int radiusPixels,
                                              int inputWidth, int inputHeight) {
        Rect rectangle = new Rect(inputWidth - radiusPixels, inputHeight - radiusPixels,
                inputWidth, inputHeight);
        outputCanvas.drawRect(rectangle, paint);
    }

    /**
     * Video placement for mode 2; corner 4 keeps the bottom-right corner rounded, the inner corner
     * of a top-left badge.
     */
    private void applyVideoLeftTop(View view) {
        try {
            mode = 2;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(mediaPath).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(mediaPath, new BitmapFactory.Options());
            }
            cornerBitmap = applyCornerMask(resultBitmap, 6, 4);
            cachedBitmap = composeTopOverlay(sourceBitmap, cornerBitmap);
            previewImage.setImageBitmap(composeTopOverlay(
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444), cornerBitmap));
            resultImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }
    }

    // Only the given corner stays rounded (1 top-left, 2 top-right, 3 bottom-left, 4
    // bottom-right); the other three are squared off.
    private static Bitmap applyCornerMask(Bitmap inputBitmap, int radiusPixels, int corner) {

        // Builds a mask first: a black rounded rect of radius radiusPixels over the whole area,
        // with three corners filled back in as squares; then the input is drawn through it with
        // SRC_IN. The placement handlers pass radius 6 and the corner for their position.
        try {

            final int inputWidth = inputBitmap.getWidth();
            final int inputHeight = inputBitmap.getHeight();

            // A new bitmap the size of the input; the input itself is not modified.
            final Bitmap outputBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(outputBitmap);
            // A transparent start, so the arc cut from the rounded corner stays see-through.
            canvas.drawARGB(0, 0, 0, 0);

            final int color = Color.BLACK;
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);

            float radius = radiusPixels;


            // All four corners start rounded; the calls below square off every corner except the
            // one named by corner.
            canvas.drawRoundRect(new RectF(0, 0, inputWidth, inputHeight),
                    radius, radius, paint);
            // For example corner 2 skips only drawTopRightCorner, so the top-right arc is the one
            // that remains.
            if (corner != 1)
                drawTopLeftCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            if (corner != 2)
                drawTopRightCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            if (corner != 3)
                drawBottomLeftCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            if (corner != 4)
                drawBottomRightCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            // SRC_IN keeps each input pixel scaled by the mask's alpha, so the anti-aliased edge
            // of the arc blends.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect rect = new Rect(0, 0, inputWidth, inputHeight);
            canvas.drawBitmap(inputBitmap, rect, rect, paint);

            return outputBitmap;
        } catch (Exception e) {
            // On any exception the input comes back unrounded; a null input returns null, and the
            // compose method that receives it then throws into its caller's catch.
            return inputBitmap;
        }
    }

    /**
     * Fills a radiusPixels square at the top-right, squaring that corner.
     */
    private static void drawTopRightCorner(Canvas outputCanvas, Paint paint, int radiusPixels,
                                           int inputWidth, int inputHeight) {
        Rect rectangle = new Rect(inputWidth - radiusPixels, 0, inputWidth, radiusPixels);
        outputCanvas.drawRect(rectangle, paint);
    }

    /**
     * Video mode 0: clears the badge-only preview and shows the frame; repostVideo then shares the
     * original file unchanged.
     */
    private void showVideoOriginal(View view) {
        try {
            mode = 0;
            previewImage.setImageBitmap(null);
            resultImage.setImageBitmap(sourceBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays the current placement by clicking its radio, so a colour change redraws with the new
     * resultBitmap through the same handler that drew the old one.
     */
    private void clickCurrentMode() {
        try {
            // Any mode other than 1, 2 or 3, including 0, clicks rightTopRadio.
            if (mode == 1) {
                leftBottomRadio.performClick();
            } else if (mode == 2) {
                leftTopRadio.performClick();
            } else if (mode == 3) {
                rightBottomRadio.performClick();
            } else {
                // The handler behind this radio sets mode to 4, so a colour picked while in mode 0
                // moves the badge to the top-right.
                rightTopRadio.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region run command

    private void runFFmpeg(String[] cmd) {
        // A null command, which repostVideo leaves when mode is outside 1 to 4, starts nothing and
        // posts no messages, so no finish message follows.
        if (cmd == null)
            return;
        // Both callbacks only post messages, so the view work runs on eventHandler's main looper
        // whatever thread FFmpegCmd calls back on.
        FFmpegCmd.runAsync(cmd, new FFmpegCmd.Callback() {
            @Override
            public void onStart() {
                eventHandler.obtainMessage(101).sendToTarget();
            }

            @Override
            public void onFinish(int errorCode) {
                // 103 is posted on every finish and errorCode is not read, so the share step
                // follows any exit code.
                eventHandler.obtainMessage(103).sendToTarget();
            }
        });
    }

    /**
     * Video-branch closeButton handler.
     */
    private void exitActivity(View view) {
        this.finish();
    }

    //endregion

    /**
     * Listener wiring for the image branch; the video branch calls bindVideoClickListeners instead.
     */
    private void bindImageClickListeners() {
        //点击事件
        color1Image.setOnClickListener(this::selectWhiteColor);
        // The image branch binds the pickers that clear isSaved, so the next save writes the
        // recoloured composite.
        color2Image.setOnClickListener(this::selectBlackColor);
        color3Image.setOnClickListener(this::selectBlueColor);
        color4Image.setOnClickListener(this::selectYellowColor);

        // Image placement handlers with the same mode numbers as the video ones.
        leftBottomRadio.setOnClickListener(this::applyImageLeftBottom);
        leftTopRadio.setOnClickListener(this::applyImageLeftTop);
        rightBottomRadio.setOnClickListener(this::applyImageRightBottom);
        rightTopRadio.setOnClickListener(this::applyImageRightTop);
        nullBackRadio.setOnClickListener(this::showImageOriginal);
        // 隐藏信息展示框
        checkImage.setOnClickListener(this::hideInfoPanel);

        // Opens or closes the colour rows, as on the video branch.
        modeImage.setOnClickListener(this::toggleImageColorRows);

        // repostButton opens the info panel, or goes straight to sharing once notShow is stored.
        repostButton.setOnClickListener(this::showOverlay);
        // 关闭当前层
        closeButton.setOnClickListener(this::finishActivity);
        //不再显示
        notShowButton.setOnClickListener(this::hideInfoAndDismiss);
        //保存图片
        saveButton.setOnClickListener(this::saveImage);
        // okButton shares the current result.
        okButton.setOnClickListener(this::shareToInstagram);

    }

    /**
     * Video-branch checkImage handler: hides the panel and fades it out, the same steps as
     * hideInfoPanel.
     */
    private void hideRepostLayout(View ignoredView) {
        infoLayout.setVisibility(View.GONE);
        // 平滑过渡效果
        AnimationSet animation = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        animation.addAnimation(alphaAnimation);
        infoLayout.startAnimation(animation);
    }

    /**
     * Looks up every view once; all later code reads these fields, so this runs right after
     * setContentView and before anything touches them.
     */
    private void bindViews() {
        ivImage=findViewById(R.id.iv);
        nullBackRadio = findViewById(R.id.nulleBack);

        modeImage=this.findViewById(R.id.whiteBack);
        //布局
        colorLayout4 = this.findViewById(R.id.ll_color4);
        colorLayout3 = this.findViewById(R.id.ll_color3);
        colorLayout2 = this.findViewById(R.id.ll_color2);
        colorLayout1 = this.findViewById(R.id.ll_color1);

        //颜色
        color1Image = this.findViewById(R.id.color1);
        color2Image = this.findViewById(R.id.color2);
        color3Image = this.findViewById(R.id.color3);
        color4Image = this.findViewById(R.id.color4);
        // modeImage starts on the white swatch, matching the whiteLayer every builder selects; the
        // toggles find the current colour by comparing modeImage with these four swatches.
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        color1Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        color2Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_black));
        color3Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_blue));
        color4Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_yellow));
        //其他选项
        repostButton = this.findViewById(R.id.repost);
        // 关闭当前层
        closeButton = this.findViewById(R.id.close);

        leftBottomRadio = this.findViewById(R.id.leftBottom);
        leftTopRadio = this.findViewById(R.id.leftTop);
        rightBottomRadio = this.findViewById(R.id.rightBottom);
        rightTopRadio = this.findViewById(R.id.rightTop);

        //提示关闭
        infoLayout = this.findViewById(R.id.rl_repost);
        borderView = this.findViewById(R.id.iv_repost);
        checkImage = this.findViewById(R.id.repost_backgrounp);

        notShowButton = this.findViewById(R.id.bt_not_show);
        okButton = this.findViewById(R.id.bt_ok);
        // 底部的标签显示
        labelView = this.findViewById(R.id.tv_paste);
        // 内容展示层
        contentLayout = this.findViewById(R.id.video_layout);
        // 视频展示
        videoView = this.findViewById(R.id.video);
        playButton = this.findViewById(R.id.player);
        resultImage = this.findViewById(R.id.video_img);
        preparingProgressBar = this.findViewById(R.id.custom_progress1);
        // The preparing bar starts empty; the compositing bar keeps whatever the layout gives it.
        preparingProgressBar.setProgress(0);
        compositingProgressBar = this.findViewById(R.id.custom_progress2);
        shareLayout = this.findViewById(R.id.rl_video_repost);
        preparingText = this.findViewById(R.id.video_preparing);
        compositingText = this.findViewById(R.id.video_compositing);
        doneIcon = this.findViewById(R.id.iv_video_prepared_icon);
        // previewImage receives the badge-only composite from the video placement handlers.
        previewImage=this.findViewById(R.id.iv_test);
        contentText = this.findViewById(R.id.iv_content);
        saveButton = this.findViewById(R.id.save);
    }


    /**
     * Image-branch white pick; the same flow as the other colour pickers.
     */
    private void selectWhiteColor(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        resultBitmap = whiteLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        // The colour pickers clear isSaved after refreshing the preview. The silent variants
        // below leave isSaved unchanged.
        colorPending = true;
        clickCurrentMode();
        isSaved=false;
    }

    /**
     * Image-branch black pick.
     */
    private void selectBlackColor(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_black));
        resultBitmap = blackLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
        isSaved=false;
    }


    /**
     * Same as selectWhiteColor but without resetting isSaved.
     */
    private void selectWhiteSilently(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        resultBitmap = whiteLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
    }

    /**
     * Image-branch blue pick.
     */
    private void selectBlueColor(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_blue));
        resultBitmap = blueBitmap;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
        isSaved=false;
    }

    /**
     * Same as selectBlackColor but without resetting isSaved.
     */
    private void selectBlackSilently(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_black));
        resultBitmap = blackLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
    }

    /**
     * Video-branch okButton handler. Mode 0 shares the original video at once; any other mode
     * copies the caption, writes cornerBitmap as a PNG, shows the progress overlay and starts an
     * FFmpeg overlay job whose finish message shares outputVideoPath.
     */
    private void repostVideo(View view) {
        try {
            // The panel is hidden for every mode.
            infoLayout.setVisibility(View.GONE);
            // 直接分享原视频
            if (mode == 0){
                //复制
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The same caption text that message 103 copies.
                ClipData mClipData = ClipData.newPlainText("Label", userContent == null ? "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n" : "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n· · · ·\n" + userContent);
                cm.setPrimaryClip(mClipData);
                //分享
                Uri uri = FileProvider.getUriForFile(this, "com.ixvolix.mediadownloader.provider", new File(mediaPath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                ComponentName cn = new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
                intent.setClassName(cn.getPackageName(), cn.getClassName());
                try {
                    startActivity(Intent.createChooser(intent, "Repost"));
                } catch (Exception e) {
                    Toast.makeText(this, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
                }
                MediaUtils.noOp(MediaUtils.mainActivityName, "Repost-repostVideo");
                // Returning here means eventHandler gets no messages for this repost, so the
                // screen stays open after the share.
                return;

            }



            //复制
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", userContent == null ? "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n" : "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n· · · ·\n" + userContent);
            cm.setPrimaryClip(mClipData);
            // Stops showing the VideoView and restores the still preview before the job starts.
            videoView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            resultImage.setVisibility(View.VISIBLE);

            // 定义图片保存的文件夹及名称
            File fileFolder = new File(MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap");
            if (!fileFolder.exists()) {
                fileFolder.mkdir();
            }

            // A millisecond PNG name; PNG keeps the transparent area around the rounded corner.
            String currentTime = System.currentTimeMillis() + ".png";
            File bitmapFile = new File(fileFolder, currentTime);
            // bitmapPath names the same file as bitmapFile, built from the download directory
            // again, and is what gets read back and handed to the command.
            bitmapPath = MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap/" + currentTime;

            // 将Bitmap对象保存为文件
            try (FileOutputStream out = new FileOutputStream(bitmapFile)) {
                // cornerBitmap is the masked badge from the last video placement click. A write
                // failure is only printed, and the steps below still run with whatever file is at
                // bitmapPath.
                cornerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The progress overlay stays up until message 103 hides it.
            shareLayout.setVisibility(View.VISIBLE);
            String[] cmd = null;

            // The last two arguments are computed as the badge's top-left corner in video pixels.
            // Mode 1: x 0, and y is the video height minus the PNG height, for example 1920 − 115
            // = 1805.
            if (mode == 1) {
                // 读取图片尺寸
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This decode reads the PNG back only for outWidth and outHeight.
                BitmapFactory.decodeFile(bitmapPath, options);
                // parseInt throws on a null or non-numeric bitrate; the outer catch prints it
                // after the overlay was shown, and no job starts.
                cmd = OverlayCommandBuilder.buildOverlayCommand(mediaPath, bitmapPath, outputVideoPath, Integer.parseInt(bitrate), 0, bitmapHeight - options.outHeight);
            }

            if (mode == 2) {
                // Mode 2: the top-left corner, offset 0, 0.
                cmd = OverlayCommandBuilder.buildOverlayCommand(mediaPath, bitmapPath, outputVideoPath, Integer.parseInt(bitrate), 0, 0);
            }

            if (mode == 3) {
                // 读取图片尺寸
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(bitmapPath, options);
                // Mode 3: bottom-right, for example 1080 − 400 = 680 and 1805 for a 400 by 115
                // badge on a 1080 by 1920 video.
                cmd = OverlayCommandBuilder.buildOverlayCommand(mediaPath, bitmapPath, outputVideoPath, Integer.parseInt(bitrate), bitmapWidth - options.outWidth, bitmapHeight - options.outHeight);
            }

            if (mode == 4) {
                // 读取图片尺寸
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(bitmapPath, options);
                // Mode 4: top-right, for example x 680, y 0.
                cmd = OverlayCommandBuilder.buildOverlayCommand(mediaPath, bitmapPath, outputVideoPath, Integer.parseInt(bitrate), bitmapWidth - options.outWidth, 0);
            }
            // runFFmpeg returns at once; progress and the finish arrive later through
            // eventHandler.
            runFFmpeg(cmd);

            TextAnimator.TextAnimationBuilder builder = TextAnimator.with(preparingText);
            // Only the first animator is reset before use.
            builder.reset();
            builder.setRange(0, preparingText.getText().toString().length());
            // Both labels repeat a 3 s animation at intensity 0.1, started after 300 ms and 270
            // ms.
            builder.setDuration(3000);
            builder.setDelay(300);
            builder.setIntensity(0.1f);
            builder.setRepeat(true);
            builder.start();
            TextAnimator.TextAnimationBuilder builder2 = TextAnimator.with(compositingText);
            builder2.setRange(0, compositingText.getText().toString().length());
            builder2.setDuration(3000);
            builder2.setDelay(270);
            builder2.setIntensity(0.1f);
            builder2.setRepeat(true);
            builder2.start();
            MediaUtils.noOp(MediaUtils.mainActivityName, "Repost-repostVideo-ffmpeg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ThemeUtils.applyTheme runs before setContentView, so the layout inflates under whatever
        // theme it applies.
        super.onCreate(savedInstanceState);
        //主题切换的设置
        ThemeUtils.applyTheme(this, MediaDownloaderApplication.themeIndex);
        setContentView(R.layout.repost_activity);

        // bindViews comes next because every later step touches the view fields.
        bindViews();
        //这里登记一下
        ActivityRegistry.register(this, "RepostActivity");

        // 获得Intent对象
        Intent intent = getIntent();
        // accountNumber feeds the badge and captions, imgPath is the media file, and userContent
        // is optional text.
        accountNumber = intent.getStringExtra("accountNumber");
        mediaPath = intent.getStringExtra("imgPath");
        userContent = intent.getStringExtra("userContent");

        // The extension is everything after the last dot, or the whole path when there is no dot.
        // Only an exact lowercase jpg takes the image branch, so jpeg, JPG, png and any other file
        // go down the video branch.
        String extension = mediaPath.substring(mediaPath.lastIndexOf(".") + 1);
        if ("jpg".equals(extension)) {
            ivImage.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            // Must run before bindImageClickListeners and the click below, because it fills the
            // layers, sizes and sourceBitmap the placement handlers use.
            composeRepostImage();

            labelView.setText("#Repost @" + accountNumber);
            if (userContent != null) {
                View layout = findViewById(R.id.ll_text);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // Sets 150 pixels of height for the text block when user text is present; this
                // changes the existing LayoutParams before the first layout pass.
                params.height = 150;
                contentText.setText("· · · · \n" + userContent);
            } else {
                contentText.setVisibility(View.GONE);
            }
            //点击事件
            bindImageClickListeners();
            // Selects bottom-left and renders the first composite through applyImageLeftBottom.
            leftBottomRadio.performClick();

        } else {
            // Any exception in the video setup is only printed, leaving the screen with whatever
            // was done before it.
            try {
                //图片的保存
                saveButton.setVisibility(View.GONE);

                //界面的更改
                ivImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);

                labelView.setText("#Repost @" + accountNumber);
                if (userContent != null) {
                    View layout = findViewById(R.id.ll_text);
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.height = 150;
                    contentText.setText("· · · · \n" + userContent);
                } else {
                    contentText.setVisibility(View.GONE);
                }
                //获取视频信息
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Reads the media file; the retriever is released after the last metadata call.
                retriever.setDataSource(mediaPath);
                // videoHeight receives the video height and videoWidth the width. They are passed to
                // buildRepostImage in that order.
                videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // getFrameAtTime with no argument lets the retriever choose the frame; it becomes
                // the preview and, through buildRepostImage, sourceBitmap.
                frameBitmap = retriever.getFrameAtTime();
                resultImage.setImageBitmap(frameBitmap);
                //获取码率
                bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                //获取时长
                String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                // Without a duration everything below is skipped: no listeners, no badge and no
                // initial selection.
                if (durationString != null) {
                    // Duration metadata is in milliseconds; integer division gives whole seconds,
                    // for example 123456 ms becomes 123.
                    int duration = Integer.parseInt(durationString) / 1000;
                    //	点击事件
                    bindVideoClickListeners();
                    // Builds the badges from the frame at the metadata size; a null videoHeight or
                    // videoWidth makes parseInt throw here, before the initial click.
                    buildRepostImage(frameBitmap, Integer.parseInt(videoHeight), Integer.parseInt(videoWidth));
                    // Posted to the main looper, so the bar maxima are set after onCreate returns.
                    new Handler(Looper.getMainLooper()).post(() -> setProgressMax(duration));

                    // 定义合成视频的保存路径
                    long id = System.currentTimeMillis();
                    // The output is named by the current milliseconds in the folder that also
                    // holds the badge PNGs; repostVideo creates that folder if it is missing.
                    outputVideoPath = MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap/" + id + ".mp4";

                    // The click runs the listener bound by bindVideoClickListeners above, so binding
                    // must happen first. It makes the left-bottom option the starting selection.
                    leftBottomRadio.performClick();
                    // The play button and completion listener are bound only when a duration was
                    // found.
                    playButton.setOnClickListener(this::playVideo);
                    videoView.setOnCompletionListener(this::onVideoCompleted);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
