/*
 * Shows the album list screen. On creation it cleans duplicate and orphaned records out of
 * DownloadFragment.historyDb, builds the list with loadMediaList, and hands an AlbumListAdapter to
 * the hosting activity. loadMediaList places liked items before the user files, inserts one ad
 * placeholder, and publishes the result through the static AlbumListAdapter.albums. hasLikedItems,
 * emptyText and historyIcon are shared as public statics.
 * MediaDownloaderApplication.reloadMediaList, raised elsewhere, makes onResume rebuild the list,
 * refresh the adapter and restore a saved scroll position.
 */
package com.ixvolix.mediadownloader.list.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.BaseFragment;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.MediaScanner;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.model.InstaGramItem;

import java.io.File;
import java.util.List;

public class MediaListFragment extends BaseFragment {
    public static ImageView historyIcon;
    public static boolean hasLikedItems;
    public static TextView emptyText;
    private ImageView adImage;
    private AlbumListAdapter adapter;
    private RecyclerView recyclerView;
    private OnAdClickListener adClickListener;
    private int scrollOffset;
    private int scrollPosition = -1;
    private MediaListFragment.OnAdapterReadyListener host;
    private List<InstaGramItem> items;

    /**
     * Builds the album list: local items first, then all items, then one ad placeholder. It also
     * sets hasLikedItems and publishes the list through AlbumListAdapter.albums.
     */
    public static List<InstaGramItem> loadMediaList() {
        // This list becomes the result and is extended in place by addAll and add below.
        List<InstaGramItem> items = DownloadFragment.historyDb.listLatestLiked();

        // hasLikedItems reflects only the local items, before the other items are appended.
        if (items.size() == 0) {
            hasLikedItems = false;
        } else {
            hasLikedItems = true;
        }

        List<InstaGramItem> webItems = DownloadFragment.historyDb.listUserFiles();

        if (webItems.size() == 0) {
            // When the first query returns nothing, the same query is run once more.
            webItems = DownloadFragment.historyDb.listUserFiles();
        }

        items.addAll(webItems);

        // Placeholder entry for the ad row
        InstaGramItem ad = new InstaGramItem();
        ad.setAdStatus(true);
        // No ad is inserted on API 22 or when the list is empty. With liked items the ad goes
        // after the first one: liked [L1, L2] plus files [F1] give [L1, ad, L2, F1]. With no liked
        // items it goes first: files [F1, F2] give [ad, F1, F2].
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1 && items != null) {
            if (hasLikedItems) {
                if (items.size() >= 1) {
                    items.add(1, ad);
                }
            } else if (items.size() >= 1) {
                items.add(0, ad);
            }
        }
        // albums is the same object as the returned list, and onResume relies on this field
        // because it discards the return value.
        AlbumListAdapter.albums = items;

        return items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException unless the hosting activity implements
        // OnAdapterReadyListener. initList relies on host.
        host = (MediaListFragment.OnAdapterReadyListener) getActivity();
    }

    @Override
    public View createContentView() {
        View contentView = View.inflate(context, R.layout.list_fragment, null);
        try {
            // Cleanup runs before initList, so the first list read here comes from deduplicated
            // records.
            DownloadFragment.historyDb.deleteDuplicateUserImages();
            for (String account : DownloadFragment.historyDb.listDuplicateAccounts()) {
                DownloadFragment.historyDb.deleteOldDuplicateByAccount(account);
            }
            emptyText = (TextView) contentView.findViewById(R.id.tv_content);
            historyIcon = (ImageView) contentView.findViewById(R.id.iv_history);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.lv_img);
            adImage = (ImageView) contentView.findViewById(R.id.iv_ad);
            // The ad image drawable must be an AnimationDrawable. Otherwise the cast throws, the
            // catch below takes over, and initList never runs.
            Drawable background = adImage.getDrawable();
            ((AnimationDrawable) background).start();
            ((AnimationDrawable) background).setOneShot(false);

            adImage.setOnClickListener(this::onAdClicked);

            TextView title = (TextView) contentView.findViewById(R.id.title_about);

            title.setTypeface(MediaDownloaderApplication.typeface);

            initList();

        } catch (Exception e) {
            // Failures are only logged, and the inflated view is returned partly set up.
            e.printStackTrace();
        }
        return contentView;
    }

    private void initList() {
        try {
            items = DownloadFragment.historyDb.listUserFiles();

            // Drop records whose downloaded media no longer has any entries
            for (InstaGramItem item : items) {
                // An account with no other file records is orphaned. A record without an account
                // is deleted by id only. Otherwise the account's user image under the download
                // directory is deleted and rescanned, and all of the account's records are
                // removed.
                if (DownloadFragment.historyDb.countOtherFilesByAccount(item.getAccountNumber()) == 0) {
                    if (item.getAccountNumber() == null) {
                        DownloadFragment.historyDb.deleteById(item.getId());
                        continue;
                    }
                    String userImgPath = DownloadFragment.historyDb.getUserImgPath(item.getAccountNumber());
                    File file = new File(MediaUtils.getDownloadDir(context) + userImgPath);
                    if (file.exists()) {
                        file.delete();
                        MediaScanner.scanFile(context, file);
                    }
                    DownloadFragment.historyDb.deleteByAccount(item.getAccountNumber());
                }
            }

            // This emptiness check uses the list read before the cleanup above, so deleted records
            // still count.
            if (items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                historyIcon.setVisibility(View.VISIBLE);
            }
            // The adapter gets a fresh list from loadMediaList, not items, so it includes liked
            // records and the ad placeholder.
            adapter = new AlbumListAdapter(MainActivity.activity, loadMediaList());
            recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.activity));

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // The host receives the adapter only after it is attached to recyclerView.
            host.onAdapterReady(adapter);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            View firstVisibleChild = layoutManager.getChildAt(0);

            // If no child is laid out yet, scrollPosition stays -1 and onResume skips restoring.
            if (firstVisibleChild != null) {
                scrollOffset = firstVisibleChild.getTop();
                scrollPosition = layoutManager.getPosition(firstVisibleChild);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // reloadMediaList is a one-shot reload flag: MediaAdapter sets it after deleting a broken
            // record, and it is cleared here after reloading.
            if (MediaDownloaderApplication.reloadMediaList) {
                loadMediaList();
                adapter.notifyDataSetChanged();
                // scrollPosition >= 0 means initList captured a position, and the offset puts the
                // first row's top back where it was.
                if (recyclerView.getLayoutManager() != null && scrollPosition >= 0) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
                }
                MediaDownloaderApplication.reloadMediaList = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAdClicked(View view) {
        // Clicks before setAdClickListener are ignored.
        if (adClickListener != null) {
            adClickListener.onAdClick();
        }
    }

    public void setAdClickListener(OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public interface OnAdClickListener {
        void onAdClick();
    }

    public interface OnAdapterReadyListener {
        void onAdapterReady(AlbumListAdapter adapter);
    }
}
