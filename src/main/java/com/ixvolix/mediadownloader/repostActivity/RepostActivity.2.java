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
 * Builds a repost tag from the source image at filePath2 and the avatar for accountNumber. Every
 * tag dimension is scaled from the source height, so the tag keeps the same proportion to the
 * image it goes with.
 */
public class RepostActivity extends Activity{

    private LinearLayout contentLayout2 ;
    private String filePath2;
    private boolean isLoaded = false;
    /**
     * After composeRepostImage this is the same object as whiteLayer, not a separate copy.
     */
    private Bitmap resultBitmap;
    private CircleProgressBar progressBar2;
    /**
     * Four tag variants with identical size and layout. Only the background colour and the icon
     * and text colour differ: white and yellow carry the black icon and black text, black and blue
     * carry the white icon and white text.
     */
    private Bitmap whiteLayer, blackLayer, yellowBitmap,blueBitmap;
    private Bitmap sourceBitmap;
    /**
     * This is the decoded pixel height of the source. Every size in the tag (text size, icon size,
     * stroke width, layer height) is derived from it.
     */
    private int bitmapHeight;
    /**
     * Stroke width of the background line as a fraction of bitmapHeight. The layer height is half
     * of that stroke width.
     */
    private double ratio;
    /**
     * bitmapWidth is used only to pick a sizing branch. bitmapWidth2 receives twoWidth, the width
     * shared by all four layers.
     */
    private int bitmapWidth, bitmapWidth2;
    /**
     * Must be set before composeRepostImage runs. It is both the text drawn in the tag and the key
     * for the avatar file name.
     */
    private String accountNumber;

    /**
     * Decodes the source, picks a sizing branch from its aspect, and fills the four layer fields
     * plus resultBitmap. The return value is the decoded source bitmap, not the tag. On any
     * exception it returns whatever sourceBitmap held at that point, which is null on a first call
     * whose decode failed.
     */
    private Bitmap composeRepostImage() {
        try {
            //获取字体
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Helvetica-Regular.ttf");

            //解码源图
            sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.ARGB_8888, true);
            // This assignment replaces the one above, so the stored source is a mutable RGB_565
            // copy with no alpha channel. BitmapFactory.decodeFile returns null for a missing or
            // unreadable file, and the copy call then throws into the catch below.
            sourceBitmap = BitmapFactory.decodeFile(filePath2).copy(Bitmap.Config.RGB_565, true);

            //获取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With default options the file is fully decoded again. outWidth and outHeight then
            // hold its real pixel size.
            BitmapFactory.decodeFile(filePath2, options);

            //原图高度
            bitmapHeight = options.outHeight;
            //原图宽度
            bitmapWidth = options.outWidth;

            //获取头像图片
            String filePath;
            // The avatar is looked up under the download directory first. If it is not there, the
            // same name under the app's files directory is used.
            if (new File(MediaUtils.getDownloadDir(this)+DownloadFragment.historyDb.getUserImgPath(accountNumber)).exists()){
                filePath = MediaUtils.getDownloadDir(this)+DownloadFragment.historyDb.getUserImgPath(accountNumber);
            }else {
                // The file name is appended to the files directory path as it stands, with no
                // separator added here.
                filePath = getApplicationContext().getFilesDir() + DownloadFragment.historyDb.getUserImgPath(accountNumber);
            }
            Bitmap showBitmap;
            if (new File(filePath).exists()) {
                // A mutable ARGB_8888 copy, so alpha is kept for the avatar drawing.
                showBitmap = BitmapFactory.decodeFile(filePath).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                // Bundled placeholder, used when neither avatar location has a file.
                showBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.history_userimg);
            }

             // This is the width shared by all four layers. It is always measured text width plus
             // two icon units plus a few eighths of a unit of padding.
             int twoWidth = 0;     //小框总宽度
                                   // 生成repost小框框，并保存Bitmap   四个小框

            //根据宽高比例选择比例适合的repost图片（宽高差超过80时按差值分档）
            if (bitmapHeight != bitmapWidth
                    && (bitmapHeight - bitmapWidth > 80 || bitmapHeight - bitmapWidth < 0)
                    && (bitmapWidth - bitmapHeight > 80 || bitmapWidth - bitmapHeight < 0)) {
                // Branches are only reached when the sides differ by more than 80 px; within 80 px
                // the square-ish else branch runs. Taller than wide: a difference of 150 or more
                // lands here, 81..149 in the next branch. Wider than tall: 81..300, then 450 or
                // more, then 301..449. Together these cover every case, so a tag is always built.
                // The 450 test comes before the 301 test, so the last branch only sees 301..449;
                // both build the same tag.
                if (bitmapHeight - bitmapWidth >= 150) {

                    TextPaint paint = new TextPaint();
                    // Integer division. For a height of 1080, the text size is 40. This paint only
                    // measures; the drawing paints below must keep the same size and typeface, or
                    // the right margin shifts.
                    paint.setTextSize(bitmapHeight / 27);
                    paint.setTypeface(typeface);
                    ratio = 0.12;
                    // The float width is truncated to whole pixels, for example 212.7 becomes 212.
                    // With a height of 1080 the unit is (int) 50.23 = 50, so twoWidth = text + 100
                    // + 6*5 = text + 130.
                    twoWidth = (int) Double.parseDouble(String.valueOf(paint.measureText(accountNumber))) + (int) (bitmapHeight / 21.5 * 2) + (int) (bitmapHeight / 21.5) / 8 * 5;
                    // The layer height is half the stroke width. For 1080: (int) 129.6 = 129,
                    // halved gives 64. Below a height of 17 this comes out as 0, createBitmap
                    // rejects it, and the catch below absorbs that.
                    whiteLayer = Bitmap.createBitmap(twoWidth, (int) (bitmapHeight * 0.12) / 2, Bitmap.Config.ARGB_8888);
                    // This fill is always painted over. The line below has a stroke twice the
                    // layer height and runs the full width.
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
                    // All four strokes use the same width, so the layers differ only in colour.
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

                    // The stroke is centred on y = 0, so its lower half covers the whole layer
                    // height. The part above the top edge is clipped.
                    canvas11.drawLine(0, 0, twoWidth, 0, paint11);
                    canvas12.drawLine(0, 0, twoWidth, 0, paint12);
                    canvas13.drawLine(0, 0, twoWidth, 0, paint13);
                    canvas14.drawLine(0, 0, twoWidth, 0, paint14);
                    // Recorded so other code can read the tag width without recomputing it.
                    bitmapWidth2 = twoWidth;
                    // 设置白色循环标志
                    Bitmap bitmap11 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                    int w11 = bitmap11.getWidth();
                    int h11 = bitmap11.getHeight();
                    Matrix matrix11 = new Matrix();
                    double a51 = bitmapHeight / 21.5;
                    // Dividing the integer target by the asset width makes the output exactly
                    // (int)(h / 21.5) px, 50 px for 1080, whatever the asset size. The same
                    // applies to the height and to the black icon.
                    float scaleWidth11 = ((float) (int) a51) / w11;
                    double b51 = bitmapHeight / 21.5;
                    float scaleHeight11 = ((float) (int) b51) / h11;
                    matrix11.postScale(scaleWidth11, scaleHeight11);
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

                    // Icon position example for a 50 px unit: x = 50/8 = 6, y = 50/6 = 8. It
                    // occupies rows 8..58 of a 64 px layer. The black icon goes on white and
                    // yellow, the white icon on black and blue.
                    canvas11.drawBitmap(bitmap12, bitmap12.getWidth() / 8, bitmap12.getWidth() / 6, null);
                    canvas12.drawBitmap(bitmap11, bitmap11.getWidth() / 8, bitmap11.getWidth() / 6, null);
                    canvas13.drawBitmap(bitmap11, bitmap11.getWidth() / 8, bitmap11.getWidth() / 6, null);
                    canvas14.drawBitmap(bitmap12, bitmap12.getWidth() / 8, bitmap12.getWidth() / 6, null);

// 设置头像
                    Bitmap bitmap2 = makeCircleBitmap(showBitmap);
                    // The avatar is scaled to the same square unit as the icons, so the two sit at
                    // the same height and size.
                    int w2 = bitmap2.getWidth();
                    int h2 = bitmap2.getHeight();
                    Matrix matrix2 = new Matrix();
                    double a6 = bitmapHeight / 21.5;
                    float scaleWidth2 = ((float) (int) a6) / w2;
                    double b6 = bitmapHeight / 21.5;
                    float scaleHeight2 = ((float) (int) b6) / h2;
                    matrix2.postScale(scaleWidth2, scaleHeight2);
                    bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, w2, h2, matrix2, true);

                    // Avatar x = one unit + unit/8*2. For 50 px this is 50 + 12 = 62, so the
                    // avatar spans 62..112, leaving a 6 px gap after the icon.
                    canvas11.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap12.getWidth() / 6, null);
                    canvas12.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap11.getWidth() / 6, null);
                    canvas13.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap11.getWidth() / 6, null);
                    canvas14.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 21.5) / 8 * 2, bitmap12.getWidth() / 6, null);

// 插入文字
                    Paint paint1 = new Paint();
                    // Text x = two units + unit/8*3. For 50 px this is 100 + 18 = 118, which is 6
                    // px past the avatar. The text then ends 12 px before twoWidth (text + 130).
                    // The baseline is (int)(unit / 1.1), 45 for 50 px. Black text goes on the
                    // white and yellow layers, white text on the black and blue layers.
                    paint1.setColor(Color.BLACK);
                    paint1.setAntiAlias(true);
                    paint1.setTextSize(bitmapHeight / 27);
                    paint1.setTypeface(typeface);
                    Paint paint2 = new Paint();
                    paint2.setColor(Color.WHITE);
                    paint2.setAntiAlias(true);
                    paint2.setTextSize(bitmapHeight / 27);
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

                    // Only the white variant becomes resultBitmap. The other three stay available
                    // in their fields.
                    resultBitmap = whiteLayer;
                } else if (bitmapHeight - bitmapWidth >= 51) {

                    // Height exceeds width by 81..149. The geometry and numbers are the same as in
                    // the 150-or-more branch.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 27);
                    paint.setTypeface(typeface);
                    ratio = 0.12;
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
                    bitmapWidth2 = twoWidth;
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

                    // The two icons are scaled to the same target size, so their widths match.
                    // Mixing bitmap21 and bitmap22 widths in these offsets places them
                    // identically.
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

                    // As above, resultBitmap is the white variant.
                    resultBitmap = whiteLayer;
                } else if (bitmapWidth - bitmapHeight <= 300 && bitmapWidth - bitmapHeight >= 51) {

                    // Width exceeds height by 81..300. This branch uses larger proportions: text
                    // h/20, unit h/15, stroke ratio 0.17. Every division here is integer division
                    // before the float conversion.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 20);
                    paint.setTypeface(typeface);
                    ratio = 0.17;

                    // For a height of 720: text size 36, unit 48, twoWidth = text + 96 + 6*5 =
                    // text + 126. The layer height is (int) 122.4 / 2 = 61.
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
                    bitmapWidth2 = twoWidth;

                    // 设置白色循环标志
                    Bitmap bitmap51 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.repost_white);
                    int w51 = bitmap51.getWidth();
                    int h51 = bitmap51.getHeight();
                    Matrix matrix51 = new Matrix();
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
                    // Both offsets are unit/8 here, not unit/6. For 48 px the icon sits at (6, 6)
                    // and spans rows 6..54 of 61.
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

                    // For 48 px the avatar starts at 48 + 12 = 60 and ends at 108.
                    canvas31.drawBitmap(bitmap3, bitmap52.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap52.getWidth() / 8, null);
                    canvas32.drawBitmap(bitmap3, bitmap51.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap51.getWidth() / 8, null);
                    canvas33.drawBitmap(bitmap3, bitmap51.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap51.getWidth() / 8, null);
                    canvas34.drawBitmap(bitmap3, bitmap52.getWidth() + (int) (bitmapHeight / 15) / 8 * 2, bitmap52.getWidth() / 8, null);


                    // 插入文字
                    Paint paint5 = new Paint();
                    // Text x = 96 + 18 = 114 for 48 px, leaving a 12 px right margin. The baseline
                    // is (int)(48 / 1.1) = 43.
                    paint5.setColor(Color.BLACK);
                    paint5.setAntiAlias(true);
                    paint5.setTextSize(bitmapHeight / 20);
                    paint5.setTypeface(typeface);
                    Paint paint6 = new Paint();
                    paint6.setColor(Color.WHITE);
                    paint6.setAntiAlias(true);
                    paint6.setTextSize(bitmapHeight / 20);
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

                    // Width exceeds height by 450 or more. This branch uses text h/15, unit h/10,
                    // and stroke ratio 0.24.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 15);
                    paint.setTypeface(typeface);
                    ratio = 0.24;

                    // The trailing padding is unit/8*4, not *5. For a height of 600: unit 60,
                    // twoWidth = text + 120 + 7*4 = text + 148. The layer height is (int) 144 / 2
                    // = 72.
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
                    bitmapWidth2 = twoWidth;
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

                    // The y offset is unit/10. For 60 px the icon is at (7, 6) and spans rows
                    // 6..66 of 72.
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

                    // For 60 px the avatar starts at 60 + 14 = 74 and ends at 134.
                    canvas61.drawBitmap(bitmap6, bitmap62.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap62.getWidth() / 10, null);
                    canvas62.drawBitmap(bitmap6, bitmap61.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap61.getWidth() / 10, null);
                    canvas63.drawBitmap(bitmap6, bitmap61.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap61.getWidth() / 10, null);
                    canvas64.drawBitmap(bitmap6, bitmap62.getWidth() + (int) (bitmapHeight / 10) / 8 * 2, bitmap62.getWidth() / 10, null);

                    // 插入文字
                    Paint paint7 = new Paint();
                    // Text x = 120 + 7*3 = 141, which leaves a 7 px right margin. The baseline
                    // uses / 1.2: (int) 50 = 50.
                    paint7.setColor(Color.BLACK);
                    paint7.setAntiAlias(true);
                    paint7.setTextSize(bitmapHeight / 15);
                    paint7.setTypeface(typeface);
                    Paint paint8 = new Paint();
                    paint8.setColor(Color.WHITE);
                    paint8.setAntiAlias(true);
                    paint8.setTextSize(bitmapHeight / 15);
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

                    // Width exceeds height by 301..449. The tag is built identically to the
                    // 450-or-more branch, so both produce the same result for the same height.
                    TextPaint paint = new TextPaint();
                    paint.setTextSize(bitmapHeight / 15);
                    paint.setTypeface(typeface);
                    ratio = 0.24;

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
                    bitmapWidth2 = twoWidth;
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

                // The sides differ by at most 80 px, including the case where they are equal. This
                // branch uses text h/24, unit h/18.75, and stroke ratio 0.14.
                TextPaint paint = new TextPaint();
                paint.setTextSize(bitmapHeight / 24);
                paint.setTypeface(typeface);
                ratio = 0.14;

                // Trailing padding is unit/8*6. For a height of 1000: unit (int) 53.3 = 53,
                // twoWidth = text + 106 + 6*6 = text + 142. The layer height is (int) 140 / 2 =
                // 70.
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
                bitmapWidth2 = twoWidth;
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

                canvas11.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap12.getWidth() / 6, null);
                canvas12.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap11.getWidth() / 6, null);
                canvas13.drawBitmap(bitmap2, bitmap11.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap11.getWidth() / 6, null);
                canvas14.drawBitmap(bitmap2, bitmap12.getWidth() + (int) (bitmapHeight / 18.75) / 8 * 2, bitmap12.getWidth() / 6, null);

// 插入文字
                Paint paint1 = new Paint();
                // Text x here uses unit/8*4. For 53 px this is 106 + 24 = 130, 12 px past the
                // avatar (which spans 65..118), leaving a 12 px right margin.
                paint1.setColor(Color.BLACK);
                paint1.setAntiAlias(true);
                paint1.setTextSize(bitmapHeight / 24);
                paint1.setTypeface(typeface);
                Paint paint2 = new Paint();
                paint2.setColor(Color.WHITE);
                paint2.setAntiAlias(true);
                paint2.setTextSize(bitmapHeight / 24);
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


                // In this branch too, the white layer is the one exposed as resultBitmap.
                resultBitmap = whiteLayer;
            }
        } catch (Exception e) {
            // Every failure stops here without rethrowing: decode, a missing asset, or a zero-size
            // bitmap from a tiny source height. Any fields assigned before the failure keep their
            // new values.
            e.printStackTrace();
        }
        // The method returns the source bitmap, not resultBitmap.
        return sourceBitmap;
    }

}
