/*
 * Edits the connection settings and the chosen user, both kept in the Parametres singleton, and
 * can run a test sync against them. onCreate fills a spinner with users from UsuariDAO and selects
 * the one whose id matches the stored id. It then loads every text field from Parametres and
 * copies the local sysven.db into the public Downloads folder. The test button starts a thread
 * that writes the fields into Parametres through guardar, opens a MyBridge with those values,
 * calls DAO.sync and disconnects; results come back through the messages handler. Pressing back
 * stores the selected user id and the fields, then persists Parametres.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.UsuariDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Activitat que mostra i canvia la configuració de l'aplicació
 * 
 */
public class ConfActivity extends AppCompatActivity {

	/**
	 * Spinner adapter over cursorUsuaris; it is rebuilt when a message with arg1 2 arrives.
	 */
	private SimpleCursorAdapter adapter;

	private EditText dbNom;
	private EditText dbHost;
	private EditText dbPort;
	private EditText dbUsuari;
	private EditText dbContrasenya;
	private EditText comIpLocal;
	private EditText comPortLocal;
	private EditText comIpRemota;
	private EditText comPortRemot;
	private EditText impressora;
	private Spinner usuarisSpinner;
	private Button provarBD;
    /**
     * Shared singleton: onCreate reads from it, guardar writes into it, and onBackPressed persists
     * it.
     */
    private Parametres parametres;
    private Thread threadSync;
    private DAO dao;
	/**
	 * Also read in onBackPressed, which takes the selected user's _id from the cursor's current
	 * row.
	 */
	private Cursor cursorUsuaris;

	// Rep els missatges de la prova de sincronització
	
	Handler messages = new Handler()
	{
		// The Handler is created on the UI thread, so messages posted by the sync thread are
		// handled on the main thread, where views can be touched. Only arg1 2 is handled; other
		// values are ignored.
		@Override
		public void handleMessage(Message m)
		{
			switch (m.arg1)
			{
			
			case 2: {
				
                // The user list is queried again and the spinner rebuilt, so it shows the database
                // as it is after the sync.
                cursorUsuaris = new UsuariDAO(dao).list();
				
				String[] from = new String[] { "nom" };
				int[] to = new int[] { android.R.id.text1 };

				// Cursor Adapter que omple la llista...
				adapter = new SimpleCursorAdapter(ConfActivity.this, android.R.layout.simple_spinner_item, cursorUsuaris, from, to);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				usuarisSpinner.setAdapter(adapter);
				cursorUsuaris.moveToFirst();
				
		    	// Walks every row and selects the one whose first column equals the stored id. If
		    	// no row matches, the spinner keeps its default first row.
		    	while (cursorUsuaris.isAfterLast() == false) {
					
			    	if (cursorUsuaris.getInt(0) == parametres.getId())
			    		usuarisSpinner.setSelection(cursorUsuaris.getPosition());
			    	cursorUsuaris.moveToNext();
			    	
		    	}
		    	
		    	AlertDialog alertDialog = new AlertDialog.Builder(ConfActivity.this).create();
		    	try {
		    		// m.obj may be a string resource id or a plain String. Casting a String to
		    		// Integer throws ClassCastException, which lands in the catch and shows the
		    		// text as it is.
		    		alertDialog.setMessage(ConfActivity.this.getText((Integer) m.obj));
		    	}
		    	catch (Exception e) {
			    	alertDialog.setMessage((String) m.obj);
		    	}
		    	// A null Message gives the OK button no action other than closing the dialog.
		    	alertDialog.setButton("OK", (Message) null);
		    	alertDialog.show();
		    	
			}
			
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf);
		
		setTitle(getText(R.string.app_name) + " - " + getText(R.string.par_metres));
		
		usuarisSpinner = (Spinner) findViewById(R.id.param_id);
		dbNom = (EditText) findViewById(R.id.param_dbNom);
		dbHost = (EditText) findViewById(R.id.param_dbHost);
		dbPort = (EditText) findViewById(R.id.param_dbPort);
		dbUsuari = (EditText) findViewById(R.id.param_dbUsuari);
		dbContrasenya = (EditText) findViewById(R.id.param_dbContrasenya);
		comIpLocal = (EditText) findViewById(R.id.param_comIpLocal);
		comPortLocal = (EditText) findViewById(R.id.param_comPortLocal);
		comIpRemota = (EditText) findViewById(R.id.param_comIpRemota);
		comPortRemot = (EditText) findViewById(R.id.param_comPortRemot);
		provarBD = (Button) findViewById(R.id.param_provarbd);
		impressora = (EditText) findViewById(R.id.param_impressora);

		dao = new DAO(getBaseContext());
		parametres = Parametres.getInstance();
		
		cursorUsuaris = new UsuariDAO(dao).list();
		
		String[] from = new String[] { "nom" };
		int[] to = new int[] { android.R.id.text1 };

		// Cursor Adapter que omple la llista...
		adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursorUsuaris, from, to);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		usuarisSpinner.setAdapter(adapter);
		cursorUsuaris.moveToFirst();
		
    	while (cursorUsuaris.isAfterLast() == false) {
			
	    	// Column 0 is compared as the user id; SimpleCursorAdapter itself needs the cursor to
	    	// have an _id column.
	    	if (cursorUsuaris.getInt(0) == parametres.getId())
	    		usuarisSpinner.setSelection(cursorUsuaris.getPosition());
	    	cursorUsuaris.moveToNext();
	    	
    	}
		
		dbNom.setText(parametres.getDbNom());
		dbHost.setText(parametres.getDbHost());
		// Ports are held as Integer and shown through toString.
		dbPort.setText(parametres.getDbPort().toString());
		dbUsuari.setText(parametres.getDbUsuari());
		dbContrasenya.setText(parametres.getDbContrasenya());
		comIpLocal.setText(parametres.getComIpLocal());
		comPortLocal.setText(parametres.getComPortLocal().toString());
		comIpRemota.setText(parametres.getComIpRemota());
		comPortRemot.setText(parametres.getComPortRemot().toString());
		impressora.setText(parametres.getImpressora());
		
		Scaler.scaleLayout(this.getApplicationContext(), 600, 1024, findViewById(R.id.param_main), false, 1);
		
		// Any failure during the copy, such as a missing folder or a refused write, is only
		// logged, so the screen still opens.
		try {
		    File sd = Environment.getExternalStorageDirectory();

		    // The copy runs only when external storage is writable; otherwise it is skipped
		    // without notice.
		    if (sd.canWrite()) {
		    	
		        String currentDBPath = "/data/data/" + this.getPackageName() + "/databases/sysven.db";
		        String backupDBPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/sysven.db";
		        File currentDB = new File(currentDBPath);
		        File backupDB = new File(backupDBPath);
		        
		        // Passing false for ownerOnly grants read and write to every user, not just the
		        // owner.
		        backupDB.setReadable(true, false);
		        backupDB.setWritable(true, false);
		        
		        if (currentDB.exists()) { 
		            FileChannel src = new FileInputStream(currentDB).getChannel();
		            FileChannel dst = new FileOutputStream(backupDB).getChannel();
		            // Copies the whole file in one transfer starting at position 0.
		            // FileOutputStream truncates an existing backup first, so the backup is
		            // replaced.
		            dst.transferFrom(src, 0, src.size());
		            src.close();
		            dst.close();
		        }
		    }
		} catch (Exception e) {
			Log.e("Copiant DB", "Error");
		}
		
		provarBD.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	// Each tap starts a new thread and replaces the threadSync reference.
            	threadSync = new Thread() {
        			public void run() {
        		    	
        				// This thread builds its own DAO, separate from the activity's.
        				DAO dao = new DAO(getBaseContext());
        		        Parametres parametres = Parametres.getInstance();
        		        
        		        // The fields are saved into Parametres first, so the test uses what is on
        		        // screen rather than the last stored values.
        		        guardar();
        		        
        		        MyBridge bridge = new MyBridge(
        		        		parametres.getComIpLocal(),
        		        		parametres.getComPortLocal(),
        		        		parametres.getComIpRemota(),
        		        		parametres.getComPortRemot(),
        		        		parametres.getDbHost(),
        		        		parametres.getDbPort(),
        		        		parametres.getDbNom(),
        		        		parametres.getDbUsuari(),
        		        		parametres.getDbContrasenya());
        		        
        				// The messages handler receives the sync's reports; the boolean flags are
        				// passed to DAO.sync as they stand.
        				dao.sync(parametres, bridge, messages, false, false, false, false, false, true);
        				
        				// Runs after sync returns, on the same thread.
        				bridge.disconnect();
        			}
            	};
            	
            	threadSync.start();

            }
			
		});
		
	}
	
	/**
	 * Copies every text field into Parametres but does not persist them. The three port fields go
	 * through Integer.valueOf, which throws NumberFormatException on blank or non-numeric text.
	 */
	private void guardar() {
		
		parametres.setDbNom(dbNom.getText().toString());
		parametres.setDbHost(dbHost.getText().toString());
		parametres.setDbPort(Integer.valueOf(dbPort.getText().toString()));
		parametres.setDbUsuari(dbUsuari.getText().toString());
		parametres.setDbContrasenya(dbContrasenya.getText().toString());
		parametres.setComIpLocal(comIpLocal.getText().toString());
		parametres.setComPortLocal(Integer.valueOf(comPortLocal.getText().toString()));
		parametres.setComIpRemota(comIpRemota.getText().toString());
		parametres.setComPortRemot(Integer.valueOf(comPortRemot.getText().toString()));
		parametres.setImpressora(impressora.getText().toString());

	}

    @Override
	public void onBackPressed() {

    	try {
    		// Reads _id from whatever row cursorUsuaris points at when back is pressed; if the
    		// read fails, the id falls back to 0.
    		parametres.setId(cursorUsuaris.getInt(cursorUsuaris.getColumnIndex("_id")));
    	}
    	catch (Exception e) {
    		parametres.setId(0);
    	}
    	
    	guardar();
		
		// Settings are written to storage only here; a test sync changes Parametres in memory
		// only.
		Parametres.persist(getApplicationContext());

		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Closes only the activity's own DAO; the sync thread's DAO is separate.
		if (dao != null)
			dao.close();
		super.onDestroy();
	}
}
