/*
 * Walks the user through a fixed series of overlay steps laid over a SlideActivity's content
 * frame. After prepare() and start(), a delayed runnable inflates step 1 into that frame, fades it
 * in and turns the activity's gestures off. Later steps are reached through the public goToStep
 * methods, the Next buttons of steps 6–8, 10 and 11, or a skip button that jumps to step 11. Each
 * switch fades out the current step view, removes it, inflates the next layout into the same frame
 * and fades that in, while touch blockers stop the screen beneath from reacting in covered
 * regions. Step 12 shows nothing: it ends the run, turns gestures back on and notifies the
 * completion listener, whereas stop() removes the current step and ends without that notice. The
 * static zoneType, read as each step is built, swaps some step texts and skips step 5.
 */
package syrelix.Parking;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lt.renvobex.mcity.palanga.animation.ArrowAnimation;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.slider.SlideActivity;
import lt.renvobex.mcity.palanga.util.Logger;

public class Tutorial
{
    /**
     * The same object as activity; kept as a plain Context for inflation and resource lookups.
     */
    Context context;
    /**
     * Typed as SlideActivity so the tutorial can turn gestures off at start and on again in
     * finish().
     */
    SlideActivity activity;

    /**
     * Called only from finish(true), which only step 12 triggers, so a stopped run or a failed
     * start never notifies it; null means nobody is told.
     */
    CompletionListener completionListener;

    public final static String CATEGORY = "Tutorial";

    /**
     * Static, so one value is shared by every instance. "2" selects the off-street texts of steps
     * 6–8 and turns a switch to step 5 into step 6. It is read each time a step is built, so it
     * must be set before that step appears; prepare() puts it back to "1".
     */
    public static String zoneType = "1";
    /**
     * Monitor taken by the animation callbacks around their reads of dimmerView; it is a separate
     * monitor from the one held by the synchronized start() and stop().
     */
    private Object lock = new Object();

    /**
     * Receives the number of the step on which the skip button was pressed.
     */
    MainListener callback;


    /**
     * Returning true consumes every touch, so the view it is attached to keeps the gesture from
     * views below it, and that view's own click handling never runs while the listener is set.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return true;
        }
    };

    /**
     * The context must be a SlideActivity whose content view is already in place, since it is cast
     * and its content frame is looked up here.
     */
    public Tutorial(Context context, MainListener callback)
    {
        this.context = context;
        this.activity = (SlideActivity) context;
        this.callback = callback;
        // blinkAnimation is already built because field initializers run before the constructor
        // body; these settings pulse alpha from 0.2 to 1 and back every 500 ms, forever, until the
        // views are removed.
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // The activity's content frame; every step layout is inflated into it and removed from it
        // again.
        rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);

        // Both fades are loaded once and reused for every step; the fade-out listener is replaced
        // on each switchToStep call.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        // Intercept click events on 'dimmer'
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            // While a step fades in, its whole dimmer view swallows touches so the half-visible
            // step can't be tapped.
            @Override
            public void onAnimationStart(Animation animation)
            {
                synchronized (lock)
                {
                    if (dimmerView != null)
                    {
                        dimmerView.setOnTouchListener(touchBlocker);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            // After the fade-in the whole-view blocker is cleared again, so only the interceptor
            // children keep blocking. On step 11 this is what lets the dimmer's own click listener
            // take taps.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                synchronized (lock)
                {
                    try
                    {
                        // A Handler made here is bound to the looper of the thread running the
                        // animation callback, so the listener is cleared in a later message, after
                        // this callback has returned.
                        Handler h = new Handler();
                        h.post(new Runnable()
                        {
                            public void run()
                            {
                                if (dimmerView != null)
                                    dimmerView.setOnTouchListener(null);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Set it before start(); the listener is read only when step 12 finishes the run.
     */
    public void setCompletionListener(CompletionListener listener)
    {
        this.completionListener = listener;
    }

    /**
     * Root view of the step now shown. It is null before the first step and after stop(); after
     * step 12 it still points at the last step view, already removed.
     */
    private View dimmerView;
    /**
     * View.inflate with a non-null root attaches the layout to that root and returns the root, so
     * this ends up holding the content frame itself, not the step layout.
     */
    private ViewGroup dimmerLayout;
    /**
     * Looked up again from each new step view in updateStepText, so they always point into the
     * current step.
     */
    private TextView titleView;
    private TextView stepsView;

    /**
     * Set by start() and cleared by finish(); showStep and switchToStep do nothing while it is
     * false, which makes late posted work after stop() harmless.
     */
    private boolean running = false;

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Steps 1 to 11 each inflate a matching dimmer layout; step 12 has no layout and only
     * completes the run.
     */
    private final static int STEP_1 = 1;
    private final static int STEP_2 = 2;
    private final static int STEP_3 = 3;
    private final static int STEP_4 = 4;
    private final static int STEP_5 = 5;
    private final static int STEP_6 = 6;
    private final static int STEP_7 = 7;
    private final static int STEP_8 = 8;
    private final static int STEP_9 = 9;
    private final static int STEP_10 = 10;
    private final static int STEP_11 = 11;
    private final static int STEP_12 = 12;

    /**
     * The step most recently passed to showStep; hideArrows and showArrows use it to tell whether
     * the arrow view exists.
     */
    private int currentStep = 0;
    /**
     * Number shown to the user out of 9. Steps 2 and 4 don't change it, so step 3 shows 2, step 5
     * shows 3 and step 11 shows 9.
     */
    private int stepCounter = 0;

    /**
     * One animation instance shared by the title and the counter text of whichever step is
     * showing.
     */
    private Animation blinkAnimation = new AlphaAnimation(0.2f, 1.0f);

    /**
     * Runs on the handler after start()'s delay. Gestures are turned off only when step 1's view
     * exists and its fade-in has started; otherwise finish(false) clears running and turns
     * gestures back on.
     */
    Runnable startRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // showStep leaves dimmerView null only when rootLayout is missing, and in that case it
            // has already called finish(false).
            showStep(STEP_1);
            if (dimmerView != null)
            {
                if (fadeInAnimation != null)
                {
                    dimmerView.startAnimation(fadeInAnimation);
                    // Posting the log puts it after the fade-in has been started, in a later
                    // message on the view's thread.
                    dimmerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Logger.warning(CATEGORY, "Tutorial has started!");
                        }
                    });

                    activity.setGesturesEnabled(false);
                }
                else
                {
                    Logger.error(CATEGORY, "Error in starting tutorial!");
                    finish(false);
                }
            }
            else
            {
                Logger.error(CATEGORY, "Error in starting tutorial!");
                finish(false);
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the Tutorial, so startRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Resets the step state and the mode flag, so a new run starts from step 1 with the
     * default layouts.
     */
    public void prepare()
    {
        // Neither running nor any view is touched here, so the reset takes effect for the next
        // start().
        currentStep = 0;
        stepCounter = 0;
        zoneType = "1";
    }

    /**
     * A call while a run is active is ignored. The 250 ms delay lets the caller finish its own
     * work before step 1 is inflated.
     */
    public synchronized void start()
    {

        Logger.warning(CATEGORY, "Starting tutorial...");

        if (!running)
        {
            running = true;
            handler.postDelayed(startRunnable, 250);
        }
    }

    /**
     * Writes the "N from 9" counter into the current step and starts both texts blinking; it does
     * nothing when no step view exists.
     */
    private void updateStepText()
    {

        if (dimmerView != null)
        {
            titleView = (TextView) dimmerView.findViewById(R.id.tutorial_title_textView);
            stepsView = (TextView) dimmerView.findViewById(R.id.tutorial_steps_textView);

            String from = dimmerView.getResources().getString(R.string.tutorial_step_from);
            // With stepCounter 3 the text reads "3", the localized word, then "9"; the 9 is fixed
            // and matches the highest counter, set on step 11.
            stepsView.setText(stepCounter + " " + from + " 9");

            titleView.startAnimation(blinkAnimation);
            stepsView.startAnimation(blinkAnimation);
        }
    }

    /**
     * Builds the overlay for one step: it inflates that step's layout into the content frame,
     * wires its skip, Next and blocker views, sets the counter, then records the step and
     * refreshes the counter text.
     */
    private void showStep(int step)
    {
        // A posted showStep that arrives after stop() or finish() returns here, so no layout is
        // inflated into a finished run.
        if (!running)
            return;

        if (rootLayout == null)
        {
            Logger.error(CATEGORY, "Error: rootLayout is null!");
            finish(false);
        }
        else
        {
            switch (step)
            {
                case STEP_1:
                    // Lookups through dimmerLayout search the whole content frame. They find the
                    // new step's views only because switchToStep removes the previous step view
                    // before calling here.
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_1, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_1, skipButton);
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_1);

                    // Interceptors are regions inside the step that block touches for the whole
                    // step, even after the fade-in clears the blocker on the step root.
                    dimmerView.findViewById(R.id.tutorial_1_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_1_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_1_interceptor_3).setOnTouchListener(touchBlocker);
                    stepCounter = 1;
                    break;

                // Step 2 keeps counter 1 and, through the check at the end of this method, does
                // not rewrite or blink the counter text.
                case STEP_2:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_2, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_2, skipButton);
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_2);
                    dimmerView.findViewById(R.id.tutorial_2_interceptor_2).setOnTouchListener(touchBlocker);
                    break;
                case STEP_3:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_3, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_3, skipButton);
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_3);

                    dimmerView.findViewById(R.id.tutorial_3_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_3_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_3_interceptor_3).setOnTouchListener(touchBlocker);
                    stepCounter = 2;
                    break;
                case STEP_4:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_4, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_4, skipButton);
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_4);

                    dimmerView.findViewById(R.id.tutorial_4_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_4_interceptor_2).setOnTouchListener(touchBlocker);
                    break;
                case STEP_5:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_5, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_5, skipButton);
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_5);

                    // The explanation text is a string resource rendered as HTML, so markup in the
                    // resource shows as styled text.
                    TextView explainText = (TextView) dimmerLayout.findViewById(R.id.explain_text);
                    String explain = context.getString(R.string.tutorial_3_2);
                    explainText.setText(Html.fromHtml(explain));

                    dimmerView.findViewById(R.id.tutorial_5_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_5_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_5_interceptor_3).setOnTouchListener(touchBlocker);

                    // Arrow view animated upward. hideArrows and showArrows toggle it, and only
                    // while step 5 or 9 is current.
                    ArrowAnimation animationUp = (ArrowAnimation) dimmerView.findViewById(R.id.tutorial_arrows_animation_view);
                    animationUp.setDirrection(ArrowAnimation.DIRECTION_UP);
                    animationUp.start();

                    stepCounter = 3;
                    break;
                case STEP_6:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_6, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_6, skipButton);

                    // Off-street mode hides the second hint and its arrow and swaps in the
                    // off-street text. It sizes that text in pixels from a dimension resource,
                    // centers it, and re-anchors it below the counter; addRule with 0 drops the
                    // parent-top alignment so the new rule takes effect.
                    if (zoneType.equals("2"))
                    {
                        dimmerLayout.findViewById(R.id.tutorial_6_2_view).setVisibility(View.INVISIBLE);
                        dimmerLayout.findViewById(R.id.tutorial_6_2_arrow_view).setVisibility(View.INVISIBLE);
                        TextView text = (TextView) dimmerLayout.findViewById(R.id.tutorial_6_1_view);
                        text.setText(context.getText(R.string.tutorial_6_1_off_street));
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.tutorial_6_1_off_street_text_size));
                        text.setGravity(Gravity.CENTER_HORIZONTAL);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();

                        layoutParams.setMargins(0, 0, 0, 0);
                        layoutParams.addRule(RelativeLayout.BELOW,R.id.tutorial_steps_textView);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        text.setLayoutParams(layoutParams);

                    }

                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_6);
                    dimmerView.findViewById(R.id.tutorial_6_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_6_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_6_interceptor_3).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_6_interceptor_4).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_6_interceptor_5).setOnTouchListener(touchBlocker);
                    // Turning the button unclickable before switching stops a second tap during
                    // the fade from starting another transition.
                    dimmerView.findViewById(R.id.tutorial_next).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            v.setClickable(false);
                            switchToStep(STEP_7);
                        }
                    });

                    stepCounter = 4;
                    break;
                case STEP_7:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_7, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_7, skipButton);

                    // Off-street mode swaps step 7's first hint for its off-street text and
                    // centers it.
                    if (zoneType.equals("2"))
                    {
                        TextView text = (TextView) dimmerLayout.findViewById(R.id.tutorial_7_1_view);
                        text.setText(context.getText(R.string.tutorial_7_1_off_street));
                        ((TextView) dimmerLayout.findViewById(R.id.tutorial_7_1_view)).setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_7);
                    dimmerView.findViewById(R.id.tutorial_7_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_7_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_7_interceptor_3).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_7_interceptor_4).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_next).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            v.setClickable(false);
                            switchToStep(STEP_8);
                        }
                    });

                    stepCounter = 5;
                    break;
                case STEP_8:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_8, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_8, skipButton);

                    // Off-street mode swaps step 8's first hint for its off-street text and
                    // centers it.
                    if (zoneType.equals("2"))
                    {
                        TextView text = (TextView) dimmerLayout.findViewById(R.id.tutorial_8_1_view);
                        text.setText(context.getText(R.string.tutorial_8_1_off_street));
                        ((TextView) dimmerLayout.findViewById(R.id.tutorial_8_1_view)).setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_8);

                    TextView explainText8 = (TextView) dimmerLayout.findViewById(R.id.explain_text);
                    String explain8 = context.getString(R.string.tutorial_6_3);
                    explainText8.setText(Html.fromHtml(explain8));

                    dimmerView.findViewById(R.id.tutorial_8_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_8_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_8_interceptor_3).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_8_interceptor_4).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_next).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            v.setClickable(false);
                            switchToStep(STEP_9);
                        }
                    });

                    stepCounter = 6;
                    break;
                // Same arrow view as step 5 but animated downward; this is the other step in which
                // hideArrows and showArrows act.
                case STEP_9:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_9, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_9, skipButton);
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_9);

                    dimmerView.findViewById(R.id.tutorial_9_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_9_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_9_interceptor_3).setOnTouchListener(touchBlocker);

                    ArrowAnimation animationDown = (ArrowAnimation) dimmerView.findViewById(R.id.tutorial_arrows_animation_view);
                    animationDown.setDirrection(ArrowAnimation.DIRECTION_DOWN);
                    animationDown.start();

                    stepCounter = 7;
                    break;
                // Step 10 has both a skip button and a Next button, and both lead to step 11.
                case STEP_10:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_10, rootLayout);
                    skipButton = (ImageView) dimmerLayout.findViewById(R.id.skip_tutorial);
                    bindSkipButton(STEP_10, skipButton);

                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_10);

                    dimmerView.findViewById(R.id.tutorial_10_interceptor_1).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_10_interceptor_2).setOnTouchListener(touchBlocker);
                    dimmerView.findViewById(R.id.tutorial_next).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            v.setClickable(false);
                            switchToStep(STEP_11);
                        }
                    });

                    stepCounter = 8;
                    break;
                // Step 11 is where skip buttons land, so it has no skip button of its own. The
                // whole-view blocker set here is cleared when its fade-in ends; after that a tap
                // anywhere on the step, or on Next, leads to step 12.
                case STEP_11:
                    dimmerLayout = (ViewGroup) View.inflate(context, R.layout.dimmer_11, rootLayout);
                    dimmerView = dimmerLayout.findViewById(R.id.dimmer_11);
                    dimmerView.setOnTouchListener(touchBlocker);

                    dimmerView.findViewById(R.id.tutorial_next).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            v.setClickable(false);
                            switchToStep(STEP_12);
                        }
                    });

                    dimmerView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            switchToStep(STEP_12);
                        }
                    });
                    stepCounter = 9;
                    break;
                // No layout is inflated; finish(true) clears running, turns gestures on and calls
                // the completion listener.
                case STEP_12:
                    finish(true);
                    break;
            }

            // Recorded even for step 12, after the run has already ended.
            currentStep = step;

            // For steps 2 and 4 the counter text is neither written nor started blinking.
            if (step != STEP_2 && step != STEP_4)
                updateStepText();
        }
    }

    /**
     * Reports the step being skipped to the main listener, then jumps to step 11, so a skipped run
     * still completes once the user leaves step 11.
     */
    private void bindSkipButton(final int step, View skipButton)
    {
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onTutorialStep(step);
                switchToStep(STEP_11);
            }
        });

    }

    /**
     * Removes the current step view at once, with no fade, and ends the run without notifying the
     * completion listener; dimmerLayout keeps pointing at the content frame.
     */
    public synchronized void stop()
    {
        if (dimmerLayout != null && dimmerView != null)
            dimmerLayout.removeView(dimmerView);
        dimmerView = null;
        finish(false);
    }

    /**
     * Gestures come back and running is cleared in every case, but the listener is told only on
     * completion. No view is removed here: on step 12 the last step view was already removed by
     * switchToStep.
     */
    private void finish(boolean didComplete)
    {
        activity.setGesturesEnabled(true);
        running = false;
        if (completionListener != null && didComplete)
            completionListener.onComplete();
    }

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private FrameLayout rootLayout;
    private ImageView skipButton;

    /**
     * Moves from the current step to another with a fade-out, a removal, an inflation and a
     * fade-in. It does nothing while no run is active.
     */
    private void switchToStep(final int step)
    {
        if (!running)
            return;
        Logger.verbose("debug", "Switch step: " + step);

        // In mode "2" step 5 is skipped
        final int newStep = zoneType.equals("2") && step == STEP_5 ? STEP_6 : step;


        // The shared fade-out gets a new listener on each call, so if two switches overlap, the
        // step captured by the latest call is the one shown. For example, goToStep5 with zoneType
        // "2" fades out and then shows step 6.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                synchronized (lock)
                {
                    // Touches stay blocked while the old step fades, so nothing beneath it reacts
                    // mid-transition. A stop() before the first frame leaves no dimmerView.
                    if (dimmerView != null)
                        dimmerView.setOnTouchListener(touchBlocker);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            // The old view is swapped for the new step only after the fade-out has fully played.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                synchronized (lock)
                {
                    try
                    {
                        // The removal and the next inflation run in a later message on this
                        // thread's looper, not inside the animation callback.
                        Handler h = new Handler();
                        h.post(new Runnable()
                        {
                            public void run()
                            {
                                // The old step has to be removed before inflating, or lookups
                                // through the content frame could find the old step's views with
                                // the same ids.
                                dimmerLayout.removeView(dimmerView);
                                showStep(newStep);
                                // Step 12 only calls finish() and leaves the previous dimmerView,
                                // so no fade-in is started for it, nor after stop() left none.
                                if (newStep != STEP_12 && dimmerView != null)
                                    dimmerView.startAnimation(fadeInAnimation);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Usual path: fade out the visible step, and its listener then shows the next one.
        if (dimmerView != null)
        {
            dimmerView.startAnimation(fadeOutAnimation);
        }
        else
        {
            dimmerLayout.removeView(dimmerView);
            showStep(newStep);
            if (newStep != STEP_12)
                dimmerView.startAnimation(fadeInAnimation);
        }

    }

    /**
     * Only steps 5 and 9 contain the arrow view, so calls during any other step are ignored.
     */
    public void hideArrows()
    {
        if (currentStep == STEP_5 || currentStep == STEP_9)
        {
            dimmerView.findViewById(R.id.tutorial_arrows_animation_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the arrow view again, with the same limit to steps 5 and 9 as hideArrows.
     */
    public void showArrows()
    {
        if (currentStep == STEP_5 || currentStep == STEP_9)
        {
            dimmerView.findViewById(R.id.tutorial_arrows_animation_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The goToStep methods are how outside code advances steps that have no Next button. Each one
     * is ignored unless a run is active and fades out the current step first.
     */
    public void goToStep2()
    {
        switchToStep(STEP_2);
    }

    public void goToStep3()
    {
        switchToStep(STEP_3);
    }

    public void goToStep4()
    {
        switchToStep(STEP_4);
    }

    /**
     * With zoneType "2" this lands on step 6 instead.
     */
    public void goToStep5()
    {
        switchToStep(STEP_5);
    }

    public void goToStep6()
    {
        switchToStep(STEP_6);
    }

    public void goToStep10()
    {
        switchToStep(STEP_10);
    }

    /**
     * Implemented by callers that want to know the user reached the end of the tutorial, skip path
     * included.
     */
    public static interface CompletionListener
    {
        void onComplete();
    }
}
