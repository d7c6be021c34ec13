/*
 * Draws a circular progress indicator: a full track (disc or ring), then a progress arc from 12
 * o'clock whose angle is progress/max of 360 degrees, growing 5 degrees per frame. Progress is set
 * directly or driven by the inner ProgressTimer. Its java.util.Timer fires every 50 ms and posts a
 * message to a Handler bound to the thread that built the view, which adds one tick through
 * setMainProgress. PaintConfig holds the paints and the drawing rectangle, which onSizeChanged
 * recomputes from the size, stroke width and inset or padding. startTimer swaps max for the tick
 * count, and stopTimer or the final tick restores it and resets progress to 0.
 */
package cn.midaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.midaria.R;
import cn.midaria.util.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

public class GradeImageViewTiming extends View {

    //默认值
    private final static int DEFAULT_MAX = 10;
    private final static int DEFAULT_STYLE = 1;  //默认描边宽度
    private final static int DEFAULT_COLOR = 0xFFF6FF00; //自定义颜色
    private final static int DEFAULT_TRACK_COLOR = 0xFF7BB4FF; //背景颜色
    private final static boolean DEFAULT_FILLED = true;
    private final static int DEFAULT_INSET = 0;

    /**
     * Degrees added to sweepAngle on every onDraw; the visible arc grows by this much per frame
     * until it reaches the target angle.
     */
    private final static float STEP_ANGLE = 5; // 每多少度走一步

    private final static String UNIT = "分";

    private PaintConfig config;  //画笔配置
    private float max; //设置最大级别

    private float progress; //进度
    /**
     * Animated arc length carried across draws. It is not reset when the target is reached, so a
     * later target at or below it is drawn at once.
     */
    private float sweepAngle = 0; //角度总和
    private ProgressTimer timer; //进度条定时器
    private Drawable backgroundDrawable; //背景

    private Context context;

    public GradeImageViewTiming(Context context) {
        super(context);
        // context must be set before init(), because PaintConfig's constructor reads it to convert
        // the text sizes from dp.
        this.context = context;
        init();
    }

    public GradeImageViewTiming(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

        //获取参数
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // Attributes are read by index from the CircleProgressBar styleable: 0 max, 1 filled, 2
        // stroke width, 3 progress color, 4 inset; each falls back to its DEFAULT_ constant.
        max = array.getInteger(0, DEFAULT_MAX);
        boolean filled = array.getBoolean(1, DEFAULT_FILLED);
        int style = array.getInt(2, DEFAULT_STYLE);

        config.setFilled(filled);

        // A stroke width only matters for STROKE paints, so it is applied only when the shape is
        // not filled; filled shapes keep width 0.
        if(!filled) {
            config.setStrokeWidth(style);
        }

        int color = array.getColor(3, DEFAULT_COLOR);
        config.setColor(color);
        config.inset = array.getInt(4, DEFAULT_INSET);
        array.recycle();
    }

    /**
     * Runs before any attribute is read, so config and timer exist when the attribute values are
     * applied.
     */
    private void init() {

        //初始化
        config = new PaintConfig();
        timer=new ProgressTimer();
        max = DEFAULT_MAX;
        progress = 0;
    }


    /**
     * Sets both values without the clamping that setMainProgress does, then redraws; the arc
     * animates toward the new angle from the current sweepAngle.
     */
    public void setProgressAndMax(float max, float progress) {
        this.max = max;
        this.progress = progress;
        invalidate();
    }

    /**
     * Same effect as setProgressAndMax.
     */
    public void setTiming(float max, float progress) {
        setProgressAndMax(max, progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //获取宽高
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //如果设置了背景,直接获取
        backgroundDrawable = getBackground();
        // With a background, its minimum size becomes the desired size; otherwise the spec sizes
        // are used. resolveSize then fits the desired size to each spec's mode.
        if (backgroundDrawable != null) {
            width = backgroundDrawable.getMinimumWidth();
            height = backgroundDrawable.getMinimumHeight();
        }

        //重新测量,设置宽高
        width = this.resolveSize(width, widthMeasureSpec);
        height = this.resolveSize(height, heightMeasureSpec);

        //设置宽高
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {

        //改变宽高
        super.onSizeChanged(w, h, oldW, oldH);
        // Keeps the arc rectangle matched to the new size; bounds stays empty until the first
        // layout.
        config.updateBounds(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {

        //抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.onDraw(canvas);

        //将整个360°按颜色填充
        canvas.drawArc(config.bounds, 0, 360, config.filled, config.trackPaint);

        String p = "";
        if(progress == DEFAULT_MAX) {
            p = DEFAULT_MAX+"";
        }else{
            p = progress+"";
        }
        String rText = UNIT;

        //文字宽度
        int lwidth = (int) config.valuePaint.measureText("" + p);
        int rwidth = (int) config.unitPaint.measureText(rText);

        //圆圈画笔参数, 计算角度
        float degree = 360.0f * (progress / max);

        // Target angle: progress 3 of max 10 gives 108 degrees. sweepAngle grows 5 per frame, and
        // after 22 frames (110 >= 108) the exact target is drawn and no further redraw is
        // requested.
        sweepAngle+= STEP_ANGLE;
        if (degree <= sweepAngle) {
            canvas.drawArc(config.bounds, config.startAngle, degree, config.filled, config.progressPaint);
        } else {
            // Below the target, the partial arc is drawn and invalidate() asks for the next frame.
            // The wrap at 360 is reached only when the target exceeds a full circle, such as
            // progress above max set through setProgressAndMax, and then the arc keeps redrawing
            // in a loop.
            canvas.drawArc(config.bounds, config.startAngle, sweepAngle, config.filled, config.progressPaint);
            if (sweepAngle >= 360) {
                sweepAngle = 0;
            }
            invalidate();

        }

    }

    /**
     * 设置等级
     * @param value
     */
    public synchronized void setMainProgress(int value){
        //设置进度
        progress=value;
        //校验进度
        if(progress <0) progress=0;
        // Clamped to [0, max]: with max 60, 75 becomes 60 and -5 becomes 0. The lock is the view
        // itself, the same one getMainProgress uses.
        if(progress >max) progress=max;
        invalidate();
    }

    public synchronized float getMainProgress(){
        return progress;
    }

    /**
     * ticks is a count of seconds: the run lasts ticks × 20 steps of 50 ms. A value of 0 or less,
     * or a call while already running, is ignored.
     */
    public void startTimer(int ticks) {
        //启动计时器,进度按秒数逐步增加
        timer.start(ticks);
    }

    public void stopTimer(){
        timer.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling ends the Timer's thread. Nulling it lets a later start() build a new Timer,
        // since a cancelled Timer cannot schedule tasks.
        timer.stop();
        if (timer.timer != null) {
            timer.timer.cancel();
            timer.timer = null;
        }
    }

    /**
     * Paints and drawing rectangle shared by onDraw, onSizeChanged and the attribute constructor;
     * as an inner class it reads the view's context and padding.
     */
    class PaintConfig {
        public int strokeWidth; //描边
        public int color; //颜色
        public boolean filled; //填充
        public int startAngle; //起始角度
        /**
         * Extra margin in pixels on every side; when non-zero it replaces the view's padding in
         * updateBounds.
         */
        public int inset;
        public Paint trackPaint;  //背景画笔
        public Paint progressPaint;//进度画笔
        public RectF bounds;

        //文字画笔
        private Paint valuePaint;
        public Paint unitPaint;
        private int valueTextSize = 20;
        private int unitTextSize = 13;


        //初始化
        public PaintConfig() {

            // Text sizes start in dp and are converted to pixels once here.
            valueTextSize = DensityUtil.dp2px(context, valueTextSize);
            unitTextSize = DensityUtil.dp2px(context, unitTextSize);

            //获取边框
            bounds = new RectF();

            //设置默认的填充，宽度为0,颜色, 开始角度
            filled = true;
            strokeWidth = 0;
            color = DEFAULT_COLOR;
            // Canvas angles start at 3 o'clock and run clockwise, so -90 puts the arc start at 12
            // o'clock.
            startAngle = -90;


            inset = 0;


            //进度画笔
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setColor(DEFAULT_COLOR);

            //文字画笔
            valuePaint = new Paint();
            valuePaint.setAntiAlias(true);
            valuePaint.setStrokeWidth(2f);
            valuePaint.setTextSize(valueTextSize);
            valuePaint.setColor(DEFAULT_COLOR);

            unitPaint = new Paint();
            unitPaint.setAntiAlias(true);
            unitPaint.setStrokeWidth(2f);
            unitPaint.setTextSize(unitTextSize);
            unitPaint.setColor(DEFAULT_COLOR);

            //背景色
            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setColor(DEFAULT_TRACK_COLOR);
        }

        public void setStrokeWidth(int width) {
            strokeWidth = width;
            progressPaint.setStrokeWidth(width);
            trackPaint.setStrokeWidth(width);
        }

        /**
         * Only the progress paint takes the color; the color field and the track and text paints
         * are unchanged.
         */
        public void setColor(int color) {
            progressPaint.setColor(color);
        }

        /** 设置是否需要填充 */
        public void setFilled(boolean filled) {
            this.filled = filled;
            // FILL draws a pie wedge over a full disc; STROKE draws a ring outline whose width
            // comes from setStrokeWidth.
            if (filled) {
                progressPaint.setStyle(Paint.Style.FILL);
                trackPaint.setStyle(Paint.Style.FILL);
            }else{
                progressPaint.setStyle(Paint.Style.STROKE);
                trackPaint.setStyle(Paint.Style.STROKE);
            }
        }


        /** 计算绘制区域 */
        public void updateBounds(int w, int h) {

            // Half the stroke is subtracted so a stroked ring stays inside the view. With w 200,
            // stroke 10 and inset 4, left is 9 and right is 191 (10/2 is integer division).
            if(inset != 0) {
                bounds.set(strokeWidth / 2  + inset, strokeWidth / 2 + inset, w-  strokeWidth / 2 - inset, h - strokeWidth / 2 - inset);
            }else{
                int left = getPaddingLeft();
                int right = getPaddingRight();
                int top = getPaddingTop();
                int bottom = getPaddingBottom();
                bounds.set(left  + strokeWidth / 2, top  + strokeWidth / 2,w - right - strokeWidth / 2, h - bottom - strokeWidth / 2);
            }
        }
    }


    /**
     * The Timer thread only posts messages; the Handler applies each tick on the thread that
     * created the view, where progress changes and redraws happen.
     */
    class ProgressTimer{

        // Type used for our main timer
        public ProgressTask task;

        //定时消息
        private static final int MSG_TICK = 16;
        //上次触发的时间
        private long lastTickTime;

        public Handler handler=new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what){
                    case MSG_TICK:
                        // Ticks still queued after stop() arrive with running false and are
                        // dropped.
                        if(running){
                            // 记录本次触发时间
                            long now=System.currentTimeMillis();
                            lastTickTime=now;

                            // Calculate the elapsed
                            elapsed=elapsed+1.0f;
                            // One tick per message, so elapsed counts 50 ms steps: startTimer(3)
                            // sets max to 60, which is reached after 3 seconds.
                            setMainProgress((int)elapsed);

                            // 达到最大值时停止
                            if(elapsed >= max){
                                // Reaching max ends the run: stop restores the previous max and
                                // sets progress back to 0.
                                stop();
                            }
                        }
                }
            }
        };

        // State info
        public boolean running=false;

        // 启动前的最大值
        public float savedMax=0;
        /**
         * Shared with onDetachedFromWindow, which cancels it and sets it to null.
         */
        public Timer timer;

        // 触发间隔(毫秒)
        public int  intervalMs=50;
        public float elapsed=0;

        public ProgressTimer(){
            //创建进度定时器
            timer=new Timer();
        }

        // Starts the stopwatch
        public synchronized void start(int triggerDelay){

            // Ignored while running, so a second start cannot schedule a second task on the same
            // Timer.
            if((triggerDelay>0)&&!running) {

                // Begin
                lastTickTime=0;
                running=true;

                //初始化
                setMainProgress(0);

                // Save max time
                savedMax=max;

                // 最大进度为总的触发次数
                max=((1000 / intervalMs) * triggerDelay);

                // 设置开始的进度
                elapsed=0;//初始进度

                // 开始新的task
                task=new ProgressTask();//进度条
                // onDetachedFromWindow may have cancelled and cleared the Timer; a fresh one is
                // created so scheduling works again.
                if(timer == null){
                    timer=new Timer();
                }
                // First tick after 50 ms, then every 50 ms, on the Timer's own thread.
                timer.schedule(task, intervalMs, intervalMs); // 50,50
            }

        }

        public synchronized void stop(){
            // Acts only while running. It restores the max saved by start before resetting
            // progress, so the clamp uses the caller's max.
            if(running) {
                // Stop now
                running=false;

                // Store the saved max back
                max=savedMax;

                //初始化
                setMainProgress(0);

                // Cancel the existing task
                if(task != null){
                    // Cancelling the task stops further ticks; the Timer and its thread stay alive
                    // for the next start.
                    task.cancel();
                    task=null;
                }
            }
        }

        // Main timer
        class ProgressTask extends TimerTask{
            public void run() {
                // Runs on the Timer thread and only posts MSG_TICK, so progress changes and
                // invalidate happen on the Handler's thread.
                handler.obtainMessage(MSG_TICK).sendToTarget();
            }
        }

    }
}
