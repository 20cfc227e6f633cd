/*
 * Keeps a local SQLite copy of the sales points. find and list read it; persist, update and delete
 * each change one row inside their own transaction. sync counts the remote PUNTSDEVENDA rows,
 * drops and recreates the local table, then inserts each fetched row while posting a progress
 * percentage to the Handler.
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

public class PuntVendaDAO {

	private DAO dao;

	private static final int NAME=0;
	private static final int PROGRESS=1;
	private static final int ERROR=3;

	public PuntVendaDAO(DAO dao) {
		this.dao = dao;		
	}
	
	/**
	 * Returns null when no row has the given id. id must be non-null.
	 */
	public PuntVenda find(Integer id) {
		PuntVenda result = null;
		SQLiteDatabase db = this.dao.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + PuntVenda.TABLE_NAME +
						" WHERE ID = ?", new String[] { id.toString() });
		// On an empty cursor isAfterLast is already true, so nothing is populated.
		c.moveToFirst();
		if (!c.isAfterLast()) {
			result = new PuntVenda();
			result.populate(c);			
		}
		c.close();		
		return result;
	}
	
	public List<PuntVenda> list() {		
		List<PuntVenda> result = new ArrayList<PuntVenda>();
		
		SQLiteDatabase db = this.dao.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + 
				PuntVenda.TABLE_NAME + " ORDER BY ID", null);		
		PuntVenda p;
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
			p = new PuntVenda();
			p.populate(c);
			result.add(p);	
			c.moveToNext();
		}
		c.close();	
		
		return result;
	}

	/**
	 * Errors are only logged. endTransaction without setTransactionSuccessful rolls the insert
	 * back, and the caller is not told. update and delete behave the same way.
	 */
	public void persist (PuntVenda p) {		
		SQLiteDatabase dbw = this.dao.getWritableDatabase();
			
		try {
			dbw.beginTransactionNonExclusive();
			dbw.insertWithOnConflict(PuntVenda.TABLE_NAME, null, 
					p.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			dbw.setTransactionSuccessful();
		} catch (Exception e) {			
			if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
		} finally {
			dbw.endTransaction();
		}		
	}

	public void update (PuntVenda p) {
		SQLiteDatabase dbw = this.dao.getWritableDatabase();
		
		try {
			dbw.beginTransactionNonExclusive();
			dbw.update(PuntVenda.TABLE_NAME, p.getContentValues(),
					PuntVenda.COL_ID + "=?", 
					new String[] { p.getId().toString() });
			dbw.setTransactionSuccessful();
		} catch (Exception e) {			
			if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
		} finally {
			dbw.endTransaction();
		}		
	}

	public void delete(PuntVenda p) {
		SQLiteDatabase dbw = this.dao.getWritableDatabase();
		
		try {
			dbw.beginTransactionNonExclusive();			
			dbw.delete(PuntVenda.TABLE_NAME, 
					PuntVenda.COL_ID + " = ? ",
					new String[] { p.getId().toString() });
			dbw.setTransactionSuccessful();
		} catch (Exception e) {			
			if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
		} finally {
			dbw.endTransaction();
		}		
	}	

	/**
	 * synchronized, so two syncs on the same instance cannot interleave their drop, recreate and
	 * insert steps. It returns true only when the number of inserted rows equals the remote count.
	 */
	public synchronized boolean sync(MyBridge bridge, Handler notificationHandler) {
		SQLiteDatabase dbw = null;
		boolean retornoCorrecto = false;
		String query;
		JSONObject rs;
		PuntVenda p;
		int count, n;
		
		if (notificationHandler != null) {
			sendMessage(notificationHandler, NAME, "Puntsvenda");
		}	
		
		try {
			count = 0;
			n = 0;
			bridge.connect();				
			
			// count is the divisor for the progress percentage and the total that the inserted
			// rows are checked against.
			query = "SELECT COUNT(*) AS count FROM PUNTSDEVENDA";
			
			if (bridge.query(query)) {
				
				try {
					rs = bridge.next();					
					if (rs != null) {
						count = MyBridge.getInt(rs,"count");
					}
				} catch (Exception e) {
					if (notificationHandler != null) {
						sendMessage(notificationHandler, ERROR, e.getMessage());
					}
					if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
					return retornoCorrecto;
				}				
			}
			
			query = "SELECT    PVEN_CODI, " +
			        "    PVEN_NOM" +
					"    FROM PUNTSDEVENDA";
			
			if (bridge.query(query)) {
					dbw = dao.getWritableDatabase();
					dbw.beginTransactionNonExclusive();
				try {
					// The drop and recreate run inside the transaction, so a failure before
					// setTransactionSuccessful restores the previous local table.
					dbw.execSQL(PuntVenda.DROP_TABLE);
					dbw.execSQL(PuntVenda.CREATE_TABLE);
					
					rs = bridge.next();					
					while (rs != null) {
						p = new PuntVenda();
						p.populate(rs);
						dbw.insertWithOnConflict(
								PuntVenda.TABLE_NAME, null, 
								p.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						rs = bridge.next();
						n = n + 1;
						if (notificationHandler != null) {
							// Integer division truncates: 3 of 12 rows posts 25, and 1 of 3 rows
							// posts 33.
							sendMessage(notificationHandler, PROGRESS,
										(n*100)/count);
						}
					}
					dbw.setTransactionSuccessful();
					// The transaction is already marked successful. If the remote table changed
					// between the COUNT and the SELECT, the data is kept but the method returns
					// false.
					if (n == count) {
						retornoCorrecto = true;
					}
				} catch (Exception e) {
					if (notificationHandler != null) {
						sendMessage(notificationHandler, ERROR, e.getMessage());
					}					
					if (e.getMessage() != null) {
						Log.e("PuntVendaDAO", e.getMessage());
					}
				} finally {
					dbw.endTransaction();
					dbw.close();
				}
			}
		} catch (Exception e) {
			if (notificationHandler != null) {
				sendMessage(notificationHandler, ERROR, e.getMessage());
			}
			if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
		}						
		
		return retornoCorrecto;	
		
	}

	private void sendMessage(Handler notificationHandler, int type, Object value) {
		Message msg = new Message();
		msg.arg1 = type;
		msg.obj = value;
		notificationHandler.sendMessage(msg);			
	}

}
