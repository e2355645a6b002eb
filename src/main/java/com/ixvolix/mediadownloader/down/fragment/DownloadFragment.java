/*
 * Turns a pasted link into a download and shows what was saved. A click on the download button
 * saves the link, then picks a parser entry by URL pattern and runs it on a worker thread. The
 * parser's listener stores its values in fields (accountNumber, mediaNumber, maxProgress,
 * currentProgress) and posts empty message codes to uiHandler. That handler, on the main looper,
 * reads those fields and updates the progress bar, the result view or the failure prompts.
 * showDownloadResult looks up the history DAO and sets localFilePath and caption; the share,
 * repost and copy buttons do nothing until those are set. The settings popup flips flags kept as
 * one-line text files in MainActivity.filesDir.
 */
package com.ixvolix.mediadownloader.down.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.ActivityRegistry;
import com.ixvolix.mediadownloader.base.BaseFragment;
import com.ixvolix.mediadownloader.base.CrashLogger;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.base.Tracker;
import com.ixvolix.mediadownloader.common.BitmapUtils;
import com.ixvolix.mediadownloader.common.CircleCropTransform;
import com.ixvolix.mediadownloader.common.MyView.numberprogressbar.NumberProgressBar;
import com.ixvolix.mediadownloader.common.ShareHelper;
import com.ixvolix.mediadownloader.common.ViewUtils;
import com.ixvolix.mediadownloader.database.InstagramFileDao;
import com.ixvolix.mediadownloader.instagram.InstagramPageParser;
import com.ixvolix.mediadownloader.list.fragment.ListShowActivity;
import com.ixvolix.mediadownloader.listener.DownloadListener;
import com.ixvolix.mediadownloader.model.InstaGramItem;
import com.ixvolix.mediadownloader.unlockActivity.UnlockActivity;
import com.ixvolix.mediadownloader.rating2.RateDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for pasting a link, following the download, and acting on the newest stored result:
 * preview, caption, share, repost, and a completion notification.
 */
public class DownloadFragment extends BaseFragment {

    /**
     * Static, so the expanded or collapsed state of the caption is shared by every instance and
     * kept when the view is rebuilt; false means two lines.
     */
    private static boolean textExpanded = false;

    /**
     * Public static and reassigned each time createContentView inflates the layout, so it always
     * points at the newest view.
     */
    public static ImageView downloadButton;

    /**
     * Public static and reassigned on each inflate; the handler, showErrorDialog and shareLink all
     * read the link from here.
     */
    public static EditText pathEditText;

    private ShareHelper shareHelper;

    /**
     * Set by the listener's onResult on the parser's thread and read on the main thread when code
     * 2 is handled; also the key for the history lookups done by the share, repost and list
     * actions.
     */
    private String accountNumber;
    /**
     * Media count as a string; showDownloadResult parses it as an int, and a value above 1 shows
     * the multi-image icon.
     */
    private String mediaNumber;

    /**
     * Static DAO, built in createContentView and replaced by a fresh instance in
     * showDownloadResult; renameLegacyFiles skips its work while this is null.
     */
    public static InstagramFileDao historyDb;

    private ImageView iconImage;

    private RelativeLayout progressLayout;
    private NumberProgressBar progressBar;

    private RelativeLayout userTextLayout;
    private TextView userContentText;
    /**
     * Holds the same caption as userContentText at full height; its line count is what the caption
     * expands to when tapped.
     */
    private TextView userContentMeasureText;
    private ImageView copyTagsButton;
    private ImageView copyAllButton;

    private ImageView shareButton;
    private ImageView sendButton;

    private RelativeLayout homeImageLayout;
    private LinearLayout homeUserLayout;
    private LinearLayout hiddenLayout;

    private ImageView homeImage;
    private TextView homeUsername;
    private ImageView homeUserImage;

    private RelativeLayout homeStepLayout;

    private ImageView skipButton;

    private ImageView adImage;
    /**
     * Absolute path of the first stored file of the last result, or null; the share, repost and
     * link actions do nothing while it is null, and its extension decides between image and video
     * handling.
     */
    private String localFilePath;
    private ImageView settingButton;

    /**
     * At 0, message 3 scrolls the help steps to the top of the scroll view.
     */
    private int scrollY = 0;
    private ScrollView scrollView;

    /**
     * Text after "@@" in the stored down path, or null when there is none; the copy and repost
     * actions branch on it.
     */
    private String caption = null;

    /**
     * Private-account dialog, kept so that dismissPrivateDialog can close it. Each
     * showPrivateDialog call replaces it.
     */
    private Dialog dialog;

    /**
     * Messages carry no payload, so the worker thread leaves the value here and code 5 reads it;
     * code 6 reads currentProgress the same way. Each handler reads the value current when the
     * message is handled, so quick updates show only the latest.
     */
    private int maxProgress = 0;
    private int currentProgress = 0;
    private ProgressBar progressRound;

    /**
     * Host hook fired by the animated ad image; while it is null, tapping the image does nothing.
     */
    private ClickCallback callback;

    private Context themeContext = null;

    /**
     * Bound to the main looper so that every view change requested from a parser thread runs on
     * the UI thread. Codes: 0 starts progress, 1 hides it, 2 shows the result, 3 scrolls, 4 is a
     * generic error, 5 and 6 set max and progress, 7 to 10 are failures.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Resets to 0 of 100 until onStatus sends code 5 with the real maximum; the
                    // layout then fades in over 2000 ms and the round spinner is shown.
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    progressLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                    fadeIn.setDuration(2000L);
                    fadeIn.setFillAfter(false);
                    progressLayout.startAnimation(fadeIn);
                    progressRound.setVisibility(View.VISIBLE);
                    break;
                // Hides both indicators; onDownloadClick sends this when the link matches no known
                // pattern.
                case 1:
                    progressRound.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                    break;
                // The account and count are read at handling time, not sent time. If showing the
                // result throws, the spinner is still hidden so it does not stay on screen.
                case 2:
                    try {
                        showDownloadResult(accountNumber, mediaNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressRound.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    scrollView.smoothScrollTo(0, scrollY);
                    break;
                // Restores the link colour, hides the spinner and shows a generic error toast. The
                // linear progress layout stays as it is.
                case 4:
                    progressRound.setVisibility(View.INVISIBLE);
                    pathEditText.setTextColor(getResources().getColor(R.color.black));
                    Toast.makeText(context, R.string.EXCEPTION, Toast.LENGTH_SHORT).show();
                    break;
                // Applies the total that onStatus stored in maxProgress.
                case 5:
                    progressBar.setMax(maxProgress);
                    break;
                // Applies the value that the listener's setProgress stored in currentProgress.
                case 6:
                    progressBar.setProgress(currentProgress);
                    break;
                case 7:
                    // failureCount counts failures across codes 7 to 10. At exactly 3 the error dialog
                    // opens, and showErrorDialog sets the count back to 0. The dialog therefore
                    // appears on every third failure: failures 1 and 2 only toast, failure 3 also
                    // shows the dialog.
                    MediaDownloaderApplication.failureCount++;
                    progressRound.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                    pathEditText.setTextColor(getResources().getColor(R.color.black));
                    if (MediaDownloaderApplication.failureCount == 3) {
                        showErrorDialog();
                    }
                    Toast.makeText(context, R.string.reDownload, Toast.LENGTH_SHORT).show();
                    break;
                // Same steps and toast as code 7, including the shared failure count.
                case 8:
                    MediaDownloaderApplication.failureCount++;
                    progressRound.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                    pathEditText.setTextColor(getResources().getColor(R.color.black));

                    if (MediaDownloaderApplication.failureCount == 3) {
                        showErrorDialog();
                    }
                    Toast.makeText(context, R.string.reDownload, Toast.LENGTH_SHORT).show();
                    break;
                // Sent by downloadInstagram's onParseFailed; same count and dialog rule as code 7,
                // but toasts no_topic instead of reDownload.
                case 9:
                    pathEditText.setTextColor(getResources().getColor(R.color.black));
                    MediaDownloaderApplication.failureCount++;
                    progressRound.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                    if (MediaDownloaderApplication.failureCount == 3) {
                        showErrorDialog();
                    }
                    Toast.makeText(context, R.string.no_topic, Toast.LENGTH_SHORT).show();
                    break;
                // Sent for a private account. The private dialog opens on every such failure, the
                // error dialog also opens when the count reaches 3, and no toast is shown.
                case 10:
                    pathEditText.setTextColor(getResources().getColor(R.color.black));
                    MediaDownloaderApplication.failureCount++;
                    progressRound.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                    showPrivateDialog();
                    if (MediaDownloaderApplication.failureCount == 3) {
                        showErrorDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Menu item whose check mark mirrors silentMode.txt when either popup is built.
     */
    private int silentModeItemId = R.id.music;

    /**
     * Created on first use by sendDelayedMessage.
     */
    private DelayHandler delayHandler;
    /**
     * Bound to the looper of the thread that first builds it, which is the main thread when
     * toggleTheme runs from a menu click. Code 513 opens AnimatorActivity with the zoom
     * transition; 323 and other codes do nothing.
     */
    private class DelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 513:
                    Intent intent = new Intent();
                    intent.setClass(context, AnimatorActivity.class);
                    activity.overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                    startActivity(intent);
                    break;
                case 323:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inflates the layout, applies the shared typeface, caches the views and hides the result
     * areas until a download finishes. It then builds the DAO, wires the clicks, schedules the
     * rating check one second later and starts the file-rename thread.
     */
    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.down_fragment, null);
        TextView download_TV = view.findViewById(R.id.title_download);
        download_TV.setTypeface(MediaDownloaderApplication.typeface);
        TextView step1 = view.findViewById(R.id.tv_step1);
        step1.setTypeface(MediaDownloaderApplication.typeface);
        TextView step2 = view.findViewById(R.id.tv_step2);
        step2.setTypeface(MediaDownloaderApplication.typeface);
        TextView step3 = view.findViewById(R.id.tv_step3);
        step3.setTypeface(MediaDownloaderApplication.typeface);
        TextView step4 = view.findViewById(R.id.tv_step4);
        step4.setTypeface(MediaDownloaderApplication.typeface);

        adImage = view.findViewById(R.id.iv_ad);
        // The cast needs the image in the layout to be an AnimationDrawable; setOneShot(false)
        // keeps it looping.
        AnimationDrawable animation = (AnimationDrawable) adImage.getDrawable();
        animation.start();
        animation.setOneShot(false);

        adImage.setOnClickListener(this::onAdClick);

        pathEditText = view.findViewById(R.id.et_path);

        // The link starts in the night-popup colour; a download click sets it to black, and
        // failures set it to black again.
        pathEditText.setTextColor(getResources().getColor(R.color.popupwindow_background_night));
        pathEditText.setTypeface(MediaDownloaderApplication.typeface);

        downloadButton = view.findViewById(R.id.bt_down);

        settingButton = view.findViewById(R.id.iv_setting);

        userTextLayout = view.findViewById(R.id.rl_user_text);
        userContentMeasureText = view.findViewById(R.id.tv_user_content_test);

        userContentText = view.findViewById(R.id.tv_user_content);
        userContentText.setTypeface(MediaDownloaderApplication.typeface);

        hiddenLayout = view.findViewById(R.id.rl_sss);
        // The share and repost row stays hidden until showDownloadResult makes it visible.
        hiddenLayout.setVisibility(View.GONE);

        shareButton = view.findViewById(R.id.bt_share);
        sendButton = view.findViewById(R.id.bt_send);
        skipButton = view.findViewById(R.id.bt_skip);
        copyTagsButton = view.findViewById(R.id.bt_copy_tags);
        copyAllButton = view.findViewById(R.id.bt_copy_all);
        // The link-share button is hidden below KitKat, the same level at which the notification
        // omits its preview image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            skipButton.setVisibility(View.GONE);
        }

        iconImage = view.findViewById(R.id.iv_icon);

        scrollView = view.findViewById(R.id.sv_scroll);
        homeUsername = view.findViewById(R.id.home_username);
        homeUserImage = view.findViewById(R.id.home_userimg);
        homeImage = view.findViewById(R.id.home_img);

        homeStepLayout = view.findViewById(R.id.rl_home_step);
        RelativeLayout autoSettingHintLayout = new RelativeLayout(getActivity());

        ImageView image4 = view.findViewById(R.id.iv_dowb_step1);
        ImageView image5 = view.findViewById(R.id.iv_dowb_step2);
        ImageView image6 = view.findViewById(R.id.iv_dowb_step3);
        ImageView image7 = view.findViewById(R.id.iv_dowb_step4);

        homeImageLayout = view.findViewById(R.id.rl_home_img);
        homeUserLayout = view.findViewById(R.id.rl_home_user);

        // The preview and user areas show only after a result, so before that only the help steps
        // and input are visible.
        homeImageLayout.setVisibility(View.GONE);
        homeUserLayout.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.pb);

        progressLayout = view.findViewById(R.id.rl_pb);

        progressRound = view.findViewById(R.id.pb_round);

        // The DAO must exist before the rename thread starts, or that thread skips every database
        // update and rename.
        historyDb = new InstagramFileDao();

        setupHook();

        bindClickListeners(view);

        scheduleAssessPrompt();

        new Thread(this::renameLegacyFiles).start();

        return view;
    }

    /**
     * Wires each control to its action. bt_skip shares the link text, the instagram view launches
     * the app, and the preview opens the full list.
     */
    private void bindClickListeners(View view) {
        View skipHomeButton = view.findViewById(R.id.instagram);
        skipHomeButton.setOnClickListener(this::launchInstagram);
        userContentText.setOnClickListener(this::toggleTextLines);
        downloadButton.setOnClickListener(this::onDownloadClick);
        homeUserLayout.setOnClickListener(this::openInstagram);
        homeImage.setOnClickListener(this::openListActivity);
        skipButton.setOnClickListener(this::shareLink);
        shareButton.setOnClickListener(this::shareFile);
        sendButton.setOnClickListener(this::repostMedia);
        copyTagsButton.setOnClickListener(this::copyTags);
        copyAllButton.setOnClickListener(this::copyAllText);
        settingButton.setOnClickListener(this::showSettingsMenu);
    }

    private void setupHook() {
    }

    /**
     * Any exception while starting the app's launch intent, for example when that package cannot
     * be launched, opens the dialog that offers the store link instead.
     */
    private void launchInstagram(View view) {
        MediaUtils.noOp(MediaUtils.mainActivityName, "click skip Instagram");
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(MediaUtils.instagramPackage));
        } catch (Exception e) {
            showInstagramMissingDialog(R.string.instagram_not_installed,
                    R.string.install_instagram,
                    R.string.instagram_close,
                    R.string.instagram_install,
                    MediaUtils.playStoreUrl);
        }
    }

    /**
     * Delegates to the host through callback, if one is set.
     */
    private void onAdClick(View view) {
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Saves the field's text as MainActivity.sharedText, writes it to info.txt and the clipboard,
     * and then routes it by pattern. Each matching branch resets InstagramPageParser.resourceCount
     * to 0 before its download starts.
     */
    private void onDownloadClick(View view) {
        MainActivity.sharedText = pathEditText.getText().toString();
        pathEditText.setTextColor(Color.BLACK);
        try {
            // A failed file or clipboard write is only logged; routing still goes ahead with the
            // text.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(MainActivity.filesDir, "info.txt"));
            fileOutputStream.write(MainActivity.sharedText.getBytes());
            fileOutputStream.close();
            MainActivity.clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", MainActivity.sharedText));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checks run in order and the first match wins. A link containing both "facebook.com/" and
        // a post pattern goes to downloadFacebook, and "source=ig_profile" is tested before the
        // general post test.
        if (MediaUtils.isInstagramTvUrl(MainActivity.sharedText)) {
            pathEditText.setText(MainActivity.sharedText);
            InstagramPageParser.resourceCount = 0;
            CrashLogger.writeCrashLog("下载页面-进入IGTV方法");
            downloadIgtv(MainActivity.sharedText);
        } else if (MainActivity.sharedText.contains("facebook.com/")) {
            pathEditText.setText(MainActivity.sharedText);
            InstagramPageParser.resourceCount = 0;
            CrashLogger.writeCrashLog("下载页面-进入推送方法");
            downloadFacebook(MainActivity.sharedText);
        } else if (MainActivity.sharedText.contains("instagram.com/s/")) {
            pathEditText.setText(MainActivity.sharedText);
            InstagramPageParser.resourceCount = 0;
            CrashLogger.writeCrashLog("下载页面-进入推送方法");
            downloadWebPage(MainActivity.sharedText);
        } else if (MainActivity.sharedText.contains("source=ig_profile")) {
            pathEditText.setText(MainActivity.sharedText);
            InstagramPageParser.resourceCount = 0;
            CrashLogger.writeCrashLog("下载页面-进入个人主页方法");
            downloadProfile(MainActivity.sharedText);
        } else if (MainActivity.sharedText.contains("com/stories")) {
            pathEditText.setText(MainActivity.sharedText);
            CrashLogger.writeCrashLog("下载页面-进入网页方法");
            InstagramPageParser.resourceCount = 0;
            downloadWebPage(MainActivity.sharedText);
        } else if (MediaUtils.isInstagramPostUrl(MainActivity.sharedText)) {
            // An OutOfMemoryError while starting the post download is swallowed, so nothing else
            // happens on screen for that click.
            try {
                pathEditText.setText(MainActivity.sharedText);
                InstagramPageParser.resourceCount = 0;
                CrashLogger.writeCrashLog("下载页面-进入Instagram方法");
                downloadInstagram(MainActivity.sharedText);
            } catch (OutOfMemoryError ignored) {
            }
        } else if (MediaUtils.isInstagramProfileUrl(MainActivity.sharedText)) {
            pathEditText.setText(MainActivity.sharedText);
            InstagramPageParser.resourceCount = 0;
            CrashLogger.writeCrashLog("下载页面-进入个人主页方法");
            downloadProfile(MainActivity.sharedText);
        } else {
            pathEditText.setTextColor(getResources().getColor(R.color.black));
            uiHandler.sendEmptyMessage(1);
            Toast.makeText(context, R.string.no_is, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alternates the caption between two lines and the full line count of the hidden measuring
     * view; nothing happens when that view has no text.
     */
    private void toggleTextLines(View view) {
        if (userContentMeasureText.getText() != null && userContentMeasureText.getText() != "") {
            if (textExpanded) {
                userContentText.setLines(2);
                textExpanded = false;
            } else {
                userContentText.setLines(userContentMeasureText.getLineCount());
                textExpanded = true;
            }
        }
    }

    /**
     * Builds a profile URL from the shown username and limits the view intent to the app's
     * package. A failure, such as the app being absent, is only logged.
     */
    private void openInstagram(View view) {
        try {
            String username = homeUsername.getText().toString().trim();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MediaUtils.instagramUrl + username));
            intent.setPackage(MediaUtils.instagramPackage);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper on first use and reuses it after that.
     */
    private ShareHelper getShareHelper() {
        if (shareHelper != null) {
            return shareHelper;
        } else {
            shareHelper = new ShareHelper();
            return shareHelper;
        }
    }

    /**
     * Reposts the first stored file for the account, preferring the image over the video. The
     * caption version is used whenever a caption is set. Nothing happens until a result has set
     * localFilePath.
     */
    private void repostMedia(View view) {
        try {
            // Takes the first stored item for the account from the last result; with no items
            // nothing happens.
            List<InstaGramItem> items = historyDb.listFilesByAccount(accountNumber);
            if (items.size() > 0) {
                InstaGramItem fileItem = items.get(0);
                if (caption != null) {
                    if (localFilePath == null) {
                        return;
                    }
                    // The image path wins when present; otherwise the video path is used.
                    // shareFile uses the same rule.
                    if (fileItem.getImgPath() != null) {
                        getShareHelper().repostImageWithCaption(
                                context,
                                MediaUtils.resolveFilePath(fileItem.getImgPath()),
                                accountNumber,
                                caption
                        );
                    } else {
                        getShareHelper().repostVideoWithCaption(
                                context,
                                MediaUtils.resolveFilePath(fileItem.getVideoPath()),
                                accountNumber,
                                caption
                        );
                    }
                } else {
                    //没有标题
                    if (localFilePath == null) {
                        return;
                    }
                    if (fileItem.getImgPath() != null) {
                        getShareHelper().repostImage(context, MediaUtils.resolveFilePath(fileItem.getImgPath()), accountNumber);
                    } else {
                        getShareHelper().repostVideo(context, MediaUtils.resolveFilePath(fileItem.getVideoPath()), accountNumber);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full list for the last result, passing the account and count under "accountNumber"
     * and "number"; before the first result it does nothing.
     */
    private void openListActivity(View view) {
        if (accountNumber != null) {
            Intent intent = new Intent();
            intent.setClass(context, ListShowActivity.class);
            intent.putExtra("accountNumber", accountNumber);
            intent.putExtra("number", mediaNumber);
            context.startActivity(intent);
        }
    }

    /**
     * Shares the text of the link field, not a file, and only once a result has set localFilePath.
     */
    private void shareLink(View view) {
        String shareUrl = pathEditText.getText().toString();
        if (localFilePath != null) {
            getShareHelper().shareLink(context, shareUrl);
        }
    }

    /**
     * Shares the first stored file for the account, as image or video by the same rule as
     * repostMedia; an empty list does nothing.
     */
    private void shareFile(View view) {
        if (localFilePath != null) {
            List<InstaGramItem> items = historyDb.listFilesByAccount(accountNumber);
            if (items.size() <= 0) return;
            if (items.get(0).getImgPath() != null) {
                String imagePath = items.get(0).getImgPath();
                getShareHelper().shareImageFile(context, MediaUtils.resolveFilePath(imagePath));
            } else {
                String videoPath = items.get(0).getVideoPath();
                getShareHelper().shareVideoFile(context, MediaUtils.resolveFilePath(videoPath));
            }
        }
    }

    /**
     * Collects every hashtag in the caption and copies them joined. Example: "Nice #sun
     * day\n#beach" becomes "Nice #sun day #beach " after the trailing space and the newline steps,
     * and the lazy pattern matches "#sun " and "#beach ", giving "#sun #beach ".
     */
    private void copyTags(View view) {
        String tags = "";
        try {
            MediaUtils.noOp(MediaUtils.findTabName, "copy Tags");
            if (caption != null) {
                // The added space lets a tag at the very end still match the pattern, which needs
                // a space after each tag.
                String string = caption + " ";
                // Putting a space before each newline and then dropping the newline ends a tag
                // that stood at the end of a line with a space.
                string = string.replace("\n", " \n");
                string = string.replaceAll("\n", "");
                Pattern pattern = Pattern.compile("#(.*?) ");
                Matcher matcher = pattern.matcher(string);
                while (matcher.find()) {
                    tags = tags + matcher.group();
                }
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", tags);
                clipboard.setPrimaryClip(clip);
                String text = getResources().getText(R.string.download_copy_tags) + "\n" + tags;
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole caption and confirms with a toast; with no caption nothing is copied.
     */
    private void copyAllText(View view) {
        try {
            MediaUtils.noOp(MediaUtils.findTabName, "copy All");
            if (caption != null) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", caption);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, R.string.download_copy_all, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the help steps again and posts code 3 so the scroll view moves to them.
     */
    private void showHelp() {
        homeStepLayout.setVisibility(View.VISIBLE);
        int MSG_SCROLL = 3;
        uiHandler.sendEmptyMessage(MSG_SCROLL);
    }

    /**
     * Shows the Like rating dialog; its callback opens the feedback email.
     */
    private void showStarsDialog() {
        RateDialog rateDialog = new RateDialog(context, RateDialog.RateType.Like, () -> {
            onStarsFeedback();
        });
        rateDialog.show();
    }

    /**
     * Toggles silent mode in silentMode.txt. When the first line is "1", it writes "2" and toasts
     * closeSilent; anything else, including a missing or empty file, writes "1" and toasts
     * openSilent. Rewriting the file replaces the old value.
     */
    private void toggleSilentMode(Context context) {
        try {
            File file = new File(MainActivity.filesDir, "silentMode.txt");
            BufferedReader bufferedReader = null;
            InputStream inputStream = null;
            String silentMode = null;

            if (file.exists() && file.length() > 0) {
                inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                silentMode = bufferedReader.readLine();
                bufferedReader.close();
            }

            if (silentMode != null && "1".equals(silentMode)) {
                Toast.makeText(context, R.string.closeSilent, Toast.LENGTH_SHORT).show();
                FileOutputStream fileOutputStream = new FileOutputStream(new File(MainActivity.filesDir, "silentMode.txt"));
                fileOutputStream.write("2".getBytes());
                fileOutputStream.close();
            } else {
                Toast.makeText(context, R.string.openSilent, Toast.LENGTH_SHORT).show();
                FileOutputStream fileOutputStream = new FileOutputStream(new File(MainActivity.filesDir, "silentMode.txt"));
                fileOutputStream.write("1".getBytes());
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the post parser on a new thread. Code 0 is posted before the parse starts, and listener
     * calls only store fields and post codes. In this variant onPrivateAccount and onParseFailed
     * post nothing, so only onCancel or an exception reaches failure code 7.
     */
    private void downloadFacebook(String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InstagramPageParser parser = new InstagramPageParser(activity);
                    uiHandler.sendEmptyMessage(0);
                    parser.setListener(new DownloadListener() {
                        @Override
                        public void setProgress(int progress) {
                            currentProgress = progress;
                            int mSetProgress = 6;
                            uiHandler.sendEmptyMessage(mSetProgress);
                        }

                        @Override
                        public void onResult(String username, String count) {
                            accountNumber = username;
                            mediaNumber = count;
                            int showDownload = 2;
                            uiHandler.sendEmptyMessage(showDownload);
                        }

                        @Override
                        public void onStatus(int count) {
                            maxProgress = count;
                            int mSetMax = 5;
                            uiHandler.sendEmptyMessage(mSetMax);
                        }

                        @Override
                        public void onPrivateAccount() {
                        }

                        @Override
                        public void onParseFailed() {
                        }

                        @Override
                        public void onCancel() {
                            uiHandler.sendEmptyMessage(7);
                        }
                    });
                    // Blocks this worker thread, not the UI; the listener drives the progress and
                    // the result.
                    parser.parsePostUrl(url, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    /**
     * Same flow as downloadFacebook but calls parseReelUrl. Only onCancel or an exception reaches
     * failure code 7.
     */
    private void downloadIgtv(String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InstagramPageParser instagramPageParser = new InstagramPageParser(activity);
                    uiHandler.sendEmptyMessage(0);
                    instagramPageParser.setListener(new DownloadListener() {
                        @Override
                        public void setProgress(int i) {
                            currentProgress = i;
                            int MSG_SETPROGRESS = 6;
                            uiHandler.sendEmptyMessage(MSG_SETPROGRESS);
                        }

                        @Override
                        public void onResult(String username, String count) {
                            accountNumber = username;
                            mediaNumber = count;
                            int MSG_SHOWDOWNLOADRESULT = 2;
                            uiHandler.sendEmptyMessage(MSG_SHOWDOWNLOADRESULT);
                        }

                        @Override
                        public void onStatus(int i) {
                            maxProgress = i;
                            int MSG_SETMAX = 5;
                            uiHandler.sendEmptyMessage(MSG_SETMAX);
                        }

                        @Override
                        public void onPrivateAccount() {
                        }

                        @Override
                        public void onParseFailed() {
                        }

                        @Override
                        public void onCancel() {
                            uiHandler.sendEmptyMessage(7);
                        }
                    });
                    instagramPageParser.parseReelUrl(url, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    /**
     * Runs downloadUrl on a new thread, since that method does its parsing on the caller's thread.
     */
    private void downloadWebPage(final String url) {
        new Thread(() -> downloadUrl(url)).start();
    }

    /**
     * Same flow as downloadFacebook but calls parseProfilePage.
     */
    private void downloadProfile(String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InstagramPageParser instagramPageParser = new InstagramPageParser(activity);
                    uiHandler.sendEmptyMessage(0);
                    instagramPageParser.setListener(new DownloadListener() {
                        @Override
                        public void setProgress(int i) {
                            currentProgress = i;
                            int MSG_SETPROGRESS = 6;
                            uiHandler.sendEmptyMessage(MSG_SETPROGRESS);
                        }

                        @Override
                        public void onResult(String username, String count) {
                            accountNumber = username;
                            mediaNumber = count;
                            int MSG_SHOWDOWNLOADRESULT = 2;
                            uiHandler.sendEmptyMessage(MSG_SHOWDOWNLOADRESULT);
                        }

                        @Override
                        public void onStatus(int i) {
                            maxProgress = i;
                            int MSG_SETMAX = 5;
                            uiHandler.sendEmptyMessage(MSG_SETMAX);
                        }

                        @Override
                        public void onPrivateAccount() {
                        }

                        @Override
                        public void onParseFailed() {
                        }

                        @Override
                        public void onCancel() {
                            uiHandler.sendEmptyMessage(7);
                        }
                    });
                    instagramPageParser.parseProfilePage(url, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    /**
     * Posts a delayed code to the lazily built DelayHandler. The first call must come from a
     * thread with a looper, because the handler binds to that thread.
     */
    private void sendDelayedMessage(int msg, long time) {
        if (delayHandler == null) {
            delayHandler = new DelayHandler();
        }
        delayHandler.sendEmptyMessageDelayed(msg, time);
    }

    /**
     * The only variant that maps onPrivateAccount to 10 (private-account dialog) and onParseFailed
     * to 9 (no-topic toast).
     */
    private void downloadInstagram(String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InstagramPageParser instagramPageParser = new InstagramPageParser(activity);
                    uiHandler.sendEmptyMessage(0);
                    instagramPageParser.setListener(new DownloadListener() {
                        @Override
                        public void setProgress(int i) {
                            currentProgress = i;
                            int MSG_SETPROGRESS = 6;
                            uiHandler.sendEmptyMessage(MSG_SETPROGRESS);
                        }

                        @Override
                        public void onResult(String username, String count) {
                            accountNumber = username;
                            mediaNumber = count;
                            int MSG_SHOWDOWNLOADRESULT = 2;
                            uiHandler.sendEmptyMessage(MSG_SHOWDOWNLOADRESULT);
                        }

                        @Override
                        public void onStatus(int i) {
                            maxProgress = i;
                            int MSG_SETMAX = 5;
                            uiHandler.sendEmptyMessage(MSG_SETMAX);
                        }

                        @Override
                        public void onPrivateAccount() {
                            int MSG_PRIVATE = 10;
                            uiHandler.sendEmptyMessage(MSG_PRIVATE);
                        }

                        @Override
                        public void onParseFailed() {
                            uiHandler.sendEmptyMessage(9);
                        }

                        @Override
                        public void onCancel() {
                            uiHandler.sendEmptyMessage(7);
                        }
                    });
                    // The general post entry; its listener is the one whose private and
                    // parse-failure calls reach codes 10 and 9.
                    instagramPageParser.parseUrl(url, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    /**
     * Runs on a background thread started from createContentView. It acts only when the folder
     * lists more than one entry, and only on names containing ".com" and "mp4". Each such name is
     * cut before its first "mp4" and "mp4" is added back, for example "abc.mp4.com" becomes
     * "abc.mp4".
     */
    private void renameLegacyFiles() {
        try {
            File folder = new File(MediaUtils.getDownloadDir(context) + "/mediaDownloader");
            String[] fileList = folder.list();
            // Throws, and is caught and logged, when the folder cannot be listed, because list()
            // then gives null.
            if (fileList.length > 1) {
                for (String fileName : fileList) {
                    if (fileName.contains(".com") && fileName.contains("mp4")) {
                        File videoFile = new File(MediaUtils.getDownloadDir(context) + "/mediaDownloader/" + fileName);
                        String newFileName = fileName.substring(0, fileName.indexOf("mp4"));

                        if (historyDb != null) {
                            // The database row is looked up by the old relative path and repointed
                            // before the file on disk is renamed, so both use the same
                            // "/mediaDownloader/" form.
                            int id = historyDb.getIdByVideoPath("/mediaDownloader/" + fileName);
                            String newPath = "/mediaDownloader/" + newFileName + "mp4";
                            historyDb.refreshVideoPath(id, newPath);
                            videoFile.renameTo(new File(MediaUtils.getDownloadDir(context) + "/mediaDownloader/" + newFileName + "mp4"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the theme index and saves it to theme.txt, then starts the animator screen 500 ms
     * later. The new index depends on the stored file only when it is empty or missing: no stored
     * line, or a current index of 0, gives 1; otherwise it gives 0. Example: file "1" with index 1
     * gives 0.
     */
    private void toggleTheme() {
        try {
            File themeFile = new File(MainActivity.filesDir, "theme.txt");
            BufferedReader themeReader = null;
            InputStream themeStream = null;
            String themeLine = null;

            if (themeFile.exists() && themeFile.length() > 0) {
                themeStream = new FileInputStream(themeFile);
                InputStreamReader themeStreamReader = new InputStreamReader(themeStream);
                themeReader = new BufferedReader(themeStreamReader);
                themeLine = themeReader.readLine();
            }

            if (themeStream != null) {
                themeStream.close();
                themeReader.close();
            }

            int THEME_INDEX_NIGHT = 1;
            int THEME_INDEX_DAY = 0;

            // The choice uses the in-memory index, not the stored line. Only a missing or empty
            // file forces night (1).
            if (themeLine == null || MediaDownloaderApplication.themeIndex == THEME_INDEX_DAY) {
                MediaDownloaderApplication.themeIndex = THEME_INDEX_NIGHT;
            } else {
                MediaDownloaderApplication.themeIndex = THEME_INDEX_DAY;
            }

            FileOutputStream themeOutputStream = new FileOutputStream(new File(MainActivity.filesDir, "theme.txt"));
            String themeIndexStr = String.valueOf(MediaDownloaderApplication.themeIndex);
            themeOutputStream.write(themeIndexStr.getBytes());
            themeOutputStream.close();

            Log.i("psd:", themeIndexStr);

            int MSG_DELAY_ANIMATOR = 513;
            long DELAY_TIME = 500;
            // Delivered on the main thread by DelayHandler as code 513, which opens
            // AnimatorActivity with the zoom transition.
            sendDelayedMessage(MSG_DELAY_ANIMATOR, DELAY_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for code 2. It reveals the result areas, toasts completion, then
     * loads the recent files for the account and count. It fills in the avatar, caption, preview
     * and type icon, posts the notification, and hides the spinner.
     */
    private void showDownloadResult(String accountNumber, String mediaNumber) {
        // Its return value is not used; the avatar path is read again further down.
        historyDb.getUserImgPath(accountNumber);
        progressLayout.setVisibility(View.INVISIBLE);
        iconImage.setVisibility(View.VISIBLE);
        hiddenLayout.setVisibility(View.VISIBLE);
        userTextLayout.setVisibility(View.VISIBLE);
        homeImageLayout.setVisibility(View.VISIBLE);
        homeUserLayout.setVisibility(View.VISIBLE);
        homeStepLayout.setVisibility(View.GONE);
        homeUsername.setText(accountNumber);
        Toast.makeText(context,  R.string.download_complete, Toast.LENGTH_LONG).show();
        try {
            List<InstaGramItem> list = historyDb.listRecentFiles(accountNumber, String.valueOf(mediaNumber));

            // Cleared first, so a null list leaves the share and repost actions disabled until a
            // later result.
            localFilePath = null;

            // A null list skips everything below, including the notification, so the spinner stays
            // until another code hides it.
            if (list != null) {
                // The first item's image path is preferred; the video path is used only when there
                // is no image path.
                localFilePath = list.get(0).getImgPath() != null
                        ? MediaUtils.resolveFilePath(list.get(0).getImgPath())
                        : MediaUtils.resolveFilePath(list.get(0).getVideoPath());


                try {
                    // Replaces the static DAO with a new instance; other code reading historyDb
                    // gets this one from now on.
                    historyDb = new InstagramFileDao();
                    String userImgPath = historyDb.getUserImgPath(accountNumber);
                    if (userImgPath != null) {
                        // Loads the saved avatar from the app's files directory, cropped to a
                        // circle, with the placeholder shown if loading fails.
                        Glide.with(context)
                                .load(Uri.fromFile(new File(
                                        context.getApplicationContext().getFilesDir() + userImgPath)))
                                .error(R.mipmap.history_userimg)
                                .transform(new CircleCropTransform(context))
                                .into(homeUserImage);
                    } else {
                        Glide.with(context)
                                .load(R.mipmap.history_userimg)
                                .into(homeUserImage);
                    }
                } catch (Exception ex) {
                    Glide.with(context)
                            .load(R.mipmap.history_userimg)
                            .into(homeUserImage);
                    ex.printStackTrace();
                }

                // The caption is everything after the first "@@" in the stored down path. Example:
                // "x@@Nice day #sun" gives "Nice day #sun". Without "@@", the caption is cleared and
                // the caption view and both copy buttons are hidden.
                if (list.get(0).getDownPath() != null) {
                    String description = list.get(0).getDownPath();
                    if (description.contains("@@")) {
                        caption = description.substring(description.indexOf("@@") + 2);
                        userContentMeasureText.setText(caption);
                        userContentText.setLines(2);
                        userContentText.setText(caption);
                        userContentText.setVisibility(View.VISIBLE);
                        if (!caption.contains("#")) {
                            copyAllButton.setVisibility(View.VISIBLE);
                            copyTagsButton.setVisibility(View.GONE);
                        } else {
                            copyAllButton.setVisibility(View.VISIBLE);
                            copyTagsButton.setVisibility(View.VISIBLE);
                        }

                    } else {
                        copyTagsButton.setVisibility(View.GONE);
                        copyAllButton.setVisibility(View.GONE);
                        userContentText.setVisibility(View.GONE);
                        caption = null;
                    }
                } else {
                    copyTagsButton.setVisibility(View.GONE);
                    copyAllButton.setVisibility(View.GONE);
                    userContentText.setVisibility(View.GONE);
                    caption = null;
                }

                // Text after the last dot. Example: ".../a.jpg" gives "jpg", which loads the file
                // as an image on white and hides the type icon. Any other extension is shown with
                // the video icon.
                String extension = localFilePath.substring(localFilePath.lastIndexOf(".") + 1);
                if ("jpg".equals(extension)) {
                    homeImage.setBackgroundColor(Color.WHITE);
                    Glide.with(context)
                            .load(Uri.fromFile(new File(localFilePath)))
                            .into(homeImage);
                    iconImage.setVisibility(View.GONE);
                } else {
                    iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_video));
                    // Non-jpg files are handed to Glide by path to draw a preview.
                    RequestBuilder<Drawable> fullRequest = Glide.with(context).load(localFilePath);
                    fullRequest.thumbnail(0.1f);
                    fullRequest.into(homeImage);

                }

                // A count above 1 overrides the icon with the multi-image one, for example "3". A
                // non-numeric count throws, so the notification is skipped and the outer catch
                // hides the spinner.
                if (Integer.parseInt(mediaNumber) > 1) {
                    iconImage.setVisibility(View.VISIBLE);
                    iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_image));
                }

                // Posts the completion notification, which uses localFilePath for its preview and
                // so must come after that field is set.
                showDownloadNotification();
                progressRound.setVisibility(View.INVISIBLE);

                MediaUtils.noOp(MediaUtils.mainActivityName, "Download images number");
                MainActivity.myImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressRound.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callback for the rating dialog opened from settings; it opens the feedback email.
     */
    private void onStarsFeedback() {
        sendFeedbackEmail();
    }

    /**
     * Callback for the rating dialog opened by showRatePrompt.
     */
    private void openFeedbackEmail() {
        sendFeedbackEmail();
    }

    /**
     * Opens the locked-album screen with an int extra "password" of 1.
     */
    private void openUnlockActivity() {
        Intent intent = new Intent();
        intent.setClass(context, UnlockActivity.class);
        intent.putExtra("password", 1);
        startActivity(intent);
    }

    /**
     * Counts screen creations in assess.txt and shows the rating dialog once. No file reads as 1,
     * which is below 2, so 2 is written. At 2 the dialog shows and 3 is written. At 3 or more it
     * returns without writing. A non-numeric line throws and is only logged.
     */
    private void showRatePrompt() {
        try {
            File file = new File(MainActivity.filesDir, "assess.txt");
            BufferedReader bufferedReader = null;
            InputStream inputStream = null;

            int maxAttempts = 2;
            String s = null;
            if ((file.exists()) && (file.length() > 0)) {
                inputStream = new FileInputStream(file);
                InputStreamReader mFileInputstreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(mFileInputstreamReader);
                s = bufferedReader.readLine();
                bufferedReader.close();
            }

            int mAssess = s == null ? 1 : Integer.parseInt(s);
            FileOutputStream outputStream;
            if (mAssess == maxAttempts) {
                RateDialog dialog = new RateDialog(context, RateDialog.RateType.Like, this::openFeedbackEmail);
                dialog.show();
                outputStream = new FileOutputStream(new File(MainActivity.filesDir, "assess.txt"));
                mAssess++;
                outputStream.write(Integer.valueOf(mAssess).toString().getBytes());
            } else if (mAssess < maxAttempts) {
                outputStream = new FileOutputStream(new File(MainActivity.filesDir, "assess.txt"));
                mAssess++;
                outputStream.write(Integer.valueOf(mAssess).toString().getBytes());
            } else {
                return;
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the rating check one second after the view is built, on the main thread.
     */
    private void scheduleAssessPrompt() {
        Handler assessHandler = new Handler(Looper.getMainLooper());
        int ASSESS_DELAY_MS = 1000;
        assessHandler.postDelayed(this::showRatePrompt, ASSESS_DELAY_MS);
    }

    /**
     * Channels exist only on Android O and later; below that nothing is created.
     */
    private void createChannel(String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Opens a chooser for an email with the feedback address and subject and an empty body; an
     * exception shows the no-email-client toast.
     */
    private void sendFeedbackEmail() {
        try {
            Intent mgmail = new Intent(Intent.ACTION_SEND);
            mgmail.setType("application/octet-stream");
            mgmail.putExtra(Intent.EXTRA_EMAIL, new String[]{MediaUtils.feedbackEmail});
            mgmail.putExtra(Intent.EXTRA_SUBJECT, MediaUtils.feedbackSubject);
            mgmail.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(mgmail, "EMail"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the full menu, including the locked album. Every item id, known or not, returns
     * true, so each click counts as handled.
     */
    private boolean onSettingsItemSelected(Context context, MenuItem item) {
        MediaUtils.noOp(MediaUtils.appFolderName, "Setting");
        switch (item.getItemId()) {
            case R.id.music:
                toggleSilentMode(context);
                return true;
            case R.id.hide_album:
                MediaUtils.noOp(MediaUtils.appFolderName, "Setting Locked Album");
                openUnlockActivity();
                return true;
            case R.id.theme:
                toggleTheme();
                return true;
            case R.id.help:
                MediaUtils.noOp(MediaUtils.appFolderName, "Setting help");
                showHelp();
                return true;
            case R.id.stars:
                MediaUtils.noOp(MediaUtils.appFolderName, "Setting Stars");
                showStarsDialog();
                return true;
            case R.id.feedback:
                MediaUtils.noOp(MediaUtils.appFolderName, "Setting feedback");
                sendFeedbackEmail();
                return true;
            default:
                return true;
        }
    }

    /**
     * Same as onSettingsItemSelected without the locked-album item.
     */
    private boolean onSettingsItemSelectedNoLock(Context context, MenuItem item) {
        MediaUtils.noOp(MediaUtils.appFolderName, "Setting");
        switch (item.getItemId()) {
            case R.id.music:
                toggleSilentMode(context);
                return true;
            case R.id.theme:
                toggleTheme();
                return true;
            case R.id.help:
                MediaUtils.noOp(MediaUtils.appFolderName, "Setting help");
                showHelp();
                return true;
            case R.id.stars:
                MediaUtils.noOp(MediaUtils.appFolderName, "Setting Stars");
                showStarsDialog();
                return true;
            case R.id.feedback:
                MediaUtils.noOp(MediaUtils.appFolderName, "Setting feedback");
                sendFeedbackEmail();
                return true;
            default:
                return true;
        }
    }

    /**
     * Builds the menu that includes the lock item, sets the silent item's check from
     * silentMode.txt ("1" means checked), and shows it. Any failure, such as the silent item not
     * being found, is logged and the menu is not shown.
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenu(Context context, View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            MenuItem item10 = null;
            String format = null;
            FileInputStream fileInputStream = null;
            File file = new File(MainActivity.filesDir, "silentMode.txt");

            if ((!file.exists()) || (file.length() <= 0)) {
                item10 = popupMenu.getMenu().findItem(silentModeItemId);
                item10.setChecked(false);
            } else {
                fileInputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                format = bufferedReader.readLine();
                bufferedReader.close();
                if ("1".equals(format)) {
                    item10 = popupMenu.getMenu().findItem(silentModeItemId);
                    item10.setChecked(true);
                } else {
                    item10 = popupMenu.getMenu().findItem(silentModeItemId);
                    item10.setChecked(false);
                }
            }

            popupMenu.setOnDismissListener(menu -> {
            });

            popupMenu.setOnMenuItemClickListener(menuItem -> onSettingsItemSelected(context, menuItem));

            // Force the popup to show item icons
            try {
                // getDeclaredField looks only at the exact runtime class; if that class has no
                // "mPopup" field, the exception is logged and the menu still shows, without forced
                // icons.
                @SuppressLint("SoonBlockedPrivateApi") Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                Object object = field.get(popupMenu);
                if (object != null) {
                    MenuPopupHelper mensopopup = (MenuPopupHelper) object;
                    mensopopup.setForceShowIcon(true);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showPopupMenu but inflates the menu without the lock item and routes clicks to
     * onSettingsItemSelectedNoLock.
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenuNoLock(Context context, View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup_no_lock, popupMenu.getMenu());
            MenuItem item10 = null;
            String format = null;
            FileInputStream fileInputStream = null;
            File file = new File(MainActivity.filesDir, "silentMode.txt");

            if ((!file.exists()) || (file.length() <= 0)) {
                item10 = popupMenu.getMenu().findItem(silentModeItemId);
                item10.setChecked(false);
            } else {
                fileInputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                format = bufferedReader.readLine();
                bufferedReader.close();
                if ("1".equals(format)) {
                    item10 = popupMenu.getMenu().findItem(silentModeItemId);
                    item10.setChecked(true);
                } else {
                    item10 = popupMenu.getMenu().findItem(silentModeItemId);
                    item10.setChecked(false);
                }
            }

            popupMenu.setOnDismissListener(menu -> {
            });

            popupMenu.setOnMenuItemClickListener(menuItem -> onSettingsItemSelectedNoLock(context, menuItem));

            // Force the popup to show item icons
            try {
                @SuppressLint("SoonBlockedPrivateApi") Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                Object object = field.get(popupMenu);
                if (object != null) {
                    MenuPopupHelper mensopopup = (MenuPopupHelper) object;
                    mensopopup.setForceShowIcon(true);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the menu: when the DAO lists any hidden user images, the menu with the locked album
     * is shown; otherwise the one without it.
     */
    private void showSettingsMenu(View view) {
        if (themeContext == null) {
            themeContext = new ContextThemeWrapper(context, R.style.PopupMenuStyle_night);
        }
        int THEME_ID_NIGHT = 1;
        if (historyDb.listHiddenUserImages().size() > 0) {
            if (MediaDownloaderApplication.themeIndex == THEME_ID_NIGHT) {
            }
            showPopupMenu(context, view);
        } else {
            if (MediaDownloaderApplication.themeIndex == THEME_ID_NIGHT) {
            }
            showPopupMenuNoLock(context, view);
        }
    }

    /**
     * Resets the shared failure count first, so a later failure starts counting from zero again.
     * Then it shows a dialog with the error heading, the HTML-escaped link and the app version.
     */
    private void showErrorDialog() {
        MediaDownloaderApplication.failureCount = 0;
        AlertDialog.Builder promptBuilder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.update_wifi_dialog, null);
        TextView mHeadTextView = contentView.findViewById(R.id.error_url);

        TextView mContentTextView = contentView.findViewById(R.id.error_content);
        mContentTextView.setTypeface(MediaDownloaderApplication.typeface);

        Button confirmButton = contentView.findViewById(R.id.bt_send);
        confirmButton.setTypeface(MediaDownloaderApplication.typeface);

        TextView versionTextView = contentView.findViewById(R.id.tv_version);
        versionTextView.setTypeface(MediaDownloaderApplication.typeface);
        versionTextView.setText("Version:" + MediaDownloaderApplication.appVersion);

        mHeadTextView.setTypeface(MediaDownloaderApplication.typeface);
        // htmlEncode turns characters such as "<" in the link into entities, so fromHtml shows
        // them as text instead of markup.
        String html = "<font color='#F96F73'><big>" +
                context.getResources().getString(R.string.error_url) +
                "</big></font>" +
                TextUtils.htmlEncode(pathEditText.getText().toString());
        mHeadTextView.setText(Html.fromHtml(html));

        MediaUtils.addPressFeedback(confirmButton);

        AlertDialog errorDialog = promptBuilder.create();
        errorDialog.show();
        // Set after show, so the custom view replaces the layout that the dialog installs when it
        // is first shown.
        errorDialog.getWindow().setContentView(contentView);
        // Logs the link as soon as the dialog shows; the confirm button also reports it before
        // dismissing.
        Tracker.logEvent(pathEditText.getText().toString());
        confirmButton.setOnClickListener(view -> {
            Tracker.reportError(pathEditText.getText().toString());
            errorDialog.dismiss();
        });
    }

    /**
     * Runs on the caller's thread, which downloadWebPage supplies. It uses parseProfileUrl and the
     * listener mapping without private or parse-failure codes.
     */
    private void downloadUrl(String url) {
        try {
            InstagramPageParser instagramPageParser = new InstagramPageParser(activity);
            uiHandler.sendEmptyMessage(0);
            instagramPageParser.setListener(new DownloadListener() {
                @Override
                public void setProgress(int i) {
                    currentProgress = i;
                    int MSG_SETPROGRESS = 6;
                    uiHandler.sendEmptyMessage(MSG_SETPROGRESS);
                }

                @Override
                public void onResult(String username, String count) {
                    accountNumber = username;
                    mediaNumber = count;
                    int MSG_SHOWDOWNLOADRESULT = 2;
                    uiHandler.sendEmptyMessage(MSG_SHOWDOWNLOADRESULT);
                }

                @Override
                public void onStatus(int i) {
                    maxProgress = i;
                    int MSG_SETMAX = 5;
                    uiHandler.sendEmptyMessage(MSG_SETMAX);
                }

                @Override
                public void onPrivateAccount() {
                }

                @Override
                public void onParseFailed() {
                }

                @Override
                public void onCancel() {
                    uiHandler.sendEmptyMessage(7);
                }
            });
            instagramPageParser.parseProfileUrl(url, context);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Shows the private-account dialog with the NoBackGroundDialog style, cancelable, and stores
     * it in dialog so the OK view can close it.
     */
    private void showPrivateDialog() {
        try {
            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(context, R.style.NoBackGroundDialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.activity_private, null);
            View okButton = contentView.findViewById(R.id.rl);

            TextView privateTextContent = contentView.findViewById(R.id.tv1);
            privateTextContent.setTypeface(MediaDownloaderApplication.typeface);

            TextView privateUrl = contentView.findViewById(R.id.tv2);
            privateUrl.setTypeface(MediaDownloaderApplication.typeface);

            okButton.setOnClickListener(this::dismissPrivateDialog);

            MediaUtils.addPressFeedback(okButton);

            promptBuilder.setCancelable(true);
            dialog = promptBuilder.create();
            dialog.show();
            dialog.getWindow().setContentView(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog most recently stored by showPrivateDialog.
     */
    private void dismissPrivateDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Opens the URL with a view intent; the positive button of showInstagramMissingDialog uses it
     * for the store link.
     */
    private void openUrl(String url, DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows the app-missing dialog and then restyles it. The message and buttons are styled after
     * show because the dialog's views and buttons are only available once it is shown.
     */
    private void showInstagramMissingDialog(int title,
                                            int message,
                                            int negativeLabel,
                                            int positiveLabel,
                                            final String url) {
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeLabel, (dialog, which) -> {
                })
                .setPositiveButton(positiveLabel, (dialog, which) -> openUrl(url, dialog, which))
                .create();
        alert.show();

        TextView messageTextView = alert.findViewById(android.R.id.message);

        int DEFAULT_TEXT_SIZE = 16;
        messageTextView.setTextSize(DEFAULT_TEXT_SIZE);
        messageTextView.setTextColor(Color.parseColor("#4E4E4E"));

        int textSize = 16;
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(textSize);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));

        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(textSize);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));
        // Restyle the title view through the dialog's internal controller
        try {
            // Reaches the title view through the private controller fields; if any lookup fails,
            // the error is logged and the title keeps its default style.
            @SuppressLint("SoonBlockedPrivateApi")
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alert);

            Field mTitle = null;
            if (mAlertController != null) {
                mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            }
            if (mTitle != null) {
                mTitle.setAccessible(true);
            }
            TextView titleView = (TextView) mTitle.get(mAlertController);
            if(titleView != null) {
                titleView.setTextSize(16);
                titleView.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the completion notification under the fixed id 1, so a new one replaces the previous
     * one. It builds the notification with NotificationCompat and then sets its fields directly: a
     * downsampled large icon, lights, sound unless silent, a launcher intent and a custom view
     * with a preview.
     */
    private void showDownloadNotification() {
        @SuppressLint("WrongConstant") Notification n = null;
        String channelId = "chat";
        NotificationManager manager = null;
        PendingIntent contentIntent = null;
        RemoteViews contentView = null;

        FileInputStream fileInputStream = null;

        int DEFAULT_SAMPLE_SIZE = 3;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uses the same "chat" id that the builder uses below, so on O and later the
                // notification has a channel to post to.
                createChannel("chat", "聊天消息", NotificationManager.IMPORTANCE_HIGH);
            }
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            builder.setContentTitle("Download complete");
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.notification_imagedownloader);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_imagedownloader));
            builder.setAutoCancel(true);

            n = builder.build();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 3 decodes about a third of each side, so a 300 px icon decodes at
            // about 100 px.
            options.inSampleSize = DEFAULT_SAMPLE_SIZE;
            n.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_imagedownloader, options);
            n.tickerText = context.getResources().getString(R.string.notification_success);
            n.when = System.currentTimeMillis();
            n.flags = Notification.FLAG_AUTO_CANCEL;
            n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            n.defaults |= Notification.DEFAULT_LIGHTS;

            // Play the default sound unless silent mode is on
            File file = new File(MainActivity.filesDir, "silentMode.txt");
            // Missing or empty silentMode.txt means sound on; only a first line of "1" turns it
            // off.
            if (!file.exists() || file.length() <= 0) {
                n.defaults |= Notification.DEFAULT_SOUND;
            } else {
                fileInputStream = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fileInputStream);
                BufferedReader br = new BufferedReader(isr);
                String silent = br.readLine();
                br.close();
                if (!"1".equals(silent)) {
                    n.defaults |= Notification.DEFAULT_SOUND;
                }
            }

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Targets the launcher activity by package and class names that MainActivity supplies,
            // so tapping the notification opens the app.
            ComponentName cn = new ComponentName(MainActivity.packageName, MainActivity.packageName + "." + MainActivity.localClassName);
            notificationIntent.setComponent(cn);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            contentView = new RemoteViews(MainActivity.packageName, R.layout.activity_notification);
            View btView = View.inflate(context, R.layout.activity_notification, null);

            ActivityRegistry.finishAll();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                btView.findViewById(R.id.iv_img).setVisibility(View.GONE);
            } else {
                // Non-jpg files are treated as video and show a frame taken from the file; jpg
                // files are scaled to a quarter of the screen width.
                String extension = localFilePath.substring(localFilePath.lastIndexOf(".") + 1);
                if (!"jpg".equals(extension)) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(new File(localFilePath).getAbsolutePath());
                    Bitmap myBitmap = retriever.getFrameAtTime();
                    contentView.setImageViewBitmap(R.id.iv_img, myBitmap);
                } else {
                    try {
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inSampleSize = DEFAULT_SAMPLE_SIZE;
                        Bitmap myBitmap2 = BitmapFactory.decodeFile(localFilePath, options2);
                        // Height keeps the image ratio. Example: screen 1080 gives a width of 270;
                        // a 1080x1350 image gives a scale of 4.0 and a height of 337.
                        int width = MainActivity.screenWidth / 4;
                        int[] imageSize = MediaUtils.getImageSize(localFilePath);
                        float scaleHight = (float) ((imageSize[0] * 1.0 / (width * 1.0)));
                        Bitmap resizedBitmap = BitmapUtils.decodeScaledBitmap(localFilePath, width, (int) (imageSize[1] * 1.0 / scaleHight));
                        BitmapUtils.recycleBitmap(myBitmap2);
                        contentView.setImageViewBitmap(R.id.iv_img, resizedBitmap);
                    } catch (OutOfMemoryError e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
            n.contentView = contentView;
            n.contentIntent = contentIntent;
            if (manager != null) {
                int NOTIFICATION_ID = 1;
                manager.notify(NOTIFICATION_ID, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host and fired when the animated ad image is tapped.
     */
    public interface ClickCallback {
        void onAction();
    }

    /**
     * Replaces any earlier callback; passing null makes the ad tap do nothing.
     */
    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
