/*
 * Reads, edits, deletes and adds template detail lines of sales orders in a remote database
 * through MyBridge, building the SQL text itself. Outcomes go to an Android Handler as Messages
 * whose arg1 holds NAME, ERROR or END. Each public method except ultimOrdre connects the bridge
 * itself. insert calls ultimOrdre on that open connection so the new line is placed after the
 * highest existing order for the same client, delivery note type and expedition. The single string
 * filter value is passed through escapeSql, and numbers are written with toString or
 * toPlainString.
 */
package com.calrotec.sysven.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlantillaDAO {

	/**
	 * Message codes that sendMessage puts in arg1. With ERROR, obj holds the exception message or
	 * an empty string; with END, obj is always an empty string.
	 */
	public final static int ERROR = 3;
	public final static int END = 4;
	
	/**
	 * Sent once at the start of read, with the label "Plantilla" in obj.
	 */
	public final static int NAME = 0;	
	
	private DAO dao;
	
	public PlantillaDAO(DAO dao) {
		this.dao = dao;		
	}
	
	/**
	 * Returns the rows read before any failure, so a failure can leave the list partial or empty.
	 * The handler is optional here. When it is given, an ERROR message is always followed by END.
	 */
	public List<Plantilla> read(MyBridge bridge, Handler notificationHandler, 
			Integer codiClient, String tipusAlbara, Integer expedicio) {
		List<Plantilla> linies = new ArrayList<Plantilla>();
		JSONObject row;
		Plantilla p;
		
		if (notificationHandler != null) {
			sendMessage(notificationHandler, NAME, "Plantilla");
		}
		
		try {			
			// Ordering by PLCV_DETALL after PLCV_ORDRE keeps a fixed order among lines that share
			// an order value. A null codiClient or expedicio throws here and ends in the outer
			// catch, which returns an empty list.
			String query = "SELECT PLCV_DETALL, " + 
							"       PLCV_CLIENT, " +
							"       PLCV_TIPUSALBARA, " +
							"       PLCV_EXPEDICIO, " +
							"       PLCV_ARTICLE, " +
							"       PLCV_QTTDILLUNS, " +
							"       PLCV_QTTDIMARTS, " +
							"       PLCV_QTTDIMECRES, " +
							"       PLCV_QTTDIJOUS, " +
							"       PLCV_QTTDIVENDRES, " +
							"       PLCV_QTTDISSABTE, " +
							"       PLCV_QTTDIUMENGE, " +
							"       PLCV_ORDRE, " +
							"       ARTI_DESCRIPCIO " +
							"  FROM DETALLPLANTILLESCOMANDESVENDES " +
							"  LEFT JOIN ARTICLES ON ARTI_ARTICLE=PLCV_ARTICLE " +
							" WHERE PLCV_CLIENT=" + codiClient.toString() +
							"   AND PLCV_TIPUSALBARA='" + escapeSql(tipusAlbara) +
							"'    AND PLCV_EXPEDICIO=" + expedicio.toString() +
							" ORDER BY PLCV_ORDRE, PLCV_DETALL";			
			
			// The connect result is ignored. If query then returns false, the method sends only
			// END and returns an empty list.
			bridge.connect();
			if (bridge.query(query)) {				
				try {
					// next returns null once the rows are used up, which ends the loop.
					row = bridge.next();					
					while (row != null) {
						p = new Plantilla();
						p.populate(row);
						linies.add(p);
						row = bridge.next();						
					}				
				} catch (Exception e) {
					if (notificationHandler != null) {
						sendMessage(notificationHandler, 
								ERROR, e.getMessage());
					}					
					if (e.getMessage() != null) {
						Log.e("PlantillaDAO", e.getMessage());
					}
				}				
			}
		} catch (Exception e) {
			if (notificationHandler != null) {
				sendMessage(notificationHandler, ERROR, e.getMessage());
			}
			if (e.getMessage() != null) Log.e("PlantillaDAO", e.getMessage());
		}
		
		if (notificationHandler != null) {
			sendMessage(notificationHandler, END, "");
		}
		
		// Runs on every path, after END has been sent.
		bridge.disconnect();				
		return linies;
	}

	/**
	 * Rewrites only the seven weekday quantities of the line chosen by PLCV_DETALL; client,
	 * article and order stay as they are. The handler must be non-null, because sendMessage is
	 * called without a check. If connect fails, no message is sent.
	 */
	public void update(MyBridge bridge, Handler notificationHandler,
			Plantilla p) {
		String query;
		
		if (bridge.connect()) {
			// toPlainString writes each quantity without an exponent, so the SQL gets 100 rather
			// than 1E+2.
			query = "UPDATE DETALLPLANTILLESCOMANDESVENDES SET " +
					"              PLCV_QTTDILLUNS=" + 
							p.getQtDilluns().toPlainString() + "," +
					"              PLCV_QTTDIMARTS=" + 
							p.getQtDimarts().toPlainString() + "," +
					"              PLCV_QTTDIMECRES=" + 
							p.getQtDimecres().toPlainString() + "," +
					"              PLCV_QTTDIJOUS=" + 
							p.getQtDijous().toPlainString() + "," +
					"              PLCV_QTTDIVENDRES=" + 
							p.getQtDivendres().toPlainString() + "," +
					"              PLCV_QTTDISSABTE=" + 
							p.getQtDissabte().toPlainString() + "," +
					"              PLCV_QTTDIUMENGE=" + 
							p.getQtDiumenge().toPlainString() + " " +
					"       WHERE PLCV_DETALL=" + p.getDetall().toString();
			
			// Disconnecting before the message means the handler only sees the result after the
			// connection has been closed.
			if (bridge.update(query)) {				
				bridge.disconnect();
				sendMessage(notificationHandler, END, "");
			} else {
				bridge.disconnect();
				sendMessage(notificationHandler, ERROR, "");
				Log.e("PlantillaDAO", "error en update");	
			}
		}		
	}

	/**
	 * Deletes the single detail line with p's PLCV_DETALL. It follows the same connect, message
	 * and handler rules as update.
	 */
	public void esborrar(MyBridge bridge, 
			Handler notificationHandler, Plantilla p) {		
		String query;
		
		if (bridge.connect()) {
			query = "DELETE FROM DETALLPLANTILLESCOMANDESVENDES " +
					"        WHERE PLCV_DETALL=" + p.getDetall().toString();
			
			if (bridge.update(query)) {				
				bridge.disconnect();
				sendMessage(notificationHandler, END, "");
			} else {
				bridge.disconnect();
				sendMessage(notificationHandler, ERROR, "");
				Log.e("PlantillaDAO", "error en delete");	
			}
		}		
	}

	/**
	 * PLCV_DETALL is not in the column list, so the database supplies its value. As a side effect,
	 * p's order is set to the one that was inserted.
	 */
	public void insert(MyBridge bridge, 
			Handler notificationHandler, Plantilla p) {
		List<Object> colNames, colValues;
		
		if (bridge.connect()) {
			// This must come after connect, because ultimOrdre reuses the open bridge. If the
			// highest order is 5, the new line gets 6; if ultimOrdre finds no row it returns 0,
			// and the line gets 1.
			p.setOrdre(ultimOrdre(bridge, p.getClient(), p.getTipusAlbara(), 
					p.getExpedicio())+1);
			
			// colNames and colValues are parallel lists: the i-th name is paired with the i-th
			// value, so both must be extended in the same order.
			colNames = new ArrayList<Object>();
			colNames.add("PLCV_CLIENT");
			colNames.add("PLCV_TIPUSALBARA");
			colNames.add("PLCV_EXPEDICIO");
			colNames.add("PLCV_ARTICLE");
			colNames.add("PLCV_QTTDILLUNS");
			colNames.add("PLCV_QTTDIMARTS");
			colNames.add("PLCV_QTTDIMECRES");
			colNames.add("PLCV_QTTDIJOUS");
			colNames.add("PLCV_QTTDIVENDRES");
			colNames.add("PLCV_QTTDISSABTE");
			colNames.add("PLCV_QTTDIUMENGE");
			colNames.add("PLCV_ORDRE");
			
			colValues = new ArrayList<Object>();
			colValues.add(p.getClient());
			colValues.add(p.getTipusAlbara());
			colValues.add(p.getExpedicio());
			colValues.add(p.getArticle());
			colValues.add(p.getQtDilluns());
			colValues.add(p.getQtDimarts());
			colValues.add(p.getQtDimecres());
			colValues.add(p.getQtDijous());
			colValues.add(p.getQtDivendres());
			colValues.add(p.getQtDissabte());
			colValues.add(p.getQtDiumenge());
			colValues.add(p.getOrdre());			
			
			if (bridge.update(DAO.buildSqlSimpleInsert("DETALLPLANTILLESCOMANDESVENDES",
					colNames, colValues))) {
				bridge.disconnect();
				sendMessage(notificationHandler, END, "");
			} else {
				sendMessage(notificationHandler, ERROR, "");
				Log.e("PlantillaDAO", "error en insert");
			}
		}		
	}

	/**
	 * Neither connects nor disconnects, so the caller owns the connection. It returns 0 when the
	 * query fails, yields no row or throws, and errors are only logged.
	 */
	public Integer ultimOrdre(MyBridge bridge,
			Integer codiClient, String tipusAlbara, Integer expedicio) {
		Integer ordre = 0;
		JSONObject row;
		
		try {
			String query = " SELECT MAX(PLCV_ORDRE) AS MAXIMORDRE " +
						   "   FROM DETALLPLANTILLESCOMANDESVENDES " +
						   "  WHERE PLCV_CLIENT=" + codiClient.toString() +
						   "    AND PLCV_TIPUSALBARA='" + escapeSql(tipusAlbara) +
						   "'    AND PLCV_EXPEDICIO=" + expedicio.toString();
			
			if (bridge.query(query)) {				
				try {
					row = bridge.next();
					// MAX yields a single row, so only the first row is read. If the thread has
					// been interrupted, the read is skipped and 0 is kept.
					if (row != null && !Thread.currentThread().isInterrupted()) {
						ordre= MyBridge.getInt(row, "MAXIMORDRE");
						// This advances past the single row; the result is discarded.
						row = bridge.next();						
					}				
				} catch (Exception e) {									
					if (e.getMessage() != null) Log.e("PlantillaDAO", e.getMessage());
				}				
			}
		} catch (Exception e) {			
			if (e.getMessage() != null) Log.e("PlantillaDAO", e.getMessage());
		}
		
		return ordre;		
	}

	/**
	 * Creates the template header row, taking the client code from client and the type, expedition
	 * and description from plantilla. The handler must be non-null.
	 */
	public void insertPlantilla(MyBridge bridge, 
			Handler handler, Client client, ClientPlantilla plantilla) {
		List<Object> colNames, colValues;
		
		if (bridge.connect()) {
			colNames = new ArrayList<Object>();
			colNames.add("PLAN_CLIENT");
			colNames.add("PLAN_TIPUSALBARA");
			colNames.add("PLAN_EXPEDICIO");
			colNames.add("PLAN_DESCRIPCIO");				
			
			colValues = new ArrayList<Object>();
			colValues.add(client.getCodiClient());
			colValues.add(plantilla.getTipusAlbara());
			colValues.add(plantilla.getExpedicio());
			colValues.add(plantilla.getDescripcio());
			
			if (bridge.update(DAO.buildSqlSimpleInsert("PLANTILLESCOMANDESVENDES",
					colNames, colValues))) {
				bridge.disconnect();
				sendMessage(handler, END, "");
			} else {
				sendMessage(handler, ERROR, "");
				Log.e("PlantillaDAO", "error en insertPlantilla");
			}
		}					
		
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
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
