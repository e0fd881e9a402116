/*
 * Supplies the header view of a pull-to-refresh list and switches it between a pull hint, a
 * release hint and a loading state. createView inflates the layout once, keeps it in headerView
 * and looks up the text, arrow and progress bar. It has to run before any show method, since those
 * use the views directly. The arrow is turned by two rotations that both keep their end pose:
 * showReleaseTip leaves it at -180 degrees and showPullTip turns it back to 0.
 */
package app.group.note.select;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class PullDownRefreshHeader extends BaseRefreshHeader {
    public TextView tipsText;
    public ImageView arrowView;
    public ProgressBar progressBar;
    /**
     * Both rotations turn about the arrow's own centre (0.5 of its width and height), and
     * setFillAfter keeps the end angle after the run instead of snapping back.
     */
    public RotateAnimation flipUpAnimation, flipDownAnimation;
    public String pullText = "下拉刷新", releaseText = "释放更新", loadingText = "加载中...";

    public PullDownRefreshHeader(Context context, boolean isAddFronter) {
        super(context, isAddFronter);

        initAnimations();
    }

    public void setPullText(String text) {
        this.pullText = text;
    }

    public void setLoadingText(String text) {
        this.loadingText = text;
    }

    public void setReleaseText(String text) {
        this.releaseText = text;
    }



    private void initAnimations() {
        flipUpAnimation =new RotateAnimation(0,-180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(150);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation=new RotateAnimation(-180,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setFillAfter(true);
    }

    @Override
    public void reset() {

    }

    @Override
    public void showLoading() {
        tipsText.setText(loadingText);
        // Clearing the animation drops the kept rotation, so the arrow is drawn upright the next
        // time it is shown.
        arrowView.clearAnimation();
        arrowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPullTip() {
        tipsText.setText(pullText);
        progressBar.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        // The 150 ms duration of the turn back is set here on each call, not in initAnimations.
        flipDownAnimation.setDuration(150);
        arrowView.startAnimation(flipDownAnimation);
    }

    @Override
    public void showReleaseTip() {
        tipsText.setText(releaseText);
        progressBar.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        arrowView.startAnimation(flipUpAnimation);
    }

    @Override
    public void hideArrow() {
        arrowView.setVisibility(View.GONE);
    }



    @Override
    public void onPull(float offsetY, int moveModel) {
    }

    @Override
    public View createView() {
        if (headerView == null) {
            headerView = View.inflate(context, R.layout.pull_to_refresh_header1, null);
            headerView.setBackgroundColor(Color.TRANSPARENT);
            // -1 means no resource was set; when both are set, the alt resource is applied last
            // and is the one shown.
            if (headerBackground != -1) {
                headerView.setBackgroundResource(headerBackground);
            }

            if (headerBackgroundAlt != -1) {
                headerView.setBackgroundResource(headerBackgroundAlt);
            }

            tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);

            arrowView = (ImageView)headerView.findViewById(R.id.head_arrowImageView);
            progressBar = (ProgressBar)headerView.findViewById(R.id.head_progressBar);
            tipsText.setText(pullText);
        }
        return headerView;
    }
}
