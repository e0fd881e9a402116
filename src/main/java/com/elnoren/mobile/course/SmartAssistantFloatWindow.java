/*
 * Puts a draggable overlay window on the screen that holds an assistant panel with a background
 * image and an icon, and forwards taps on the panel and the icon to one AssistantClickListener.
 * Every constructor inflates the layout into this frame. setup then obtains the WindowManager,
 * measures the view and adds it at the right edge of the screen, so setup must run before remove
 * or any drag, because both use windowManager. show and hide play enter or exit animations and
 * toggle visibility, and show also picks the background from a per-account flag kept in
 * preferences. The gesture listener moves the window by updating its layout params while a finger
 * drags.
 */
package com.elnoren.mobile.course;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.PreferenceUtils;

/**
 * <p>说明 : 智能助教悬浮窗用于显示智能窗口 主要完成悬浮窗初始化 和 悬浮窗动画的切换 以及内部的控件相关逻辑处理工作</p>
 */
public class SmartAssistantFloatWindow extends FrameLayout {


    // 悬浮窗 实现条目
    public View floatView;

    // 智能窗口主视图
    public View assistantView;

    // 智能窗口相关动画背景图
    public ImageView bgImage;

    // 智能窗口标题相关图标
    public ImageView assistantImage;

    // WindowsManager业务相关类
    public WindowManager windowManager;

    public AssistantClickListener getOnClickListener() {
        return listener;
    }

    /**
     * This overload takes an AssistantClickListener, not a View.OnClickListener, so it only stores
     * the callback for the two inner click handlers and leaves this frame's own click handling
     * unchanged.
     */
    public void setOnClickListener( AssistantClickListener listener ) {
        this.listener = listener;
    }

    /**
     * The listener is read at click time, so it can be set or replaced after initViews. While it
     * is null, taps on the panel and the icon do nothing.
     */
    public AssistantClickListener listener;

    /**
     * Each constructor calls initViews after super, so the child views and click handlers exist as
     * soon as the object is built.
     */
    public SmartAssistantFloatWindow( @NonNull Context context ) {
        super( context );
        initViews();
    }

    public SmartAssistantFloatWindow( @NonNull Context context, @Nullable AttributeSet attrs ) {
        super( context, attrs );
        initViews();
    }

    public SmartAssistantFloatWindow( @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        initViews();
    }

    /**
     * The layout is inflated with this frame as root and attachToRoot true, and in that case
     * inflate returns the root. So floatView is this view itself, and its visibility is the whole
     * window's visibility.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from( getContext() );

        floatView = inflater.inflate( R.layout.smart_assistant_float_view, this, true );

        assistantView = floatView.findViewById( R.id.rl_assistant );
        // The panel starts hidden, and only show makes it visible.
        assistantView.setVisibility( GONE );
        assistantView.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The instrumentation enter and exit calls bracket the callback, and the exit call
                // runs whether or not a listener is set.
                NBSActionInstrumentation.onClickEventEnter( v, this );
                if ( listener != null ) {
                    listener.onContainerClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        } );
        bgImage = floatView.findViewById( R.id.iv_assistant_bg );
        assistantImage = floatView.findViewById( R.id.iv_assistant );
        assistantImage.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                NBSActionInstrumentation.onClickEventEnter( v, this );
                if ( listener != null ) {
                    listener.onIconClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        } );
    }

    public void show() {
        // The key joins the current account's puid with a fixed suffix, so each account keeps its
        // own flag. For a puid of 123 the key is 123course_assistant.
        String preferenceKey = AccountManager.getInstance().getCurrentAccount().getPuid()+"course_assistant";
        boolean isLock = PreferenceUtils.getBoolean( getContext(),preferenceKey,false);
        // On the first show for an account the flag is still false, so the hide drawable is used
        // and the flag is stored as true. Every later show for that account uses the show
        // drawable.
        if (!isLock) {
            bgImage.setBackgroundResource( R.drawable
                    .course_assistant_hide );
            PreferenceUtils.putBoolean( getContext(),preferenceKey,true );
        } else {
            bgImage.setBackgroundResource( R.drawable
                    .course_assistant_show );
        }

        Animation rightInAnim = AnimationUtils.loadAnimation( getContext(),
                R.anim.course_assistant_in_anim );
        // Clearing first cancels any running enter or exit animation, so the new one starts from
        // its beginning.
        assistantView.clearAnimation();
        assistantView.startAnimation( rightInAnim );
        assistantView.setVisibility( VISIBLE );
        floatView.setVisibility(VISIBLE);
    }

    /**
     * 初始化方法 添加悬浮窗
     */
    public void setup(boolean isOpen) {
        // windowManager is assigned only here. remove, onDown and onScroll all rely on it, so
        // setup must be called before any of them.
        windowManager = ( WindowManager ) getContext().getSystemService( Context.WINDOW_SERVICE );



        int floatWindowLayoutUpdateFlag;
        // Android O and later use TYPE_APPLICATION_OVERLAY for windows drawn over other apps, and
        // older versions use TYPE_PHONE.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            floatWindowLayoutUpdateFlag =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatWindowLayoutUpdateFlag =  WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE leaves key input with the window behind, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside this view's bounds pass to other windows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                           WindowManager.LayoutParams.WRAP_CONTENT,
                                                                           floatWindowLayoutUpdateFlag,
                                                                           WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                                                                   WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                                                           PixelFormat.RGBA_8888);
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // 计算控件大小
        int w = View.MeasureSpec.makeMeasureSpec( 0,View.MeasureSpec.UNSPECIFIED );
        int h = MeasureSpec.makeMeasureSpec( 0,MeasureSpec.UNSPECIFIED );
        // Measuring with UNSPECIFIED before the view is attached gives its natural size, which is
        // needed to place it by its right edge.
        floatView.measure( w,h );
        int width = floatView.getMeasuredWidth();
        int height = floatView.getMeasuredHeight();

        // x puts the right edge flush with the screen edge, and y is 90 dp plus the view's height.
        // On a 1080-pixel-wide screen at density 3 with a 200 by 150 view, x is 880 and y is 270
        // plus 150, which is 420.
        params.x = screenWidth - width;
        params.y = dpToPx(getContext(), 90) + height;

        windowManager.addView( this,params );

        // When isOpen is false, the view is still added to the window manager but hidden, so a
        // later show can reveal it without another setup.
        if (!isOpen) {
            floatView.setVisibility( View.GONE );
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero. For example, 90 dp
     * at density 2.75 is 247.5, which becomes 247.
     */
    public static int dpToPx(Context context,float value) {

        return ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,value,context.getResources().getDisplayMetrics() );
    }


    /**
     * isShowing and isVisible test the same thing: the visibility of floatView, which is this
     * frame.
     */
    public boolean isShowing() {
        return floatView.getVisibility() == VISIBLE;
    }

    public boolean isVisible() {
        return floatView.getVisibility() == VISIBLE;
    }

    /**
     * Takes the whole overlay off the screen, using the windowManager set by setup.
     */
    public void remove() {
        this.windowManager.removeView( this );
    }

    /**
     * Unlike show, this reads no preference and leaves the background image as it is. It starts
     * the exit animation and then sets both the panel and this frame to GONE.
     */
    public void hide() {
        Animation rightInAnim = AnimationUtils.loadAnimation( getContext(),
                R.anim.course_assistant_out_anim );
        assistantView.clearAnimation();
        assistantView.startAnimation( rightInAnim );
        assistantView.setVisibility( GONE );
        floatView.setVisibility( GONE );
    }

    // 悬浮窗相关用户操作触屏事件监听
    public GestureDetector gestureDetector;

    // GestureDetector 手势检测相关 监听类
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Set in onDown and read in onScroll, so each drag is measured from where the window was
        // when the finger landed, not from the previous scroll event.
        public int layoutStartX;
        public int layoutStartY;

        @Override
        public boolean onDown( MotionEvent e ) {
            // This records the window's layout position when the finger lands, which onScroll uses
            // as the base for the drag.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
            layoutStartX = params.x;
            layoutStartY = params.y;
            return super.onDown( e );
        }

        @Override
        public boolean onScroll( MotionEvent e1,MotionEvent e2,float distanceX,float distanceY ) {
            // Raw coordinates are screen-based, so the offset stays correct while the window moves
            // under the finger. distanceX and distanceY are per-event deltas and are not used.
            float offsetX = e2.getRawX() - e1.getRawX();
            float offsetY = e2.getRawY() - e1.getRawY();

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
            // Example: a drag that starts with x at 880 and moves the finger from raw x 1000 to
            // 900 gives an offset of -100 and a new x of 780.
            params.x = (int) (layoutStartX + offsetX);
            params.y = (int) (layoutStartY + offsetY);

            windowManager.updateViewLayout( floatView, params );
            return super.onScroll( e1,e2,distanceX,distanceY );
        }

        // Returning true reports the single tap as handled by the detector.
        @Override
        public boolean onSingleTapUp( MotionEvent e ) {
            return true;
        }

    };

    /**
     * Forwards every touch to gestureDetector, which must be assigned before the first touch
     * reaches this listener. The detector's result becomes the touch result.
     */
    public OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch( View v,MotionEvent event ) {
            return gestureDetector.onTouchEvent( event );
        }
    };

    /**
     * Callbacks for the two click handlers set up in initViews: the panel calls onContainerClick
     * and the icon calls onIconClick.
     */
    public interface AssistantClickListener {
        /**
         * 点击容器区域
         */
        void onContainerClick();

        /**
         * 点击icon区域
         */
        void onIconClick();
    }

}
