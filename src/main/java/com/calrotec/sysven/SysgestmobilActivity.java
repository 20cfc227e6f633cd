/*
 * Main menu screen. It scales the main layout and initialises the shared Parametres state with
 * this activity. It then binds each menu text view to a click listener that starts one target
 * activity with a plain Intent. The options menu adds preferences, synchronisation and orders
 * entries, which onOptionsItemSelected handles, so synchronisation can be opened both from the
 * screen and from the menu.
 */
package com.calrotec.sysven;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.model.Parametres;

/**
 * Esta es la pantalla principal
 */
public class SysgestmobilActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The scaling has to follow setContentView, because findViewById can only find main_main
		// once the layout has been inflated.
		Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.main_main), false, 1);
		// Parametres is initialised at creation, before any of the listeners below can start
		// another screen.
		Parametres.init(SysgestmobilActivity.this);

		// Each entry below follows the same pattern. It looks up the text view and attaches a
		// listener that starts one activity on top of this one, which leaves this screen on the
		// back stack.
		TextView clientsTextView 	= (TextView)this.findViewById(R.id.clientsTextView);
		clientsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SysgestmobilActivity.this, ClientsActivity.class);
                startActivity(i);
            }
        });

		TextView nouClientTextView 	= (TextView)this.findViewById(R.id.nouClientTextView);
		nouClientTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SysgestmobilActivity.this, NouClientActivity.class);
                startActivity(i);
            }
        });

		TextView entreguesTextView 	= (TextView)this.findViewById(R.id.entreguesTextView);
		entreguesTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SysgestmobilActivity.this, EntreguesActivity.class);
                startActivity(i);
            }
        });

		TextView cobramentsTextView = (TextView)this.findViewById(R.id.cobramentsTextView);
		cobramentsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SysgestmobilActivity.this, CobramentsActivity.class);
                startActivity(i);
            }
        });

		TextView plantillesTextView = (TextView)this.findViewById(R.id.plantillesTextView);
		plantillesTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SysgestmobilActivity.this, PlantillesActivity.class);
                startActivity(i);
            }
        });

		TextView estocTextView 		= (TextView)this.findViewById(R.id.estocTextView);
		estocTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SysgestmobilActivity.this, EstocActivity.class);
                startActivity(i);
            }
        });

		// This entry opens the same SyncActivity as the synchronisation item of the options menu.
		TextView syncTextView 		= (TextView)this.findViewById(R.id.syncTextView);
		syncTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SysgestmobilActivity.this, SyncActivity.class);
                startActivity(i);
            }
        });

		// The import entry is bound through the tvImportar id, which is named differently from the
		// other entries in this layout.
		TextView importarTextView 		= (TextView)this.findViewById(R.id.tvImportar);
		importarTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(SysgestmobilActivity.this, ImportacioActivity.class);
				startActivity(i);
			}
		});
}

	/**
	 * Returning true is what makes the inflated menu appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_main, menu);
		return true;
	}

	/**
	 * Each handled item starts its activity and returns true to consume the event. Any other id is
	 * passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_main_preferencies:
			Intent pIntent = new Intent(this, ConfActivity.class);
			startActivity(pIntent);
			return true;
		case R.id.menu_main_sincronitzacio:
			Intent sIntent = new Intent(this, SyncActivity.class);
			startActivity(sIntent);
			return true;
		// Orders can be reached only from this menu, not from the text views above.
		case R.id.menu_main_comandes:
			startActivity(new Intent(this, ComandesActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
