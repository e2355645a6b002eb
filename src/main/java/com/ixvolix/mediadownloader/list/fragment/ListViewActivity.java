/*
 * Shows a three-column grid of download history for one Instagram account, or of liked items,
 * depending on whether the launching intent carries an accountNumber or a likeStatus extra.
 * onCreate reads the extras, then runs bindViews, loadData and setListeners in that order, because
 * loadData fills the static items list and creates the MediaAdapter that setListeners attaches
 * handlers to. In account mode a long press toggles the static selectMode flag, taps mark items,
 * and the delete icon removes the checked rows from historyDb and their files from the download
 * directory. The static items and selectMode outlive this instance, so selectMode is cleared on
 * return and in onDestroy.
 */
package com.ixvolix.mediadownloader.list.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.ActivityRegistry;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.ImageViewPlus;
import com.ixvolix.mediadownloader.common.ShareHelper;
import com.ixvolix.mediadownloader.common.MediaScanner;
import com.ixvolix.mediadownloader.common.util.ThemeUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.model.InstaGramItem;

import java.io.File;
import java.util.List;

/**
 * 历史记录界面类
 */
public class ListViewActivity extends Activity {
    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    private LinearLayout returnLayout;
    private ImageButton returnButton;
    private ImageViewPlus userImage;
    private TextView accountText;
    private String accountNumber;
    private String number;
    private String userImagePath;
    private TextView usernameText;
    private String username;
    private ShareHelper urlOpener;
    /**
     * Public and static, so it outlives the activity and other classes can reach it; loadData
     * fills it, onDeleteClick replaces it, and adapter positions index into it.
     */
    public static List<InstaGramItem> items;
    private ImageView deleteIcon;
    private String likeStatus;
    private int screenWidth;
    private ImageButton adButton;

    /**
     * Created lazily on first use and then reused for the life of the activity.
     */
    private ShareHelper getUrlOpener() {
        if (urlOpener != null) {
            return urlOpener;
        }
        urlOpener = new ShareHelper();
        return urlOpener;
    }

    /**
     * Static flag for multi-select. A long press in account mode sets it, and it is cleared by
     * both return handlers, a finished delete, a second long press and onDestroy.
     */
    public static boolean selectMode;

    /**
     * 设置点击事件监听器
     */
    private void setListeners() {
        try {
            if (accountNumber != null) {
                // Account-history handlers: taps either open the viewer or toggle a check mark,
                // depending on selectMode.
                adapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ImageView checkBox = view.findViewById(R.id.checkBox);
                        ImageView imageView = view.findViewById(R.id.img_icon);


                        // Outside select mode the tap opens ListShowActivity and passes the
                        // position as a String extra, not an int.
                        if (selectMode == false) {

                            Intent intent = new Intent();
                            intent.setClass(ListViewActivity.this, ListShowActivity.class);
                            intent.putExtra("accountNumber", items.get(position).getAccountNumber());
                            intent.putExtra("position", String.valueOf(position));
                            startActivity(intent);

                        } else {
                            // Toggles the check state. For example, an unchecked cell becomes
                            // checked, dims its image to alpha 0.5 and shows check_sel; a second
                            // tap restores alpha 1 and check_nosel.
                            if (items.get(position).isChecked()) {
                                imageView.setAlpha(1f);
                                checkBox.setBackgroundResource(R.drawable.check_nosel);
                                items.get(position).setChecked(false);

                            } else {
                                imageView.setAlpha(0.5f);
                                checkBox.setBackgroundResource(R.drawable.check_sel);
                                items.get(position).setChecked(true);
                                items.get(position).getAccountNumber();

                            }
                        }


                    }

                    @Override
                    public boolean onItemLongClick(View view, int position) {
                        // Each long press flips the mode and calls notifyDataSetChanged so every
                        // cell is rebound. Entering shows the delete icon, and both branches leave
                        // the ad button hidden.
                        if (selectMode) {
                            selectMode = false;
                            deleteIcon.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            hideAdButton();


                        } else {
                            selectMode = true;
                            deleteIcon.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            adButton.setVisibility(View.GONE);

                        }
                        return true;
                    }
                });


            } else {
                // Liked-items handlers: a tap opens the viewer with a likeStatus marker instead of
                // an account, and a long press is consumed without entering select mode.
                adapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Intent intent = new Intent();
                        intent.setClass(ListViewActivity.this, ListShowActivity.class);
                        intent.putExtra("likeStatus", "likeStatus");
                        intent.putExtra("position", String.valueOf(position));
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, int position) {
                        return true;
                    }
                });
            }

        } catch (Exception e) {
            // Printing instead of rethrowing lets the listeners below still be attached, for
            // example when loadData left adapter null because neither extra was present.
            e.printStackTrace();
        }


        returnLayout.setOnClickListener(view -> onReturnLayoutClick(view));
        returnButton.setOnClickListener(view -> onReturnButtonClick(view));

        returnButton.setLongClickable(true);


        userImage.setOnClickListener(view -> openInstagramProfile(view));
        deleteIcon.setOnClickListener(view -> onDeleteClick(view));

    }

    /**
     * 加载数据
     */
    private void loadData() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Stored so setupAdapter can pass the screen width to the MediaAdapter constructor.
            screenWidth = dm.widthPixels;

            if (accountNumber != null) {
                items = DownloadFragment.historyDb.listRecentFiles(accountNumber, number);

                // Uses the saved avatar file when it exists on disk and otherwise falls back to
                // the bundled history_userimg drawable.
                File file = new File(userImagePath);
                if (file.exists()) {
                    userImage.setImageURI(Uri.fromFile(file));

                } else {
                    userImage.setImageDrawable(getResources().getDrawable(R.mipmap.history_userimg));

                }
                accountText.setText(accountNumber);
                usernameText.setText(username);
                // Uses MainActivity.activity, not this activity, as the layout manager's context.
                recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.activity, 3, GridLayoutManager.VERTICAL, false));
                setupAdapter(false);


            } else if (likeStatus != null) {
                // Liked mode fills the header with a fixed icon and fixed texts instead of account
                // data.
                items = DownloadFragment.historyDb.listLikedVisible();
                userImage.setImageResource(R.mipmap.img_listpage_like);
                accountText.setText("LIKE");
                usernameText.setText("Media Downloader");
                recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.activity, 3, GridLayoutManager.VERTICAL, false));
                setupAdapter(true);
            }

        } catch (Exception e) {
            e.printStackTrace();


        }


    }


    /**
     * 绑定控件
     */
    private void bindViews() {
        returnLayout = (LinearLayout) findViewById(R.id.history_return);
        returnButton = (ImageButton) findViewById(R.id.history_btn_return);

        userImage = (ImageViewPlus) findViewById(R.id.iv_user_img);
        accountText = (TextView) findViewById(R.id.tv_view_account);
        usernameText = (TextView) findViewById(R.id.tv_view_username);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        adButton = (ImageButton) findViewById(R.id.iv_ad_collagemakerpro);
    }

    /**
     * 返回按钮
     */
    private void onReturnLayoutClick(View view) {
        // selectMode is static, so it must be cleared here or the next instance would open already
        // in select mode.
        selectMode = false;
        finish();
    }

    /**
     * 返回按钮
     */
    private void onReturnButtonClick(View view) {
        selectMode = false;
        finish();
    }

    /**
     * 打开ins
     */
    private void openInstagramProfile(View view) {
        if (likeStatus == null) {
            // Only account mode has a profile to open. The URL is built from accountNumber with a
            // trailing slash.
            getUrlOpener().openUrl(this, "https://www.instagram.com/" + accountNumber + "/");
        }
    }

    /**
     * 删除入口
     */
    private void onDeleteClick(View view) {
        try {
            MediaUtils.noOp(MediaUtils.historyActivityName, "Delete Img");


            String account = null;

            int i;
            // Walks from the end so each removal notice leaves lower indices valid. For example,
            // with 5 items checked at 1 and 3, removal is notified for 3 and then for 1.
            for (i = items.size() - 1; i > -1; i--) {
                if (items.get(i).isChecked()) {
                    adapter.notifyItemRemoved(i);
                }
            }


            // Second pass over the same checked items deletes each database row and its file. The
            // list itself is not shortened here; it is replaced after the loop.
            for (i = items.size() - 1; i > -1; i--) {

                if (items.get(i).isChecked()) {
                    account = items.get(i).getAccountNumber();
                    DownloadFragment.historyDb.deleteById(items.get(i).getId());

                    // The stored path is relative to the download directory. It uses the image
                    // path when there is one and otherwise the video path.
                    File file = new File(MediaUtils.getDownloadDir(this) + (items.get(i).getImgPath() != null ? items.get(i).getImgPath() : items.get(i).getVideoPath()));

                    if (file.exists()) {
                        file.delete();//删除文件

                        // Rescans the deleted path so the system media index drops the file.
                        MediaScanner.scanFile(this, file);


                    }

                    adapter.notifyItemRangeChanged(0, items.size());
                }


            }

            // account holds the last checked item reached, which is the lowest index. If that
            // account has no other files left, its account record is removed too.
            if (DownloadFragment.historyDb.countOtherFilesByAccount(account) == 0) {
                DownloadFragment.historyDb.deleteByAccount(account);


            }
            // Flag read elsewhere in the application so the main media list is rebuilt.
            MediaDownloaderApplication.reloadMediaList = true;


            hideAdButton();
            selectMode = false;
            deleteIcon.setVisibility(View.GONE);

            // Replaces the static list with a fresh query after leaving select mode.
            items = reloadItems();


            adapter.notifyItemRangeChanged(0, items.size());
            MediaDownloaderApplication.adViewAllowed = true;

        } catch (Exception e) {

            e.printStackTrace();


        }

    }

    /**
     * 列表刷新
     */
    private List<InstaGramItem> reloadItems() {
        // The second query overwrites the first, so the result is the account's recent files, the
        // same query as loadData's account branch.
        try {
            items = DownloadFragment.historyDb.listLikedVisible();

            items = DownloadFragment.historyDb.listRecentFiles(accountNumber, number);


        } catch (Exception e) {
            e.printStackTrace();

        }
        return items;

    }


    /**
     * 创建适配器
     */
    private void setupAdapter(boolean likeStatus) {
        // setHasStableIds must run before setAdapter, because RecyclerView rejects the change once
        // the adapter has observers. A later call only refreshes the existing adapter.
        if (adapter == null) {
            adapter = new MediaAdapter(this, items, screenWidth, likeStatus);

            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

    }


    private void hideAdButton() {
        adButton.setVisibility(View.GONE);
    }

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // uses it.
        ThemeUtils.applyTheme(this, MediaDownloaderApplication.themeIndex);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        MediaUtils.noOp(MediaUtils.mainActivityName, "click Album");
        ActivityRegistry.register(this, "ListViewActivity");

        Intent intent = getIntent();
        accountNumber = intent.getStringExtra("accountNumber");
        number = intent.getStringExtra("number");
        userImagePath = intent.getStringExtra("userImgPath");
        username = intent.getStringExtra("username");
        likeStatus = intent.getStringExtra("likeStatus");

        // The order matters: views must exist before loadData fills them, and the adapter must
        // exist before setListeners uses it.
        bindViews();
        loadData();
        setListeners();
        hideAdButton();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flag even when the activity ends without either return handler
        // running.
        selectMode = false;
    }

    @Override
    public void onResume() {
        // Hides the ad button again each time the activity returns to the foreground.
        hideAdButton();
        super.onResume();

    }
}
