/*
 * Shows a photo scaled to fit the view and lets the user place, drag and edit text items drawn
 * over it. A photo handed in by path or as a bitmap waits until onSizeChanged, which starts a
 * background task to fit it to the measured size, sets it as the image and adds a placeholder text
 * item that becomes active. The text items live in the collection shared through
 * CustomTextview.Companion.GetDB(). saveBitmap flattens every item except the active one into
 * whole_bitmap, while onDraw renders the active item fresh on each frame at its current spot. A
 * touch down picks the item under the finger and rebuilds the snapshot, moves re-center that item
 * on the finger, and a double tap on an item opens the text editor dialog.
 */
package tamil.photo.editor.text;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

import tamil.photo.editor.R;
import tamil.photo.editor.mozhi.TextEditorDialogFragment;

public class Holder extends AppCompatImageView {
    /**
     * Set from the texttotalsize dimension in init; because it is static, every instance writes
     * the same shared value and the last one constructed decides it.
     */
    public static int TOTALSIZE;
    private static final String TAG = "Holder";
    /**
     * Placeholder text given to the item added after each successful image load.
     */
    public final String DOUBLETAP = "Double Tap to Edit Text";
    /**
     * The item being dragged. onDraw renders it live each frame and saveBitmap leaves it out of
     * the snapshot, so it is drawn once. A touch that misses all items leaves it unchanged.
     */
    public CustomTextview activeTextView;
    /**
     * View-sized snapshot of every text item except the active one, drawn at 0,0 over the photo.
     * close and each touch down recycle it, and onDraw skips it once recycled.
     */
    public Bitmap whole_bitmap;
    /**
     * Width and height from the latest onSizeChanged.
     */
    public int bg_height;
    public int bg_width;
    Context context;
    TextPaint textPaint;
    /**
     * Last touch position; the double-tap handler hit-tests with these rather than with the tap's
     * own coordinates.
     */
    float touchX;
    float touchY;
    /**
     * Size taken from onMeasure. The scaling tasks fit the photo to it and saveBitmap sizes the
     * snapshot from it, so both must be positive before those run.
     */
    int viewWidth;
    int viewHeight;
    boolean isTouching = false;
    private GestureDetector gestureDetector;
    private float mAngle;
    /**
     * Pending photo file; onSizeChanged starts a load for it once and then clears it.
     */
    private String imagepath;
    /**
     * Pending photo bitmap. It stays set until BitmapWorkerTask1 succeeds, so another size change
     * before then starts another load.
     */
    private Bitmap newbitmap;
    /**
     * Maps the first pointer's id to the item it landed on, or to null when it missed.
     */
    private SparseArray<CustomTextview> textsByPointer = new SparseArray<>();

    public Holder(Context context) {
        super(context);
        // Every constructor ends in init, so the paint, the gesture detector and TOTALSIZE are
        // ready whichever constructor the inflater uses.
        init(context);
    }

    public Holder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public Holder(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    /**
     * Hit-tests in the collection's order and returns the first item whose stored bounds contain
     * the point, so where items overlap the one added earliest wins. The box runs from GETX/GETY
     * inclusive to GETX+width and GETY+height exclusive. For an item at 100,50 sized 200x80, point
     * 299,129 hits and 300,129 misses. A hit also sets isTouching; a miss triggers a redraw and
     * returns null.
     */
    private CustomTextview getActiveTextView(float x, float y) {
        for (CustomTextview customTextview : CustomTextview.Companion.GetDB()) {
            if (x >= customTextview.GETX()
                    && x < customTextview.GETX() + customTextview.getWidth()
                    && y >= customTextview.GETY()
                    && y < customTextview.GETY() + customTextview.getHeight()) {
                Log.d(TAG, "Touched circe-Width of image and heightif loop" + customTextview.getWidth() + customTextview.getHeight());
                isTouching = true;
                return customTextview;
            }
        }
        invalidate();
        return null;
    }

    /**
     * Fits a bitmap into the given screen size and keeps its aspect ratio. When a side is at least
     * as large as the screen, both sides are divided by the larger over-size ratio: a 2000x1500
     * photo on a 1000x1000 screen gives ratios 2.0 and 1.5, so it becomes 1000x750. When both
     * sides are smaller, it is enlarged by the smaller fill ratio instead: 500x400 on 1000x1000
     * gives 2.0 and 2.5, so it becomes 1000x800. Every path returns through createScaledBitmap.
     */
    public static Bitmap setFullImageFromFilePath(Bitmap bitmap, int screenWidth, int screenHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.d(TAG, "Photo width = " + width + "height =" + height + "Screen Width = " + screenWidth + "Screen Height" + screenHeight);
        double widthFactor;
        if (width >= screenWidth) {
            widthFactor = ((double) width) / ((double) screenWidth);
            Log.d(TAG, "Width Factor" + widthFactor);
        } else {
            // A zero factor marks a side that already fits. When both are zero, the enlarging
            // branch below is chosen.
            widthFactor = 0.0d;
        }
        double heightFactor;
        if (height >= screenHeight) {
            heightFactor = ((double) height) / ((double) screenHeight);
            Log.d(TAG, "Height Factor" + heightFactor);
        } else {
            heightFactor = 0.0d;
        }
        double scale;
        int sampleSize;
        // The larger over-size ratio wins, so the photo ends up inside the screen on both sides.
        // When both factors are zero this branch still runs and leaves scale at zero.
        if (widthFactor >= heightFactor) {
            // In this overload the truncated factor is only logged; nothing is decoded here.
            sampleSize = (int) widthFactor;
            Log.d(TAG, "Resize fcator based on width" + widthFactor);
            scale = widthFactor;
        } else if (heightFactor > widthFactor) {
            sampleSize = (int) heightFactor;
            Log.d(TAG, "Resize fcator based on height" + heightFactor);
            scale = heightFactor;
        } else {
            scale = 1.0d;
            sampleSize = 1;
        }
        Log.e(TAG, "Scale Factor" + sampleSize);
        if (heightFactor == 0.0d && widthFactor == 0.0d) {
            // The photo is smaller than the view in both directions
            Log.e(TAG, "UPSCALING--------------------");
            Log.d(TAG, "Photo width = " + width + "height =" + height + "Screen Width = " + screenWidth + "Screen Height" + screenHeight);
            // The fill ratios are recomputed from scratch. Taking the smaller one keeps the other
            // side within the screen.
            if (screenWidth >= width) {
                widthFactor = ((double) screenWidth) / ((double) width);
                Log.d(TAG, "Width Factor" + widthFactor);
            }
            if (screenHeight >= height) {
                heightFactor = ((double) screenHeight) / ((double) height);
                Log.d(TAG, "Height Factor" + heightFactor);
            }
            if (widthFactor <= heightFactor) {
                Log.d(TAG, "Resize fcator based on width" + widthFactor);
                scale = widthFactor;
            } else if (heightFactor < widthFactor) {
                Log.d(TAG, "Resize fcator based on height" + heightFactor);
                scale = heightFactor;
            }
            if (scale == 0.0d) {
                Log.d(TAG, "No Resizing");
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            double newWidth = width * scale;
            double newHeight = height * scale;
            Log.d(TAG, "Before Loading into HolderWidthh" + newWidth + "Height" + newHeight);
            Log.e("Save", "Before Loading into HolderWidthh" + newWidth + "Height" + newHeight);
            return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
        } else if (scale == 0.0d) {
            Log.d(TAG, "No Resizing");
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            // Dividing by the chosen ratio brings the larger-ratio side down to the screen size,
            // less whatever the int casts below truncate.
            double newWidth = width / scale;
            double newHeight = height / scale;
            Log.d(TAG, "Before Loading into HolderWidthh" + newWidth + "Height" + newHeight);
            Log.e("Save", "Before Loading into HolderWidthh" + newWidth + "Height" + newHeight);
            return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
        }
    }

    /**
     * Same fit as the Bitmap overload, but it decodes from a file and only starts when a side is
     * strictly larger than the screen. A file that holds no image gives null.
     */
    public static Bitmap setFullImageFromFilePath(String path, int screenWidth, int screenHeight) {
        // First pass reads only the dimensions. With inJustDecodeBounds set, no pixels are
        // allocated and outWidth/outHeight are filled in.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        Log.d(TAG, "Photo width = " + outWidth + "height =" + outHeight + "Screen Width = " + screenWidth + "Screen Height" + screenHeight);
        double widthFactor;
        // The comparison is strict here, so a side exactly equal to the screen counts as fitting,
        // unlike in the Bitmap overload.
        if (outWidth > screenWidth) {
            widthFactor = ((double) outWidth) / ((double) screenWidth);
            Log.d(TAG, "Width Factor" + widthFactor);
        } else {
            widthFactor = 0.0d;
        }
        double heightFactor;
        if (outHeight > screenHeight) {
            heightFactor = ((double) outHeight) / ((double) screenHeight);
            Log.d(TAG, "Height Factor" + heightFactor);
        } else {
            heightFactor = 0.0d;
        }
        double scale;
        int sampleSize;
        // Unlike the Bitmap overload, equal factors, including both zero, fall to the last branch
        // with scale 1.0 and no subsampling.
        if (widthFactor > heightFactor) {
            sampleSize = (int) widthFactor;
            Log.d(TAG, "Resize fcator based on width" + widthFactor);
            scale = widthFactor;
        } else if (heightFactor > widthFactor) {
            sampleSize = (int) heightFactor;
            Log.d(TAG, "Resize fcator based on height" + heightFactor);
            scale = heightFactor;
        } else {
            scale = 1.0d;
            sampleSize = 1;
        }
        Log.e(TAG, "Scale Factor" + sampleSize);
        // Second pass decodes real pixels and subsamples by the truncated factor to save memory;
        // BitmapFactory rounds inSampleSize down to a power of two. A 4000x3000 file on a
        // 1080x1920 screen gives ratios 3.70 and 1.56, so sampleSize is 3 and the file decodes at
        // 2000x1500.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        Bitmap decodedBitmap = BitmapFactory.decodeFile(path, options);
        // A missing, unreadable or non-image file decodes to nothing.
        if (decodedBitmap == null) {
            return null;
        }
        // The target sizes below come from the file's original dimensions, not the decoded ones.
        // Subsampling therefore changes how much is read, not the final size.
        if (heightFactor == 0.0d && widthFactor == 0.0d) {
            // The photo is not larger than the view in either direction
            Log.e(TAG, "UPSCALING--------------------");
            Log.d(TAG, "Photo width = " + outWidth + "height =" + outHeight + "Screen Width = " + screenWidth + "Screen Height" + screenHeight);
            // widthFactor is reused below to hold the chosen enlarging ratio, the smaller of the
            // two.
            if (screenWidth >= outWidth) {
                widthFactor = ((double) screenWidth) / ((double) outWidth);
                Log.d(TAG, "Width Factor" + widthFactor);
            }
            if (screenHeight >= outHeight) {
                heightFactor = ((double) screenHeight) / ((double) outHeight);
                Log.d(TAG, "Height Factor" + heightFactor);
            }
            if (widthFactor <= heightFactor) {
                Log.d(TAG, "Resize fcator based on width" + widthFactor);
            } else if (heightFactor < widthFactor) {
                Log.d(TAG, "Resize fcator based on height" + heightFactor);
                widthFactor = heightFactor;
            } else {
                widthFactor = scale;
            }
            if (widthFactor == 0.0d) {
                Log.d(TAG, "No Resizing");
                return Bitmap.createScaledBitmap(decodedBitmap, outWidth, outHeight, true);
            }
            double newWidth = outWidth * widthFactor;
            double newHeight = outHeight * widthFactor;
            Log.d(TAG, "Before Loading into HolderWidthh" + newWidth + "Height" + newHeight);
            Log.e("Save", "Before Loading into HolderWidthh" + newWidth + "Height" + newHeight);
            return Bitmap.createScaledBitmap(decodedBitmap, (int) newWidth, (int) newHeight, true);
        } else if (scale == 0.0d) {
            return Bitmap.createScaledBitmap(decodedBitmap, outWidth, outHeight, true);
        } else {
            // Continuing the 4000x3000 example, 4000/3.70 and 3000/3.70 give a 1080x810 bitmap,
            // scaled up from the 2000x1500 decode.
            double newWidth = outWidth / scale;
            double newHeight = outHeight / scale;
            Log.d(TAG, "Before Loading into HolderWidthh = " + newWidth + "Height = " + newHeight + "Screen width = " + screenWidth + "Screen Height" + screenHeight);
            return Bitmap.createScaledBitmap(decodedBitmap, (int) newWidth, (int) newHeight, true);
        }
    }

    /**
     * Shared setup for every constructor. textPaint is a white 16px stroke paint, and every touch
     * goes to the gesture detector first in onTouchEvent.
     */
    void init(Context context) {
        this.context = context;
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.STROKE);
        gestureDetector = new GestureDetector(context, new GestureListener());
        TOTALSIZE = getContext().getResources().getDimensionPixelSize(R.dimen.texttotalsize);
        textPaint.setTextSize(16F);
    }

    /**
     * Releases the pending photo bitmap and clears the reference, so a later onSizeChanged starts
     * no load from it. The caller must not use that bitmap afterward.
     */
    public void clearALL() {
        if (newbitmap != null) {
            newbitmap.recycle();
            newbitmap = null;
        }
    }

    /**
     * Tears down the editing state: it forgets the active item, frees the snapshot and empties the
     * item collection shared through CustomTextview.Companion. whole_bitmap keeps its reference,
     * but onDraw checks isRecycled and skips it.
     */
    public void close() {
        activeTextView = null;
        if (whole_bitmap != null) {
            whole_bitmap.recycle();
        }
        CustomTextview.Companion.GetDB().clear();
    }

    /**
     * Renders an item's text as a bitmap rotated by angle degrees, and records the rotated size on
     * the item for hit tests and centering. The bitmap is as wide as the measured text plus 10px
     * and as tall as the StaticLayout that wraps the text to that width. Rotating grows the
     * bounding box: a 100x40 bitmap turned 90 degrees comes back 40x100, and the item's stored
     * width and height change with it.
     */
    public Bitmap drawMultilineTextToBitmap(String text, int angle, TextPaint textPaint, CustomTextview customTextview) {
        int textWidth = (int) (textPaint.measureText(text) + 10.0f);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int height = staticLayout.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int centerX = canvas.getWidth() / 2;
        int centerY = (int) (canvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2.0f));
        // The background rect starts left of the bitmap and runs past its right and bottom edges.
        // Drawing is clipped, so it fills the whole bitmap.
        if (customTextview.isBackground()) {
            Paint paint = new Paint();
            paint.setColor(customTextview.getBg_color());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(-20F, 0.0f, textWidth + 30, height + 5, paint);
        }
        // The shadow is set on the paint passed in, which the callers in this class take from the
        // item, so it stays on that paint for later draws.
        textPaint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);
        canvas.save();
        // The layout is drawn with its origin moved to the horizontal middle of the bitmap; save
        // and restore undo the shift afterwards.
        canvas.translate(textWidth / 2, 0);
        staticLayout.draw(canvas);
        canvas.restore();
        Matrix matrix = new Matrix();
        // The pivot is the horizontal middle and the vertically centered baseline computed above.
        // createBitmap with the matrix sizes the result to the rotated bounds and filters the
        // pixels.
        matrix.postRotate(angle, centerX, centerY);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, canvas.getWidth(), canvas.getHeight(), matrix, true);
        customTextview.setWidth(rotatedBitmap.getWidth());
        customTextview.setHeight(rotatedBitmap.getHeight());
        return rotatedBitmap;
    }

    /**
     * Draws the current drawable into a new bitmap at its intrinsic size, which gives the photo
     * without the text overlays. A drawable must be set, since getDrawable returns null otherwise.
     * A drawable that reports no intrinsic size (-1) cannot be turned into a bitmap.
     */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Layers are drawn in order: the photo (drawn by super), then the snapshot of inactive items,
     * then the active item. The active item is re-rendered from its text, angle and paint on every
     * frame, which also refreshes its stored size, so edits and drags show without rebuilding the
     * snapshot.
     */
    @Override
    @TargetApi(17)
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (whole_bitmap != null && !whole_bitmap.isRecycled()) {
            canvas.drawBitmap(whole_bitmap, 0.0f, 0.0f, null);
        }
        if (CustomTextview.Companion.GetDB().size() != 0) {
            for (CustomTextview customTextview : CustomTextview.Companion.GetDB()) {
                if (customTextview == activeTextView) {
                    canvas.drawBitmap(drawMultilineTextToBitmap(customTextview.getText(), customTextview.getCustomAngle(), customTextview.getPaint(), customTextview), customTextview.getX(), customTextview.getY(), customTextview.getPaint());
                }
            }
        }
        canvas.restore();
    }

    /**
     * Takes the offered size whatever the spec mode is, so with wrap_content the view fills the
     * space it is offered. viewWidth and viewHeight set here feed the scaling tasks and
     * saveBitmap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        Log.e("Save", "measure-width and height" + viewWidth + viewHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * This is the first point at which a real size is known, so pending photos are loaded here
     * rather than when they are set. The path is cleared at once so that only one load starts for
     * it.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        bg_height = height;
        bg_width = width;
        if (imagepath != null) {
            // The task reads viewWidth and viewHeight, which onMeasure sets before layout reports
            // the size.
            new BitmapWorkerTask(this).execute(imagepath);
            imagepath = null;
        }
        if (newbitmap != null) {
            Log.d(TAG, "Before Async");
            new BitmapWorkerTask1(this).execute(newbitmap);
            Log.d(TAG, "After Async");
        }
        Log.d(TAG, "Drawing Cache enabled" + isDrawingCacheEnabled());
        Log.d(TAG, "ScaleType of the image" + getScaleType().toString());
        Log.d(TAG, "Onsizechangedwidth = " + width + "Height" + height + "Old width" + oldWidth + "Old hegiht" + oldHeight);
    }

    /**
     * Feeds every event to the gesture detector first so double taps are seen, then handles
     * dragging. The return value matters on ACTION_DOWN. A miss returns false, so the view gets no
     * further events of that gesture; a hit returns true and keeps the move and up events coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        CustomTextview customTextview;
        gestureDetector.onTouchEvent(motionEvent);
        isTouching = true;
        int actionIndex = motionEvent.getActionIndex();
        int actionMasked = motionEvent.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "Down");
                int x = (int) motionEvent.getX(0);
                int y = (int) motionEvent.getY(0);
                touchX = x;
                touchY = y;
                // A miss leaves the previously active item active.
                CustomTextview touchedTextView = getActiveTextView(touchX, touchY);
                if (touchedTextView != null) {
                    activeTextView = touchedTextView;
                    isTouching = true;
                } else {
                    isTouching = false;
                }
                invalidate();
                // The old snapshot is freed first. saveBitmap then builds a new one without the
                // newly active item, so that item is not left baked into the snapshot while it
                // moves.
                if (whole_bitmap != null && !whole_bitmap.isRecycled()) {
                    whole_bitmap.recycle();
                }
                saveBitmap();
                invalidate();
                // Keyed by the first pointer's id; a null value records a miss.
                textsByPointer.put(motionEvent.getPointerId(0), touchedTextView);
                break;
            // Lifting a second finger only ends the touch state; the active item keeps its place.
            case MotionEvent.ACTION_POINTER_UP:
                invalidate();
                isTouching = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) motionEvent.getX(actionIndex);
                int moveY = (int) motionEvent.getY(actionIndex);
                touchX = moveX;
                touchY = moveY;
                // For ACTION_MOVE the action index is 0, so this reads the item stored for pointer
                // id 0 and moves it by that pointer's position.
                customTextview = textsByPointer.get(actionIndex);
                if (activeTextView != null && customTextview != null) {
                    isTouching = true;
                    // Places the item so its center sits under the finger: an item sized 200x80
                    // with the finger at 500,300 gets its top-left at 400,260. The size used is
                    // the rotated size stored by the last render.
                    customTextview.SETXY(touchX - customTextview.getWidth() / 2, touchY - customTextview.getHeight() / 2);
                    Log.e(TAG, "Move");
                } else {
                    isTouching = false;
                    Log.d(TAG, "Not moving");
                }
                invalidate();
                break;
            // Rebuilds the snapshot. activeTextView is not cleared on release, so the active item
            // stays out of the snapshot and keeps being drawn live.
            case MotionEvent.ACTION_UP:
                saveBitmap();
                isTouching = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = true;
                return true;
            default:
                return true;
        }
        return isTouching;
    }

    /**
     * Builds a fresh view-sized snapshot holding every item except the active one, each at its own
     * position. viewWidth and viewHeight must be positive, or createBitmap throws. The previous
     * snapshot is not released here; ACTION_DOWN recycles it before calling. Rendering each item
     * also refreshes its stored rotated size.
     */
    @TargetApi(18)
    public void saveBitmap() {
        whole_bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        whole_bitmap.setHasMipMap(false);
        Canvas canvas = new Canvas(whole_bitmap);
        if (CustomTextview.Companion.GetDB().size() != 0) {
            for (CustomTextview customTextview : CustomTextview.Companion.GetDB()) {
                if (activeTextView != customTextview) {
                    canvas.drawBitmap(drawMultilineTextToBitmap(customTextview.getText(), customTextview.getCustomAngle(), customTextview.getPaint(), customTextview), customTextview.getX(), customTextview.getY(), customTextview.getPaint());
                }
            }
        }
        Log.e(TAG, "While saving Width" + viewWidth + "Height" + viewHeight + "canvas widht" + canvas.getWidth() + "Canvas get heighjt" + canvas.getHeight());
        invalidate();
    }

    /**
     * Stores a file path to load on the next onSizeChanged; nothing loads until the view's size
     * changes after this call.
     */
    public void setImagePath(String path) {
        imagepath = path;
    }

    /**
     * Stores a bitmap to be fitted to the view on the next onSizeChanged, which hands it to
     * BitmapWorkerTask1.
     */
    public void setImagepath(Bitmap bitmap) {
        newbitmap = bitmap;
    }

    /**
     * Single-line variant: it draws the text once with drawText instead of wrapping it. The bitmap
     * is the measured width plus 3px by textHeight plus descent plus 3.05px, truncated, so 120px
     * of text with textHeight 40 and descent 9 gives 123x52. yPos centers the text vertically:
     * with ascent -37 the baseline is 26 + 14 = 40. The text anchor is also the rotation pivot.
     */
    public Bitmap textAsBitmap(String text, int angle, TextPaint textPaint, float textHeight, CustomTextview customTextview) {
        Canvas canvas = new Canvas();
        int bitmapWidth = (int) (textPaint.measureText(text) + 3.0f);
        int bitmapHeight = (int) (textHeight + textPaint.descent() + 3.05f);
        float baseline = (int) (-textPaint.ascent() + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        int xPos = canvas.getWidth() / 2;
        int yPos = (int) (canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2.0f);
        Log.d(TAG, "Xpos" + xPos + "Ypos" + yPos + "Width" + bitmapWidth + "Baseline" + baseline + "Ascent" + textPaint.ascent() + "Descent" + textPaint.descent());
        if (customTextview.isBackground()) {
            Paint paint = new Paint();
            paint.setColor(customTextview.getBg_color());
            paint.setStyle(Paint.Style.FILL);
            // Growing these only moves the rect's far corner; the bitmap keeps its size and the
            // fill is clipped to it.
            bitmapWidth += 30;
            bitmapHeight += 5;
            canvas.drawRect(-20F, 0.0f, bitmapWidth, bitmapHeight, paint);
        }
        float x = xPos;
        float y = yPos;
        canvas.drawText(text, x, y, textPaint);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, x, y);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, canvas.getWidth(), canvas.getHeight(), matrix, true);
        customTextview.setWidth(rotatedBitmap.getWidth());
        customTextview.setHeight(rotatedBitmap.getHeight());
        return rotatedBitmap;
    }

    /**
     * Same as textAsBitmap, except the background extends 20px instead of 30px and an optional
     * shadow uses the item's shadow color.
     */
    public Bitmap textAsBitmap1(String text, int angle, TextPaint textPaint, float textHeight, CustomTextview customTextview) {
        Canvas canvas = new Canvas();
        int bitmapWidth = (int) (textPaint.measureText(text) + 3.0f);
        int bitmapHeight = (int) (textHeight + textPaint.descent() + 3.05f);
        float baseline = (int) (-textPaint.ascent() + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        int xPos = canvas.getWidth() / 2;
        int yPos = (int) (canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2.0f);
        Log.d(TAG, "Xpos" + xPos + "Ypos" + yPos + "Width" + bitmapWidth + "Baseline" + baseline + "Ascent" + textPaint.ascent() + "Descent" + textPaint.descent());
        if (customTextview.isBackground()) {
            Paint paint = new Paint();
            paint.setColor(customTextview.getBg_color());
            paint.setStyle(Paint.Style.FILL);
            bitmapWidth += 20;
            bitmapHeight += 5;
            canvas.drawRect(-20F, 0.0f, bitmapWidth, bitmapHeight, paint);
        }
        float x = xPos;
        float y = yPos;
        // The shadow is set on the paint passed in, so it stays on that paint after this call.
        if (customTextview.isShadowColor()) {
            textPaint.setShadowLayer(0.5f, 0.0f, 0.0f, customTextview.getShadow_color());
        }
        canvas.drawText(text, x, y, textPaint);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, x, y);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, canvas.getWidth(), canvas.getHeight(), matrix, true);
        customTextview.setWidth(rotatedBitmap.getWidth());
        customTextview.setHeight(rotatedBitmap.getHeight());
        return rotatedBitmap;
    }

    /**
     * Loads and fits a photo file off the UI thread and shows a progress dialog meanwhile. As an
     * inner class, it reads viewWidth and viewHeight and adds the placeholder item directly on
     * this Holder.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<Holder> imageViewReference;
        ProgressDialog progressDialog;

        public BitmapWorkerTask(Holder holder) {
            imageViewReference = new WeakReference<>(holder);
        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            // Runs on a background thread; only the first path is used.
            return setFullImageFromFilePath(paths[0], viewWidth, viewHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The constructor always sets imageViewReference, so this in effect goes ahead only
            // when decoding produced a bitmap.
            if (!(imageViewReference == null || bitmap == null)) {
                setImageBitmap(bitmap);
                // Each successful load adds a new white placeholder item that becomes active, so
                // it is drawn live and can be dragged at once.
                CustomTextview customTextview = new CustomTextview(
                        DOUBLETAP,
                        40,
                        Color.WHITE,
                        null);
                customTextview.AddtoDB(customTextview);
                activeTextView = customTextview;
                invalidate();
            }
            // The dialog is closed whether or not a bitmap came back.
            progressDialog.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext(), R.style.Theme_MyDialog);
            progressDialog.setMessage("Resizing Please Wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Bitmap counterpart of BitmapWorkerTask: it fits newbitmap to the view.
     */
    class BitmapWorkerTask1 extends AsyncTask<Bitmap, Void, Bitmap> {

        private final WeakReference<Holder> imageViewReference;
        ProgressDialog progressDialog;

        public BitmapWorkerTask1(Holder holder) {
            imageViewReference = new WeakReference<>(holder);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return setFullImageFromFilePath(bitmaps[0], viewWidth, viewHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On success the pending bitmap is cleared so later size changes do not fit it again;
            // the dialog is closed only on this path.
            if (!(imageViewReference == null || bitmap == null)) {
                setImageBitmap(bitmap);
                // Same placeholder as the file path, created with 50 instead of 40.
                CustomTextview customTextview = new CustomTextview(
                        DOUBLETAP,
                        50,
                        Color.WHITE,
                        null);
                customTextview.AddtoDB(customTextview);
                activeTextView = customTextview;
                invalidate();
                progressDialog.cancel();
                newbitmap = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext(), R.style.Theme_MyDialog);
            progressDialog.setMessage("Resizing Please Wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Receives the events that onTouchEvent passes to gestureDetector.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // Uses the last touch position stored by onTouchEvent, so only a double tap on an item
            // opens the editor. context must be an AppCompatActivity, or the cast throws
            // ClassCastException.
            if (getActiveTextView(touchX, touchY) != null) {
                TextEditorDialogFragment.showDialog((AppCompatActivity) context, true);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }
    }
}
