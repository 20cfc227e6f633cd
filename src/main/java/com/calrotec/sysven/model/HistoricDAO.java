/*
 * Maintains a local SQLite table holding, for each client of a representant and each article, the
 * latest date and the quantities and price from that date. sync rebuilds the table from the remote
 * CLIENTSREPRESENTANTS, ALBARANS and DETALLALBARANS data of the past year, read through MyBridge.
 * It counts the client/article groups first, then fetches one aggregated row per group and
 * replaces the local rows inside a single transaction. list returns one client's rows joined with
 * Articles, sorted by a setting from Parametres. Progress and errors go to the caller's Handler as
 * Messages with arg1 0 (title resource), 1 (percentage) or 2 (error text).
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.R;
import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistoricDAO {
	private static String table = "Historic";
	private DAO dao;
	
	public HistoricDAO(DAO dao) {
		this.dao = dao;
	}

	/**
	 * Two statements to run in order: the table, then an index on article and descending date.
	 * Neither uses IF NOT EXISTS, so both expect the table and index to be absent.
	 */
	public static ArrayList<String> getCreateTable() {
		ArrayList<String> sql = new ArrayList<String>();
		
		sql.add("CREATE TABLE " + table + " (codiClient    INTEGER,"
		      + "codiArticle   VARCHAR(15),"
		      + "data          VARCHAR(8),"
		      + "caixes        REAL,"
		      + "peces         REAL,"
		      + "unitats       REAL,"
		      + "mesura        INTEGER,"
		      + "preu          REAL,"
		      + "PRIMARY KEY   (codiClient, codiArticle))");
		sql.add("CREATE INDEX Historic_ArticleData ON Historic (codiArticle, data DESC)");
		
		return sql;
	}

	public static ArrayList<String> getDropTable() {
		ArrayList<String> sql = new ArrayList<String>();

		sql.add("DROP TABLE IF EXISTS " + table);
		return sql;
	}
	
	public Cursor list(Integer codiClient) {
		SQLiteDatabase db = dao.getReadableDatabase();

		// The composite key gives no single id column, so ROWID is aliased to the _id that
		// Android's CursorAdapter classes require.
		String sql = "SELECT Historic.ROWID AS _id, Articles.codiArticle, Articles.descripcio," +
				     "             Historic.data, Historic.caixes, Historic.peces, Historic.unitats, Historic.preu" +
		             " FROM " + table + " INNER JOIN Articles" +
				     " ON Articles.codiArticle=Historic.codiArticle";
		
		// "S" sorts by article description and any other value by article code; both variants bind
		// the client as the single ? parameter.
		if (Parametres.getInstance().getOrdreAlfaHistoric().equals("S")) {
			sql += " WHERE codiClient=?" +
				   " ORDER BY Articles.descripcio";
		} else {
			sql += " WHERE codiClient=?" +
				   " ORDER BY Articles.codiArticle";
		}
		// codiClient must not be null, since toString() on null throws a NullPointerException.
		return db.rawQuery(sql, new String[] {codiClient.toString()});
	}
	
	/**
	 * Returns true when the table was rewritten, and also when the remote count is 0 or yields no
	 * row, in which case the local rows are left untouched. Failures and interrupts give false.
	 */
	public boolean sync(MyBridge bridge, Handler handler, Integer representant) {
        sendMessage(handler, 0, R.string.historic_guia);
        boolean Result = false;
        int max=0;
        
        try {
	        String q;
        	
	        // cerquem el màxim
			q =  "SELECT COUNT(*) AS count";
			q += " FROM (SELECT 1";
	        q += " FROM CLIENTSREPRESENTANTS";
	        q += " INNER JOIN CLIENTS        ON (CLIE_CLIENT=CLRE_CLIENT)";
        	q += " INNER JOIN ALBARANS       IGNORE INDEX(KCLIENT_ALBA) ON (ALBA_CLIENT=CLRE_CLIENT)";
        	q += " INNER JOIN DETALLALBARANS ON (DEAL_CANAL=ALBA_CANAL   AND";
        	q += "                               DEAL_ANY  =ALBA_ANY     AND";
        	q += "\t                           DEAL_DIARI =ALBA_DIARI  AND";
        	q += "\t\t                       DEAL_ALBARA=ALBA_ALBARA)";
        	q += " LEFT JOIN ARTICLES        ON (ARTI_ARTICLE=DEAL_ARTICLE)";
	        q += " WHERE CLRE_REPRESENTANT ="    + representant.toString() + "            AND";
        	// Keeps only lines dated within the last year, with a non-empty article, an active
        	// client, CLIE_DATABAIXA and ARTI_DATABAIXA null or not after today, and ARTI_TIPUS
        	// other than 'A05'. An article missing from ARTICLES drops its line, because
        	// ARTI_TIPUS is then NULL and the <> test is not true.
        	q += "       ALBA_DATA         >DATE_SUB(CURDATE(), INTERVAL 1 YEAR) AND";
	        q += "       DEAL_ARTICLE     <>''                                   AND";
	        q += "       CLIE_ACTIU        ='S'                                  AND";
	        q += "      (CLIE_DATABAIXA IS NULL OR CLIE_DATABAIXA<=CURDATE())    AND";
        	q += "\t    (ARTI_DATABAIXA IS NULL OR ARTI_DATABAIXA<=CURDATE())    AND";
        	q += "\t   ARTI_TIPUS       <> 'A05'";
	        q += " GROUP BY CLRE_CLIENT, DEAL_ARTICLE) A";
	        
        	bridge.connect();
        	if (bridge.query(q)) {
	        	JSONObject jo;
	        	if ((jo = bridge.next()) != null) {
	        		max = MyBridge.getInt(jo, "count");
	        	}
        	}
        	// Returns before any transaction starts, so an empty remote result never clears the
        	// local table.
        	if (max <=0) {
        		return true;
        	}
    		
        	q =  "SELECT \tCLRE_CLIENT                                                                 AS codiClient,";
        	q += "\tDEAL_ARTICLE                                                                AS codiArticle,";
        	q += "\tARTI_MESURA                                                                 AS mesura,";
        	// The latest date as yyyymmdd text, which fits the VARCHAR(8) column.
        	q += "\tMAX(DATE_FORMAT(ALBA_DATA,'%Y%m%d'))                                        AS data,";
        	// Picks the value from the latest line: the 8-character date prefix decides MAX,
        	// SUBSTRING from position 9 drops it, and +0 turns the rest into a number. With dates
        	// D1 < D2 and prices 9.5 and 10, MAX picks D2 followed by '10', leaving '10' and then
        	// 10. Lines sharing the latest date are ranked by the text of the value. The next
        	// three columns work the same way.
        	q += "\tSUBSTRING(MAX(CONCAT(DATE_FORMAT(ALBA_DATA,'%Y%m%d'),DEAL_PREUVENDA)),9)+0\tAS preu,";
        	q += "\tSUBSTRING(MAX(CONCAT(DATE_FORMAT(ALBA_DATA,'%Y%m%d'),DEAL_QUANTITAT)),9)+0\tAS unitats,";
        	q += "\tSUBSTRING(MAX(CONCAT(DATE_FORMAT(ALBA_DATA,'%Y%m%d'),DEAL_CAIXES)),9)+0     AS caixes,";
        	q += "\tSUBSTRING(MAX(CONCAT(DATE_FORMAT(ALBA_DATA,'%Y%m%d'),DEAL_PECES)) ,9)+0     AS peces";
        	q += " FROM CLIENTSREPRESENTANTS";
	        q += " INNER JOIN CLIENTS        ON (CLIE_CLIENT=CLRE_CLIENT)";
        	// IGNORE INDEX keeps the server from using KCLIENT_ALBA for this join.
        	q += " INNER JOIN ALBARANS       IGNORE INDEX(KCLIENT_ALBA) ON (ALBA_CLIENT=CLRE_CLIENT)";
        	q += " INNER JOIN DETALLALBARANS ON (DEAL_CANAL=ALBA_CANAL   AND";
        	q += "                               DEAL_ANY  =ALBA_ANY     AND";
        	q += "\t                             DEAL_DIARI =ALBA_DIARI  AND";
        	q += "\t\t                         DEAL_ALBARA=ALBA_ALBARA)";
        	q += " LEFT JOIN ARTICLES        ON (ARTI_ARTICLE=DEAL_ARTICLE)";
	        q += " WHERE CLRE_REPRESENTANT ="    + representant.toString() + "                     AND";
        	q += "       ALBA_DATA         >DATE_SUB(CURDATE(), INTERVAL 1 YEAR) AND";
	        q += "       DEAL_ARTICLE     <>''                                   AND";
	        q += "       CLIE_ACTIU        ='S'                                  AND";
	        q += "      (CLIE_DATABAIXA IS NULL OR CLIE_DATABAIXA<=CURDATE())    AND";
        	q += "\t    (ARTI_DATABAIXA IS NULL OR ARTI_DATABAIXA<=CURDATE())    AND";
        	q += "\t     ARTI_TIPUS       <> 'A05'";
	        q += " GROUP BY CLRE_CLIENT, DEAL_ARTICLE";
	        
	        if (bridge.query(q)) {
        		SQLiteDatabase db = dao.getWritableDatabase();
        		
        		try
        		{
        			db.beginTransaction();
        			// Clearing inside the transaction means the previous history returns if the
        			// copy fails or is interrupted.
        			db.delete(table, null, null);
		        	int i = 0;
		        	JSONObject jo;
		        	if ((jo = bridge.next()) != null) {
		        		do {
		        			// An interrupt stops reading and rolls back the whole copy.
		        			if (Thread.currentThread().isInterrupted()) {
		        				return false;
		        			}
				        	
				        	ContentValues cv = new ContentValues();
				        	cv.put("codiClient"                , MyBridge.getInt    (jo, "codiClient"  )         );
				        	cv.put("codiArticle"               , MyBridge.getString (jo, "codiArticle" )         );
				        	cv.put("data"                      , MyBridge.getString (jo, "data"        )         );
				        	cv.put("caixes"                    , MyBridge.getDouble (jo, "caixes"      )         );
				        	cv.put("peces"                     , MyBridge.getDouble (jo, "peces"       )         );
				        	cv.put("unitats"                   , MyBridge.getDouble (jo, "unitats"     )         ); 
				        	cv.put("mesura"                    , MyBridge.getInt    (jo, "mesura"      )         );
				        	cv.put("preu"                      , MyBridge.getDouble (jo, "preu"        )         ); 
				            // A duplicate client/article pair makes insertOrThrow throw, which is
				            // caught below and rolls back everything.
				            db.insertOrThrow(table, null, cv);
				            
        					jo = bridge.next();
				    		// max is at least 1 here because of the early return, so there is no
				    		// division by zero; with max 400 the percentage first reaches 1 at row
				    		// 4.
				    		sendMessage(handler, 1, ++i*100/max);
		        		} while (jo != null);
		        	}
		        	
		        	db.setTransactionSuccessful();
		        	Result = true;
        		} catch (Exception e) {
        			sendMessage(handler, 2, e.getMessage());
                    if (e.getMessage() != null) Log.e("HistoricDAO", e.getMessage());
        		} finally {
        			// Commits only if setTransactionSuccessful ran; otherwise every delete and
        			// insert is rolled back.
        			db.endTransaction();
        			db.close();
        		}
	        }
        } catch (Exception e) {
			// Covers connect and the remote queries, which run before the local database is
			// opened.
			sendMessage(handler, 2, e.getMessage());
            if (e.getMessage() != null) Log.e("HistoricDAO", e.getMessage());
        }
        return Result;
	}

	private void sendMessage(Handler handler, int type, Object value) {
		Message msg = new Message();
        msg.arg1 = type;
        msg.obj = value;
        handler.sendMessage(msg);
	}
}
