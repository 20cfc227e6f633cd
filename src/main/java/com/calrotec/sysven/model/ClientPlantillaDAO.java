/*
 * Reads a client's order templates from the remote database through a MyBridge connection and
 * turns each returned JSON row into a ClientPlantilla. Progress goes to an optional Android
 * Handler as messages whose arg1 is NAME at the start, ERROR on a failure and END when finished.
 * The bridge is connected and disconnected inside read.
 */
package com.calrotec.sysven.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClientPlantillaDAO {

	// Constants d'estat
	public static final int NAME = 0;
	public static final int ERROR = 3;
	public static final int END = 4;		
	
	// DAO
	private DAO dao;

	public ClientPlantillaDAO(DAO dao) {
		super();
		this.dao = dao;
	}	
	
	/**
	 * Returns the templates sorted by description and then dispatch, and the handler may be null.
	 * Both failure paths are caught, so END is sent and the bridge disconnected either way, and
	 * the caller gets whatever rows were read before the failure. An empty list can therefore mean
	 * no templates or an error. codiClient must be non-null because it is joined into the SQL
	 * through toString.
	 */
	public List<ClientPlantilla> read(MyBridge bridge, Handler handler, Integer codiClient) {
		List<ClientPlantilla> list = new ArrayList<ClientPlantilla>(); 	
		
		if (handler != null) sendMessage(handler, NAME, "ClientPlantilla");
		
		try {
			// Consultar plantilles del client			
			String sql = "SELECT "
						+ "       PLAN_CLIENT, "
						+ "       PLAN_TIPUSALBARA, "
						+ "       TIAL_DESCRIPCIO, "
						+ "       PLAN_EXPEDICIO, "
						+ "       PLAN_DESCRIPCIO "
						+ "  FROM PLANTILLESCOMANDESVENDES "
						+ "  LEFT JOIN TIPUSALBARANS ON TIAL_TIPUS=PLAN_TIPUSALBARA "
						+ "  WHERE PLAN_CLIENT=" + codiClient.toString() + " "
						+ " ORDER BY PLAN_DESCRIPCIO, PLAN_EXPEDICIO"; 				
			
			bridge.connect();
			if (bridge.query(sql)) {
				try {
					JSONObject jsonObject=bridge.next();
					while (jsonObject != null) {
						ClientPlantilla clientPlantilla = new ClientPlantilla();
						clientPlantilla.populate(jsonObject);
						list.add(clientPlantilla);
						jsonObject=bridge.next();
					}
					
				} catch (Exception e) {
					// A failure while walking the rows keeps the templates already added, and the
					// ERROR payload is the exception text, which can be null.
					if (handler != null) sendMessage(handler, ERROR, e.getMessage());
					if (e.getMessage() != null)	Log.e("ClientPlantillaDAO", e.getMessage());	
				}
			}
		} catch (Exception e) {
			if (handler != null) sendMessage(handler, ERROR, e.getMessage());	
			if (e.getMessage() != null) Log.e("ClientPlantillaDAO", e.getMessage());					
		}
		
		if (handler!=null) sendMessage(handler, END, "");
		bridge.disconnect();	
		return list;
	}	
	
	/**
	 * Each call builds a new Message, with the status code in arg1 and the payload in obj.
	 */
	private void sendMessage(Handler handler, int arg1, Object obj) {
		Message m = new Message();
		m.arg1 = arg1;
		m.obj = obj;
		handler.sendMessage(m);
	}		
}
