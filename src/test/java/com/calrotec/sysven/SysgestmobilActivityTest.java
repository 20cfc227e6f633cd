/*
 * Robolectric tests of the start screen and of the database upgrade. One test launches
 * SysgestmobilActivity from the package's launch intent and checks that every list entry and
 * options-menu item starts its expected activity. The other writes a version-32 database file and
 * checks that DAO brings it to version 33 with tables that can be queried.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;

import com.calrotec.sysven.model.Albara;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

public class SysgestmobilActivityTest extends ErpTest {

    @Test
    public void theLauncherInitsTheSettingsAndEachEntryOpensItsScreen() {
        // Clearing the static singleton makes the later assertNotNull prove that the activity
        // itself creates the settings.
        ReflectionHelpers.setStaticField(Parametres.class, "parametres", null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SysgestmobilActivity main = Robolectric.buildActivity(SysgestmobilActivity.class, launcher).setup().get();
        assertNotNull(Parametres.getInstance());

        int[] entries = { R.id.clientsTextView, R.id.nouClientTextView, R.id.entreguesTextView,
                R.id.cobramentsTextView, R.id.plantillesTextView, R.id.estocTextView, R.id.syncTextView, R.id.tvImportar };
        Class<?>[] screens = { ClientsActivity.class, NouClientActivity.class, EntreguesActivity.class,
                CobramentsActivity.class, PlantillesActivity.class, EstocActivity.class, SyncActivity.class,
                ImportacioActivity.class };
        // entries and screens are parallel arrays, and getNextStartedActivity removes the intent
        // it returns, so each iteration sees only the screen started by its own click.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        Menu menu = new RoboMenu(app);
        // The menu is filled by the activity's own onCreateOptionsMenu, so findItem looks up the
        // items that the activity adds.
        main.onCreateOptionsMenu(menu);
        int[] items = { R.id.menu_main_preferencies, R.id.menu_main_sincronitzacio, R.id.menu_main_comandes };
        Class<?>[] menuScreens = { ConfActivity.class, SyncActivity.class, ComandesActivity.class };
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(menu.findItem(items[i]));
            assertEquals(menuScreens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anOlderDatabaseWithoutSomeTablesIsRebuilt() {
        // Version 32 had the delivery notes but not yet the users' table
        SQLiteDatabase vella = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sysven.db"), null);
        vella.execSQL(Albara.CREATE_TABLE);
        vella.setVersion(32);
        // Closing the file before DAO opens it means DAO finds an existing database at version 32.
        vella.close();
        DAO dao = new DAO(app);
        assertEquals(33, dao.getWritableDatabase().getVersion());
        // An empty list, not an exception, shows that the delivery-notes table can still be
        // queried after the upgrade.
        assertEquals(0, new AlbaraDAO(dao).listClients(false).size());
    }
}
