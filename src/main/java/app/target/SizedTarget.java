package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.h.n;

/**
 * Size is fixed at construction, and every size request gets that same width and height. Request,
 * placeholder and lifecycle hooks only store or ignore their input.
 */
public abstract class SizedTarget<T> implements com.bumptech.glide.f.a.d_2<T> {
    private final int width;
    private final int height;
    private com.bumptech.glide.f.d_2 request;

    SizedTarget(int width, int height) {
        // Rejects any pair that n.b does not accept, so a bad size fails here and not later at
        // load time.
        if (!n.b(width, height)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL,"
                    + " but given width: " + width + " and height: " + height);
        }
        this.width = width;
        this.height = height;
    }

    @Override
    public final void a(com.bumptech.glide.f.d_2 request) {
        this.request = request;
    }

    @Override
    public final void b(com.bumptech.glide.f.a.c_2 cb) {
        // Answers at once with the stored size; nothing is measured.
        cb.a(width, height);
    }

    @Override
    public void a(Drawable drawable) {

    }

    @Override
    public void b(Drawable drawable) {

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
    public final com.bumptech.glide.f.d_2 a() {
        return request;
    }


    @Override
    public final void a(com.bumptech.glide.f.a.c_2 cb) {
    }



}
