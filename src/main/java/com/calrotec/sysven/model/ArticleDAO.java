/*
 * Keeps a local SQLite copy of the server's article list and reads it back. getCreateTable and
 * getDropTable only build SQL for a caller to execute. find maps one row into an Article, and list
 * returns a live cursor for a filtered, joined listing. sync pulls rows through MyBridge: it runs
 * a count query, then the data query, then replaces the whole local table inside one transaction.
 * It reports progress to a Handler using arg1 code 0 for start, 1 for percent and 2 for error.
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

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleDAO {
	
	/**
	 * Source of the readable and writable SQLiteDatabase handles used by find, list and sync.
	 */
	private DAO     dao      ;
	/**
	 * Static so the static SQL builders can use it. Every statement in this class names the table
	 * through it, although list also spells out "Articles" in its column references.
	 */
	private static String table = "Articles";
	
	public ArticleDAO(DAO dao) { this.dao = dao; }
	
	/**
	 * Returns the table statement first and the index second; the index needs the table to exist,
	 * so the list must run in order. The index statement has no IF NOT EXISTS, so it succeeds only
	 * where that index is absent, for example after getDropTable has dropped the table along with
	 * its indexes.
	 */
	public static ArrayList<String> getCreateTable() {
		
		ArrayList<String> sql = new ArrayList<String>();
		
		String createTable = "CREATE TABLE IF NOT EXISTS "+ table +" (";
		createTable += " codiArticle     VARCHAR(15) ,";
		createTable += " descripcio      VARCHAR(50) ,";
		createTable += " preu1           REAL        ,";
		createTable += " preu2           REAL        ,";
		createTable += " preu3           REAL        ,";
		createTable += " preu4           REAL        ,";
		createTable += " preu5           REAL        ,";
		createTable += " preuIva1        REAL        ,";
		createTable += " preuIva2        REAL        ,";
		createTable += " preuIva3        REAL        ,";
		createTable += " preuIva4        REAL        ,";
		createTable += " preuIva5        REAL        ,";
		createTable += " unitatsCaixa    INTEGER     ,";
		createTable += " dte             REAL        ,";
		createTable += " pmp             REAL        ,";
		createTable += " ultimPreuCost   REAL        ,";
		createTable += " familia         VARCHAR(5)  ,";
		createTable += " grup            VARCHAR(5)  ,";
		createTable += " subgrup         VARCHAR(5)  ,";
		createTable += " preuCanviat     VARCHAR(1)  ,";
		createTable += " mesura          INTEGER     ,";
		createTable += " peixFresc       VARCHAR(1)  ,";
		createTable += " PRIMARY KEY    (codiArticle))";
		
		// Covers (descripcio, codiArticle), which matches the ORDER BY descripcio and the
		// description filter that list uses.
		String createIndex = "CREATE INDEX ArticlesDescripcio ON "+ table +" (descripcio, codiArticle)";
		
		sql.add(createTable);
		sql.add(createIndex);
		
		return sql;
		
	}
	
	public static ArrayList<String> getDropTable() {
		ArrayList<String> sql = new ArrayList<String>();
		sql.add("DROP TABLE IF EXISTS " + table);
		return sql;
	}
	
	/**
	 * Returns null when no row has this code. The cursor is closed before returning, but the
	 * database handle is left open.
	 */
	public Article find(String codiArticle) {
		
		Article rst = null;
		
		SQLiteDatabase db = dao.getReadableDatabase();
		String sql = "SELECT * FROM " + table + " WHERE codiArticle = ?";
		String[] selectionArgs = { codiArticle };
		
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if(cursor.moveToFirst()) {
			// Builds the Article in one chain, relying on the setters returning this. Each REAL
			// column is read with getDouble and wrapped by new BigDecimal(double), which keeps the
			// double's exact binary expansion.
			rst = new Article()
				.setCodiArticle(cursor.getString(cursor.getColumnIndex("codiArticle")))
				.setDescripcio(cursor.getString(cursor.getColumnIndex("descripcio")))
				.setPreu1(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preu1"))))
				.setPreu2(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preu2"))))
				.setPreu3(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preu3"))))
				.setPreu4(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preu4"))))
				.setPreu5(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preu5"))))
				.setPreuIva1(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preuIva1"))))
				.setPreuIva2(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preuIva2"))))
				.setPreuIva3(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preuIva3"))))
				.setPreuIva4(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preuIva4"))))
				.setPreuIva5(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preuIva5"))))
				.setUnitatsCaixa(cursor.getInt(cursor.getColumnIndex("unitatsCaixa")))
				.setDte(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("dte"))))
				.setPmp(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("pmp"))))
				.setUltimPreuCost(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("ultimPreuCost"))))
				.setFamilia(cursor.getString(cursor.getColumnIndex("familia")))
				.setGrup(cursor.getString(cursor.getColumnIndex("grup")))
				.setSubgrup(cursor.getString(cursor.getColumnIndex("subgrup")))
				.setPreuCanviat(cursor.getString(cursor.getColumnIndex("preuCanviat")))
				.setMesura(cursor.getInt(cursor.getColumnIndex("mesura")))
				.setPeixFresc(cursor.getString(cursor.getColumnIndex("peixFresc")));
		}
		
		cursor.close();
		return rst;
		
	}
	
	/**
	 * The caller owns the returned cursor and must close it. codiArticle is also aliased as _id,
	 * the column name that Android cursor adapters require.
	 */
	public Cursor list(String filtre) {
		SQLiteDatabase db = dao.getReadableDatabase();
		// The LEFT JOIN keeps articles whose mesura has no Mesures row; for those the mesura
		// column comes back null. This query needs the Mesures table to exist.
		String sentence = 
											"SELECT Articles.codiArticle AS _id, "
											+ "Articles.codiArticle, "
											+ "Articles.descripcio, "
											+ "Mesures.descripcio AS mesura, "
											+ "Articles.unitatsCaixa"
											+ " FROM "+ table
											+ " LEFT JOIN Mesures ON Articles.mesura=Mesures.codiMesura"
											+ " WHERE Articles.descripcio LIKE ? OR Articles.codiArticle LIKE ?"
											+ " ORDER BY Articles.descripcio";
		// The filter is wrapped in % on both sides, so "ab" matches any description or code
		// containing "ab". Any % or _ typed by the user also acts as a wildcard.
		String[] selectionArgs = { "%"+filtre+"%", "%"+filtre+"%"};
		return db.rawQuery(sentence, selectionArgs);
	}
	
	/**
	 * Returns true only when every server row was copied and committed. It returns false on a
	 * connection or query failure, on an insert error, or when the thread is interrupted, and in
	 * those cases the previous local rows survive.
	 */
	public boolean sync(MyBridge myBridge, Handler handler) {
		
		boolean rst = true;
		// Expected row total, used only to turn the insert counter into a percentage.
		Integer count = 0;
		Integer i     = 0;
		
		// Envio un missatge al Handler (codi 0), per a notificar-li que
		// comença el procés de sincronització.
		sendMessage(handler, 0, R.string.articles);
		
		// Recupero el nombre de registres que cal sincronitzar.
		try {
			
			String sql;			
			// Uses the same WHERE clause as the data query, so when the row sets agree the last
			// insert reports 100.
			sql  = "SELECT      COUNT(ARTI_ARTICLE) AS count";
			sql += " FROM  ARTICLES";
			sql += " WHERE (ARTI_DATABAIXA IS NULL OR ARTI_DATABAIXA > CURDATE()) ";
			
			// A single connection serves both the count query and the data query that follows.
			myBridge.connect();
			if(myBridge.query(sql)) {
				JSONObject json = myBridge.next();
				if(json != null) {
					count = MyBridge.getInt(json, "count");
					// A missing count falls back to 0, which later suppresses every progress
					// message.
					if(count == null) count = 0;
				}
			}
			
		} catch (Exception e) {
			// Codi 2: error.
			sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("ArticleDAO", e.getMessage());
			// Failing here aborts before the local database is opened, so local data is untouched.
			return false;
		}
		
		SQLiteDatabase db;
		
		try {
			
			// Recupero la informació de la taula ARTICLES del servidor.
			// Sols interessen els articles que no estan de baixa o que
			// es donaran de baixa més endavant.
			String sql = "SELECT      ARTI_ARTICLE         AS codiArticle  , ";
			       sql += "     ARTI_DESCRIPCIO      AS descripcio   , ";
			       sql += "     ARTI_PREU1           AS preu1        , ";
			       sql += "     ARTI_PREU2           AS preu2        , ";
			       sql += "     ARTI_PREU3           AS preu3        , ";
			       sql += "     ARTI_PREU4           AS preu4        , ";
			       sql += "     ARTI_PREU5           AS preu5        , ";
			       sql += "     ARTI_PREUIVA1        AS preuIva1     , ";
			       sql += "     ARTI_PREUIVA2        AS preuIva2     , ";
			       sql += "     ARTI_PREUIVA3        AS preuIva3     , ";
			       sql += "     ARTI_PREUIVA4        AS preuIva4     , ";
			       sql += "     ARTI_PREUIVA5        AS preuIva5     , ";
			       sql += "     ARTI_UNITATSPERCAIXA AS unitatsCaixa , ";
			       sql += "     ARTI_DTE             AS dte          , ";
			       sql += "     ARTI_PMP             AS pmp          , ";
			       sql += "     ARTI_ULTIMPREUCOST   AS ultimPreuCost, ";
			       sql += "     ARTI_FAMILIA         AS familia      , ";
			       sql += "     ARTI_GRUP            AS grup         , ";
			       sql += "     ARTI_SUBGRUP         AS subgrup      , ";
			       sql += "     ARTI_MESURA          AS mesura       , ";
			       sql += "     FAMI_PEIXFRESC       AS peixFresc      ";
			       sql += " FROM  ARTICLES ";
			       sql += " LEFT JOIN FAMILIES ON ARTI_FAMILIA = FAMI_FAMILIA ";
			       sql += " WHERE (ARTI_DATABAIXA IS NULL OR ARTI_DATABAIXA > CURDATE()) ";
			// A false result returns without sending a code 2 message, so the Handler sees no
			// error text for this case.
			if(myBridge.query(sql) == false) return false;
			
			// Obtinc un objecte SQLiteDatabase per poder accedir a la base de dades
			// local de l'aplicació.
			db = dao.getWritableDatabase();
			
		} catch (Exception e) {
			sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("ArticleDAO", e.getMessage());
			return false;
		}
		
		// Sincronitzo els registres ...
		try {
			
			// Inicio una transacció.
			db.beginTransaction();
			
			// Elimino tots els registres que estan emmagatzemats a la taula local.
			db.delete(table, null, null);
			
			// Recorro les dades proporcionades pel servidor i les
			// guardo en la taula pertinent.
			JSONObject json = myBridge.next();
			// An interrupt ends the loop early, and the return below rolls back the whole copy.
			while(json != null && !Thread.currentThread().isInterrupted()) {
				
				ContentValues cv = new ContentValues();
				
				cv.put("codiArticle",   MyBridge.getString(json, "codiArticle"));
				cv.put("descripcio",    MyBridge.getString(json, "descripcio"));
				cv.put("preu1",         MyBridge.getDouble(json, "preu1"));
				cv.put("preu2",         MyBridge.getDouble(json, "preu2"));
				cv.put("preu3",         MyBridge.getDouble(json, "preu3"));
				cv.put("preu4",         MyBridge.getDouble(json, "preu4"));
				cv.put("preu5",         MyBridge.getDouble(json, "preu5"));
				cv.put("preuIva1",      MyBridge.getDouble(json, "preuIva1"));
				cv.put("preuIva2",      MyBridge.getDouble(json, "preuIva2"));
				cv.put("preuIva3",      MyBridge.getDouble(json, "preuIva3"));
				cv.put("preuIva4",      MyBridge.getDouble(json, "preuIva4"));
				cv.put("preuIva5",      MyBridge.getDouble(json, "preuIva5"));
				// Read as a double and truncated with intValue, so 24.0 becomes 24; a null value
				// stores 0.
				Double unitatsCaixa = MyBridge.getDouble(json, "unitatsCaixa");
				if(unitatsCaixa != null) cv.put("unitatsCaixa", unitatsCaixa.intValue());
				else cv.put("unitatsCaixa", 0);
				cv.put("dte",           MyBridge.getDouble(json, "dte"));
				cv.put("pmp",           MyBridge.getDouble(json, "pmp"));
				cv.put("ultimPreuCost", MyBridge.getDouble(json, "ultimPreuCost"));
				cv.put("familia",       MyBridge.getString(json, "familia"));
				cv.put("grup",          MyBridge.getString(json, "grup"));
				cv.put("subgrup",       MyBridge.getString(json, "subgrup"));
				cv.put("preuCanviat",   MyBridge.getString(json, "preuCanviat"));
				cv.put("mesura",        MyBridge.getInt   (json, "mesura"));
				cv.put("peixFresc",     MyBridge.getString(json, "peixFresc"));
				
				// Throws on a constraint failure, such as a repeated codiArticle from the server.
				// The exception jumps to the catch and the transaction rolls back.
				db.insertOrThrow(table, null, cv);
				
				// Obtinc la següent informació enviada pel servidor.
				json = myBridge.next();
				
				// Notifico al Handler (codi 1) el percentatge de registres que
				// han sigut sincronitzats.
				i += 1;
				// Integer percentage: with i = 37 and count = 200 it gives 3700 / 200 = 18. The
				// count > 0 guard avoids dividing by zero.
				if(count > 0) sendMessage(handler, 1, (i*100/count));
				
			}
			
			// Returning here skips setTransactionSuccessful, while finally still ends the
			// transaction, rolling back the partial copy, and closes the database.
			if(Thread.currentThread().isInterrupted()) return false;
			
			// Marco la transacció com a  finalitzada i exitosa.
			db.setTransactionSuccessful();
			
		} catch (Exception e){
			
			// Sets the result instead of returning, so the finally block still ends the
			// transaction and closes the database.
			rst = false;
			sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("ArticleDAO", e.getMessage());
			
		} finally {
			try {
				// Commits only if setTransactionSuccessful ran; otherwise it rolls back. The
				// database is closed after every sync.
				db.endTransaction();
				db.close();
			} catch (Exception e){
				sendMessage(handler, 2, e.getMessage());
				if (e.getMessage() != null) Log.e("ArticleDAO", e.getMessage());
			}
		}
		
		return rst;
		
	}
	
	/**
	 * Puts the code in arg1 and the payload in obj. Code 0 carries a string resource id, code 1 an
	 * Integer percent, and code 2 the exception message, which may be null. The handler must not
	 * be null.
	 */
	private void sendMessage(Handler handler, int what, Object obj) {
		Message msg = new Message();
		msg.arg1 = what;
		msg.obj  = obj;
		handler.sendMessage(msg);
	}
	
}
