/*
 * Turns the locally edited Albara rows into a list of change records and uploads them to a remote
 * table through MyBridge. preparar reads every row from AlbaraDAO and, for each unprocessed row,
 * emits records with action codes ED, EA or EF for deletions and AD, MD or DE for new lines,
 * quantity changes and delivered lines. sync calls preparar, sends each record as one INSERT
 * through MyBridge.update, and reports to an Android Handler with arg1 set to 0 for a name, 1 for
 * a percentage and 2 for an error. AlbaraDAO.neteja runs only after every insert has succeeded.
 */
package com.calrotec.sysven.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.R;
import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Utils;

import java.util.ArrayList;
import java.util.List;

public class IntercanviDAO {

    /**
     * Local database helper passed to every AlbaraDAO this class creates.
     */
    private DAO dao;

    public IntercanviDAO(DAO dao){
        this.dao = dao;
    }

    /**
     * Builds the change list in one pass over all rows. A row can yield several records, because
     * the deletion, new-line, quantity and delivery checks are separate ifs. Rows are marked
     * processed only in this in-memory list, so later rows of the same note or invoice are skipped
     * within the same pass.
     */
    public List<Intercanvi> preparar(){
        List<Intercanvi> mItems = new ArrayList<>();
        List<Albara> mAlbarans = (new AlbaraDAO(dao)).list();
        for(Albara albara : mAlbarans) {
            // Rows already flagged processed produce nothing, including rows flagged by an earlier
            // iteration of this loop.
            if (!albara.isProcessat()) {
                // A deleted row whose invoice number is null or 0 produces no deletion record.
                if (albara.isEsborrat()) {
                    //Si es una factura i no es nou
                    if (albara.getFactFactura() != null && !albara.getFactFactura().equals(0)) {
                        //Mirem si hi ha més línies amb la mateixa factura que encara no s'han esborrat
                        int factures = 0;
                        // Counts rows of the same invoice, keyed by number, year, channel and
                        // journal, that are not deleted. The current row is deleted, so it never
                        // counts itself.
                        for (Albara tmp : mAlbarans) {
                            if (albara.getFactFactura().equals(tmp.getFactFactura()) &&
                                    tmp.getFactAny().equals(albara.getFactAny()) &&
                                    tmp.getFactCanal().equals(albara.getFactCanal()) &&
                                    tmp.getFactDiari().equals(albara.getFactDiari()) &&
                                    tmp.isEsborrat().equals(false)) {
                                factures++;
                            }
                        }
                        // Example: an invoice has lines A and B on one note. If only A is deleted,
                        // both counts are 1 and A yields an ED record for its detail line. If A
                        // and B are both deleted, the invoice count is 0, so A yields one EF
                        // record for the whole invoice, and B is marked processed and skipped.
                        if (factures > 0) {
                            //Si no esta esborrada l'albara mirem si totes les seves lines han estat
                            //esborrades i si es així esborrem el capçalera
                            int albarans = 0;
                            // Same count, keyed on the note's number, year, channel and journal,
                            // to tell a single-line deletion from a whole-note deletion.
                            for (Albara tmp : mAlbarans) {
                                if (tmp.getAlbaAlbara().equals(albara.getAlbaAlbara()) &&
                                        tmp.getAlbarAny().equals(albara.getAlbarAny()) && tmp.getAlbaCanal().equals(albara.getAlbaCanal()) &&
                                        tmp.getAlbaDiari().equals(albara.getAlbaDiari()) && tmp.isEsborrat().equals(false)) {
                                    albarans++;
                                }
                            }
                            // Other lines of the note are still live, so only this detail line is
                            // reported as deleted.
                            if (albarans > 0) {
                                Intercanvi item = new Intercanvi();
                                item.setAccio("ED");
                                item.setDetallAlbara(albara.getDealDetall());
                                mItems.add(item);
                            } else {
                                //Marquem com a processades totes les altre linies que hi hagi amb l'albara
                                for (int c = 0; c < mAlbarans.size(); c++){
                                    // Every line of this note is deleted here (the count is 0).
                                    // Marking them processed makes the note yield a single EA
                                    // record instead of one record per line.
                                    if(mAlbarans.get(c).getAlbaAlbara().equals(albara.getAlbaAlbara()) &&
                                            mAlbarans.get(c).getAlbarAny().equals(albara.getAlbarAny()) &&
                                            mAlbarans.get(c).getAlbaCanal().equals(albara.getAlbaCanal()) &&
                                            mAlbarans.get(c).getAlbaDiari().equals(albara.getAlbaDiari()) &&
                                            mAlbarans.get(c).isEsborrat().equals(true))
                                        mAlbarans.get(c).setProcessat(true);
                                }
                                Intercanvi item = new Intercanvi();
                                // EA carries only the note key and no detail line, so it stands
                                // for the note as a whole.
                                item.setAccio("EA");
                                item.setAnyAlbara(albara.getAlbarAny());
                                item.setCanalAlbara(albara.getAlbaCanal());
                                item.setDiariAlbara(albara.getAlbaDiari());
                                item.setAlbara(albara.getAlbaAlbara());
                                mItems.add(item);
                            }
                        } else {
                            //Marquem com a processades totes les altre linies que hi hagi amb la factura
                            for (int c = 0; c < mAlbarans.size(); c++){
                                // No live line remains on the invoice, so every deleted line
                                // sharing its key is marked processed and one EF record covers all
                                // of them.
                                if(albara.getFactFactura().equals(mAlbarans.get(c).getFactFactura()) &&
                                        mAlbarans.get(c).getFactAny().equals(albara.getFactAny()) &&
                                        mAlbarans.get(c).getFactCanal().equals(albara.getFactCanal()) &&
                                        mAlbarans.get(c).getFactDiari().equals(albara.getFactDiari()) &&
                                        mAlbarans.get(c).isEsborrat().equals(true))
                                    mAlbarans.get(c).setProcessat(true);
                            }
                            Intercanvi item = new Intercanvi();
                            item.setAccio("EF");
                            item.setAnyFactura(albara.getFactAny());
                            item.setCanalFactura(albara.getFactCanal());
                            item.setDiariFactura(albara.getFactDiari());
                            item.setFactura(albara.getFactFactura());
                            mItems.add(item);
                        }
                    }
                }
                // New lines are sent with the note key plus article, prices, quantity and
                // discount, and no detail-line number.
                if (albara.isNovaLinia()) {
                    Intercanvi item = new Intercanvi();
                    item.setAccio("AD");
                    item.setAnyAlbara(albara.getAlbarAny());
                    item.setCanalAlbara(albara.getAlbaCanal());
                    item.setDiariAlbara(albara.getAlbaDiari());
                    item.setAlbara(albara.getAlbaAlbara());
                    item.setArticle(albara.getDealArticle());
                    item.setPreuVenda(albara.getDealPreuVenda());
                    item.setPreuIvaInclos(albara.getDealPreuIvaInclos());
                    item.setQuantitat(albara.getDealQuantitat());
                    item.setDtec(albara.getDealDtec());
                    mItems.add(item);
                }
                // Quantity changes point at the existing detail line and resend its article,
                // prices, quantity and discount.
                if (albara.isQuantitatCanviada()) {
                    Intercanvi item = new Intercanvi();
                    item.setAccio("MD");
                    item.setDetallAlbara(albara.getDealDetall());
                    item.setArticle(albara.getDealArticle());
                    item.setPreuVenda(albara.getDealPreuVenda());
                    item.setPreuIvaInclos(albara.getDealPreuIvaInclos());
                    item.setQuantitat(albara.getDealQuantitat());
                    item.setDtec(albara.getDealDtec());
                    mItems.add(item);
                }
                // Delivered lines are reported by their detail-line number alone.
                if(albara.isEntregat()) {
                    Intercanvi item = new Intercanvi();
                    item.setAccio("DE");
                    item.setDetallAlbara(albara.getDealDetall());
                    mItems.add(item);
                }
            }
        }
        return mItems;
    }

    /**
     * Returns true only when the connection and every insert succeed. A failed connection, an
     * interruption, a false update or any exception returns false and leaves the local change data
     * in place.
     */
    public boolean sync(MyBridge myBridge, Handler handler){
        boolean resultat = true;
        int current = 0;
        // The list is built once, before connecting, so total stays fixed for the progress
        // percentage.
        List<Intercanvi> mCanvis = preparar();
        int total = mCanvis.size();
        Parametres parametres = Parametres.getInstance();
        Integer repre = parametres.getId();

        sendMessage(handler, 0, "Intercanvi");
        try {

            // The body always ends in break, so it runs at most once; it acts as a block that the
            // connection check can leave early.
            while (resultat) {
                if (!myBridge.connect()) {
                    resultat = false;
                    break;
                }
                // Interruption is checked before each insert. Records already sent stay sent, and
                // the remaining ones are not sent.
                for(Intercanvi item : mCanvis){
                    // An interruption stops the transfer and marks it as failed
                    if (Thread.currentThread().isInterrupted()) {
                        resultat = false;
                        break;
                    }
                    // Every record fills all seventeen columns in the order of this column list.
                    // Numbers are concatenated as bare literals; only the action and the article
                    // are quoted.
                    String SQLQuery = "INSERT INTO INTERCANVISYSVEN  ( ";
                    SQLQuery += " INSV_DATAHORA, ";
                    SQLQuery += " INSV_REPRESENTANT, ";
                    SQLQuery += " INSV_ACCIO, ";
                    SQLQuery += " INSV_ANYFACTURA, ";
                    SQLQuery += " INSV_CANALFACTURA, ";
                    SQLQuery += " INSV_DIARIFACTURA, ";
                    SQLQuery += " INSV_FACTURA, ";
                    SQLQuery += " INSV_CANALALBARA, ";
                    SQLQuery += " INSV_ANYALBARA, ";
                    SQLQuery += " INSV_DIARIALBARA, ";
                    SQLQuery += " INSV_ALBARA, ";
                    SQLQuery += " INSV_DETALLALBARA, ";
                    SQLQuery += " INSV_ARTICLE, ";
                    SQLQuery += " INSV_PREUVENDA, ";
                    SQLQuery += " INSV_PREUIVAINCLOS, ";
                    SQLQuery += " INSV_QUANTITAT, ";
                    SQLQuery += " INSV_DTEC ";
                    SQLQuery += " ) VALUES ( ";
                    SQLQuery += " NOW()"+", ";
                    SQLQuery += repre.toString()+", ";
                    SQLQuery += "'"+item.getAccio()+"', ";
                    SQLQuery += item.getAnyFactura().toString()+", ";
                    SQLQuery += item.getCanalFactura().toString()+", ";
                    SQLQuery += item.getDiariFactura().toString()+", ";
                    SQLQuery += item.getFactura().toString()+", ";
                    // The column list puts the note channel before the note year, and the values
                    // follow that same order.
                    SQLQuery += item.getCanalAlbara().toString()+", ";
                    SQLQuery += item.getAnyAlbara().toString()+", ";
                    SQLQuery += item.getDiariAlbara().toString()+", ";
                    SQLQuery += item.getAlbara().toString()+", ";
                    SQLQuery += item.getDetallAlbara().toString()+", ";
                    SQLQuery += quote(item.getArticle())+", ";
                    // Prices are formatted with a six-decimal pattern and trimmed before being
                    // concatenated.
                    SQLQuery += Utils.format("######0.000000", item.getPreuVenda().doubleValue()).trim()+", ";
                    SQLQuery += Utils.format("######0.000000", item.getPreuIvaInclos().doubleValue()).trim()+", ";
                    // toPlainString keeps BigDecimal values out of exponent notation, so 1E+3 is
                    // written as 1000, which the SQL literal needs.
                    SQLQuery += item.getQuantitat().toPlainString()+", ";
                    SQLQuery += item.getDtec().toPlainString();
                    SQLQuery += ")";
                    try {
                        // A false return stops the whole upload at this record. The error payload
                        // sent is a string resource id, not text.
                        if (!myBridge.update(SQLQuery)) {
                            resultat = false;
                            sendMessage(handler, 2, R.string.error_transferint_comandes);
                            Log.e("IntercanviDAO", "Error transferint cobraments");
                            break;
                        }
                        current ++;
                        // Progress is the integer percentage of records done; for example, 3 of 8
                        // gives 300/8 = 37. total is at least 1 whenever this line runs.
                        sendMessage(handler, 1, current * 100 / total);
                    } catch (Exception e) {
                        resultat = false;
                        sendMessage(handler, 2, e.getMessage());
                        if (e.getMessage() != null) Log.e("IntercanviDAO", e.getMessage());
                        break;
                    }
                }
                break;
            }
        } catch (Exception e) {
            resultat = false;
            sendMessage(handler, 2, e.getMessage());
            if (e.getMessage() != null) Log.e("IntercanviDAO", e.getMessage());
        }
        // With an empty change list, a successful connection still counts as success, so neteja
        // runs even when nothing was sent.
        if(resultat){
            //Esborra l'intercanvi de l'albara
            AlbaraDAO albaraDAO = new AlbaraDAO(dao);
            albaraDAO.neteja();
        }
        return resultat;
    }

    /**
     * Wraps a value as a SQL string literal by doubling backslashes and single quotes, so d'or
     * becomes 'd''or'. A null value becomes the literal 'null', because String.valueOf returns
     * that text for null.
     */
    private static String quote(String value){
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Posts a message with the kind code in arg1 and the payload in obj. The payload may be a
     * String, an Integer percentage or resource id, or null when an exception has no message. The
     * handler must be non-null here.
     */
    private void sendMessage(Handler handler, int type, Object message){
        Message msg = new Message();
        msg.arg1 = type;
        msg.obj = message;
        handler.sendMessage(msg);
    }
}
