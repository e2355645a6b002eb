package com.ixvolix.mediadownloader.repostActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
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
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.common.MyView.CircleProgressBar.CircleProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class RepostActivity extends Activity {
    private static ImageButton backButton;
    /**
     * True while the color rows are hidden; the next toggle opens them and clears it.
     */
    private boolean colorPending = true; //true - 待开
    private Bitmap sourceBitmap, cachedBitmap, resultBitmap, frameBitmap, cornerBitmap;
    private Bitmap yellowBitmap, blueBitmap, whiteLayer, blackLayer;

    private LinearLayout contentLayout2, colorLayout2, colorLayout3, colorLayout4;
    private RelativeLayout shareLayout, infoLayout;
    private RadioButton nullBackRadio, leftTopRadio, mode3RadioButton, mode4RadioButton, leftBottomRadio;
    private ImageButton playButton, closeButton;
    private FrameLayout frameContainer, dismissFrame, previewFrame;
    private VideoView videoView;

    private CircleProgressBar progressBar2, progressBar;
    private TextView preparingText, compositingText, contentText, labelView;
    private ImageView checkImage, modeImage, previewImage, doneIcon, color1Image, color2Image, color3Image, color4Image, borderView, thumbImage;

    private int bitmapWidth, bitmapHeight, bitmapWidth2;
    private double ratio;
    private long lastUpdateTime;
    /**
     * 0 shows the original image; 1 to 4 place the overlay bottom, top, bottom-right or top-right.
     */
    private int mode = 1;
    private View contentView;
    private ImageView ivImage;

    private String bitmapPath, mediaId, caption, filePath, filePath2, accountNumber, bannerText, bitrate;

    private boolean isLoaded = false;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views
     * directly.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // arg1 outside 0 to 999 is ignored. Once the first bar is full, progress moves to
                // the second bar.
                case 102://进度更新
                    int arg1 = message.arg1;
                    int progress = progressBar.getProgress();
                    if (progressBar.getMax() == progress) {
                        progressBar.setVisibility(View.GONE);
                        progressBar2.setVisibility(View.VISIBLE);
                        doneIcon.setVisibility(View.VISIBLE);
                        preparingText.setText("Prepared");
                        compositingText.setVisibility(View.VISIBLE);
                        int progress2 = progressBar2.getProgress();
                        if (progressBar2.getMax() != progress2 && arg1 >= 0 && arg1 < 1000)
                            progressBar2.setProgress(arg1 - progress);

                    } else if (arg1 >= 0 && arg1 < 1000) {
                        progressBar.setProgress(arg1);
                    }
                    break;
                case 101:
                    // Only records when the last message of this kind arrived.
                    lastUpdateTime = System.currentTimeMillis();
                    break;
                case 103:
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Without a caption only the repost header is copied; with one, a separator
                    // line and the caption follow it.
                    ClipData mClipData = ClipData.newPlainText("Label", caption == null ? "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n" : "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n· · · ·\n" + caption);
                    cm.setPrimaryClip(mClipData);

                    shareLayout.setVisibility(View.GONE);
                    // The authority string must match the provider declared for this app, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(RepostActivity.this, "com.ixvolix.mediadownloader.provider", new File(filePath));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Targets the Instagram share handler directly rather than any app accepting
                    // video.
                    intent.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
                    try {
                        startActivity(Intent.createChooser(intent, "Repost"));
                    } catch (Exception e) {
                        Toast.makeText(RepostActivity.this, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
            }
        }
    };

    private void selectYellow(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_yellow));
        resultBitmap = yellowBitmap;
        contentLayout2.setVisibility(View.GONE);
        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
        isLoaded = false;
    }

    private void selectBlue(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_blue));
        resultBitmap = blueBitmap;
        contentLayout2.setVisibility(View.GONE);
        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
    }

    private void applyModeOne(View view) {
        try {
            mode = 1;
            isLoaded = false;
            if (sourceBitmap == null) {
                // Decoded once and reused by every mode. decodeFile returns null for a missing or
                // undecodable file, so copy then throws and the catch below closes the activity.
                // The copy is mutable ARGB_8888.
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(filePath2, options);
            }
            // 合成
            cachedBitmap = composeBottomOverlay(sourceBitmap, applyCornerMask(resultBitmap, 6, 2));
            ivImage.setImageBitmap(cachedBitmap);

        } catch (Exception e) {
            finish();
        }

    }

    private void resetToYellow(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_yellow));
        resultBitmap = yellowBitmap;
        contentLayout2.setVisibility(View.GONE);
        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        clickCurrentMode();
    }

    private void applyModeTwo(View view) {
        try {
            mode = 2;
            isLoaded = false;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(filePath2, options);
            }
            // 合成
            cachedBitmap = composeTopOverlay(sourceBitmap, applyCornerMask(resultBitmap, 6, 4));
            ivImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }

    }

    private void toggleOptionPanels(View view) {
        if (colorPending) {
            // Only colors that differ from the current selection are offered, compared by drawable
            // constant state, so the chosen color's row stays hidden.
            if(!modeImage.getDrawable().getConstantState().equals(color1Image.getDrawable().getConstantState())){
                contentLayout2.setVisibility(View.VISIBLE);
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
            contentLayout2.setVisibility(View.GONE);
            colorLayout2.setVisibility(View.GONE);
            colorLayout3.setVisibility(View.GONE);
            colorLayout4.setVisibility(View.GONE);
            colorPending = true;
        }
    }

    private void applyModeThree(View view) {
        try {
            mode = 3;
            isLoaded = false;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(filePath2, options);
            }
            cachedBitmap = composeBottomRightOverlay(sourceBitmap, applyCornerMask(resultBitmap, 6, 1));

            ivImage.setImageBitmap(cachedBitmap);

        } catch (Exception e) {
            finish();
        }
    }

    private void showInfoPanel(View view) {
        try {
            File file = new File(MainActivity.filesDir, "showInfo.txt");
            String str = null;
            if (file.exists() && file.length() > 0) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                str = bufferedReader.readLine();
            }
            // Only the exact first line "notShow" skips the panel; a missing or empty file shows
            // it.
            if ("notShow".equals(str)) {
                dismissFrame.performClick();
                return;
            }
            infoLayout.setVisibility(View.VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(250);
            animationSet.addAnimation(alphaAnimation);
            infoLayout.startAnimation(animationSet);
            // Mode 0 previews frameBitmap; other modes preview the last composed image.
            if (mode == 0) {
                borderView.setImageBitmap(frameBitmap);
            } else {
                borderView.setImageBitmap(cachedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//右上角有框 ---------------------------------------------------------------------------------------

    private void applyModeFour(View view) {
        try {
            mode = 4;
            isLoaded = false;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(filePath2, options);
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
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Overwrites the file so later showInfoPanel calls skip the panel. Write errors are
            // only logged and the panel is still dismissed.
            fileOutputStream.write("notShow".getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissFrame.performClick();
    }

    private void showOriginal(View view) {
        try {
            mode = 0;
            isLoaded = false;
            // Shows the decoded source without any overlay; cachedBitmap is left as it was.
            ivImage.setImageBitmap(sourceBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap composeBottomOverlay(Bitmap source, Bitmap resultOverlay) {
        // The whole source is scaled to bitmapWidth x bitmapHeight first, then the overlay is
        // drawn over it. ARGB_4444 uses 16 bits per pixel.
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        int overlayW = source.getWidth();
        int overlayH = source.getHeight();
        Rect overlayRect = new Rect(0, 0, overlayW, overlayH);

        Rect dstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(source, overlayRect, dstRect, null);

        // Overlay top edge. The cast truncates the product before the halving, e.g. bitmapHeight
        // 1000 and ratio 0.3 give 300/2 = 150, so top = 850 and the overlay fills the bottom 150
        // rows.
        int top = bitmapHeight - (int) (bitmapHeight * ratio)/2;
        int fw = resultOverlay.getWidth();
        int fh = resultOverlay.getHeight();
        overlayRect = new Rect(0, 0, fw, fh);

        dstRect = new Rect(0, top, bitmapWidth2, bitmapHeight);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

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

        // Strip height is half of bitmapHeight * ratio, truncated first, e.g. 1000 * 0.3 = 300, so
        // rows 0 to 150.
        int bottom = (int) (bitmapHeight*ratio)/2;
        dstRect = new Rect(0, 0, bitmapWidth2, bottom);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

    private void hideInfoPanel(View view) {
        // Set to GONE before the fade-out starts.
        infoLayout.setVisibility(View.GONE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(250);
        animationSet.addAnimation(alphaAnimation);
        infoLayout.startAnimation(animationSet);
    }

    private Bitmap composeBottomRightOverlay(Bitmap source, Bitmap resultOverlay) {
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        Rect overlayRect = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect dstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(source, overlayRect, dstRect, null);

        // Despite its name this is the top edge of the destination, computed as in
        // composeBottomOverlay, e.g. height 1000 and ratio 0.3 give 850.
        int left = bitmapHeight -(int)(bitmapHeight*ratio)/2;
        overlayRect = new Rect(0, 0, resultOverlay.getWidth(), resultOverlay.getHeight());

        // Right-aligned: the overlay starts bitmapWidth2 pixels in from the right edge, e.g. width
        // 1080 and bitmapWidth2 400 give x 680 to 1080.
        dstRect = new Rect(bitmapWidth - bitmapWidth2, left, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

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
        // Same right alignment as composeBottomRightOverlay, but the strip runs from the top down
        // to bottom.
        int left = bitmapWidth - bitmapWidth2;
        dstRect = new Rect(left, 0, bitmapWidth, bottom);
        canvas.drawBitmap(resultOverlay, overlayRect, dstRect, null);

        return result;
    }

    /**
     * Same toggle as toggleOptionPanels.
     */
    private void toggleOptionPanelsView(View view) {
        if (colorPending) {
            if(!modeImage.getDrawable().getConstantState().equals(color1Image.getDrawable().getConstantState())){
                contentLayout2.setVisibility(View.VISIBLE);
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
            contentLayout2.setVisibility(View.GONE);
            colorLayout2.setVisibility(View.GONE);
            colorLayout3.setVisibility(View.GONE);
            colorLayout4.setVisibility(View.GONE);
            colorPending = true;
        }
    }

}
