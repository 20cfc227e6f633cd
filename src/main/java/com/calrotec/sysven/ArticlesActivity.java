/*
 * Shows a searchable list of articles and returns the code of the one the user taps to the
 * activity that started it. Every edit of the search box rebuilds the list's adapter from a fresh
 * ArticleDAO query on the shared DAO, and onCreate first fills it with an empty filter. A tap
 * reads the codiArticle column of the tapped row, puts it in the CODIARTICLE extra with RESULT_OK
 * and finishes. The DAO opened in onCreate is closed in onDestroy.
 */
package com.calrotec.sysven;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calrotec.sysven.etc.CursorAdapter;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.model.ArticleDAO;
import com.calrotec.sysven.model.DAO;

/**
 * Cerca d'articles: retorna el codi de l'article triat com a CODIARTICLE.
 */
public class ArticlesActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and used by every query until onDestroy closes it.
     */
    private DAO dao;
    private ListView articlesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articles);
        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.articles_main), false, 1);
        setTitle(getText(R.string.app_name) + " - " + getText(R.string.articles));

        dao = new DAO(getBaseContext());

        EditText buscar = (EditText) findViewById(R.id.articles_buscar);
        buscar.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so the list always follows the
                // current text; an emptied box queries with an empty filter, as at start.
                omple(s.toString());
            }
        });

        articlesList = (ListView) findViewById(R.id.articles_list);
        articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is cast to a Cursor, and the code is read from its codiArticle
                // column by name.
                Cursor article = (Cursor) parent.getItemAtPosition(position);
                Intent resultat = new Intent();
                resultat.putExtra("CODIARTICLE", article.getString(article.getColumnIndex("codiArticle")));
                setResult(RESULT_OK, resultat);
                finish();
            }
        });

        // Fills the list once before the user types anything.
        omple("");
    }

    private void omple(String filtre) {
        // Each call builds a new query and a new adapter instead of refreshing the old one; the
        // three column names map, in order, onto the three view ids of the row layout.
        articlesList.setAdapter(new CursorAdapter(this, R.layout.articles_list_item, new ArticleDAO(dao).list(filtre),
                new String[] { "codiArticle", "descripcio", "mesura" },
                new int[] { R.id.articles_item_codi, R.id.articles_item_descripcio, R.id.articles_item_mesura }));
    }

    @Override
    protected void onDestroy() {
        // Guarded because dao is only assigned partway through onCreate.
        if (dao != null)
            dao.close();
        super.onDestroy();
    }
}
