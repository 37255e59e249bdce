/*
 * Supplies the palette in Utility.mColorIds to a Gallery, one square tile per entry, each filled
 * with that color resource. Positions stand in for both item and id.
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

public class ColorAdapter extends BaseAdapter {
    private Context context;
    public int[] mColorIds;
    
    public ColorAdapter(Context context) {
    	this.context = context;
    	mColorIds = Utility.mColorIds;
    }
    @Override
    public int getCount() {
            return mColorIds.length;
    }
    @Override
    public Object getItem(int position) {
            return position;
    }
    @Override
    public long getItemId(int position) {
            return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    		Display display = wm.getDefaultDisplay();
    		int width = display.getWidth();
    		
    		imageView.setBackgroundColor(context.getResources().getColor(mColorIds[position]));
    		
    		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		
    		// Each tile's side is one sixth of the display width, so six tiles span the screen; a
    		// 720 px wide display gives 120 x 120 px tiles.
    		imageView.setLayoutParams(new Gallery.LayoutParams(width/6, width/6));
    		
    		return imageView;
    }
}
