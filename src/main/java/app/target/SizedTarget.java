/*
 * A Glide Target whose size is fixed at construction. getSize answers with that size straight
 * away. The request set through setRequest is kept and handed back by getRequest. The load and
 * lifecycle hooks do nothing unless a subclass overrides them.
 */
package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public abstract class SizedTarget<T> implements Target<T> {
    private final int width;
    private final int height;
    /**
     * Null until setRequest is called; getRequest returns whatever was set last.
     */
    private Request request;

    SizedTarget(int width, int height) {
        // Rejects any pair that Util.isValidDimensions does not accept, so a bad size fails here
        // and not later at load time.
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL,"
                    + " but given width: " + width + " and height: " + height);
        }
        this.width = width;
        this.height = height;
    }

    @Override
    public final void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public final void getSize(SizeReadyCallback cb) {
        // Answers synchronously with the stored size, so no callback is kept and removeCallback
        // has nothing to drop.
        cb.onSizeReady(width, height);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {

    }

    @Override
    public void onLoadFailed(Drawable drawable) {

    }


    @Override
    public  void onStart() {

    }

    @Override
    public  void onStop() {

    }

    @Override
    public  void onDestroy() {

    }

    @Override
    public final Request getRequest() {
        return request;
    }


    @Override
    public final void removeCallback(SizeReadyCallback cb) {
    }



}
