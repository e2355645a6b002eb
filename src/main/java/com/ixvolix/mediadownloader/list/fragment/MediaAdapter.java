/*
 * Binds downloaded media records to thumbnail cells in a RecyclerView grid, with each row a third
 * of the screen width tall. On every getItemCount call the list is re-read from
 * ListViewActivity.items, and selection comes from that static list and
 * ListViewActivity.selectMode. Videos load through Glide with a play badge. Images load from file
 * URIs at a size scaled from their real dimensions. If binding throws IllegalArgumentException,
 * the record is deleted from DownloadFragment.historyDb and
 * MediaDownloaderApplication.reloadMediaList is raised, so MediaListFragment reloads on its next
 * resume.
 */
package com.ixvolix.mediadownloader.list.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.model.InstaGramItem;

import java.io.File;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    private GridLayoutManager.LayoutParams gridParams;
    private int itemCount;
    private List<InstaGramItem> items;
    private Context context;
    /**
     * Dispatch does no null check, so setOnItemClickListener must be called before the first click
     * or long click.
     */
    private MediaAdapter.OnItemClickListener listener;
    private int screenWidth;

    /**
     * Each row is a third of screenWidth tall. itemCount keeps the initial size and is used only
     * by the delete bookkeeping in onBindViewHolder.
     */
    public MediaAdapter(Context context, List<InstaGramItem> items, int screenWidth, boolean likeStatus) {
        this.context = context;
        this.items = items;
        this.screenWidth = screenWidth;
        this.itemCount = items.size();

    }

    /**
     * The listener's result is returned as is, so returning true consumes the long press and
     * Android then fires no regular click.
     */
    private boolean dispatchLongClick(final int position, final View v) {
        return listener.onItemLongClick(v, position);
    }

    private void dispatchClick(final int position, final View view) {
        listener.onItemClick(view, position);
    }

    @Override
    public void onBindViewHolder(final MediaAdapter.MediaViewHolder holder, final int position) {
        try {
            final InstaGramItem item = items.get(position);

            gridParams = (GridLayoutManager.LayoutParams) holder.itemLayout.getLayoutParams();
            // Each row is a third of the screen width tall: a width of 900 gives rows of 300.
            gridParams.height = screenWidth / 3;

            // Both lambdas capture the position at bind time, so if items move without a rebind,
            // clicks report the old position.
            holder.itemLayout.setOnClickListener(v -> dispatchClick(position, v));

            holder.itemLayout.setOnLongClickListener(v -> dispatchLongClick(position, v));

            String imgPath = items.get(position).getImgPath();

            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnail.setAlpha(1F);
            // Checkbox state is read from ListViewActivity.items at this position, so it must line
            // up with items, which getItemCount points at that same list.
            if (ListViewActivity.selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setBackgroundResource(R.drawable.check_nosel);
                if (ListViewActivity.items.get(position).isChecked()) {
                    holder.checkBox.setBackgroundResource(R.drawable.check_sel);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // A record without an image path is treated as a video: Glide loads the video path and
            // the play badge is shown.
            if (imgPath == null) {
                String videoPath = MediaUtils.resolveFilePath(items.get(position).getVideoPath());
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.list_view_item_play));
                RequestBuilder<Drawable> thumbRequest = Glide.with(context).load(videoPath);
                thumbRequest.thumbnail(0.1f);
                thumbRequest.into(holder.thumbnail);
            } else {
                String imagePath = MediaUtils.resolveFilePath(items.get(position).getImgPath());
                Uri imgUri = Uri.fromFile(new File(imagePath));

                // This uses MainActivity.screenWidth, not the constructor's screenWidth, so both
                // must hold the same width for the image to fit the cell.
                int targetWidth = MainActivity.screenWidth / 3;

                int[] sizes = MediaUtils.getImageSize(imagePath);

                // Scale the height so the image keeps its aspect ratio at the target width
                float scale = (float) ((sizes[0] * 1.0) / (targetWidth * 1.0));

                // For example, a 1080x1920 image with targetWidth 360 gives scale 3.0 and
                // targetHeight 640. A zero width makes targetHeight Integer.MAX_VALUE, or 0 if the
                // height is also zero.
                int targetHeight = (int) ((sizes[1] * 1.0) / scale);

                holder.playIcon.setVisibility(View.GONE);
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imgUri).diskCacheStrategy(DiskCacheStrategy.ALL);
                requestBuilder = requestBuilder.override(targetWidth, targetHeight);
                requestBuilder.into(holder.thumbnail);
            }
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException during binding is handled as a broken record: it is
            // deleted by id, a deleted-image placeholder is shown, and a list reload is requested.
            DownloadFragment.historyDb.deleteById(items.get(position).getId());
            Glide.with(MainActivity.activity).load(R.mipmap.album_img_deleteed).into(holder.thumbnail);
            // itemCount starts at the initial list size and is only lowered here. At 1 it drops to
            // 0 and every record of the item's account is deleted, and once it is 0 each later
            // failure deletes the account again. With an initial size of 3, neither branch runs.
            if (itemCount - 1 == 0) {
                itemCount = itemCount - 1;
                DownloadFragment.historyDb.deleteByAccount(items.get(position).getAccountNumber());
            } else if (itemCount == 0) {
                DownloadFragment.historyDb.deleteByAccount(items.get(position).getAccountNumber());
            }
            MediaDownloaderApplication.reloadMediaList = true;
            e.printStackTrace();
        } catch (Exception e) {
            // Other exceptions are only logged, and the cell keeps whatever was bound before the
            // failure.
            e.printStackTrace();
        }
    }

    @Override
    public MediaAdapter.MediaViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.list_view_item, viewGroup, false);
        return new MediaViewHolder(layout);
    }

    public void setOnItemClickListener(MediaAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int i = 0;
        try {
            // items is re-pointed at ListViewActivity.items on each call, so binding reads
            // whatever that static field holds. A null list lands in the catch, and the count is
            // 0.
            items = ListViewActivity.items;
            i = items.size();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return i;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever items shift.
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
        RelativeLayout itemLayout;
        ImageView checkBox;

        MediaViewHolder(final View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_view);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_icon);
            playIcon = (ImageView) itemView.findViewById(R.id.itemPlay);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);

        }
    }
}
