/*
 * Builds one ImageView per Book for a Gallery cover flow and serves them from a fixed array
 * instead of inflating rows. createReflectedImages must run after mList is set and before the
 * adapter is shown, because getView only indexes the array it fills. Each cover is requested
 * through both FinalBitmap and ImageCache, then the view's drawing cache, or def_item when none
 * exists, is copied into a new bitmap that the view displays at a quarter of the screen width and
 * a fifth of its height.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.widget.CoverImageView;

import net.tsz.afinal.FinalBitmap;

public class CoverFlowAdapter extends VelrelorAdapter<Book>{
	private ImageView[] mImages;
	/**
	 * Holds the same context the constructor passes to the superclass.
	 */
	private Context mContext;
	private ImageCache mImageCache = new ImageCache();
	private FinalBitmap mFinalBitmap;
	
    public CoverFlowAdapter(Context context, Activity activity) {
		super(context, activity);
    	mContext = context;
		mFinalBitmap = FinalBitmap.create(context);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Positions wrap by modulo, so with 5 covers position 7 returns image 2 and position -3
		// returns image 3; an empty array makes the modulo throw ArithmeticException.
		return position < 0 ? mImages[(-position) % mImages.length] : mImages[position % mImages.length];
    }

    public boolean createReflectedImages() {
        int i = 0;
        this.mImages = new ImageView[mList.size()];
        
        // 每次对一个 Book 对象进行处理，得到一个 ImageView
        for (Book book : mList) {
        	CoverImageView iv = new CoverImageView(mContext);
        	mFinalBitmap.display(iv, book.getCover());
        	mImageCache.loadImage(book.getCover(), iv, API.ROOT_IMG);
        	// When the view has no drawing cache, def_item is decoded so width and height are
        	// defined.
        	Bitmap originalImage = iv.getDrawingCache();
        	if(originalImage == null){
        		originalImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.def_item);
        	}
        	
        	int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            Matrix matrix = new Matrix();
            matrix.preScale(1, -1);
            // The new bitmap matches the source size, so drawing at 0,0 copies the cover
            // unchanged.
            Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //1. 在新位图上绘制原图
            Canvas canvas = new Canvas(bitmapWithReflection);
            canvas.drawBitmap(originalImage, 0, 0, null);
            Paint defaultPaint = new Paint();
            defaultPaint.setAntiAlias(true);
            //2. 生成渐变
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // With DST_IN the pixels already drawn keep their colour and take the gradient's
            // alpha, which fades from 0x70 at the original's height to 0x00 at the new bitmap's
            // bottom.
            LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + 0,
                    0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
            paint.setShader(shader);
            // Set the Transfer mode to be porter duff and destination in
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Draw a rectangle using the paint with our linear gradient
            canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 0, paint);
            Window win = mActivity.getWindow();
            // The item is width/4 by height/5, so a 1080x1920 display gives 270 x 384.
            int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();
            int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
            iv.setImageBitmap(bitmapWithReflection);
            iv.setLayoutParams(new Gallery.LayoutParams(screenWidth / 4, screenHeight / 5));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            //3. 加载到 ImageView
            this.mImages[i++] = iv;
            // The drawable is the BitmapDrawable set just above, so the cast holds.
            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
            drawable.setAntiAlias(true);
		}
        
        return true;
    }
    
    /**
     * Measures with UNSPECIFIED specs so the view takes its natural size, lays it out at the
     * origin and returns the drawing cache built from that layout.
     */
    public Bitmap convertViewToBitmap(View view){  
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
        view.measure(w, h);  
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
        view.buildDrawingCache();  
        return view.getDrawingCache();
    }

}
