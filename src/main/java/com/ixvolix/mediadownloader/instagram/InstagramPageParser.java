/*
 * Scrapes an Instagram page's HTML with regular expressions and downloads what it finds. It reads
 * the account handle, display name, caption, avatar and media URLs, queues each file with the
 * FileDownloader library, and records it in the shared DownloadFragment.historyDb. Every public
 * entry point fetches the page into pageSource first, then parses account fields, then queues
 * downloads, and setListener must be called before any of them because every path reports through
 * listener. Batch completion is tracked by the static resourceCount against the instance
 * finishedCount. Each queued item ends in downloadMedia's completed or error handler or in
 * handleExistingFile, and checkDownloadProgress fires onResult and the Activity's ParseCallback
 * once the two counts match.
 */
package com.ixvolix.mediadownloader.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.base.CrashLogger;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.listener.DownloadListener;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance carries one parse's page text, account fields and finished counter, while
 * avatarUrl and resourceCount are static and so shared by all instances.
 */
public class InstagramPageParser extends Exception {
	/**
	 * Implemented by the Activity given to the constructor; initCallback casts the context to it,
	 * and onParseComplete receives "1" once every expected item has been counted.
	 */
	public interface ParseCallback {
		void onParseComplete(String result);
	}
    /**
     * The Activity from the constructor; it sends the media scanner broadcast and is cast to
     * ParseCallback.
     */
    private final Context context;
    /**
     * Handle taken from after the "@" in the page text, or the current time in milliseconds when
     * parsing fails; it keys every history row and appears in every saved file name. It is not
     * cleared between calls, so a value left by an earlier parse makes the later null fallbacks
     * skip.
     */
    private String accountNumber;
    private String username;
    private String resultPath;
    private DownloadListener listener;
    private ParseCallback callback;
    private String pageUrl;
    /**
     * Static, so it is shared across instances; each avatar parse resets it to null first, and
     * downloadPostMedia reads it to decide whether to fall back to parseProfilePage.
     */
    private static String avatarUrl;

    /**
     * Number of items the current batch still expects; set once the URL list is known and
     * decremented by each failed download, so failures shrink the target instead of counting as
     * finished.
     */
    public static int resourceCount;
    /**
     * Incremented once per item, either when its download completes or when handleExistingFile
     * finds it already on disk.
     */
    private int finishedCount = 0;

    /**
     * Caption text parsed from the page; downloadMedia appends it to the stored page URL after
     * "@@".
     */
    private String userContent = null;
    private String pageSource = null;
    private int startIndex = 0;
    /**
     * Prepended to every saved name, e.g. "Instagram_" + "shop" + "_" + "abc.jpg" gives
     * "Instagram_shop_abc.jpg".
     */
    private String filePrefix = "Instagram_";

    public InstagramPageParser(Activity activity) {
        this.context = activity;
    }

    /**
     * The callback is resolved lazily so it is only cast when a result is reported.
     */
    private void checkDownloadProgress() {
        if (callback == null) {
            initCallback();
        }
        int count = InstagramPageParser.resourceCount;
        // A count of zero means every expected item failed, so the listener gets onCancel instead
        // of a result. Example: resourceCount 3, two completions and one error leave resourceCount
        // 2 and finishedCount 2, so the second branch fires onResult with "2".
        if (count == 0) {
            this.listener.onCancel();
        } else if (count == this.finishedCount) {
            CrashLogger.writeCrashLog("下载页面-解析完成的资源个数 = " + InstagramPageParser.resourceCount);
            this.listener.onResult(this.accountNumber, String.valueOf(InstagramPageParser.resourceCount));
            this.callback.onParseComplete("1");
        }
    }

	private static String decodeUnicodeEscapes(String input) {
		if (input == null) return null;
		String regex = "(\\\\u(\\p{XDigit}{4}))";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			// String.replace swaps every occurrence of that escape at once; the matcher keeps
			// scanning the original text, so later matches of the same escape find nothing left to
			// replace.
			input = input.replace(matcher.group(1), ((char) Integer.parseInt(matcher.group(2), 16)) + "");
		}
		return input;
	}

    /**
     * Writes a placeholder image row (path "systemImg", first flag 1) only when the account has no
     * user image row yet, so a repeat call adds nothing. Exceptions are printed and swallowed, so
     * a database failure never interrupts the parse.
     */
    private void saveFallbackImage(String username, String accountNumber, String pageUrl, long timestamp) {
        try {
            int hasRecord = DownloadFragment.historyDb.countUserImagesForAccount(accountNumber);
            if (hasRecord == 0) {
                DownloadFragment.historyDb.insertImageFile(username, accountNumber, pageUrl, "systemImg", 1, 0, 0, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one asynchronous media download whose handlers read everything back from the tag map.
     * Callers must put the keys username, accountNumber, downPathResult, status, isImage,
     * imageName, userContentDB, downPath and time, because status, time and isImage are unboxed
     * and a missing key would throw inside the callback.
     */
    private void downloadMedia(String downloadUrl, String targetPath, Map<String, Object> extraInfo) {
        BaseDownloadTask task = FileDownloader.getImpl().create(downloadUrl);
        task.setPath(targetPath);
        // The file is downloaded even if something is already at the path; callers only call this
        // after checking the file does not exist.
        task.setForceReDownload(true);
        task.setTag(extraInfo);
        task.setListener(new FileDownloadListener() { 
            @Override
            public void completed(final BaseDownloadTask task) {
                Map extra = (Map) task.getTag();
                String description = (String) extra.get("userContentDB");
                String previewUrl = (String) extra.get("downPath");
                String previewUrlReal = (String) extra.get("downPathResult");
                String mediaName = (String) extra.get("imageName");
                Boolean isImage = (Boolean) extra.get("isImage");
                int status = (int) extra.get("status");
                String accountNumber = (String) extra.get("accountNumber");
                String userName = (String) extra.get("username");
                long timestamp = (long) extra.get("time");
                String realPath = task.getTargetFilePath();
                // With a caption the stored preview becomes "pageUrl@@caption", so readers of the
                // row can split the two on "@@".
                if (description != null) {
                    previewUrl = previewUrl + "@@" + description;
                }
                // Status 1 records the dot-prefixed ".mediaDownloadLock" path with last flag 1,
                // matching the folder getDownloadFile chose for the same status, so the row points
                // at where the file was written.
                if (status == 1) {
                    if (!isImage) {
                        DownloadFragment.historyDb.insertVideoFile(userName, accountNumber, previewUrl, "/.mediaDownloadLock/" + mediaName, 0, 0, 1, timestamp);
                    } else {
                        DownloadFragment.historyDb.insertImageFile(userName, accountNumber, previewUrl, "/.mediaDownloadLock/" + mediaName, 0, 0, 1, timestamp);
                    }
                } else {
                    if (!isImage) {
                        DownloadFragment.historyDb.insertVideoFile(userName, accountNumber, previewUrl, "/mediaDownloader/" + mediaName, 0, 0, 0, timestamp);
                    } else {
                        DownloadFragment.historyDb.insertImageFile(userName, accountNumber, previewUrl, "/mediaDownloader/" + mediaName, 0, 0, 0, timestamp);
                    }
                }
                // With a single resource, the progress handler drives progress from totalBytes and
                // soFarBytes, so completion sets progress to startIndex instead of an item count.
                if (InstagramPageParser.resourceCount == 1) {
                    finishedCount++;
                    listener.setProgress(startIndex);
                } else {
                    finishedCount++;
                    listener.setProgress(finishedCount);
                }
                CrashLogger.writeCrashLog("下载页面-解析 url 成功");
                // From Android Q onward the file is also copied into the gallery through
                // MediaUtils; the scan broadcast below is sent on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaUtils.saveToGallery(MainActivity.activity, new File(realPath));
                }
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + realPath)));
                // Checked after the counter moves, so the final completion is the one that sees
                // finishedCount equal resourceCount.
                checkDownloadProgress();
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                CrashLogger.writeCrashLog("下载页面-解析 url 失败");
                InstagramPageParser.resourceCount--;
                checkDownloadProgress();
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if ( InstagramPageParser.resourceCount == 1) {
                    listener.onStatus(totalBytes);
                    listener.setProgress(soFarBytes);
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {}
        });
        task.start();
    }

    /**
     * Saves the profile picture into the app's private files folder and records it as the
     * account's user image. It never touches finishedCount or resourceCount, so the avatar
     * download never decides when a batch is complete.
     */
    private void downloadAvatar(String avatarUrl, String targetPath, Map<String, Object> extraInfo) {
        BaseDownloadTask task = FileDownloader.getImpl().create(avatarUrl);
        task.setPath(targetPath);
        task.setForceReDownload(true);
        task.setTag(extraInfo);

        task.setListener(new FileDownloadListener() { 
            @Override
            public void completed(final BaseDownloadTask task) {
                Map extra = (Map) task.getTag();
                String pageUrl = (String) extra.get("downPath");
                String fileName = (String) extra.get("imageName");
                String accountNumber = (String) extra.get("accountNumber");
                String username = (String) extra.get("username");
                long timestamp = (long) extra.get("time");
                int exists = 0;
                // With a null handle the count lookup is skipped and exists stays 0, so a new row
                // is inserted.
                if (accountNumber != null) {
					exists = DownloadFragment.historyDb.countUserImagesForAccount(accountNumber);
                }
                // Insert when the account has no user image row yet, otherwise repoint the
                // existing row at the downloaded file and set its show flag to 1.
                if (exists == 0) {
					DownloadFragment.historyDb.insertImageFile(username, accountNumber, pageUrl, "/mediaDownloaderUser/" + fileName, 1, 0, 0, timestamp);
                } else {
                    DownloadFragment.historyDb.updateImgPathAndShowStatus(accountNumber, "/mediaDownloaderUser/" + fileName, 1);
                }
                CrashLogger.writeCrashLog("下载页面-头像下载成功");
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // On failure the fallback placeholder row is written only if the account still has
                // no user image row.
                Map extra = (Map) task.getTag();
                long timestamp = (long) extra.get("time");
                String accountNumber = (String) extra.get("accountNumber");
                String username = (String) extra.get("username");
                String downPath = (String) extra.get("downPath");
                saveFallbackImage(username, accountNumber, downPath, timestamp);
                CrashLogger.writeCrashLog("下载页面-头像下载失败");
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // In the profile flows resourceCount is 1, so the avatar download reports its
                // bytes to the same bar as the media download started alongside it.
                if (InstagramPageParser.resourceCount == 1) {
                    listener.onStatus(totalBytes);
                    listener.setProgress(soFarBytes);
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {}
        });
        task.start();
    }

    /**
     * Collects every "video_url" value, every image "src" whose config_width is 1080, and, when
     * any video exists, the cover images of those videos so they can be dropped. Videos come first
     * in the merged list, duplicates are removed, and the total becomes resourceCount before any
     * task starts. When there is neither a media URL nor an avatar, the page is treated as a
     * profile page instead.
     */
    private void downloadPostMedia(Context context) throws IOException {
        String videoUrlRegex = "\"video_url\":\"(.*?)mp4(.*?)\"";
        Pattern videoPattern = Pattern.compile(videoUrlRegex);
        Matcher videoMatcher = videoPattern.matcher(this.pageSource);
        ArrayList<String> videoUrls = new ArrayList();

        while (videoMatcher.find()) {
            try {
                videoUrls.add(decodeUnicodeEscapes(videoMatcher.group().substring(videoMatcher.group().lastIndexOf("https"), videoMatcher.group().lastIndexOf("\""))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String postImageRegex = "\"src\":\"(.*?)jpg(.*?)config_width\":1080";
        Pattern postImagePattern = Pattern.compile(postImageRegex);
        Matcher postImageMatcher = postImagePattern.matcher(this.pageSource);

        ArrayList<String> postImageUrls = new ArrayList();

        while (postImageMatcher.find()) {
            String tempUrl = postImageMatcher.group();
            try {
                // Ends three characters before "config_width", which cuts the quote, comma and
                // quote separating the src value from the next key, e.g.
                // "…p.jpg?s=1\",\"config_width" keeps "…p.jpg?s=1".
                postImageUrls.add(decodeUnicodeEscapes(tempUrl.substring(tempUrl.lastIndexOf("http"), tempUrl.lastIndexOf("config_width") - 3)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (videoUrls.size() != 0) {
            // An image src followed later by an mp4 is taken as a video's cover image.
            String taggedImageRegex = "\"src\":\"(.*?)jpg(.*?)1080(.*?)mp4";
            Pattern taggedImagePattern = Pattern.compile(taggedImageRegex);
            Matcher taggedImageMatcher = taggedImagePattern.matcher(pageSource);

            ArrayList<String> taggedImageUrls = new ArrayList();

            while (taggedImageMatcher.find()) {
                try {
                    String tempTagUrl = taggedImageMatcher.group();
                    // The three cuts keep the last http URL lying between the last ":750" and the
                    // final "http" in the match, ending at its first quote; a missing marker
                    // throws and that match is skipped.
                    tempTagUrl = tempTagUrl.substring(tempTagUrl.lastIndexOf(":750"), tempTagUrl.lastIndexOf("http"));
                    tempTagUrl = tempTagUrl.substring(tempTagUrl.lastIndexOf("http"), tempTagUrl.lastIndexOf("config_width"));
                    taggedImageUrls.add(decodeUnicodeEscapes(tempTagUrl.substring(tempTagUrl.lastIndexOf("http"), tempTagUrl.indexOf("\""))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dropping cover images keeps a video post from also saving its cover as a separate
            // image.
            postImageUrls.removeAll(taggedImageUrls);
        }

        videoUrls.addAll(postImageUrls);
        removeDuplicates(videoUrls);
        // The listener learns the total and the bar starts at zero before the first task starts,
        // so callbacks always compare against the final count.
        this.listener.onStatus(videoUrls.size());
        this.listener.setProgress(0);
        InstagramPageParser.resourceCount = videoUrls.size();

        // No media URLs and no avatar from parseUserProfile means the URL is probably a profile,
        // so parseProfilePage refetches it and overwrites pageSource and the counters.
        if ((InstagramPageParser.avatarUrl == null) && (videoUrls.size() == 0)) {
            CrashLogger.writeCrashLog("下载页面-解析主页链接");
            parseProfilePage(this.pageUrl, context);
        } else {
            CrashLogger.writeCrashLog("下载页面-解析资源个数 = " + InstagramPageParser.resourceCount + ", url = " + videoUrls.toString().trim());
            try {
                for (String mediaUrl : videoUrls) {
                    String imageName = null;
                    boolean isImage = true;
                    // The two arguments act only as defaults: a URL with neither "mp4" nor "jpg"
                    // gives isImage true and a null name.
                    Object[] nameInfo = this.parseMediaName(mediaUrl, imageName, isImage);
                    boolean paramIsImage = (boolean) nameInfo[0];
                    // The hide status is read per item; it chooses both the target folder and the
                    // flag stored with the history row.
                    int paramDownloadStatus = DownloadFragment.historyDb.getHideStatus(this.accountNumber);
                    String paramImageName = this.filePrefix + this.accountNumber + "_" + nameInfo[1];
                    // resolveInDir throws IllegalArgumentException when the built name escapes the
                    // folder, which the outer catch turns into onCancel, stopping the remaining
                    // items.
                    File mediaFile = getDownloadFile(this.accountNumber, paramImageName, paramDownloadStatus);
                    long downloadTime = System.currentTimeMillis();
                    Map<String, Object> downloadParams = new HashMap<>();
                    downloadParams.put("username", this.username);
                    downloadParams.put("accountNumber", this.accountNumber);
                    downloadParams.put("downPathResult", this.resultPath);
                    downloadParams.put("status", paramDownloadStatus);
                    downloadParams.put("isImage", paramIsImage);
                    downloadParams.put("imageName", paramImageName);
                    downloadParams.put("userContentDB", this.userContent);
                    downloadParams.put("downPath", this.pageUrl);
                    downloadParams.put("time", downloadTime);

                    // A new file starts an asynchronous download; a file already on disk is
                    // recorded and counted at once by handleExistingFile.
                    if (!mediaFile.exists()) {
                        this.downloadMedia(mediaUrl, mediaFile.toString(), downloadParams);
                        continue;
                    } else {
                        handleExistingFile(paramIsImage, paramDownloadStatus, paramImageName, downloadTime, username, accountNumber, resultPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.listener.onCancel();
            }
        }
    }

    /**
     * Same as the video half of downloadPostMedia, used for post and reel links: it skips images,
     * cover filtering and the profile fallback.
     */
    private void downloadVideos() {
        String videoUrlRegex = "\"video_url\":\"(.*?)mp4(.*?)\"";
        ArrayList<String> videoUrls = new ArrayList();
        Pattern videoPattern = Pattern.compile(videoUrlRegex);
        Matcher videoMatcher = videoPattern.matcher(this.pageSource);

        while (videoMatcher.find()) {
            try {
                String tempMatch = videoMatcher.group();
                videoUrls.add(decodeUnicodeEscapes(tempMatch.substring(tempMatch.lastIndexOf("https"), tempMatch.lastIndexOf("\""))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        removeDuplicates(videoUrls);
        this.listener.onStatus(videoUrls.size());
        this.listener.setProgress(0);
        InstagramPageParser.resourceCount = videoUrls.size();

        try {
            for (String videoUrl : videoUrls) {
                String name = null;
                boolean isImage = true;
                Object[] videoNameInfo = this.parseMediaName(videoUrl, name, isImage);
                boolean isImageType = (boolean) videoNameInfo[0];
                int status = DownloadFragment.historyDb.getHideStatus(this.accountNumber);
                String videoName = this.filePrefix + this.accountNumber + "_" + videoNameInfo[1];
                File videoFile = getDownloadFile(this.accountNumber, videoName, status);
                long time = System.currentTimeMillis();
                Map<String, Object> params = new HashMap<>();
                params.put("username", this.username);
                params.put("accountNumber", this.accountNumber);
                params.put("downPathResult", this.resultPath);
                params.put("status", status);
                params.put("isImage", isImageType);
                params.put("imageName", videoName);
                params.put("userContentDB", this.userContent);
                params.put("downPath", this.pageUrl);
                params.put("time", time);

                // Each item reports once, from its download callback or from handleExistingFile.
                if (!videoFile.exists()) {
                    this.downloadMedia(videoUrl, videoFile.toString(), params);
                } else {
                    handleExistingFile(isImageType, status, videoName, time, username, accountNumber, resultPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onCancel();
        }
    }

	/**
	 * 解析用户账户信息
	 */
	private void parseUserProfile(Context context) {
		// The first "description…)" match is read as text ending in "- Name (@handle)": the handle
		// runs from after the last "@" to the last ")", and the name from two characters after the
		// first "-" to two before the first "@". Example: "12 likes - Shop (@shop)" gives handle
		// "shop" and name "Shop".
		String accountNumberRegex = "description(.*?)\\)";
		Pattern accountNumberPattern = Pattern.compile(accountNumberRegex);
		Matcher accountNumberMatcher = accountNumberPattern.matcher(pageSource);
		if (accountNumberMatcher.find()) {
			String sub = accountNumberMatcher.group();
			try {
				accountNumber = sub.substring(sub.lastIndexOf("@") + 1, sub.lastIndexOf(")"));
				username = sub.substring(sub.indexOf("-") + 2, sub.indexOf("@") - 2);
				// Each "amp;" becomes a space, so "A &amp; B" turns into "A &  B"; the second
				// replacement turns "& quot;" into a double quote.
				if (username.contains("amp;")) {
					username = username.replaceAll("amp;", " ");
				}
				if (username.contains("& quot;")) {
					username = username.replaceAll("& quot;", "\"");
				}
			} catch (Exception e) {
				String otherAccountNumberRegex = "description(.*?) on Instagram";
				Pattern otherAccountNumberPattern = Pattern.compile(otherAccountNumberRegex);
				Matcher otherAccountNumberMatcher = otherAccountNumberPattern.matcher(pageSource);
				if (otherAccountNumberMatcher.find()) {
					try {
						String otherSub = otherAccountNumberMatcher.group();
						accountNumber = otherSub.substring(otherSub.lastIndexOf("@") + 1, otherSub.lastIndexOf("on") - 1);
						username = accountNumber;
					} catch (Exception e2) {
						e2.printStackTrace();
						// If that cut also fails, the current time in milliseconds becomes both
						// handle and name, so rows and file names use that number.
						accountNumber = String.valueOf(System.currentTimeMillis());
						username = accountNumber;
					}
				}
			}
		}
		// Reached when the first pattern did not match at all; it repeats the "on Instagram"
		// attempt.
		if (accountNumber == null) {
			String otherAccountNumberRegex = "description(.*?) on Instagram";
			Pattern otherAccountNumberPattern = Pattern.compile(otherAccountNumberRegex);
			Matcher otherAccountNumberMatcher = otherAccountNumberPattern.matcher(pageSource);
			if (otherAccountNumberMatcher.find()) {
				try {
					String otherSub = otherAccountNumberMatcher.group();
					accountNumber = otherSub.substring(otherSub.lastIndexOf("@") + 1, otherSub.lastIndexOf("on") - 1);
					username = accountNumber;
				} catch (Exception e) {
					e.printStackTrace();
					accountNumber = String.valueOf(System.currentTimeMillis());
					username = accountNumber;
				}
			}
		}
		// From here accountNumber is non-null, which every file name and history key built later
		// relies on.
		if (accountNumber == null) {
			accountNumber = String.valueOf(System.currentTimeMillis());
			username = accountNumber;
		}

		// The last {"text":"…"} match wins. Quotes, colons, braces and the word "text" are
		// stripped from the whole match, including from inside the caption. With no match, content
		// is null, the NullPointerException is caught and userContent keeps its previous value.
		try {
			String contentRegex = "\\{\"text\":\"(.*?)\"\\}";
			Pattern contentPattern = Pattern.compile(contentRegex);
			Matcher contentMatcher = contentPattern.matcher(pageSource);
			String content = null;
			while (contentMatcher.find()) {
				content = contentMatcher.group();
			}
			String tempContent = decodeUnicodeEscapes(content.replaceAll("\"", "").replaceAll(":", "").replaceAll("text", "").replaceAll("\\{", "").replaceAll("\\}", ""));
			if (tempContent == null) {
				userContent = null;
			} else {
				// Literal backslash-n pairs become newlines, then any remaining backslash becomes
				// a double quote, e.g. the escaped quote in "a\\\"b" is left as "a\\b" after quote
				// stripping and ends as "a\"b".
				userContent = tempContent.replaceAll("\\\\n", "\n").replaceAll("\\\\", "\"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String avatarRegex;
		// The owner id comes from the instapp:owner_user_id meta tag: skipping nine characters
		// past "content" skips the text content=" and the value runs to the last quote. When
		// several tags match, the last one wins.
		String ownerRegex = "instapp:owner_user_id(.*?)>";
		Pattern ownerPattern = Pattern.compile(ownerRegex);
		Matcher ownerMatcher = ownerPattern.matcher(pageSource);
		ArrayList ownerList = new ArrayList();
		String ownerId = null;
		while (ownerMatcher.find()) {
			try {
				String temp = ownerMatcher.group();
				temp = temp.substring(temp.indexOf("content") + 9, temp.lastIndexOf("\""));
				ownerId = temp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (ownerId != null) {
			// The avatar is looked up as the first .jpg URL in the JSON object that follows
			// "id":"<ownerId>".
			avatarRegex = "id\":\"" + ownerId + "\"(.*?).jpg(.*?)\"";
		} else {
			avatarRegex = null;
		}

		// Clearing the static field first keeps an avatar from an earlier page from being reused.
		avatarUrl = null;
		if (avatarRegex != null) {
			Pattern avatarPattern = Pattern.compile(avatarRegex);
			Matcher avatarMatcher = avatarPattern.matcher(pageSource);
			if (avatarMatcher.find()) {
				try {
					String temp = avatarMatcher.group();
					avatarUrl = temp.substring(temp.lastIndexOf("https://"), temp.length() - 1);
				} catch (Exception e) {
					e.printStackTrace();
					avatarUrl = null;
				}
			}
		}
		avatarUrl = decodeUnicodeEscapes(avatarUrl);
		long time = System.currentTimeMillis();
		// Without an avatar the account still gets its placeholder row.
		if (avatarUrl == null) {
			CrashLogger.writeCrashLog("下载页面-解析用户头像失败");
			saveFallbackImage(username, accountNumber, this.pageUrl, time);
		} else {
			try {
				// The avatar is saved as "Instagram_profile_<handle>.png" in the app's private
				// files folder; a handle containing a path step makes resolveInDir throw, and the
				// catch below writes the placeholder instead.
				String imageName = this.filePrefix + "profile_" + accountNumber + ".png";
				File mediaFile = resolveInDir(context.getApplicationContext().getFilesDir() + "/mediaDownloaderUser", imageName);
				Map<String, Object> downloadParams = new HashMap<>();
				downloadParams.put("username", username);
				downloadParams.put("accountNumber", accountNumber);
				downloadParams.put("imageName", imageName);
				downloadParams.put("downPath", this.pageUrl);
				downloadParams.put("time", time);
				if (!mediaFile.exists()) {
					// The placeholder row is written before the download starts. The success
					// handler in downloadAvatar then finds a row and calls updateImgPathAndShowStatus
					// instead of inserting a second one.
					saveFallbackImage(username, accountNumber, this.pageUrl, time);
					this.downloadAvatar(avatarUrl, mediaFile.toString(), downloadParams);
				} else {
					handleExistingProfile(imageName, time, username, accountNumber, this.pageUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
				saveFallbackImage(username, accountNumber, this.pageUrl, time);
			}
		}
	}

    /**
     * Records a file that is already on disk as if it had just been downloaded. It counts rows for
     * the same account and path, refreshes their time, and inserts a row only when none exists,
     * using the same folder prefix and flag rule as downloadMedia. Then it counts the item as
     * finished.
     */
    private void handleExistingFile(boolean isImage, int downloadStatus, String imageName, long time, String username, String accountNumber, String resultPath) {
        Integer count;
        if (isImage) {
            if (downloadStatus == 1) {
                count = DownloadFragment.historyDb.countByAccountAndImg(accountNumber, "/.mediaDownloadLock/" + imageName);
                DownloadFragment.historyDb.updateTimeByImgPath("/.mediaDownloadLock/" + imageName);
            } else {
                count = DownloadFragment.historyDb.countByAccountAndImg(accountNumber, "/mediaDownloader/" + imageName);
                DownloadFragment.historyDb.updateTimeByImgPath("/mediaDownloader/" + imageName);
            }
        } else if (downloadStatus == 1) {
            count = DownloadFragment.historyDb.countByAccountAndVideo(accountNumber, "/.mediaDownloadLock/" + imageName);
            DownloadFragment.historyDb.updateTimeByVideoPath("/.mediaDownloadLock/" + imageName);
        } else {
            count = DownloadFragment.historyDb.countByAccountAndVideo(accountNumber, "/mediaDownloader/" + imageName);
            DownloadFragment.historyDb.updateTimeByVideoPath("/mediaDownloader/" + imageName);
        }
        if (count == 0) {
            if (downloadStatus == 1) {
                if (!isImage) {
                    DownloadFragment.historyDb.insertVideoFile(username, accountNumber, resultPath, "/.mediaDownloadLock/" + imageName, 0, 0, 1, time);
                } else {
                    DownloadFragment.historyDb.insertImageFile(username, accountNumber, resultPath, "/.mediaDownloadLock/" + imageName, 0, 0, 1, time);
                }
            } else if (!isImage) {
                DownloadFragment.historyDb.insertVideoFile(username, accountNumber, resultPath, "/mediaDownloader/" + imageName, 0, 0, 0, time);
            } else {
                DownloadFragment.historyDb.insertImageFile(username, accountNumber, resultPath, "/mediaDownloader/" + imageName, 0, 0, 0, time);
            }
        }
        if (isImage) {
            DownloadFragment.historyDb.updateTimeByVideoPath("/mediaDownloader/" + imageName);
        } else {
            DownloadFragment.historyDb.updateTimeByImgPath("/mediaDownloader/" + imageName);
        }
        // This runs inside the parse loop, so a batch whose items are all on disk completes before
        // the loop returns.
        this.finishedCount++;
        this.listener.setProgress(this.finishedCount);
        this.checkDownloadProgress();
        CrashLogger.writeCrashLog("下载页面-已存在");
    }

    /**
     * For an avatar already on disk, inserts the user image row when the account has none,
     * otherwise repoints it at the file, then sets the account's show status to "1" with the new
     * time.
     */
    private void handleExistingProfile(String imageName, long time, String username, String accountNumber, String pageUrl) {
        int count = DownloadFragment.historyDb.countUserFiles(accountNumber).intValue();
        if (count == 0) {
			DownloadFragment.historyDb.insertImageFile(username, accountNumber, pageUrl, "/mediaDownloaderUser/" + imageName, 1, 0, 0, time);
        } else {
			DownloadFragment.historyDb.updateImgPathAndShowStatus(accountNumber, "/mediaDownloaderUser/" + imageName, 1);
        }
        DownloadFragment.historyDb.updateShowStatusAndTime(accountNumber, "1", time);
        CrashLogger.writeCrashLog("下载页面-已存在");
    }

    /**
     * Status comes from historyDb.getHideStatus. Status 1 selects the dot-prefixed
     * ".mediaDownloadLock" folder and any other value selects "mediaDownloader", both under
     * MediaUtils.getDownloadDir.
     */
    private File getDownloadFile(String accountNumber, String imageName, int downloadStatus) {
        File downFile;
        if (downloadStatus == 1) {
            downFile = resolveInDir(MediaUtils.getDownloadDir(MainActivity.activity) + "/.mediaDownloadLock", imageName);
        } else {
            downFile = resolveInDir(MediaUtils.getDownloadDir(MainActivity.activity) + "/mediaDownloader", imageName);
        }
        return downFile;
    }

    /**
     * Both paths are compared in canonical form, so a name such as "../x" or one containing a
     * separator that leaves the folder is rejected. The name must resolve strictly inside baseDir,
     * because the base itself lacks the trailing separator. An IOException from canonicalisation
     * is rethrown as IllegalArgumentException, and the folder is not created here.
     */
    private static File resolveInDir(String baseDir, String fileName) {
        File base = new File(baseDir);
        File file = new File(base, fileName);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("File name outside of target folder: " + fileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    /**
     * "mp4" is tested before "jpg", and the URL is cut right after the last occurrence to drop any
     * query. The name is what follows the last "/", e.g. ".../a/b.mp4?x=1" gives false and
     * "b.mp4".
     */
    private Object[] parseMediaName(String mediaUrl, String imageName, boolean isImage) {
        if (mediaUrl.contains("mp4")) {
            mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf("mp4") + 3);
            imageName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
            isImage = false;
        } else if (mediaUrl.contains("jpg")) {
            mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf("jpg") + 3);
            imageName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
            isImage = true;
        }
		return new Object[]{isImage, imageName};
	}

	/**
	 * Throws ClassCastException if the Activity does not implement ParseCallback.
	 */
	private void initCallback() {
		this.callback = (ParseCallback) this.context;
	}

    /**
     * 下载链接
     */
    public void parseUrl(String pageUrl, Context context) {
        // Every public entry point calls FileDownloader.setup before any download task is created.
        FileDownloader.setup(context);
        // Dropping the query first means both the fetched URL and the URL stored with each row are
        // the bare address.
        pageUrl = stripQuery(pageUrl);
        this.pageUrl = pageUrl;
        try {
            fetchPage(pageUrl);

            // The match runs from the key to the next quote, e.g. "\"is_private\":true,\"", so
            // finding "true" in it marks the account private.
            String isPrivateRegex = "\"is_private\"(.*?)\"";
            Pattern isPrivatePattern = Pattern.compile(isPrivateRegex);
            Matcher isPrivateMatcher = isPrivatePattern.matcher(pageSource);

            // Private accounts are not parsed. The listener only gets onPrivateAccount. Any
            // exception in this path ends in listener.onParseFailed rather than onCancel.
            if (isPrivateMatcher.find() && isPrivateMatcher.group().contains("true")) {
                listener.onPrivateAccount();
            } else {
                // Profile parsing must come first: it sets accountNumber, username, userContent
                // and the static avatarUrl, which downloadPostMedia reads.
                parseUserProfile(context);
                downloadPostMedia(context);
            }
        } catch (Exception e) {
            CrashLogger.writeCrashLog("下载页面-解析网页失败");
            this.listener.onParseFailed();
        }
    }

    /**
     * 下载视频
     */
    public void parsePostUrl(String pageUrl, Context context) throws IOException {
        // Unlike parseUrl, the URL keeps its query string and an IOException from fetchPage
        // reaches the caller instead of onParseFailed.
        FileDownloader.setup(context);
        this.pageUrl = pageUrl;
        fetchPage(pageUrl);
        parseUserProfile(context);
        downloadVideos();
    }

    /**
     * Same steps as parsePostUrl.
     */
    public void parseReelUrl(String pageUrl, Context context) throws IOException {
        FileDownloader.setup(context);
        this.pageUrl = pageUrl;
        fetchPage(pageUrl);
        parseUserProfile(context);
        downloadVideos();
    }


    /**
     * 主页数据解析
     */
    public void parseProfileUrl(String pageUrl, Context context) throws IOException {
        FileDownloader.setup(context);
        pageUrl = stripQuery(pageUrl);
        this.pageUrl = pageUrl;
        fetchPage(pageUrl);

        // The avatar comes from the og:image meta tag; when several match, the last one wins.
        String avatarRegex = "og:image(.*?)https:(.*?)jpg(.*?)\"";
        Pattern avatarPattern = Pattern.compile(avatarRegex);
        Matcher avatarMatcher = avatarPattern.matcher(this.pageSource);
        avatarUrl = null;

        while (avatarMatcher.find()) {
            try {
                String temp = avatarMatcher.group();
                avatarUrl = temp.substring(temp.lastIndexOf("https"), temp.lastIndexOf("\""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One expected item, so the single-resource rule in the handlers shows byte progress.
        InstagramPageParser.resourceCount = 1;

        if (avatarUrl != null) {
            // The first "meta content…name" match is read as "… from Name (@handle)": the name
            // starts five characters after the last "from", which skips "from ", and ends two
            // before the first "@".
            String userProfileRegex = "meta content(.*?)name";
            Pattern userProfilePattern = Pattern.compile(userProfileRegex);
            Matcher userProfileMatcher = userProfilePattern.matcher(this.pageSource);

            if (userProfileMatcher.find()) {
                String s = userProfileMatcher.group();
                try {
                    accountNumber = s.substring(s.lastIndexOf("@") + 1, s.lastIndexOf(")"));
                    username = s.substring(s.lastIndexOf("from") + 5, s.indexOf("@") - 2);
                    if (username.contains("amp;")) {
                        username = username.replaceAll("amp;", " ");
                    }
                    if (username.contains("& quot;")) {
                        username = username.replaceAll("& quot;", "\"");
                    }
                } catch (Exception e) {
                    accountNumber = String.valueOf(System.currentTimeMillis());
                    username = accountNumber;
                }
            }

            if (accountNumber == null) {
                accountNumber = String.valueOf(System.currentTimeMillis());
                username = accountNumber;
            }

            avatarUrl = decodeUnicodeEscapes(avatarUrl);

            try {
                String imageName = this.filePrefix + "profile_" + accountNumber + ".png";
                long time = System.currentTimeMillis();
                Map<String, Object> downloadParams = new HashMap<>();
                downloadParams.put("username", username);
                downloadParams.put("accountNumber", accountNumber);
                downloadParams.put("imageName", imageName);
                downloadParams.put("downPath", this.pageUrl);
                downloadParams.put("time", time);
                File mediaFile = resolveInDir(context.getApplicationContext().getFilesDir() + "/mediaDownloaderUser", imageName);

                // Besides this profile copy in private storage, the same image is queued again
                // below as an ordinary media item in the download folder.
                if (!mediaFile.exists()) {
                    this.downloadAvatar(avatarUrl, mediaFile.toString(), downloadParams);
                } else {
                    handleExistingProfile(imageName, time, username, accountNumber, this.pageUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
                saveFallbackImage(username, accountNumber, this.pageUrl, System.currentTimeMillis());
            }

            String avatarFileName;
            boolean isImage;
            try {
                // The saved name uses the last path segment up to its first dot, e.g.
                // ".../abc.jpg?x" gives "Instagram_shop_abc.jpg"; a segment without a dot throws
                // and cancels.
                avatarFileName = this.avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, this.avatarUrl.length());
                String imageName = filePrefix + accountNumber + "_" + avatarFileName.substring(0, avatarFileName.indexOf(".")) + ".jpg";
                InstagramPageParser.resourceCount = 1;
                this.avatarUrl = decodeUnicodeEscapes(this.avatarUrl);
                this.listener.onStatus(InstagramPageParser.resourceCount);
                this.listener.setProgress(0);
                isImage = true;
                int downloadStatus = DownloadFragment.historyDb.getHideStatus(this.accountNumber);
                File mediaFile = getDownloadFile(this.accountNumber, imageName, downloadStatus);
                long time = System.currentTimeMillis();
                Map<String, Object> downloadParams = new HashMap<>();
                downloadParams.put("username", this.username);
                downloadParams.put("accountNumber", this.accountNumber);
                downloadParams.put("downPathResult", this.resultPath);
                downloadParams.put("status", downloadStatus);
                downloadParams.put("isImage", isImage);
                downloadParams.put("imageName", imageName);
                downloadParams.put("userContentDB", this.userContent);
                downloadParams.put("downPath", this.pageUrl);
                downloadParams.put("time", time);

                // The item reports once, from its download callback or from handleExistingFile.
                if (!mediaFile.exists()) {
                    this.downloadMedia(this.avatarUrl, mediaFile.toString(), downloadParams);
                } else {
                    handleExistingFile(isImage, downloadStatus, imageName, time, this.username, this.accountNumber, this.resultPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.listener.onCancel();
            }
        } else {
            // Without an og:image the last path segment is taken as the handle, ignoring one
            // trailing slash: for ".../shop/" the search starts before that slash and keeps
            // "shop/". The method then retries as a profile page.
            String handle = this.pageUrl;
            handle = handle.substring(handle.lastIndexOf("/", handle.length() - 2) + 1);
            this.pageUrl = handle;
            this.pageUrl = "https://instagram.com/" + this.pageUrl;
            parseProfilePage(this.pageUrl, context);
        }
    }

    /**
     * 主页数据解析
     */
    public void parseProfilePage(String pageUrl, Context context) throws IOException {
        FileDownloader.setup(context);
        pageUrl = stripQuery(pageUrl);
        this.pageUrl = pageUrl;
        fetchPage(pageUrl);
        InstagramPageParser.resourceCount = 1;

        // The HD profile picture URL is read from the profile_pic_url_hd field, and the last match
        // wins.
        String avatarRegex = "profile_pic_url_hd(.*?)https:(.*?)jpg(.*?)\"";
        Pattern avatarPattern = Pattern.compile(avatarRegex);
        Matcher avatarMatcher = avatarPattern.matcher(this.pageSource);
        avatarUrl = null;
        while (avatarMatcher.find()) {
            try {
                String temp = avatarMatcher.group();
                avatarUrl = temp.substring(temp.lastIndexOf("https"), temp.lastIndexOf("\""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In the first "title…Instagram" match the handle runs from after the last "@" to the last
        // ")". The name runs from after the last double quote, or from the match's start if it has
        // none, to two characters before the first "@".
        String userProfileRegex = "title(.*?)Instagram";
        Pattern userProfilePattern = Pattern.compile(userProfileRegex);
        Matcher userProfileMatcher = userProfilePattern.matcher(this.pageSource);
        if (userProfileMatcher.find()) {
            String s = userProfileMatcher.group();
            try {
                accountNumber = s.substring(s.lastIndexOf("@") + 1, s.lastIndexOf(")"));
                username = s.substring(s.lastIndexOf("\"") + 1, s.indexOf("@") - 2);
                if (username.contains("amp;")) {
                    username = username.replaceAll("amp;", " ");
                }
                if (username.contains("& quot;")) {
                    username = username.replaceAll("& quot;", "\"");
                }
            } catch (Exception e) {
                accountNumber = String.valueOf(System.currentTimeMillis());
                username = accountNumber;
            }
        }

        if (accountNumber == null) {
            accountNumber = String.valueOf(System.currentTimeMillis());
            username = accountNumber;
        }

        avatarUrl = decodeUnicodeEscapes(avatarUrl);
        String imageName;
        long time;
        Map<String, Object> downloadParams;
        File mediaFile;
        if (avatarUrl != null) {
            try {
                imageName = this.filePrefix + "profile_" + accountNumber + ".png";
                CrashLogger.writeCrashLog("下载页面-解析的头像 = " + avatarUrl);
                mediaFile = resolveInDir(context.getApplicationContext().getFilesDir() + "/mediaDownloaderUser", imageName);
                time = System.currentTimeMillis();
                downloadParams = new HashMap<>();
                downloadParams.put("username", username);
                downloadParams.put("accountNumber", accountNumber);
                downloadParams.put("imageName", imageName);
                downloadParams.put("downPath", this.pageUrl);
                downloadParams.put("time", time);

                if (!mediaFile.exists()) {
                    this.downloadAvatar(avatarUrl, mediaFile.toString(), downloadParams);
                } else {
                    handleExistingProfile(imageName, time, username, accountNumber, this.pageUrl);
                }

                // Same naming rule as in parseProfileUrl: last segment up to its first dot, plus
                // ".jpg".
                String avatarFileName = avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, this.avatarUrl.length());
                imageName = filePrefix + accountNumber + "_" + avatarFileName.substring(0, avatarFileName.indexOf(".")) + ".jpg";
                int downloadStatus = DownloadFragment.historyDb.getHideStatus(this.accountNumber);
                File myFile = getDownloadFile(this.accountNumber, imageName, downloadStatus);
                // A new map is needed because downloadMedia reads more keys than downloadAvatar;
                // the avatar's time is reused for this row.
                downloadParams = new HashMap<>();
                downloadParams.put("username", this.username);
                downloadParams.put("accountNumber", this.accountNumber);
                downloadParams.put("downPathResult", this.resultPath);
                downloadParams.put("status", downloadStatus);
                downloadParams.put("isImage", true);
                downloadParams.put("imageName", imageName);
                downloadParams.put("userContentDB", this.userContent);
                downloadParams.put("downPath", this.pageUrl);
                downloadParams.put("time", time);
                if (!myFile.exists()) {
                    this.downloadMedia(avatarUrl, myFile.toString(), downloadParams);
                } else {
                    handleExistingFile(true, downloadStatus, imageName, time, username, accountNumber, resultPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.listener.onCancel();
                CrashLogger.writeCrashLog("下载页面-解析失败");
            }
        } else {
            CrashLogger.writeCrashLog("下载页面-解析失败");
            this.listener.onCancel();
        }
        // No check here: the item reports once, from its download callback or from
        // handleExistingFile.
    }

    /**
     * Must be set before any entry point, since every path calls this listener without a null
     * check.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 请求页面
     */
    private void fetchPage(String url) throws IOException {
        // Blocking network read that replaces pageSource; on Android it must run off the main
        // thread.
        CrashLogger.writeCrashLog("下载页面-正在解析网页 url = " + url);
        URL pageLink = new URL(url);
        URLConnection connection = pageLink.openConnection();
        ByteArrayOutputStream pageBytes = new ByteArrayOutputStream();
        try (InputStream is = connection.getInputStream()) {
            byte[] b = new byte[1024];
            int len;
            while ((len = is.read(b, 0, b.length)) > 0) {
                // The bytes are collected first and decoded as UTF-8 once, so a character split
                // across two chunks stays whole.
                pageBytes.write(b, 0, len);
            }
        }
        this.pageSource = pageBytes.toString("UTF-8");
        CrashLogger.writeCrashLog("下载页面-解析网页成功");
    }

    /**
     * Removes repeats in place while keeping the first occurrence and the original order, e.g. [a,
     * b, a] becomes [a, b]; the caller's list object is the one modified.
     */
    private static void removeDuplicates(List<String> imgUrlList) {
        HashSet<String> seen = new HashSet(imgUrlList.size());
        ArrayList<String> result = new ArrayList(imgUrlList.size());
        for (String imgUrl : imgUrlList) {
            if (seen.add(imgUrl)) {
                result.add(imgUrl);
            }
        }
        imgUrlList.clear();
        imgUrlList.addAll(result);
    }

    /**
     * 链接去除冗余字符
     */
    private String stripQuery(String url) {
        // Cuts at the first "?", e.g. "…/abc/?x=1" becomes "…/abc/"; a URL without one is returned
        // as is.
        return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
    }

}
