/*
 * Supplies the rows of the locked album list. Each row is a left-slide view showing an avatar,
 * username, account number, download count and a preview of the latest file. Tapping a row opens
 * that account's album in ListViewActivity. The slide-out unlock action asks for confirmation,
 * then republishes the account's downloads and reloads the list from historyDb. The adapter is the
 * slide listener for every row and keeps at most one row open, and whenever the list is empty it
 * calls the CloseListener so the activity can finish.
 */
package com.ixvolix.mediadownloader.unlockActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.CircleCropTransform;
import com.ixvolix.mediadownloader.common.ImageViewPlus;
import com.ixvolix.mediadownloader.common.MyView.LeftSlideView;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.list.fragment.ListViewActivity;
import com.ixvolix.mediadownloader.model.InstaGramItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class UnlockAdapter extends RecyclerView.Adapter<UnlockAdapter.UnlockViewHolder> implements LeftSlideView.SlidingButtonListener {

    /**
     * The list is static, so it is shared by all instances; building a new adapter or unlocking an
     * account replaces it for every one of them.
     */
    private static List<InstaGramItem> accounts;
    private Context context;
    /**
     * The one row whose buttons are currently slid open, or null when none is.
     */
    private LeftSlideView openedSlideView = null;
    private UnlockAdapter.CloseListener closeListener;

    class UnlockViewHolder extends RecyclerView.ViewHolder {
        LeftSlideView slideView;
        RelativeLayout unlockLayout;
        LinearLayout itemLayout;
        ImageView sealImage;
        ImageViewPlus avatarImage;
        TextView nameText;
        TextView descriptionText;
        TextView downloadCountText;

        UnlockViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.tv_name);
            descriptionText = view.findViewById(R.id.tv_depict);
            avatarImage = view.findViewById(R.id.iv_user_img);
            downloadCountText = view.findViewById(R.id.tv_downNum);
            sealImage = view.findViewById(R.id.iv_sealPage);
            itemLayout = view.findViewById(R.id.ll_imgItem);
            unlockLayout=view.findViewById(R.id.rl_unlock);
            slideView = (LeftSlideView) view.findViewById(R.id.scrollView);
            ((LeftSlideView) view).setSlidingButtonListener(UnlockAdapter.this);
        }
    }

    /**
     * Callback the adapter uses to ask its host to close when no hidden accounts are left.
     */
    public interface CloseListener {
        void close();
    }

    public UnlockAdapter(Context context, List<InstaGramItem> instaGramItems) {
        this.context = context;
        accounts = instaGramItems;
    }

    /**
     * Requires openedSlideView to be non-null; the only caller checks this first through
     * hasOpenSlide.
     */
    private void closeOpenedSlide() {
        openedSlideView.close();
        openedSlideView = null;
    }

    /**
     * Makes the account's downloads visible again, then reloads the hidden-account list so the
     * unlocked row disappears. It raises the needsRefresh and adViewAllowed flags. If the reloaded
     * list is empty, the next getItemCount call closes the host.
     */
    private void unlockAccount(Context context,String account, DialogInterface dialog, int which){
        try{
            MediaUtils.publishDownloads(context, account);
            accounts = DownloadFragment.historyDb.listHiddenUserAccounts();
            notifyDataSetChanged();
            MediaDownloaderApplication.needsRefresh = true;
            MediaDownloaderApplication.adViewAllowed = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the account's album. It first writes show status "0" for the account in historyDb,
     * then passes the account number, username and avatar path to ListViewActivity. The avatar
     * path is the download directory's absolute path joined with the stored relative image path.
     */
    private void openAccountAlbum(UnlockViewHolder holder, InstaGramItem instaGramItem, View view) {
        try{
            holder.avatarImage.setBorderColor(ImageViewPlus.borderColor);
            String account = instaGramItem.getAccountNumber();
            String username = instaGramItem.getUsername();

            (DownloadFragment.historyDb).updateShowStatusByAccount(account, "0");
            Intent intent = new Intent();
            intent.setClass(context, ListViewActivity.class);
            intent.putExtra("accountNumber", account);
            intent.putExtra("username", username);
            String imgPath = (DownloadFragment.historyDb).getUserImgPath(account);
            intent.putExtra("userImgPath", MediaUtils.getDownloadDir(context).getAbsolutePath() + imgPath);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private Boolean hasOpenSlide() {
        if (openedSlideView != null) {
            return true;
        } else {
            return false;
        }
    }

    private void onUnlockClicked(InstaGramItem instaGramItem, UnlockViewHolder holder, View view) {
        // Passes the row's slide view along so cancelling can slide the row shut again.
        showConfirmDialog(context, R.string.locked_album_unlock, R.string.delete_no, R.string.delete_yes, instaGramItem.getAccountNumber(), holder.slideView);
    }

    private void showConfirmDialog(Context context, int title, int negative, int positive, String account, LeftSlideView slideView) {
        //dialog参数设置
        androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(title);
        // Cancelling closes the row's slide; confirming unlocks the account.
        builder.setNegativeButton(negative, (dialogInterface, i) -> slideView.close());
        builder.setPositiveButton(positive, (dialogInterface, i) -> unlockAccount(context,account, dialogInterface, i));

        androidx.appcompat.app.AlertDialog dialog= builder.create();
        dialog.show();

        //更改弹窗提示語字體大小和顏色
        int messageTextSize = 16;
        int messageTextColor = Color.parseColor("#4E4E4E");
        // These views exist only once the dialog is shown, which is why styling follows
        // dialog.show().
        TextView message = dialog.findViewById(android.R.id.message);
        message.setTextSize(messageTextSize);
        message.setTextColor(messageTextColor);

        //更改弹窗的兩個按鈕大小和顏色
        int negativeButtonTextSize = 16;
        int negativeButtonTextColor = Color.parseColor("#8C8C8C");
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextSize(negativeButtonTextSize);
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeButtonTextColor);

        int positiveButtonTextSize = 16;
        int positiveButtonTextColor = Color.parseColor("#FF4081");
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setTextSize(positiveButtonTextSize);
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setTextColor(positiveButtonTextColor);

        //設置弹窗標題的字體大小和顏色
        int textSize = 16;
        int textColor = Color.parseColor("#000000");
        try {
            // The title view has no public accessor, so it is reached through the private mAlert
            // field. Only a message is set, so mTitleView can be null, and any lookup failure is
            // printed while the title keeps its default style.
            Field mAlert = androidx.appcompat.app.AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            if (mTitleView != null) {
                mTitleView.setTextSize(textSize);
                mTitleView.setTextColor(textColor);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UnlockViewHolder holder, int position) {
        try {
            // An empty list asks the host to close instead of binding; closeListener must already
            // be set, which the activity does right after construction.
            if(accounts.size()==0){
                closeListener.close();
                return;
            }

            MediaUtils.addPressFeedback(holder.unlockLayout);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The row content is fixed to the full display width.
            holder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.nameText.setTypeface(MediaDownloaderApplication.typeface);
            holder.descriptionText.setTypeface(MediaDownloaderApplication.typeface);
            holder.downloadCountText.setTypeface(MediaDownloaderApplication.typeface);
            // Recycled rows may have been left slid open, so each bind starts closed.
            holder.slideView.close();

            InstaGramItem item = accounts.get(position);
            holder.nameText.setText(item.getUsername());
            holder.descriptionText.setText(item.getAccountNumber());
            int count = (DownloadFragment.historyDb).countOtherFilesByAccount(item.getAccountNumber());
            // Counts of 0 and 1 both use the singular "image"; only counts above 1 use "images".
            if (count > 1) {
                holder.downloadCountText.setText("Downloaded " + count + " images");
            } else {
                holder.downloadCountText.setText("Downloaded " + count + " image");
            }

            // "systemImg" marks an account with the default avatar. Otherwise the stored path is
            // resolved, and a missing file also falls back to the default image through Glide.
            if (item.getImgPath().equals("systemImg")) {
                holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.history_userimg));
            } else {
                File file = new File(MediaUtils.resolveFilePath(item.getImgPath()));
                if (file.exists()) {
                    RequestBuilder<Drawable> req = com.bumptech.glide.Glide.with(context).load(Uri.fromFile(file))
                            .transform(new CircleCropTransform(context));
                    req.into(holder.avatarImage);
                } else {
                    RequestBuilder<Drawable> req = com.bumptech.glide.Glide.with(context)
                            .load(R.mipmap.history_userimg);
                    req.into(holder.avatarImage);
                }
            }

            InstaGramItem latestItem = (DownloadFragment.historyDb).getLatestOtherFile(item.getAccountNumber());
            holder.sealImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With no image path, the latest file's video path is loaded as the preview instead.
            if (latestItem.getImgPath() == null) {
                com.bumptech.glide.Glide.with(context).load(MediaUtils.resolveFilePath(latestItem.getVideoPath())).into(holder.sealImage);
            } else {
                String path = MediaUtils.getDownloadDir(context).getAbsolutePath() + latestItem.getImgPath();
                Uri uri = Uri.fromFile(new File(path));
                int width = MainActivity.screenWidth / 3;
                int[] size = MediaUtils.getImageSize(path);
                // The preview is a third of the screen wide, with height scaled by width/size[0].
                // For example, a 1080 screen gives a width of 360, so size 1200 × 1600 gives 1600
                // / (1200 / 360) = 480.
                int height = (int) (size[1] * 1.0d / (float) (size[0] * 1.0d / (width * 1.0d)));
                RequestBuilder<Drawable> req = com.bumptech.glide.Glide.with(context)
                        .load(uri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(width, height);
                req.into(holder.sealImage);
            }

            //點擊跳轉到相簿列表
            holder.itemLayout.setOnClickListener(view -> openAccountAlbum(holder, item, view));

            //解鎖相簿
            holder.unlockLayout.setOnClickListener(view -> onUnlockClicked(item, holder, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public UnlockViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new UnlockAdapter.UnlockViewHolder(LayoutInflater.from(context).inflate(R.layout.list_unlock, viewGroup, false));
    }

    public void setCloseListener(UnlockAdapter.CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onSlideOpened(View view) {
        // Records the row that just slid open, so the next slide elsewhere can close it.
        openedSlideView = (LeftSlideView) view;
    }

    @Override
    public void closeOtherSlides(LeftSlideView slideView) {
        // Closes the recorded open row only when a different row starts sliding, keeping at most
        // one row open.
        if (hasOpenSlide() && openedSlideView != slideView) {
            closeOpenedSlide();
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows; an empty list also asks the host to close before returning
        // 0.
        if (accounts == null) {
            return 0;
        }
        if (accounts.size() == 0) {
            closeListener.close();
        }
        return accounts.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

}
