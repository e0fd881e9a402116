/*
 * Forwards dismiss, show, animation, mode and offset calls to a ReaderPopupWindow; each call is
 * ignored while the window field is null.
 */
package d.g.reader;

import com.gartetor.R;

public class QAPopup {
    public ReaderPopupWindow mQAWindow;

    /**
     * 关闭
     */
    public void dismiss() {
        if (this.mQAWindow != null) {
            this.mQAWindow.dismiss();
        }
    }

    public void setAnimStyle(int paramInt) {
        if (this.mQAWindow != null)
            this.mQAWindow.setAnimStyle(paramInt);
    }

    public void setMode(int paramInt) {
        if (this.mQAWindow != null)
            this.mQAWindow.setMode(paramInt);

    }

    public void setOffsetY(int paramInt) {
        if (this.mQAWindow != null)
            this.mQAWindow.setOffsetY(paramInt);
    }

    // 显示
    public void show() {
        if (this.mQAWindow != null) {
            this.mQAWindow.show();
        }
    }

    /**
     * Sets the slide-in-from-left animation before showing, so the window opens with it.
     */
    public void showLeftAnimation() {
        if (this.mQAWindow != null) {
            this.mQAWindow.setAnimStyle(R.anim.slide_in_left);
            this.mQAWindow.show();
        }
    }
}
