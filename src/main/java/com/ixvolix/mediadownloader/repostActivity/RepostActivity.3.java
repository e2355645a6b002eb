package com.ixvolix.mediadownloader.repostActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ixvolix.mediadownloader.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class RepostActivity extends Activity {
    private View contentView;
    private FrameLayout contentLayout;
    private FrameLayout frameContainer;
    private RelativeLayout infoLayout;
    private FrameLayout dismissFrame;
    private RadioButton mode3RadioButton;
    private RadioButton mode4RadioButton;
    private RadioButton nullBackRadio;
    private RadioButton leftTopRadio;
    private RadioButton leftBottomRadio;
    private ImageView modeImage;
    private ImageView borderView;
    private ImageView colorImage2;
    private ImageView colorImage1;
    private ImageView colorImage3;
    private ImageView colorImage4;
    private ImageView checkImage;
    private ImageButton closeButton;
    private static ImageButton backButton;
    private Bitmap cachedBitmap;
    private Bitmap sourceBitmap;
    private boolean isLoaded=false;

    //参数
    private int mode=1;
    private long lastUpdateTime;
    //定义了一个makeCircleBitmap 圆形化方法,接受一个Bitmap对象参数,并返回一个圆形Bitmap对象
    private Bitmap makeCircleBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int wh,squareLeft,squareTop;
        int squareRight,squareBottom;
        // For portrait or square input the crop is the top square, not the centre. For 1080x1920
        // it is (0,0,1080,1080).
        if(width<=height) {
            wh=width;
            squareLeft = 0;                                        // 将原图裁剪成正方形
            squareRight=width;
            squareTop=0;
            squareBottom=wh;
        }
        else{
            wh=height;
            squareLeft=(width-wh)/2;
            squareRight=width-squareLeft;
            squareTop = 0;
            squareBottom = wh;
        }
        Bitmap circle = Bitmap.createBitmap(wh,wh, Bitmap.Config.ARGB_8888);  //创建正方形画布
        Canvas canvas = new Canvas(circle);           //在位图上创建画布

        Rect rect = new Rect(squareLeft, squareTop, squareRight, squareBottom);
        Rect rectF = new Rect(0, 0, wh, wh);
        RectF rect1 = new RectF(rectF);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Drawing the opaque circle before the SRC_IN mode is set is what makes the circle the
        // mask. Drawn in the other order, nothing would show.
        canvas.drawRoundRect(rect1, wh/2, wh/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   //设置图片的模式
        // SRC_IN keeps source pixels only where the circle was drawn. ARGB_8888 leaves the corners
        // transparent.
        canvas.drawBitmap(source, rect, rectF, paint);
        return circle;
    }
    //定义了showOverlay 显示弹出页提示
    private void showOverlay(View view){
        //判断是否显示通知
        try {
            File file2 = new File(MainActivity.filesDir, "showInfo.txt");
            String ever;
            if(file2.exists() && file2.length()>0) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file2)));
                ever=bufferedReader.readLine();
            }
            else
                ever=null;
            // A null line from a missing or empty file still fails equals, so the overlay shows.
            // Only a first line of exactly "notShow" skips it.
            if ("notShow".equals(ever))
                frameContainer.performClick();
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
    private void bindClickListeners() {
        //颜色背景
        colorImage1.setOnClickListener(this::selectWhiteSilently);
        colorImage2.setOnClickListener(this::selectBlackSilently);
        colorImage3.setOnClickListener(this::selectBlue);
        colorImage4.setOnClickListener(this::resetToYellow);

        //弹出样式框架
        modeImage.setOnClickListener(view -> toggleOptionPanels(view));
        backButton.setOnClickListener(this::showInfoPanel);
        dismissFrame.setOnClickListener(this::dismissInfoPanel);

        //点击和切换样式，跟新屏幕
        mode3RadioButton.setOnClickListener(this::applyEffect3);
        mode4RadioButton.setOnClickListener(this::applyEffect4);
        leftBottomRadio.setOnClickListener(this::applyEffect1);
        leftTopRadio.setOnClickListener(this::applyEffect2);
        nullBackRadio.setOnClickListener(this::showOriginal2);
        closeButton.setOnClickListener(this::exitActivity);

        checkImage.setOnClickListener(this::hideRepostLayout);
        // showOverlay calls performClick on this container to skip the overlay.
        frameContainer.setOnClickListener(this::repostVideo);
    }
}
