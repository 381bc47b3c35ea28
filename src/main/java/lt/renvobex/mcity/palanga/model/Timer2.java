/*
 * Counts time forward from the value given to start or restart, ticking about once a second
 * through an Android Handler. Each tick reschedules itself, adds the wall-clock milliseconds since
 * the previous tick to elapsedTime, and passes the total to every registered listener. Because the
 * step is measured rather than fixed, a late tick still keeps elapsedTime in step with the clock.
 */
package lt.renvobex.mcity.palanga.model;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lt.renvobex.mcity.palanga.util.Logger;

public class Timer2 {

	public interface TimeListener{
		void onTick(long time);
	}


	private boolean running;
	private final boolean repeating = false;
	private long elapsedTime;
	private Handler handler;
	private List<TimeListener> listeners;
	private long lastTickTime = 0;
	private boolean synced;

	public Timer2(){

		// A Handler built without a Looper binds to the creating thread's looper, so ticks and
		// listener calls run on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// request handler again
				handler.sendEmptyMessageDelayed(0, 1000);

				// process tick
				long currentTime = new Date().getTime();
				elapsedTime += (currentTime-lastTickTime);

				lastTickTime = currentTime;


				for(int i=0; i<listeners.size(); i++){
					listeners.get(i).onTick(elapsedTime);
				}

				super.handleMessage(msg);
			}
		};    

		listeners = new ArrayList<Timer2.TimeListener>();
	}

	public void start(long timeInMillis){
		this.elapsedTime = timeInMillis;
		this.running = true;
		lastTickTime = new Date().getTime();
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	public void stop(){
		running = false;
		// Removing pending messages ends the self-rescheduling chain, since a tick is only
		// rescheduled from inside handleMessage; restart calls this first so that only one chain
		// runs.
		handler.removeMessages(0);
	}

	public void restart(long timeInMillis){

		this.stop();
		this.elapsedTime = timeInMillis;

		handler.sendEmptyMessageDelayed(0, 1000);
		this.running = true;
		lastTickTime = new Date().getTime();

		this.setSynced(true);
		
	}

	public void addListener(TimeListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);    
		}
	}

	public void removeListener(TimeListener listener){
		if(listeners.contains(listener)){
			listeners.remove(listener);
		}
	}



	public long getElapsedTime(){
		return this.elapsedTime;
	}

	public boolean getRunning(){
		return this.running;
	}
	
	
	public boolean getSynced(){
		return this.synced;
	}

	public void setSynced(boolean value){
		Logger.warning("Timer", "Time synchronized: "+value);
		this.synced = value;
	}
}
