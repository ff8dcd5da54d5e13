/*
 * Lets the user erase a scratch bitmap by dragging. Each touch stroke becomes a Path with its own
 * width, drawn with a CLEAR paint so those pixels turn transparent, and a frame bitmap and two
 * cursor circles are drawn over the result. A WScratchViewThread started in surfaceCreated locks
 * the surface and calls draw in a loop until surfaceDestroyed stops and joins it. Touch, undo,
 * redo and reset change the path lists under the same holder lock the thread draws under. mPaths
 * and mStrokeWidths are parallel lists whose last entries undo and redo move to and from the
 * undone lists; getScratchedRatio renders offscreen and measures the transparent share.
 */
package com.FenbeVio.MenDesigner.BlazerFotoMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the holder callback in init, so the surface lifecycle starts and stops the
 * render thread.
 */
public class Eraseview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Thread
     */
    class WScratchViewThread extends Thread {

        /**
         * サーフェイスホルダ
         */
        private SurfaceHolder mSurfaceHolder;

        /**
         * 描画更新するかどうか
         */
        private volatile boolean mRun = false;

        /**
         * The view whose draw, and through it onDraw, is called for every frame.
         */
        private Eraseview mView;

        /**
         * コンストラクタ
         *
         * @param surfaceHolder サーフェイスホルダ
         * @param view          このスレッドを所有する親ビュー
         */
        public WScratchViewThread(SurfaceHolder surfaceHolder, Eraseview view) {
            mSurfaceHolder = surfaceHolder;
            mView = view;
        }

        /**
         * スレッドに描画更新の起動または停止させる
         *
         * @param flag true:起動 false:停止
         */
        public void setRunning(boolean flag) {
            mRun = flag;
        }

        /**
         * サーフェイスホルダを取得する
         *
         * @return サーフェイスホルダ
         */
        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder;
        }

        /**
         * Redraws with no pause between frames for as long as mRun stays true. lockCanvas may
         * return null while the surface is not ready, in which case the pass is skipped, and only
         * a canvas that was actually locked is posted in the finally block.
         */
        public void run() {
            Canvas canvas;
            while (mRun) {
                canvas = null;
                try {
                    canvas = mSurfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        // Same lock as touch, undo, redo and reset, so the lists hold still
                        // while a frame is drawn.
                        synchronized (mSurfaceHolder) {
                            mView.draw(canvas);
                        }
                    }
                } finally {
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    private static final String TAG = "WScratchView";
    /**
     * 描画スレッド
     */
    private WScratchViewThread mThread;
    private Canvas mCanvas;
    /**
     * スクリーン幅
     */
    private int mScreenWidth;
    /**
     * スクリーン高さ
     */
    private int mScreenHeight;
    private Paint mErasePaint;
    private Path mCurrentPath;
    private Bitmap mFrameBitmap;
    private Canvas mTestCanvas;
    private Bitmap mTestBitmap;
    /**
     * Last point added to the current path; touch_move measures movement from it and uses it as
     * the curve's control point.
     */
    private float mPrevX, mPrevY;
    Bitmap mGyngalBitmp;
    private Matrix mGyngal_Matx1;
    private float mGyngalFactor;
    private Drawable mScratchDrawable;
    private Bitmap mScratchBitmap;
    private Path mGyngalSize;
    int mGyngalWid;
    int mGyngalHeig;
    private Context mViewContext;
    private Bitmap mTransparentBitmap;
    private Paint mFramePaint;
    private boolean mGyngalMagni;
    float lastX, lastY;
    float fingerY, fingerX;
    private float touchX, touchY, mGyngalrot, mGyngalTemp;
    private Paint mCanvasPaint, mFingerCirclePaint, mEraseCirclePaint;
    Handler handler;
    public int mGyngal_T, mGyngal_R, mGyngal_L, mGyngal_B;
    public Rect mGyngal_inf, mGyngal_dest;
    private MediaPlayer mGyngalMed;
    public static long mGyngal_scors = 0;

    public Eraseview(Context context) {
        super(context);
        init(context, null);
    }

    private Matrix mScratchMatrix;
    Runnable mGyngal_Sco;
    private float mGyngal_stX, mGyngal_stY;
    private Paint mCursorPaint, mCursorFillPaint;
    Bitmap mGyngal_f;
    Boolean mGyngalTimer = false;
    public Paint mGyngal_Pf;
    /**
     * Default sampling step for getScratchedRatio: every 4th pixel in each direction, about one
     * pixel in 16.
     */
    public final static int mGyngalSPEED = 4;
    int mGyngalIndi;
    int mGyngalYVal;
    private boolean mGyngalStart = false;
    int mGyngalVal;


    /**
     * Instance field initializers have already run, so mScratchColor is set when it is copied into
     * mOverlayColor here. mRevealSize keeps mDefaultRevealSize's value until setRevealSize or
     * setSeekValue changes it.
     */
    private void init(Context context, AttributeSet attrs) {

        mViewContext = context;

        DisplayMetrics metrics = new DisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mOverlayColor = mScratchColor;
        mRevealSize = mDefaultRevealSize;
        mTransparentBitmap = BitmapFactory
                .decodeResource(mViewContext.getResources(), R.drawable.transparent);
        // The frame is decoded once and cached in the static AppConstant.mGyngalframe, so later
        // Eraseview instances reuse it; onDraw replaces that cache with a scaled copy.
        if (AppConstant.mGyngalframe == null) {
            mFrameBitmap = BitmapFactory.decodeResource(mViewContext.getResources(), R.drawable.g10);
            AppConstant.mGyngalframe = mFrameBitmap;
        }
        // Putting the surface above the window and giving it a transparent pixel format lets
        // cleared pixels show the window content beneath.
        setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);

        mErasePaint = new Paint();
        // CLEAR sets stroked pixels to fully transparent instead of painting a colour. onDraw sets
        // the stroke width per path, and the round caps and joins keep stroke ends and corners
        // circular.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setShadowLayer(10, 0, 2, Color.BLACK);
        mErasePaint.setAntiAlias(true);
        mErasePaint.setDither(true);

        /*************************  Shadow Effect  *******************************/

        mFingerCirclePaint = new Paint();
        // With CLEAR, the cursor circles are cut out of the image as transparent rings rather than
        // painted.
        mFingerCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mFingerCirclePaint.setStyle(Paint.Style.STROKE);
        mFingerCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mFingerCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        mFingerCirclePaint.setShadowLayer(2, 0, 1, Color.BLACK);
        mFingerCirclePaint.setAntiAlias(true);
        mFingerCirclePaint.setDither(true);

        mEraseCirclePaint = new Paint();
        mEraseCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraseCirclePaint.setStyle(Paint.Style.STROKE);
        mEraseCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mEraseCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        mEraseCirclePaint.setShadowLayer(2, 0, 5, Color.BLACK);
        mEraseCirclePaint.setAntiAlias(true);
        mEraseCirclePaint.setDither(true);

        mFramePaint = new Paint();

        mCursorPaint = new Paint();
        mCursorPaint.setColor(Color.BLUE);
        mCursorPaint.setStyle(Paint.Style.STROKE);
        mCursorPaint.setStrokeWidth(2);
        mCursorFillPaint = new Paint();
        mCursorFillPaint.setColor(Color.BLUE);
        mCursorFillPaint.setStyle(Paint.Style.FILL);

        mCanvasPaint = new Paint();
        mCanvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvasPaint.setStyle(Paint.Style.STROKE);
        mCanvasPaint.setStrokeCap(Paint.Cap.ROUND);
        mCanvasPaint.setStrokeJoin(Paint.Join.ROUND);
        // The width is taken from mRevealSize once, here, so later reveal size changes do not
        // reach this paint.
        mCanvasPaint.setStrokeWidth(mRevealSize * 2);

        mCanvas = new Canvas();
        mCurrentPath = new Path();

        if (mScratchDrawable != null)
            mScratchBitmap = ((BitmapDrawable) mScratchDrawable).getBitmap();

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        handler = new Handler();

    }

    List<Path> mGyngalPList = new ArrayList<Path>();

    /**
     * Moves the most recently undone path and width back onto the live lists, popping both
     * together so index i of mPaths still pairs with index i of mStrokeWidths. Does nothing when
     * no path has been undone.
     */
    public void onClickRedo() {

        // getHolder returns the same holder the render thread locks, so the lists cannot change in
        // the middle of a frame.
        synchronized (getHolder()) {
            if (mUndonePaths.size() > 0) {
                mPaths.add(mUndonePaths.remove(mUndonePaths.size() - 1));
                mStrokeWidths.add(mUndoneStrokeWidths.remove(mUndoneStrokeWidths.size() - 1));
            }
        }
        invalidate();

    }

    /**
     * Mirror of onClickRedo: pops the last path and its width onto the undone lists. Does nothing
     * when no stroke exists.
     */
    public void onClickUndo() {
        synchronized (getHolder()) {
            if (mPaths.size() > 0) {

                mUndoneStrokeWidths.add(mStrokeWidths.remove(mStrokeWidths.size() - 1));
                mUndonePaths.add(mPaths.remove(mPaths.size() - 1));

            }
        }
        invalidate();
    }

    /**
     * Runs on the render thread through draw. Layer order: background, then the stored erase
     * strokes, then the frame, then the active stroke, then the cursor circles.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clears the whole surface to transparent, so everything behind it shows and nothing else
        // is drawn.
        if (mClearCanvas) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            if (mScratchBitmap != null && AppConstant.mGyngalViewstop) {
                if (mScratchMatrix == null) {
                    mScratchMatrix = new Matrix();
                    mScratchMatrix.postScale(1, 1);
                }

                // The target width depends only on MainAppView.mGyngalW, so the size settles after
                // the first frame while the height is kept. With a width of 1080 the bitmap
                // becomes 1026 wide.
                mScratchBitmap = Bitmap.createScaledBitmap(mScratchBitmap, MainAppView.mGyngalW - MainAppView.mGyngalW / 20, mScratchBitmap.getHeight(), true);

                // An x offset of W/40 centres the bitmap: for 1080, 27 px on each side of 1026.
                canvas.drawBitmap(mScratchBitmap, MainAppView.mGyngalW / 40, 0, mBitmapPaint);
            }

            else{
                // Used when no scratch bitmap is set or when AppConstant.mGyngalViewstop is false.
                canvas.drawColor(mOverlayColor);
            }

            // When AppConstant.mGyngalViewstop is false, only the background colour is drawn, with
            // no strokes, frame or cursors.
            if (AppConstant.mGyngalViewstop) {
                for (int i = 0; i < mPaths.size(); i++) {
                    // Each path uses the width stored with it, so a new reveal size affects only
                    // later strokes.
                    mErasePaint.setStrokeWidth(mStrokeWidths.get(i));
                    canvas.drawPath(mPaths.get(i), mErasePaint);

                }
                // Needs mScratchBitmap to be set, since its size drives the scaling: the frame
                // gets 90% of the bitmap width (1026 becomes 924) and the same height, and is
                // drawn at x = W/15 (72 for 1080).
                if (AppConstant.mGyngalstop) {
                    AppConstant.mGyngalframe = Bitmap.createScaledBitmap(AppConstant.mGyngalframe, mScratchBitmap.getWidth() -
                            mScratchBitmap.getWidth() / 10, mScratchBitmap.getHeight(), true);
                    canvas.drawBitmap(AppConstant.mGyngalframe, MainAppView.mGyngalW / 15, 0,
                            mFramePaint);
                }
                // While a finger is down, mCurrentPath is also the last entry of mPaths, so
                // drawing it again after the frame lets the active stroke cut through the frame.
                // After touch_up it is a fresh empty path and the finished stroke lies under the
                // frame. It uses the width the loop left on mErasePaint.
                canvas.drawPath(mCurrentPath, mErasePaint);
                if (!MainAppView.mGyngalSeek) {
                    // The erase circle, of radius mRevealSize, marks the erase point above the
                    // finger; the small circle marks the finger itself. Both are hidden while
                    // MainAppView.mGyngalSeek is true.
                    canvas.drawCircle(lastX, fingerY - mGyngal_dist, mRevealSize, mEraseCirclePaint);
                    canvas.drawCircle(fingerX, lastY, 10, mFingerCirclePaint);
                }
            }
        }

    }

    boolean mGyngal_dr = false;

    /**
     * Locks through mThread, so surfaceCreated must have run first. It always returns true and so
     * consumes every event, even when scratching is off. Actions other than down, move and up are
     * ignored.
     */
    public boolean onTouchEvent(MotionEvent me) {

        synchronized (mThread.getSurfaceHolder()) {

            if (mScratchable) {
                lastX = me.getX();
                fingerY = me.getY();
                fingerX = me.getX();
                lastY = me.getY();
                touchX = me.getX();
                // the erase point sits mGyngal_dist above the finger
                touchY = me.getY() - mGyngal_dist;

                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // The width is twice mRevealSize because mRevealSize is a radius, the same
                        // one the erase circle uses. Together with the add below, the two lists
                        // grow together.
                        mStrokeWidths.add(mRevealSize * 2);

                        // A new Path for each stroke keeps touch_start's reset from wiping paths
                        // already stored in mPaths.
                        mCurrentPath = new Path();
                        touch_start(touchX, touchY);
                        mPaths.add(mCurrentPath);

                        invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        touch_move(touchX, touchY);

                        invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touch_up();

                        invalidate();
                        break;
                    }

                }
            }
        }
        return true;

    }

    /**
     * True when the two points are farther apart than one stroke width; with mRevealSize 20, a
     * distance of 50 exceeds 40 and gives true.
     */
    private boolean isScratch(float x1, float y1, float x2, float y2) {
        float distance = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        if (distance > mRevealSize * 2) {
            return true;
        }
        return false;
    }

    private Paint mBitmapPaint;
    /**
     * Parallel to mStrokeWidths: entry i is drawn with width i.
     */
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    private ArrayList<Integer> mStrokeWidths = new ArrayList<Integer>();
    private ArrayList<Path> mUndonePaths = new ArrayList<Path>();
    private ArrayList<Integer> mUndoneStrokeWidths = new ArrayList<>();
    /**
     * A move is recorded only when it shifts at least 4 px along x or y.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Adds a quadratic curve with the previous point as control and the midpoint as end, which
     * smooths the stroke. From (10,10) to (20,14): dx is 10, so quadTo(10,10,15,12). A step to
     * (12,13) is dropped and mPrevX and mPrevY stay put, so small moves add up until one passes
     * the tolerance.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mPrevX);
        float dy = Math.abs(y - mPrevY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mCurrentPath.quadTo(mPrevX, mPrevY, (x + mPrevX) / 2, (y + mPrevY) / 2);
            mPrevX = x;
            mPrevY = y;
        }
    }

    /**
     * Starting a stroke empties mUndonePaths, so paths undone before it can no longer be redone.
     */
    private void touch_start(float x, float y) {
        mUndonePaths.clear();
        mCurrentPath.reset();
        mCurrentPath.moveTo(x, y);
        mPrevX = x;
        mPrevY = y;
    }

    public void addCursor() {
        mCursorPaint.setColor(Color.BLUE);
        mCursorFillPaint.setColor(Color.BLUE);
        invalidate();

    }

    /**
     * Closes the stroke at the last point. The finished path stays referenced from mPaths
     * after mCurrentPath is replaced.
     */
    private void touch_up() {
        mCurrentPath.lineTo(mPrevX, mPrevY);
        mCanvas.drawPath(mCurrentPath, mCanvasPaint);
        mCurrentPath = new Path();
    }

    /**
     * Scratch画像の色
     */
    private final int mScratchColor = 0xFF444444;
    /**
     * 最低限削られる範囲の大きさ
     */
    private int mDefaultRevealSize;

    /**
     * Overlay画像の色
     */
    private int mOverlayColor;

    /**
     * Radius in pixels of the erase circle; new strokes are twice this wide.
     */
    private int mRevealSize;

    private boolean mGyngal_IsAntis = false;

    private boolean mClearCanvas = false;
    private boolean mBackgroundClickable = false;

    /**
     * When false, touches are still consumed but change nothing.
     */
    private boolean mScratchable = true;
    boolean mGyngalEraser = false;
    boolean mGyngal_Auto = false;

    public boolean isScratchable() {
        return mScratchable;
    }

    public void setScratchable(boolean scratch) {
        mScratchable = scratch;
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
    }

    public void setRevealSize(int size) {
        mRevealSize = size;
    }

    public void setBackgroundClickable(boolean clickable) {
        mBackgroundClickable = clickable;
    }

    public void setScratchAll(boolean makeClear) {
        mClearCanvas = makeClear;
    }

    public void setScratchBitmap(Bitmap res) {
        mScratchBitmap = res;
    }

    /**
     * Expects a BitmapDrawable; any other Drawable type fails the cast.
     */
    public void setScratchDrawable(Drawable draw) {
        mScratchDrawable = draw;
        if (mScratchDrawable != null)
            mScratchBitmap = ((BitmapDrawable) mScratchDrawable).getBitmap();
    }

    /**
     * Vertical offset between the finger and the erase point. The circle moves on the next frame,
     * while existing strokes keep their positions.
     */
    public void setSeekDistance(int dist, AppPhotoEraser activity) {
        mGyngal_dist = dist;
        invalidate();
    }

    /**
     * Changes the radius for new strokes and for the erase circle; stored strokes keep their
     * widths.
     */
    public void setSeekValue(int val, AppPhotoEraser activity) {
        setRevealSize(val);
        invalidate();
    }

    boolean mGyngalstop = true;
    boolean mGyngalVstop = true;

    /**
     * Default offset, in pixels, of the erase point above the finger.
     */
    int mGyngal_dist = 100;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // A finished Thread cannot be restarted, so each new surface gets a new render thread.
        mThread = new WScratchViewThread(getHolder(), this);
        mThread.setRunning(true);
        mThread.start();

        // surfaceCreated時に設定
        mTestBitmap = Bitmap.createBitmap(surfaceholder.getSurfaceFrame().width(),
                surfaceholder.getSurfaceFrame().height(), Bitmap.Config.ARGB_8888);
        mTestCanvas = new Canvas(mTestBitmap);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stops the loop and waits until the thread ends, retrying the join after interrupts, so
        // no frame is drawn after the surface is gone.
        mThread.setRunning(false);
        while (retry) {
            try {
                mThread.join();
                retry = false;
            } catch (InterruptedException ex) {
            }
        }
    }

    public void removeCursor() {
        mCursorPaint.setColor(Color.TRANSPARENT);
        mCursorFillPaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Empties all four lists under the render lock; the render thread shows the blank state on its
     * next frame.
     */
    public void resetView() {

        synchronized (mThread.getSurfaceHolder()) {
            mPaths.clear();
            mStrokeWidths.clear();
            mUndonePaths.clear();
            mUndoneStrokeWidths.clear();

        }

    }

    public float getScratchedRatio() {

        return getScratchedRatio(mGyngalSPEED);
    }

    /**
     * Scratchした割合を計算する
     *
     * @param speed 判定式スピード
     * @return Scratchした割合
     */
    public float getScratchedRatio(int speed) {
        float scrRatio = 0.0f;

        // Before surfaceCreated there is no offscreen bitmap, and the ratio is 0.
        if (mTestBitmap != null) {

            // Draws the same layers as the screen. Areas the background does not cover stay
            // transparent and count as scratched too.
            draw(mTestCanvas);

            int width = mTestBitmap.getWidth();
            int height = mTestBitmap.getHeight();
            int transparentSamples = 0;
            // Samples every speed-th pixel, so speed must be positive. For 1000x800 at speed 4,
            // samples is 250*200 = 50000; a partial last row or column is sampled too.
            int samples = ((width + speed - 1) / speed) * ((height + speed - 1) / speed);

            for (int x = 0; x < width; x += speed) {
                for (int y = 0; y < height; y += speed) {
                    if (Color.alpha(mTestBitmap.getPixel(x, y)) == 0) {
                        transparentSamples++;
                    }
                }
            }

            // A percentage from 0 to 100: 12500 transparent samples out of 50000 gives 25.0.
            scrRatio = ((float) transparentSamples / samples) * 100.0f;
        }


        return scrRatio;
    }

}
