package com.ixvolix.mediadownloader.repostActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.ActivityRegistry;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.MyView.CircleProgressBar.CircleProgressBar;
import com.ixvolix.mediadownloader.common.MyView.textEffect.TextAnimator;
import com.ixvolix.mediadownloader.common.util.ThemeUtils;
import com.ixvolix.mediadownloader.ffmpeg.OverlayCommandBuilder;
import java.io.File;
import java.io.FileOutputStream;

public class RepostActivity extends Activity {
    private static ImageButton backButton;
    private ImageButton playButton;
    private String bitrate;
    private RelativeLayout infoLayout;
    private RelativeLayout shareLayout;
    private String filePath;
    private Bitmap whiteLayer;
    private VideoView videoView;
    private TextView compositingText;
    private ImageView resultImage;
    private TextView preparingText;
    private String bitmapPath;
    private ImageView modeImage;
    private int bitmapWidth;
    private Bitmap originalBitmap;
    private Bitmap resultBitmap;
    private long timestamp;
    private String userContent;
    private Bitmap frameBitmap;
    private String bannerText;
    private String mediaId;
    private FrameLayout frameContainer;
    private ImageButton closeButton;
    private double ratio;
    private RadioButton leftBottomRadio; //左下
    private RadioButton leftTopRadio; //左上
    private RadioButton nullBackRadio;
    private CircleProgressBar progressBar;
    private ImageView checkImage;
    private CircleProgressBar progressBar2;
    private RadioButton mode3RadioButton; //右下
    private RadioButton mode4RadioButton; //右上
    private TextView labelView;
    private FrameLayout dismissFrame;
    private FrameLayout contentLayout;
    private ImageView color1Image;
    private ImageView color2Image;
    private View contentView;
    private ImageView color3Image;
    private TextView contentText;
    private ImageView color4Image;
    private Bitmap cornerBitmap;
    private int bitmapHeight;
    private ImageView doneIcon;
    private String filePath2;
    private ImageView ivImage;
    private ImageView borderView;
    private ImageView previewImage; //预览层
    private LinearLayout colorLayout1;
    private LinearLayout colorLayout2;
    private LinearLayout colorLayout3;
    private LinearLayout colorLayout4;
    private Bitmap blackLayer;
    private Bitmap blueBitmap;
    private Bitmap yellowBitmap;
    private String accountNumber;
    private boolean colorPending = true;
    private boolean isLoaded = false;
    private int mode = 1;

    /**
     * Listener wiring for the image branch; the video branch calls bindClickListeners instead.
     */
    private void bindClickListeners2() {
        //点击事件
        color1Image.setOnClickListener(this::selectWhiteColor);
        color2Image.setOnClickListener(this::selectBlackColor);
        color3Image.setOnClickListener(this::selectBlueColor);
        color4Image.setOnClickListener(this::selectYellow);

        leftBottomRadio.setOnClickListener(this::applyModeOne);
        leftTopRadio.setOnClickListener(this::applyModeTwo);
        mode3RadioButton.setOnClickListener(this::applyModeThree);
        mode4RadioButton.setOnClickListener(this::applyModeFour);
        nullBackRadio.setOnClickListener(this::showOriginal);
        // 隐藏信息展示框
        checkImage.setOnClickListener(this::hideInfoPanel);

        modeImage.setOnClickListener(this::toggleOptionPanelsView);

        backButton.setOnClickListener(this::showOverlay);
        // 关闭当前层
        closeButton.setOnClickListener(this::finishActivity);
        //不再显示
        frameContainer.setOnClickListener(this::hideInfoAndDismiss);
        //保存图片
        contentView.setOnClickListener(this::saveImage);
        dismissFrame.setOnClickListener(this::shareToInstagram);

    }

    /**
     * Hides the panel and runs a 250 ms fade from opaque to transparent.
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
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        color1Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        color2Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_black));
        color3Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_blue));
        color4Image.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_yellow));
        //其他选项
        backButton = this.findViewById(R.id.repost);
        // 关闭当前层
        closeButton = this.findViewById(R.id.close);

        leftBottomRadio = this.findViewById(R.id.leftBottom);
        leftTopRadio = this.findViewById(R.id.leftTop);
        mode3RadioButton = this.findViewById(R.id.rightBottom);
        mode4RadioButton = this.findViewById(R.id.rightTop);

        //提示关闭
        infoLayout = this.findViewById(R.id.rl_repost);
        borderView = this.findViewById(R.id.iv_repost);
        checkImage = this.findViewById(R.id.repost_backgrounp);

        frameContainer = this.findViewById(R.id.bt_not_show);
        dismissFrame = this.findViewById(R.id.bt_ok);
        // 底部的标签显示
        labelView = this.findViewById(R.id.tv_paste);
        // 内容展示层
        contentLayout = this.findViewById(R.id.video_layout);
        // 视频展示
        videoView = this.findViewById(R.id.video);
        playButton = this.findViewById(R.id.player);
        resultImage = this.findViewById(R.id.video_img);
        progressBar = this.findViewById(R.id.custom_progress1);
        progressBar.setProgress(0);
        progressBar2 = this.findViewById(R.id.custom_progress2);
        shareLayout = this.findViewById(R.id.rl_video_repost);
        preparingText = this.findViewById(R.id.video_preparing);
        compositingText = this.findViewById(R.id.video_compositing);
        doneIcon = this.findViewById(R.id.iv_video_prepared_icon);
        previewImage=this.findViewById(R.id.iv_test);
        contentText = this.findViewById(R.id.iv_content);
        contentView = this.findViewById(R.id.save);
    }


    private void selectWhiteColor(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        // Assigns the prebuilt layer by reference; no bitmap is copied here.
        resultBitmap = whiteLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        // The colour pickers clear isLoaded after refreshing the preview. The silent variants
        // below leave isLoaded unchanged.
        colorPending = true;
        updatePreview();
        isLoaded=false;
    }

    private void selectBlackColor(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_black));
        resultBitmap = blackLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        updatePreview();
        isLoaded=false;
    }


    /**
     * Same as selectWhiteColor but without resetting isLoaded.
     */
    private void selectWhiteSilently(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_white));
        resultBitmap = whiteLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        updatePreview();
    }

    private void selectBlueColor(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_blue));
        resultBitmap = blueBitmap;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        updatePreview();
        isLoaded=false;
    }

    /**
     * Same as selectBlackColor but without resetting isLoaded.
     */
    private void selectBlackSilently(View view) {
        modeImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_repost_color_black));
        resultBitmap = blackLayer;
        colorLayout1.setVisibility(View.GONE);

        colorLayout2.setVisibility(View.GONE);
        colorLayout3.setVisibility(View.GONE);
        colorLayout4.setVisibility(View.GONE);
        colorPending = true;
        updatePreview();
    }

    /**
     * Copies the caption, writes cornerBitmap as the overlay PNG, then builds and runs the overlay
     * command for the current mode. A mode outside 1 to 4 leaves cmd null.
     */
    private void repostVideo(View view) {
        try {
            infoLayout.setVisibility(View.GONE);
            // 直接分享原视频
            if (mode == 0){
                //复制
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Caption example: account "abc" with no content gives "#Repost @abc\nMade by
                // @Media.Downloader\n". With content, a dotted separator line and the content
                // follow.
                ClipData mClipData = ClipData.newPlainText("Label", userContent == null ? "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n" : "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n· · · ·\n" + userContent);
                cm.setPrimaryClip(mClipData);
                //分享
                Uri uri = FileProvider.getUriForFile(this, "com.ixvolix.mediadownloader.provider", new File(filePath2));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                ComponentName cn = new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
                intent.setClassName(cn.getPackageName(), cn.getClassName());
                try {
                    // Any exception from starting the chooser is reported as Instagram not being
                    // installed.
                    startActivity(Intent.createChooser(intent, "Repost"));
                } catch (Exception e) {
                    Toast.makeText(this, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
                }
                MediaUtils.noOp(MediaUtils.mainActivityName, "Repost-repostVideo");
                return;

            }



            //复制
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", userContent == null ? "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n" : "#Repost @" + accountNumber + "\nMade by @Media.Downloader\n· · · ·\n" + userContent);
            cm.setPrimaryClip(mClipData);
            videoView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            resultImage.setVisibility(View.VISIBLE);

            // 定义图片保存的文件夹及名称
            File fileFolder = new File(MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap");
            // mkdir creates only the last level, so the download directory itself must already
            // exist.
            if (!fileFolder.exists()) {
                fileFolder.mkdir();
            }

            // The file is named by the millisecond clock. Two saves in the same millisecond would
            // target the same file.
            String currentTime = System.currentTimeMillis() + ".png";
            File bitmapFile = new File(fileFolder, currentTime);
            bitmapPath = MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap/" + currentTime;

            // 将Bitmap对象保存为文件
            try {
                FileOutputStream out = new FileOutputStream(bitmapFile);
                // PNG is lossless, so the quality value of 100 has no effect. A failed write is
                // only printed, and the flow goes on to build the command.
                cornerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareLayout.setVisibility(View.VISIBLE);
            String[] cmd = null;

            if (mode == 1) {
                // 读取图片尺寸
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(bitmapPath, options);
                // The overlay sits at x 0 and at y equal to the canvas height minus the overlay
                // PNG height. For example, 1920 - 200 gives y 1720. Only the decoded
                // outWidth/outHeight are used.
                cmd = OverlayCommandBuilder.buildOverlayCommand(filePath2, bitmapPath, filePath, Integer.parseInt(bitrate), 0, bitmapHeight - options.outHeight);
            }

            if (mode == 2) {
                // Mode 2 places the overlay at the origin, 0,0.
                cmd = OverlayCommandBuilder.buildOverlayCommand(filePath2, bitmapPath, filePath, Integer.parseInt(bitrate), 0, 0);
            }

            if (mode == 3) {
                // 读取图片尺寸
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(bitmapPath, options);
                // Right-bottom offsets: x is bitmapWidth minus the overlay width, y is
                // bitmapHeight minus the overlay height.
                cmd = OverlayCommandBuilder.buildOverlayCommand(filePath2, bitmapPath, filePath, Integer.parseInt(bitrate), bitmapWidth - options.outWidth, bitmapHeight - options.outHeight);
            }

            if (mode == 4) {
                // 读取图片尺寸
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(bitmapPath, options);
                // Right-top: x is pushed to the right edge and y stays 0.
                cmd = OverlayCommandBuilder.buildOverlayCommand(filePath2, bitmapPath, filePath, Integer.parseInt(bitrate), bitmapWidth - options.outWidth, 0);
            }
            runFFmpeg(cmd);

            // Both texts loop indefinitely. The 300 ms and 270 ms delays keep the two animations
            // out of step.
            TextAnimator.TextAnimationBuilder builder = TextAnimator.with(preparingText);
            builder.reset();
            builder.setRange(0, preparingText.getText().toString().length());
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
        super.onCreate(savedInstanceState);
        //主题切换的设置
        ThemeUtils.applyTheme(this, MediaDownloaderApplication.themeIndex);
        setContentView(R.layout.repost_activity);

        // findViewById needs the layout set just above, so bindViews must come after
        // setContentView.
        bindViews();
        //这里登记一下
        ActivityRegistry.register(this, "RepostActivity");

        // 获得Intent对象
        Intent intent = getIntent();
        accountNumber = intent.getStringExtra("accountNumber");
        filePath2 = intent.getStringExtra("imgPath");
        userContent = intent.getStringExtra("userContent");

        // Only a lowercase "jpg" extension takes the image branch; every other extension is
        // treated as video. A path with no dot makes lastIndexOf return -1, so the whole path
        // becomes the extension. The "imgPath" extra must be present, because a null here throws
        // outside any try block.
        String extension = filePath2.substring((filePath2.lastIndexOf(".") + 1));
        if ("jpg".equals(extension)) {
            ivImage.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            composeRepostImage();

            labelView.setText("#Repost @" + accountNumber);
            if (userContent != null) {
                View layout = findViewById(R.id.ll_text);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // The height is changed before the first layout pass, so the new value is used
                // without calling setLayoutParams. The value 150 is in pixels.
                params.height = 150;
                contentText.setText("· · · · \n" + userContent);
            } else {
                contentText.setVisibility(View.GONE);
            }
            //点击事件
            bindClickListeners2();
            // The listeners must be bound before this click. It runs the left-bottom handler so
            // the image starts with that option selected.
            leftBottomRadio.performClick();

        } else {
            try {
                //图片的保存
                contentView.setVisibility(View.GONE);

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
                retriever.setDataSource(filePath2);
                // mediaId receives the video height and bannerText the width. They are passed to
                // buildRepostImage in that order.
                mediaId = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                bannerText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                frameBitmap = retriever.getFrameAtTime();
                resultImage.setImageBitmap(frameBitmap);
                //获取码率
                bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                //获取时长
                String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                // Without a duration, no listeners are bound, no output path is set and no default
                // mode is clicked. The screen then shows only the first frame.
                if (durationString != null) {
                    // Milliseconds are truncated to whole seconds, so 15900 becomes 15.
                    int duration = Integer.parseInt(durationString) / 1000;
                    //	点击事件
                    bindClickListeners();
                    buildRepostImage(frameBitmap, Integer.parseInt(mediaId), Integer.parseInt(bannerText));
                    // Posting defers setProgressMax until after onCreate returns on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(() -> setProgressMax(duration));

                    // 定义合成视频的保存路径
                    long id = System.currentTimeMillis();
                    // This file goes into the same mediaDownloaderBitmap folder that repostVideo
                    // creates before running the command.
                    filePath = MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap/" + id + ".mp4";

                    // The click runs the listener bound by bindClickListeners above, so binding
                    // must happen first. It makes the left-bottom option the starting selection.
                    leftBottomRadio.performClick();
                    playButton.setOnClickListener(this::playVideo);
                    videoView.setOnCompletionListener(this::onVideoCompleted);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
