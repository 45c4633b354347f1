/*
 * Network image view that shows loaded bitmaps cropped to a circle and a fixed profile drawable
 * when the bitmap is null. setImageBitmap picks between the two, and getCircularBitmap does the
 * crop by drawing a filled circle and then compositing the source over it so only pixels inside
 * the circle remain. The context passed to any constructor is kept for resource lookups.
 */
package com.galsarix.payday.ui.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.galsarix.payday.R;

public class CircularNetworkImageView extends NetworkImageView {

    Context mContext;

    public CircularNetworkImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // From SDK 21 the theme-taking getDrawable overload is used, with no theme.
                setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_image, null));
            } else {
                setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_image));
            }
        } else {
            BitmapDrawable circularBitmap = new BitmapDrawable(mContext.getResources(), getCircularBitmap(bitmap));
            setImageDrawable(circularBitmap);
        }
    }

    /**
     * The output keeps the source's full size, but the circle's diameter is the shorter side and
     * it sits at the top-left corner. For a 200x100 bitmap the side is 100 and the radius 50, so
     * the circle covers x 0..100 and the right half stays transparent.
     */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int side = bitmap.getWidth();
        if (bitmap.getWidth() > bitmap.getHeight())
            side = bitmap.getHeight();
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, side, side);
        RectF rectF = new RectF(rect);
        // Integer division: a side of 101 gives a radius of 50.0.
        float r = side / 2;
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so everything outside the circle ends up
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, r, r, paint);
        // SRC_IN keeps the source pixels only where the circle was painted, so the paint colour
        // above only marks the mask and never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

}
