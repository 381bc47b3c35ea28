/*
 * Shows and removes a splash overlay inside the host activity's content frame. show(true) reuses
 * or inflates the splash view, blocks touches on it and makes its spinner visible. hide starts a
 * 250 ms fade-out, after which the view is removed and the listener notified, while a message
 * delayed by one second removes the splash if it is still attached. The showing flag ties the two
 * together: hide acts only after show(true), and removeSplash clears it. The context passed in
 * must be a SlideActivity, since it is cast to one.
 */
package syrelix.Parking;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import lt.renvobex.mcity.palanga.slider.SlideActivity;
import lt.renvobex.mcity.palanga.util.Logger;

public class UpdateCallbacks {

    public interface UpdateCallback {
            void onSplashDismissed();
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this object, which must have a Looper, such as the main thread.
     */
    Handler handler;
    Context context;
    private UpdateCallback listener;
    private View splashView;
    private Animation fadeOutAnimation;
    /**
     * Overrides whatever duration the fade_out resource defines.
     */
    private final int FADE_DURATION_MS = 250;
    SlideActivity host;
    /**
     * Set only when show inflates the splash. View.inflate with a root attaches the layout and
     * returns that root, so this holds the content frame. If no show call has inflated the splash,
     * it stays null and removeSplash removes nothing.
     */
    private ViewGroup splashContainer;
    private boolean showing = false;

    public UpdateCallbacks(final Context context) {
            // Fallback removal. It acts only if the splash is still in place when the delayed message
            // from hide arrives, and show drops any pending message.
            handler = new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                            if (splashView != null && splashView.getParent() != null) {
                                    Logger.error("Splash", "Splash was still showing after calling cancel()");
                                    removeSplash();
                            }
                            super.handleMessage(msg);
                    }
            };

            this.context = context;

            host = (SlideActivity) context;

            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            fadeOutAnimation.setDuration(FADE_DURATION_MS);
            fadeOutAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation arg0) {
                            // Remove the spinner before the fade transition
                            // begins
                            if (splashView != null) {
                                    ProgressBar spinner = (ProgressBar) splashView.findViewById(R.id.splash_spinner);
                                    if (spinner != null) {
                                            spinner.setVisibility(View.INVISIBLE);
                                    }
                            }
                    }

                    @Override
                    public void onAnimationRepeat(final Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation arg0) {
                            try {
                                    // Removal and the listener call are posted, so they run in a
                                    // later message after this animation callback returns. The
                                    // listener is notified only on this path, never when the
                                    // delayed fallback removes the splash.
                                    new Handler().post(new Runnable() {

                                            @Override
                                            public void run() {
                                                    removeSplash();
                                                    if (listener != null) {
                                                            listener.onSplashDismissed();
                                                    }
                                            }
                                    });
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                    }
            });
    }

    public void setListener(final UpdateCallback listener) {
            this.listener = listener;
    }

    public boolean isShowing() {
            return showing;
    }

    public void show(final boolean firstLaunch) {
            // A false argument does nothing: showing stays unchanged and no view is touched.
            if (firstLaunch) {
                    FrameLayout rootLayout = (FrameLayout) host.findViewById(android.R.id.content);

                    showing = true;
                    splashView = rootLayout.findViewById(R.id.splash);
                    if (splashView == null) {
                            splashContainer = (ViewGroup) View.inflate(context, R.layout.splash, rootLayout);
                            splashView = splashContainer.findViewById(R.id.splash);
                    }

                    // Swallow touches while the splash is shown
                    splashView.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(final View v, final MotionEvent event) {
                                    return true;
                            }
                    });

                    if (splashView != null) {
                    		View spinner = splashView.findViewById(R.id.splash_spinner);
                    		if (spinner != null) {
                    			spinner.setVisibility(View.VISIBLE);
                    		}
                    }
                    handler.removeCallbacksAndMessages(null);
            }
    }

    public void hide() {
            // Acts only if show(true) ran since the last hide or removal.
            if (showing) {
                    showing = false;

                    if (splashView != null) {
                            // Example: hide at time 0 fades until about 250 ms, and then removal
                            // is posted; the fallback at 1000 ms finds no parent and does nothing.
                            // If the fade never ends, the fallback logs an error and removes the
                            // splash.
                            splashView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                            handler.sendEmptyMessageDelayed(0, 1000);
                                            splashView.startAnimation(fadeOutAnimation);
                                    }
                            });
                    }
            }
    }

    private void removeSplash() {
            // Cleared so isShowing reports the splash gone, also when the fallback removes it.
            showing = false;

            if (splashContainer != null) {
                    splashContainer.removeView(splashView);
            }
    }
}
