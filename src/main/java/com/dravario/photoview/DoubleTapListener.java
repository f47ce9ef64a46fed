/*
 * Turns single and double taps into PhotoAttacher actions. A confirmed single tap inside the
 * displayed image rectangle is reported to the photo tap listener as fractions of that rectangle;
 * otherwise the view tap listener, if set, gets the raw coordinates. A double tap cycles the zoom
 * from below medium to medium, from medium up to maximum, and from maximum back to minimum,
 * centred on the tap point. With a null attacher, every handler returns false.
 */
package com.dravario.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
	
	private PhotoAttacher attacher;

	public DoubleTapListener(PhotoAttacher attacher) {
		setAttacher(attacher);
	}
	
	public void setAttacher(PhotoAttacher attacher) {
		this.attacher = attacher;
	}
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;

        ImageView imageView = attacher.getImageView();

            if (null != attacher.getOnPhotoTapListener()) {

                RectF displayRect = attacher.getDisplayRect();

                if (null != displayRect) {
                    final float x = e.getX(), y = e.getY();

                    // Check to see if the user tapped on the photo
                    if (displayRect.contains(x, y)) {

                        // Example: a tap at x 150 on a rectangle with left 100 and width 200 gives
                        // xResult 0.25.
                        float xResult = (x - displayRect.left)
                                / displayRect.width();
                        float yResult = (y - displayRect.top)
                                / displayRect.height();

                        attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        return true;
                    }
                }
            }

            // Reached when there is no photo tap listener, no display rectangle, or the tap falls
            // outside it; the tap is still returned as not consumed.
            if (attacher.getOnViewTapListener() != null) {
            	attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            }
        return false;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;

        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Example with minimum 1, medium 1.75 and maximum 3: scale 1.2 goes to 1.75, scale 2
            // goes to 3, and scale 3 returns to 1.
            if (scale < attacher.getMediumScale()) {
            	attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
            	attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
            	attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // The double tap is reported as consumed even when an ArrayIndexOutOfBoundsException was
        // caught above.
        return true;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }
}
