/*
 * Prints a collections report: the constructor reads the Cobrament records once, and imprimir
 * later writes them to the given Impressora. The report has a company heading from the
 * ParamPrigest albarà header, then the date and operator. Each record is then looked up against
 * its Factura and that invoice's Client and printed as a row under client headings, followed by
 * column totals. Nothing is written when the list is empty.
 */
package com.calrotec.sysven.etc;

import android.content.Context;

import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.Cobrament;
import com.calrotec.sysven.model.CobramentDAO;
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

public class ImprimirCobraments {
    DAO dao;
    Impressora impressora;
    List<Cobrament> linies;

    public ImprimirCobraments(Context ctx, Impressora impressora) {
        this.impressora = impressora;
        dao = new DAO(ctx);
        linies = new CobramentDAO(dao).list();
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
        // spaces in its own mode, and the others in 40 columns behind the four-space margin used
        // by every later line.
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
        // Restores the all-false mode, so the body is not printed in the first line's mode when
        // the header has only one line.
        impressora.setMode(0, false, false, false);

        // operari
        Integer codiUsuari = Parametres.getInstance().getId();
        Usuari u = new UsuariDAO(dao).find(codiUsuari);
        s = (u != null ? u.getNom() : "");

        // caputalera
        impressora.write ("    " + "----------------------------------------\n");
        impressora.write ("    " + "Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "\n");
        // %02d zero-pads the operator code (7 prints "07") and %-27.27s pads or cuts the name to
        // 27 characters, so the line is 10+2+1+27 = 40 characters wide, matching the dashed rules.
        impressora.write ("    " + String.format("Operario: %02d %-27.27s\n", codiUsuari, s));
        impressora.write ("    " + "----------------------------------------\n\n");
        impressora.setMode(0, true, false, false);
        impressora.write ("    " + "RELACION DE COBROS \n\n");
        impressora.setMode(0, false, false, false);
        impressora.write ("    " + "Ref.    Importe    Cobrado    Pendiente  T\n");
        impressora.write ("    " + "------- ---------- ---------- ---------- -\n");

        // línies
        BigDecimal tValor = BigDecimal.ZERO;
        BigDecimal tImportCobrat = BigDecimal.ZERO;
        BigDecimal tPendent = BigDecimal.ZERO;
        // Code of the client whose heading was printed last. 0 means no heading yet, so the blank
        // separator is written only before the second and later headings.
        int codiClient = 0;

        for (Cobrament cobro: linies) {
            Factura factura = new FacturaDAO(dao).find(cobro.getIdFactura());
            Client cli = new ClientDAO(dao).find(factura.getCodiClient());

            // A heading is written only when the client code differs from the previous row's. One
            // client's records share a heading only when they come one after another in the list.
            if (cli != null && cli.getCodiClient() != codiClient)
            {
                if (codiClient != 0)
                    impressora.write("\n");
                codiClient = cli.getCodiClient();
                s = String.format("Cliente: %02d %-27.27s\n", cli.getCodiClient(), cli.getNom());
                impressora.write("    " + s + "\n");
            }

            // Pending is what remains on the invoice, not on this record: a value of 120.00 with
            // 45.50 collected gives 74.50.
            BigDecimal pendent = factura.getValor().subtract(factura.getCobrat());

            // Fields are cut to 7, 10, 10 and 10 characters, then the payment type follows. The
            // collected column shows this record's own amount, while value and pending come from
            // the invoice.
            s = String.format("%-7.7s %10.10s %10.10s %10.10s %s\n",
                    factura.getFactura(), factura.getFmtValor(), cobro.getFmtImportCobrat(),
                    dfNum.format(pendent), cobro.getTipus());
            impressora.write("    " + s);

            // Totals sum the unrounded BigDecimal amounts and are formatted once at the end, e.g.
            // 1234.5 prints "1,234.50" with the default locale's separators.
            tValor = tValor.add(factura.getValor());
            tImportCobrat = tImportCobrat.add(cobro.getImportCobrat());
            tPendent = tPendent.add(pendent);
        }

        // totals
        impressora.write ("    " + "        ---------- ---------- ----------\n");
        s = String.format("%-7.7s %10.10s %10.10s %10.10s\n", "",
                dfNum.format(tValor), dfNum.format(tImportCobrat), dfNum.format(tPendent));
        impressora.write("    " + s);

        // linies de marro
        impressora.write("\n\n\n");
    }
}
