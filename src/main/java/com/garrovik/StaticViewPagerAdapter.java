/*
 * Pages through a fixed array of prebuilt views. instantiateItem adds the view at a position to
 * the container and returns that view as the page key. isViewFromObject matches pages by identity,
 * and destroyItem removes the view again.
 */
package com.garrovik;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class StaticViewPagerAdapter extends PagerAdapter {

	   public StaticViewPagerAdapter(View[] pages)
       {
           // A null or empty array is rejected at construction, so getCount is always at least
           // one.
           if(pages == null || pages.length == 0)
           {
               throw new UnsupportedOperationException("ViewPagerAdapter needs at least one View to Page");
           }
           this.pages = pages;
       }

	    @Override
		public int getCount() {
	          return this.pages.length;
	    }

	    @Override 
	    public Object instantiateItem(ViewGroup container, int position) {
   		 	// The same view instance is reused each time. destroyItem must detach it before it can
   		 	// be added again, since an Android view can have only one parent.
   		 	container.addView( pages[position] );
		    return pages[position];
	    }
	 
	    @Override 
	    public boolean isViewFromObject(View view, Object object) {
	      return (view == object);
	    }
	 
	    @Override 
	    public void destroyItem(ViewGroup container, int position, Object object) {
		     container.removeView( (View) object );
	    }
	    
	    

	    private final View[] pages;
		
}
