/*
 * Binds the rows of an album list, all built from one item layout over the shared static albums
 * list. Rows are ad banners, an optional liked-images entry at position 0, or per-account albums.
 * onBindViewHolder chooses the kind for each position. It fills counts, avatars and cover images
 * from DownloadFragment.historyDb and attaches handlers that open detail screens, a popup menu and
 * confirmation dialogs. Confirming a delete removes the account's files and database rows, then
 * reloads the list. Confirming a lock calls MediaUtils.lockDownloads, and with no stored password
 * the dialog opens UnlockActivity instead. Ad rows build an AdView once per adViewAllowed cycle,
 * and the delete and lock paths re-arm that flag after reloading.
 */
package com.ixvolix.mediadownloader.list.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.ads.AdUnitIds;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.CircleCropTransform;
import com.ixvolix.mediadownloader.common.ImageViewPlus;
import com.ixvolix.mediadownloader.common.MediaScanner;
import com.ixvolix.mediadownloader.common.ViewUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.model.InstaGramItem;
import com.ixvolix.mediadownloader.unlockActivity.UnlockActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Row kind is decided at bind time rather than by view type: every position inflates list_item,
 * and onBindViewHolder shows or hides the ad placeholder and the album parts on each bind.
 */
@SuppressWarnings("deprecation")
public class AlbumListAdapter  extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {
	
	/**
	 * Holds only the most recent banner; setupAdView replaces it and loadAdBanner sizes and loads
	 * whichever one is current.
	 */
	private AdView adView;
	
	/**
	 * Must be an Activity, because computeAdSize and loadAdBanner cast it to reach the window
	 * manager's display.
	 */
	private Context context = null;
	
	/**
	 * Static and shared: the constructor, deleteAlbumAndFiles, lockAlbum and updateAlbums all
	 * reassign it, so every adapter instance reads whichever list was assigned last.
	 */
	public static List<InstaGramItem> albums;

	/**
	 * Stores the list by reference in the static field rather than copying it.
	 */
	public AlbumListAdapter(Context context, List<InstaGramItem> list) {
		
		this.context = context;
		albums = list;

	}
	
	/**
	 * Caches the views of one list_item row, so binding avoids repeated findViewById lookups; the
	 * same holder serves ad rows and album rows.
	 */
	static class AlbumViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		TextView depictView;
		TextView downNumView;
		ImageView sealPageView;
		RelativeLayout deleteLayout;
		RelativeLayout hideLayout;


		ImageViewPlus userImage;
		LinearLayout imageItemLayout;
		ImageView likeIcon;
		FrameLayout settingLayout;
		LinearLayout listLayout;
		FrameLayout adPlaceholder;
		AlbumViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			depictView = (TextView) itemView.findViewById(R.id.tv_depict);
			userImage = (ImageViewPlus) itemView.findViewById(R.id.iv_user_img);
			downNumView = (TextView) itemView.findViewById(R.id.tv_downNum);
			sealPageView = (ImageView) itemView.findViewById(R.id.iv_sealPage);
			deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
			hideLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hide);
			imageItemLayout = (LinearLayout) itemView.findViewById(R.id.ll_imgItem);
			likeIcon = (ImageView) itemView.findViewById(R.id.iv_icon_like);
			listLayout = (LinearLayout) itemView.findViewById(R.id.ll);
			adPlaceholder = (FrameLayout)itemView.findViewById(R.id.fl_adplaceholder);
			settingLayout = (FrameLayout) itemView.findViewById(R.id.iv_setting);

		}

	}



	/**
	 * The yes button runs lockAlbum for the account; the no button only closes the dialog.
	 */
	private void showLockDialog(int titleId, int noBtn, int yesBtn, final String account, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage(titleId);
		builder.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				lockAlbum(account, dialog, which);
			}
		});
		AlertDialog dialog = builder.create();
		// Styling happens after show() because the dialog's buttons and message view are only
		// created once it is shown, and getButton returns null before then.
		dialog.show();

		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		message.setTextSize(16);
		message.setTextColor(Color.parseColor("#4E4E4E"));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));

		// A missing private field or a failed cast is caught and printed, so the dialog stays on
		// screen with its default title style.
		try {
			// get the Field from Dialog
			Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
			mAlert.setAccessible(true);
			// get the mAlert.mTitleView Field
			Object mAlertController = mAlert.get(dialog);
			Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
			mTitle.setAccessible(true);
			TextView mTitleView = (TextView) mTitle.get(mAlertController);
			if (mTitleView != null) {
				mTitleView.setTextSize(16);
				mTitleView.setTextColor(Color.parseColor("#000000"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout and styling as showLockDialog, but the yes button opens UnlockActivity for the
	 * account instead of locking it.
	 */
	private void showUnlockDialog(int titleId, int noBtn, int yesBtn, final String account, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage(titleId);
		builder.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startUnlockActivity(account, dialog, which);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		message.setTextSize(16);
		message.setTextColor(Color.parseColor("#4E4E4E"));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));

		try {
			Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
			mAlert.setAccessible(true);
			Object mAlertController = mAlert.get(dialog);
			Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
			mTitle.setAccessible(true);
			TextView mTitleView = (TextView) mTitle.get(mAlertController);
			if (mTitleView != null) {
				mTitleView.setTextSize(16);
				mTitleView.setTextColor(Color.parseColor("#000000"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Converts the screen width from pixels to density-independent units and asks AdMob for an
	 * anchored adaptive banner that width.
	 */
	private AdSize computeAdSize() {
		// Determine the screen width (less decorations) to use for the ad
		// width.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// For example, 1080 px at density 2.75 gives (int) 392.7, so 392 dp.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}




	/**
	 * Deletes every file recorded for the account, then its avatar, then its database rows, and
	 * finally rebuilds the list from MediaListFragment.loadMediaList.
	 */
	private void deleteAlbumAndFiles(String account, DialogInterface dialog, int which) {

		List<InstaGramItem> list = DownloadFragment.historyDb.getOtherFilesByAccount(account);
		for (InstaGramItem itemDelete : list) {
			// An entry's image path wins; the video path is used only when the image path is null.
			String path = itemDelete.getImgPath();
			if (path == null) {
				path = itemDelete.getVideoPath();
			}
			File file = new File(MediaUtils.resolveFilePath(path));
			if (file.exists()) {
				file.delete();
				// Rescanning after deleting lets the media store drop the entry; the avatar below
				// is deleted without a rescan.
				MediaScanner.scanFile(context, file);
			}
		}

		String userImgPath = DownloadFragment.historyDb.getUserImgPath(account);
		File file = new File(MediaUtils.resolveFilePath(userImgPath));
		if (file.exists()) {
			file.delete();
		}

		// Rows are removed only after the paths have been read from them, since both lookups above
		// depend on these records.
		DownloadFragment.historyDb.deleteByAccount(account);

		// Flags that the media list must be reloaded, set before loadMediaList runs.
		MediaDownloaderApplication.reloadMediaList = true;
		updateAlbums(albums = MediaListFragment.loadMediaList());
		// Setting adViewAllowed lets the next bound ad row create a fresh AdView after the list is
		// rebuilt.
		MediaDownloaderApplication.adViewAllowed = true;
	}

	/**
	 * Any exception is printed only; the list is reloaded only if lockDownloads returns
	 * normally.
	 */
	private void lockAlbum(String account, DialogInterface dialog, int which) {

		try {
			MediaUtils.lockDownloads(context, account);

			albums = MediaListFragment.loadMediaList();
			notifyDataSetChanged();
			MediaDownloaderApplication.adViewAllowed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts UnlockActivity with the account under the "account" extra.
	 */
	private void startUnlockActivity(String account, DialogInterface dialog, int which) {

		Intent intent = new Intent();
		intent.setClass(context, UnlockActivity.class);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}

	/**
	 * Opens ListViewActivity with the "likeStatus" extra instead of an account, so it lists liked
	 * items rather than one album.
	 */
	private void openLikedList(View view) {

		Intent intent = new Intent();
		intent.setClass(context, ListViewActivity.class);
		intent.putExtra("likeStatus", "likeStatus");
		context.startActivity(intent);
	}
	

	/**
	 * Requires adView to be set first, as setupAdView does. Its own width formula, not
	 * computeAdSize, sets the banner size.
	 */
	private void loadAdBanner() {

		computeAdSize();
		AdRequest adRequest = new AdRequest.Builder().build();

		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// Subtracts forty times the size1 dimension, in pixels, from the screen width before
		// converting to dp. For example, 1080 px, size1 at 2.75 px and density 2.75 give (1080 -
		// 110) / 2.75 = 352.7, so 352.
		int adWidth = (int) ((widthPixels - context.getResources().getDimension(R.dimen.size1) * 40) / density);
		// Fixed 100 dp height, whatever the width.
		AdSize adSize = new AdSize(adWidth, 100);
		adView.setAdSize(adSize);

		adView.loadAd(adRequest);

		// The listener only logs events, so a failed load leaves the placeholder visible but
		// empty.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.v("AdmobAdLoder", "onAdFailedToLoad"+errorCode);
			}

			@Override
			public void onAdClosed() {
				Log.v("AdmobAdLoder", "onAdClosed");
			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdLeftApplication() {
				Log.v("AdmobAdLoder", "onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				Log.v("AdmobAdLoder", "onAdOpened");
			}
		});
	}



	/**
	 * Any exception during binding is printed and the row is left partly filled. Each branch sets
	 * visibility explicitly because a recycled holder may still show the state of another row
	 * kind.
	 */
	@Override
	public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
		try {
			// Ad rows hide all album content and return early, so none of the album listeners
			// below are attached to them.
			if (albums.get(position).isAdStatus()){

				// adViewAllowed works as a one-shot flag: only the first ad row bound while it is true
				// builds an AdView, and clearing it stops rebinds on scroll from adding another
				// AdView to the placeholder. If OutOfMemoryError escapes setupAdView, the flag
				// stays true and the next bind tries again.
				if (MediaDownloaderApplication.adViewAllowed) {
					try {
						setupAdView(holder.adPlaceholder);
						MediaDownloaderApplication.adViewAllowed = false;
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				// adPlaceholder is left as it is here, so a placeholder that already holds an
				// AdView keeps showing it.
				holder.imageItemLayout.setVisibility(View.GONE);
				holder.listLayout.setVisibility(View.GONE);
				holder.settingLayout.setVisibility(View.GONE);
				return;
			}

			// Restores the parts an earlier ad bind may have hidden on this recycled holder.
			holder.settingLayout.setVisibility(View.VISIBLE);
			holder.adPlaceholder.setVisibility(View.GONE);
			holder.imageItemLayout.setVisibility(View.VISIBLE);
			holder.listLayout.setVisibility(View.VISIBLE);
			// Width is the full screen in pixels; the height wraps the content.
			holder.imageItemLayout.setLayoutParams(new LinearLayout.LayoutParams(
					context.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Uses the app-wide typeface for all three text views on each bind.
			holder.nameView.setTypeface(MediaDownloaderApplication.typeface);
			holder.depictView.setTypeface(MediaDownloaderApplication.typeface);
			holder.downNumView.setTypeface(MediaDownloaderApplication.typeface);
			String path = null;
			// When hasLikedItems is set, position 0 is the liked-images entry rather than an account,
			// and albums.get(0) supplies its cover.
			if (MediaListFragment.hasLikedItems && position == 0) {
				holder.nameView.setText("Media Downloader");
				holder.depictView.setText("LIKE");
				holder.likeIcon.setVisibility(View.VISIBLE);
				holder.hideLayout.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.GONE);
				holder.userImage.setImageResource(R.mipmap.img_listpage_like);
				int likeNum = DownloadFragment.historyDb.countLikedVisible();
				// Only counts above 1 take the plural, so both 0 and 1 read "image".
				if (likeNum > 1) {
					holder.downNumView.setText("Liked " + likeNum + " images");
				} else {
					holder.downNumView.setText("Liked " + likeNum + " image");
				}


				holder.sealPageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Uri uri;
				int oriImgWidth;
				int oriImgHeight;
				int[] imgSize;
				double screenImgWidth;
				double imgXy;
				double needImgHith;

				// Cover size: the override width is a third of the screen, and the height scales
				// imgSize[1] by the same factor as imgSize[0] to that width. With screenWidth 1080
				// and imgSize {720, 1280}: 720 / 360 = 2.0, and 1280 / 2.0 = 640, so Glide loads
				// at 360 x 640.
				if (albums.get(0).getImgPath() != null){
					path = MediaUtils.resolveFilePath(albums.get(0).getImgPath());
					uri = Uri.fromFile(new File(path));
					// Integer division: a 1081 px screen also gives 360.
					oriImgWidth = MainActivity.screenWidth/3;
					imgSize = MediaUtils.getImageSize(path);
					oriImgHeight = imgSize[0];
					screenImgWidth = oriImgHeight * 1.0;
					double screenImgWidth2 = oriImgWidth * 1.0;
					imgXy = (float) (screenImgWidth / screenImgWidth2);
					needImgHith = imgSize[1];
					needImgHith = needImgHith * 1.0 / imgXy;
					Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).override(oriImgWidth, (int)needImgHith)
							.into(holder.sealPageView);

				}else {
					// With no image path, the cover loads from the resolved video path, with no
					// size override.
					Glide.with(context).load(MediaUtils.resolveFilePath(albums.get(0).getVideoPath())).into(holder.sealPageView);
				}

				// Replaces any account listener left by an earlier bind of this holder.
				holder.imageItemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openLikedList(view);
					}
				});

			} else {
				ViewUtils.adjustView(holder.settingLayout,context);
				holder.likeIcon.setVisibility(View.INVISIBLE);
				holder.userImage.setVisibility(View.VISIBLE);
				holder.hideLayout.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.GONE);
				// Hides the fragment's empty-state views that getItemCount shows when the list is
				// empty.
				MediaListFragment.historyIcon.setVisibility(View.GONE);
				MediaListFragment.emptyText.setVisibility(View.GONE);
				InstaGramItem item = albums.get(position);
				holder.nameView.setText(item.getUsername());
				holder.depictView.setText(item.getAccountNumber());
				int downNum = DownloadFragment.historyDb.countOtherFilesByAccount(item.getAccountNumber());
				// Same plural rule as the liked entry: only counts above 1 take the plural.
				if (downNum > 1) {
					holder.downNumView.setText("Downloaded " + downNum + " images");
				} else {
					holder.downNumView.setText("Downloaded " + downNum + " image");
				}

				boolean fileExist = false;
				// The literal "systemImg" stored as the image path selects the bundled default
				// avatar without touching the file system.
				if (item.getImgPath().equals("systemImg")) {
					holder.userImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.history_userimg));

				} else{


					path = null;
					// Tries the resolved path first; if no file exists there, it falls back to the
					// raw stored path appended directly to the app's files directory.
					File userImgPath = new File(MediaUtils.resolveFilePath(item.getImgPath()));
					if (userImgPath.exists()){
						path = MediaUtils.resolveFilePath(item.getImgPath());
					}else {
						// Plain string concatenation adds no separator, so the stored path must
						// begin with one for this to form a valid path.
						path = context.getApplicationContext().getFilesDir() + item.getImgPath();
					}

					if (new File(path).exists()) {
						fileExist = true;
					}

					// A path that exists neither way falls back to the bundled default avatar,
					// never an empty view.
					if (fileExist) {
						Glide.with(context).load(Uri.fromFile(new File(path))).transform(new CircleCropTransform(context)).into(holder.userImage);
					} else {
						holder.userImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.history_userimg));
					}

				}

				// If latestItem is null or its file can't be measured, the catch below shows the
				// deleted-album placeholder instead.
				InstaGramItem latestItem = DownloadFragment.historyDb.getLatestOtherFile(item.getAccountNumber());
				holder.sealPageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				try {
					if (latestItem.getImgPath() != null){
						Uri uri;
						int oriImgWidth;
						int oriImgHeight;
						int[] imgSize;
						double screenImgWidth;
						double imgXy;
						double needImgHith;
						// Same sizing arithmetic as the liked cover, applied to the account's
						// latest file.
						path = MediaUtils.resolveFilePath(latestItem.getImgPath());
						uri = Uri.fromFile(new File(path));
						oriImgWidth = MainActivity.screenWidth/3;
						imgSize = MediaUtils.getImageSize(path);
						oriImgHeight = imgSize[0];
						screenImgWidth = oriImgHeight * 1.0;
						double screenImgWidth2 = oriImgWidth * 1.0;
						imgXy = (float) (screenImgWidth / screenImgWidth2);
						needImgHith = imgSize[1];
						needImgHith = needImgHith * 1.0 / imgXy;
						// error() covers a file that is gone by load time, showing the
						// deleted-album placeholder instead of a blank cover.
						Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).override(oriImgWidth, (int)needImgHith).error(R.mipmap.album_img_deleteed)
								.into(holder.sealPageView);
					}else {

						// Video covers load unsized and without the error placeholder.
						Glide.with(context).load(MediaUtils.resolveFilePath(latestItem.getVideoPath())).into(holder.sealPageView);
					}
				}catch (Exception e){

					Glide.with(context).load(R.mipmap.album_img_deleteed).into(holder.sealPageView);
					e.printStackTrace();
				}



				// Accounts with showStatus "1" get the active border, and every other account the
				// default one, since the holder may have shown another account; openAlbumDetail
				// resets both the border and the stored status.
				if ("1".equals(item.getShowStatus())) {
					holder.userImage.setBorderColor(ImageViewPlus.BORDER_COLOR_ACTIVE);
				} else {
					holder.userImage.setBorderColor(ImageViewPlus.BORDER_COLOR_DEFAULT);
				}

				// item is the entry read at bind time, so the click acts on this row's account
				// even if the list changes before the tap.
				holder.imageItemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openAlbumDetail(holder, item, view);
					}
				});

				// Both layouts were hidden above, so the pressed-state feedback only shows if
				// something makes them visible again.
				MediaUtils.addPressFeedback(holder.deleteLayout);
				MediaUtils.addPressFeedback(holder.hideLayout);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					holder.hideLayout.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.GONE);
				}
				// The settings button opens the lock/delete popup anchored at itself.
				holder.settingLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onMoreClicked(holder,item,position,view);
					}
				});
				holder.hideLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onLockClicked(item,position,view);
					}
				});
				holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onDeleteClicked(item,position,view);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The same layout serves ad and album rows; attachToRoot is false because the RecyclerView
		// adds the view itself.
		View v = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		return new AlbumViewHolder(v);
	}
	
	/**
	 * Besides counting, this shows the fragment's empty-state icon and text whenever the list is
	 * null or empty, so layout passes over an empty list also update those views.
	 */
	@Override
	public int getItemCount() {
		if (albums == null || albums.size() == 0) {
			MediaListFragment.historyIcon.setVisibility(View.VISIBLE);
			MediaListFragment.emptyText.setVisibility(View.VISIBLE);
			return 0;
		} else {
			return albums.size();
		}
	}
	
	/**
	 * The id is the position, so it changes whenever rows shift.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Without a stored password it shows the unlock dialog; with one whose first line is non-empty
	 * it shows the lock dialog. An empty first line shows nothing, and a file with no line makes
	 * readLine return null, whose exception the inner catch prints.
	 */
	private void onLockClicked(InstaGramItem item, int position,View view) {

		try {
			MediaUtils.noOp(MediaUtils.settingTabName,"Album lock");

			final File pwdFile = new File(MainActivity.filesDir, "password.txt");
			// A missing file and a zero-length file both count as no password.
			if (!pwdFile.exists() || pwdFile.length() <= 0) {

				final String account = item.getAccountNumber();

				try {
					MediaUtils.noOp(MediaUtils.findTabName,"Album delete");

					showUnlockDialog(R.string.album_lock, R.string.delete_no, R.string.delete_yes, account, position);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Only the first line is read as the password.
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pwdFile)));
				String pwd = reader.readLine();
				reader.close();

				final String account = item.getAccountNumber();

				try {
					if (pwd.length() > 0) {

						showLockDialog(R.string.album_lock, R.string.delete_no, R.string.delete_yes, account, position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initializes Mobile Ads, creates a banner on MainActivity.activity, adds it to the row's
	 * placeholder and loads it. Each call adds a further AdView, so callers gate it with
	 * adViewAllowed.
	 */
	public void setupAdView(FrameLayout adPlaceholder) {
		MobileAds.initialize(MainActivity.activity, initializationStatus -> {});

		MobileAds.initialize(MainActivity.activity);


		// The AdView is built on MainActivity.activity, not the adapter's context, and it replaces
		// the adView field.
		this.adView = new AdView(MainActivity.activity);
		adView.setAdUnitId(AdUnitIds.getBannerAdUnitId());
		adPlaceholder.setVisibility(View.VISIBLE);
		adPlaceholder.addView(adView);
		loadAdBanner();

	}

	/**
	 * Reassigns the shared static list and redraws every row.
	 */
	private void updateAlbums(List<InstaGramItem> list) {
		albums = list;
		notifyDataSetChanged();
	}

	/**
	 * The yes button runs deleteAlbumAndFiles for the account; styling and title reflection match
	 * the other two dialogs.
	 */
	private void showDeleteDialog(int titleId, int noBtn, int yesBtn, final String account, final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage(titleId);
		builder.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				return;
			}
		});
		builder.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteAlbumAndFiles(account, dialog, which);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		message.setTextSize(16);
		message.setTextColor(Color.parseColor("#4E4E4E"));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));

		try {
			// get the Field from Dialog
			Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
			mAlert.setAccessible(true);
			// get the mAlert.mTitleView Field
			Object mAlertController = mAlert.get(dialog);
			Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
			mTitle.setAccessible(true);
			TextView mTitleView = (TextView) mTitle.get(mAlertController);
			if (mTitleView != null) {
				mTitleView.setTextSize(16);
				mTitleView.setTextColor(Color.parseColor("#000000"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions while building the dialog are printed, so a tap that fails leaves the list
	 * unchanged.
	 */
	private void onDeleteClicked(final InstaGramItem item, final int position, View view) {

		try {
			showDeleteDialog(R.string.delete, R.string.delete_no, R.string.delete_yes, item.getAccountNumber(), position);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Anchors the popup at the row's settings button and builds it on MainActivity.activity.
	 */
	private void onMoreClicked(AlbumViewHolder holder, InstaGramItem item, int position,View view) {
		showAlbumPopupMenu(MainActivity.activity,holder.settingLayout, item, position);
	}

	/**
	 * Clears the active border at once and stores showStatus "0", so later binds draw this account
	 * with the default border. Then it opens ListViewActivity with the account details.
	 */
	private void openAlbumDetail(AlbumViewHolder holder, InstaGramItem albumItem, View v) {

		try {
			holder.userImage.setBorderColor(ImageViewPlus.BORDER_COLOR_DEFAULT);
			String userAccount = albumItem.getAccountNumber();
			String userName = albumItem.getUsername();

			// The status is written before the activity starts, so the list already shows the
			// change on return.
			DownloadFragment.historyDb.updateShowStatusByAccount(userAccount, "0");

			Intent intent = new Intent();
			intent.setClass(context, ListViewActivity.class);
			intent.putExtra("accountNumber", userAccount);
			intent.putExtra("username", userName);
			// Passes the avatar path already resolved, not the stored path.
			intent.putExtra("userImgPath", MediaUtils.resolveFilePath(DownloadFragment.historyDb.getUserImgPath(userAccount)));
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The lock and delete branches repeat the password check and dialogs of onLockClicked and
	 * onDeleteClicked.
	 */
	private boolean onPopupItemSelected(final InstaGramItem item, final int position, MenuItem menuItem) {
		switch (menuItem.getItemId()) {

			case R.id.lock:

				try {
					MediaUtils.noOp(MediaUtils.settingTabName,"Album lock");

					final File pwdFile = new File(MainActivity.filesDir, "password.txt");
					if (!pwdFile.exists() || pwdFile.length() <= 0) {

						final String account = item.getAccountNumber();

						try {
							MediaUtils.noOp(MediaUtils.findTabName,"Album delete");

							showUnlockDialog(R.string.album_lock, R.string.delete_no, R.string.delete_yes, account, position);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pwdFile)));
						String pwd = reader.readLine();
						reader.close();

						final String account = item.getAccountNumber();

						try {
							if (pwd.length() > 0) {

								showLockDialog(R.string.album_lock, R.string.delete_no, R.string.delete_yes, account, position);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				// Returning true marks the click as handled, even when a dialog fails to appear.
				return true;

			case R.id.delete:

				try {
					showDeleteDialog(R.string.delete, R.string.delete_no, R.string.delete_yes, item.getAccountNumber(), position);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;

			default:

				// Unknown menu ids are also reported as handled.
				return true;
		}
	}

	/**
	 * Only the two reflection exceptions are caught inside, so the menu still shows if the mPopup
	 * lookup fails.
	 */
	@SuppressLint("RestrictedApi")
	private void showAlbumPopupMenu(Context context,View view, final InstaGramItem item, final int position){
		try {
			// Gravity.RIGHT aligns the menu to the anchor's right edge.
			PopupMenu popupMenu = new PopupMenu(context,view,Gravity.RIGHT);
			popupMenu.getMenuInflater().inflate(R.menu.menu_popup_album, popupMenu.getMenu());
			popupMenu.setOnDismissListener(menu -> {});
			popupMenu.setOnMenuItemClickListener(menuItem -> onPopupItemSelected(item,position,menuItem));

			try {
					Field field = popupMenu.getClass().getDeclaredField("mPopup");
					field.setAccessible(true);
					MenuPopupHelper popup = (MenuPopupHelper) field.get(popupMenu);
					if (popup != null) {
							popup.setForceShowIcon(true);
					}

				} catch (IllegalAccessException e) {
					e.printStackTrace();

				} catch (NoSuchFieldException e) {
					e.printStackTrace();

				}
			popupMenu.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
