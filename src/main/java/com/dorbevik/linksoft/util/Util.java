/*
 * Collects file, media and network helpers. Video thumbnails go into a picture folder under
 * external storage, built by `getPicPath`; `getVideoThumbnail` writes into it and `clean` empties
 * it. `initData` copies a bundled database out of assets on first use. `getTagByUrl` and `getJs`
 * build a `javascript:` snippet that hooks a site's fullscreen button to a page callback.
 */
package com.dorbevik.linksoft.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class Util {

	public static String getPicPath(){
		return getSDPath()+"/myplayer/picture/";
	}

	public static String getSDPath(){
		File mnt = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mnt = Environment.getExternalStorageDirectory();
		}
        return mnt.toString();
	}

	public static String getTimeLong(String videoUrl){
		String timeStr = "";
		MediaMetadataRetriever mediar = new MediaMetadataRetriever();
		try {
            mediar.setDataSource(videoUrl);
            timeStr = mediar.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e){
			e.printStackTrace();
        } finally {
			try {
				mediar.release();
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
			}
		}
		// The duration string is milliseconds. For example, 125000 gives minutes "2" and seconds
		// "5", padded to "02:05". Minutes are not capped, so over 99 minutes gives three digits.
		long time = Long.parseLong(timeStr);
		String mm = time / 60000 + "";
		String ss = time % 60000 / 1000 + "";
		mm = mm.length() < 2 ? ("0" + mm) : mm;
		ss = ss.length() < 2 ? ("0" + ss) : ss;
		return mm + ":" + ss;
	}
	
	/**
	 * 获取多张SD卡路径
	 * @param context
	 * @return
	 */
	public static String[] getSDCardPath(Context context) {
		String[] paths = null;
        // On API 16 and up, paths come from the reflective `getVolumePaths` call; if reflection
        // fails, null is returned.
        if (Build.VERSION.SDK_INT >= 16) {
            StorageManager sm = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            try {
                Method method = sm.getClass().getMethod("getVolumePaths");
                paths = (String[]) method.invoke(sm);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            paths = new String[]{Environment.getExternalStorageDirectory().getPath()};
        }

		return paths;

	}
	
	
	/**
	 * 视频截图
	 * @param videoPath
	 * @return
	 */
	public static Bitmap getVideoThumbnail(String videoPath){
		Bitmap bitmap = null;
        // The path is first tried as an image file. Only when that decode gives null is a frame
        // pulled from the video and cached as a PNG.
        bitmap = BitmapFactory.decodeFile(videoPath);
        if (null != bitmap) {
            return bitmap;
        }
        // 获得图片
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();

            File file = new File(getImagePath(videoPath));
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
			}
		}
		
		return bitmap;
	}

	private static String getImagePath(String videoPath){
		// The file name is the path's hash code, so it can be negative, such as "-12345". Two
		// paths with the same hash share one cached file.
		String name = String.valueOf(videoPath.hashCode());
        String path = getPicPath();
		
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		
		return path+name;
	}

	public static String getFileSize(long size) {
		String fileSize;
        // Each test is strictly greater, so exactly 1048576 bytes falls to the KB branch and
        // prints "1024.00KB". 1536 bytes prints "1.50KB".
        if (size > 1024 * 1024L * 1024) {
            float a = size / (1024 * 1024 * 1024f);
            DecimalFormat df = new DecimalFormat("#.00");
            fileSize = df.format(a) + "GB";
        } else if (size > 1024 * 1024L) {
            float a = size / (1024 * 1024f);
            DecimalFormat df = new DecimalFormat("#.00");
            fileSize = df.format(a) + "MB";

		} else if (size >= 1024) {
			float a = size / 1024f;
			DecimalFormat df = new DecimalFormat("#.00");
            fileSize = df.format(a) + "KB";
		} else {
			fileSize = size + "B";
		}
		return fileSize;
	}
	
	/**
	 * 清理多余截图
	 */
	public static void clean() {
		String path = getPicPath();
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		File[] files = file.listFiles();
		// Deletes each entry at the top level of the picture folder; it does not descend into
		// subfolders.
		for (File f : files) {
			if (f.exists()) {
				f.delete();
			}
		}
    }

	public static boolean isWifiActive(Context icontext) {
		Context context = icontext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
                for (int i = 0; i < info.length; i++) {
					// Scans every network entry and returns true on the first one that is both
					// typed "WIFI" and connected.
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static void initData(Context context, String fileNmae, String dbName) {
        final String LocalDatabaseFile = context.getDatabasePath(dbName)
                .getAbsolutePath();
		File myFilePath = new File(LocalDatabaseFile);
		// Copies the asset only when the database file is absent, so an existing database is never
		// overwritten. The copy uses a 1 KB buffer until `read` returns no more bytes.
		if (!myFilePath.exists()) {
            File dbPaths = new File(myFilePath.getParent());
			if (!dbPaths.exists()){
                dbPaths.mkdirs();
			}
            InputStream myInput = null;
			OutputStream myOutput = null;
			try {
                myInput = context.getAssets().open(fileNmae);
				myOutput = new FileOutputStream(LocalDatabaseFile);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			} catch (Exception e) {
                e.printStackTrace();
            } finally {
				try {
					if (myInput != null) {
                        myInput.close();
					}
					if (myOutput != null) {
                        myOutput.close();
					}
				} catch (Exception e) {
                    e.printStackTrace();
				}
            }
        }
	}

	public static String getTagByUrl(String url) {
		String tag = "";
		// Checks are made in this order and the first host match wins. An unknown host gives an
		// empty tag.
		if (url.contains("v.qq.com")) {
			tag = "tvp_fullscreen_button";
		} else if (url.contains("youku.com")) {
			tag = "x-zoomin";
		} else if (url.contains("bilibili.com")) {
			tag = "icon-widescreen";
		} else if (url.contains("acfun.tv")) {
			tag = "controller-btn-fullscreen";
		} else if (url.contains("le.com")) {
			tag = "hv_ico_screen";
		}
		return tag;
	}

	public static String getJs(String url) {
		String js = "javascript:";
		String tag = getTagByUrl(url);
		if (!TextUtils.isEmpty(tag)) {
            // Attaches a click listener to the first element with the class. The listener calls
            // `onClick.fullscreen()` and returns false, so it expects the page to expose an
            // `onClick` object with a `fullscreen` method. With no tag, only the bare
            // "javascript:" prefix is returned.
            js = "javascript:document.getElementsByClassName('" + tag +
                "')[0].addEventListener('click',function(){onClick.fullscreen();return false;});";
		}
		return js;
	}

}
