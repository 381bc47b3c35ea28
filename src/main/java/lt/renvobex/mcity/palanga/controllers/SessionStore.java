/*
 * Stores one authentication token per city in SharedPreferences, together with the time it was
 * received. saveSession wraps the token and time in an AuthSession, Java-serializes it,
 * Base64-encodes the bytes and writes the text under a city key. loadSession reverses those steps,
 * and getSessionId and isSessionValid build their answers on it. Palanga has its own key, and
 * every other city name shares the Vilnius key.
 */
package lt.renvobex.mcity.palanga.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import syrelix.Parking.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lt.renvobex.mcity.palanga.model.AuthSession;
import lt.renvobex.mcity.palanga.util.Logger;

public class SessionStore 
{
	/**
	 * Static, so every instance shares one reference; each method reassigns it from the Context it
	 * receives before using it.
	 */
	private static SharedPreferences prefs;

	public SessionStore(Context app) 
	{	 
		this.prefs = app.getSharedPreferences("saved_preference", Context.MODE_PRIVATE);	
	}

	public void saveSession(Context app, String session, String cityName, long sessionReceiveTime)
	{
		this.prefs = app.getSharedPreferences("saved_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(); 

        ObjectOutputStream objectOutputStream; 
		try 
		{
			byte[] data;
			objectOutputStream = new ObjectOutputStream(arrayOutputStream);
			objectOutputStream.writeObject(new AuthSession(session,sessionReceiveTime));  
			data = arrayOutputStream.toByteArray();
			objectOutputStream.close();
			arrayOutputStream.close();
			
			ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			Base64OutputStream b64 = new Base64OutputStream(out, Base64.DEFAULT); 
			b64.write(data); 
			b64.close();
			out.close(); 
			
			editor.putString(cityKey(app, cityName), new String(out.toByteArray()));
		
			// commit writes to storage synchronously before returning.
			editor.commit();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}

	public void clearSession(Context app, String city)
	{	
		this.prefs = app.getSharedPreferences("saved_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(cityKey(app, city));
		editor.commit();
	}
	
	private String cityKey(Context app, String cityName)
	{
		return cityName.equals(app.getString((R.string.city_palanga)))?"saved_palanga":"saved_vilnius";
	}
	
	/**
	 * Returns an empty string, never null, when no session or token is stored.
	 */
	public String getSessionId(Context app, String cityName) 
	{
		AuthSession sessionObj = loadSession(app, cityName);
		String sessionId = "";
		if (sessionObj!=null && sessionObj.getToken()!=null)
		{
			sessionId = sessionObj.getToken();
		}
		else
		{
			Logger.warning("debug","Session is null");
		}
		
		return sessionId;
	}
 
	private AuthSession loadSession(Context app, String cityName)
	{
		AuthSession session = null;
		this.prefs = app.getSharedPreferences("saved_preference", Context.MODE_PRIVATE);
		
		// "{}" is returned when nothing has been saved. It is not Base64-encoded serialized data,
		// so reading it fails, the catch logs the failure, and null is returned.
		String sessionStr = this.prefs.getString(cityKey(app, cityName), "{}");
		byte[] b = sessionStr.getBytes();
		// Only a stored empty string reaches this early return.
		if (b.length==0)
		{
			return null;	
		}
		
		try 
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			Base64InputStream b64is = new Base64InputStream(bais, Base64.DEFAULT); 
			ObjectInputStream oin = new ObjectInputStream(b64is);
			session = (AuthSession) oin.readObject();
			b64is.close();
			oin.close();
		} 
		catch (Exception e) 
		{
			Log.w("debug", "Session never been saved");
		}
		
		if (session!=null)
			return session;
		else
			return null;
	}
	
	public boolean isSessionValid(Context app, String cityName)
	{
		AuthSession sessionObj = loadSession(app, cityName);

		// 28800000 ms is eight hours. A token received at time t is valid until t + 28,800,000,
		// and a receive time of 0 counts as never received.
		if (sessionObj!=null && sessionObj.getReceiveTime()!=0 && sessionObj.getReceiveTime()+28800000>System.currentTimeMillis()  )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
}
