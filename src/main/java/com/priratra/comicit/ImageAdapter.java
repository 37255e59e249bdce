/*
 * Supplies a Gallery with one ImageView per drawable resource id in mImageIds. Each view is built
 * fresh on every call and sized as a square a quarter of the screen width wide, with the image
 * fitted and centred inside it.
 */
package com.priratra.comicit;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and indexed directly by getView, so its length bounds every valid position that
     * getCount reports.
     */
    public int[] mImageIds;
    
    public ImageAdapter(Context context, int[] mImageIds) {
    	this.context = context;
    	this.mImageIds = mImageIds;
    }
    @Override
    public int getCount() {
            return mImageIds.length;
    }
    @Override
    public Object getItem(int position) {
            // Returns the position, not the drawable resource.
            return position;
    }
    @Override
    public long getItemId(int position) {
            return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            
            // The display is read on every call, so views built after a change of width use the
            // new size.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    		Display display = wm.getDefaultDisplay();
    		// Full display width in pixels. For example, 720 gives 180 by 180 cells below, and
    		// integer division makes 721 give 180 too.
    		int width = display.getWidth();
    		
    		imageView.setImageResource(mImageIds[position]);
    		
    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		
    		// Each character is a square one quarter of the screen width wide.
    		imageView.setLayoutParams(new Gallery.LayoutParams(width/4, width/4));
    		
    		return imageView;
    }
}
