/*
 * Reads and writes the local Terminals table through the DAO's database and rebuilds it from the
 * remote TERMINALS table. find and list build Terminal objects from cursors by column position.
 * persist, update and delete each wrap one statement in a non-exclusive transaction and log any
 * failure instead of rethrowing it. sync counts the remote rows, then drops and recreates the
 * table and inserts every fetched row in one transaction. It posts the table name, progress and
 * errors to an optional Handler.
 */
package com.calrotec.sysven.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TerminalDAO {
	/**
	 * Values placed in Message.arg1 so the Handler can tell name, progress and error messages
	 * apart.
	 */
	private static final int NAME = 0;
	private static final int PROGRESS = 1;
	private static final int ERROR = 3;
	private DAO dao;
	
	public TerminalDAO(DAO dao){
		this.dao = dao;
	}
	
	/**
	 * id must be non-null because it is bound as a string. Returns null when no row has that id.
	 */
	public Terminal find(Integer id){
		SQLiteDatabase db = dao.getReadableDatabase();
		String sql = "SELECT * FROM " + Terminal.TABLE_NAME + " WHERE " + Terminal.COL_ID + " = ?";
		Cursor c = db.rawQuery(sql, new String[]{id.toString()});
		c.moveToFirst();
		Terminal terminal = null;
		if(!c.isAfterLast()){
			terminal = new Terminal();
			terminal.populate(c);
		}
		c.close();
		return terminal;
	}
	
	public List<Terminal> list(){
		List<Terminal> list = new ArrayList<Terminal>();
		SQLiteDatabase db = dao.getReadableDatabase();
		// Rows come back ordered by ID and each is read through ID_COL_ID and ID_COL_NOM, so the
		// list keeps that order and is empty when the table is.
		String sql = "SELECT * FROM " + Terminal.TABLE_NAME + " ORDER BY " + Terminal.COL_ID;
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		while(!c.isAfterLast()){
			Terminal terminal = new Terminal();
			terminal.populate(c);
			list.add(terminal);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	public void persist(Terminal t){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
			db.beginTransactionNonExclusive();
			db.insertWithOnConflict(Terminal.TABLE_NAME, null, t.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} catch(Exception e){ 
			// Failures are only logged. endTransaction then rolls back because
			// setTransactionSuccessful was skipped, and the caller receives no signal.
			if (e.getMessage() != null) Log.e("TerminalDAO",e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	public void update(Terminal t){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
			db.beginTransactionNonExclusive();
			// Matches rows on ID, so t.getId() must be set; every row with that id gets both
			// columns rewritten.
			db.update(Terminal.TABLE_NAME, t.getContentValues(), Terminal.COL_ID + "=?", new String[]{t.getId().toString()});
			db.setTransactionSuccessful();
		} catch(Exception e){ 
			if (e.getMessage() != null) Log.e("TerminalDAO",e.getMessage());
		} finally {
			db.endTransaction();
		}			
	}
	
	public void delete(Terminal t){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
			db.beginTransactionNonExclusive();
			db.delete(Terminal.TABLE_NAME, Terminal.COL_ID + " = ? ", new String[]{t.getId().toString()});
			db.setTransactionSuccessful();
		} catch(Exception e){ 
			if (e.getMessage() != null) Log.e("TerminalDAO",e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * synchronized so two syncs on the same DAO cannot interleave their drop, recreate and insert
	 * steps.
	 */
	public synchronized boolean sync(MyBridge bridge, Handler callback){
		int read = 0;
		boolean success = false;
		if(callback!=null)  sendMessage(callback,NAME, Terminal.TABLE_NAME);
		try {
			bridge.connect();
			int count = 0;
			// The count is read first so each inserted row can be reported as a percentage of the
			// total.
			String sql = "SELECT COUNT(*) AS count FROM TERMINALS";
			if (bridge.query(sql)){
				try {
					JSONObject fila = bridge.next();
					if(fila!=null){
						count = MyBridge.getInt(fila, "count");
					}
				} catch (Exception e) {
					if(callback!=null) sendMessage(callback,ERROR, e.getMessage());
					if (e.getMessage() != null) Log.e("TerminalDAO", e.getMessage());
					return false;
				}
			}
			// Fase de sincronització de la taula de terminals
			sql = "SELECT    TERM_TERMINAL,     TERM_NOM ";
			sql+= "       FROM TERMINALS";
			
			if (bridge.query(sql)){
				SQLiteDatabase db = dao.getWritableDatabase();
				db.beginTransactionNonExclusive();
				try {
					// Dropping and recreating inside the transaction clears the old rows, and a
					// failed insert rolls back the whole rebuild through endTransaction.
					db.execSQL(Terminal.DROP_TABLE);
					db.execSQL(Terminal.CREATE_TABLE);
					
					JSONObject fila = bridge.next();
					while (fila != null) {
						Terminal t = new Terminal();
						t.populate(fila);
						db.insertWithOnConflict(Terminal.TABLE_NAME, null, t.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						fila = bridge.next();
						read++;
			   			// Integer percentage: reading 5 of a count of 20 posts 100*5/20 = 25.
			   			if(callback!=null)  sendMessage(callback,PROGRESS, (100*read/count));
			   		}
			   		db.setTransactionSuccessful();
			   		// Success also requires the number of rows read to equal the remote count, so
			   		// a mismatch returns false even though the transaction was committed.
			   		if(read == count) success = true;
			   	} catch (Exception e){
			   		if(callback!=null) sendMessage(callback,ERROR, e.getMessage());
			   		if(e.getMessage()!=null) Log.e("TerminalDAO",e.getMessage());
			   		success = false;
			   	} finally {
			   		db.endTransaction();
			   		// The database is closed at the end of each sync that reached the write phase.
			   		db.close();
			   	}
			} else success = false;
		} catch (Exception e){
			if(callback!=null) sendMessage(callback,ERROR, e.getMessage());
			if (e.getMessage() != null) Log.e("TerminalDAO",e.getMessage());
		}
		return success;
	}
	
	private void sendMessage(Handler h,int type, Object param){
		Message m = new Message();
		m.arg1 = type;
		m.obj = param;
		h.sendMessage(m);
	}
}
