/*
 * A dialog that loads a photo by url, lets the user drag a rectangle over it in CropView, and on
 * confirm cuts that rectangle out of the loaded bitmap. The cut is cached in the hosting
 * CollageGrid under the same url, the target fragment is told through onActivityResult with result
 * code 50, and the dialog closes. So it needs a "url" argument, a CollageGrid host and a target
 * fragment before it is shown.
 */
package com.galnotra.mate.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnotra.mate.R;

public class CropDialogFragment extends DialogFragment {

    String url;
    CropView cropView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = getArguments().getString("url");
        View root = inflater.inflate(R.layout.crop_dialog, container, false);
        cropView = new CropView(getActivity());
        ((FrameLayout) root.findViewById(R.id.cropFrame)).addView(cropView);

        // Glide loads the bitmap asynchronously at a 1200 by 1200 target size; until it arrives,
        // CropView draws nothing and ignores touches, and confirm does nothing.
        Glide.with(this)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(1200, 1200) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        cropView.setBitmap(bitmap);
                    }
                });

        root.findViewById(R.id.cropConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropView.bitmap == null) return;
                RectF s = cropView.selection;
                // Casting drops the fractions: a selection from 12.7 to 512.9 gives left 12 and
                // width 500.
                int left = (int) s.left, top = (int) s.top;
                Bitmap cropped = Bitmap.createBitmap(cropView.bitmap, left, top, (int) s.right - left, (int) s.bottom - top);
                ((CollageGrid) getActivity()).cacheBitmap(url, cropped);
                // Result code 50 with no data tells the target fragment that a crop was cached
                // under this url.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 50, null);
                dismiss();
            }
        });
        root.findViewById(R.id.cropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    /**
     * Shows the photo fitted into the view with the selection drawn over it. The selection is kept
     * in bitmap pixels: dragging inside it moves it, dragging near its lower right corner resizes it.
     */
    static class CropView extends View {
        Bitmap bitmap;
        RectF selection = new RectF();
        RectF shown = new RectF();
        Paint paint = new Paint();
        float lastX, lastY;
        boolean resizing;

        CropView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            // Starts with the middle 80 percent: a 1000 by 800 bitmap gets 100,80 to 900,720.
            selection.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
            invalidate();
        }

        float scale() {
            // Fit-inside scale: a 1000 by 800 bitmap in a 500 by 500 view gives min(0.5, 0.625) =
            // 0.5.
            return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            float scale = scale();
            // Centers the scaled bitmap; in that example the 400-pixel-tall image starts (500 -
            // 400) / 2 = 50 pixels down.
            float left = (getWidth() - bitmap.getWidth() * scale) / 2;
            float top = (getHeight() - bitmap.getHeight() * scale) / 2;
            // Saved so onTouchEvent can map touches back into bitmap pixels.
            shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            canvas.drawBitmap(bitmap, null, shown, null);
            canvas.drawRect(left + selection.left * scale, top + selection.top * scale,
                    left + selection.right * scale, top + selection.bottom * scale, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) return false;
            float scale = scale();
            // Turns the touch into bitmap pixels by way of shown, which onDraw fills in.
            float x = (event.getX() - shown.left) / scale;
            float y = (event.getY() - shown.top) / scale;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The grab area is 40 view pixels around the lower right corner, turned into
                    // bitmap pixels so it is the same size on screen at any scale.
                    float handle = 40 / scale;
                    resizing = Math.abs(x - selection.right) < handle && Math.abs(y - selection.bottom) < handle;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX, dy = y - lastY;
                    // While resizing, each side keeps at least 20 view pixels, and never less than
                    // one bitmap pixel.
                    float min = Math.max(1, 20 / scale);
                    if (resizing) {
                        // The right and bottom edges are held within the bitmap's width and
                        // height.
                        selection.right = Math.max(selection.left + min, Math.min(bitmap.getWidth(), selection.right + dx));
                        selection.bottom = Math.max(selection.top + min, Math.min(bitmap.getHeight(), selection.bottom + dy));
                    } else {
                        // Clamps the move so the rectangle stays inside the bitmap; moving never
                        // changes its size.
                        dx = Math.max(-selection.left, Math.min(bitmap.getWidth() - selection.right, dx));
                        dy = Math.max(-selection.top, Math.min(bitmap.getHeight() - selection.bottom, dy));
                        selection.offset(dx, dy);
                    }
                    invalidate();
                    break;
            }
            // Stored on every event, touch-down included, so the first move is measured from where
            // the finger went down.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
