/*
 * Cycles a TextSwitcher through a list of strings. startSwitching shows the first text, builds
 * slide-up-and-fade animations sized to the view's height and starts switchRunnable, which shows
 * the next text and reposts itself on handler. The first switch comes after intervalMillis and
 * each later one after twice that, until stop removes the pending runnable.
 */
package app.device;

import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;

import java.util.List;

public class TextSwitcherAnimator {
    private TextSwitcher textSwitcher;
    private List<String> texts;
    private int intervalMillis = 1000;
    private int index;
    private AnimationSet inAnimationSet;
    private AnimationSet outAnimationSet;
    /**
     * The no-argument Handler binds to the creating thread's looper, so this object must be built
     * on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();

            handler.postDelayed(this, intervalMillis * 2);
        }
    };

    public TextSwitcherAnimator(TextSwitcher textSwitcher, List<String> texts) {
        this.textSwitcher = textSwitcher;
        this.texts = texts;
    }

    private void showNext() {
        if (texts.size() == 0) {
            return;
        }

        // Pre-increment, then wrap: with three texts the index runs 1, 2, 0, 1. The modulo also
        // brings an index left over from a longer list set through setTexts back into range.
        index = (++index) % texts.size();
        textSwitcher.setText(texts.get(index));
    }

    public TextSwitcherAnimator setTexts(List<String> texts) {
        this.texts = texts;
        return this;
    }

    private void buildAnimations() {
        int height = textSwitcher.getHeight();
        // Before layout the height is 0, so the view is measured without constraints to get a
        // usable slide distance.
        if (height <= 0) {
            textSwitcher.measure(0, 0);
            height = textSwitcher.getMeasuredHeight();
        }

        int sourceType = Animation.ABSOLUTE;
        inAnimationSet = new AnimationSet(true);
        outAnimationSet = new AnimationSet(true);
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
        TranslateAnimation inTranslateAnimation = new TranslateAnimation(
                sourceType, 0f,
                sourceType, 0f,
                sourceType, height,
                sourceType, 0
        );

        inAnimationSet.addAnimation(inAlphaAnimation);
        inAnimationSet.addAnimation(inTranslateAnimation);
        inAnimationSet.setDuration(1000);

        AlphaAnimation outAlphaAnimation = new AlphaAnimation(1, 0);
        TranslateAnimation outTranslateAnimation = new TranslateAnimation(
                sourceType, 0f,
                sourceType, 0f,
                sourceType, 0,
                sourceType, -height
        );
        outAnimationSet.addAnimation(outAlphaAnimation);
        outAnimationSet.addAnimation(outTranslateAnimation);
        outAnimationSet.setDuration(1000);
    }

    public void stop() {
        handler.removeCallbacks(switchRunnable);
    }

    public void start() {
        // Removing any pending runnable first keeps repeated start calls from running two switch
        // loops at once.
        stop();
        handler.postDelayed(switchRunnable, intervalMillis);
    }

    public void startSwitching() {
        index = 0;
        if (texts == null) {
            Log.v("TextSwitcherAnimation", "texts is null");
            return;
        }

        if (textSwitcher == null) {
            Log.v("TextSwitcherAnimation", "textSwitcher is null");
            return;
        }

        if (texts.size() > 0) {
            textSwitcher.setText(texts.get(0));
        }

        buildAnimations();
        textSwitcher.setInAnimation(inAnimationSet);
        textSwitcher.setOutAnimation(outAnimationSet);
        start();
    }
}
