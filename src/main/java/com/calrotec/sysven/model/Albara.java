/*
 * Maps one record of the Albarans SQLite table to a serializable object and back, and can also
 * fill that object from a JSON object. A typical path is populate(JSONObject), then
 * getContentValues() to insert the row, then populate(Cursor) to load it again. populate(Cursor)
 * reads columns by position, so the ID_COL_* numbers must keep matching the column order in
 * CREATE_TABLE. The five flag fields are stored as 1 or 0 and read back as true or false.
 * processat lives only in memory and is never written to or read from the table.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Implements Serializable so an instance can be passed whole, for example in an Android Intent or
 * Bundle; all its field types (Integer, String, BigDecimal, Boolean) are serializable too.
 */
public class Albara implements Serializable {

    /**
     * The fixed version id lets a stream written before a field was added or removed still
     * deserialize. Fields absent from the stream get Java defaults, so a missing Boolean arrives
     * as null, not false.
     */
    private static final long serialVersionUID = 1L;


    // Nom de la taula
    public static final String TABLE_NAME = "Albarans";

    // Columnes
    public static final String COL_ID = "ID";
    /**
     * Each ID_COL_* value is the zero-based position of its column in CREATE_TABLE, where ID is
     * first. For example, DEALARTICLE is the sixteenth column, so its index is 15.
     * populate(Cursor) reads by these numbers alone, so adding or reordering columns, or querying
     * with a projection in a different order, silently shifts every read that follows.
     */
    public static final int ID_COL_ID = 0;
    public static final String COL_ALBAALBARA = "ALBAALBARA";
    public static final int ID_COL_ALBAALBARA = 1;
    public static final String COL_ALBACANAL = "ALBACANAL";
    public static final int ID_COL_ALBACANAL = 2;
    public static final String COL_ALBADIARI = "ALBADIARI";
    public static final int ID_COL_ALBADIARI = 3;
    public static final String COL_ALBARANY = "ALBARANY";
    public static final int ID_COL_ALBARANY = 4;
    public static final String COL_ALBACLIENT = "ALBACLIENT";
    public static final int ID_COL_ALBACLIENT = 5;
    public static final String COL_ALBADATA = "ALBADATA";
    public static final int ID_COL_ALBADATA = 6;
    public static final String COL_ALBADTEC = "ALBADTEC";
    public static final int ID_COL_ALBADTEC = 7;
    public static final String COL_ALBADTEPP = "ALBADTEPP";
    public static final int ID_COL_ALBADTEPP = 8;
    public static final String COL_FACTFACTURA = "FACTFACTURA";
    public static final int ID_COL_FACTFACTURA = 9;
    public static final String COL_FACTCANAL = "FACTCANAL";
    public static final int ID_COL_FACTCANAL = 10;
    public static final String COL_FACTANY = "FACTANY";
    public static final int ID_COL_FACTANY = 11;
    public static final String COL_FACTDIARI = "FACTDIARI";
    public static final int ID_COL_FACTDIARI = 12;
    public static final String COL_CLIEORDRE = "CLIEORDRE";
    public static final int ID_COL_CLIEORDRE = 13;
    public static final String COL_DEALDETALL = "DEALDETALL";
    public static final int ID_COL_DEALDETALL = 14;
    public static final String COL_DEALARTICLE = "DEALARTICLE";
    public static final int ID_COL_DEALARTICLE = 15;
    public static final String COL_DEALQUANTITAT = "DEALQUANTITAT";
    public static final int ID_COL_DEALQUANTITAT = 16;
    public static final String COL_DEALPREUVENDA = "DEALPREUVENDA";
    public static final int ID_COL_DEALPREUVENDA = 17;
    public static final String COL_DEALDTEC = "DEALDTEC";
    public static final int ID_COL_DEALDTEC = 18;
    public static final String COL_DEALIMPORT = "DEALIMPORT";
    public static final int ID_COL_DEALIMPORT = 19;
    public static final String COL_DEALPREUIVAINCLOS = "DEALPREUIVAINCLOS";
    public static final int ID_COL_DEALPREUIVAINCLOS = 20;
    public static final String COL_DEALIMPORTIVAINCLOS = "DEALIMPORTIVAINCLOS";
    public static final int ID_COL_DEALIMPORTIVAINCLOS = 21;
    public static final String COL_DEALORDRENACIO = "DEALORDRENACIO";
    public static final int ID_COL_DEALORDRENACIO = 22;
    public static final String COL_DEALTIPUSIVA = "DEALTIPUSIVA";
    public static final int ID_COL_DEALTIPUSIVA = 23;
    public static final String COL_ENTREGAT = "ENTREGAT";
    public static final int ID_COL_ENTREGAT = 24;
    public static final String COL_ESBORRAT = "ESBORRAT";
    public static final int ID_COL_ESBORRAT = 25;
    public static final String COL_NOVALINIA = "NOVALINIA";
    public static final int ID_COL_NOVALINIA = 26;
    public static final String COL_QUANTITATCANVIADA = "QUANTITATCANVIADA";
    public static final int ID_COL_QUANTITATCANVIADA = 27;
    public static final String COL_PREUCANVIAT = "PREUCANVIAT";
    public static final int ID_COL_PREUCANVIAT = 28;
    public static final String COL_ESTOCRESERVA = "ESTOCRESERVA";
    public static final int ID_COL_ESTOCRESERVA = 29;
    public static final String COL_QUANTITATINICIAL = "QUANTITATINICIAL";
    public static final int ID_COL_QUANTITATINICIAL = 30;

    // Creem la taula Albarans
    public static final String CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME + "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", " + COL_ALBAALBARA + " INTEGER" +
            ", " + COL_ALBACANAL + " INTEGER" +
            ", " + COL_ALBADIARI + " INTEGER" +
            ", " + COL_ALBARANY + " INTEGER" +
            ", " + COL_ALBACLIENT + " INTEGER" +
            ", " + COL_ALBADATA + " TEXT   " +
            ", " + COL_ALBADTEC + " DECIMAL" +
            ", " + COL_ALBADTEPP + " DECIMAL" +
            ", " + COL_FACTFACTURA + " INTEGER" +
            ", " + COL_FACTCANAL + " INTEGER" +
            ", " + COL_FACTANY + " INTEGER" +
            ", " + COL_FACTDIARI + " INTEGER" +
            ", " + COL_CLIEORDRE + " INTEGER" +
            ", " + COL_DEALDETALL + " INTEGER" +
            ", " + COL_DEALARTICLE + " TEXT   " +
            ", " + COL_DEALQUANTITAT + " DECIMAL" +
            ", " + COL_DEALPREUVENDA + " DECIMAL" +
            ", " + COL_DEALDTEC + " DECIMAL" +
            ", " + COL_DEALIMPORT + " DECIMAL" +
            ", " + COL_DEALPREUIVAINCLOS + " DECIMAL" +
            ", " + COL_DEALIMPORTIVAINCLOS + " DECIMAL" +
            ", " + COL_DEALORDRENACIO + " INTEGER" +
            ", " + COL_DEALTIPUSIVA + " INTEGER" +
            ", " + COL_ENTREGAT + " INTEGER" +
            ", " + COL_ESBORRAT + " INTEGER" +
            ", " + COL_NOVALINIA + " INTEGER" +
            ", " + COL_QUANTITATCANVIADA + " INTEGER" +
            ", " + COL_PREUCANVIAT + " INTEGER" +
            ", " + COL_ESTOCRESERVA + " INTEGER" +
            ", " + COL_QUANTITATINICIAL + " DECIMAL" +
            ") ";

    /**
     * Has no IF EXISTS clause, so it can only run while the table exists; running it otherwise
     * makes SQLite raise an error.
     */
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;


    /**
     * Primary key filled by SQLite's AUTOINCREMENT. It is set only by populate(Cursor), and
     * getContentValues() leaves it out, so an update has to pass it separately in the WHERE
     * clause.
     */
    private Integer id;
    private Integer albaAlbara;
    private Integer albaCanal;
    private Integer albaDiari;
    private Integer albarAny;
    private Integer albaClient;
    private String albaData;
    private BigDecimal albaDtec;
    private BigDecimal albaDtepp;
    private Integer factFactura;
    private Integer factCanal;
    private Integer factAny;
    private Integer factDiari;
    private Integer clieOrdre;
    private Integer dealDetall;
    private String dealArticle;
    private BigDecimal dealQuantitat;
    private BigDecimal dealPreuVenda;
    private BigDecimal dealDtec;
    private BigDecimal dealImport;
    private BigDecimal dealPreuIvaInclos;
    private BigDecimal dealImportIvaInclos;
    private Integer dealOrdrenacio;
    private Integer dealTipusIva;
    /**
     * The five Boolean flags below can hold null in memory. getContentValues() writes null as SQL
     * NULL, and populate(Cursor) reads NULL back as false, so null does not survive a round trip.
     */
    private Boolean entregat;
    private Boolean esborrat;
    private Boolean novaLinia;
    private Boolean quantitatCanviada;
    private Boolean preuCanviat;
    /**
     * Holds text such as "N", yet the column is declared INTEGER. SQLite's INTEGER affinity stores
     * text that is not a number unchanged as TEXT, so "N" comes back through getString as "N". A
     * value such as "1" would be stored as the integer 1 and returned as the string "1".
     */
    private String estocReserva;
    /**
     * The constructor never sets this field, so a new instance keeps it null until one of the
     * populate methods fills it. Until then getContentValues() writes NULL for it.
     */
    private BigDecimal quantitatInicial;
    /**
     * Has no column, key or ContentValues entry, so it is kept only in this object and in its
     * serialized form; a row loaded from the table leaves it false from the constructor.
     */
    private Boolean processat;


    /**
     * Starts the numeric, text and key fields at null, the flags and processat at false, and
     * estocReserva at "N". id and quantitatInicial are left at their null defaults without a
     * setter call.
     */
    public Albara() {
        super();

        setAlbaAlbara(null);
        setAlbaCanal(null);
        setAlbaDiari(null);
        setAlbarAny(null);
        setAlbaClient(null);
        setAlbaData(null);
        setAlbaDtec(null);
        setAlbaDtepp(null);
        setFactFactura(null);
        setFactCanal(null);
        setFactAny(null);
        setFactDiari(null);
        setClieOrdre(null);
        setDealDetall(null);
        setDealArticle(null);
        setDealQuantitat(null);
        setDealPreuVenda(null);
        setDealDtec(null);
        setDealImport(null);
        setDealPreuIvaInclos(null);
        setDealImportIvaInclos(null);
        setDealOrdrenacio(null);
        setDealTipusIva(null);
        // The flags start as false, not null, so getContentValues() on a fresh object writes 0 for
        // each of them instead of NULL.
        setEntregat(false);
        setEsborrat(false);
        setNovaLinia(false);
        setQuantitatCanviada(false);
        setPreuCanviat(false);
        setEstocReserva("N");
        setProcessat(false);
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public Integer getAlbaAlbara() {
        return albaAlbara;
    }

    public void setAlbaAlbara(Integer albaAlbara) {
        this.albaAlbara = albaAlbara;
    }


    public Integer getAlbaCanal() {
        return albaCanal;
    }

    public void setAlbaCanal(Integer albaCanal) {
        this.albaCanal = albaCanal;
    }


    public Integer getAlbaDiari() {
        return albaDiari;
    }

    public void setAlbaDiari(Integer albaDiari) {
        this.albaDiari = albaDiari;
    }


    public Integer getAlbarAny() {
        return albarAny;
    }

    public void setAlbarAny(Integer albarAny) {
        this.albarAny = albarAny;
    }


    public Integer getAlbaClient() {
        return albaClient;
    }

    public void setAlbaClient(Integer albaClient) {
        this.albaClient = albaClient;
    }


    public String getAlbaData() {
        return albaData;
    }

    public void setAlbaData(String albaData) {
        this.albaData = albaData;
    }


    public BigDecimal getAlbaDtec() {
        return albaDtec;
    }

    public void setAlbaDtec(BigDecimal albaDtec) {
        this.albaDtec = albaDtec;
    }


    public BigDecimal getAlbaDtepp() {
        return albaDtepp;
    }

    public void setAlbaDtepp(BigDecimal albaDtepp) {
        this.albaDtepp = albaDtepp;
    }


    public Integer getFactFactura() {
        return factFactura;
    }

    public void setFactFactura(Integer factFactura) {
        this.factFactura = factFactura;
    }


    public Integer getFactCanal() {
        return factCanal;
    }

    public void setFactCanal(Integer factCanal) {
        this.factCanal = factCanal;
    }


    public Integer getFactAny() {
        return factAny;
    }

    public void setFactAny(Integer factAny) {
        this.factAny = factAny;
    }


    public Integer getFactDiari() {
        return factDiari;
    }

    public void setFactDiari(Integer factDiari) {
        this.factDiari = factDiari;
    }


    public Integer getClieOrdre() {
        return clieOrdre;
    }

    public void setClieOrdre(Integer clieOrdre) {
        this.clieOrdre = clieOrdre;
    }


    public Integer getDealDetall() {
        return dealDetall;
    }

    public void setDealDetall(Integer dealDetall) {
        this.dealDetall = dealDetall;
    }


    public String getDealArticle() {
        return dealArticle;
    }

    public void setDealArticle(String dealArticle) {
        this.dealArticle = dealArticle;
    }


    public BigDecimal getDealQuantitat() {
        return dealQuantitat;
    }

    public void setDealQuantitat(BigDecimal dealQuantitat) {
        this.dealQuantitat = dealQuantitat;
    }


    public BigDecimal getDealPreuVenda() {
        return dealPreuVenda;
    }

    public void setDealPreuVenda(BigDecimal dealPreuVenda) {
        this.dealPreuVenda = dealPreuVenda;
    }


    public BigDecimal getDealDtec() {
        return dealDtec;
    }

    public void setDealDtec(BigDecimal dealDtec) {
        this.dealDtec = dealDtec;
    }


    public BigDecimal getDealImport() {
        return dealImport;
    }

    public void setDealImport(BigDecimal dealImport) {
        this.dealImport = dealImport;
    }


    public BigDecimal getDealPreuIvaInclos() {
        return dealPreuIvaInclos;
    }

    public void setDealPreuIvaInclos(BigDecimal dealPreuIvaInclos) {
        this.dealPreuIvaInclos = dealPreuIvaInclos;
    }


    public BigDecimal getDealImportIvaInclos() {
        return dealImportIvaInclos;
    }

    public void setDealImportIvaInclos(BigDecimal dealImportIvaInclos) {
        this.dealImportIvaInclos = dealImportIvaInclos;
    }


    public Integer getDealOrdrenacio() {
        return dealOrdrenacio;
    }

    public void setDealOrdrenacio(Integer dealOrdrenacio) {
        this.dealOrdrenacio = dealOrdrenacio;
    }


    public Integer getDealTipusIva() {
        return dealTipusIva;
    }

    public void setDealTipusIva(Integer dealTipusIva) {
        this.dealTipusIva = dealTipusIva;
    }


    /**
     * Returns the boxed value, which can be null after setEntregat(null). Unboxing it directly, as
     * in if (isEntregat()), throws NullPointerException in that case, which is why
     * getContentValues() checks for null first. The other flag getters behave the same way.
     */
    public Boolean isEntregat() {
        return entregat;
    }

    public void setEntregat(Boolean entregat) {
        this.entregat = entregat;
    }


    public Boolean isEsborrat() {
        return esborrat;
    }

    public void setEsborrat(Boolean esborrat) {
        this.esborrat = esborrat;
    }


    public Boolean isNovaLinia() {
        return novaLinia;
    }

    public void setNovaLinia(Boolean novaLinia) {
        this.novaLinia = novaLinia;
    }


    public Boolean isQuantitatCanviada() {
        return quantitatCanviada;
    }

    public void setQuantitatCanviada(Boolean quantitatCanviada) {
        this.quantitatCanviada = quantitatCanviada;
    }


    public Boolean isPreuCanviat() {
        return preuCanviat;
    }

    public void setPreuCanviat(Boolean preuCanviat) {
        this.preuCanviat = preuCanviat;
    }


    public String getEstocReserva() {
        return estocReserva;
    }

    public void setEstocReserva(String estocReserva) {
        this.estocReserva = estocReserva;
    }


    public BigDecimal getQuantitatInicial() {
        return quantitatInicial;
    }

    public void setQuantitatInicial(BigDecimal quantitatInicial) {
        this.quantitatInicial = quantitatInicial;
    }


    public Boolean isProcessat() {
        return processat;
    }

    /**
     * Takes a primitive boolean, unlike the other flag setters, so this field can only be null if
     * it was never set, as after deserializing a stream that lacks it.
     */
    public void setProcessat(boolean processat) {
        this.processat = processat;
    }




    /**
     * Fills every persisted field from the cursor's current row, including id. The cursor must
     * already be positioned on a row, and its columns must follow the CREATE_TABLE order.
     * processat is not touched.
     */
    public void populate(Cursor cursor) {
        // getInt and getDouble return primitives, so the boxed integer and decimal fields never
        // end up null here even when the column holds NULL. Unlike the flags below, there is no
        // isNull check to keep that distinction.
        setId(cursor.getInt(ID_COL_ID));
        setAlbaAlbara(cursor.getInt(ID_COL_ALBAALBARA));
        setAlbaCanal(cursor.getInt(ID_COL_ALBACANAL));
        setAlbaDiari(cursor.getInt(ID_COL_ALBADIARI));
        setAlbarAny(cursor.getInt(ID_COL_ALBARANY));
        setAlbaClient(cursor.getInt(ID_COL_ALBACLIENT));
        // getString can return null for a NULL column, so albaData, dealArticle and estocReserva
        // are the only fields this method may leave null.
        setAlbaData(cursor.getString(ID_COL_ALBADATA));
        // new BigDecimal(double) keeps the exact binary value of the double, not its shortest
        // decimal form. For example, a stored 0.1 comes back as
        // 0.1000000000000000055511151231257827021181583404541015625, so equals() and scale checks
        // against literal decimals will not match. The quantity and the VAT-inclusive price, which
        // the edit screen compares with equals() against the typed text, are read with
        // BigDecimal.valueOf instead, so a stored 0.1 comes back as 0.1 and 12 as 12.0.
        setAlbaDtec(new BigDecimal(cursor.getDouble(ID_COL_ALBADTEC)));
        // albaDtepp, dealPreuVenda, dealDtec, dealImport, dealImportIvaInclos and quantitatInicial
        // use the exact-binary constructor described above, so their scale follows the double's
        // binary expansion rather than the stored decimal text.
        setAlbaDtepp(new BigDecimal(cursor.getDouble(ID_COL_ALBADTEPP)));
        setFactFactura(cursor.getInt(ID_COL_FACTFACTURA));
        setFactCanal(cursor.getInt(ID_COL_FACTCANAL));
        setFactAny(cursor.getInt(ID_COL_FACTANY));
        setFactDiari(cursor.getInt(ID_COL_FACTDIARI));
        setClieOrdre(cursor.getInt(ID_COL_CLIEORDRE));
        setDealDetall(cursor.getInt(ID_COL_DEALDETALL));
        setDealArticle(cursor.getString(ID_COL_DEALARTICLE));
        setDealQuantitat(BigDecimal.valueOf(cursor.getDouble(ID_COL_DEALQUANTITAT)));
        setDealPreuVenda(new BigDecimal(cursor.getDouble(ID_COL_DEALPREUVENDA)));
        setDealDtec(new BigDecimal(cursor.getDouble(ID_COL_DEALDTEC)));
        setDealImport(new BigDecimal(cursor.getDouble(ID_COL_DEALIMPORT)));
        setDealPreuIvaInclos(BigDecimal.valueOf(cursor.getDouble(ID_COL_DEALPREUIVAINCLOS)));
        setDealImportIvaInclos(new BigDecimal(cursor.getDouble(ID_COL_DEALIMPORTIVAINCLOS)));
        setDealOrdrenacio(cursor.getInt(ID_COL_DEALORDRENACIO));
        setDealTipusIva(cursor.getInt(ID_COL_DEALTIPUSIVA));
        // NULL and 0 both become false, and any other integer becomes true. A stored 2 therefore
        // reads back as true, and getContentValues() then writes it as 1. The four flag blocks
        // that follow use the same rule.
        if (cursor.isNull(ID_COL_ENTREGAT)) {
            setEntregat(false);
        } else {
            if (cursor.getInt(ID_COL_ENTREGAT) == 0) {
                setEntregat(false);
            } else {
                setEntregat(true);
            }
        }
        if (cursor.isNull(ID_COL_ESBORRAT)) {
            setEsborrat(false);
        } else {
            if (cursor.getInt(ID_COL_ESBORRAT) == 0) {
                setEsborrat(false);
            } else {
                setEsborrat(true);
            }
        }
        if (cursor.isNull(ID_COL_NOVALINIA)) {
            setNovaLinia(false);
        } else {
            if (cursor.getInt(ID_COL_NOVALINIA) == 0) {
                setNovaLinia(false);
            } else {
                setNovaLinia(true);
            }
        }
        if (cursor.isNull(ID_COL_QUANTITATCANVIADA)) {
            setQuantitatCanviada(false);
        } else {
            if (cursor.getInt(ID_COL_QUANTITATCANVIADA) == 0) {
                setQuantitatCanviada(false);
            } else {
                setQuantitatCanviada(true);
            }
        }
        if (cursor.isNull(ID_COL_PREUCANVIAT)) {
            setPreuCanviat(false);
        } else {
            if (cursor.getInt(ID_COL_PREUCANVIAT) == 0) {
                setPreuCanviat(false);
            } else {
                setPreuCanviat(true);
            }
        }
        // Read with getString, so the text written from estocReserva comes back unchanged, and a
        // NULL column gives null rather than the constructor's "N".
        setEstocReserva(cursor.getString(ID_COL_ESTOCRESERVA));
        // This value is not stored anywhere else in the row, so after a load it is the only copy
        // of the quantity it held when written.
        setQuantitatInicial(new BigDecimal(cursor.getDouble(ID_COL_QUANTITATINICIAL)));
    }


    /**
     * Fills the fields from server-style keys, such as ALBA_ALBARA for albaAlbara. It sets neither
     * id nor any of the five flags, so those keep whatever this instance already held, which is
     * null and false on a new object. Every decimal here goes through new BigDecimal(double),
     * which throws NumberFormatException if the value is NaN or infinite.
     */
    public void populate(JSONObject json) {
        setAlbaAlbara(MyBridge.getInt(json, "ALBA_ALBARA"));
        setAlbaCanal(MyBridge.getInt(json, "ALBA_CANAL"));
        setAlbaDiari(MyBridge.getInt(json, "ALBA_DIARI"));
        setAlbarAny(MyBridge.getInt(json, "ALBA_ANY"));
        setAlbaClient(MyBridge.getInt(json, "ALBA_CLIENT"));
        // ALBA_DATA and DEAL_ARTICLE are read with getStringNotNull, while TIAL_ESTOCRESERVA below
        // uses plain getString.
        setAlbaData(MyBridge.getStringNotNull(json, "ALBA_DATA"));
        setAlbaDtec(new BigDecimal(MyBridge.getDouble(json, "ALBA_DTEC")));
        setAlbaDtepp(new BigDecimal(MyBridge.getDouble(json, "ALBA_DTEPP")));
        setFactFactura(MyBridge.getInt(json, "FACT_FACTURA"));
        setFactCanal(MyBridge.getInt(json, "FACT_CANAL"));
        setFactAny(MyBridge.getInt(json, "FACT_ANY"));
        setFactDiari(MyBridge.getInt(json, "FACT_DIARI"));
        // The key CLIE_ORDREREPARTIMENT feeds clieOrdre, so the JSON key and the column name
        // differ here.
        setClieOrdre(MyBridge.getInt(json, "CLIE_ORDREREPARTIMENT"));
        setDealDetall(MyBridge.getInt(json, "DEAL_DETALL"));
        setDealArticle(MyBridge.getStringNotNull(json, "DEAL_ARTICLE"));
        setDealQuantitat(new BigDecimal(MyBridge.getDouble(json, "DEAL_QUANTITAT")));
        setDealPreuVenda(new BigDecimal(MyBridge.getDouble(json, "DEAL_PREUVENDA")));
        setDealDtec(new BigDecimal(MyBridge.getDouble(json, "DEAL_DTEC")));
        setDealImport(new BigDecimal(MyBridge.getDouble(json, "DEAL_IMPORT")));
        setDealPreuIvaInclos(new BigDecimal(MyBridge.getDouble(json, "DEAL_PREUIVAINCLOS")));
        setDealImportIvaInclos(new BigDecimal(MyBridge.getDouble(json, "DEAL_IMPORTIVAINCLOS")));
        // The key is DEAL_ORDENACIO while the field and column are dealOrdrenacio; the spellings
        // differ and must each stay as written to match their source.
        setDealOrdrenacio(MyBridge.getInt(json, "DEAL_ORDENACIO"));
        setDealTipusIva(MyBridge.getInt(json, "DEAL_TIPUSIVA"));
        // Overwrites the constructor's "N" with whatever the JSON holds for this key.
        setEstocReserva(MyBridge.getString(json, "TIAL_ESTOCRESERVA"));
        // Reads the same DEAL_QUANTITAT key as dealQuantitat, so after a JSON load both fields
        // start equal. A later change to dealQuantitat alone leaves this copy of the received
        // quantity intact.
        setQuantitatInicial(new BigDecimal(MyBridge.getDouble(json, "DEAL_QUANTITAT")));
    }


    /**
     * Builds the values for an insert or update of every persisted column except ID. Leaving ID
     * out lets an insert take the next AUTOINCREMENT key and stops an update from changing the
     * key. processat is not included.
     */
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();

        // The Integer and String fields are put as they are, so a null in any of them is written
        // as SQL NULL. The decimals and flags need the explicit branches below because they must
        // first be converted.
        cv.put(COL_ALBAALBARA, getAlbaAlbara());
        cv.put(COL_ALBACANAL, getAlbaCanal());
        cv.put(COL_ALBADIARI, getAlbaDiari());
        cv.put(COL_ALBARANY, getAlbarAny());
        cv.put(COL_ALBACLIENT, getAlbaClient());
        cv.put(COL_ALBADATA, getAlbaData());
        // BigDecimal has no ContentValues overload, so each decimal is turned into a double and
        // can lose digits a double cannot hold. For example, 0.1 is written as the double nearest
        // 0.1, and a 20-digit amount is rounded to about 17 significant digits. A null decimal is
        // written as NULL instead of being dereferenced.
        if (getAlbaDtec() != null) {
            cv.put(COL_ALBADTEC, getAlbaDtec().doubleValue());
        } else {
            cv.putNull(COL_ALBADTEC);
        }
        if (getAlbaDtepp() != null) {
            cv.put(COL_ALBADTEPP, getAlbaDtepp().doubleValue());
        } else {
            cv.putNull(COL_ALBADTEPP);
        }
        cv.put(COL_FACTFACTURA, getFactFactura());
        cv.put(COL_FACTCANAL, getFactCanal());
        cv.put(COL_FACTANY, getFactAny());
        cv.put(COL_FACTDIARI, getFactDiari());
        cv.put(COL_CLIEORDRE, getClieOrdre());
        cv.put(COL_DEALDETALL, getDealDetall());
        cv.put(COL_DEALARTICLE, getDealArticle());
        if (getDealQuantitat() != null) {
            cv.put(COL_DEALQUANTITAT, getDealQuantitat().doubleValue());
        } else {
            cv.putNull(COL_DEALQUANTITAT);
        }
        if (getDealPreuVenda() != null) {
            cv.put(COL_DEALPREUVENDA, getDealPreuVenda().doubleValue());
        } else {
            cv.putNull(COL_DEALPREUVENDA);
        }
        if (getDealDtec() != null) {
            cv.put(COL_DEALDTEC, getDealDtec().doubleValue());
        } else {
            cv.putNull(COL_DEALDTEC);
        }
        if (getDealImport() != null) {
            cv.put(COL_DEALIMPORT, getDealImport().doubleValue());
        } else {
            cv.putNull(COL_DEALIMPORT);
        }
        if (getDealPreuIvaInclos() != null) {
            cv.put(COL_DEALPREUIVAINCLOS, getDealPreuIvaInclos().doubleValue());
        } else {
            cv.putNull(COL_DEALPREUIVAINCLOS);
        }
        if (getDealImportIvaInclos() != null) {
            cv.put(COL_DEALIMPORTIVAINCLOS, getDealImportIvaInclos().doubleValue());
        } else {
            cv.putNull(COL_DEALIMPORTIVAINCLOS);
        }
        cv.put(COL_DEALORDRENACIO, getDealOrdrenacio());
        cv.put(COL_DEALTIPUSIVA, getDealTipusIva());
        // Writes null as NULL, true as 1 and false as 0. populate(Cursor) reads 1 back as true and
        // both 0 and NULL as false. The same mapping is used for each of the five flags.
        if (isEntregat() == null) {
            cv.putNull(COL_ENTREGAT);
        } else {
            if (isEntregat()) {
                cv.put(COL_ENTREGAT, 1);
            } else {
                cv.put(COL_ENTREGAT, 0);
            }
        }
        if (isEsborrat() == null) {
            cv.putNull(COL_ESBORRAT);
        } else {
            if (isEsborrat()) {
                cv.put(COL_ESBORRAT, 1);
            } else {
                cv.put(COL_ESBORRAT, 0);
            }
        }
        if (isNovaLinia() == null) {
            cv.putNull(COL_NOVALINIA);
        } else {
            if (isNovaLinia()) {
                cv.put(COL_NOVALINIA, 1);
            } else {
                cv.put(COL_NOVALINIA, 0);
            }
        }
        if (isQuantitatCanviada() == null) {
            cv.putNull(COL_QUANTITATCANVIADA);
        } else {
            if (isQuantitatCanviada()) {
                cv.put(COL_QUANTITATCANVIADA, 1);
            } else {
                cv.put(COL_QUANTITATCANVIADA, 0);
            }
        }
        if (isPreuCanviat() == null) {
            cv.putNull(COL_PREUCANVIAT);
        } else {
            if (isPreuCanviat()) {
                cv.put(COL_PREUCANVIAT, 1);
            } else {
                cv.put(COL_PREUCANVIAT, 0);
            }
        }
        // Written as text. Whether it stays text in the INTEGER column depends on SQLite's
        // affinity rules described at the field.
        cv.put(COL_ESTOCRESERVA, getEstocReserva());
        // quantitatInicial is null on a new object that was never populated, so this branch can
        // write NULL for it even when dealQuantitat has a value.
        if (getQuantitatInicial() != null) {
            cv.put(COL_QUANTITATINICIAL, getQuantitatInicial().doubleValue());
        } else {
            cv.putNull(COL_QUANTITATINICIAL);
        }

        // Returns a fresh ContentValues on each call, so changing it does not affect this object.
        return cv;
    }

}
