package com.ixvolix.mediadownloader.repostActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.LinearLayout;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.MyView.CircleProgressBar.CircleProgressBar;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import java.io.File;

/**
 * Builds a repost badge strip for an image in four colour variants (white, black, blue, yellow).
 * Every size in the strip is derived from the image height, using constants picked by how far the
 * image is from square.
 */
public class RepostActivity extends Activity {

    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    /**
     * The four badge variants. One call to buildRepostImage replaces all four together, so they
     * always share layerWidth and the height (int) (bitmapHeight * ratio) / 2.
     */
    private Bitmap whiteLayer;
    private Bitmap blackLayer;
    private Bitmap blueBitmap;
    private Bitmap yellowBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int layerWidth;
    /**
     * Band height factor set by the aspect branch: 0.14, 0.12, 0.17 or 0.24.
     */
    private double ratio;
    private CircleProgressBar progressBar;
    private LinearLayout linearLayout;
    private boolean started = false;

    private String accountNumber;

    /**
     * Renders the badge layers into the fields above and points resultBitmap at whiteLayer. The
     * value returned is bitmapSource itself on every path, including the exception path, so
     * callers read the badge from the fields. height and width are used as given and are not
     * checked against bitmapSource.
     */
    private Bitmap buildRepostImage(Bitmap bitmapSource, int height, int width) {

        try {
            // createFromAsset throws if the font asset cannot be loaded. That lands in the catch
            // below before any field except ratio-free locals is touched.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Helvetica-Regular.ttf");

            sourceBitmap = bitmapSource;
            bitmapHeight = height;
            bitmapWidth = width;

            String userPath = "";
            // The avatar is looked up in the download directory first, then under the app files
            // directory with the same relative path. If neither file exists, the bundled
            // history_userimg resource is used.
            if (new File(MediaUtils.getDownloadDir(RepostActivity.this) + DownloadFragment.historyDb.getUserImgPath(accountNumber)).exists())
                userPath = MediaUtils.getDownloadDir(RepostActivity.this) + DownloadFragment.historyDb.getUserImgPath(accountNumber);
            else
                userPath = getApplicationContext().getFilesDir() + DownloadFragment.historyDb.getUserImgPath(accountNumber);

            Bitmap sourceProfile;
            if (new File(userPath).exists()) {
                sourceProfile = BitmapFactory.decodeFile(userPath);
                // The copy turns the decoded avatar into a mutable ARGB_8888 bitmap. If decodeFile
                // returns null for an unreadable file, this call throws and the method falls
                // through to the catch.
                sourceProfile = sourceProfile.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                sourceProfile = BitmapFactory.decodeResource(getResources(), R.mipmap.history_userimg);
            }

            // Layout of the badge depends on how far the image is from square
            if (bitmapHeight != bitmapWidth && ((bitmapHeight - bitmapWidth <= 80 && bitmapHeight - bitmapWidth >= 0)) || (bitmapWidth - bitmapHeight <= 80 && bitmapWidth - bitmapHeight >= 0)) {
                // && binds tighter than ||, so the test reads (height != width && 0 <= height -
                // width <= 80) || (0 <= width - height <= 80). A square image therefore enters
                // here through the second half, as do landscape images up to 80 px wider than
                // tall.
                TextPaint textPaint = new TextPaint();
                // Integer division: at 1080 px high the text size is 1080 / 24 = 45.
                textPaint.setTextSize(bitmapHeight / 24);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.14;
                // The icon side is (int) (h / 18.75). For h = 1080: side 57, so widthLayer = text
                // + (int) 115.2 + 57 / 8 * 6 = text + 115 + 42 = text + 157 px.
                int widthLayer = (int) TextLength + (int) (bitmapHeight / 18.75 * 2) + (int) (bitmapHeight / 18.75) / 8 * 6;
                // Band height for h = 1080 is (int) 151.2 / 2 = 75 px. For a very short image (h =
                // 10) it is 0, and createBitmap throws on a zero dimension, which ends in the
                // catch.
                whiteLayer = Bitmap.createBitmap(widthLayer, (int) (bitmapHeight * ratio) / 2, Bitmap.Config.ARGB_8888);

                // Each layer starts fully opaque in #FF0000. The band line drawn next paints over
                // it.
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
                // The stroke is twice the layer height. A line along y = 0 is centred on that
                // edge, so its lower half (about 75 px for h = 1080) covers the whole layer.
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
                layerWidth = widthLayer;

                Bitmap sourceResizeWhite = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_white);
                int sourceResizeWidthWhite = sourceResizeWhite.getWidth();
                int sourceResizeHeightWhite = sourceResizeWhite.getHeight();
                // Width and height are scaled separately to the same side length. A non-square
                // icon is stretched to side × side; for example, 200×100 at side 57 gives scales
                // 0.285 and 0.57.
                float scaleWidthWhite = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeWidthWhite;
                float scaleHeightWhite = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeHeightWhite;

                Matrix matrixwhite = new Matrix();
                matrixwhite.postScale(scaleWidthWhite, scaleHeightWhite);

                // Filtering smooths the downscale. The result is about side × side, and the
                // offsets below are all taken from its width.
                Bitmap sourceResizez = Bitmap.createBitmap(sourceResizeWhite, 0, 0, sourceResizeWidthWhite, sourceResizeHeightWhite, matrixwhite, true);

                Bitmap sourceResizeBlack = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_black);
                int sourceResizeWidthBlack = sourceResizeBlack.getWidth();
                int sourceResizeHeightBlack = sourceResizeBlack.getHeight();

                float scaleWidthBlack = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeWidthBlack;
                float scaleHeightBlack = ((float) (int) (bitmapHeight / 18.75)) / sourceResizeHeightBlack;

                Matrix matrixblack = new Matrix();
                matrixblack.postScale(scaleWidthBlack, scaleHeightBlack);

                Bitmap sourceResizez2 = Bitmap.createBitmap(sourceResizeBlack, 0, 0, sourceResizeWidthBlack, sourceResizeHeightBlack, matrixblack, true);

                // Light layers (white, yellow) get the repost_black icon and black text. Dark
                // layers (black, blue) get the repost_white icon and white text, which keeps
                // contrast against the band colour.
                whiteLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 6, null);

                blackLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                blueLayerCanvas.drawBitmap(sourceResizez, sourceResizez.getWidth() / 8, sourceResizez.getWidth() / 6, null);

                yellowLayerCanvas.drawBitmap(sourceResizez2, sourceResizez2.getWidth() / 8, sourceResizez2.getWidth() / 6, null);

                // Whatever makeCircleBitmap returns is scaled to the same side as the icons. Its
                // own dimensions do not matter.
                Bitmap profilePhoto = makeCircleBitmap(sourceProfile);

                int profilePhotoWidth = profilePhoto.getWidth();
                int profilePhotoHeight = profilePhoto.getHeight();

                float profilePhotoscaleWidth = ((float) (int) (bitmapHeight / 18.75)) / profilePhotoWidth;
                float profilePhotoscaleHeight = ((float) (int) (bitmapHeight / 18.75)) / profilePhotoHeight;

                Matrix matrixProfilePhoto = new Matrix();
                matrixProfilePhoto.postScale(profilePhotoscaleWidth, profilePhotoscaleHeight);

                Bitmap circleBitmat = Bitmap.createBitmap(profilePhoto, 0, 0, profilePhotoWidth, profilePhotoHeight, matrixProfilePhoto, true);

                // The avatar starts at side + 2 * (side / 8). With the icon drawn at side / 8,
                // this leaves a side / 8 gap after the icon. For side 57: icon at x 7, avatar at x
                // 71.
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

                // Text starts at 2 * side + 4 * (side / 8), which is 142 for side 57. That is 2 *
                // (side / 8) past the avatar's right edge, and widthLayer leaves about the same
                // margin after the text. The baseline at side / 1.1 (51 for side 57) sits near the
                // bottom of the 75 px band.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 4, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 4, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 4, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 4, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                // resultBitmap is the same object as whiteLayer, not a copy.
                resultBitmap = whiteLayer;

            } else if (bitmapHeight - bitmapWidth >= 150) {
                // Reached for portrait images at least 150 px taller than wide. Example h = 1920:
                // text size 71, band (int) 230.4 / 2 = 115 px, side (int) 89.3 = 89.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 27);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.12;
                // For h = 1920: widthLayer = text + (int) 178.6 + 89 / 8 * 5 = text + 178 + 55 =
                // text + 233 px.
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
                layerWidth = widthLayer;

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

                // The *3 text offset puts the text only side / 8 past the avatar. The layer is
                // built with 5/8-side margins to match, not the 6/8 of the first branch.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintBlack);

                resultBitmap = whiteLayer;

            } else if (bitmapHeight - bitmapWidth >= 51) {
                // Only heights 81 to 149 px over the width get here, because 51 to 80 are taken by
                // the first branch and 150 or more by the one above. Example 1080×1200: text size
                // 44, band 72 px, side (int) 55.8 = 55.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 27);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.12;
                // For h = 1200: widthLayer = text + (int) 111.6 + 55 / 8 * 5 = text + 111 + 30 =
                // text + 141 px.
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
                layerWidth = widthLayer;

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

                // Both icons are scaled to the same side, so mixing sourceResizez and
                // sourceResizez2 widths in these offsets yields the same positions.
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

                whiteLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                resultBitmap = whiteLayer;

            } else if (bitmapWidth - bitmapHeight <= 300 && bitmapWidth - bitmapHeight >= 51) {
                // Only widths 81 to 300 px over the height get here; 51 to 80 go to the first
                // branch. Example 1200×1000: text size 50, band (int) 170 / 2 = 85 px.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 20);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.17;
                // bitmapHeight / 15 is integer division before the cast. For h = 1000: side 66, so
                // widthLayer = text + 132 + 66 / 8 * 5 = text + 132 + 40 = text + 172 px.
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
                layerWidth = widthLayer;

                // From here on, sourceResizez2 holds repost_white and sourceResizez holds
                // repost_black, the reverse of the branches above. The white and yellow layers
                // below still receive the repost_black icon.
                Bitmap sourceResizez2 = BitmapFactory.decodeResource(getResources(), R.mipmap.repost_white);
                int sourceResizeWidthBlack = sourceResizez2.getWidth();
                int sourceResizeHeightBlack = sourceResizez2.getHeight();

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

                // In the landscape branches the icon and avatar top offset is side / 8 instead of
                // side / 6.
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

                // The two icons share one side length, so their widths are interchangeable in this
                // offset.
                whiteLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.1), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.1), textPaintBlack);

                resultBitmap = whiteLayer;

            } else if (bitmapWidth - bitmapHeight >= 301) {
                // Landscape images more than 300 px wider than tall. Example 1280×720: text size
                // 48, band (int) 172.8 / 2 = 86 px.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(bitmapHeight / 15);

                textPaint.setTypeface(font);
                String text = String.valueOf(textPaint.measureText(accountNumber));
                double TextLength = Double.parseDouble(text);

                ratio = 0.24;
                // All terms are integer arithmetic. For h = 720: side 72, so widthLayer = text +
                // 144 + 72 / 8 * 4 = text + 180 px.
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
                layerWidth = widthLayer;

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

                // The top offset here is side / 10 (7 for side 72). Text baselines in this branch
                // use side / 1.2 (60 for side 72) against the 86 px band.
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

                whiteLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.2), textPaintBlack);

                blackLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.2), textPaintWhite);

                blueLayerCanvas.drawText(accountNumber, sourceResizez2.getWidth() * 2 + sourceResizez2.getWidth() / 8 * 3, (int) (sourceResizez2.getWidth() / 1.2), textPaintWhite);

                yellowLayerCanvas.drawText(accountNumber, sourceResizez.getWidth() * 2 + sourceResizez.getWidth() / 8 * 3, (int) (sourceResizez.getWidth() / 1.2), textPaintBlack);

                resultBitmap = whiteLayer;

            }
            // Every image size falls into exactly one branch above, so the layer fields are always
            // replaced on a run that does not throw.
            return sourceBitmap;
        } catch (Exception e) {
            // Any failure (font asset, null decode, zero-size bitmap, null accountNumber in
            // measureText) is only logged. The layer fields may then hold a mix of this call's and
            // earlier results.
            e.printStackTrace();
            return sourceBitmap;
        }
    }

}
