/*
 * Drives a 31-frame image sequence (indices 0 to 30) on an AnimationSurface, either scrubbed by
 * vertical drags on a touch view or played at one frame per 30 ms. setupTouch() finds the surface
 * and touch view, shows the mode's opening frame and installs the touch listener. Drags map finger
 * travel to a frame through onDrag(), and release hands off to stepForward() or stepBackward(),
 * which post playback messages to frameHandler. The frame index and drawable cache are static, so
 * all instances share one position, and the FrameListener hears when playback reaches either end.
 */
package lt.renvobex.mcity.palanga.animation;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import syrelix.Parking.R;
import syrelix.Parking.AppFlags;
import syrelix.Parking.Tutorial;

import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.views.AnimationSurface;

public class GearAnimator {	
	/**
	 * resetFrame() sets it to 0 without redrawing.
	 */
	private static int currentFrame = 0;
	private static int[] FRAME_IDS = new int[31];
	/**
	 * Filled by loadDrawables(); entries stay cached for later instances.
	 */
	private static Drawable[] FRAME_DRAWABLES = new Drawable[31];
	private SlideWindow screen;
	float touchStartY;
	// 256: drag up to go forward; 512: starts at the last frame
	private int mode;
	private int startFrame;
	private final boolean reversed = false;
	private final boolean interactive = true;
	private FrameListener listener;
	private AnimationSurface surface;
	private View touchArea;
	long lastFrameTime = 0;
	
	private Handler frameHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 1 plays forward and what 2 plays backward, one frame per message, reposting
			// every 30 ms; a full run from 0 to 30 takes 30 messages, about 900 ms. Reaching an
			// end clamps the index, redraws it and notifies the listener whatever the mode.
			if (msg.what == 1){
				showFrame(++currentFrame); 
				if (currentFrame >= 30){
					currentFrame = 30;
					showFrame(currentFrame);
					if (listener != null)
						listener.onForwardEnd();
				} else {
					sendEmptyMessageDelayed(msg.what, 30);
				}
			} else if (msg.what == 2){
				showFrame(--currentFrame);
				if (currentFrame <= 0){
					currentFrame = 0;
					showFrame(currentFrame);
					if (listener != null){
						listener.onBackwardEnd();
					}
				} else {
					sendEmptyMessageDelayed(msg.what, 30);
				}
			}
				
			super.handleMessage(msg);
		}
	};
	
	public static void resetFrame(){
		currentFrame = 0;
	}
	private static void loadFrameIds(){
		FRAME_IDS[0] = R.drawable.final_1;
		FRAME_IDS[1] = R.drawable.final_3;
		FRAME_IDS[2] = R.drawable.final_5;
		FRAME_IDS[3] = R.drawable.final_7;
		FRAME_IDS[4] = R.drawable.final_8;
		FRAME_IDS[5] = R.drawable.final_9;
		FRAME_IDS[6] = R.drawable.final_11;
		FRAME_IDS[7] = R.drawable.final_13;
		FRAME_IDS[8] = R.drawable.final_15;
		FRAME_IDS[9] = R.drawable.final_17;
		FRAME_IDS[10] = R.drawable.final_18;
		FRAME_IDS[11] = R.drawable.final_19;
		FRAME_IDS[12] = R.drawable.final_21;
		FRAME_IDS[13] = R.drawable.final_23;
		FRAME_IDS[14] = R.drawable.final_25;
		FRAME_IDS[15] = R.drawable.final_27;
		FRAME_IDS[16] = R.drawable.final_29;
		FRAME_IDS[17] = R.drawable.final_30;
		FRAME_IDS[18] = R.drawable.final_31;
		FRAME_IDS[19] = R.drawable.final_33;
		FRAME_IDS[20] = R.drawable.final_35;
		FRAME_IDS[21] = R.drawable.final_36;
		FRAME_IDS[22] = R.drawable.final_37;
		FRAME_IDS[23] = R.drawable.final_39;
		FRAME_IDS[24] = R.drawable.final_41;
		FRAME_IDS[25] = R.drawable.final_43;
		FRAME_IDS[26] = R.drawable.final_44;
		FRAME_IDS[27] = R.drawable.final_45;
		FRAME_IDS[28] = R.drawable.final_47;
		FRAME_IDS[29] = R.drawable.final_49;
		FRAME_IDS[30] = R.drawable.final_50;
	}
	public static void loadDrawables(Resources r){
		loadFrameIds();
		
		for (int i = 0; i < FRAME_IDS.length; i++) {
			// Only empty slots are loaded, so the call from every constructor reuses drawables
			// already cached.
			if (FRAME_DRAWABLES[i] == null){
				FRAME_DRAWABLES[i] = r.getDrawable(FRAME_IDS[i]);
			}
		}
	}
	public GearAnimator(SlideWindow screen, int mode, FrameListener listener){
		this.screen = screen;
		this.mode = mode;
		this.listener = listener;
		
		loadFrameIds();
		loadDrawables (this.screen.getContext().getResources());
	}
	public void setupTouch(){
		final Tutorial tutorial = ((AppFlags)screen.getActivity()).getTutorial();
		
		surface = (AnimationSurface) screen.findView(R.id.m_gear_surface);
		touchArea = screen.findView(R.id.m_gear_touch);
		
		// Mode 512 opens on the last frame and any other mode on the first.
		if (mode == 512){
			currentFrame = 30;
		} else {
			currentFrame = 0;
		}
		showFrame(currentFrame);
		
		touchArea.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float dy;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					touchStartY = event.getY();
					// A new touch cancels running playback and takes the frame now shown as the
					// drag's origin; activity gestures stay disabled until UP or CANCEL.
					frameHandler.removeCallbacksAndMessages(null);
					
					screen.getActivity().setGesturesDisabled(true);
					
					startFrame = currentFrame;
					
					// Stop showing arrows
					tutorial.hideArrows();
				}
				
				// Positive dy always moves away from the mode's opening frame: finger up in mode
				// 256, finger down otherwise.
				if (mode == 256){
					dy = touchStartY - event.getY();
				} else {
					dy = event.getY() - touchStartY;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					screen.getActivity().setGesturesDisabled(false);
					
					// Release snaps to an end. In mode 256, frame 24 or more plays forward, and
					// anything less shows the tutorial arrows and plays back. In mode 512, frame 6
					// or less plays back, and anything more shows the arrows and plays forward.
					if (mode == 256){
						if (currentFrame >= 2*12){
							stepForward();
						} else {
							tutorial.showArrows();
							stepBackward();
						}
					}
					if (mode == 512){
						if (currentFrame <= 6){
							stepBackward();
						} else {
							tutorial.showArrows();
							stepForward();
						}
					}
				} else {
					// Dividing by the touch view's height means a drag across the full height
					// spans all 30 frame steps.
					onDrag(dy/v.getHeight());
				}
				// Returning true until release keeps this view receiving the gesture's move
				// events.
				return event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
			}
		});
	}
	private void onDrag(float dy){
		// Drag up == we go forward
		// Drag down == we go backward

		if (mode == 512){
			// Equals startFrame - dy*30; with a 600 px view, a 300 px drag down from frame 30
			// gives dy 0.5 and frame 15, and in mode 256 a 300 px drag up from 0 also gives 15.
			// The cast truncates toward zero.
			currentFrame = 30 - (30 - startFrame + (int)(dy*30));
		} else {
			currentFrame = startFrame + (int)(dy*30);
		}
		
		// Clamping keeps the index inside the 31 cached frames when a drag passes the view's edge.
		if (currentFrame > 30) currentFrame = 30;
		if (currentFrame < 0) currentFrame = 0;
		
		showFrame(currentFrame);
	}
	private void showFrame(int frame){
		if (frame < 0 || frame > 30) return;
		// In mode 512 the last position shows the separate last_frame image instead of cached
		// frame 30.
		if (mode == 512 && frame >= 30){
			surface.setImageResourceNoRequestLayout(R.drawable.last_frame);
		} else {
			long millis = System.currentTimeMillis();
			// Draws less than 30 ms after the previous one are skipped, except frames 0 and 30, so
			// either end is always drawn.
			if (millis - lastFrameTime >= 30 || (frame == 0 || frame == 30)){
				lastFrameTime = millis;
				if (FRAME_DRAWABLES[frame] == null) loadDrawables(screen.getContext().getResources());
				surface.setImageDrawableNoRequestLayout(FRAME_DRAWABLES[frame]);
			}
		}
	}
	public void stepBackward(){
		// Already at 0, nothing is posted and the listener is told only in mode 512.
		if (currentFrame <= 0){
			currentFrame = 0;
			if (listener != null) {
				if (mode == 512) listener.onBackwardEnd();
			}
		} else {
			// Dropping pending forward messages keeps both directions from running at once.
			if (frameHandler.hasMessages(1))
				frameHandler.removeMessages(1);
			frameHandler.sendEmptyMessage(2);
		}
	}
	public void stepForward(){
		// At 30 nothing is posted and the listener is told only in mode 256.
		if (currentFrame >= 30){
			currentFrame = 30;
			if (listener != null) {
				if (mode == 256) listener.onForwardEnd();
			}
		} else {
			if (frameHandler.hasMessages(2))
				frameHandler.removeMessages(2);
			frameHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Called from frameHandler when playback reaches 30 or 0, and from stepForward() or
	 * stepBackward() when the frame already sits at that end.
	 */
	public interface FrameListener{
		public void onForwardEnd();
		public void onBackwardEnd();
	}
}
