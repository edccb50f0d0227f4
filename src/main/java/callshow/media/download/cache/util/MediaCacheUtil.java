/*
 * Maps a media URL to a fixed file on external storage, then starts or skips its download through
 * a file cache. Each URL is hashed with MD5 after a fixed suffix is appended. The hash names the
 * file (.mp4 under the video folder, .aac under the ring folder) and also keys the cache entry.
 * The download methods first check whether that file already exists, then build a DownloadInfo and
 * hand it with the listener to the cache, so the path, existence and info helpers must stay in
 * step for one URL to map to one file.
 */
package callshow.media.download.cache.util;

import android.os.Environment;
import android.text.TextUtils;

import com.xw.callshow.supershow.app.CXMyApplication;
import com.xw.callshow.supershow.util.MD5;

import java.io.File;

public class MediaCacheUtil {
	/**
	 * Both folders start and end with the separator, so each fits directly between the storage
	 * root and a file name.
	 */
	public static final String VIDEO_DIR = File.separator + "callshow" + File.separator + "video" + File.separator;
	public static final String RING_DIR = File.separator + "callshow" + File.separator + "Ring" + File.separator;

	/**
	 * Returns false for a null or empty URL without touching storage; otherwise checks the file at
	 * the path getVideoPath derives.
	 */
	public static boolean isVideoExists(String url) {
		
		if(TextUtils.isEmpty(url)){
			return false;
		}
		
		File videoFile = new File(getVideoPath(url));
		return videoFile.exists();
	}

	public static boolean isAudioExists(String url) {
		
		if(TextUtils.isEmpty(url)){
			return false;
		}
		
		File videoFile = new File(getAudioPath(url));
		return videoFile.exists();
	}

	/**
	 * The same URL always yields the same name, since only the URL and a constant suffix feed the
	 * hash.
	 */
	public static String getAudioPath(String url){
		String mediaName = MD5.md5(new StringBuilder(url).append("com.xw.callshow.supershow").toString())+".aac";
		String dirPath = Environment.getExternalStorageDirectory().getPath() + RING_DIR;
		return dirPath + mediaName;
	}
	
	public static String getVideoPath(String url){
		String mediaName = MD5.md5(new StringBuilder(url).append("com.xw.callshow.supershow").toString())+".mp4";
		String dirPath = Environment.getExternalStorageDirectory().getPath() + VIDEO_DIR;
		return dirPath + mediaName;
	}
	
	/**
	 * Returns null for a null or empty URL; the md5 field holds the bare hash without extension,
	 * which the download methods later pass to cache.remove.
	 */
	public static DownloadInfo createVideoInfo(String url){
		if(TextUtils.isEmpty(url))
			return null;
		
		String key = MD5.md5(new StringBuilder(url).append("com.xw.callshow.supershow").toString());
		String mediaName = key + ".mp4";
		String mediaDir = Environment.getExternalStorageDirectory().getPath() + VIDEO_DIR;
		final DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setName(mediaName);
		downloadInfo.setDir(mediaDir);
		downloadInfo.setMd5(key);
		downloadInfo.setUrl(url);
		
		return downloadInfo;
		
	}
	
	/**
	 * Returns null for an empty URL, and null after calling onAlreadyDownload when the file
	 * already exists; otherwise returns the cache's entry if it gave one, else the freshly built
	 * info.
	 */
	public static DownloadInfo downloadVideo(String url,final DownloadListener listener){
		DownloadInfo load = null;
		try {
			if(TextUtils.isEmpty(url))
				return null;
			
			if(isVideoExists(url)){
				listener.onAlreadyDownload();
				return null;
			}
			
			DownloadInfo downloadInfo = createVideoInfo(url);
			
			if(downloadInfo==null){
				return null;
			}
			
			FileCache cache = FileCacheFactory.getCache(CXMyApplication.instance.getVideoDir());
			
			load = cache.load(downloadInfo, listener);
			if (load != null) {
				// An entry that is not STATUS_FINISHED is removed from the cache, yet is still returned.
				if(load.getStatus()!=DownloadInfo.STATUS_FINISHED){
					cache.remove(load.getMd5());
				}
				return load;
			}
			
			return downloadInfo;
		} catch (Exception e) {
		}
		// Reached only after a swallowed exception: the result is null unless cache.load had
		// already returned an entry.
		return load;
	}
	
	/**
	 * Mirrors downloadVideo, but checks for and names the .aac file under the ring folder.
	 */
	public static DownloadInfo downloadAudio(String url,final DownloadListener listener){
		DownloadInfo load = null;
		try {
			if(TextUtils.isEmpty(url))
				return null;
			
			if(isAudioExists(url)){
				listener.onAlreadyDownload();
				return null;
			}
			
			DownloadInfo downloadInfo = createAudioInfo(url);
			
			if(downloadInfo==null){
				return null;
			}
			
			FileCache cache = FileCacheFactory.getCache(CXMyApplication.instance.getVideoDir());
			
			load = cache.load(downloadInfo, listener);
			if(load!=null){
				if(load.getStatus()!=DownloadInfo.STATUS_FINISHED){
					cache.remove(load.getMd5());
				}
				return load;
			}
			
			return downloadInfo;
		} catch (Exception e) {
		}
		return load;
	}
	
	/**
	 * Fills the same fields as createVideoInfo, using the .aac name and the ring folder.
	 */
	public static DownloadInfo createAudioInfo(String url) {
		if(TextUtils.isEmpty(url))
			return null;
		String key = MD5.md5(new StringBuilder(url).append("com.xw.callshow.supershow").toString());
		String mediaName = key + ".aac";
		String mediaDir = Environment.getExternalStorageDirectory().getPath() + RING_DIR;
		final DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setName(mediaName);
		downloadInfo.setDir(mediaDir);
		downloadInfo.setMd5(key);
		downloadInfo.setUrl(url);
		return downloadInfo;
	}
}
