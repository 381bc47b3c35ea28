/*
 * A vertical LinearLayout that loops a three-image arrow animation: the images light one by one,
 * then fade out one by one, using the up set or the down set picked by direction. start() calls
 * showArrows(), which refills the layout with the chosen set and posts the first frame to
 * upHandler or downHandler. Each handler message advances the shared stepIndex and reposts itself
 * every 300 ms until the sequence ends; nextCycle() then starts the next pass. cycleHandler only
 * adds a short pause every MAX_CYCLES passes, and onDetachedFromWindow() clears all three queues.
 */
package lt.renvobex.mcity.palanga.animation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import syrelix.Parking.R;

public class ArrowAnimation extends LinearLayout {
	/**
	 * Any direction value other than DIRECTION_UP is drawn as the down set by showArrows().
	 */
	public static int DIRECTION_UP = 1;
	public static int DIRECTION_DOWN = 0;
	ImageView arrowTop;
	ImageView arrowMid;
	ImageView arrowBottom;
	ImageView arrowDownTop;
	ImageView arrowDownMid;
	ImageView arrowDownBottom;
	Animation fadeOut;
	Animation fadeIn;
	private int direction;
	
	/**
	 * Passes completed since the last pause; nextCycle() compares it with MAX_CYCLES.
	 */
	private int cycleCount;
	/**
	 * Stays 0 until the first frame; handlers increment it before acting, so steps run 1 to
	 * MAX_STEP (6) and the seventh message wraps it back to 0.
	 */
	private int stepIndex;
	private final int MAX_CYCLES = 9999;
	private final int FRAME_DELAY = 300;
	private final int CYCLE_DELAY = 300;
	private final int INITIAL_STEPS = 3;
	private final int MAX_STEP = INITIAL_STEPS + 3;
	/**
	 * Reached only after MAX_CYCLES passes; it resets the count and restarts, so the loop never
	 * ends by itself but pauses an extra 300 ms every 9999 passes.
	 */
	Handler cycleHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			cycleCount = 0;
			showArrows();
			
			super.handleMessage(msg);
		}
	};
	Handler downHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Steps 1 to 3 fade in the bottom, mid and top images in turn, steps 4 to 6 fade them
			// out in the same order, and step 7 ends the pass. Timed from showArrows(), step 1 is
			// at 300 ms, step 6 at 1800 ms, the wrap at 2100 ms and the next step 1 at 2400 ms.
			stepIndex++;
			if (stepIndex <= MAX_STEP){
				if (stepIndex == INITIAL_STEPS - 2) {
					arrowDownTop.setVisibility(INVISIBLE);
					arrowDownMid.setVisibility(INVISIBLE);
					arrowDownBottom.setVisibility(VISIBLE);
					arrowDownBottom.startAnimation(fadeIn);
				}
				if (stepIndex == INITIAL_STEPS - 1) {
					arrowDownTop.setVisibility(INVISIBLE);
					arrowDownMid.setVisibility(VISIBLE);
					arrowDownBottom.setVisibility(VISIBLE);
					arrowDownMid.startAnimation(fadeIn);
				}
				if (stepIndex == INITIAL_STEPS) {
					arrowDownTop.setVisibility(VISIBLE);
					arrowDownMid.setVisibility(VISIBLE);
					arrowDownBottom.setVisibility(VISIBLE);
					arrowDownTop.startAnimation(fadeIn);
				}
				if (stepIndex == INITIAL_STEPS+1) {
					arrowDownTop.setVisibility(VISIBLE);
					arrowDownMid.setVisibility(VISIBLE);
					arrowDownBottom.setVisibility(INVISIBLE);
					arrowDownBottom.startAnimation(fadeOut);
				}
				if (stepIndex == INITIAL_STEPS+2) {
					arrowDownTop.setVisibility(VISIBLE);
					arrowDownMid.setVisibility(INVISIBLE);
					arrowDownBottom.setVisibility(INVISIBLE);
					arrowDownMid.startAnimation(fadeOut);
				}
				if (stepIndex == INITIAL_STEPS+3) {
					arrowDownTop.setVisibility(INVISIBLE);
					arrowDownMid.setVisibility(INVISIBLE);
					arrowDownBottom.setVisibility(INVISIBLE);
					arrowDownTop.startAnimation(fadeOut);
				}
				// Reposting here keeps the loop going until the view leaves its window, which
				// removes these messages.
				sendEmptyMessageDelayed(0, FRAME_DELAY);
			} else {
				// Reset before nextCycle() so the pass that showArrows() starts begins again at
				// step 1.
				stepIndex = 0;
				nextCycle();
			}
			
			super.handleMessage(msg);
		}
	};
	private void init(){
		direction = DIRECTION_UP;
		setOrientation(VERTICAL);
		
		// Both animations are shared by all six images and cut to 200 ms, so each fade ends within
		// one 300 ms step.
		fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		fadeIn.setDuration(200);
		fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		fadeOut.setDuration(200);
		
		createArrows();
	}
	Handler upHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Same six-step sequence as downHandler, driving the up images.
			stepIndex++;
			if (stepIndex <= MAX_STEP){
				if (stepIndex == INITIAL_STEPS - 2) {
					arrowTop.setVisibility(INVISIBLE);
					arrowMid.setVisibility(INVISIBLE);
					arrowBottom.setVisibility(VISIBLE);
					arrowBottom.startAnimation(fadeIn);
				}
				if (stepIndex == INITIAL_STEPS - 1) {
					arrowTop.setVisibility(INVISIBLE);
					arrowMid.setVisibility(VISIBLE);
					arrowBottom.setVisibility(VISIBLE);
					arrowMid.startAnimation(fadeIn);
				}
				if (stepIndex == INITIAL_STEPS) {
					arrowTop.setVisibility(VISIBLE);
					arrowMid.setVisibility(VISIBLE);
					arrowBottom.setVisibility(VISIBLE);
					arrowTop.startAnimation(fadeIn);
				}
				if (stepIndex == INITIAL_STEPS+1) {
					arrowTop.setVisibility(VISIBLE);
					arrowMid.setVisibility(VISIBLE);
					arrowBottom.setVisibility(INVISIBLE);
					arrowBottom.startAnimation(fadeOut);
				}
				if (stepIndex == INITIAL_STEPS+2) {
					arrowTop.setVisibility(VISIBLE);
					arrowMid.setVisibility(INVISIBLE);
					arrowBottom.setVisibility(INVISIBLE);
					arrowMid.startAnimation(fadeOut);
				}
				if (stepIndex == INITIAL_STEPS+3) {
					arrowTop.setVisibility(INVISIBLE);
					arrowMid.setVisibility(INVISIBLE);
					arrowBottom.setVisibility(INVISIBLE);
					arrowTop.startAnimation(fadeOut);
				}
				sendEmptyMessageDelayed(0, FRAME_DELAY);
			} else {
				stepIndex = 0;
				nextCycle();
			}
			
			super.handleMessage(msg);
		}
	};
	public ArrowAnimation(Context context) {
		super(context);
		init();
	}

	public ArrowAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Read only by showArrows(), so a change takes effect at the start of the next pass.
	 */
	public void setDirrection(int dirrection){
		direction = dirrection;
	}
	private void createArrows(){
		// Up
		arrowTop = new ImageView(getContext());
		arrowTop.setImageResource(R.drawable.arrow_top);
		
		arrowMid = new ImageView(getContext());
		arrowMid.setImageResource(R.drawable.arrow_mid);
				
		arrowBottom = new ImageView(getContext());
		arrowBottom.setImageResource(R.drawable.arrow_bottom);
		
		// Down
		arrowDownTop = new ImageView(getContext());
		arrowDownTop.setImageResource(R.drawable.arrow_down_top);
		
		arrowDownMid = new ImageView(getContext());
		arrowDownMid.setImageResource(R.drawable.arrow_down_mid);
				
		arrowDownBottom = new ImageView(getContext());
		arrowDownBottom.setImageResource(R.drawable.arrow_down_bottom);
	}
	private void showArrows(){
		// Clearing first lets each pass re-add the same image views; adding a view that still has
		// a parent throws.
		removeAllViews();
		
		if (direction == DIRECTION_UP){
			arrowTop.setVisibility(INVISIBLE);
			arrowMid.setVisibility(INVISIBLE);
			arrowBottom.setVisibility(INVISIBLE);
			
			addView(arrowTop);
			addView(arrowMid);
			addView(arrowBottom);
			
			upHandler.sendEmptyMessageDelayed(0, FRAME_DELAY);
		} else {
			arrowDownBottom.setVisibility(INVISIBLE);
			arrowDownMid.setVisibility(INVISIBLE);
			arrowDownTop.setVisibility(INVISIBLE);
			// The down set is added bottom image first, so arrowDownBottom, which its handler
			// lights first, sits at the top of the layout.
			addView(arrowDownBottom);
			addView(arrowDownMid);
			addView(arrowDownTop);
			
			downHandler.sendEmptyMessageDelayed(0, FRAME_DELAY);
		}
	}
	public void start(){
		// Each call posts one more first-frame message to the handler for the current direction.
		showArrows();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		upHandler.removeCallbacksAndMessages(null);
		downHandler.removeCallbacksAndMessages(null);
		// cycleHandler is cleared as well, so a pending pause cannot restart the loop after
		// detach.
		cycleHandler.removeCallbacksAndMessages(null);
	}
	private void nextCycle(){
		cycleCount++;
		
		// Example: the 9999th wrap makes cycleCount 9999 and fails this test, so the restart goes
		// through cycleHandler after CYCLE_DELAY.
		if (cycleCount < MAX_CYCLES){
			showArrows();
		} else {
			cycleHandler.sendEmptyMessageDelayed(0, CYCLE_DELAY);
		}
	}
}
