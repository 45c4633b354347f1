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

/**
 * Network image view that crops each loaded bitmap to a circle and falls back to the profile
 * placeholder.
 */
public class CircularNetworkImageView extends NetworkImageView {

    Context mContext;

    public CircularNetworkImageView(Context paramContext) {
        super(paramContext);
        this.mContext = paramContext;
    }

    public CircularNetworkImageView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
        this.mContext = paramContext;
    }

    public CircularNetworkImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.mContext = paramContext;
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            // The getDrawable overload with a theme argument exists only from API 21 on; older
            // releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_image, null));
            } else {
                setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_image));
            }
        } else {
            BitmapDrawable circularBitmap = new BitmapDrawable(mContext.getResources(), getCircularBitmap(bitmap));
            setImageDrawable(circularBitmap);
        }
    }

    public Bitmap getCircularBitmap(Bitmap paramBitmap) {
        // The output keeps the source size, but the circle covers only the top-left square with
        // side min(width, height); the rest stays transparent.
        Bitmap localBitmap = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap);
        int i = paramBitmap.getWidth();
        if (paramBitmap.getWidth() > paramBitmap.getHeight())
            i = paramBitmap.getHeight();
        Paint localPaint = new Paint();
        Rect localRect = new Rect(0, 0, i, i);
        RectF localRectF = new RectF(localRect);
        // Integer division: side 101 gives radius 50.0, not 50.5.
        float r = i / 2;
        localPaint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        localCanvas.drawARGB(0, 0, 0, 0);
        localPaint.setColor(0xff424242);
        // A rounded rectangle with corner radius half its side draws a full circle; its colour
        // only marks which pixels are kept.
        localCanvas.drawRoundRect(localRectF, r, r, localPaint);
        // SRC_IN keeps source pixels only where the circle was drawn, which is why the mask must
        // be drawn first.
        localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
        return localBitmap;
    }

}
