/*
 * Shows downloaded media full screen in a swipeable pager, with one page for each history entry
 * whose file is still on disk. onCreate loads entries from the history store, either for one
 * account or for the liked list. It deletes the rows whose files are gone, builds a zoomable image
 * page or a video page with a still frame for each remaining entry, and then installs the adapter.
 * The toolbar buttons act on the selected page because bindClickListeners rebinds them with that
 * page's index whenever a page is selected. The most recently started video is kept in fields so
 * that a page change or pause can put its page back to the still preview. onResume jumps once to
 * the page index passed in the intent.
 */
package com.ixvolix.mediadownloader.list.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.ActivityRegistry;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.FileIo;
import com.ixvolix.mediadownloader.common.ShareHelper;
import com.ixvolix.mediadownloader.common.ZoomImageView;
import com.ixvolix.mediadownloader.common.util.ThemeUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.market.launcher.AppLauncher;
import com.ixvolix.mediadownloader.model.InstaGramItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListShowActivity extends Activity {

    private ViewPager viewPager;
    private RelativeLayout backLayout;
    private ImageButton backButton;
    private ImageButton editButton;
    private ImageButton sendButton;
    private ImageButton copyCaptionButton;
    private ImageButton infoButton;
    private ImageButton shareButton;
    private ImageButton likeButton;
    private TextView totalText;
    private TextView currentPageText;
    private ShareHelper shareHelper;
    /**
     * Number of history rows deleted in onCreate because their image or video file no longer
     * exists.
     */
    private int missingCount;

    /**
     * Stays null if the history store is null; the size check then throws, and the catch in
     * onCreate finishes the activity.
     */
    private List<InstaGramItem> items = null;
    /**
     * One inflated view per item, built once in onCreate; the adapter attaches and detaches these
     * same instances instead of inflating per position.
     */
    private ArrayList<View> pageViews;
    /**
     * Reassigned for every page while pages are built, so after onCreate it refers to the last
     * page's image view.
     */
    private ZoomImageView zoomImage;
    /**
     * Image path of the selected page, or null on a video page; editImage builds its file from
     * this value.
     */
    private String currentPath;
    private ImageView lastPreview;
    private ImageView currentPreview = null;

    /**
     * Same player, preview and button as videoView, lastPreview and lastPlayButton; onPause reads
     * this set to return the page to its still state.
     */
    private ImageButton currentPlayButton = null;
    private VideoView currentVideo = null;

    /**
     * Set by playVideo and never cleared, so after any video has played, every later page change
     * stops that same player and restores its preview.
     */
    private VideoView videoView;
    private ImageView lastPlayButton;
    private Dialog dialog;

    /**
     * getCount is the size of the prebuilt page list, and instantiateItem returns the attached
     * view itself as the page key, which is why isViewFromObject compares identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    };

    /**
     * Page to open on, parsed from the "position" extra. onResume applies it once and resets it to
     * 0, so a later resume keeps the page the user is on; 0 needs no jump because the pager starts
     * there.
     */
    private int startPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.applyTheme(this, MediaDownloaderApplication.themeIndex);
        setContentView(R.layout.list_show);
        // Must run first; every later step in onCreate uses the view fields it fills.
        initViews();

        // A failure to register or log here is only printed, and the viewer still opens.
        try {
            MediaUtils.noOp(MediaUtils.mainActivityName, "click Album");

            ActivityRegistry.register(this, "ListShowActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String accountNumber = intent.getStringExtra("accountNumber");
        String number = intent.getStringExtra("number");
        String positionStr = intent.getStringExtra("position");
        intent.getStringExtra("likeStatus");

        // Without the extra the viewer opens at the first page.
        if (positionStr != null) {
            startPosition = Integer.parseInt(positionStr);
        }

        try {
            // With an account number the list is that account's recent files for the given number;
            // without one it is the liked, visible entries.
            if (DownloadFragment.historyDb != null) {
                if (accountNumber != null) {
                    items = DownloadFragment.historyDb.listRecentFiles(accountNumber, number);
                } else {
                    items = DownloadFragment.historyDb.listLikedVisible();
                }
            }

            // An empty list closes the viewer before any page is built.
            if (items.size() == 0) {
                finish();
                return;
            }

            ArrayList<InstaGramItem> mediaList = new ArrayList<>();
            missingCount = 0;

            // An item counts as an image when imgPath is non-null and as a video otherwise; a
            // missing file deletes its row by that same path. Example: 5 rows with 2 files gone
            // leave 3 pages, a total of "3" and missingCount 2.
            for (InstaGramItem item : items) {
                if (item.getImgPath() != null) {
                    // Stored paths are relative and are joined directly onto the download
                    // directory, with no separator added here.
                    File file = new File(MediaUtils.getDownloadDir(this) + item.getImgPath());
                    if (file.exists()) {
                        mediaList.add(item);
                    } else {
                        DownloadFragment.historyDb.deleteByImgPath(item.getImgPath());
                        missingCount++;
                    }
                } else {
                    File file = new File(MediaUtils.getDownloadDir(this) + item.getVideoPath());
                    if (file.exists()) {
                        mediaList.add(item);
                    } else {
                        DownloadFragment.historyDb.deleteByVideoPath(item.getVideoPath());
                        missingCount++;
                    }
                }
            }

            // From here on items holds only the files found on disk, so page indexes and the
            // buttons point at the same entry.
            items = mediaList;
            totalText.setText(String.valueOf(mediaList.size()));
            currentPageText.setText("1");

            // Set here for the first page because the pager does not call onPageSelected for the
            // page it opens on.
            if (items.get(0).getLikeStatus() == 1) {
                likeButton.setImageResource(R.drawable.img_repost_like_selected);
            } else {
                likeButton.setImageResource(R.drawable.img_repost_like);
            }

        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
            // Pages are built in the same order as items, so page i shows items.get(i).
            for (InstaGramItem item : mediaList) {
                // Inflated without a parent; the adapter adds it to the pager in instantiateItem.
                View view = inflater.inflate(R.layout.list_show_img, null);
                zoomImage = (ZoomImageView) view.findViewById(R.id.show_img);
                FrameLayout container = (FrameLayout) view.findViewById(R.id.video_layout);

                if (item.getImgPath() != null) {
                    container.setVisibility(View.GONE);
                    zoomImage.setVisibility(View.VISIBLE);

                        Uri uri = Uri.fromFile(new File(MediaUtils.getDownloadDir(this) + item.getImgPath()));
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // Picasso loads the file off the main thread and sets it into the zoom
                        // view when it is ready.
                        Picasso.get().load(uri).into(zoomImage);
                    pageViews.add(view);
                } else if (item.getVideoPath() != null) {
                    String videoPath = MediaUtils.getDownloadDir(this) + item.getVideoPath();
                    zoomImage.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);

                    ImageView videoPreview = (ImageView) container.findViewById(R.id.video_img);
                    VideoView player = (VideoView) container.findViewById(R.id.video);
                    ImageButton playButton = (ImageButton) container.findViewById(R.id.player);

                    // A frame from the video serves as the still preview until play is pressed.
                    // The retriever is released right away so it does not hold the file. A video
                    // that cannot be read keeps its page, without a preview.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoPath);
                        videoPreview.setImageBitmap(retriever.getFrameAtTime());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        retriever.release();
                    }

                    // The lambda captures this page's own player, preview and button, and
                    // playVideo records them as the latest started video.
                    playButton.setOnClickListener(v -> playVideo(player, videoPreview, videoPath, playButton, v));
                    // When playback ends, the page returns to its still preview with the play
                    // button shown.
                    player.setOnCompletionListener(mp -> {
                        player.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        videoPreview.setVisibility(View.VISIBLE);
                    });

                    pageViews.add(view);
                }
            }

            // Initial state for page 0, for the same reason as the like icon above: no
            // page-selected callback fires for it.
            currentPath = items.get(0).getImgPath();

            if (currentPath != null) {
                editButton.setVisibility(View.GONE);
            }
            else{
                editButton.setVisibility(View.GONE);
            }
            // Binds the buttons to page 0 until the first page change.
            bindClickListeners(0);

            viewPager.setAdapter(pagerAdapter);
            // Any exception above is logged and closes the viewer, rather than leaving it open
            // with no pages or button listeners.
            viewPager.setOnPageChangeListener(new PageChangeListener());

            } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * On each selection it updates the path, the 1-based counter (index 2 shows "3"), the like
     * icon and the button bindings, and then resets the last played video.
     */
    class PageChangeListener implements  ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int index) {
            currentPath = items.get(index).getImgPath();
            if (currentPath != null) {
                editButton.setVisibility(View.GONE);
            }
            else{
                editButton.setVisibility(View.GONE);
            }
            currentPageText.setText(String.valueOf(index + 1));
            if (items.get(index).getLikeStatus() == 1) {
                likeButton.setImageResource(R.drawable.img_repost_like_selected);
            } else {
                likeButton.setImageResource(R.drawable.img_repost_like);
            }
            bindClickListeners(index);

            // videoView stays null until some video has been played.
            if (videoView != null) {
                videoView.stopPlayback();
                lastPreview.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                lastPlayButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    }

    /**
     * Each call replaces every listener, so the index captured in the lambdas is the page shown
     * now; back, close and edit do not depend on the index.
     */
    private void bindClickListeners(int currentPosition) {
        editButton.setOnClickListener(this::editImage);
        backButton.setOnClickListener(this::onBackClicked);
        backLayout.setOnClickListener(this::onCloseClicked);
        shareButton.setOnClickListener(v -> shareItem(currentPosition, v));
        likeButton.setOnClickListener(v -> toggleLike(currentPosition, v));
        infoButton.setOnClickListener(v -> showMediaInfo(currentPosition, v));
        copyCaptionButton.setOnClickListener(v -> copyCaption(currentPosition, v));
        sendButton.setOnClickListener(v -> repost(currentPosition, v));
    }

    /**
     * For an image, the size comes from FileIo and the width and height from BitmapFactory.Options
     * after decodeFile. For a video, both come from the retriever's metadata as strings. Any
     * exception is printed, and no dialog is shown.
     */
    private void showMediaInfo(int itemIndex, View view) {
        try {
            String imgPath = items.get(itemIndex).getImgPath();
            if (imgPath != null) {
                try {
                    String size = FileIo.formatSize(FileIo.fileLength(new File(MediaUtils.getDownloadDir(this) + imgPath)));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    BitmapFactory.decodeFile(MediaUtils.getDownloadDir(this) + imgPath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;

                    // Keeps the text after the last slash: "a/b/c.jpg" gives "c.jpg", and a path
                    // with no slash gives lastIndexOf -1, so the whole string is kept.
                    String filename = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                    String fullPath = MediaUtils.getDownloadDir(this) + imgPath;
                    String pixel = width + "x" + height;

                    showInfoDialog(filename, pixel, size, fullPath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                String videoPath = items.get(itemIndex).getVideoPath();
                String fullPath = MediaUtils.getDownloadDir(this) + videoPath;
                String filename = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                String size = FileIo.formatSize(FileIo.fileLength(new File(fullPath)));

                // release runs in finally, and a setDataSource failure goes on to the outer catch.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String height;
                String width;
                try {
                    retriever.setDataSource(fullPath);
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                } finally {
                    retriever.release();
                }

                String pixel = width + "x" + height;
                showInfoDialog(filename, pixel, size, fullPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyCaption(int itemIndex, View view) {
        try {
            String downPath = items.get(itemIndex).getDownPath();
            if (downPath == null) {
                getShareHelper().copyText(this, downPath);
            } else {
                // downPath holds several parts separated by "@@"
                String caption = downPath.split("@@")[1];
                getShareHelper().copyText(this, caption);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void repost(int itemIndex, View v) {
        String downPath = items.get(itemIndex).getDownPath();
        Intent intent;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (items.get(itemIndex).getImgPath() != null) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                Uri imageUri = Uri.fromFile(new File(MediaUtils.getDownloadDir(this) + items.get(itemIndex).getImgPath()));
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                Uri videoUri = Uri.fromFile(new File(MediaUtils.getDownloadDir(this) + items.get(itemIndex).getVideoPath()));
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
            }
            startActivity(Intent.createChooser(intent, "Repost to"));
            return;
        }

        if (items.get(itemIndex).getVideoPath() != null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            File videoFile = new File(MediaUtils.getDownloadDir(this) + items.get(itemIndex).getVideoPath());
            // The authority must match a declared FileProvider authority, or getUriForFile throws
            // IllegalArgumentException.
            Uri videoUri = FileProvider.getUriForFile(this, "com.ixvolix.mediadownloader.provider", videoFile);
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            intent.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
            startActivity(Intent.createChooser(intent, "Repost to"));
        } else {
            if (downPath == null) {
                if (items.get(itemIndex).getImgPath() != null) {
                    getShareHelper().repostImage(this, MediaUtils.getDownloadDir(this) + items.get(itemIndex).getImgPath(), items.get(itemIndex).getAccountNumber());
                } else {
                    getShareHelper().repostVideo(this, MediaUtils.getDownloadDir(this) + items.get(itemIndex).getVideoPath(), items.get(itemIndex).getAccountNumber());
                }
            } else {
                // "link@@cap" splits into 2 parts and reposts with "cap"; "link" alone gives 1
                // part and reposts without a caption.
                String[] parts = downPath.split("@@");
                if (parts.length > 1) {
                    if (items.get(itemIndex).getImgPath() != null) {
                        getShareHelper().repostImageWithCaption(this, MediaUtils.getDownloadDir(this) + items.get(itemIndex).getImgPath(), items.get(itemIndex).getAccountNumber(), parts[1]);
                    } else {
                        getShareHelper().repostVideoWithCaption(this, MediaUtils.getDownloadDir(this) + items.get(itemIndex).getVideoPath(), items.get(itemIndex).getAccountNumber(), parts[1]);
                    }
                } else {
                    if (items.get(itemIndex).getImgPath() != null) {
                        getShareHelper().repostImage(this, MediaUtils.getDownloadDir(this) + items.get(itemIndex).getImgPath(), items.get(itemIndex).getAccountNumber());
                    } else {
                        getShareHelper().repostVideo(this, MediaUtils.getDownloadDir(this) + items.get(itemIndex).getVideoPath(), items.get(itemIndex).getAccountNumber());
                    }
                }
            }
        }
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backLayout = (RelativeLayout) findViewById(R.id.history_return);
        backButton = (ImageButton) findViewById(R.id.history_btn_return);
        editButton = (ImageButton) findViewById(R.id.history_edit);
        sendButton = (ImageButton) findViewById(R.id.history_send);
        copyCaptionButton = (ImageButton) findViewById(R.id.history_skip);
        infoButton = (ImageButton) findViewById(R.id.history_info);

        // Below KitKat the caption copy button is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            copyCaptionButton.setVisibility(View.GONE);
        }

        shareButton = (ImageButton) findViewById(R.id.history_share);
        likeButton = (ImageButton) findViewById(R.id.history_like);
        totalText = (TextView) findViewById(R.id.tv_total);
        currentPageText = (TextView) findViewById(R.id.tv_now);
    }

    /**
     * The custom layout is put on the dialog's window after show(), replacing the window's default
     * content; dialog keeps the last dialog shown.
     */
    private void showInfoDialog(String filename, String pixel, String size, String fullPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.alert_img, null);

        ((TextView) view.findViewById(R.id.tv_filename)).setText(filename);
        ((TextView) view.findViewById(R.id.tv_pixel)).setText(pixel);
        ((TextView) view.findViewById(R.id.tv_size)).setText(size);
        ((TextView) view.findViewById(R.id.tv_path)).setText(fullPath);

        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    /**
     * Sends the selected image as a content Uri with read permission granted, limited to this
     * app's own package. Any failure, such as no matching activity, is printed, and the package is
     * opened through AppLauncher instead.
     */
    private void editImage(View v) {
        try {
            MediaUtils.noOp(MediaUtils.mainActivityName, "click edit");

            File file = new File(MediaUtils.getDownloadDir(this) + currentPath);
            Uri uri = FileProvider.getUriForFile(this, "com.ixvolix.mediadownloader.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.ixvolix.mediadownloader");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLauncher.openApp(this, "com.ixvolix.mediadownloader", null);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * The choice between image and video depends only on whether imgPath is null, as in onCreate.
     */
    private void shareItem(int currentPosition, View v) {
        if (items.get(currentPosition).getImgPath() != null) {
            getShareHelper().shareImageFile(this, MediaUtils.getDownloadDir(this) + items.get(currentPosition).getImgPath());
        } else {
            getShareHelper().shareVideoFile(this, MediaUtils.getDownloadDir(this) + items.get(currentPosition).getVideoPath());
        }
    }

    /**
     * A status of 0 becomes 1, and any other value becomes 0. The change goes to the item in
     * memory, to the icon and to the store by row id, and reloadMediaList is raised so other
     * screens can reload their lists.
     */
    private void toggleLike(int currentPosition, View v) {
        try {
            MediaUtils.noOp(MediaUtils.settingTabName, "Album like");

            if (items.size() != 0 && items != null) {
                if (items.get(currentPosition).getLikeStatus() == 0) {
                    items.get(currentPosition).setLikeStatus(1);
                    likeButton.setImageResource(R.drawable.img_repost_like_selected);
                    DownloadFragment.historyDb.updateLikeStatus(items.get(currentPosition).getId(), 1);
                } else {
                    items.get(currentPosition).setLikeStatus(0);
                    likeButton.setImageResource(R.drawable.img_repost_like);
                    DownloadFragment.historyDb.updateLikeStatus(items.get(currentPosition).getId(), 0);
                }
                MediaDownloaderApplication.reloadMediaList = true;
            }
            // Set on every click, whether or not the like was toggled.
            MediaDownloaderApplication.adViewAllowed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is started before the media controller is attached. Both sets of fields point to
     * this page afterwards, one for page changes and one for onPause.
     */
    private void playVideo(final VideoView player, final ImageView videoPreview, String videoPath, final ImageButton playButton, final View view) {
        player.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.GONE);
        player.setVideoPath(videoPath);
        player.start();
        player.setMediaController(new MediaController(this));
        playButton.setVisibility(View.GONE);

        videoView = player;
        lastPreview = videoPreview;
        lastPlayButton = playButton;
        currentPreview = videoPreview;
        currentVideo = player;
        currentPlayButton = playButton;
    }

    /**
     * Created on first use and reused for the rest of the activity's life.
     */
    private ShareHelper getShareHelper() {
        if (shareHelper != null) {
            return shareHelper;
        }
        shareHelper = new ShareHelper();
        return shareHelper;
    }

    @Override
    public void onDestroy() {
    super.onDestroy();
    }

    /**
     * Only visibility changes here; playback is stopped with stopPlayback in onPageSelected.
     */
    @Override
    public void onPause() {
    super.onPause();
        if (currentVideo != null) {
            currentVideo.setVisibility(View.GONE);
    }
        if (currentPlayButton != null) {
            currentPlayButton.setVisibility(View.VISIBLE);
    }
        if (currentPreview != null) {
            currentPreview.setVisibility(View.VISIBLE);
    }
    }

    @Override
    public void onResume() {
    super.onResume();
        // Each resume empties a temporary bitmap folder under the download directory.
        deleteRecursively(new File(MediaUtils.getDownloadDir(this) + "/mediaDownloaderBitmap/"));
        if (startPosition != 0) {
            // The adapter is already set in onCreate, so the pager can move to the requested page
            // here.
            viewPager.setCurrentItem(startPosition);
        startPosition = 0;
    }
}

    /**
     * listFiles returns null for a missing path or a plain file, which also ends the recursion
     * when it is called on a file. Each directory is emptied before it is deleted, and the folder
     * passed in is kept.
     */
    private void deleteRecursively(File path) {
        File[] files = path.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file);
                try {
                    file.delete();
                } catch (Exception ignored) {}
            } else if (file.exists()) {
                deleteRecursively(file);
                file.delete();
            }
        }
    }
}
