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
 * Erasing draws CLEAR-mode paths. The surface is transparent and drawn on top, so erased pixels
 * show whatever lies behind this view.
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
         * Redraws without pause until setRunning(false).
         */
        public void run() {
            Canvas canvas;
            while (mRun) {
                canvas = null;
                try {
                    // lockCanvas returns null while the surface is not available, so that frame is
                    // skipped.
                    canvas = mSurfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        // Same lock as touch, undo, redo and reset, so the lists hold still
                        // while a frame is drawn.
                        synchronized (mSurfaceHolder) {
                            mView.draw(canvas);
                        }
                    }
                } finally {
                    // Posts in finally so the canvas is released even if draw throws. It posts
                    // only when the lock succeeded.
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
    private WScratchViewThread mGyngalThread;
    private Canvas mGyngal_Canv;
    /**
     * スクリーン幅
     */
    private int mGyngalScrWidth;
    /**
     * スクリーン高さ
     */
    private int mGyngalScrHeight;
    private Paint mGyngalPaint;
    private Path mGyngalPt;
    private Bitmap mGyngalbit;
    private Canvas mGyngalTestCanvas;
    private Bitmap mGyngalTestBitmap;
    private float mGyngalX, mGyngalY;
    Bitmap mGyngalBitmp;
    private Matrix mGyngal_Matx1;
    private float mGyngalFactor;
    private Drawable mGyngal_ScDrawable;
    private Bitmap mGyngal_ScBitmap;
    private Path mGyngalSize;
    int mGyngalWid;
    int mGyngalHeig;
    private Context mGyngal_Contxt;
    private Bitmap mGyngalbmp11;
    private Paint mGyngalpaint11;
    private boolean mGyngalMagni;
    float lastX, lastY;
    float mGyngal_Val, mGyngal_pVal;
    private float touchX, touchY, mGyngalrot, mGyngalTemp;
    private Paint mGyngalP, mGyngallay, mGyngalbiglay;
    Handler handler;
    public int mGyngal_T, mGyngal_R, mGyngal_L, mGyngal_B;
    public Rect mGyngal_inf, mGyngal_dest;
    private MediaPlayer mGyngalMed;
    public static long mGyngal_scors = 0;

    public Eraseview(Context context) {
        super(context);
        init(context, null);
    }

    private Matrix mGyngal_Ma;
    Runnable mGyngal_Sco;
    private float mGyngal_stX, mGyngal_stY;
    private Paint mGyngal_pa, mGyngal_pa1;
    Bitmap mGyngal_f;
    Boolean mGyngalTimer = false;
    public Paint mGyngal_Pf;
    public final static int mGyngalSPEED = 4;
    int mGyngalIndi;
    int mGyngalYVal;
    private boolean mGyngalStart = false;
    int mGyngalVal;


    private void init(Context context, AttributeSet attrs) {

        mGyngal_Contxt = context;

        DisplayMetrics metrics = new DisplayMetrics();
        mGyngalScrWidth = metrics.widthPixels;
        mGyngalScrHeight = metrics.heightPixels;
        mGyngal_Color = mGyngal_COLOR;
        mGyngal_Size = mGyngal_SIZE;
        mGyngalbmp11 = BitmapFactory
                .decodeResource(mGyngal_Contxt.getResources(), R.drawable.transparent);
        // The frame is decoded once and then shared through AppConstant by later instances.
        if (AppConstant.mGyngalframe == null) {
            mGyngalbit = BitmapFactory.decodeResource(mGyngal_Contxt.getResources(), R.drawable.g10);
            AppConstant.mGyngalframe = mGyngalbit;
        } else
            AppConstant.mGyngalframe = AppConstant.mGyngalframe;
        setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);

        mGyngalPaint = new Paint();
        // CLEAR makes every stroked pixel fully transparent instead of painting a colour.
        mGyngalPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mGyngalPaint.setStyle(Paint.Style.STROKE);
        mGyngalPaint.setStrokeCap(Paint.Cap.ROUND);
        mGyngalPaint.setStrokeJoin(Paint.Join.ROUND);
        mGyngalPaint.setShadowLayer(10, 0, 2, Color.BLACK);
        mGyngalPaint.setAntiAlias(true);
        mGyngalPaint.setDither(true);

        /*************************  Shadow Effect  *******************************/

        mGyngallay = new Paint();
        mGyngallay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mGyngallay.setStyle(Paint.Style.STROKE);
        mGyngallay.setStrokeCap(Paint.Cap.ROUND);
        mGyngallay.setStrokeJoin(Paint.Join.ROUND);
        mGyngallay.setShadowLayer(2, 0, 1, Color.BLACK);
        mGyngallay.setAntiAlias(true);
        mGyngallay.setDither(true);

        mGyngalbiglay = new Paint();
        mGyngalbiglay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mGyngalbiglay.setStyle(Paint.Style.STROKE);
        mGyngalbiglay.setStrokeCap(Paint.Cap.ROUND);
        mGyngalbiglay.setStrokeJoin(Paint.Join.ROUND);
        mGyngalbiglay.setShadowLayer(2, 0, 5, Color.BLACK);
        mGyngalbiglay.setAntiAlias(true);
        mGyngalbiglay.setDither(true);

        mGyngalpaint11 = new Paint();

        mGyngal_Color = mGyngal_COLOR;

        mGyngal_pa = new Paint();
        mGyngal_pa.setColor(Color.BLUE);
        mGyngal_pa.setStyle(Paint.Style.STROKE);
        mGyngal_pa.setStrokeWidth(2);
        mGyngal_pa1 = new Paint();
        mGyngal_pa1.setColor(Color.BLUE);
        mGyngal_pa1.setStyle(Paint.Style.FILL);

        mGyngalP = new Paint();
        mGyngalP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mGyngalP.setStyle(Paint.Style.STROKE);
        mGyngalP.setStrokeCap(Paint.Cap.ROUND);
        mGyngalP.setStrokeJoin(Paint.Join.ROUND);
        // Uses the size at init time. Later setRevealSize calls do not change this paint.
        mGyngalP.setStrokeWidth(mGyngal_Size * 2);

        mGyngal_Canv = new Canvas();
        mGyngalPt = new Path();

        if (mGyngal_ScDrawable != null)
            mGyngal_ScBitmap = ((BitmapDrawable) mGyngal_ScDrawable).getBitmap();

        mGyngal_Paint = new Paint();
        mGyngal_Paint.setAntiAlias(true);
        mGyngal_Paint.setFilterBitmap(true);
        mGyngal_Paint.setDither(true);

        handler = new Handler();
        mGyngal_Canv = new Canvas();
        mGyngalPt = new Path();

    }

    List<Path> mGyngalPList = new ArrayList<Path>();

    /**
     * Moves the newest entry back to the drawn lists. The path and its width move together so
     * index i still pairs them.
     */
    public void onClickRedo() {

        synchronized (getHolder()) {
            if (mGyngalPaths.size() > 0) {
                mGyngalpats.add(mGyngalPaths.remove(mGyngalPaths.size() - 1));
                mGyngalstrk.add(mGyngalst.remove(mGyngalst.size() - 1));
            }
        }
        invalidate();

    }

    /**
     * Removes the newest drawn path and its width as a pair, so both lists must stay the same
     * length.
     */
    public void onClickUndo() {
        synchronized (getHolder()) {
            if (mGyngalpats.size() > 0) {

                mGyngalst.add(mGyngalstrk.remove(mGyngalstrk.size() - 1));
                mGyngalPaths.add(mGyngalpats.remove(mGyngalpats.size() - 1));

            }
        }
        invalidate();
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getWidth();
        canvas.getHeight();

        if (mGyngal_ClearCanvs) {
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        } else {
            if (mGyngal_ScBitmap != null && AppConstant.mGyngalViewstop) {
                if (mGyngal_Ma == null) {
                    float xscale = (float) canvas.getWidth() / mGyngal_ScBitmap.getWidth();
                    float yscale = (float) canvas.getHeight() / mGyngal_ScBitmap.getHeight();

                    mGyngal_Ma = new Matrix();
                    mGyngal_Ma.postScale(1, 1);
                }

                // Width is W - W/20, drawn at x = W/40. For W = 1080 that gives width 1026 at x =
                // 27, leaving 27 px on each side.
                mGyngal_ScBitmap = Bitmap.createScaledBitmap(mGyngal_ScBitmap, MainAppView.mGyngalW - MainAppView.mGyngalW / 20, mGyngal_ScBitmap.getHeight(), true);

                canvas.drawBitmap(mGyngal_ScBitmap, MainAppView.mGyngalW / 40, 0, mGyngal_Paint);
            }

            else{
                canvas.drawColor(mGyngal_Color);
            }

            if (AppConstant.mGyngalViewstop) {
                for (int i = 0; i < mGyngalpats.size(); i++) {
                    // Each stroke keeps the width recorded when it started, so changing the reveal
                    // size leaves older strokes unchanged.
                    mGyngalPaint.setStrokeWidth((Integer) mGyngalstrk.get(i));
                    canvas.drawPath(mGyngalpats.get(i), mGyngalPaint);

                }
                if ((AppConstant.mGyngalstop)) {
                    // Frame width is 90% of the scratch bitmap, placed at W/15. For example, 1026
                    // gives 924 px wide at x = 72 when W = 1080.
                    AppConstant.mGyngalframe = Bitmap.createScaledBitmap(AppConstant.mGyngalframe, mGyngal_ScBitmap.getWidth() -
                            mGyngal_ScBitmap.getWidth() / 10, mGyngal_ScBitmap.getHeight(), true);
                    canvas.drawBitmap(AppConstant.mGyngalframe, MainAppView.mGyngalW / 15, 0,
                            mGyngalpaint11);
                }
                // The stroke still in progress is drawn last, over the finished ones.
                canvas.drawPath(mGyngalPt, mGyngalPaint);
                if (!MainAppView.mGyngalSeek) {
                    // The large circle marks the erase point, mGyngal_dist above the finger, with
                    // the reveal size as its radius. The small circle marks the finger itself.
                    canvas.drawCircle(lastX, mGyngal_Val - mGyngal_dist, mGyngal_Size, mGyngalbiglay);
                    canvas.drawCircle(mGyngal_pVal, lastY, 10, mGyngallay);
                }
            }
        }

    }

    boolean mGyngal_dr = false;

    public boolean onTouchEvent(MotionEvent me) {

        // Uses the same lock as resetView. The thread exists only after surfaceCreated.
        synchronized (mGyngalThread.getSurfaceHolder()) {

            if (mGyngal_Scratch) {
                lastX = me.getX();
                mGyngal_Val = me.getY();
                mGyngal_pVal = me.getX();
                lastY = me.getY();
                touchX = me.getX();
                // the erase point sits mGyngal_dist above the finger
                touchY = me.getY() - mGyngal_dist;

                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // The width is added before the path so both lists grow together.
                        mGyngalstrk.add(mGyngal_Size * 2);

                        // A fresh Path per stroke, so the stored paths are not changed by later
                        // strokes.
                        mGyngalPt = new Path();
                        touch_start(touchX, touchY);
                        mGyngalpats.add(mGyngalPt);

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
        // The event is always consumed, even when scratching is disabled.
        return true;

    }

    /**
     * True when the points are more than two reveal sizes apart. With size 20, points 30 and 40
     * apart give 50 > 40, so true.
     */
    private boolean isScratch(float x1, float y1, float x2, float y2) {
        float distance = (float) Math.sqrt(Math.pow((double) (x1 - x2), 2) + Math.pow((double) (y1 - y2), 2));
        if (distance > mGyngal_Size * 2) {
            return true;
        }
        return false;
    }

    private Paint mGyngal_Paint;
    private ArrayList<Path> mGyngalpats = new ArrayList<Path>();
    private ArrayList<Integer> mGyngalstrk = new ArrayList<Integer>();
    private ArrayList<Path> mGyngalPaths = new ArrayList<Path>();
    private ArrayList<Integer> mGyngalst = new ArrayList<>();
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Moves under 4 px on both axes are ignored. Otherwise a quadratic segment uses the previous
     * point as control and the midpoint as end. Previous (0,0) and new (10,2) give
     * quadTo(0,0,5,1).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mGyngalX);
        float dy = Math.abs(y - mGyngalY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mGyngalPt.quadTo(mGyngalX, mGyngalY, (x + mGyngalX) / 2, (y + mGyngalY) / 2);
            mGyngalX = x;
            mGyngalY = y;
        }
    }

    /**
     * Starting a stroke clears the redo paths.
     */
    private void touch_start(float x, float y) {
        mGyngalPaths.clear();
        mGyngalPt.reset();
        mGyngalPt.moveTo(x, y);
        mGyngalX = x;
        mGyngalY = y;
    }

    public void addCursor() {
        mGyngal_pa.setColor(Color.BLUE);
        mGyngal_pa1.setColor(Color.BLUE);
        invalidate();

    }

    /**
     * Closes the stroke at the last point. The finished path stays referenced from mGyngalpats
     * after mGyngalPt is replaced.
     */
    private void touch_up() {
        mGyngalPt.lineTo(mGyngalX, mGyngalY);
        mGyngal_Canv.drawPath(mGyngalPt, mGyngalP);
        mGyngalPt = new Path();
    }

    /**
     * Scratch画像の色
     */
    private final int mGyngal_COLOR = 0xFF444444;
    /**
     * 最低限削られる範囲の大きさ
     */
    private int mGyngal_SIZE;

    /**
     * Overlay画像の色
     */
    private int mGyngal_Color;

    private int mGyngal_Size;

    private boolean mGyngal_IsAntis = false;

    private boolean mGyngal_ClearCanvs = false;
    private boolean mGyngal_Click = false;

    private boolean mGyngal_Scratch = true;
    boolean mGyngalEraser = false;
    boolean mGyngal_Auto = false;

    public boolean isScratchable() {
        return mGyngal_Scratch;
    }

    public void setScratchable(boolean scratch) {
        mGyngal_Scratch = scratch;
    }

    public void setOverlayColor(int color) {
        mGyngal_Color = color;
    }

    public void setRevealSize(int size) {
        mGyngal_Size = size;
    }

    public void setBackgroundClickable(boolean clickable) {
        mGyngal_Click = clickable;
    }

    public void setScratchAll(boolean makeClear) {
        mGyngal_ClearCanvs = makeClear;
    }

    public void setScratchBitmap(Bitmap res) {
        mGyngal_ScBitmap = res;
    }

    public void setScratchDrawable(Drawable draw) {
        mGyngal_ScDrawable = draw;
        if (mGyngal_ScDrawable != null)
            mGyngal_ScBitmap = ((BitmapDrawable) mGyngal_ScDrawable).getBitmap();
    }

    public void setSeekDistance(int dist, AppPhotoEraser blur_activity) {
        mGyngal_dist = dist;
        invalidate();
    }

    public void setSeekValue(int val, AppPhotoEraser blur_activity) {
        setRevealSize(val);
        invalidate();
    }

    boolean mGyngalstop = true;
    boolean mGyngalVstop = true;

    /**
     * Default offset in pixels between the finger and the erase point.
     */
    int mGyngal_dist = 100;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        mGyngalThread = new WScratchViewThread(getHolder(), this);
        mGyngalThread.setRunning(true);
        mGyngalThread.start();

        // surfaceCreated時に設定
        mGyngalTestBitmap = Bitmap.createBitmap(surfaceholder.getSurfaceFrame().width(),
                surfaceholder.getSurfaceFrame().height(), Bitmap.Config.ARGB_8888);
        mGyngalTestCanvas = new Canvas(mGyngalTestBitmap);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop, then joins and retries on interrupt, so the thread has ended before the
        // surface is gone.
        boolean retry = true;
        mGyngalThread.setRunning(false);
        while (retry) {
            try {
                mGyngalThread.join();
                retry = false;
            } catch (InterruptedException ex) {
            }
        }
    }

    public void removeCursor() {
        mGyngal_pa.setColor(Color.TRANSPARENT);
        mGyngal_pa1.setColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Clears the drawn, redo and width lists together. It does not redraw.
     */
    public void resetView() {

        synchronized (mGyngalThread.getSurfaceHolder()) {
            mGyngalpats.clear();
            mGyngalstrk.clear();
            mGyngalPaths.clear();
            mGyngalst.clear();

        }

    }

    public float getScratchedRatio() {

        return getScratchedRatio(mGyngalSPEED);
    }

    /**
     * Scratchした割合を計算する
     *
     * @param _speed 判定式スピード
     * @return Scratchした割合
     */
    public float getScratchedRatio(int _speed) {
        // Returns 0 until surfaceCreated has made the test bitmap.
        float scrRatio = 0.0f;

        if (mGyngalTestBitmap != null) {

            // Renders the current view so that erased pixels read as alpha 0.
            draw(mGyngalTestCanvas);

            int width = mGyngalTestBitmap.getWidth();
            int height = mGyngalTestBitmap.getHeight();
            int index = 0;
            // Samples every _speed-th pixel, so _speed must be positive. For 1000x800 at speed 4,
            // rate is 250*200 = 50000; a partial last row or column is sampled too.
            int rate = ((width + _speed - 1) / _speed) * ((height + _speed - 1) / _speed);

            for (int x = 0; x < width; x += _speed) {
                for (int y = 0; y < height; y += _speed) {
                    if (Color.alpha(mGyngalTestBitmap.getPixel(x, y)) == 0) {
                        index++;
                    }
                }
            }

            // Percentage: 12500 transparent samples out of 50000 give 25.
            scrRatio = ((float) index / rate) * 100.0f;
        }


        return scrRatio;
    }

}
