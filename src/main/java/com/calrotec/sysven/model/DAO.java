package com.calrotec.sysven.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import com.calrotec.sysven.R;
import com.calrotec.sysven.etc.MyBridge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DAO extends SQLiteOpenHelper{

	private Context context;
	static String database="sysven.db";

	/**
	 * Constructor de la classe, crida al constructor SQLiteOpenHelper i assigna el context a una variable
	 * @param c
	 */
	public DAO (Context c){
		// Raising this schema version makes onUpgrade drop every table and rebuild it, so all
		// locally stored rows are lost. The null argument selects the default cursor factory.
		super(c, database, null, 33);
		context=c;
	}

	/**
	 * Es crea la base de dades executant el SQL de creacio de cada taula.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		execSQL(db, UsuariDAO.getCreateTable());
		execSQL(db, ParamPrigestDAO.getCreateTable());
		execSQL(db, ClientDAO.getCreateTable());
		execSQL(db, FormaPagDAO.getCreateTable());
		execSQL(db, FamiliaDAO.getCreateTable());
		execSQL(db, GrupDAO.getCreateTable());
		execSQL(db, SubgrupDAO.getCreateTable());
		execSQL(db, MesuraDAO.getCreateTable());
		execSQL(db, ObservacioDAO.getCreateTable());
		execSQL(db, ArticleDAO.getCreateTable());
		execSQL(db, ExcepcionsTarifaDAO.getCreateTable());
		execSQL(db, DetallExcepcionsTarifaDAO.getCreateTable());
		execSQL(db, EscalatExcepcionsTarifaDAO.getCreateTable());
		execSQL(db, FacturaDAO.getCreateTable());
		execSQL(db, HistoricDAO.getCreateTable());
		execSQL(db, ComandaDAO.getCreateTable());
		execSQL(db, LiniaComandaDAO.getCreateTable());
		execSQL(db, "CREATE TABLE Cobraments"+
				"(IDFACTURA INTEGER, "+
				"LINIA INTEGER, "+
				"TIPUS TEXT, "+
				"IMPORTCOBRAT DECIMAL, "+
				"OBSERVACIONS TEXT)");

		execSQL(db,
				"CREATE TABLE Expedicions"+
						"(ID            INTEGER, "+
						"DATA          TEXT   , "+
						"TRANSPORTISTA TEXT   , "+
						"RUTA          TEXT   , "+
						"NALBS         INTEGER)");
		execSQL(db,
				"CREATE TABLE Albarans"+
						"(ID                      INTEGER PRIMARY KEY AUTOINCREMENT, "+
						"ALBAALBARA              INTEGER, "+
						"ALBACANAL               INTEGER, "+
						"ALBADIARI               INTEGER, "+
						"ALBARANY                INTEGER, "+
						"ALBACLIENT              INTEGER, "+
						"ALBADATA                TEXT   , "+
						"ALBADTEC                DECIMAL, "+
						"ALBADTEPP               DECIMAL, "+
						"FACTFACTURA             INTEGER, "+
						"FACTCANAL               INTEGER, "+
						"FACTANY                 INTEGER, "+
						"FACTDIARI               INTEGER, "+
						"CLIEORDRE               INTEGER, "+
						"DEALDETALL              INTEGER, "+
						"DEALARTICLE             TEXT   , "+
						"DEALQUANTITAT           DECIMAL, "+
						"DEALPREUVENDA           DECIMAL, "+
						"DEALDTEC                DECIMAL, "+
						"DEALIMPORT              DECIMAL, "+
						"DEALPREUIVAINCLOS       DECIMAL, "+
						"DEALIMPORTIVAINCLOS     DECIMAL, "+
						"DEALORDRENACIO          INTEGER, "+
						"DEALTIPUSIVA            INTEGER, "+
						"ENTREGAT                INTEGER, "+
						"ESBORRAT                INTEGER, "+
						"NOVALINIA               INTEGER, "+
						"QUANTITATCANVIADA       INTEGER, "+
						"PREUCANVIAT             INTEGER, "+
						"ESTOCRESERVA            INTEGER, "+
						"QUANTITATINICIAL        DECIMAL) "
				);
		execSQL(db,
				"CREATE TABLE CapFras"+
						"(FACTFACTURA         INTEGER, "+
						"FACTCANAL           INTEGER, "+
						"FACTANY             INTEGER, "+
						"FACTDIARI           INTEGER, "+
						"FACTIDIOMA          TEXT   , "+
						"FACTTESTIVA         TEXT   , "+
						"FACTTESTRECARREC    TEXT   , "+
						"FACTPIVA1           DECIMAL, "+
						"FACTPIVA2           DECIMAL, "+
						"FACTPIVA3           DECIMAL, "+
						"FACTPREC1           DECIMAL, "+
						"FACTPREC2           DECIMAL, "+
						"FACTPREC3           DECIMAL, "+
						"FACTBRUT1           DECIMAL, "+
						"FACTBRUT2           DECIMAL, "+
						"FACTBRUT3           DECIMAL, "+
						"FACTBRUTEXEMPTA     DECIMAL, "+
						"FACTDTEC            DECIMAL, "+
						"FACTIMPORTDTEC      DECIMAL, "+
						"FACTDTEPP           DECIMAL, "+
						"FACTIMPORTDTEPP     DECIMAL, "+
						"FACTIMPORTRETENCIO  DECIMAL, "+
						"FACTBASE1           DECIMAL, "+
						"FACTBASE2           DECIMAL, "+
						"FACTBASE3           DECIMAL, "+
						"FACTBASERETENCIO    DECIMAL, "+
						"FACTBASEEXEMPTA     DECIMAL, "+
						"FACTTIPUSIVAPORTS   INTEGER, "+
						"FACTPORTS           DECIMAL, "+
						"FACTIMPORTIVA1      DECIMAL, "+
						"FACTIMPORTIVA2      DECIMAL, "+
						"FACTIMPORTIVA3      DECIMAL, "+
						"FACTIMPORTRECARREC1 DECIMAL, "+
						"FACTIMPORTRECARREC2 DECIMAL, "+
						"FACTIMPORTRECARREC3 DECIMAL, "+
						"FACTTOTAL           DECIMAL, "+
						"FACTENTREGAACOMPTE  DECIMAL, "+
						"FACTDATA            TEXT)"
				);
		execSQL(db,
				"CREATE TABLE IVAS"+
						"(IVA0 DECIMAL, "+
						"IVA1 DECIMAL, "+
						"IVA2 DECIMAL, "+
						"IVA3 DECIMAL)"
				);
		execSQL(db,
				"CREATE TABLE Terminals"+
						"(ID  INTEGER, "+
						"NOM TEXT   )"
				);
		execSQL(db,
				"CREATE TABLE Puntsvenda"+
						"(ID  INTEGER, "+
						"NOM TEXT   )"
				);
	}

	/**
	 * Quan es modifica l'estructura de la base de dades s'esborren les taules i es tornen a crear.
	 * Una taula que no existeix no fa fallar el seu esborrat; si algun falla, la resta s'omet i es
	 * crida igualment onCreate.
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			execSQL(db, UsuariDAO.getDropTable());
			execSQL(db, ParamPrigestDAO.getDropTable());
			execSQL(db, ClientDAO.getDropTable());
			execSQL(db, FormaPagDAO.getDropTable());
			execSQL(db, FamiliaDAO.getDropTable());
			execSQL(db, GrupDAO.getDropTable());
			execSQL(db, SubgrupDAO.getDropTable());
			execSQL(db, MesuraDAO.getDropTable());
			execSQL(db, ObservacioDAO.getDropTable());
			execSQL(db, ArticleDAO.getDropTable());
			execSQL(db, ExcepcionsTarifaDAO.getDropTable());
			execSQL(db, DetallExcepcionsTarifaDAO.getDropTable());
			execSQL(db, EscalatExcepcionsTarifaDAO.getDropTable());
			execSQL(db, FacturaDAO.getDropTable());
			execSQL(db, HistoricDAO.getDropTable());
			execSQL(db, ComandaDAO.getDropTable());
			execSQL(db, LiniaComandaDAO.getDropTable());
			execSQL(db, "DROP TABLE IF EXISTS Cobraments");
			execSQL(db, "DROP TABLE IF EXISTS Expedicions");
			execSQL(db, "DROP TABLE IF EXISTS Albarans");
			execSQL(db, "DROP TABLE IF EXISTS CapFras");
			execSQL(db, "DROP TABLE IF EXISTS IVAS");
			execSQL(db, "DROP TABLE IF EXISTS Terminals");
			execSQL(db, "DROP TABLE IF EXISTS Puntsvenda");

		}catch(Exception e){
		}//fi try/catch

		// This runs even when a drop throws part way through. Any table that was left in place
		// will then make its CREATE TABLE fail.
		onCreate(db);
	}

	private void execSQL (SQLiteDatabase db, String sSQL){

		db.execSQL(sSQL);

	}


	/**
	 * Statements run in list order. An exception stops the remaining statements, and the ones
	 * already run are kept unless the caller wraps them in a transaction.
	 */
	private void execSQL (SQLiteDatabase db, ArrayList<String> aLSQLs){

		for (String sSQL: aLSQLs){
			db.execSQL(sSQL);
		}

	}




	/**
	 * Esta classe representa un valor str en una sentencia sql com podri ser per una funcio
	 *
	 */
	public class FnSQL {

		/**
		 * FnSQL is an inner, non-static class, so a DAO instance is needed to create one.
		 */
		private String value;

		/**
		 * El constructor de la classe
		 * @param value sentifica la str que necesitem afegir
		 */
		public FnSQL (String value){

			this.value=value;

		}

		/**
		 * Devolem l'string value
		 * @return String
		 */
		public String getValue() {

			return value;

		}

		/**
		 * Fixem la str al valor directe
		 * @param value str
		 */
		public void setValue(String value) {

			this.value = value;

		}

	}


	/**
	 * Aquesta funcio crea un str amb el valor de cada element de la llista separat per comes
	 * @param aL La llista
	 * @param insertSimpleApostrophe Si volem posar aposstrofs
	 * @param insertParentheses Si volem parentesis
	 * @return String amb resultat en format CSV
	 */
	public static String formatCSV(List<Object> aL, boolean insertSimpleApostrophe, boolean insertParentheses){

		// Example with both flags true: [1, "a'b", true, new BigDecimal("1E+3")] gives "(1,
		// 'a''b', 1, 1000)". A null element throws NullPointerException, because it matches no
		// instanceof check and reaches o.toString().
		String sCSV = "";

		if (insertParentheses)
			sCSV += "(";

		boolean bFirst= true;
		for (Object o:aL){

			if (!bFirst)
				sCSV+=", ";

			// Only Integer is written unquoted. Long, Double and other types go to the last
			// branches and are quoted when insertSimpleApostrophe is true.
			if (o instanceof Integer)
				sCSV+=o.toString();
			else if (o instanceof BigDecimal)
				sCSV+=((BigDecimal) o).toPlainString();
			else if (o instanceof Boolean)
				if ((Boolean)o) sCSV+="1"; else sCSV+="0";
			else if (o instanceof FnSQL)
				sCSV+=((FnSQL) o).getValue();
			else if (insertSimpleApostrophe)
				sCSV+=DatabaseUtils.sqlEscapeString(o.toString());
			else
				sCSV+=o.toString();
			bFirst=false;


		}

		if (insertParentheses)
			sCSV += ")";

		return sCSV;

	}


	/**
	 * Construeix la sentencia INSERT per a una taula
	 * @param sTable La taula on es fa el insert
	 * @param aLocsFieldsP la llista amb els camps on volem guardar les dades
	 * @param aLocsValesP la llista amb els valors que volem posar en cada camp
	 * @return String
	 */
	public static String buildSqlSimpleInsert(String sTable, List<Object> aLocsFieldsP, List<Object> aLocsValesP){

		// Field names are never quoted, but values are. Example: table Terminals, fields [ID,
		// NOM], values [3, "Nord"] gives INSERT INTO Terminals (ID, NOM) VALUES (3, 'Nord'). The
		// two lists are not checked to have the same length.
		String strSQL ="INSERT INTO "+ sTable +" "+ formatCSV(aLocsFieldsP, false, true) +" VALUES "+ formatCSV(aLocsValesP, true, true);

		return strSQL;

	}


	/**
	 * Fer la sincronitzacio. Executa la sincronitzacio de cada dao i envia el resultat al handler per a mostrar-lo per pantalla
	 * @param parametres Els parametres
	 * @param bridge El pont de comunicacio
	 * @param h El handler
	 * @param bInterc Si volem la Expedicio
	 * @param bCobr Si volem cobraments
	 * @param bFacts Si volem factures
	 * @param bClis Si volem clients
	 * @param bArts Si volem articles
	 * @param bUsuaris El parametre per controlar si acabem abans i no sincronitzem la resta.
	 */
	public void sync(Parametres parametres, MyBridge bridge, Handler h, boolean bInterc, boolean bCobr, boolean bFacts, boolean bClis, boolean bArts, boolean bUsuaris) {
		// Every flag starts as true, so a step that is skipped (because its option is off or the
		// thread was interrupted) counts as a success in the final report.
		boolean usuarisOK= true, terminalsOK=true,puntsVendaOK=true,paramsPrigestOK=true;
		boolean ivaOK=true,intercanviOK=true,cobramentOK=true,cliesOK=true,formapagOK=true,facturesOK=true;
		boolean familiaOK=true,grupsOK=true,subgrupsOK=true,mesuresOK=true,observacionsOK=true,articlesOK=true,tarifaEspecialOK=true;
		boolean escalatTarifaEspecialOK=true,detallTarifaEspecialOK=true;


		// Sincronitzar Usuari
		if (!Thread.currentThread().isInterrupted())
			usuarisOK = new UsuariDAO (this).sync(bridge, h);

		// With bUsuaris set, only users are synced. None of the end messages with arg1 0 and 1 are
		// sent on this path.
		if (bUsuaris){ // Parem
			if (usuarisOK) 	sendMessage(h, 2, R.string.sincronitzaci_correcta);
			else  			sendMessage(h, 2, context.getString(R.string.error_en_)+" "+context.getString(R.string.usuaris));
			return;
		}


		// Sincronitzar rutes. Si no hi ha cap ruta assignada parem la sincro.
		if (!Thread.currentThread().isInterrupted())
			if (new RutaDAO(this).rutes(bridge, h, parametres.getId())==0 ) {
				// When no routes are assigned, sync stops here before terminals and the later
				// steps. Only this plain-text result message is sent, without the arg1 0 and 1
				// messages.
				sendMessage(h, 2, "No tiene rutas asignadas");
				return;
			}

		// Sincronitzar terminals
		if (!Thread.currentThread().isInterrupted())
			terminalsOK= new TerminalDAO(this).sync(bridge, h);

		// Sincronitzar puntsvenda
		if (!Thread.currentThread().isInterrupted())
			puntsVendaOK = new PuntVendaDAO(this).sync(bridge, h);

		// Sincronitzar parametres prigest
		if (!Thread.currentThread().isInterrupted())
			paramsPrigestOK = new ParamPrigestDAO(this).sync(bridge, h);

		// Sincronitzar iva
		if (!Thread.currentThread().isInterrupted())
			ivaOK = new IvaDAO(this).sync(bridge, h);


		// Sincronitzar expedicions si volem sino no
		if (bInterc)
			if (!Thread.currentThread().isInterrupted())
				intercanviOK =  new IntercanviDAO(this).sync(bridge, h);


		// Sincronitzar cobraments si volem sino no
		if (bCobr)
			if (!Thread.currentThread().isInterrupted())
				cobramentOK = new CobramentDAO(this).sync(bridge, h);


		// Sincronitzar factures si volem sino no
		if (bFacts)
			if (!Thread.currentThread().isInterrupted())
				facturesOK = new FacturaDAO(this).sync(bridge,h,parametres.getId());


		// Sincronitzar clients si volem sino no; tambe es tornen a sincronitzar les factures
		if (bClis){
			// Once the thread is interrupted, every later step is skipped, and each step checks
			// this on its own.
			if (!Thread.currentThread().isInterrupted())
				cliesOK = new ClientDAO(this).sync(bridge,h, parametres.getId());


			if (!Thread.currentThread().isInterrupted())
				formapagOK = new FormaPagDAO(this).sync(bridge,h);

			// Invoices are fetched again after clients and payment methods. If bFacts was also
			// set, this second result replaces facturesOK.
			if (!Thread.currentThread().isInterrupted())
				facturesOK = new FacturaDAO(this).sync(bridge,h,parametres.getId());
		}


		// Sincronitzar articles si volem sino no
		if (bArts){
			if (!Thread.currentThread().isInterrupted())
				familiaOK = new FamiliaDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				grupsOK = new GrupDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				subgrupsOK = new SubgrupDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				mesuresOK = new MesuraDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				observacionsOK = new ObservacioDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				articlesOK = new ArticleDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				tarifaEspecialOK = new ExcepcionsTarifaDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				detallTarifaEspecialOK = new DetallExcepcionsTarifaDAO(this).sync(bridge,h);

			if (!Thread.currentThread().isInterrupted())
				escalatTarifaEspecialOK = new EscalatExcepcionsTarifaDAO(this).sync(bridge,h);
		}



		// Fin de la sincronització
		sendMessage(h, 0, "");
		// These two messages are sent even when the thread was interrupted. The arg1 2 result
		// message below is sent only when it was not.
		sendMessage(h, 1, 0);

		// Result messages carry either a string resource id (an Integer) or a ready String in obj,
		// so the handler has to accept both.
		if (!Thread.currentThread().isInterrupted())
			if (usuarisOK&&terminalsOK&&puntsVendaOK&&paramsPrigestOK&&ivaOK&&intercanviOK&&cobramentOK&&cliesOK&&formapagOK
					&&familiaOK&&grupsOK&&subgrupsOK&&mesuresOK&&observacionsOK&&articlesOK&&tarifaEspecialOK
					&&detallTarifaEspecialOK&&escalatTarifaEspecialOK&&facturesOK) 	sendMessage(h, 2, R.string.sincronitzaci_correcta);
			else {
				String str = context.getString(R.string.error_en_);
				if (!usuarisOK)				str+=context.getText(R.string.usuaris)+" ";
				if (!terminalsOK)			str+=context.getText(R.string.terminals)+" ";
				if (!puntsVendaOK)			str+=context.getText(R.string.puntsvenda)+" ";
				if (!paramsPrigestOK)		str+=context.getText(R.string.paramsPrigest)+" ";
				if (!ivaOK)					str+=context.getString(R.string.tipus_iva)+" ";
				if (!intercanviOK)			str+=context.getText(R.string.expedicio)+" ";
				if (!cobramentOK)			str+=context.getText(R.string.cobraments)+" ";
				if (!cliesOK)				str+=context.getText(R.string.clients)+" ";
				if (!formapagOK)			str+=context.getText(R.string.formes_de_pagament)+" ";
				if (!familiaOK)				str+=context.getText(R.string.families)+" ";
				if (!grupsOK)				str+=context.getText(R.string.grups)+" ";
				if (!subgrupsOK)			str+=context.getText(R.string.subgrups)+" ";
				if (!mesuresOK)				str+=context.getText(R.string.mesures)+" ";
				if (!observacionsOK)		str+=context.getText(R.string.observacions)+" ";
				if (!articlesOK)			str+=context.getText(R.string.articles)+" ";
				if (!tarifaEspecialOK)		str+=context.getText(R.string.excepcions_tarifa)+" ";
				if (!detallTarifaEspecialOK)	str+=context.getText(R.string.detall_excepcions_tarifa)+" ";
				if (!escalatTarifaEspecialOK)	str+=context.getText(R.string.escalat_excepcions_tarifa)+" ";


				if (!facturesOK)			str+=context.getText(R.string.factures_pendents)+" ";

				sendMessage(h, 2, str);
			}

	}

	/**Enviem un missatge
	 * @param h
	 * @param arg
	 * @param obj
	 */
	private void sendMessage(Handler h, int arg, Object obj) {
		// arg1 tells the handler what the message is: 2 for the final result text, with 0 and 1
		// sent at the end of a full sync.
		Message msg = new Message();
		msg.arg1 = arg;
		msg.obj=obj;
		h.sendMessage(msg);

	}


}
