/*
 * Prints the invoices of one client. The constructor looks up the client and its invoice list by
 * the same code. imprimir writes the company heading from the ParamPrigest albarà header, then the
 * date and operator and a single client heading. It follows with one row per invoice showing
 * value, collected and pending amounts, and then column totals. Nothing is written when the client
 * has no invoices.
 */
package com.calrotec.sysven.etc;

import android.content.Context;

import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Factura;
import com.calrotec.sysven.model.FacturaDAO;
import com.calrotec.sysven.model.ParamPrigest;
import com.calrotec.sysven.model.ParamPrigestDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.Usuari;
import com.calrotec.sysven.model.UsuariDAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImprimirFactures {
    DAO dao;
    Impressora impressora;
    List<Factura> linies;
    Client client;

    public ImprimirFactures(Context ctx, Impressora impressora, Integer codiClient) {
        this.impressora = impressora;
        dao = new DAO(ctx);
        // The client may be absent; imprimir then prints an empty name in the client heading.
        client = new ClientDAO(dao).find(codiClient);
        linies = new FacturaDAO(dao).list(codiClient);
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
        // The heading uses the albarà header text, not the invoice header text that the
        // single-invoice receipt prints.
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
        impressora.setMode(0, false, false, false);

        // operari
        Integer codiUsuari = Parametres.getInstance().getId();
        Usuari u = new UsuariDAO(dao).find(codiUsuari);
        s = (u != null ? u.getNom() : "");

        // caputalera
        impressora.write ("    " + "----------------------------------------\n");
        impressora.write ("    " + "Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "\n");
        // %02d zero-pads the operator code and %-27.27s pads or cuts the name, so the line is 40
        // characters wide.
        impressora.write ("    " + String.format("Operario: %02d %-27.27s\n", codiUsuari, s));
        impressora.write ("    " + "----------------------------------------\n\n");
        impressora.setMode(0, true, false, false);
        impressora.write ("    " + "RELACION DE FACTURAS \n\n");
        impressora.setMode(0, false, false, false);
        // The client heading is printed once, above the columns, since every line belongs to this
        // client. Its code comes from the invoices, so a client missing from the table prints no name.
        impressora.write ("    " + String.format("Cliente: %02d %-27.27s\n\n", linies.get(0).getCodiClient(), client != null ? client.getNom() : ""));
        // The columns follow the collections report without its type column. The collected column
        // here is the invoice's own collected amount.
        impressora.write ("    " + "Ref.    Importe    Cobrado    Pendiente \n");
        impressora.write ("    " + "------- ---------- ---------- ----------\n");

        // línies
        BigDecimal tValor = BigDecimal.ZERO;
        BigDecimal tCobrat = BigDecimal.ZERO;
        BigDecimal tPendent = BigDecimal.ZERO;

        for (Factura factura: linies) {
            // Pending is value minus collected: 80.00 with 30.00 collected leaves 50.00, a fully
            // paid invoice shows 0.00, and an overpaid one shows a negative amount.
            BigDecimal pendent = factura.getValor().subtract(factura.getCobrat());

            // Each field is cut to its column width, so a reference longer than seven characters
            // loses its tail.
            s = String.format("%-7.7s %10.10s %10.10s %10.10s\n",
                    factura.getFactura(), factura.getFmtValor(), factura.getFmtCobrat(),
                    dfNum.format(pendent));
            impressora.write("    " + s);

            // Totals add the exact BigDecimal amounts, so the pending total always equals the
            // value total minus the collected total before formatting.
            tValor = tValor.add(factura.getValor());
            tCobrat = tCobrat.add(factura.getCobrat());
            tPendent = tPendent.add(pendent);
        }

        // totals
        impressora.write ("    " + "        ---------- ---------- ----------\n");
        s = String.format("%-7.7s %10.10s %10.10s %10.10s\n", "",
                dfNum.format(tValor), dfNum.format(tCobrat), dfNum.format(tPendent));
        impressora.write("    " + s);

        // linies de marro
        impressora.write("\n\n\n");
    }
}
