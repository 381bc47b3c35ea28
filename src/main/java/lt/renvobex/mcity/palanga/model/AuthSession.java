/*
 * Serializable value holding a session token and the time it was received; both are set only
 * through the constructor.
 */
package lt.renvobex.mcity.palanga.model;

import java.io.Serializable;

public class AuthSession implements Serializable {
	
	private String token = "";
	private long receiveTime = 0;
	
	public AuthSession(String session, long sessionReceiveTime){
		token = session;
		receiveTime = sessionReceiveTime;
	}
	
	public String getToken(){
		return this.token;
	}
	
	public long getReceiveTime(){
		return this.receiveTime;
	}

}
