/*
 * Base for reader panels. On construction it stores the hosting context and, when that context
 * implements ReaderActionListener, uses it as the action listener from which initData reads the
 * book info. A shared style is applied after inflation. showView slides a child in or out over 150
 * ms and only acts when the child's visibility differs from the target. Subclasses override the
 * empty hooks.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import app.core.reader.common.BookReaderInfo;
import app.core.reader.common.ReaderActionListener;
import app.swipeback.view.ViewUtils2;

public abstract class BaseReaderLayout extends LinearLayout {
    public Context mContext;
    public ReaderActionListener mActionListener;
    public BookReaderInfo mBookReaderInfo;
    public BaseReaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseReaderLayout(Context context) {
        super(context);
        init();
    }

    /**
     * mActionListener stays null when the context is not a ReaderActionListener, and initData
     * reads through it, so initData depends on such a host.
     */
    public void init() {
        mContext =getContext();
        if (mContext instanceof ReaderActionListener){
            mActionListener = (ReaderActionListener) mContext;
        }
    }

    public void initData(){
        mBookReaderInfo = mActionListener.getBookReaderInfo();
    }

    public void changeReadMode() {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ViewUtils2.applyViewStyle(this,mContext);
    }

    /**
     * translateTargetY is a multiple of the view's own height, since both Y values are
     * RELATIVE_TO_SELF: 1 slides in from one height below, -1 from above. Showing makes the view
     * visible as the animation starts. Hiding sets it INVISIBLE at the end, so the view keeps its
     * layout space. Calls that match the current state do nothing.
     */
    public void showView(final View view, boolean targetState, final int translateTargetY) {
        if (targetState){
            if (view.getVisibility()!= View.VISIBLE){
                TranslateAnimation translateAnimation =new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,translateTargetY,Animation.RELATIVE_TO_SELF,0);
                translateAnimation.setDuration(150);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(translateAnimation);
            }
        }else {
            if (view.getVisibility()==View.VISIBLE){
                TranslateAnimation translateAnimation =new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,translateTargetY);
                translateAnimation.setDuration(150);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(translateAnimation);
            }
        }
    }

    public void show(){

    }

    public void hidden(){

    }
}
