/*
 * Holds one row of the CapFras table as an object with 38 nullable fields and converts it between
 * three forms: a row of an Android SQLite Cursor, a JSONObject read through MyBridge, and
 * ContentValues for writing to the database. The static constants describe the table. Each column
 * has a name constant, used in CREATE_TABLE and as the ContentValues key, and a position constant
 * that populate(Cursor) reads by, so the order in CREATE_TABLE and the ID_COL_ numbers must stay
 * in step. Amounts are BigDecimal in memory but cross each database boundary as double: new
 * BigDecimal(double) on the way in, doubleValue() on the way out. The instance fields are the only
 * state, and no method depends on another having been called first.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Every field type (Integer, String, BigDecimal) is itself Serializable, so whole instances can go
 * through Java object serialization. Equality is object identity, since equals and hashCode are
 * not overridden.
 */
public class CapFra implements Serializable {
	
	/**
	 * With a fixed serialVersionUID, Java serialization treats the class as the same version after
	 * fields change. A stream written before a field was added still deserializes, and the new
	 * field is left null.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * CREATE_TABLE and DROP_TABLE both build on this name, and the positions used by
     * populate(Cursor) hold only for rows selected from this table.
     */
    public static final String TABLE_NAME = "CapFras";
	
	/**
	 * The COL_ names serve both as SQL identifiers in CREATE_TABLE and as keys in
	 * getContentValues, so a rename here changes both together. The JSON keys in
	 * populate(JSONObject) are separate literals with an underscore after FACT, for example
	 * "FACT_FACTURA" for FACTFACTURA, and a rename here does not change them.
	 */
	public static final String COL_FACTFACTURA                       = "FACTFACTURA"        ;
	/**
	 * ID_COL_ values are the zero-based positions of the columns in CREATE_TABLE, running from 0
	 * to 37 without gaps. populate(Cursor) reads the columns by them.
	 */
	public static final int ID_COL_FACTFACTURA                       = 0;

	public static final String COL_FACTCANAL                         = "FACTCANAL"          ;
	public static final int ID_COL_FACTCANAL                         = 1;

	public static final String COL_FACTANY                           = "FACTANY"            ;
	public static final int ID_COL_FACTANY                           = 2;

	public static final String COL_FACTDIARI                         = "FACTDIARI"          ;
	/**
	 * Positions 0 to 3 are INTEGER columns read with getInt. With FACTTIPUSIVAPORTS at 27, they
	 * are the five columns held as Integer.
	 */
	public static final int ID_COL_FACTDIARI                         = 3;

	public static final String COL_FACTIDIOMA                        = "FACTIDIOMA"         ;
	/**
	 * Positions 4 to 6, together with FACTDATA at 37, are the four TEXT columns, held as String
	 * and read with getString.
	 */
	public static final int ID_COL_FACTIDIOMA                        = 4;

	public static final String COL_FACTTESTIVA                       = "FACTTESTIVA"        ;
	public static final int ID_COL_FACTTESTIVA                       = 5;

	public static final String COL_FACTTESTRECARREC                  = "FACTTESTRECARREC"   ;
	public static final int ID_COL_FACTTESTRECARREC                  = 6;

	public static final String COL_FACTPIVA1                         = "FACTPIVA1"          ;
	/**
	 * Positions 7 to 26 and 28 to 36 are the 29 DECIMAL columns (20 plus 9). populate(Cursor)
	 * reads them with getDouble and wraps each one in a BigDecimal.
	 */
	public static final int ID_COL_FACTPIVA1                         = 7;

	public static final String COL_FACTPIVA2                         = "FACTPIVA2"          ;
	public static final int ID_COL_FACTPIVA2                         = 8;

	public static final String COL_FACTPIVA3                         = "FACTPIVA3"          ;
	public static final int ID_COL_FACTPIVA3                         = 9;

	public static final String COL_FACTPREC1                         = "FACTPREC1"          ;
	public static final int ID_COL_FACTPREC1                         = 10;

	public static final String COL_FACTPREC2                         = "FACTPREC2"          ;
	public static final int ID_COL_FACTPREC2                         = 11;

	public static final String COL_FACTPREC3                         = "FACTPREC3"          ;
	public static final int ID_COL_FACTPREC3                         = 12;

	public static final String COL_FACTBRUT1                         = "FACTBRUT1"          ;
	public static final int ID_COL_FACTBRUT1                         = 13;

	public static final String COL_FACTBRUT2                         = "FACTBRUT2"          ;
	public static final int ID_COL_FACTBRUT2                         = 14;

	public static final String COL_FACTBRUT3                         = "FACTBRUT3"          ;
	public static final int ID_COL_FACTBRUT3                         = 15;

	public static final String COL_FACTBRUTEXEMPTA                   = "FACTBRUTEXEMPTA"    ;
	public static final int ID_COL_FACTBRUTEXEMPTA                   = 16;

	public static final String COL_FACTDTEC                          = "FACTDTEC"           ;
	public static final int ID_COL_FACTDTEC                          = 17;

	public static final String COL_FACTIMPORTDTEC                    = "FACTIMPORTDTEC"     ;
	public static final int ID_COL_FACTIMPORTDTEC                    = 18;

	public static final String COL_FACTDTEPP                         = "FACTDTEPP"          ;
	public static final int ID_COL_FACTDTEPP                         = 19;

	public static final String COL_FACTIMPORTDTEPP                   = "FACTIMPORTDTEPP"    ;
	public static final int ID_COL_FACTIMPORTDTEPP                   = 20;

	public static final String COL_FACTIMPORTRETENCIO                = "FACTIMPORTRETENCIO" ;
	public static final int ID_COL_FACTIMPORTRETENCIO                = 21;

	public static final String COL_FACTBASE1                         = "FACTBASE1"          ;
	public static final int ID_COL_FACTBASE1                         = 22;

	public static final String COL_FACTBASE2                         = "FACTBASE2"          ;
	public static final int ID_COL_FACTBASE2                         = 23;

	public static final String COL_FACTBASE3                         = "FACTBASE3"          ;
	public static final int ID_COL_FACTBASE3                         = 24;

	public static final String COL_FACTBASERETENCIO                  = "FACTBASERETENCIO"   ;
	public static final int ID_COL_FACTBASERETENCIO                  = 25;

	public static final String COL_FACTBASEEXEMPTA                   = "FACTBASEEXEMPTA"    ;
	public static final int ID_COL_FACTBASEEXEMPTA                   = 26;

	public static final String COL_FACTTIPUSIVAPORTS                 = "FACTTIPUSIVAPORTS"  ;
	/**
	 * FACTTIPUSIVAPORTS sits among the amount columns but is INTEGER. So populate(Cursor) reads it
	 * with getInt, and getContentValues puts it without the null branch the amounts need.
	 */
	public static final int ID_COL_FACTTIPUSIVAPORTS                 = 27;

	public static final String COL_FACTPORTS                         = "FACTPORTS"          ;
	public static final int ID_COL_FACTPORTS                         = 28;

	public static final String COL_FACTIMPORTIVA1                    = "FACTIMPORTIVA1"     ;
	public static final int ID_COL_FACTIMPORTIVA1                    = 29;

	public static final String COL_FACTIMPORTIVA2                    = "FACTIMPORTIVA2"     ;
	public static final int ID_COL_FACTIMPORTIVA2                    = 30;

	public static final String COL_FACTIMPORTIVA3                    = "FACTIMPORTIVA3"     ;
	public static final int ID_COL_FACTIMPORTIVA3                    = 31;

	public static final String COL_FACTIMPORTRECARREC1               = "FACTIMPORTRECARREC1";
	public static final int ID_COL_FACTIMPORTRECARREC1               = 32;

	public static final String COL_FACTIMPORTRECARREC2               = "FACTIMPORTRECARREC2";
	public static final int ID_COL_FACTIMPORTRECARREC2               = 33;

	public static final String COL_FACTIMPORTRECARREC3               = "FACTIMPORTRECARREC3";
	public static final int ID_COL_FACTIMPORTRECARREC3               = 34;

	public static final String COL_FACTTOTAL                         = "FACTTOTAL"          ;
	public static final int ID_COL_FACTTOTAL                         = 35;

	public static final String COL_FACTENTREGAACOMPTE                = "FACTENTREGAACOMPTE" ;
	public static final int ID_COL_FACTENTREGAACOMPTE                = 36;

	public static final String COL_FACTDATA                          = "FACTDATA"           ;
	/**
	 * 37 is the highest position, so a cursor passed to populate(Cursor) needs at least 38
	 * columns. A column appended to CREATE_TABLE would take position 38, while one inserted in the
	 * middle would shift every later ID_COL_ value.
	 */
	public static final int ID_COL_FACTDATA                          = 37;


	/**
	 * The order of this column list defines the positions read by populate(Cursor); the padding
	 * spaces are only whitespace to SQLite. The table declares no primary key or constraints, so
	 * SQLite adds a hidden rowid that SELECT * does not return, and rows repeating the same
	 * FACTFACTURA, FACTCANAL, FACTANY and FACTDIARI are accepted. DECIMAL is not a native SQLite
	 * storage class. Under SQLite's affinity rules it gets NUMERIC affinity, so amounts are stored
	 * as INTEGER or REAL values, not as exact decimals.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+"("+
			COL_FACTFACTURA                       + "         INTEGER, "+
			COL_FACTCANAL                         + "           INTEGER, "+
			COL_FACTANY                           + "             INTEGER, "+
			COL_FACTDIARI                         + "           INTEGER, "+
			COL_FACTIDIOMA                        + "          TEXT   , "+
			COL_FACTTESTIVA                       + "         TEXT   , "+
			COL_FACTTESTRECARREC                  + "    TEXT   , "+
			COL_FACTPIVA1                         + "           DECIMAL, "+
			COL_FACTPIVA2                         + "           DECIMAL, "+
			COL_FACTPIVA3                         + "           DECIMAL, "+
			COL_FACTPREC1                         + "           DECIMAL, "+
			COL_FACTPREC2                         + "           DECIMAL, "+
			COL_FACTPREC3                         + "           DECIMAL, "+
			COL_FACTBRUT1                         + "           DECIMAL, "+
			COL_FACTBRUT2                         + "           DECIMAL, "+
			COL_FACTBRUT3                         + "           DECIMAL, "+
			COL_FACTBRUTEXEMPTA                   + "     DECIMAL, "+
			COL_FACTDTEC                          + "            DECIMAL, "+
			COL_FACTIMPORTDTEC                    + "      DECIMAL, "+
			COL_FACTDTEPP                         + "           DECIMAL, "+
			COL_FACTIMPORTDTEPP                   + "     DECIMAL, "+
			COL_FACTIMPORTRETENCIO                + "  DECIMAL, "+
			COL_FACTBASE1                         + "           DECIMAL, "+
			COL_FACTBASE2                         + "           DECIMAL, "+
			COL_FACTBASE3                         + "           DECIMAL, "+
			COL_FACTBASERETENCIO                  + "    DECIMAL, "+
			COL_FACTBASEEXEMPTA                   + "     DECIMAL, "+
			COL_FACTTIPUSIVAPORTS                 + "   INTEGER, "+
			COL_FACTPORTS                         + "           DECIMAL, "+
			COL_FACTIMPORTIVA1                    + "      DECIMAL, "+
			COL_FACTIMPORTIVA2                    + "      DECIMAL, "+
			COL_FACTIMPORTIVA3                    + "      DECIMAL, "+
			COL_FACTIMPORTRECARREC1               + " DECIMAL, "+
			COL_FACTIMPORTRECARREC2               + " DECIMAL, "+
			COL_FACTIMPORTRECARREC3               + " DECIMAL, "+
			COL_FACTTOTAL                         + "           DECIMAL, "+
			COL_FACTENTREGAACOMPTE                + "  DECIMAL, "+
			COL_FACTDATA                          + "            TEXT"    +
			")"                                                    ;

	/**
	 * Without IF EXISTS, executing this while CapFras is absent raises an SQL error. When it
	 * succeeds, every stored row is discarded along with the table.
	 */
	public static final String DROP_TABLE = "DROP TABLE "+TABLE_NAME;

	/**
	 * The fields follow the columns one to one and in the same order: five Integer, four String
	 * and twenty-nine BigDecimal. All are reference types, so a missing value can be held as null,
	 * which getContentValues writes as SQL NULL.
	 */
	private Integer factFactura                     ;
	private Integer factCanal                       ;
	private Integer factAny                         ;
	private Integer factDiari                       ;
	private String factIdioma                      ;
	private String factTestIva                     ;
	private String factTestRecarrec                ;
	/**
	 * The six numbered triples (PIva, PRec, Brut, Base, ImportIva and ImportRecarrec, each 1 to 3)
	 * are independent fields. Nothing in this class derives one from another; for example,
	 * factImportIva1 is never computed from factBase1 and factPIva1. Any relation between them
	 * holds only if the code filling the object keeps it.
	 */
	private BigDecimal factPIva1                       ;
	private BigDecimal factPIva2                       ;
	private BigDecimal factPIva3                       ;
	private BigDecimal factPRec1                       ;
	private BigDecimal factPRec2                       ;
	private BigDecimal factPRec3                       ;
	private BigDecimal factBrut1                       ;
	private BigDecimal factBrut2                       ;
	private BigDecimal factBrut3                       ;
	private BigDecimal factBrutExempta                 ;
	/**
	 * The DteC and DtePP values and their Import counterparts are stored side by side with no
	 * calculation linking them. Setting one leaves the other unchanged.
	 */
	private BigDecimal factDteC                        ;
	private BigDecimal factImportDteC                  ;
	private BigDecimal factDtePP                       ;
	private BigDecimal factImportDtePP                 ;
	private BigDecimal factImportRetencio              ;
	private BigDecimal factBase1                       ;
	private BigDecimal factBase2                       ;
	private BigDecimal factBase3                       ;
	private BigDecimal factBaseRetencio                ;
	private BigDecimal factBaseExempta                 ;
	private Integer factTipusIvaPorts               ;
	private BigDecimal factPorts                       ;
	private BigDecimal factImportIva1                  ;
	private BigDecimal factImportIva2                  ;
	private BigDecimal factImportIva3                  ;
	private BigDecimal factImportRecarrec1             ;
	private BigDecimal factImportRecarrec2             ;
	private BigDecimal factImportRecarrec3             ;
	/**
	 * factTotal is stored as given. Nothing in this class computes it from the bases, taxes,
	 * discounts or factPorts, or checks it against them.
	 */
	private BigDecimal factTotal                       ;
	private BigDecimal factEntregaACompte              ;
	private String factData                        ;
	
	/**
	 * Sets every field to null through the setters, the same value Java already gives reference
	 * fields, so a new instance stands for an empty row. Passing it straight to getContentValues
	 * yields 38 keys, every one mapped to null.
	 */
	public CapFra() {
		setFactFactura(null);
		setFactCanal(null);
		setFactAny(null);
		setFactDiari(null);
		setFactIdioma(null);
		setFactTestIva(null);
		setFactTestRecarrec(null);
		setFactPIva1(null);
		setFactPIva2(null);
		setFactPIva3(null);
		setFactPRec1(null);
		setFactPRec2(null);
		setFactPRec3(null);
		setFactBrut1(null);
		setFactBrut2(null);
		setFactBrut3(null);
		setFactBrutExempta(null);
		setFactDteC(null);
		setFactImportDteC(null);
		setFactDtePP(null);
		setFactImportDtePP(null);
		setFactImportRetencio(null);
		setFactBase1(null);
		setFactBase2(null);
		setFactBase3(null);
		setFactBaseRetencio(null);
		setFactBaseExempta(null);
		setFactTipusIvaPorts(null);
		setFactPorts(null);
		setFactImportIva1(null);
		setFactImportIva2(null);
		setFactImportIva3(null);
		setFactImportRecarrec1(null);
		setFactImportRecarrec2(null);
		setFactImportRecarrec3(null);
		setFactTotal(null);
		setFactEntregaACompte(null);
		setFactData(null);
	} //fi de CapFra()

	public Integer getFactFactura() {
		// Getters return the stored reference. Integer, String and BigDecimal are immutable, so a
		// caller cannot change this object through a returned value, only through the setters.
		return factFactura;
	}
	//getFactFactura()
	public void setFactFactura(Integer factFactura) {
		// Setters accept null and store the argument without any check. No range, scale or format
		// validation happens anywhere in this class.
		this.factFactura = factFactura;
	}
	//fi de setFactFactura()
			
	public Integer getFactCanal() {
		return factCanal;
	}
	//getFactCanal()
	public void setFactCanal(Integer factCanal) {
		this.factCanal = factCanal;
	}
	//fi de setFactCanal()

	public Integer getFactAny() {
		return factAny;
	}
	//getFactAny()
	public void setFactAny(Integer factAny) {
		this.factAny = factAny;
	}
	//fi de setFactAny()

	public Integer getFactDiari() {
		return factDiari;
	}
	//getFactDiari()
	public void setFactDiari(Integer factDiari) {
		this.factDiari = factDiari;
	}
	//fi de setFactDiari()
	
	public String getFactIdioma() {
		return factIdioma;
	}
	//getFactIdioma()
	public void setFactIdioma(String factIdioma) {
		// When filled from JSON, this field and the two text fields after it come through
		// MyBridge.getStringNotNull, while factData comes through MyBridge.getString.
		this.factIdioma = factIdioma;
	}
	//fi de setFactIdioma()
	
	public String getFactTestIva() {
		return factTestIva;
	}
	//getFactTestIva()
	public void setFactTestIva(String factTestIva) {
		this.factTestIva = factTestIva;
	}
	//fi de setFactTestIva()

	public String getFactTestRecarrec() {
		return factTestRecarrec;
	}
	//getFactTestRecarrec()
	public void setFactTestRecarrec(String factTestRecarrec) {
		this.factTestRecarrec = factTestRecarrec;
	}
	//fi de setFactTestRecarrec()
	
	public BigDecimal getFactPIva1() {
		return factPIva1;
	}
	//getFactPIva1()
	public void setFactPIva1(BigDecimal factPIva1) {
		// The BigDecimal's scale is kept exactly as given, but it does not survive storage. For
		// example, 21.00 is written as the double 21.0, and populate(Cursor) rebuilds it as new
		// BigDecimal(21.0), which is 21 with scale 0. compareTo still finds the two equal, but
		// equals does not.
		this.factPIva1 = factPIva1;
	}
	//fi de setFactPIva1()
	
	public BigDecimal getFactPIva2() {
		return factPIva2;
	}
	//getFactPIva2()
	public void setFactPIva2(BigDecimal factPIva2) {
		this.factPIva2 = factPIva2;
	}
	//fi de setFactPIva2()
	
	public BigDecimal getFactPIva3() {
		return factPIva3;
	}
	//getFactPIva3()
	public void setFactPIva3(BigDecimal factPIva3) {
		this.factPIva3 = factPIva3;
	}
	//fi de setFactPIva3()
	
	public BigDecimal getFactPRec1() {
		return factPRec1;
	}
	//getFactPRec1()
	public void setFactPRec1(BigDecimal factPRec1) {
		this.factPRec1 = factPRec1;
	}
	//fi de setFactPRec1()
	
	public BigDecimal getFactPRec2() {
		return factPRec2;
	}
	//getFactPRec2()
	public void setFactPRec2(BigDecimal factPRec2) {
		this.factPRec2 = factPRec2;
	}
	//fi de setFactPRec2()
	
	public BigDecimal getFactPRec3() {
		return factPRec3;
	}
	//getFactPRec3()
	public void setFactPRec3(BigDecimal factPRec3) {
		this.factPRec3 = factPRec3;
	}
	//fi de setFactPRec3()
	
	public BigDecimal getFactBrut1() {
		return factBrut1;
	}
	//getFactBrut1()
	public void setFactBrut1(BigDecimal factBrut1) {
		this.factBrut1 = factBrut1;
	}
	//fi de setFactBrut1()
	
	public BigDecimal getFactBrut2() {
		return factBrut2;
	}
	//getFactBrut2()
	public void setFactBrut2(BigDecimal factBrut2) {
		this.factBrut2 = factBrut2;
	}
	//fi de setFactBrut2()
	
	public BigDecimal getFactBrut3() {
		return factBrut3;
	}
	//getFactBrut3()
	public void setFactBrut3(BigDecimal factBrut3) {
		this.factBrut3 = factBrut3;
	}
	//fi de setFactBrut3()
	
	public BigDecimal getFactBrutExempta() {
		return factBrutExempta;
	}
	//getFactBrutExempta()
	public void setFactBrutExempta(BigDecimal factBrutExempta) {
		this.factBrutExempta = factBrutExempta;
	}
	//fi de setFactBrutExempta()
	
	public BigDecimal getFactDteC() {
		return factDteC;
	}
	//getFactDteC()
	public void setFactDteC(BigDecimal factDteC) {
		this.factDteC = factDteC;
	}
	//fi de setFactDteC()
	
	public BigDecimal getFactImportDteC() {
		return factImportDteC;
	}
	//getFactImportDteC()
	public void setFactImportDteC(BigDecimal factImportDteC) {
		this.factImportDteC = factImportDteC;
	}
	//fi de setFactImportDteC()
	
	public BigDecimal getFactDtePP() {
		return factDtePP;
	}
	//getFactDtePP()
	public void setFactDtePP(BigDecimal factDtePP) {
		this.factDtePP = factDtePP;
	}
	//fi de setFactDtePP()
	
	public BigDecimal getFactImportDtePP() {
		return factImportDtePP;
	}
	//getFactImportDtePP()
	public void setFactImportDtePP(BigDecimal factImportDtePP) {
		this.factImportDtePP = factImportDtePP;
	}
	//fi de setFactImportDtePP()
	
	public BigDecimal getFactImportRetencio() {
		return factImportRetencio;
	}
	//getFactImportRetencio()
	public void setFactImportRetencio(BigDecimal factImportRetencio) {
		this.factImportRetencio = factImportRetencio;
	}
	//fi de setFactImportRetencio()
	
	public BigDecimal getFactBase1() {
		return factBase1;
	}
	//getFactBase1()
	public void setFactBase1(BigDecimal factBase1) {
		this.factBase1 = factBase1;
	}
	//fi de setFactBase1()
	
	public BigDecimal getFactBase2() {
		return factBase2;
	}
	//getFactBase2()
	public void setFactBase2(BigDecimal factBase2) {
		this.factBase2 = factBase2;
	}
	//fi de setFactBase2()
	
	public BigDecimal getFactBase3() {
		return factBase3;
	}
	//getFactBase3()
	public void setFactBase3(BigDecimal factBase3) {
		this.factBase3 = factBase3;
	}
	//fi de setFactBase3()
	
	public BigDecimal getFactBaseRetencio() {
		return factBaseRetencio;
	}
	//getFactBaseRetencio()
	public void setFactBaseRetencio(BigDecimal factBaseRetencio) {
		this.factBaseRetencio = factBaseRetencio;
	}
	//fi de setFactBaseRetencio()
	
	public BigDecimal getFactBaseExempta() {
		return factBaseExempta;
	}
	//getFactBaseExempta()
	public void setFactBaseExempta(BigDecimal factBaseExempta) {
		this.factBaseExempta = factBaseExempta;
	}
	//fi de setFactBaseExempta()
	
	public Integer getFactTipusIvaPorts() {
		return factTipusIvaPorts;
	}
	//getFactTipusIvaPorts()
	public void setFactTipusIvaPorts(Integer factTipusIvaPorts) {
		// Stored as Integer, unlike the amounts around it, so getContentValues writes it with a
		// plain put, and populate(Cursor) cannot make it null.
		this.factTipusIvaPorts = factTipusIvaPorts;
	}
	//fi de setFactTipusIvaPorts()
	
	public BigDecimal getFactPorts() {
		return factPorts;
	}
	//getFactPorts()
	public void setFactPorts(BigDecimal factPorts) {
		this.factPorts = factPorts;
	}
	//fi de setFactPorts()
	
	public BigDecimal getFactImportIva1() {
		return factImportIva1;
	}
	//getFactImportIva1()
	public void setFactImportIva1(BigDecimal factImportIva1) {
		this.factImportIva1 = factImportIva1;
	}
	//fi de setFactImportIva1()
	
	public BigDecimal getFactImportIva2() {
		return factImportIva2;
	}
	//getFactImportIva2()
	public void setFactImportIva2(BigDecimal factImportIva2) {
		this.factImportIva2 = factImportIva2;
	}
	//fi de setFactImportIva2()
	
	public BigDecimal getFactImportIva3() {
		return factImportIva3;
	}
	//getFactImportIva3()
	public void setFactImportIva3(BigDecimal factImportIva3) {
		this.factImportIva3 = factImportIva3;
	}
	//fi de setFactImportIva3()
		
	public BigDecimal getFactImportRecarrec1() {
		return factImportRecarrec1;
	}
	//getFactImportRecarrec1()			
	public void setFactImportRecarrec1(BigDecimal factImportRecarrec1) {
		this.factImportRecarrec1 = factImportRecarrec1;
	}
	//fi de setFactImportRecarrec1()
	
	public BigDecimal getFactImportRecarrec2() {
		return factImportRecarrec2;
	}
	//getFactImportRecarrec2
	public void setFactImportRecarrec2(BigDecimal factImportRecarrec2) {
		this.factImportRecarrec2 = factImportRecarrec2;
	}
	//fi de setFactImportRecarrec2()
	
	public BigDecimal getFactImportRecarrec3() {
		return factImportRecarrec3;
	}
	//getFactImportRecarrec3()
	public void setFactImportRecarrec3(BigDecimal factImportRecarrec3) {
		this.factImportRecarrec3 = factImportRecarrec3;
	}
	//fi de setFactImportRecarrec3()
	
	public BigDecimal getFactTotal() {
		return factTotal;
	}
	//getFactTotal
	public void setFactTotal(BigDecimal factTotal) {
		this.factTotal = factTotal;
	}
	//fi de setFactTotal()
	
	public BigDecimal getFactEntregaACompte() {
		return factEntregaACompte;
	}
	//getFactEntregaACompte()
	public void setFactEntregaACompte(BigDecimal factEntregaACompte) {
		this.factEntregaACompte = factEntregaACompte;
	}
	//fi de setFactEntregaACompte()
	
	public String getFactData() {
		return factData;
	}
	//getFactData()
	public void setFactData(String factData) {
		// The value is kept as plain text in both the field and the column. No parsing or format
		// check happens, so any string, including null, is accepted as is.
		this.factData = factData;
	}
	//fi de setFactData()
	
	
	public void populate(Cursor c) {

		// Columns are read by position, not by name. The cursor must return this table's columns
		// in CREATE_TABLE order, for example from SELECT * on CapFras. If a column is reordered,
		// or a query selects fewer or other columns, values land in the wrong fields. The cursor
		// must already be positioned on a row.
		setFactFactura                    (c.getInt(ID_COL_FACTFACTURA));
   		// The key columns and FACTTIPUSIVAPORTS go through getInt, which returns a primitive int
   		// that is autoboxed. A NULL cell therefore cannot come back as a null Integer; the field
   		// gets whatever int the cursor yields for that cell.
   		setFactCanal                      (c.getInt(ID_COL_FACTCANAL));
   		setFactAny                        (c.getInt(ID_COL_FACTANY));
   		setFactDiari                      (c.getInt(ID_COL_FACTDIARI));
   		setFactIdioma                     (c.getString(ID_COL_FACTIDIOMA));
   		setFactTestIva                    (c.getString(ID_COL_FACTTESTIVA));
   		setFactTestRecarrec               (c.getString(ID_COL_FACTTESTRECARREC));
   		// Each amount goes through getDouble and then new BigDecimal(double), which keeps the
   		// exact binary value of the double. For example, 10.5 becomes BigDecimal 10.5, but 0.1
   		// becomes 0.1000000000000000055511151231257827021181583404541015625. doubleValue() in
   		// getContentValues turns that back into the same double 0.1, so reading and rewriting a
   		// row does not drift. The result is never null, even for a NULL cell.
   		setFactPIva1                      (new BigDecimal(c.getDouble(ID_COL_FACTPIVA1)));
   		setFactPIva2                      (new BigDecimal(c.getDouble(ID_COL_FACTPIVA2)));
   		setFactPIva3                      (new BigDecimal(c.getDouble(ID_COL_FACTPIVA3)));
   		setFactPRec1                      (new BigDecimal(c.getDouble(ID_COL_FACTPREC1)));
   		setFactPRec2                      (new BigDecimal(c.getDouble(ID_COL_FACTPREC2)));
   		setFactPRec3                      (new BigDecimal(c.getDouble(ID_COL_FACTPREC3)));
   		setFactBrut1                      (new BigDecimal(c.getDouble(ID_COL_FACTBRUT1)));
   		setFactBrut2                      (new BigDecimal(c.getDouble(ID_COL_FACTBRUT2)));
   		setFactBrut3                      (new BigDecimal(c.getDouble(ID_COL_FACTBRUT3)));
   		setFactBrutExempta                (new BigDecimal(c.getDouble(ID_COL_FACTBRUTEXEMPTA)));
   		setFactDteC                       (new BigDecimal(c.getDouble(ID_COL_FACTDTEC)));
    	setFactImportDteC                 (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTDTEC)));
        setFactDtePP                      (new BigDecimal(c.getDouble(ID_COL_FACTDTEPP)));
        setFactImportDtePP                (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTDTEPP)));
        setFactImportRetencio             (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTRETENCIO)));
        setFactBase1                      (new BigDecimal(c.getDouble(ID_COL_FACTBASE1)));
        setFactBase2                      (new BigDecimal(c.getDouble(ID_COL_FACTBASE2)));
        setFactBase3                      (new BigDecimal(c.getDouble(ID_COL_FACTBASE3)));
        setFactBaseRetencio               (new BigDecimal(c.getDouble(ID_COL_FACTBASERETENCIO)));
        setFactBaseExempta                (new BigDecimal(c.getDouble(ID_COL_FACTBASEEXEMPTA)));
        // Read with getInt to match the INTEGER column at position 27, even though its neighbours
        // on both sides are read with getDouble.
        setFactTipusIvaPorts              (c.getInt(ID_COL_FACTTIPUSIVAPORTS));
        setFactPorts                      (new BigDecimal(c.getDouble(ID_COL_FACTPORTS)));
        setFactImportIva1                 (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTIVA1)));
        setFactImportIva2                 (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTIVA2)));
        setFactImportIva3                 (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTIVA3)));
        setFactImportRecarrec1            (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTRECARREC1)));
        setFactImportRecarrec2            (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTRECARREC2)));
        setFactImportRecarrec3            (new BigDecimal(c.getDouble(ID_COL_FACTIMPORTRECARREC3)));
        // The total is read like any other amount. It is not compared with, or recomputed from,
        // the bases and taxes read above.
        setFactTotal                      (new BigDecimal(c.getDouble(ID_COL_FACTTOTAL)));
        setFactEntregaACompte             (new BigDecimal(c.getDouble(ID_COL_FACTENTREGAACOMPTE)));
        // Position 37 is the last column. The text is stored in the field as returned by
        // getString, with no parsing.
        setFactData                       (c.getString(ID_COL_FACTDATA));
	} //fi de populate(Cursor c)
	
	
	/**
	 * Overwrites all 38 fields from one JSONObject; none keeps its earlier value. Keys are looked
	 * up by name, so unlike populate(Cursor) this method does not depend on column order. It does
	 * depend on each literal matching the sender's key exactly, including the underscore after
	 * FACT. What a missing or null key produces is decided inside the MyBridge helpers, not here.
	 */
	public void populate(JSONObject o) {
		// Example of the naming rule: the key "FACT_FACTURA" fills the field that getContentValues
		// later writes under the column name FACTFACTURA, without the underscore.
		setFactFactura                  (MyBridge.getInt(o, "FACT_FACTURA"           ));
   		setFactCanal                    (MyBridge.getInt(o, "FACT_CANAL"             ));
   		setFactAny                      (MyBridge.getInt(o, "FACT_ANY"               ));
   		setFactDiari                    (MyBridge.getInt(o, "FACT_DIARI"             ));
   		// This field and the next two use getStringNotNull, while FACT_DATA at the end uses
   		// getString. Whatever difference MyBridge draws between those helpers applies only to
   		// these fields.
   		setFactIdioma                   (MyBridge.getStringNotNull(o, "FACT_IDIOMA"  ));
   		setFactTestIva                  (MyBridge.getStringNotNull(o, "FACT_TESTIVA" ));
   		setFactTestRecarrec             (MyBridge.getStringNotNull(o, "FACT_TESTRECARREC"));
   		// Each amount is wrapped in a new BigDecimal built from MyBridge.getDouble's result.
   		// Unlike the text fields, no amount goes through a NotNull variant.
   		setFactPIva1                    (new BigDecimal(MyBridge.getDouble(o, "FACT_PIVA1"  )));
   		setFactPIva2                    (new BigDecimal(MyBridge.getDouble(o, "FACT_PIVA2"  )));
   		setFactPIva3                    (new BigDecimal(MyBridge.getDouble(o, "FACT_PIVA3"  )));
   		setFactPRec1                    (new BigDecimal(MyBridge.getDouble(o, "FACT_PREC1"  )));
   		setFactPRec2                    (new BigDecimal(MyBridge.getDouble(o, "FACT_PREC2"  )));
   		setFactPRec3                    (new BigDecimal(MyBridge.getDouble(o, "FACT_PREC3"  )));
   		setFactBrut1                    (new BigDecimal(MyBridge.getDouble(o, "FACT_BRUT1"  )));
   		setFactBrut2                    (new BigDecimal(MyBridge.getDouble(o, "FACT_BRUT2"  )));
   		setFactBrut3                    (new BigDecimal(MyBridge.getDouble(o, "FACT_BRUT3"  )));
   		setFactBrutExempta              (new BigDecimal(MyBridge.getDouble(o, "FACT_BRUTEXEMPTA")));
   		setFactDteC                     (new BigDecimal(MyBridge.getDouble(o, "FACT_DTEC"   )));
    	setFactImportDteC               (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTDTEC")));
        setFactDtePP                    (new BigDecimal(MyBridge.getDouble(o, "FACT_DTEPP"  )));
        setFactImportDtePP              (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTDTEPP")));
        setFactImportRetencio           (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTRETENCIO")));
        setFactBase1                    (new BigDecimal(MyBridge.getDouble(o, "FACT_BASE1"  )));
        setFactBase2                    (new BigDecimal(MyBridge.getDouble(o, "FACT_BASE2"  )));
        setFactBase3                    (new BigDecimal(MyBridge.getDouble(o, "FACT_BASE3"  )));
        setFactBaseRetencio             (new BigDecimal(MyBridge.getDouble(o, "FACT_BASERETENCIO" )));
        setFactBaseExempta              (new BigDecimal(MyBridge.getDouble(o, "FACT_BASEEXEMPTA")));
        // Read with getInt like the four key fields, matching the INTEGER type of its column.
        setFactTipusIvaPorts            (MyBridge.getInt(o, "FACT_TIPUSIVAPORTS"));
        setFactPorts                    (new BigDecimal(MyBridge.getDouble(o, "FACT_PORTS"  )));
        setFactImportIva1               (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTIVA1")));
        setFactImportIva2               (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTIVA2")));
        setFactImportIva3               (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTIVA3")));
        setFactImportRecarrec1          (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTRECARREC1")));
        setFactImportRecarrec2          (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTRECARREC2")));
        setFactImportRecarrec3          (new BigDecimal(MyBridge.getDouble(o, "FACT_IMPORTRECARREC3")));
        setFactTotal                    (new BigDecimal(MyBridge.getDouble(o, "FACT_TOTAL"  )));
        setFactEntregaACompte           (new BigDecimal(MyBridge.getDouble(o, "FACT_ENTREGAACOMPTE")));
        // The only text field filled through plain getString rather than getStringNotNull.
        setFactData                     (MyBridge.getString(o, "FACT_DATA"           ));
	}
	//fi de populate(JSONObject o)

	public ContentValues getContentValues() {
		// Builds a new ContentValues on every call, with one entry per column (38 in all), keyed
		// by the COL_ names and suited to SQLiteDatabase insert or update on CapFras. The object
		// itself is not changed.
		ContentValues cv = new ContentValues();
		// Integer and String fields use put overloads that take the boxed types. A null field
		// becomes a null entry and is written as SQL NULL without a separate branch.
		cv.put(CapFra.COL_FACTFACTURA                  , getFactFactura());
		cv.put(CapFra.COL_FACTCANAL                    , getFactCanal());
		cv.put(CapFra.COL_FACTANY                      , getFactAny());
		cv.put(CapFra.COL_FACTDIARI                    , getFactDiari());
		cv.put(CapFra.COL_FACTIDIOMA                   , getFactIdioma());
		cv.put(CapFra.COL_FACTTESTIVA                  , getFactTestIva());
		cv.put(CapFra.COL_FACTTESTRECARREC             , getFactTestRecarrec());
		// ContentValues has no BigDecimal overload, hence the conversion to double. The null check
		// is needed because doubleValue() on null throws NullPointerException. putNull keeps the
		// key, so an update sets the column to NULL instead of leaving it untouched. Example:
		// 12.345 goes in as the nearest double, and a value with more digits than a double holds,
		// such as 0.12345678901234567890, is rounded to about 17 significant digits.
		if (getFactPIva1()!= null){
			cv.put(CapFra.COL_FACTPIVA1                    , getFactPIva1().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTPIVA1);
	    }
		if (getFactPIva2()!= null){
			cv.put(CapFra.COL_FACTPIVA2                    , getFactPIva2().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTPIVA2);
	    }
		if (getFactPIva3()!= null){
			cv.put(CapFra.COL_FACTPIVA3                    , getFactPIva3().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTPIVA3);
	    }
		if (getFactPRec1()!= null){
			cv.put(CapFra.COL_FACTPREC1                    , getFactPRec1().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTPREC1);
	    }
		if (getFactPRec2()!= null){
			cv.put(CapFra.COL_FACTPREC2                    , getFactPRec2().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTPREC2);
	    }
		if (getFactPRec3()!= null){
			cv.put(CapFra.COL_FACTPREC3                    , getFactPRec3().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTPREC3);
	    }
		if (getFactBrut1()!= null){
			cv.put(CapFra.COL_FACTBRUT1                    , getFactBrut1().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBRUT1);
	    }
		if (getFactBrut2()!= null){
			cv.put(CapFra.COL_FACTBRUT2                    , getFactBrut2().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBRUT2);
	    }
		if (getFactBrut3()!= null){
			cv.put(CapFra.COL_FACTBRUT3                    , getFactBrut3().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBRUT3);
	    }
		// Same null-or-double pattern as the triples above. Removing a branch would let a null
		// field throw NullPointerException instead of storing NULL.
		if (getFactBrutExempta()!= null){
			cv.put(CapFra.COL_FACTBRUTEXEMPTA              , getFactBrutExempta().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBRUTEXEMPTA);
	    }
		if (getFactDteC()!= null){
			cv.put(CapFra.COL_FACTDTEC                     , getFactDteC().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTDTEC);
	    }
		if (getFactImportDteC()!= null){
			cv.put(CapFra.COL_FACTIMPORTDTEC               , getFactImportDteC().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTDTEC);
	    }
		if (getFactDtePP()!= null){
			cv.put(CapFra.COL_FACTDTEPP                    , getFactDtePP().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTDTEPP);
	    }
		if (getFactImportDtePP()!= null){
			cv.put(CapFra.COL_FACTIMPORTDTEPP              , getFactImportDtePP().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTDTEPP);
	    }
		if (getFactImportRetencio()!= null){
			cv.put(CapFra.COL_FACTIMPORTRETENCIO           , getFactImportRetencio().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTRETENCIO);
	    }
		if (getFactBase1()!= null){
			cv.put(CapFra.COL_FACTBASE1                    , getFactBase1().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBASE1);
	    }
		if (getFactBase2()!= null){
			cv.put(CapFra.COL_FACTBASE2                    , getFactBase2().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBASE2);
	    }
		if (getFactBase3()!= null){
			cv.put(CapFra.COL_FACTBASE3                    , getFactBase3().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBASE3);
	    }
		if (getFactBaseRetencio()!= null){
			cv.put(CapFra.COL_FACTBASERETENCIO             , getFactBaseRetencio().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBASERETENCIO);
	    }
		if (getFactBaseExempta()!= null){
			cv.put(CapFra.COL_FACTBASEEXEMPTA              , getFactBaseExempta().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTBASEEXEMPTA);
	    }
		// An Integer, so it takes the plain put like the key fields. The order of the put calls
		// has no effect on the result, since ContentValues is keyed by name.
		cv.put(CapFra.COL_FACTTIPUSIVAPORTS            , getFactTipusIvaPorts());
		if (getFactPorts()!= null){
			cv.put(CapFra.COL_FACTPORTS                    , getFactPorts().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTPORTS);
	    }
		if (getFactImportIva1()!= null){
			cv.put(CapFra.COL_FACTIMPORTIVA1               , getFactImportIva1().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTIVA1);
	    }
		if (getFactImportIva2()!= null){
			cv.put(CapFra.COL_FACTIMPORTIVA2               , getFactImportIva2().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTIVA2);
	    }
		if (getFactImportIva3()!= null){
			cv.put(CapFra.COL_FACTIMPORTIVA3               , getFactImportIva3().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTIVA3);
	    }
		if (getFactImportRecarrec1()!= null){
			cv.put(CapFra.COL_FACTIMPORTRECARREC1          , getFactImportRecarrec1().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTRECARREC1);
	    }
		if (getFactImportRecarrec2()!= null){
			cv.put(CapFra.COL_FACTIMPORTRECARREC2          , getFactImportRecarrec2().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTRECARREC2);
	    }
		if (getFactImportRecarrec3()!= null){
			cv.put(CapFra.COL_FACTIMPORTRECARREC3          , getFactImportRecarrec3().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTIMPORTRECARREC3);
	    }
		// Written exactly as held. Nothing here checks the total against the bases, taxes or
		// discounts written above.
		if (getFactTotal()!= null){
			cv.put(CapFra.COL_FACTTOTAL                    , getFactTotal().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTTOTAL);
	    }
		if (getFactEntregaACompte()!= null){
			cv.put(CapFra.COL_FACTENTREGAACOMPTE           , getFactEntregaACompte().doubleValue());
		} else {
			cv.putNull(CapFra.COL_FACTENTREGAACOMPTE);
	    }
		// A null factData is written as NULL, because put with a null String stores a null entry.
		cv.put(CapFra.COL_FACTDATA                     , getFactData());
		// The returned map holds doubles, Integers and Strings, none of which change. Later setter
		// calls on this object therefore do not alter a ContentValues already returned.
		return cv;
	} //fi de getContentValues()

}
