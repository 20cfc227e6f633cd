/*
 * Fetches the routes assigned to the representative whose id comes from Parametres, with a
 * localized "all" entry placed first. It also counts the routes of a given representative. Both
 * methods connect and disconnect the bridge themselves and report ERROR or END through arg1 of a
 * Handler.
 */
package com.calrotec.sysven.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.R;
import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RutaDAO {

	public final static int ERROR = 3;
	public final static int END = 4;
	
	private DAO dao;
	
	public RutaDAO(DAO dao) {
		this.dao = dao;		
	}

	/**
	 * The handler is optional. With a handler, END follows any ERROR, and the bridge is
	 * disconnected on every path.
	 */
	public List<Ruta> list(MyBridge bridge, Handler notificationHandler,
			Context context) {
		List<Ruta> rutes = new ArrayList<Ruta>();
		JSONObject row;
		Ruta r;
		
		// The entry with id 0 and the localized "todas" text always sits at index 0, so the list
		// is never empty, even when the query fails.
		r = new Ruta();
		r.setId(0);
		r.setDescripcio(context.getString(R.string.todas));
		rutes.add(r);
		
		try {
			SQLiteDatabase dbw = null;
			// The representative id is appended as text, so the filter uses whatever Parametres
			// holds at call time.
			String query = "SELECT RUTA_RUTA, RUTA_DESCRIPCIO " +
						   "FROM RUTESREPRESENTANTS " +
						   " LEFT JOIN RUTES ON RURE_RUTA=RUTA_RUTA " +
						   " WHERE RURE_REPRESENTANT=" + 
						   Parametres.getInstance().getId() +
						   " ORDER BY RUTA_DESCRIPCIO";
			
			bridge.connect();
			if (bridge.query(query)) {					
				dbw = dao.getWritableDatabase();
				dbw.beginTransactionNonExclusive();
				try {
					row = bridge.next();					
					while (row != null) {
						r = new Ruta();
						r.populate(row);
						rutes.add(r);							
						row = bridge.next();						
					}								
					
					dbw.setTransactionSuccessful();
				} catch (Exception e) {
					if (notificationHandler != null) {
						sendMessage(notificationHandler, 
								ERROR, e.getMessage());
					}					
					if (e.getMessage() != null) {
						Log.e("RutaDAO", e.getMessage());
					}
				} finally {
					dbw.endTransaction();
				}	
			}
		} catch (Exception e) {
			if (notificationHandler != null) {
				sendMessage(notificationHandler, ERROR, e.getMessage());
			}
			if (e.getMessage() != null) Log.e("RutaDAO", e.getMessage());
		}
		
		if (notificationHandler != null) {
			sendMessage(notificationHandler, END, "");
		}
		bridge.disconnect();		
		
		return rutes;
	}	
	
	/**
	 * Returns the number of RURE rows for the representative, or 0 when the query fails or gives
	 * no row. representant must be non-null.
	 */
	public int rutes(MyBridge bridge, Handler notificationHandler, Integer representant) {
		int count;
		JSONObject rs;
		
		count = 0;
		
		try {						
			String query = "SELECT COUNT(*) as count " + 											   
						   "FROM RUTESREPRESENTANTS " +																	
						   "WHERE RURE_REPRESENTANT=" + representant.toString();										  							  		
			
			bridge.connect();
			if (bridge.query(query)) {
				try {
					rs = bridge.next();					
					if (rs != null) {
						count = MyBridge.getInt(rs, "count");
					}			
				} catch (Exception e) {
					// This path sends code 2 rather than ERROR, requires a non-null handler, and
					// returns early, so no END message is sent.
					sendMessage(notificationHandler, 2, e.getMessage());
					if (e.getMessage() != null) Log.e("UsuariDAO", e.getMessage());
					return count;						
				}
			}
		} catch (Exception e) {
			if (notificationHandler != null) {
				sendMessage(notificationHandler, ERROR, e.getMessage());
			}
			if (e.getMessage() != null) Log.e("RutaDAO", e.getMessage());
		}
			
		if (notificationHandler != null) {
			sendMessage(notificationHandler, END, "");
		}
		
		bridge.disconnect();					
		
		return count;
	}

	private void sendMessage(Handler notificationHandler, int type, Object value) {
		Message msg = new Message();
		msg.arg1 = type;
		msg.obj = value;
		notificationHandler.sendMessage(msg);			
	}
	
}
