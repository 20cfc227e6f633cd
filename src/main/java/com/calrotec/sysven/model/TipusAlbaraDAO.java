/*
 * Fetches the remote TIPUSALBARANS rows, ordered by description, into a list of TipusAlbara
 * objects that starts with one blank entry. It posts errors and a final END message to an optional
 * Handler and stores nothing locally.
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

public class TipusAlbaraDAO {
	public static final int ERROR = 3;
	public static final int END = 4;
	private DAO dao;
	
	public TipusAlbaraDAO(DAO dao){
		this.dao = dao;
	}
	
	public List<TipusAlbara> list(MyBridge bridge, Handler callback, Context ctx){
		List<TipusAlbara> list = new ArrayList<TipusAlbara>();

		// Empty first entry
		TipusAlbara t = new TipusAlbara();
		// The remote rows follow this entry, from index 1 onward.
		t.setId("");
		t.setDescripcio("");
		list.add(t);

		try {
			bridge.connect();
			String sql = "SELECT TIAL_TIPUS, TIAL_DESCRIPCIO FROM TIPUSALBARANS ORDER BY TIAL_DESCRIPCIO";
			if (bridge.query(sql)){
				SQLiteDatabase db = dao.getWritableDatabase();
				db.beginTransactionNonExclusive();
					try {
						JSONObject fila = bridge.next();
						while (fila != null) {
							t = new TipusAlbara();
							t.populate(fila);
							list.add(t);
							fila = bridge.next();
						}
						db.setTransactionSuccessful();
					} catch (Exception e){
						if(callback!=null) sendMessage(callback,ERROR, e.getMessage());
						if(e.getMessage()!=null) Log.e("TipusAlbaraDAO",e.getMessage());
					} finally {
						db.endTransaction();
					}
			}
		} catch (Exception e){
			if(callback!=null) sendMessage(callback,ERROR, e.getMessage());
			if (e.getMessage() != null) Log.e("TipusAlbaraDAO",e.getMessage());
		}
		// END is posted and the bridge disconnected on every path, including errors, so the
		// returned list may hold only the blank entry.
		if(callback!=null) sendMessage(callback,END, "");
		bridge.disconnect();
		return list;
	}


	private void sendMessage(Handler h,int type, Object param){
		Message m = new Message();
		m.arg1 = type;
		m.obj = param;
		h.sendMessage(m);
	}
}
