/*
 * Keeps a local SQLite copy of the clients assigned to a sales representative, and creates new
 * clients on a remote server reached through MyBridge. getCreateTable and getDropTable supply the
 * schema statements. find, list and listCodi read the local copy and turn rows into Client objects
 * through populate; the cursor variants hand the open cursor to the caller instead. sync replaces
 * the whole local copy from a remote query inside one transaction, while gravar writes a new
 * client to several remote tables in a fixed order. Both methods post Message objects to a
 * Handler, with arg1 as a status code: 0 start, 1 progress, 2 sync error, 3 save error, 4 save
 * done.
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
import java.util.List;

import org.json.JSONObject;

/**
 * Instances keep no state besides the wrapped DAO, which supplies the local database handles and
 * the FnSQL wrapper used by gravar.
 */
public class ClientDAO {
    /**
     * Local table name shared by the static schema methods and every query; the search table's
     * name is this one with "Busqueda" in front.
     */
    private static String table = "Clients";
    private DAO dao;
	
	public ClientDAO(DAO dbsq){
		this.dao = dbsq;
	}
	
	/**
	 * Returns four statements to run in order: the client table keyed on codiClient, an index on
	 * nom, the search table, and a second index over nom and codiClient. The search table has no
	 * key, so one client can own several rows, one for each name it can be found by; sync fills
	 * it.
	 */
	public static ArrayList<String> getCreateTable(){
        ArrayList<String> create = new ArrayList<String>();
        String sql = "CREATE TABLE IF NOT EXISTS " + table + " (";
        sql += " codiClient    INTEGER      ,";
        sql += " nom           VARCHAR(50)  ,";       
        sql += " raoSocial     VARCHAR(50)  ,";       
        sql += " domicili      VARCHAR(50)  ,";       
        sql += " codiPostal    VARCHAR(10)  ,";       
        sql += " poblacio      VARCHAR(50)  ,";      
        sql += " provincia     VARCHAR(30)  ,";      
        sql += " nif           VARCHAR(24)  ,";      
        sql += " telefon       VARCHAR(30)  ,";      
        sql += " fax           VARCHAR(30)  ,";      
        sql += " contacte      VARCHAR(50)  ,";      
        sql += " email         VARCHAR(50)  ,";      
        sql += " formaPag      INTEGER      ,";
		sql += " tipusIva      VARCHAR(1)   ,";
		sql += " rEquiv        VARCHAR(1)   ,";
		sql += " dte           REAL         ,";
		sql += " dpi           REAL         ,";
        sql += " tarifa1       VARCHAR(1)   ,";
        sql += " tarifa2       VARCHAR(10)  ,";
        sql += " margeMinim    REAL         ,";        
        sql += " PRIMARY KEY   (codiClient))";
        create.add(sql);
        create.add("CREATE INDEX ClientsNom ON " + table + " (nom)");
        sql = "CREATE TABLE IF NOT EXISTS Busqueda" + table + " (";
        sql += " codiClient    INTEGER    ,";
        sql += " nom           VARCHAR(50))";
        create.add(sql);
        create.add("CREATE INDEX BusquedaClientsNom ON " + table + " (nom, codiClient)");
        return create;
	}
    /**
     * A list holding a single DROP statement, shaped like getCreateTable's result so callers can
     * run both the same way.
     */
    public static ArrayList<String> getDropTable(){
        ArrayList<String> drop = new ArrayList<String>();
        String sql = "DROP TABLE IF EXISTS " + table;
        drop.add(sql);
        return drop;
    }

	/**
	 * Looks a client up by primary key. It returns null when no row matches; otherwise it maps the
	 * single row through populate, which needs the cursor moved onto that row first.
	 */
	public Client find(Integer codiClient) {
		Client clie = null;
		SQLiteDatabase db = dao.getReadableDatabase();
		String sql = "SELECT * FROM " + table + " WHERE codiClient = ?";
		Cursor cr = db.rawQuery(sql, new String[] { codiClient.toString() });
		if (cr.getCount() > 0) {
			clie = new Client();
			cr.moveToFirst();
			clie = populate(cr);
		}
		return clie;
	}
	/**
	 * Matches clients whose nom or raoSocial contains the text anywhere, since it is wrapped in %
	 * on both sides, and sorts them by nom. Each client's nom is then replaced by the "noms"
	 * label: nom "Bar Sol" with raoSocial "Sol SL" becomes the two names separated by a line
	 * break, while an empty raoSocial leaves just the name.
	 */
	public List<Client> list(String nom){
		List<Client> li = new ArrayList<Client>();
		SQLiteDatabase db = dao.getReadableDatabase();
        String sql = "SELECT codiClient AS _id, CASE WHEN LENGTH(raoSocial) > 0 THEN nom || '\n' || raoSocial ELSE nom END AS noms, * FROM " + table + " WHERE nom LIKE ? OR raoSocial LIKE ? ORDER BY nom";
        Cursor cr = db.rawQuery(sql, new String[] { "%" + nom + "%", "%" + nom + "%" });
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cr.moveToFirst();
        while (!cr.isAfterLast()) {
			Client cli = populate(cr);
            cli.setNom(cr.getString(cr.getColumnIndex("noms")));
			li.add(cli);
			cr.moveToNext();
		}
		cr.close();
		return li;
	}
	/**
	 * Runs the same query as list but returns the open cursor, which the caller owns and must
	 * close. Aliasing codiClient as _id gives Android cursor adapters the column they require.
	 */
	public Cursor listCursor(String nom){
		SQLiteDatabase db = dao.getReadableDatabase();
        String sql = "SELECT codiClient AS _id, CASE WHEN LENGTH(raoSocial) > 0 THEN nom || '\n' || raoSocial ELSE nom END AS noms, * FROM " + table + " WHERE nom LIKE ? OR raoSocial LIKE ? ORDER BY nom";
        return db.rawQuery(sql, new String[] { "%" + nom + "%", "%" + nom + "%" });
	}
	/**
	 * Builds the same labels as list, but filters on the exact client code instead of a text
	 * match. Because codiClient is the primary key, the list holds zero or one client.
	 */
	public List<Client> listCodi(String codi){
		List<Client> li = new ArrayList<Client>();
		SQLiteDatabase db = dao.getReadableDatabase();
        String sql = "SELECT codiClient AS _id, CASE WHEN LENGTH(raoSocial) > 0 THEN nom || '\n' || raoSocial ELSE nom END AS noms, * FROM " + table + " WHERE codiClient = ? ";
		Cursor cr = db.rawQuery(sql, new String[] { codi });
		cr.moveToFirst();
        while (!cr.isAfterLast()) {
			Client cli = populate(cr);
            cli.setNom(cr.getString(cr.getColumnIndex("noms")));
			li.add(cli);
			cr.moveToNext();
		}
		cr.close();
		return li;
	}
	/**
	 * Cursor form of listCodi; the caller owns the returned cursor and must close it.
	 */
	public Cursor listCodiCursor(String codi){
		SQLiteDatabase db = dao.getReadableDatabase();
        String sql = "SELECT codiClient AS _id, CASE WHEN LENGTH(raoSocial) > 0 THEN nom || '\n' || raoSocial ELSE nom END AS noms, * FROM " + table + " WHERE codiClient = ? ";
		return db.rawQuery(sql, new String[] { codi });
	}

	/**
	 * Maps the current row by column name, so it works both with SELECT * and with the aliased
	 * queries that add _id and noms. The cursor must already sit on a row that exposes every
	 * column of the client table. The three REAL columns are read as double and wrapped in
	 * BigDecimal.
	 */
	public Client populate(Cursor cr){	
		Client clie = new Client();
		clie.setCodiClient(cr.getInt(cr.getColumnIndex("codiClient")));
		clie.setNom(cr.getString(cr.getColumnIndex("nom")));
        clie.setRaoSocial(cr.getString(cr.getColumnIndex("raoSocial")));
		clie.setDomicili(cr.getString(cr.getColumnIndex("domicili")));      
		clie.setCodiPostal(cr.getString(cr.getColumnIndex("codiPostal")));
		clie.setPoblacio(cr.getString(cr.getColumnIndex("poblacio")));      
		clie.setProvincia(cr.getString(cr.getColumnIndex("provincia")));     
		clie.setNif(cr.getString(cr.getColumnIndex("nif")));
		clie.setTelefon(cr.getString(cr.getColumnIndex("telefon")));       
		clie.setFax(cr.getString(cr.getColumnIndex("fax")));        
		clie.setContacte(cr.getString(cr.getColumnIndex("contacte")));      
		clie.setEmail(cr.getString(cr.getColumnIndex("email")));        
		clie.setFormaPag(cr.getInt(cr.getColumnIndex("formaPag")));      
		clie.setTipusIva(cr.getString(cr.getColumnIndex("tipusIva")));  
		clie.setReqEquiv(cr.getString(cr.getColumnIndex("rEquiv")));   
		clie.setDte(new BigDecimal(cr.getDouble(cr.getColumnIndex("dte"))));         
		clie.setDpi(new BigDecimal(cr.getDouble(cr.getColumnIndex("dpi"))));         	
		clie.setTarifa1(cr.getString(cr.getColumnIndex("tarifa1")));       
		clie.setTarifa2(cr.getString(cr.getColumnIndex("tarifa2")));
        clie.setMargeMinim(new BigDecimal(cr.getDouble(cr.getColumnIndex("margeMinim"))));
		return clie;
	}

	/**
	 * Rebuilds the local client and search tables for representative codiRep and returns true only
	 * when that copy was committed. It first counts the rows to copy, for progress reporting, then
	 * runs the full query. Inside one local transaction it empties both tables and inserts every
	 * row. An exception, a failed main query or an interrupt of the running thread makes it return
	 * false, and local data is then left as it was before the call.
	 */
	public boolean sync(MyBridge bddNetw, Handler handler, Integer codiRep) {
        //
        //Missatge de sincronitzant...
        //
        sendMessage(handler, 0, R.string.clients);
        //
        //Comptador per veure l'estat de la sincronització
        //
        int count = 0;
        // cRecs counts the rows inserted so far; together with count it gives the percentage sent
        // after each row.
        Integer cRecs = 0;
        // Becomes true only after both tables have been emptied inside the transaction, so a
        // failed main query leaves it false and sync returns false without touching local data.
        boolean FotATransaccio = false;
    	try{
            //
        	//Obtenir el total de registres a copiar
            //
        	String sqlMySQL = " SELECT COUNT(CLIE_CLIENT) AS count";
            sqlMySQL += " FROM RUTESREPRESENTANTS ";
            sqlMySQL += "  LEFT JOIN CLIENTS ON CLIE_RUTA=RURE_RUTA";
            // A client qualifies when it is active, has no leaving date or one still in the
            // future, and is on a route assigned to the representative; the main query below uses
            // the same filter.
            sqlMySQL += " WHERE CLIE_ACTIU = 'S' AND (CLIE_DATABAIXA IS NULL OR CLIE_DATABAIXA > CURDATE()) AND RURE_REPRESENTANT=" + codiRep.toString();
            bddNetw.connect();
            if (bddNetw.query(sqlMySQL)) {
            	JSONObject row = bddNetw.next();
        		// When the count query returns no row, count stays 0 and every progress message
        		// reports 0.
        		if (row != null) count = MyBridge.getInt(row, "count");
            } 
        }catch (Exception e) {
        	// A failure while connecting or counting aborts the sync before the local tables are
        	// opened.
        	sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());
        	return false;
        }
    	// The telephone, contact and email joins keep only the principal entry of type 'C', and
    	// GROUP BY CLIE_CLIENT yields one row per client for the copy loop.
    	try {
            String sqlMySQL = "SELECT ";
            sqlMySQL += "   CLIE_CLIENT        AS codiClient    ,";
            sqlMySQL += "   CLIE_NOMFISCAL     AS nom           ,";
            sqlMySQL += "   CLIE_NOMCOMERCIAL  AS raoSocial     ,";
            sqlMySQL += "   CLIE_ADRECA        AS domicili      ,";
            sqlMySQL += "   CLIE_CODIPOSTAL    AS codiPostal    ,";
            sqlMySQL += "   CLIE_POBLACIO      AS poblacio      ,";
            sqlMySQL += "   PROV_DESCRIPCIO    AS provincia     ,";
            sqlMySQL += "   CLIE_NIF           AS nif           ,";
            sqlMySQL += "   TELE_TELEFON       AS telefon       ,";
            sqlMySQL += "   TELE_FAX           AS fax           ,";
            sqlMySQL += "   PERS_NOM           AS contacteNom   ,";
            sqlMySQL += "   PERS_COGNOM        AS contacteCognom,";
            sqlMySQL += "   EMAI_EMAIL         AS email         ,";
            sqlMySQL += "   CLIE_FORMAPAGAMENT AS formaPag      ,";
            sqlMySQL += "   CLIE_TIPUSIVA      AS tipusIva      ,";
            sqlMySQL += "   CLIE_RECARREC      AS rEquiv        ,";
            sqlMySQL += "   CLIE_DTEPP         AS dte           ,";
            sqlMySQL += "   CLIE_DTEC          AS dpi           ,";
            sqlMySQL += "   CLIE_TARIFA1       AS tarifa1       ,";
            sqlMySQL += "   CLIE_TARIFA2       AS tarifa2        ";
            sqlMySQL += " FROM RUTESREPRESENTANTS ";
            sqlMySQL += " LEFT JOIN CLIENTS ON CLIE_RUTA=RURE_RUTA ";
            sqlMySQL += " LEFT JOIN PROVINCIES ON CLIE_PROVINCIA = PROV_PROVINCIA ";
            sqlMySQL += " LEFT JOIN TELEFONS ON CLIE_CLIENT = TELE_CODI AND TELE_TIPUS='C' AND TELE_PRINCIPAL='S' ";
            sqlMySQL += " LEFT JOIN PERSONESCONTACTE ON CLIE_CLIENT = PERS_CODI AND PERS_TIPUS='C' AND PERS_PRINCIPAL='S' ";
            sqlMySQL += " LEFT JOIN EMAILS ON CLIE_CLIENT = EMAI_CODI AND EMAI_TIPUS='C' AND EMAI_PRINCIPAL='S' ";
            sqlMySQL += " WHERE ";
            sqlMySQL += " CLIE_ACTIU = 'S' AND (CLIE_DATABAIXA IS NULL OR CLIE_DATABAIXA > CURDATE()) AND RURE_REPRESENTANT=" + codiRep.toString();
            sqlMySQL += " GROUP BY CLIE_CLIENT";
            // When this query fails, nothing local is opened and sync ends with FotATransaccio
            // still false.
            if(bddNetw.query(sqlMySQL)){
                //
				//Esborrar la taula de Clients
                //
				SQLiteDatabase sqLite = dao.getWritableDatabase();
				// The finally block ends the transaction, which commits only if
				// setTransactionSuccessful was reached, and it closes the writable handle on every
				// path, including the early returns.
				try {
                    //
                    //Iniciar la transacció
                    //
                    sqLite.beginTransaction();
					// Every local client row and search entry is removed, inside the transaction,
					// before the new copy is inserted.
					sqLite.delete(table, null, null);
					sqLite.delete("Busqueda" + table, null, null);
					// From here on, any failure rolls back the deletes together with whatever rows
					// were already inserted.
					FotATransaccio = true;
                    //
                    //Obtenir la primera fila dels registres a copiar
                    //
                    JSONObject row = bddNetw.next();
                    // An interrupt ends the loop early, and the return below rolls back the copy.
                    while (row != null && !Thread.currentThread().isInterrupted()) {
                        // The keys match the columns created by getCreateTable; margeMinim is not
                        // sent by the server and is always stored as 0.0.
                        ContentValues regist = new ContentValues();
                        int codiClient = MyBridge.getInt(row, "codiClient");
                        regist.put("codiClient"   , codiClient);
                        String nom = MyBridge.getStringNotNull(row, "nom");
                        regist.put("nom"          , nom);
                        String raoSocial = MyBridge.getStringNotNull(row, "raoSocial");
                        regist.put("raoSocial"    , raoSocial);
                        regist.put("domicili"     , MyBridge.getStringNotNull(row, "domicili"));
                        regist.put("codiPostal"   , MyBridge.getString(row, "codiPostal"));
                        regist.put("poblacio"     , MyBridge.getStringNotNull(row, "poblacio"));
                        regist.put("provincia"    , MyBridge.getStringNotNull(row, "provincia"));
                        regist.put("nif"          , MyBridge.getStringNotNull(row, "nif"));
                        regist.put("telefon"      , MyBridge.getStringNotNull(row, "telefon"));
                        regist.put("fax"          , MyBridge.getStringNotNull(row, "fax"));
                        // The contact is the first and last name joined by one space.
                        String contacte = MyBridge.getStringNotNull(row, "contacteNom") + " " +  MyBridge.getStringNotNull(row, "contacteCognom");
                        regist.put("contacte"     , contacte);
                        regist.put("email"        , MyBridge.getStringNotNull(row, "email"));
                        regist.put("formaPag"     , MyBridge.getInt(row, "formaPag"));
                        regist.put("tipusIva"     , MyBridge.getString(row, "tipusIva"));
                        regist.put("rEquiv"       , MyBridge.getString(row, "rEquiv"));
                        regist.put("dte"          , MyBridge.getDouble(row, "dte"));
                        regist.put("dpi"          , MyBridge.getDouble(row, "dpi"));
                        regist.put("tarifa1"      , MyBridge.getString(row, "tarifa1"));
                        regist.put("tarifa2"      , MyBridge.getString(row, "tarifa2"));
                        regist.put("margeMinim"   , 0.0);
                        // insertOrThrow raises an exception on a duplicate codiClient; the catch
                        // below turns that into a rollback and a false result.
                        sqLite.insertOrThrow(table, null, regist);
                        //
                        //Afegim la descripció dels clients a la taula de cerca
                        //
                        ContentValues aux = new ContentValues();
                        // One ContentValues is reused for both search rows, and the second pair of
                        // puts overwrites the first. A client with nom "Bar Sol" and raoSocial
                        // "Sol SL" gets two search rows, one for each name. Equal names, or a
                        // blank one, give a single row, and two blank names give none.
                        if (nom.trim().length() > 0) {
                            aux.put("codiClient"   , codiClient);
                            aux.put("nom"          , nom);
                            sqLite.insertOrThrow("Busqueda" + table, null, aux);
                        }
                        if (raoSocial.trim().length() > 0 && !raoSocial.equals(nom)) {
                            aux.put("codiClient"   , codiClient);
                            aux.put("nom"          , raoSocial);
                            sqLite.insertOrThrow("Busqueda" + table, null, aux);
                        }
                        //
                        //Obtenir la següent fila dels registres a copiar
                        //
                        row = bddNetw.next();
                        // This is the integer percentage of rows done: with count 200, the 50th
                        // row gives 50 * 100 / 200 = 25.
                        int percentatge = count > 0 ? (++cRecs * 100) / count : 0;
                        //
                        //Missatge de l'estat de la sincronització
                        //
                        sendMessage(handler, 1, percentatge);
                    }
                    // Returning here skips setTransactionSuccessful, so ending the transaction in
                    // finally rolls back every delete and insert.
                    if (Thread.currentThread().isInterrupted())
                        return false;
                    //
                    //Indicar el final de la transacció correcte
                    //
                    sqLite.setTransactionSuccessful();
				} catch (Exception e) {
					// The error text goes to the handler with code 2; a null message is still sent
					// but is not logged.
					sendMessage(handler, 2, e.getMessage());
					if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());
					return false;
				} finally {
                    //
                    //Finalitzar la transacció
                    //
					sqLite.endTransaction();
                    //
                    //Tancar la connexió a la base de dades
                    //
					sqLite.close();
				}
			}
            //
            //Retornar l'estat final de la operació
            //
			if (!FotATransaccio) 
				return false;
			else
				return true;
		} catch (Exception e) {
			// Exceptions raised outside the local transaction, for instance by the main query, are
			// reported with code 2 and return false.
			sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());
			return false;
		}
	}    
	/**
	 * Returns the highest CLIE_ORDREREPARTIMENT among the route's clients. It returns 0 when the
	 * query fails, no row comes back or the thread is interrupted. Exceptions are only logged, and
	 * the method then also returns 0.
	 */
	public Integer ultimRuta(MyBridge bddNetw, Integer codiRuta){
		int ret = 0;
        try {
            if(bddNetw.query("SELECT MAX(CLIE_ORDREREPARTIMENT) AS ULTIM_RUTA FROM CLIENTS WHERE CLIE_RUTA=" + codiRuta.toString())){
            	JSONObject row = bddNetw.next();
                if (row != null && !Thread.currentThread().isInterrupted()) {
                	ret = MyBridge.getInt(row, "ULTIM_RUTA");
                	//
                	//Obtenir la següent fila dels registres a copiar
                	//
                	row = bddNetw.next();
                }
            }
        } catch (Exception e) {
			if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());
        }
        return ret;
	}
	/**
	 * Creates a client on the server and returns true only when every insert succeeded. It
	 * reserves the next code from the CLIENTS counter, inserts the client, and links it to the
	 * current representative. It then adds the email and the telephone, each only when non-empty.
	 * Success is reported with code 4. Any failure is reported with code 3, together with an error
	 * text or an empty string.
	 */
	public boolean gravar(	MyBridge bddNetw, 
							Handler handler, 
							String nom, 
							String direccio, 
							String poblacio, 
							Integer codiProvincia, 
							Integer ruta, 
							String nif, 
							String observacions, 
							String telefon,
							String email){
		if(bddNetw.connect()){
			Integer compt = 0;
			if(bddNetw.query("SELECT COMT_COMPTADOR FROM COMPTADORS WHERE COMT_SERIE='CLIENTS'")){
				try {
		            JSONObject row = bddNetw.next();
					if (row != null) {
						compt = MyBridge.getInt(row, "COMT_COMPTADOR");
						Log.i("COMPTADOR", compt.toString());
						// The WHERE clause repeats the value just read, so the counter row changes
						// only if it still holds that value. The reserved client code is compt +
						// 1: a counter of 41 gives client 42.
						if(bddNetw.updateX("UPDATE COMPTADORS SET COMT_COMPTADOR=" + new Integer(compt + 1).toString() + " WHERE COMT_SERIE='CLIENTS' AND COMT_COMPTADOR=" + new Integer(compt).toString())){
							// Local parameters, read through the same DAO, supply the width of the
							// account code and the default values inserted below.
							ParamPrigest paCliente = new ParamPrigestDAO(dao).llegir();
							// The next delivery order is one past the highest order found for
							// the client's route.
							Integer ordret = ultimRuta(bddNetw, ruta) + 1;
							Integer codiClient = compt + 1;
							String codiTipu = codiClient.toString();
							// The account code is "430" followed by the client code, left-padded
							// with zeros to getDigitsClient() minus 3 digits. With 8 digits,
							// client 42 becomes "00042" and the account becomes "43000042". A code
							// already that long or longer is not padded.
							while (codiTipu.length() < (paCliente.getDigitsClient() - 3))
								codiTipu = "0" + codiTipu;
							String codiCompE = "430" + codiTipu;
							// camps and valore are filled in the same order and passed together to
							// DAO.buildSqlSimpleInsert, so a field is added or removed by changing
							// both lists at the same position. For example, NOW() as the eighth
							// value goes to CLIE_DATAALTA, and "S" and "N" go to CLIE_TIPUSIVA and
							// CLIE_RECARREC.
							List<Object> camps = new ArrayList<Object>();
							List<Object> valore = new ArrayList<Object>();
							camps.add("CLIE_CLIENT");
							camps.add("CLIE_NOMFISCAL");
							camps.add("CLIE_ADRECA");
							camps.add("CLIE_POBLACIO");
							camps.add("CLIE_PROVINCIA");
							camps.add("CLIE_RUTA");
							camps.add("CLIE_ORDREREPARTIMENT");									
							camps.add("CLIE_DATAALTA");									
							camps.add("CLIE_TIPUSIVA");
							camps.add("CLIE_RECARREC");
							camps.add("CLIE_IDIOMA");                                                       
							camps.add("CLIE_TIPUSFACTURACIO");                                            
							camps.add("CLIE_ACTUALITZARCOMPTABILITAT");                                   
							camps.add("CLIE_VACANCESTIPUS");                                              
							camps.add("CLIE_VACANCESPERCEN");
							camps.add("CLIE_FORMAPAGAMENT");
							camps.add("CLIE_FORMAPAGAMENTB");
							camps.add("CLIE_CODICOMPTE");
							camps.add("CLIE_CODIPOSTAL");
							camps.add("CLIE_OBSERVACIONS");
							valore.add(codiClient);
							valore.add(nom);
							valore.add(direccio);
							valore.add(poblacio);
							valore.add(codiProvincia);
							valore.add(ruta);
							valore.add(ordret);
							// CLIE_DATAALTA receives NOW() wrapped in a DAO.FnSQL object rather
							// than as a plain string.
							valore.add(dao.new FnSQL("NOW()"));        
							valore.add("S");
							valore.add("N");
							valore.add(paCliente.getIdioma());
							valore.add(paCliente.getTipusFacturacioClient());
							valore.add(paCliente.getClientActualitzarCoe());
							valore.add(paCliente.getVacancesTipus());
							valore.add(paCliente.getVacancesPercen());
							valore.add(paCliente.getFormaPagament());
							valore.add(paCliente.getFormaPagamentB());
							valore.add(codiCompE);
							valore.add(nif);
							valore.add(observacions);
				        	if(bddNetw.update(DAO.buildSqlSimpleInsert(
													"CLIENTS", 
													camps, 
													valore))){
            					// Cal inserir el representant
			        			camps.clear();
			        			// Both lists are cleared and reused for each later insert. This
			        			// row marks the representative from Parametres as principal for
			        			// the new client.
			        			camps.add("CLRE_CLIENT");
								camps.add("CLRE_REPRESENTANT");
								camps.add("CLRE_PRINCIPAL");
								valore.clear();
								valore.add(codiClient);						
								valore.add(Parametres.getInstance().getId());	
								valore.add("S");						
								// The email and the telephone are each inserted only when their
								// string is non-empty; leaving both empty goes straight to the
								// success branch.
								if(bddNetw.update(DAO.buildSqlSimpleInsert(
														"CLIENTSREPRESENTANTS", 
														camps, 
														valore))){
            						//
        							// Inserir l'adreça de correu si s'ha omplert
        							//
            						if (email.length() > 0){
	            						camps.clear();
	            						camps.add("EMAI_TIPUS");						
	            						camps.add("EMAI_CODI");
	            						camps.add("EMAI_PRINCIPAL");
	            						camps.add("EMAI_EMAIL");						
	            						valore.clear();
	            						valore.add("C");						
	            						valore.add(codiClient);						
	            						valore.add("S");						
	            						valore.add(email);						
	            						if(bddNetw.update(DAO.buildSqlSimpleInsert(
	                        												"EMAILS", 
	                        												camps, 
	                        												valore))){
	            						}else{
	            							// A failed email insert returns before the telephone
	            							// step, and the client and representative rows already
	            							// written stay on the server.
	            							sendMessage(handler, 3, "");
	            							Log.e("ClientDAO", "error en update");
	            							return false;
	            						}
            						}
            						//
        							// Inserir el número de telèfon si s'ha omplert
        							//
            						if (telefon.length() > 0){
            							camps.clear();
            							camps.add("TELE_TIPUS");						
            							camps.add("TELE_CODI");
            							camps.add("TELE_PRINCIPAL");
            							camps.add("TELE_TELEFON");						
            							valore.clear();
            							valore.add("C");						
            							valore.add(codiClient);						
            							valore.add("S");						
            							valore.add(telefon);						
            							if(bddNetw.update(DAO.buildSqlSimpleInsert(
	                        													"TELEFONS", 
	                        													camps, 
	                        													valore))){
                            						// The two success paths send code 4 and disconnect
                            						// before returning true.
                            						sendMessage(handler, 4, "");
	    		            					bddNetw.disconnect();
	    		            					return true;
                        					}else{
                        						// A failed telephone insert leaves the client, its
                        						// representative link and any email already on the
                        						// server.
                        						sendMessage(handler, 3, "");
                        						Log.e("ClientDAO", "error en update");
                        						return false;
                        					}
            						}else{
                						sendMessage(handler, 4, "");
            							bddNetw.disconnect();
            							return true;
            						}
            					}else{
            						// The client row exists on the server at this point even
            						// though the method reports failure.
            						sendMessage(handler, 3, "");
            						Log.e("ClientDAO", "error en update");
            						return false;
            					}
            				}else{
        						sendMessage(handler, 3, "");
        						Log.e("ClientDAO", "error en update");
        						return false;
        					}
		        		}else{
							// Reached when the counter no longer held the value read, or when the
							// update failed; no client row has been written yet.
							sendMessage(handler, 3, "");
	    					Log.e("ClientDAO", "error en updateX");
	    					return false;
						}
					}
				} catch (Exception e) {
			        // Exceptions from the remote calls or from reading the parameters are reported
			        // with code 3 and the exception text.
			        sendMessage(handler, 3, e.getMessage());
					if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());
					return false;
				}
			}
		}
		// Reached when the connection, the counter query or the counter row is missing. This path
		// disconnects and reports code 3 with an empty text.
		bddNetw.disconnect();
		sendMessage(handler, 3, "");
		return false;
	}	
    /**
     * Posts a new Message whose arg1 carries the status code and whose obj carries the payload: a
     * string resource id, a percentage or an error text. handler must not be null.
     */
    private void sendMessage(Handler handler, int codi, Object data) {
    	Message msg = new Message();
    	msg.arg1 = codi;
    	msg.obj = data;
    	handler.sendMessage(msg);
    }
}
