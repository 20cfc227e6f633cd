package com.calrotec.sysven;

import android.content.Intent;
import android.os.Bundle;

import com.calrotec.sysven.model.ClientDAO;

/**
 * Tria el client amb la llista de ClientsActivity i n'obre les plantilles (Plantilles1Activity).
 */
public class PlantillesActivity extends ClientsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getText(R.string.app_name) + " - " + getText(R.string.plantilles));
    }

    @Override
    protected void clientTriat(int codiClient) {
        Intent intent = new Intent(this, Plantilles1Activity.class);
        intent.putExtra("CLIENT", new ClientDAO(dao).find(codiClient));
        startActivity(intent);
    }
}
