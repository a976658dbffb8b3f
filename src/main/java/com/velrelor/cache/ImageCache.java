/*
 * Loads bitmaps for ImageViews from a two-level memory cache, then a local file, then an HTTP GET,
 * in that order. loadImage tags the view with its URL and checks the hard cache and then the soft
 * cache. On a miss it submits an ImageRunnable to a five-thread pool, which reads or downloads the
 * bitmap, caches it, posts an ImageDisplay to the view's Activity UI thread and saves a new
 * download as JPEG. ImageDisplay only sets the bitmap while the view's tag still matches the URL,
 * and each loadImage call restarts a ten-second timer after which both caches are emptied.
 */
package com.velrelor.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.widget.ImageView;

import com.velrelor.manager.FileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageCache {
	
	private final static String TAG = "ImageLoader";
	/**
	 * Strongly held bitmaps; every access synchronizes on this map.
	 */
	private HashMap<String, Bitmap> mHardCache;
	/**
	 * Bitmaps pushed out of the hard cache, held softly so the garbage collector may reclaim them.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftCache;
	/**
	 * Ten seconds, in milliseconds, with no loadImage call before both caches are cleared.
	 */
	private final static long DELAY_BEFORE_PURGE = 10 * 1000;
	private Runnable mClearCache = new Runnable(){
		public void run(){
			clear();
		}
	};
	/**
	 * Bound to the Looper of the thread that builds this cache, and clear runs on that thread.
	 */
	private Handler mPurgeHandler = new Handler();
	/**
	 * At most five loads run at once, and further tasks wait in the queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Shared by all pending tasks: each ImageRunnable reads it when it runs, so it holds the
	 * folder from the latest loadImage call.
	 */
	private String mSaveFolderName;
	
	private final static int MAX_CAPACITY = 12;
	
	 public ImageCache() {
		// An insertion-ordered map whose eldest entry is the least recently used, because
		// getFromHardCache moves hits to the end. When a put makes the size 13, the eldest entry
		// moves to the soft cache and is dropped here.
		mHardCache = new LinkedHashMap<String, Bitmap>(MAX_CAPACITY / 2, 0.75f, false) {
			
			private static final long serialVersionUID = 1L;
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				if (size() > MAX_CAPACITY) {
					mSoftCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				} else
					return false;
			}
		};
		mSoftCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(MAX_CAPACITY / 2);
	}
	 
	 
	public void resetPurgeTimer() {
		// Removing before posting keeps at most one purge pending, so the delay counts from the
		// latest call.
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}

	public void clear() {
		synchronized (mHardCache) {
			mHardCache.clear();
		}
		mSoftCache.clear();
	}
	
	
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		bitmap = getFromHardCache(url);
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = getFromSoftCache(url);
		if (bitmap != null)
			return bitmap;

		return null;
	}

	// 从软链接里面直接根据url取得到值
	private Bitmap getFromSoftCache(String url) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> bitmapSoftReference = mSoftCache.get(url);
		if (bitmapSoftReference != null) {
			bitmap = bitmapSoftReference.get();
			// The collector has reclaimed the bitmap; removing the dead reference keeps empty
			// entries out of the map.
			if (bitmap == null) {
				mSoftCache.remove(url);
			}
		}
		return bitmap;
	}

	private Bitmap getFromHardCache(String url) {
		Bitmap bitmap = null;
		synchronized (mHardCache) {
			bitmap = mHardCache.get(url);
			if (bitmap != null) {
				// Removing and re-adding moves the entry to the end of insertion order, so it
				// becomes the newest and the last to be evicted.
				mHardCache.remove(url);
				mHardCache.put(url, bitmap);
			}
		}
		return bitmap;
	}
	
	private void loadFromNet(PhotoEntity photoEntity) {
		executorService.submit(new ImageRunnable(photoEntity));
	}

	
	public void loadImage(String url, ImageView img, String saveFolderName) {
		// Set before the null checks, so even a call that returns early changes the folder that
		// later tasks use.
		mSaveFolderName = saveFolderName;
		if(url == null || img == null)
			return ;
		// Records the URL this view now wants; ImageDisplay compares against it once the
		// asynchronous load ends.
		img.setTag(url);
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url);
		PhotoEntity photoEntity = new PhotoEntity(url, img);
		if(bitmap == null){
			// The worker also tries the local file first, before any download.
			loadFromNet(photoEntity);
		}else{
			String imageViewUrl = (String) img.getTag();
			if(imageViewUrl == null || imageViewUrl.equals(url)){
				ImageDisplay bd = new ImageDisplay(bitmap, photoEntity);
				// The view's context must be an Activity, or this cast throws ClassCastException.
				Activity a = (Activity) photoEntity.mImageView.getContext();
				a.runOnUiThread(bd);
			}
		}
	}
	
	private void saveToSDcard(Bitmap photo, File f) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// Encodes as JPEG at quality 100, and the bytes are then copied through CopyStream into
    	// the file.
    	photo.compress(Bitmap.CompressFormat.JPEG,100,baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		OutputStream os = null;
		try {
			os = new FileOutputStream(f);
			CopyStream(is, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
	
	private void addImage2Cache(String url, Bitmap value) {
		if (value == null || url == null)
			return;
		synchronized (mHardCache) {
			// A put past twelve entries triggers removeEldestEntry, which moves the oldest bitmap
			// into the soft cache.
			mHardCache.put(url, value);
		}
	}
	
	
	private class PhotoEntity {
		private String mUrl;
		private ImageView mImageView;

		public PhotoEntity(String url, ImageView img) {
			this.mUrl = url;
			this.mImageView = img;
		}
	}
	
	class ImageRunnable implements Runnable {
		private PhotoEntity mEntity;
		public ImageRunnable(PhotoEntity entity) {
			mEntity = entity;
		}
		public void run() {
			// getSaveFile creates an empty file when none exists, so on a first download f exists
			// but has zero length.
			File f = FileManager.getSaveFile(mSaveFolderName, mEntity.mUrl);
			Bitmap bitmap = loadImageFromInternet(mEntity.mUrl, f);
			addImage2Cache(mEntity.mUrl, bitmap);
			ImageDisplay bd = new ImageDisplay(bitmap, mEntity);
			Activity a = (Activity) mEntity.mImageView.getContext();
			// The display is posted even for a null bitmap, and ImageDisplay then leaves the view
			// unchanged.
			a.runOnUiThread(bd);
			// Saves only while the file is still empty, that is when the bitmap came from the
			// network and not from disk.
			if (bitmap != null && f.length() <= 0) {
				saveToSDcard(bitmap, f);
			}

		}
	}
	
	class ImageDisplay implements Runnable {
		private Bitmap mBitmap;
		private PhotoEntity mEntity;
		public ImageDisplay(Bitmap bitmap, PhotoEntity entity) {
			mBitmap = bitmap;
			mEntity = entity;
		}
		public void run() {
			if (mBitmap != null) {
				String imageViewUrl = (String) mEntity.mImageView.getTag();
				// A different tag means the view was bound to another URL in the meantime, so this
				// bitmap is not shown there.
				if (imageViewUrl == null || imageViewUrl.equals(mEntity.mUrl)) {
					mEntity.mImageView.setImageBitmap(mBitmap);
				}
			}
		}
	}
    
	private Bitmap loadImageFromInternet(String url, File f) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			// An empty or undecodable file gives a null bitmap, which leads on to the download
			// below.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (bitmap == null) {
			AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
			HttpParams httpParams = httpClient.getParams();
			// Connection attempts give up after 3000 milliseconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 3000);
			HttpGet httpget = null;
			try {
				httpget = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpget);
				// Any status other than 200 leaves bitmap null without reading the body.
				if (response.getStatusLine().getStatusCode() == 200) {
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						try {
							in = entity.getContent();
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							if (in != null)
								in.close();
							// Releases the response content after decoding, whether or not
							// decoding succeeded.
							entity.consumeContent();
						}
					}
				}
			} catch (ClientProtocolException e) {
				if (httpget != null)
					httpget.abort();
				e.printStackTrace();
			} catch (IOException e) {
				if (httpget != null)
					httpget.abort();
				e.printStackTrace();
			} finally {
				httpClient.close();
			}
		}
		return bitmap;
	}
    
    
    /**
     * Copies in 1024-byte chunks until read returns -1; an error is printed and ends the copy, and
     * closing both streams is left to the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (;;) {
                int count = is.read(bytes);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
}
