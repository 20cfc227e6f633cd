/*
 * Lets the user change the quantity and VAT-inclusive price of one delivery-note line passed in
 * the intent with its client, shows the line's discount and amount, and saves the line or marks it
 * as erased. Quantity edits and the plus and minus buttons go through omplePreu, which may replace
 * the line's price with a scaled price from calculPreu, and then through recalcularPreu, which
 * recomputes the gross and net amounts and redraws them with totals. Price edits convert the typed
 * gross price to a net price with the line's VAT rate before recalculating. Saving and deleting
 * both write the line back, refresh either the delivery note's invoice amount or the invoice
 * header, and recalculate the article's stock reserve. One DAO opened in onCreate backs the VAT,
 * article, delivery-note, invoice and invoice-header access objects, and it is closed in
 * onDestroy.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotec.sysven.etc.MutableDouble;
import com.calrotec.sysven.etc.MutableInteger;
import com.calrotec.sysven.etc.MutableString;
import com.calrotec.sysven.etc.Preu;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.Albara;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.Article;
import com.calrotec.sysven.model.ArticleDAO;
import com.calrotec.sysven.model.CapFraDAO;
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.FacturaDAO;
import com.calrotec.sysven.model.Iva;
import com.calrotec.sysven.model.IvaDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.ParametresDAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ModificacioArticlesActivity extends AppCompatActivity {

    /**
     * Discount percentage and its label; totals hides both when the line's discount is zero.
     */
    private TextView dtecTextView;
    private TextView textDtecTextView;
    private TextView importTextView;
    /**
     * Quantity and VAT-inclusive unit price; both fields have text watchers, so any setText on
     * them also runs the recalculation code.
     */
    private EditText unitatsEditText;
    private EditText preuEditText;
    private TextView descripcioTextView;
    private Button mesButton;
    private Button menysButton;
    private Button cancelButton;
    private Button acceptarButton;


    private Client client;
    /**
     * The line being edited, taken from the intent; edits change this object in place, and it is
     * written to the database only on accept or delete.
     */
    private Albara liniaAlbara;
    /**
     * Stays null when the line's article code is not found, which leaves the description blank and
     * stops omplePreu from pricing.
     */
    private Article article = null;

    /**
     * True only while totals writes the fields, so the price watcher ignores the text it sets
     * instead of treating it as a user edit.
     */
    boolean calculTotals = false;

    Parametres parametres;
    Iva ivas;
    DAO dao;
    /**
     * Last price computed by calculPreu; null until the first quantity change, and recomputed on
     * later changes only while it reports price scales.
     */
    Preu preu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modificacio_articles);

        Scaler.scaleLayout(
                this.getApplicationContext(),
                600,
                1024,
                this.findViewById(R.id.modificacio_main),
                false,
                1.0f);

        // Shared by every access object created below and by those created on accept or delete.
        dao = new DAO(this.getBaseContext());

        ParametresDAO parametresDAO = new ParametresDAO(this.getApplicationContext());
        parametres = parametresDAO.llegir();

        IvaDAO ivaDAO = new IvaDAO(dao);
        ivas = ivaDAO.find();

        this.setTitle(this.getText(R.string.app_name) + " - " + this.getText(R.string.entrada_articles));

        client = (Client) this.getIntent().getSerializableExtra("CLIENT");
        liniaAlbara = (Albara) this.getIntent().getSerializableExtra("LINIAALBARA");

        descripcioTextView = (TextView) findViewById(R.id.modificacio_descripcioTextView);
        unitatsEditText = (EditText) findViewById(R.id.modificacio_unitatsTextView);
        preuEditText = (EditText) findViewById(R.id.modificacio_preuEditText);
        preuEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Text written by totals is skipped; otherwise each redraw would mark the price as
                // changed and recalculate again.
                if (calculTotals)
                    return;

                BigDecimal preu;
                try {
                    preu = new BigDecimal(preuEditText.getText().toString());
                } catch (Exception ex) {
                    // An empty or unparsable price counts as zero.
                    preu = BigDecimal.ZERO;
                }
                liniaAlbara.setDealPreuIvaInclos(preu);

                // Preu de venda (sense IVA)
                double iva = ivas.getIva(liniaAlbara.getDealTipusIva()
                ).doubleValue();
                // Net price is gross / (1 + rate/100), so 12.10 at 21 gives 10.00; the BigDecimal
                // keeps the double's full binary expansion rather than a rounded value.
                BigDecimal preuSenseIva = new BigDecimal(
                        preu.doubleValue() / (iva / 100.0 + 1));
                liniaAlbara.setDealPreuVenda(preuSenseIva);
                // Flags the price as user-set; omplePreu clears this flag when a scaled price
                // takes over.
                liniaAlbara.setPreuCanviat(true);
                // false leaves the price field as typed and redraws only the discount and amount.
                recalcularPreu(false);
            }
        });

        dtecTextView = (TextView) findViewById(R.id.modificacio_dteTextView);
        textDtecTextView = (TextView) findViewById(R.id.modificacio_textDteTextView);
        importTextView = (TextView) findViewById(R.id.modificacio_importTextView);

        unitatsEditText.requestFocus();
        unitatsEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Runs on every keystroke and on the setText near the end of onCreate; the price
                // is settled first so the amounts use the scaled price for the new quantity.
                omplePreu();
                recalcularPreu(true);
            }
        });
        mesButton = (Button) findViewById(R.id.modificacio_mesButton);
        mesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Double unitats;
                try {
                    unitats = Double.valueOf(unitatsEditText.getText().toString());
                } catch (Exception ex) {
                    // An empty or unparsable quantity counts as 0.
                    unitats = 0D;
                }
                unitats = unitats + 1;
                // Double.toString shows a decimal part, so 2 becomes 3.0; setText also fires the
                // quantity watcher.
                unitatsEditText.setText(unitats.toString());
                omplePreu();
                recalcularPreu(true);
            }
        });
        menysButton = (Button) findViewById(R.id.modificacio_menysButton);
        menysButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Double unitats;
                try {
                    unitats = Double.valueOf(unitatsEditText.getText().toString());
                } catch (Exception ex) {
                    // An empty or unparsable quantity counts as 0.
                    unitats = 0D;
                }
                // No lower bound is applied, so 0 goes to -1.0.
                unitats = unitats - 1;
                unitatsEditText.setText(unitats.toString());
                omplePreu();
                recalcularPreu(true);
            }
        });
        cancelButton = (Button) findViewById(R.id.modificacio_cancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves without saving; changes already made to liniaAlbara in memory are not
                // written.
                finish();
            }
        });

        acceptarButton = (Button) findViewById(R.id.modificacio_acceptar);
        acceptarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                BigDecimal unitats = new BigDecimal("0.0");
                BigDecimal preu = new BigDecimal("0.0");
                try {
                    // Both fields must parse as BigDecimal; signs and exponent forms are accepted
                    // by this constructor, grouping separators are not.
                    unitats = new BigDecimal(unitatsEditText.getText().toString());
                    preu = new BigDecimal(preuEditText.getText().toString());
                } catch (NumberFormatException ex) {
                    // Empty or unparsable units or price: nothing is saved.
                    Toast toast = Toast.makeText(ModificacioArticlesActivity.this, R.string.valor_no_valid, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                boolean recalcular = false;
                // BigDecimal equals also compares scale, so "2" against a stored 2.0 counts as a
                // change, and the line is saved and its totals recalculated.
                if (!unitats.equals(liniaAlbara.getDealQuantitat())) {
                    liniaAlbara.setDealQuantitat(unitats);
                    liniaAlbara.setQuantitatCanviada(true);
                    recalcular = true;
                }
                if (!preu.equals(liniaAlbara.getDealPreuIvaInclos())) {
                    liniaAlbara.setDealPreuIvaInclos(preu);
                    liniaAlbara.setPreuCanviat(true);
                    recalcular = true;
                }
                if (recalcular) {
                    // Recomputes both amounts from the fields so the saved line matches what is
                    // shown.
                    recalcularPreu(true);

                    AlbaraDAO albaraDAO = new AlbaraDAO(dao);
                    albaraDAO.updateId(liniaAlbara);

                    // A null or 0 invoice number means the delivery note is not invoiced: its new
                    // total goes to FacturaDAO.canviarImport, keyed by the line's albara, canal,
                    // any and diari values. Otherwise the invoice header is recalculated from the
                    // line's fact values.
                    if ((liniaAlbara.getFactFactura() == null) ||
                            (liniaAlbara.getFactFactura().equals(0))) {
                        BigDecimal total = albaraDAO.totalAlbara(liniaAlbara);
                        FacturaDAO factDAO = new FacturaDAO(dao);
                        factDAO.canviarImport(
                                liniaAlbara.getAlbaAlbara(),
                                liniaAlbara.getAlbaCanal(),
                                liniaAlbara.getAlbarAny(),
                                liniaAlbara.getAlbaDiari(),
                                total
                        );
                    } else {
                        CapFraDAO capfraDAO = new CapFraDAO(dao);
                        capfraDAO.recalcularFactura(
                                liniaAlbara.getFactFactura(),
                                liniaAlbara.getFactCanal(),
                                liniaAlbara.getFactAny(),
                                liniaAlbara.getFactDiari());
                    }
                }
                // Runs even when nothing changed, so every accept refreshes the article's stock
                // reserve.
                AlbaraDAO albaraDAO = new AlbaraDAO(dao);
                albaraDAO.recalculEstocReserva(liniaAlbara.getDealArticle());

                finish();
            }
        });

        // Loaded before the quantity is set below, because that setText fires the watcher whose
        // omplePreu needs the article.
        ArticleDAO articleDAO = new ArticleDAO(dao);
        article = articleDAO.find(liniaAlbara.getDealArticle());
        if (article != null) {
            descripcioTextView.setText(liniaAlbara.getDealArticle() + " " +
                    article.getDescripcio()
            );
        }
        // Shown rounded to two places; this setText fires the quantity watcher, which computes the
        // first Preu and recalculates the amounts before totals redraws the fields.
        BigDecimal unitats = liniaAlbara.getDealQuantitat();
        unitatsEditText.setText(
                Utils.round(unitats.doubleValue(), 2).toString());

        // Also fills the price field from the line; the calculTotals flag keeps that from counting
        // as a price edit.
        totals(true);
    }

    /**
     * Only redraws discount, amount and, when recalcPreu is true, the price field from the line's
     * stored values; it computes nothing itself.
     */
    private void totals(boolean recalcPreu) {
        calculTotals = true;

        BigDecimal preu = liniaAlbara.getDealPreuIvaInclos();
        BigDecimal dte = liniaAlbara.getDealDtec();
        BigDecimal importe = liniaAlbara.getDealImportIvaInclos();

        // Two decimals with grouping in the default locale, so 1234.5 shows as 1,234.50 under an
        // English locale.
        DecimalFormat sdf = new DecimalFormat("###,##0.00");

        // equals also checks scale, so only a zero of scale 0 hides the discount views; a stored
        // 0.00 keeps them visible.
        if (dte.equals(BigDecimal.ZERO)) {
            textDtecTextView.setVisibility(View.GONE);
            dtecTextView.setVisibility(View.GONE);
        } else {
            textDtecTextView.setVisibility(View.VISIBLE);
            dtecTextView.setVisibility(View.VISIBLE);
        }
        if (recalcPreu) {
            preuEditText.setText(
                    Utils.round(preu.doubleValue(), 2).toString());
        }
        dtecTextView.setText(sdf.format(
                Utils.round(dte.doubleValue(), 2)) + "%");
        importTextView.setText(sdf.format(
                Utils.round(importe.doubleValue(), 2)) + "€");

        calculTotals = false;
    }

    /**
     * Recomputes both line amounts from the typed units and the line's stored prices and discount,
     * then redraws through totals.
     */
    private void recalcularPreu(boolean recalcPreu) {
        try {

            BigDecimal unitats = new BigDecimal(unitatsEditText.getText().toString());
            BigDecimal importe = unitats.multiply(liniaAlbara.getDealPreuIvaInclos());

            // The discount is rounded to two places before it is subtracted: 3 units at 12.10 give
            // 36.30, 10% of that is 3.63, leaving 32.67.
            importe = importe.subtract(Utils.round(
                    importe.multiply(liniaAlbara.getDealDtec().divide(new BigDecimal("100"))), 2));
            importe = Utils.round(importe, 2);
            liniaAlbara.setDealImportIvaInclos(importe);

            // Same steps on the net price: 3 units at 10.00 give 30.00, less 3.00, so 27.00
            // becomes the net amount.
            importe = unitats.multiply(liniaAlbara.getDealPreuVenda());

            importe = importe.subtract(Utils.round(
                    importe.multiply(liniaAlbara.getDealDtec().divide(new BigDecimal("100"))), 2));
            importe = Utils.round(importe, 2);
            liniaAlbara.setDealImport(importe);

            totals(recalcPreu);
        } catch (Exception ex) {
            // Unparsable units, such as an empty field, throw before anything is set, so the line
            // keeps its amounts and only the amount view is blanked.
            importTextView.setText("");
        }
    }

    /**
     * Prices the line only when the article is known; an empty or unparsable quantity is priced as
     * 1.
     */
    private void omplePreu() {

        if (article != null) {

            Double quantitat;
            try {
                quantitat = Double.valueOf(unitatsEditText.getText().toString());
            } catch (Exception ex) {
                quantitat = 1D;
            }

            // The first call only stores the Preu without touching the line; an article whose Preu
            // reports no scales keeps that first price for every later quantity.
            if ((preu == null) || preu.isEscalatDePreus()) {
                boolean canviQuantitat = preu != null;
                preu = calculPreu(quantitat);
                // When the quantity changes, the scaled price for it replaces the line's price,
                // which is then no longer a manual one.
                if (canviQuantitat) {
                    liniaAlbara.setDealPreuVenda(preu.getPreu());
                    liniaAlbara.setDealPreuIvaInclos(preu.getPreuIva());
                    liniaAlbara.setPreuCanviat(false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.layout.menu_modificacio_articles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_modificacio_articles_esborrarLinia:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // setCancelable(false) keeps the back key from closing the dialog, so only Yes or
                // No close it.
                builder.setMessage(R.string.segur_que_vol_esborrar_l_article_de_la_comanda_)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (liniaAlbara != null) {
                                    // Deleting only marks the line as erased and saves it. The
                                    // totals and the stock reserve are then refreshed the same way
                                    // as on accept.
                                    liniaAlbara.setEsborrat(true);
                                    AlbaraDAO albaraDAO = new AlbaraDAO(dao);
                                    albaraDAO.updateId(liniaAlbara);

                                    if ((liniaAlbara.getFactFactura() == null) ||
                                            (liniaAlbara.getFactFactura().equals(0))) {
                                        BigDecimal total = albaraDAO.totalAlbara(liniaAlbara);
                                        FacturaDAO factDAO = new FacturaDAO(dao);
                                        factDAO.canviarImport(
                                                liniaAlbara.getAlbaAlbara(),
                                                liniaAlbara.getAlbaCanal(),
                                                liniaAlbara.getAlbarAny(),
                                                liniaAlbara.getAlbaDiari(),
                                                total
                                        );
                                    } else {
                                        CapFraDAO capfraDAO = new CapFraDAO(dao);
                                        capfraDAO.recalcularFactura(
                                                liniaAlbara.getFactFactura(),
                                                liniaAlbara.getFactCanal(),
                                                liniaAlbara.getFactAny(),
                                                liniaAlbara.getFactDiari());
                                    }

                                    albaraDAO.recalculEstocReserva(liniaAlbara.getDealArticle());

                                    Toast toast = Toast.makeText(ModificacioArticlesActivity.this, R.string.linia_esborrada, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                // The screen closes after Yes even when there is no line.
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No only closes the dialog; the screen stays open.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Needs client, article and liniaAlbara to be set; the mutable holders carry the results out
     * of the Utils calls.
     */
    private Preu calculPreu(Double quantitat) {
        /**
         * Calcula el preu per a la quantitat donada.
         *
         * retorna preu a preuSenseIva i preu amb iva a preuAmbIva
         * A mes, retorna si hi ha o no escalats de l'article
         */


        MutableDouble preuSenseIva = new MutableDouble();
        MutableDouble preuAmbIva = new MutableDouble();
        MutableString textDte = new MutableString();
        MutableInteger tipusDte = new MutableInteger();
        MutableDouble descomptes = new MutableDouble();

        // Drops the characters at positions 4 and 7, so a ten-character date with separators there
        // becomes eight digits; a shorter string throws.
        String data = liniaAlbara.getAlbaData().substring(0, 4) +
                liniaAlbara.getAlbaData().substring(5, 7) +
                liniaAlbara.getAlbaData().substring(8);

        // The scale flag read at the end comes from Utils itself rather than from a holder, so it
        // reflects what these calls leave in Utils: the client with its second tariff and the
        // date, then the article with its family, group and subgroup.
        Utils.cetObrirExcepcions(
                dao,
                client.getCodiClient(),
                client.getTarifa2(),
                data
        );

        Utils.cetCalcularExcepcions(
                dao,
                article.getCodiArticle(),
                article.getFamilia(),
                article.getGrup(),
                article.getSubgrup()
        );

        // The first call works on the five net prices and the second on the five VAT-inclusive
        // ones; both also pass the same first tariff, quantity, average cost, last cost and
        // article discount.
        Utils.cetObtenirPreuExcepcions(
                preuSenseIva,
                tipusDte,
                descomptes,
                textDte,
                client.getTarifa1(),
                quantitat,
                article.getPreu1().doubleValue(),
                article.getPreu2().doubleValue(),
                article.getPreu3().doubleValue(),
                article.getPreu4().doubleValue(),
                article.getPreu5().doubleValue(),
                article.getPmp().doubleValue(),
                article.getUltimPreuCost().doubleValue(),
                article.getDte().doubleValue(),
                3
        );

        // Both price calls share the discount type, discount and text holders, so the returned
        // Preu carries whatever the second, VAT-inclusive call leaves in them.
        Utils.cetObtenirPreuExcepcions(
                preuAmbIva,
                tipusDte,
                descomptes,
                textDte,
                client.getTarifa1(),
                quantitat,
                article.getPreuIva1().doubleValue(),
                article.getPreuIva2().doubleValue(),
                article.getPreuIva3().doubleValue(),
                article.getPreuIva4().doubleValue(),
                article.getPreuIva5().doubleValue(),
                article.getPmp().doubleValue(),
                article.getUltimPreuCost().doubleValue(),
                article.getDte().doubleValue(),
                3);
        // The result replaces the preu field in omplePreu, so that field always holds the price
        // for the latest priced quantity.
        return new Preu(
                preuSenseIva.getVal().doubleValue(),
                preuAmbIva.getVal().doubleValue(),
                tipusDte.getVal().intValue(),
                descomptes.getVal().doubleValue(),
                textDte.getVal(),
                Utils.getCetHiHaEscalatsArticle());
    }

    @Override
    protected void onDestroy() {
        if (dao != null) {
            // Closing the shared DAO ends database access for every access object built on it in
            // this activity.
            dao.close();
        }
        super.onDestroy();
    }

}
