/*
 * Reads and writes the SQLite table Albarans, where each row is one albarà line carrying its
 * albarà header, invoice key, client order and change flags, and recreates the CapFras invoice
 * header table. Queries turn rows into Albara objects through Albara.populate, or into Estoc
 * objects from grouped sums. Writes are wrapped in non-exclusive transactions that roll back on
 * failure. Rows with ESTOCRESERVA='S' hold reserved stock per article, are kept apart from
 * delivery lines by most queries, and are rewritten by recalculEstocReserva. sync fills the table
 * from a remote query through MyBridge, reports to an optional Handler, then syncs invoice
 * headers.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbaraDAO {

    /**
     * Source of the readable and writable SQLiteDatabase used by every method. The helper
     * AlbaraDAO instances created inside this class are built on this same object, so they work on
     * the same database.
     */
    private DAO dao;

    /**
     * Codes placed in Message.arg1 by sendMessage. With NAME, obj holds the table name being
     * synced. With ERROR, it holds an exception message. With END, it holds an empty string once a
     * sync has finished.
     */
    final public static int NAME = 0;
    final public static int ERROR = 3;
    final public static int END = 4;

    public AlbaraDAO(DAO dao) {
        this.dao = dao;
    }

    /*
    *   Consulta un albarà
    *   @param albaalbara:Integer
    *   @return Albara: Albarà trobat o null si no n'hi ha cap
    */
    public Albara find(Integer albaalbara){
        // Looks up by albarà number only. An albarà with several lines matches several rows, and
        // only the first row the cursor returns becomes the result. Deleted and reserve rows are
        // not filtered out. A null argument throws NullPointerException at toString before any
        // query runs.
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Albarans WHERE ALBAALBARA = ?",
                new String[] { albaalbara.toString() } );
        cursor.moveToFirst();
        Albara albara = null;
        if (!cursor.isAfterLast()) {
            albara = new Albara();
            albara.populate(cursor);
        }
        cursor.close();
        return albara;
    }

    /*
    *   Consulta l'albarà especial per a les reserves
    *   @return Albara: Albarà trobat o null si no n'hi ha cap
    */
    public Albara findAlbaraReserva(){
        // Takes the first reserve row of any article. recalculEstocReserva uses it only to copy
        // header fields (albarà, channel, diari, year, client, date) when it has to add a reserve
        // line for a different article.
        Albara albara = null;
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Albarans WHERE ESTOCRESERVA = 'S'",
                null );
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            albara = new Albara();
            albara.populate(cursor);
        }
        cursor.close();
        return albara;
    }

    /*
    *   Crea una llista amb tots els albarans
    *   @return List<Albara>: Una llista amb els albarans
    */
    public List<Albara> list() {

        //Obtenim totes les albarans en una List<>
        List<Albara> albarans = new ArrayList<Albara>();

        // Returns one Albara per row, so an albarà with several lines appears several times.
        // Reserve rows are excluded, but rows with ESBORRAT=1 are included, unlike the other list
        // queries.
        SQLiteDatabase db = dao.getReadableDatabase();

        //Consulta SQL
        String sSQL = "SELECT * FROM Albarans WHERE ESTOCRESERVA = 'N'";

        Cursor cursor = db.rawQuery(sSQL,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Albara albara = new Albara();

            //Omplim les dades de l'albarà
            albara.populate(cursor);

            albarans.add(albara);

            //Nota: encara que no la utilitzem, es important
            //pasar al seguent registre perquè el mcursor
            //sigui capaç d'ecabessar amb el registre seguent
            cursor.moveToNext();
        }

        cursor.close();

        //Retornem la llista
        return albarans;
    }

    /*
    *   Crea una llista amb tots els articles reservats
    *   @return List<Estoc>: Una llista amb els articles reservats
    */
    public List<Estoc> estocReserva() {

        // Builds one Estoc per article from the non-deleted reserve rows. TOTAL sums
        // QUANTITATINICIAL of every row, while ENTREGAT sums DEALQUANTITAT only from rows with
        // ENTREGAT=1. Because of the LEFT JOIN, an article missing from Articles still appears,
        // with a null description that SQLite sorts first.
        List<Estoc> estocs = new ArrayList<Estoc>();

        SQLiteDatabase db = dao.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT DEALARTICLE, A.descripcio, SUM(QUANTITATINICIAL) AS TOTAL, " +
                "         SUM(CASE WHEN ENTREGAT=1 THEN DEALQUANTITAT ELSE 0 END) AS ENTREGAT " +
                "         FROM Albarans " +
                "         LEFT JOIN Articles A ON codiArticle=DEALARTICLE" +
                "        WHERE ESTOCRESERVA = 'S' " +
                "         AND ESBORRAT = 0" +
                "        GROUP BY DEALARTICLE " +
                "        ORDER BY A.descripcio ",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Estoc estoc = new Estoc();

            //Omplim les dades de l'article
            estoc.setCodiArticle(cursor.getString(0));
            // Columns are read by position, so the four select expressions must stay in this
            // order: article code, description, TOTAL, ENTREGAT.
            estoc.setDescripcio(cursor.getString(1));
            estoc.setCargado( new BigDecimal(cursor.getFloat(2)));
            estoc.setEntregado( new BigDecimal(cursor.getFloat(3)));
            estoc.setEstoc( estoc.getCargado().subtract(estoc.getEntregado()));

            estocs.add(estoc);

            //Nota: encara que no la utilitzem, es important
            //pasar al seguent registre perquè el mcursor
            //sigui capaç d'ecabessar amb el registre seguent
            cursor.moveToNext();
        }

        cursor.close();

        return estocs;
    }

    /*
        *   Crea una llista amb l'estoc d'articles de repartiment
        *   @return List<Estoc>: Una llista amb els articles de repartiment
        */
    public List<Estoc> estocRepartiment() {

        // Same computation as estocReserva, but over delivery rows (ESTOCRESERVA='N'). The three
        // stock methods differ only in their WHERE and CASE conditions and share the positional
        // reads and the subtraction below.
        List<Estoc> estocs = new ArrayList<Estoc>();

        SQLiteDatabase db = dao.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT DEALARTICLE, A.descripcio, SUM(QUANTITATINICIAL) AS TOTAL, " +
                "         SUM(CASE WHEN ENTREGAT=1 THEN DEALQUANTITAT ELSE 0 END) AS ENTREGAT " +
                "         FROM Albarans " +
                "         LEFT JOIN Articles A ON codiArticle=DEALARTICLE" +
                "        WHERE ESTOCRESERVA = 'N' " +
                "         AND ESBORRAT = 0" +
                "        GROUP BY DEALARTICLE " +
                "        ORDER BY A.descripcio ",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Estoc estoc = new Estoc();

            //Omplim les dades de l'article
            estoc.setCodiArticle(cursor.getString(0));
            estoc.setDescripcio(cursor.getString(1));
            estoc.setCargado( new BigDecimal(cursor.getFloat(2)));
            estoc.setEntregado( new BigDecimal(cursor.getFloat(3)));
            // Remaining stock is loaded minus delivered. Example: two lines of an article with
            // QUANTITATINICIAL 10 and 5, where only the first is delivered with DEALQUANTITAT 4,
            // give TOTAL 15, ENTREGAT 4 and an estoc of 11.
            estoc.setEstoc( estoc.getCargado().subtract(estoc.getEntregado()));

            estocs.add(estoc);

            //Nota: encara que no la utilitzem, es important
            //pasar al seguent registre perquè el mcursor
            //sigui capaç d'ecabessar amb el registre seguent
            cursor.moveToNext();
        }

        cursor.close();

        return estocs;
    }

    /*
    *   Crea una llista amb tots els articles amb reserves i amb repartiment
    *   @return List<Estoc>: Una llista amb els articles
    */
    public List<Estoc> estocTotal() {

        // TOTAL sums every non-deleted row, reserve and delivery alike, so reserve rows add
        // whatever QUANTITATINICIAL they hold. The delivered figure counts only delivery rows with
        // ENTREGAT=1, so reserve rows written with ENTREGAT set do not enter it.
        List<Estoc> estocs = new ArrayList<Estoc>();

        SQLiteDatabase db = dao.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT DEALARTICLE, A.descripcio, SUM(QUANTITATINICIAL) AS TOTAL, " +
                "         SUM(CASE WHEN ENTREGAT=1 AND ESTOCRESERVA='N' THEN DEALQUANTITAT ELSE 0 END) AS ENTREGAT " +
                "         FROM Albarans " +
                "         LEFT JOIN Articles A ON codiArticle=DEALARTICLE" +
                "        WHERE ESBORRAT=0" +
                "        GROUP BY DEALARTICLE " +
                "        ORDER BY A.descripcio ",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Estoc estoc = new Estoc();

            //Omplim les dades de l'article
            estoc.setCodiArticle(cursor.getString(0));
            estoc.setDescripcio(cursor.getString(1));
            estoc.setCargado( new BigDecimal(cursor.getFloat(2)));
            estoc.setEntregado( new BigDecimal(cursor.getFloat(3)));
            estoc.setEstoc( estoc.getCargado().subtract(estoc.getEntregado()));

            estocs.add(estoc);

            //Nota: encara que no la utilitzem, es important
            //pasar al seguent registre perquè el mcursor
            //sigui capaç d'ecabessar amb el registre seguent
            cursor.moveToNext();
        }

        cursor.close();

        return estocs;
    }

    /*
    *   Crea una llista amb els albarants d'una factura
    *   @return List<Albarans>: Una llista amb els albarans trobats
    */
    public List<Albara> listFactura(Integer fact_factura, Integer canal, Integer fact_any, Integer fact_diari) {

        //Obtenim totes les albarans en una List<>
        List<Albara> albarans = new ArrayList<Albara>();

        // Returns every non-deleted line whose four invoice key columns equal the arguments, in
        // albarà number order. The Integer values are written straight into the SQL text. A null
        // argument becomes the word null, and that comparison matches no row, giving an empty
        // list.
        SQLiteDatabase db = dao.getReadableDatabase();

        //Consulta SQL
        String sSQL = "SELECT * FROM Albarans " +
                " WHERE FACTFACTURA=" + fact_factura +
                "   AND FACTCANAL=" + canal +
                "   AND FACTANY=" + fact_any +
                "   AND FACTDIARI=" + fact_diari +
                "   AND ESBORRAT=0 " +
                " ORDER BY ALBAALBARA";

        Cursor cursor = db.rawQuery(sSQL,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Albara albara = new Albara();

            //Omplim les dades de l'albarà
            albara.populate(cursor);

            albarans.add(albara);

            //Nota: encara que no la utilitzem, es important
            //pasar al seguent registre perquè el mcursor
            //sigui capaç d'ecabessar amb el registre seguent
            cursor.moveToNext();
        }

        cursor.close();

        //Retornem la llista
        return albarans;
    }

    /*
    *   Crea una llista amb les factures que tenim guardades amb un albaran associat
    *   @return List<Albara>: Una llista amb les factures
    */
    public List<Albara> listFactures() {
        // Returns one row per distinct invoice key among rows with a non-null FACTFACTURA. With
        // SELECT * and GROUP BY, SQLite fills the other columns from one row of each group, so
        // only the four FACT key fields are common to the whole group. Deleted and reserve rows
        // are included. sync uses this list to pick the invoice headers to fetch.
        List<Albara> albarans = new ArrayList<Albara>();
        SQLiteDatabase db = dao.getReadableDatabase();
        String sSQL = "SELECT * FROM Albarans " +
                "WHERE FACTFACTURA NOT NULL " +
                "GROUP BY FACTFACTURA, FACTCANAL, FACTANY, FACTDIARI";
        Cursor cursor = db.rawQuery(sSQL,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Albara albara = new Albara();
            //Omplim les dades de l'albarà
            albara.populate(cursor);
            albarans.add(albara);
            //Nota: encara que no la utilitzem, es important
            //pasar al seguent registre perquè el mcursor
            //sigui capaç d'ecabessar amb el registre seguent
            cursor.moveToNext();
        }
        cursor.close();
        //Retornem la llista
        return albarans;
    }

    /*
    *   Retorna una llista dels clients amb albarans
    *   @param onlyPending: true -> només albarans pendents d'entregar
    *                       false -> albarans pendents i entregats
    *   @return List<Albarans>: Una llista amb els albarans
    */
    public List<Albara> listClients(boolean onlyPending) {

        //Obtenim totes les albarans en una List<>
        List<Albara> albarans = new ArrayList<Albara>();

        // Returns one Albara per client among non-deleted delivery rows, ordered by CLIEORDRE. Its
        // columns other than the client come from one row of that client's group.
        SQLiteDatabase db = dao.getReadableDatabase();

        Albara albara;

        //Consulta SQL
        String sSQL = "SELECT *, SUM(CASE ENTREGAT WHEN 0 THEN 1 ELSE 0 END) AS PENDENTS" +
                " FROM Albarans WHERE ESTOCRESERVA='N' AND ESBORRAT = 0" +
                ((onlyPending) ? " AND ENTREGAT=0" : "") +
                " GROUP BY ALBACLIENT ORDER BY CLIEORDRE";

        Cursor cursor = db.rawQuery( sSQL,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
                albara = new Albara();
                albara.populate(cursor);
                // PENDENTS counts the group's rows with ENTREGAT=0, and the client counts as
                // delivered only when that count is zero. Example: three lines with one
                // undelivered give PENDENTS 1 and entregat false. With onlyPending the WHERE keeps
                // only undelivered rows, so every returned client has entregat false.
                albara.setEntregat(( cursor.getInt( cursor.getColumnIndex("PENDENTS")) == 0));
                albarans.add(albara);

            cursor.moveToNext();
        }

        cursor.close();

        //Retornem la llista
        return albarans;
    }

    /*
    *   Retorna els albarans d'un client
    *   @return List<Albara>: Una llista amb els albarans trobats
    */
    public List<Albara> listAlbarans(Integer albaclient, boolean onlyPending) {

        Albara albara;

        //Obtenim totes les albarans en una List<>
        List<Albara> albarans = new ArrayList<Albara>();

        // Uses the same grouping as listClients, but per albarà number within one client, with the
        // client bound as a parameter. The entregat flag set below is true only when no
        // non-deleted line of that albarà is pending. With onlyPending it is false on every
        // result.
        SQLiteDatabase db = dao.getReadableDatabase();

        String sSQL = "SELECT *, SUM(CASE ENTREGAT WHEN 0 THEN 1 ELSE 0 END) AS PENDENTS " +
                "FROM Albarans WHERE ESBORRAT = 0 AND ALBACLIENT" +
                ((onlyPending) ? "=? AND ENTREGAT=0" : "=?") + " " +
                "GROUP BY ALBAALBARA ORDER BY CLIEORDRE";

        Cursor cursor = db.rawQuery( sSQL,new String[] { albaclient.toString() } );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            albara = new Albara();

            //Omplim les dades de l'albarà
            albara.populate(cursor);
            albara.setEntregat(( cursor.getInt( cursor.getColumnIndex("PENDENTS")) == 0));

            albarans.add(albara);

            cursor.moveToNext();
        }

        cursor.close();

        //Retornem la llista
        return albarans;
    }

    /*
    *   Comprova si hi ha algún albarà que s'hagi modificat
    *   @return true: Hi ha algún albarà modificat
    */
    public boolean albaransModificats() {

        int count = 0;
        // Returns true once any row, reserve rows included, is deleted, new, has a changed
        // quantity or is delivered. COUNT(*) without GROUP BY yields exactly one row, so the
        // isAfterLast test only guards the read.
        SQLiteDatabase db = dao.getReadableDatabase();
        String sSQL = "SELECT COUNT(*) AS num FROM Albarans " +
                "WHERE ESBORRAT = 1 OR NOVALINIA = 1 OR QUANTITATCANVIADA = 1 OR ENTREGAT = 1";

        Cursor cursor = db.rawQuery( sSQL,null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) count = cursor.getInt( cursor.getColumnIndex("num"));
        cursor.close();

        return (count > 0);
    }

    /*
    *   Mostra els albarans que tenen el mateix número d'albarà
    *   @param albaalbara:Integer
    *   @param onlyPending
    *   @return List<Albara>: Una llista amb els albarans trobats
    */
    public List<Albara> listAlbara (Integer albaalbara, boolean onlyPending) {

        //Obtenim totes les albarans en una List<>
        List<Albara> albarans = new ArrayList<Albara>();

        // Returns all non-deleted lines of one albarà number, ungrouped. totalAlbara calls this
        // with onlyPending false, so its sum covers delivered and pending lines.
        SQLiteDatabase db = dao.getReadableDatabase();

        String sSQL = "SELECT * FROM Albarans WHERE ESBORRAT = 0 AND ALBAALBARA" +
                ((onlyPending) ? "=? AND ENTREGAT=0" : "=?") + " ORDER BY CLIEORDRE";

        Cursor cursor = db.rawQuery( sSQL,new String[] { albaalbara.toString() });

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Albara albara = new Albara();
            //Omplim les dades de l'albarà
            albara.populate(cursor);
            albarans.add(albara);
            cursor.moveToNext();
        }
        cursor.close();

        //Retornem la llista
        return albarans;
    }

    /*
    *   Guarda un nou albarà a la base de dades
    *   @param albara:Albara
    */

    public void persist(Albara albara) {
        // Inserts the Albara's content values. On a clash with a unique column, CONFLICT_REPLACE
        // deletes the old row and inserts this one. In the schema built by neteja and sync the
        // only such column is ID, so replacement happens only if the content values carry an
        // existing ID.
        SQLiteDatabase db = this.dao.getWritableDatabase();

        try{
            db.beginTransactionNonExclusive();
            //Insertamos el registro uniendo todos los datos en cv
            db.insertWithOnConflict("Albarans",
                    null, albara.getContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Every failure, including one thrown by getContentValues, ends here and the caller
            // gets no signal. setTransactionSuccessful was skipped, so endTransaction rolls back.
            // An exception with a null message is not logged at all. The other write methods
            // behave the same way.
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }finally{
            db.endTransaction();
        }

    }

    /*
    *   Actualitza un albarà a la base de dades
    *   @param albara:Albara
    */
    public void update(Albara albara) {
        // Matches on DEALDETALL rather than ID, so every row sharing that line number receives the
        // same content values. A null DealDetall throws inside the try, and nothing is written.
        SQLiteDatabase db = this.dao.getWritableDatabase();

        try{
            db.beginTransactionNonExclusive();
            db.update("Albarans",
                    albara.getContentValues(),
                    "DEALDETALL=?",
                    new String[] { albara.getDealDetall().toString()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }finally{
            db.endTransaction();
        }
    }

    /**
     * Works like update but is keyed on the autoincrement ID, so at most one row changes.
     * recalculEstocReserva uses this to rewrite the existing reserve row of an article.
     */
    public void updateId(Albara albara) {
        SQLiteDatabase db = this.dao.getWritableDatabase();

        try{
            db.beginTransactionNonExclusive();
            db.update("Albarans",
                    albara.getContentValues(),
                    "ID=?",
                    new String[] { albara.getId().toString()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }finally{
            db.endTransaction();
        }
    }

    /*
    *   Entrega/desentrega els albarans d'un client
    *   @param albara:Albara
    */
    public void entregarClient(Albara albara, boolean entregar) {
        // Sets ENTREGAT on every row of the client, without filtering on ESBORRAT or ESTOCRESERVA.
        // Android binds the Boolean as the integer 1 or 0, which the ENTREGAT=0 and ENTREGAT=1
        // tests elsewhere rely on.
        SQLiteDatabase db = this.dao.getWritableDatabase();

        try{
            db.beginTransactionNonExclusive();

            ContentValues cv = new ContentValues();
            cv.put("ENTREGAT",entregar);

            db.update("Albarans",
                    cv,
                    "ALBACLIENT=?",
                    new String[]{albara.getAlbaClient().toString()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }finally{
            db.endTransaction();
        }
    }

    public void entregarAlbara(Albara albara, boolean entregar) {
        // Runs the same update keyed on the albarà number, so all lines of that albarà change
        // together, deleted lines included.
        SQLiteDatabase db = this.dao.getWritableDatabase();

        try{
            db.beginTransactionNonExclusive();

            ContentValues cv = new ContentValues();
            cv.put("ENTREGAT",entregar);

            db.update("Albarans",
                    cv,
                    "ALBAALBARA=?",
                    new String[]{albara.getAlbaAlbara().toString()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }finally{
            db.endTransaction();
        }
    }

    /*
    *   Marca un albarà com a esborrat
    *   @param albara:Albara
    */
    public void delete(Albara albara) {
        // Soft delete: every line with the albarà number gets ESBORRAT=1 and stays in the table.
        // The list and stock queries skip it, albaransModificats reports it, and
        // recalculEstocReserva treats its whole initial quantity as returned.
        SQLiteDatabase db = this.dao.getWritableDatabase();

        try{
            db.beginTransactionNonExclusive();

            // The number is concatenated into the SQL. A null number produces ALBAALBARA = null,
            // which matches no row, and the empty update still commits.
            db.execSQL("UPDATE Albarans SET ESBORRAT = 1 WHERE ALBAALBARA = " + albara.getAlbaAlbara());

            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }finally{
            db.endTransaction();
        }
    }

    /*
    *   Recalcula el estoc reservat d'un article
    *   @param sDealArticle:String
    */
    public void recalculEstocReserva(String sDealArticle) {
        // Works out how much of one article has come back from delivery lines. It stores that
        // amount, negated, as DEALQUANTITAT of the article's reserve row, creating the row if it
        // is absent.
        SQLiteDatabase db = this.dao.getReadableDatabase();

        // Calculem l'estoc a repartir
        Cursor cursor = db.rawQuery(
                "SELECT SUM(QUANTITATINICIAL - CASE WHEN ESBORRAT=1 THEN 0 ELSE DEALQUANTITAT END) AS R " +
                "         FROM Albarans " +
                "         WHERE ESTOCRESERVA='N' " +
                "          AND DEALARTICLE=?",new String[] { sDealArticle });
        cursor.moveToFirst();
        // For each delivery row of the article, R adds the initial quantity minus the current
        // quantity, or the whole initial quantity if the row is deleted. Example: a line loaded
        // with 10 and changed to 7 gives 3, and a deleted line loaded with 5 gives 5. So R = 8,
        // and the reserve row gets -8.
        double reserva = 0.0D;
        if (!cursor.isAfterLast()) {
            reserva = cursor.getDouble(cursor.getColumnIndex("R"));
        }
        // Nothing below runs when R is zero, so an existing reserve row for the article keeps the
        // quantity it already had.
        cursor.close();


        // Ajustem el stoc reservat
        if (reserva != 0D) {
            //albara amb la reserva de l'article
            Albara albaraReserva = null;

            //Consulta SQL
            String sSQL = "SELECT * FROM Albarans " +
                    "WHERE DEALARTICLE = ? " +
                    "AND ESTOCRESERVA = 'S'";

            // Looks for the reserve row of this article specifically. If several exist, only the
            // first one the cursor returns is updated.
            Cursor cursorAlbaraReserva = db.rawQuery(sSQL,new String[] { sDealArticle});

            cursorAlbaraReserva.moveToFirst();

            if (!cursorAlbaraReserva.isAfterLast()) {

                albaraReserva = new Albara();
                //Omplim les dades de l'albarà
                albaraReserva.populate(cursorAlbaraReserva);
            }
            cursorAlbaraReserva.close();

            //SI TROBEM LA RESERVA {l'actualitzem} ELSE {la creem}
            if(albaraReserva != null){

                // The existing row gets the new negated quantity and is marked delivered and
                // changed, which makes albaransModificats report it.
                albaraReserva.setDealQuantitat(new BigDecimal(- reserva));
                albaraReserva.setEntregat(true);
                albaraReserva.setQuantitatCanviada(true);
                this.updateId(albaraReserva);

            }else{
                // With no reserve row for this article, the new line borrows the header of any
                // other reserve row, so it joins that reserve albarà. If there is none, header
                // numbers are set to zero and the date to an empty string.
                Albara albaraPerSobreescrire = this.findAlbaraReserva();

                // If the Albara doesn't exist, create a new one
                Albara albara = new Albara();

                //Copiem els atributs de l'albarà trobat
                if(albaraPerSobreescrire != null){
                    albara.setAlbaAlbara(albaraPerSobreescrire.getAlbaAlbara());
                    albara.setAlbaCanal(albaraPerSobreescrire.getAlbaCanal());
                    albara.setAlbaDiari(albaraPerSobreescrire.getAlbaDiari());
                    albara.setAlbarAny(albaraPerSobreescrire.getAlbarAny());
                    albara.setAlbaClient(albaraPerSobreescrire.getAlbaClient());
                    albara.setAlbaData(albaraPerSobreescrire.getAlbaData());
                }else{
                    albara.setAlbaAlbara(0);
                    albara.setAlbaCanal(0);
                    albara.setAlbaDiari(0);
                    albara.setAlbarAny(0);
                    albara.setAlbaClient(0);
                    albara.setAlbaData("");
                }
                albara.setAlbaDtec(BigDecimal.ZERO);
                albara.setAlbaDtepp(BigDecimal.ZERO);

                albara.setFactFactura(0);
                albara.setFactCanal(0);
                albara.setFactAny(0);
                albara.setFactDiari(0);

                albara.setClieOrdre(0);

                albara.setDealDetall(0);
                // Apart from the article and the negated quantity R, the line, price, discount and
                // amount fields are set to zero.
                albara.setDealArticle(sDealArticle);
                albara.setDealQuantitat(new BigDecimal(- reserva));
                albara.setDealPreuVenda(BigDecimal.ZERO);
                albara.setDealPreuIvaInclos(BigDecimal.ZERO);
                albara.setDealDtec(BigDecimal.ZERO);
                albara.setDealImport(BigDecimal.ZERO);
                albara.setDealImportIvaInclos(BigDecimal.ZERO);
                albara.setDealOrdrenacio(9999);

                // These flags mark the row as a new, changed, delivered reserve line. ESTOCRESERVA
                // 'S' keeps it out of the delivery lists and estocRepartiment, while NOVALINIA
                // makes albaransModificats return true.
                albara.setEntregat(true);
                albara.setEsborrat(false);
                albara.setNovaLinia(true);
                albara.setQuantitatCanviada(true);
                albara.setEstocReserva("S");

                AlbaraDAO albaraDAO = new AlbaraDAO(dao);
                // persist runs the insert in its own transaction. This helper shares dao, so the
                // effect is the same as calling this.persist.
                albaraDAO.persist(albara);

            }
        }
    }

    /*
    *   Buida les taules d'albarans i de capçaleres de factura
    */
    public void neteja() {
        // Drops and recreates Albarans and CapFras inside one transaction. SQLite DDL is
        // transactional, so if any DROP fails, for example because the table does not exist, all
        // four statements roll back. These column lists must stay identical to the CREATE
        // statements in sync.
        SQLiteDatabase db = this.dao.getWritableDatabase();

        try{
            db.beginTransactionNonExclusive();

            db.execSQL("DROP TABLE Albarans");
            // ESTOCRESERVA is declared INTEGER but holds 'S' or 'N'. Under SQLite type affinity,
            // text that does not look like a number stays text, so the string comparisons in the
            // queries still match.
            db.execSQL( "CREATE TABLE Albarans(" +
                    "ID                      INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ALBAALBARA              INTEGER, " +
                    "ALBACANAL               INTEGER, " +
                    "ALBADIARI               INTEGER, " +
                    "ALBARANY                INTEGER, " +
                    "ALBACLIENT              INTEGER, " +
                    "ALBADATA                TEXT   , " +
                    "ALBADTEC                DECIMAL, " +
                    "ALBADTEPP               DECIMAL, " +
                    "FACTFACTURA             INTEGER, " +
                    "FACTCANAL               INTEGER, " +
                    "FACTANY                 INTEGER, " +
                    "FACTDIARI               INTEGER, " +
                    "CLIEORDRE               INTEGER, " +
                    "DEALDETALL              INTEGER, " +
                    "DEALARTICLE             TEXT   , " +
                    "DEALQUANTITAT           DECIMAL, " +
                    "DEALPREUVENDA           DECIMAL, " +
                    "DEALDTEC                DECIMAL, " +
                    "DEALIMPORT              DECIMAL, " +
                    "DEALPREUIVAINCLOS       DECIMAL, " +
                    "DEALIMPORTIVAINCLOS     DECIMAL, " +
                    "DEALORDRENACIO          INTEGER, " +
                    "DEALTIPUSIVA            INTEGER, " +
                    "ENTREGAT                INTEGER, " +
                    "ESBORRAT                INTEGER, " +
                    "NOVALINIA               INTEGER, " +
                    "QUANTITATCANVIADA       INTEGER, " +
                    "PREUCANVIAT             INTEGER, " +
                    "ESTOCRESERVA            INTEGER, " +
                    "QUANTITATINICIAL        DECIMAL) " );

            //CAPCALERA DE FACTURES
            db.execSQL("DROP TABLE CapFras");

            db.execSQL( "CREATE TABLE CapFras(" +
                    "FACTFACTURA         INTEGER, " +
                    "FACTCANAL           INTEGER, " +
                    "FACTANY             INTEGER, " +
                    "FACTDIARI           INTEGER, " +
                    "FACTIDIOMA          TEXT   , " +
                    "FACTTESTIVA         TEXT   , " +
                    "FACTTESTRECARREC    TEXT   , " +
                    "FACTPIVA1           DECIMAL, " +
                    "FACTPIVA2           DECIMAL, " +
                    "FACTPIVA3           DECIMAL, " +
                    "FACTPREC1           DECIMAL, " +
                    "FACTPREC2           DECIMAL, " +
                    "FACTPREC3           DECIMAL, " +
                    "FACTBRUT1           DECIMAL, " +
                    "FACTBRUT2           DECIMAL, " +
                    "FACTBRUT3           DECIMAL, " +
                    "FACTBRUTEXEMPTA     DECIMAL, " +
                    "FACTDTEC            DECIMAL, " +
                    "FACTIMPORTDTEC      DECIMAL, " +
                    "FACTDTEPP           DECIMAL, " +
                    "FACTIMPORTDTEPP     DECIMAL, " +
                    "FACTIMPORTRETENCIO  DECIMAL, " +
                    "FACTBASE1           DECIMAL, " +
                    "FACTBASE2           DECIMAL, " +
                    "FACTBASE3           DECIMAL, " +
                    "FACTBASERETENCIO    DECIMAL, " +
                    "FACTBASEEXEMPTA     DECIMAL, " +
                    "FACTTIPUSIVAPORTS   INTEGER, " +
                    "FACTPORTS           DECIMAL, " +         //imports de portes
                    "FACTIMPORTIVA1      DECIMAL, " +
                    "FACTIMPORTIVA2      DECIMAL, " +
                    "FACTIMPORTIVA3      DECIMAL, " +
                    "FACTIMPORTRECARREC1 DECIMAL, " +
                    "FACTIMPORTRECARREC2 DECIMAL, " +
                    "FACTIMPORTRECARREC3 DECIMAL, " +
                    "FACTTOTAL           DECIMAL, " +
                    "FACTENTREGAACOMPTE  DECIMAL, " +
                    "FACTDATA            TEXT)"  );
            // Reached only when both tables were dropped and recreated without error.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }finally{
            db.endTransaction();
        }
    }

    /*
    *   Calcula el total d'un albarà
    *   @param albara:Albara
    *   @return BigDecimal:total
    */
    public BigDecimal totalAlbara(Albara albara) {

        List<Albara> albarans;

        // Sums DEALIMPORTIVAINCLOS over every non-deleted line with the same albarà number,
        // delivered or not. It then subtracts the albarà discount, reading ALBADTEC from the
        // Albara passed in rather than from the listed rows.
        AlbaraDAO albaraDAO = new AlbaraDAO(dao);

        albarans = albaraDAO.listAlbara(albara.getAlbaAlbara(), false);

        BigDecimal total = BigDecimal.ZERO;

        for (Albara albaraFor : albarans) {
            total = total.add(albaraFor.getDealImportIvaInclos());
        }


        // The percentage is divided by 100, the discount amount is passed to Utils.round with 2
        // and subtracted, and the difference is rounded again. Example: lines of 60.00 and 40.00
        // sum to 100.00; ALBADTEC 5 gives 0.05, a discount of 5.00 and a total of 95.00. Division
        // by 100 always terminates, so divide without a scale cannot throw here.
        total = Utils.round(total.subtract(Utils.round(total.multiply(albara.getAlbaDtec().divide(new BigDecimal("100"))),2)),2);

        return total;

    }

    /**
     * Imports one Albarans row per remote detail line for the given expedition, date and the
     * representative id from Parametres, then fetches the invoice header for each invoice key.
     * Returns true only when the remote query ran and every row was committed. With neteja, both
     * tables are dropped and recreated inside the same transaction; otherwise rows are added to
     * the existing ones.
     */
    public boolean sync(MyBridge mBr, Handler handler, Integer expedicio, String data, boolean neteja, boolean finalitza) {
        // dd/MM/yyyy -> yyyy-MM-dd
        String dataTime = data.substring(6) + "-" + data.substring(3,5) + "-" + data.substring(0,2);

        // The date conversion above runs outside the try. A data string shorter than six
        // characters throws out of sync without an ERROR message, while a longer malformed one is
        // caught by the pattern check below. NAME is posted before that check, so the listener
        // sees the table name even when the sync fails at once.
        if (handler != null) {
            sendMessage(handler,NAME,"Albarans");
        }

        boolean ok = false;

        try {

            // Confirms the reordered text is four, two and two digits before it goes into the
            // remote SQL. A mismatch reaches the outer catch, which posts ERROR and leaves ok
            // false.
            if (!dataTime.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new IllegalArgumentException("Data incorrecta: " + data);
            }

            StringBuilder sQuery =  new StringBuilder();

            sQuery.append("SELECT ");
            sQuery.append("ALBA_ALBARA, ALBA_CANAL, ALBA_DIARI, ALBA_ANY, ALBA_CLIENT, ALBA_DATA, ALBA_DTEC, ALBA_DTEPP, ");
            sQuery.append("FACT_FACTURA, FACT_CANAL, FACT_ANY, FACT_DIARI, ");
            sQuery.append("FACT_BRUT1, FACT_BRUT2, FACT_BRUT3, FACT_BRUTEXEMPTA, ");
            sQuery.append("FACT_IMPORTDTEC, FACT_IMPORTDTEPP, FACT_IMPORTRETENCIO, ");
            sQuery.append("FACT_BASE1, FACT_BASE2, FACT_BASE3, FACT_BASERETENCIO, FACT_BASEEXEMPTA, ");
            sQuery.append("FACT_PORTS, ");
            sQuery.append("FACT_IMPORTIVA1, FACT_IMPORTIVA2, FACT_IMPORTIVA3, ");
            sQuery.append("FACT_IMPORTRECARREC1, FACT_IMPORTRECARREC2, FACT_IMPORTRECARREC3, ");
            sQuery.append("FACT_TOTAL, FACT_ENTREGAACOMPTE, ");
            sQuery.append("CLIE_ORDREREPARTIMENT, ");
            sQuery.append("DEAL_DETALL, DEAL_ARTICLE, DEAL_QUANTITAT, DEAL_PREUVENDA, DEAL_DTEC, DEAL_IMPORT, DEAL_PREUIVAINCLOS, DEAL_IMPORTIVAINCLOS, DEAL_ORDENACIO, DEAL_TIPUSIVA, ");
            sQuery.append("TIAL_ESTOCRESERVA ");
            sQuery.append("FROM ALBARANS ");
            sQuery.append("LEFT JOIN FACTURES ON FACT_CANAL=ALBA_CANALFACTURA AND FACT_DIARI=ALBA_DIARIFACTURA AND FACT_ANY=ALBA_ANYFACTURA AND FACT_FACTURA=ALBA_FACTURA ");
            sQuery.append("LEFT JOIN CLIENTS ON CLIE_CLIENT=ALBA_CLIENT ");
            sQuery.append("LEFT JOIN DETALLALBARANS ON DEAL_CANAL=ALBA_CANAL AND DEAL_ANY=ALBA_ANY AND DEAL_DIARI=ALBA_DIARI AND DEAL_ALBARA=ALBA_ALBARA ");
            sQuery.append("LEFT JOIN TIPUSALBARANS ON TIAL_TIPUS=ALBA_TIPUSALBARA ");
            sQuery.append("LEFT JOIN RUTESREPRESENTANTS ON CLIE_RUTA=RURE_RUTA ");
            // Keeps only rows with DEAL_LINIABLANC 'N', a non-empty article, ALBA_DIARI 0 and
            // ALBA_ESTAT other than 'H', for this expedition, date and representative's routes.
            // GROUP BY DEAL_DETALL yields one row per detail line even when a join repeats it.
            sQuery.append("WHERE DEAL_LINIABLANC='N' AND DEAL_ARTICLE<>'' AND ALBA_DIARI=0 AND ALBA_ESTAT<>'H' ");
            sQuery.append("AND ALBA_EXPEDICIO= ");
            sQuery.append(expedicio.toString());
            sQuery.append(" AND ALBA_DATA='");
            sQuery.append(dataTime);
            sQuery.append("'   AND RURE_REPRESENTANT= ");
            sQuery.append(Parametres.getInstance().getId());
            sQuery.append(" GROUP BY DEAL_DETALL ");
            // This order decides the sequence in which mBr.next hands rows over, and so the order
            // in which local ID values are assigned.
            sQuery.append("ORDER BY CLIE_ORDREREPARTIMENT, FACT_CANAL, FACT_ANY, FACT_DIARI, FACT_FACTURA, ALBA_ALBARA, ALBA_CANAL, ALBA_DIARI, ALBA_ANY, DEAL_ORDENACIO, DEAL_DETALL");

            mBr.connect();
            // When query returns false, nothing is written, ok stays false and no ERROR message is
            // posted.
            if (mBr.query(sQuery.toString())) {
                SQLiteDatabase db = this.dao.getWritableDatabase();
                // One transaction spans the optional drop and recreate and every insert. A failure
                // partway rolls everything back to the tables as they were before the call,
                // dropped tables included.
                db.beginTransactionNonExclusive();
                try {
                    if (neteja) {

                        // This schema must stay identical to the one in neteja.
                        db.execSQL("DROP TABLE Albarans");
                        db.execSQL( "CREATE TABLE Albarans(" +
                                "ID                      INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "ALBAALBARA              INTEGER, " +
                                "ALBACANAL               INTEGER, " +
                                "ALBADIARI               INTEGER, " +
                                "ALBARANY                INTEGER, " +
                                "ALBACLIENT              INTEGER, " +
                                "ALBADATA                TEXT   , " +
                                "ALBADTEC                DECIMAL, " +
                                "ALBADTEPP               DECIMAL, " +

                                "FACTFACTURA             INTEGER, " +
                                "FACTCANAL               INTEGER, " +
                                "FACTANY                 INTEGER, " +
                                "FACTDIARI               INTEGER, " +

                                "CLIEORDRE               INTEGER, " +

                                "DEALDETALL              INTEGER, " +
                                "DEALARTICLE             TEXT   , " +
                                "DEALQUANTITAT           DECIMAL, " +
                                "DEALPREUVENDA           DECIMAL, " +
                                "DEALDTEC                DECIMAL, " +
                                "DEALIMPORT              DECIMAL, " +
                                "DEALPREUIVAINCLOS       DECIMAL, " +
                                "DEALIMPORTIVAINCLOS     DECIMAL, " +
                                "DEALORDRENACIO          INTEGER, " +
                                "DEALTIPUSIVA            INTEGER, " +

                                "ENTREGAT                INTEGER, " +
                                "ESBORRAT                INTEGER, " +
                                "NOVALINIA               INTEGER, " +
                                "QUANTITATCANVIADA       INTEGER, " +
                                "PREUCANVIAT             INTEGER, " +
                                "ESTOCRESERVA            INTEGER, " +
                                "QUANTITATINICIAL        DECIMAL) " );
                    //FI ALBARANS


                        //CAPCALERA DE FACTURES
                        db.execSQL("DROP TABLE CapFras");

                        db.execSQL( "CREATE TABLE CapFras(" +
                                "FACTFACTURA         INTEGER, " +
                                "FACTCANAL           INTEGER, " +
                                "FACTANY             INTEGER, " +
                                "FACTDIARI           INTEGER, " +
                                "FACTIDIOMA          TEXT   , " +
                                "FACTTESTIVA         TEXT   , " +
                                "FACTTESTRECARREC    TEXT   , " +
                                "FACTPIVA1           DECIMAL, " +
                                "FACTPIVA2           DECIMAL, " +
                                "FACTPIVA3           DECIMAL, " +
                                "FACTPREC1           DECIMAL, " +
                                "FACTPREC2           DECIMAL, " +
                                "FACTPREC3           DECIMAL, " +
                                "FACTBRUT1           DECIMAL, " +
                                "FACTBRUT2           DECIMAL, " +
                                "FACTBRUT3           DECIMAL, " +
                                "FACTBRUTEXEMPTA     DECIMAL, " +
                                "FACTDTEC            DECIMAL, " +
                                "FACTIMPORTDTEC      DECIMAL, " +
                                "FACTDTEPP           DECIMAL, " +
                                "FACTIMPORTDTEPP     DECIMAL, " +
                                "FACTIMPORTRETENCIO  DECIMAL, " +
                                "FACTBASE1           DECIMAL, " +
                                "FACTBASE2           DECIMAL, " +
                                "FACTBASE3           DECIMAL, " +
                                "FACTBASERETENCIO    DECIMAL, " +
                                "FACTBASEEXEMPTA     DECIMAL, " +
                                "FACTTIPUSIVAPORTS   INTEGER, " +
                                "FACTPORTS           DECIMAL, " +          //imports de portes
                                "FACTIMPORTIVA1      DECIMAL, " +
                                "FACTIMPORTIVA2      DECIMAL, " +
                                "FACTIMPORTIVA3      DECIMAL, " +
                                "FACTIMPORTRECARREC1 DECIMAL, " +
                                "FACTIMPORTRECARREC2 DECIMAL, " +
                                "FACTIMPORTRECARREC3 DECIMAL, " +
                                "FACTTOTAL           DECIMAL, " +
                                "FACTENTREGAACOMPTE  DECIMAL, " +
                                "FACTDATA            TEXT)"  );
                    }
                    Albara objecte;
                    JSONObject jObj;
                    //Obtenim el primer resultat del cursor
                    jObj = mBr.next();
                    //Vamos copiando a la BD todos los datos del cursor, uno por uno
                    while (jObj != null) {
                        objecte = new Albara();
                        objecte.populate(jObj);

                        // Without neteja, new rows are added beside those already present. A row
                        // is replaced only on a clash with a unique column, which in this schema
                        // means ID.
                        db.insertWithOnConflict("Albarans", null, objecte.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                        jObj = mBr.next();

                    }
                    db.setTransactionSuccessful();
                    // ok becomes true only after the last insert, once the transaction is marked
                    // successful. If the inner catch runs, ok stays false and endTransaction rolls
                    // back.
                    ok = true;
                } catch ( Exception e) {
                    if (handler != null) {
                        sendMessage(handler, ERROR, e.getMessage());
                    }
                    if (e.getMessage() != null) {
                        Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
                    }
                }finally{
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            // Catches the failed date check and exceptions thrown by mBr.connect or mBr.query.
            if (handler != null) {
                sendMessage(handler, ERROR, e.getMessage());
            }
            if (e.getMessage() != null) Log.e(AlbaraDAO.class.getSimpleName(), e.getMessage());
        }

        //sync factures amb albarà permès
        if(ok){
            // Runs only after a committed import. CapFraDAO.sync is called once for each distinct
            // invoice key now in the table, including keys from rows kept from earlier syncs. It
            // gets no Handler, so it posts no progress, and its result does not change the value
            // returned. mBr is still connected during these calls.
            CapFraDAO capFraDAO = new CapFraDAO(dao);
            List<Albara> albarans = this.listFactures();
            for (Albara albara : albarans) {
                capFraDAO.sync(mBr, null, albara.getFactFactura(), albara.getFactCanal(),
                        albara.getFactAny(), albara.getFactDiari());
            }
        }

        // END is sent only when finalitza is set, so a caller that chains several syncs can leave
        // END to the last one. It follows the invoice headers, so the import is complete when it arrives.
        if(ok && handler!=null && finalitza) {
            sendMessage(handler,END,"");
        }

        // Every path through sync except an exception from the date conversion reaches this line,
        // so the bridge is released on failures too.
        mBr.disconnect();

        return ok;
    }

    private void sendMessage(Handler handler, int codi, Object obj) {
        // arg1 carries the code and obj the payload. Handler.sendMessage queues the message on the
        // Handler's Looper, so the receiver runs on that thread, not on the thread running sync.
        Message message = new Message();
        message.arg1 = codi;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
