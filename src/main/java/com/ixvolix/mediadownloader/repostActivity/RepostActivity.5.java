package com.ixvolix.mediadownloader.repostActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.MyView.CircleProgressBar.CircleProgressBar;
import com.ixvolix.mediadownloader.common.MediaScanner;
import com.ixvolix.mediadownloader.ffmpeg.FFmpegCmd;
import com.ixvolix.mediadownloader.market.constants.StorePackages;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class RepostActivity extends Activity {

    private boolean firstStart = true;
    private ImageView ivImage;
    private String filePath2;
    private ImageView resultImage;
    private String caption;
    private String accountNumber;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap cornerBitmap;
    private Bitmap cachedBitmap;
    private boolean isLoaded = false;
    private CircleProgressBar progressBar;
    private CircleProgressBar progressBar2;
    private FrameLayout contentLayout;
    private FrameLayout dismissFrame;
    private VideoView videoView;
    private LinearLayout contentLayout2;
    private ImageButton playButton;
    private static ImageButton backButton;
    private ImageView borderView;
    private ImageView previewImage;
    private View contentView;
    private RadioButton leftBottomRadio;
    private RadioButton leftTopRadio;
    private RadioButton mode3RadioButton;
    private RadioButton mode4RadioButton;
    private ImageView doneIcon;
    private ImageView checkImage;
    private RelativeLayout infoLayout;
    private FrameLayout frameContainer;
    private String bannerText;
    private double ratio;

    private void finishActivity(View view) {
        this.finish();
    }

    private void hideInfoAndDismiss(View view) {
        try {
            // This overwrites showInfo.txt with the marker "notShow" on every call.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(MainActivity.filesDir,
                    "showInfo.txt"));
            String notShow = "notShow";
            fileOutputStream.write(notShow.getBytes());
            fileOutputStream.close();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Clicking dismissFrame reuses its click handler to close the info panel.
        dismissFrame.performClick();
    }

    private void saveImage(View view) {
        // Only the first call writes a file. Later calls just report that the image was already
        // saved.
        if (!isLoaded) {

            File PATH = new File(MediaUtils.getDownloadDir(RepostActivity.this) + "/mediaDownloader/repost");

            if (!PATH.exists()) {
                PATH.mkdir();
            }

            String currentTime = System.currentTimeMillis() + ".jpg";
            String mFilePath = PATH + "/" + currentTime;
            Bitmap bitmap = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                // Mode 0 saves the untouched source, and every other mode saves the composed
                // result.
                if (mode == 0)
                    bitmap = sourceBitmap;
                else
                    bitmap = cachedBitmap;

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                byte[] bytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                int count = bytes.length;
                // From API 29 the bytes go through MediaUtils.saveBytesToGallery. Older versions
                // write straight to mFilePath.
                if (Build.VERSION.SDK_INT >= 29) {
                    MediaUtils.saveBytesToGallery(RepostActivity.this, bytes, new File(mFilePath)).toString();
                } else {
                    FileOutputStream fos4 = new FileOutputStream(new File(mFilePath));
                    fos4.write(bytes, 0, count);
                    fos4.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaScanner.scanFolder(RepostActivity.this, PATH);
            // This URI rebuilds the same path as mFilePath, so both must keep the same folder and
            // file name.
            MainActivity.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse("file://" + MediaUtils.getDownloadDir(this) + "/mediaDownloader/repost/" + currentTime)));
            Toast.makeText(this, getResources().getString(com.ixvolix.mediadownloader.R.string.savepath) + ":" + MediaUtils.getDownloadDir(this) + "/mediaDownloader/repost/" + currentTime, Toast.LENGTH_SHORT).show();
            isLoaded = true;
        } else {
            Toast.makeText(this, getResources().getString(com.ixvolix.mediadownloader.R.string.saved), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToInstagram(View view) {
        infoLayout.setVisibility(View.GONE);
        if (mode == 0) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip;
            // A null caption leaves only the repost header. Otherwise the caption follows a dotted
            // separator line.
            if (caption == null) {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n");
            } else {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n" + "\u00b7 \u00b7 \u00b7 \u00b7\n" + caption);
            }
            clipboard.setPrimaryClip(clip);

            ContentResolver localContentResolver = getApplicationContext().getContentResolver();
            long id = 0;
            // If there is no "/", lastIndexOf gives -1, so the whole path is used as the name.
            String fileName = filePath2.substring(filePath2.lastIndexOf("/") + 1);
            Cursor tempCursor = localContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA
            }, MediaStore.Images.ImageColumns.DATA + " like ?", new String[]{"%" + fileName + "%"}, null);
            // The LIKE match can hit several rows; the loop keeps the last one. With no match, id
            // stays 0 and the URI points at row 0.
            if (tempCursor != null) {
                while (tempCursor.moveToNext())
                    id = tempCursor.getLong(tempCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                tempCursor.close();
            }

            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)
            );
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setPackage(StorePackages.instagramPackage);
            try {
                // Without the target package installed, startActivity throws, and the user gets a
                // toast instead of a crash.
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, com.ixvolix.mediadownloader.R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
            }
        } else {

            // The composed image goes to its own folder, so it is kept apart from the files
            // written by saveImage. mkdir creates only the last level, so the download dir must
            // already exist.
            File PATH = new File(MediaUtils.getDownloadDir(RepostActivity.this) + "/mediaDownloaderBitmap");

            if (!PATH.exists()) {
                PATH.mkdir();
            }

            File file = null;
            String currentTime = System.currentTimeMillis() + ".jpg";
            try {

                FileOutputStream out = new FileOutputStream(new File(PATH, currentTime));
                if (mode != 0)
                    cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                else
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                file = new File(PATH, currentTime);

            } catch (Exception e) {
                e.printStackTrace();
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip;
            if (caption == null) {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n");
            } else {
                clip = ClipData.newPlainText("Label", "#Repost @" + accountNumber + "\nMade by @sample.reposter\n" + "\u00b7 \u00b7 \u00b7 \u00b7\n" + caption);
            }
            clipboard.setPrimaryClip(clip);

            ContentResolver localContentResolver = getApplicationContext().getContentResolver();
            long id = 0;
            String fileName = filePath2.substring(filePath2.lastIndexOf("/") + 1);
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

            // The composed image is shared through the FileProvider. Its authority string must
            // equal the provider authority declared in the manifest. If writing the file failed,
            // this falls back to the MediaStore entry of the original file.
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
                Toast.makeText(this, com.ixvolix.mediadownloader.R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setProgressMax(int max) {
        // The max is split 20/80 between the two bars, each rounded to two significant digits. For
        // max 1234 this gives 246.8 → 250 and 987.2 → 990. For max 7 it gives 1.4 and 5.6, which
        // the int cast truncates to 1 and 5. String.valueOf passes the short decimal form to
        // BigDecimal rather than the double's full binary expansion.
        progressBar.setMax((int) new BigDecimal(String.valueOf(max * 0.2)).round(new MathContext(2, RoundingMode.HALF_UP)).doubleValue());
        progressBar2.setMax((int) new BigDecimal(String.valueOf(max * 0.8)).round(new MathContext(2, RoundingMode.HALF_UP)).doubleValue());
    }

    private void playVideo(View view) {
        videoView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        videoView.setVideoPath(filePath2);
        videoView.start();
    }

    private void onVideoCompleted(MediaPlayer mp) {
        // This restores the still image and the play button once playback ends.
        videoView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.VISIBLE);
    }

    /**
     * 0 shows the original. 1 to 4 are the overlay layouts set by applyEffect1 to applyEffect4.
     */
    private int mode = 1;

    private void applyEffect3(View view) {
        try {
            mode = 3;
            // The source is decoded once and copied as a mutable ARGB_8888 bitmap. If decodeFile
            // cannot read the file, it returns null, the copy throws, and the catch closes the
            // activity.
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(filePath2, new BitmapFactory.Options());
            }
            // Mode 3 keeps corner 1 rounded and places the overlay at the bottom right.
            cornerBitmap = applyCornerMask(resultBitmap, 6, 1);
            cachedBitmap = composeBottomRightOverlay(sourceBitmap, cornerBitmap);
            // The preview shows the overlay alone on a transparent bitmapWidth x bitmapHeight
            // canvas.
            previewImage.setImageBitmap(composeBottomRightOverlay(
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444), cornerBitmap));

            resultImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }
    }

    private void applyEffect4(View view) {
        try {
            mode = 4;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(filePath2, new BitmapFactory.Options());
            }
            // Mode 4 keeps corner 3 rounded and places the overlay at the top right.
            cornerBitmap = applyCornerMask(resultBitmap, 6, 3);
            cachedBitmap = composeTopRightOverlay(sourceBitmap, cornerBitmap);
            previewImage.setImageBitmap(composeTopRightOverlay(
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444), cornerBitmap));
            resultImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }
    }

    private void applyEffect1(View view) {
        try {
            mode = 1;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(filePath2, new BitmapFactory.Options());
            }
            // Mode 1 keeps corner 2 rounded and places the overlay along the bottom.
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
        Rect rectangle = new Rect(0, 0, radiusPixels, radiusPixels);
        outputCanvas.drawRect(rectangle, paint);
    }

    private static void drawBottomLeftCorner(Canvas outputCanvas, Paint paint, int radiusPixels,
                                             int inputWidth, int inputHeight) {
        Rect rectangle = new Rect(0, inputHeight - radiusPixels, radiusPixels, inputHeight);
        outputCanvas.drawRect(rectangle, paint);
    }

    private static void drawBottomRightCorner(Canvas outputCanvas, Paint paint, int radiusPixels,
                                              int inputWidth, int inputHeight) {
        // For a 100x80 bitmap with radius 6 this is Rect(94, 74, 100, 80).
        Rect rectangle = new Rect(inputWidth - radiusPixels, inputHeight - radiusPixels,
                inputWidth, inputHeight);
        outputCanvas.drawRect(rectangle, paint);
    }

    private void applyEffect2(View view) {
        try {
            mode = 2;
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
                BitmapFactory.decodeFile(filePath2, new BitmapFactory.Options());
            }
            // Mode 2 keeps corner 4 rounded and places the overlay along the top.
            cornerBitmap = applyCornerMask(resultBitmap, 6, 4);
            cachedBitmap = composeTopOverlay(sourceBitmap, cornerBitmap);
            previewImage.setImageBitmap(composeTopOverlay(
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444), cornerBitmap));
            resultImage.setImageBitmap(cachedBitmap);
        } catch (Exception e) {
            finish();
        }
    }

    // Rounds all corners except the given one (1..4), which stays square.
    private static Bitmap applyCornerMask(Bitmap inputBitmap, int radiusPixels, int corner) {

        try {

            final int inputWidth = inputBitmap.getWidth();
            final int inputHeight = inputBitmap.getHeight();

            final Bitmap outputBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(outputBitmap);
            canvas.drawARGB(0, 0, 0, 0);

            final int color = Color.BLACK;
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);

            float radius = radiusPixels;


            canvas.drawRoundRect(new RectF(0, 0, inputWidth, inputHeight),
                    radius, radius, paint);
            // Each corner other than the given one gets a radius-sized square, which fills in the
            // rounding there. Only the selected corner keeps its curve. The numbering is 1
            // top-left, 2 top-right, 3 bottom-left and 4 bottom-right. A value outside 1..4
            // squares all four corners.
            if (corner != 1)
                drawTopLeftCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            if (corner != 2)
                drawTopRightCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            if (corner != 3)
                drawBottomLeftCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            if (corner != 4)
                drawBottomRightCorner(canvas, paint, radiusPixels, inputWidth, inputHeight);


            // SRC_IN keeps the input's pixels only where the black mask is already opaque, so the
            // mask shapes must be drawn before this; with the shapes drawn afterwards, the image
            // would come out unmasked.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect rect = new Rect(0, 0, inputWidth, inputHeight);
            canvas.drawBitmap(inputBitmap, rect, rect, paint);

            return outputBitmap;
        } catch (Exception e) {
            return inputBitmap;
        }
    }

    private static void drawTopRightCorner(Canvas outputCanvas, Paint paint, int radiusPixels,
                                           int inputWidth, int inputHeight) {
        Rect rectangle = new Rect(inputWidth - radiusPixels, 0, inputWidth, radiusPixels);
        outputCanvas.drawRect(rectangle, paint);
    }

    private void showOriginal2(View view) {
        try {
            mode = 0;
            // Clearing the preview hides the overlay. From here on, save and share use
            // sourceBitmap.
            previewImage.setImageBitmap(null);
            resultImage.setImageBitmap(sourceBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clickCurrentMode() {
        try {
            // Any mode other than 1, 2 or 3, including 0, clicks mode4RadioButton.
            int mode2 = mode;
            if (mode2 == 1) {
                leftBottomRadio.performClick();
            } else if (mode2 == 2) {
                leftTopRadio.performClick();
            } else if (mode2 == 3) {
                mode3RadioButton.performClick();
            } else {
                mode4RadioButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region run command

    private void runFFmpeg(String[] cmd) {
        // A null command is ignored and sends no start or finish message.
        if (cmd == null)
            return;
        FFmpegCmd.runAsync(cmd, new FFmpegCmd.Callback() {
            @Override
            public void onStart() {
                // Start and finish go to eventHandler as messages 101 and 103. The finish message
                // is sent whatever errorCode is.
                RepostActivity.this.eventHandler.obtainMessage(101).sendToTarget();
            }

            @Override
            public void onFinish(int errorCode) {
                RepostActivity.this.eventHandler.obtainMessage(103).sendToTarget();
            }
        });
    }

    private void exitActivity(View view) {
        this.finish();
    }

    //endregion
}
