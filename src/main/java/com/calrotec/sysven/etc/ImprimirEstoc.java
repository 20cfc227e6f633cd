/*
 * Prints a stock listing for lines supplied by the caller, with the caller's title in the heading.
 * imprimir writes the company heading from the ParamPrigest albarà header, then the date and
 * operator. Each Estoc item then gets two lines: its code and description, then its loaded,
 * delivered and stock quantities in 10-character columns. No totals are printed, and nothing at
 * all is printed when the list is empty.
 */
package com.calrotec.sysven.etc;

import android.content.Context;

import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Estoc;
import com.calrotec.sysven.model.ParamPrigest;
import com.calrotec.sysven.model.ParamPrigestDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.Usuari;
import com.calrotec.sysven.model.UsuariDAO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImprimirEstoc {
    DAO dao;
    Impressora impressora;
    List<Estoc> linies;
    String titol;

    /**
     * The list and title are kept as given; imprimir uses the DAO only to read the header
     * parameters and the operator.
     */
    public ImprimirEstoc(Context ctx, Impressora impressora, List<Estoc> linies, String titol) {
        this.impressora = impressora;
        dao = new DAO(ctx);
        this.linies = linies;
        this.titol = titol;
    }

    public void imprimir() {
        String s;
        DecimalFormat dfNum = new DecimalFormat("###,##0.00");

        // si no hi ha registres sortir
        if (linies.size() <= 0) return;

        // reinicialitzar impressora
        impressora.reset();

        // imprimir capçalera
        ParamPrigest pp = new ParamPrigestDAO(dao).llegir();
        // Header text is split on newlines. The first line is centred in 20 columns behind two
        // spaces in its own mode, and the rest are centred in 40 columns behind four spaces.
        if (pp != null && pp.getCapAlbara() != null && !pp.getCapAlbara().isEmpty()) {
            Boolean primer = true;
            for (String linia: pp.getCapAlbara().split("\n")) {
                if (primer) {
                    // primera linia (nom empresa)
                    primer = false;
                    impressora.setMode(0, false, true, true);
                    impressora.write("  " + Impressora.centrar(linia, 20) + "\n");
                } else {
                    // altres linies
                    impressora.setMode(0, false, false, false);
                    impressora.write ("    " + Impressora.centrar(linia, 40) + "\n");
                }
            }
        }
        // Restores the all-false mode even when the header had only its first line or was absent.
        impressora.setMode(0, false, false, false);

        // operari
        Integer codiUsuari = Parametres.getInstance().getId();
        Usuari u = new UsuariDAO(dao).find(codiUsuari);
        s = (u != null ? u.getNom() : "");

        // caputalera
        impressora.write ("    " + "----------------------------------------\n");
        impressora.write ("    " + "Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "\n");
        // %02d zero-pads the operator code and %-27.27s pads or cuts the name, giving 10+2+1+27 =
        // 40 characters, the width of the rules.
        impressora.write ("    " + String.format("Operario: %02d %-27.27s\n", codiUsuari, s));
        impressora.write ("    " + "----------------------------------------\n\n");
        impressora.setMode(0, true, false, false);
        impressora.write ("    " + String.format("LISTADO DE STOCK (%s)\n\n", titol));
        impressora.setMode(0, false, false, false);
        impressora.write ("    " + "Cargada    Entregada  Stock     \n");
        impressora.write ("    " + "---------- ---------- ----------\n");

        // línies
        for (Estoc st: linies) {
            // The description line is not cut, so a long code plus description can run past the
            // 40-column width of the rules.
            s = st.getCodiArticle() + " - " + st.getDescripcio();
            impressora.write("    " + s + "\n");

            // Each quantity is formatted with ###,##0.00 and then cut to 10 characters, so 12.5
            // prints as "12.50" right-aligned under its 10-dash rule.
            s = String.format("%10.10s %10.10s %10.10s\n",
                    dfNum.format(st.getCargado()),
                    dfNum.format(st.getEntregado()),
                    dfNum.format(st.getEstoc()));
            impressora.write ("    " + s);
        }

        // linies de marro
        impressora.write("\n\n\n");
    }
}
