package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement of the afinal library (net.tsz.afinal), which can't be had: display() shows the
 * loading image at once, fetches the address on a background thread and sets the decoded bitmap
 * on the UI thread, unless the view was given another address meanwhile (recycled grid cells).
 */
public class FinalBitmap {
	private Context mContext;
	private Bitmap mLoadingBitmap;
	private Handler mUiHandler = new Handler(Looper.getMainLooper());
	private Map<ImageView, String> mUris = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		mContext = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		return this;
	}

	public void display(final ImageView imageView, final String uri) {
		if (mLoadingBitmap != null)
			imageView.setImageBitmap(mLoadingBitmap);
		mUris.put(imageView, uri);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null)
						return;
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (uri.equals(mUris.get(imageView)))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
