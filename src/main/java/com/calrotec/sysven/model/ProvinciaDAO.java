/*
 * Loads every province, sorted by description, from the remote database through MyBridge and
 * reports ERROR or END to an optional Handler through arg1. Reading the rows is wrapped in a
 * non-exclusive transaction on the local writable database, which is marked successful only when
 * the loop finishes.
 */
package com.calrotec.sysven.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProvinciaDAO {

	public final static int ERROR = 3;
	public final static int END = 4;
	
	private DAO dao;
	
	public ProvinciaDAO(DAO dao) {
		this.dao = dao;		
	}
		
	/**
	 * The list can be partial if a row fails. When a handler is given, END always follows any
	 * ERROR, and the bridge is disconnected on every path.
	 */
	public List<Provincia> list(MyBridge bridge, Handler notificationHandler,
			Context context) {
		List<Provincia> provincies = new ArrayList<Provincia>();
		JSONObject row;
		Provincia provincia = new Provincia();
		
		try {
			SQLiteDatabase dbw = null;
			
			String query = "SELECT PROV_PROVINCIA, PROV_DESCRIPCIO " +
						   "FROM PROVINCIES " +
						   "ORDER BY PROV_DESCRIPCIO";
			
			bridge.connect();
			if (bridge.query(query)) {
				dbw = dao.getWritableDatabase();
				dbw.beginTransactionNonExclusive();
				try {
					row = bridge.next();					
					while (row != null) {
						provincia = new Provincia();
						provincia.populate(row);
						provincies.add(provincia);							
						row = bridge.next();						
					}
					dbw.setTransactionSuccessful();
				} catch (Exception e) {
					if (notificationHandler != null) {
						sendMessage(notificationHandler, 
								ERROR, e.getMessage());
					}					
					if (e.getMessage() != null) {
						Log.e("ProvinciaDAO", e.getMessage());
					}
				} finally {
					// In finally, so the transaction is closed even when populate throws. Without
					// setTransactionSuccessful it is rolled back.
					dbw.endTransaction();
				}
			}
		} catch (Exception e) {
			if (notificationHandler != null) {
				sendMessage(notificationHandler, ERROR, e.getMessage());
			}
			if (e.getMessage() != null) Log.e("ProvinciaDAO", e.getMessage());
		}
		
		if (notificationHandler != null) {
			sendMessage(notificationHandler, END, "");
		}
		
		bridge.disconnect();				
		return provincies;
		
	}

	/**
	 * Posts type in arg1 and value in obj; the handler must be non-null.
	 */
	private void sendMessage(Handler notificationHandler, int type, Object value) {
		Message msg = new Message();
		msg.arg1 = type;
		msg.obj = value;
		notificationHandler.sendMessage(msg);			
	}
	
}
