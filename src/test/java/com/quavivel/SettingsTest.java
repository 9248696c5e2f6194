/*
 * Robolectric tests for the Settings screen, reached from the main screen's More tab. They check
 * that picking a language or currency writes it to the "my_realty" shared preferences right away,
 * and that the spinners show the stored values. They also check that returning to a changed main
 * screen makes it finish and start itself again, while an unchanged one stays. openSettings, pick
 * and back walk through the same lifecycle a device would: the main controller is paused and
 * stopped while Settings runs, then restarted and resumed once Settings finishes. Every UI step is
 * followed by TestQuaviVelApp.settle so queued work runs before anything is asserted.
 */
package com.quavivel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.activities.SettingsActivity;
import com.quavivel.utils.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More › Settings, language and currency. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /**
     * The same preference file the app reads and writes, so a test can seed values before a start
     * and check what each pick stored.
     */
    private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("my_realty", Context.MODE_PRIVATE);

    /** Opens Settings from the More tab of a started main screen, which is left paused and stopped. */
    private static ActivityController<SettingsActivity> openSettings(ActivityController<MyRealityMain> main) {
        ((TabLayout) main.get().findViewById(R.id.tabs_activity_quavivel)).getTabAt(4).select();
        // Tab index 4 is the More tab; settling lets its page inflate before the settings action
        // is looked up in it.
        TestQuaviVelApp.settle(50);
        main.get().findViewById(R.id.action_more_settings).performClick();
        // Robolectric only records the started intent, so the test checks its target and builds
        // the Settings activity from it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused and stopped first so that back() can later drive it through
        // onRestart and onResume, where it reacts to changed settings.
        main.pause().stop();
        // setup() runs create, start, postCreate, resume and visible, leaving Settings on screen
        // with its spinners bound.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        TestQuaviVelApp.settle(50);
        return settings;
    }

    /**
     * Settling after setSelection lets the spinner's posted selection callback run, which stores
     * the pick before the caller asserts on the preferences.
     */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        TestQuaviVelApp.settle(50);
    }

    /** Back from Settings to the main screen, as the user presses it. */
    private static void back(ActivityController<SettingsActivity> settings, ActivityController<MyRealityMain> main) {
        settings.get().findViewById(R.id.action_back_settings).performClick();
        // The back action must finish Settings by itself; the controller then only completes the
        // lifecycle that finishing starts.
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        // Restarting and resuming main is the point where it sees the changed settings and, as the
        // first test shows, finishes itself to reload.
        main.restart().resume();
        TestQuaviVelApp.settle(50);
    }

    @Test
    public void russianAndDramReloadTheMainScreen() {
        ActivityController<MyRealityMain> main = Robolectric.buildActivity(MyRealityMain.class).setup();
        // Waiting for more than one visible cost label means listings have loaded from the server
        // before the test leaves the screen.
        TestQuaviVelApp.waitFor(() -> MainScreenTest.shown(main.get(), R.id.label_item_disc_horizontal_cost).size() > 1);
        ActivityController<SettingsActivity> settings = openSettings(main);
        // Position 1 is "ru" in the language list (order hy, ru, en) and the second entry in the
        // currency list, which is stored as "2" because the stored currency is position + 1.
        pick((Spinner) settings.get().findViewById(R.id.spinner_settings_language), 1);
        pick((Spinner) settings.get().findViewById(R.id.spinner_settings_currency), 1);
        assertEquals("ru", mPrefs.getString("lang", null));
        assertEquals("2", mPrefs.getString("currency", null));
        back(settings, main);

        // The main screen starts itself anew; its requests carry ru and AMD, and the server answers in them.
        assertTrue(main.get().isFinishing());
        // The restart intent targets MyRealityMain itself; it is built by hand because Robolectric
        // does not launch it.
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyRealityMain.class.getName(), again.getComponent().getClassName());
        MyRealityMain reloaded = Robolectric.buildActivity(MyRealityMain.class, again).setup().get();
        TestQuaviVelApp.waitFor(() -> MainScreenTest.shown(reloaded, R.id.label_item_disc_horizontal_cost).size() > 1);
        String cost = ((TextView) MainScreenTest.shown(reloaded, R.id.label_item_disc_horizontal_cost).get(0)).getText().toString();
        String address = ((TextView) MainScreenTest.shown(reloaded, R.id.label_item_disc_horizontal_address).get(0)).getText().toString();
        // The dram sign is the sign for stored currency "2" (signs[1] in the other test), and a
        // Cyrillic letter in the address shows the server answered in Russian.
        assertTrue(cost, cost.endsWith(" Դ"));
        assertTrue(address, address.matches(".*[а-яА-Я].*"));
    }

    @Test
    public void settingsShowTheStoredValuesAndStoreEachPick() {
        // commit() writes synchronously, so the values are in place before the app start reads
        // them.
        mPrefs.edit().putString("lang", "hy").putString("currency", "3").commit();
        MainScreenTest.restartApp();
        // The start takes the stored language as the app's locale.
        assertEquals("hy", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        ActivityController<MyRealityMain> main = Robolectric.buildActivity(MyRealityMain.class).setup();
        ActivityController<SettingsActivity> settings = openSettings(main);
        // Stored currency "3" selects position 2, "EUR", the reverse of the position + 1 rule.
        assertEquals("Armenian", ((Spinner) settings.get().findViewById(R.id.spinner_settings_language)).getSelectedItem());
        assertEquals("EUR", ((Spinner) settings.get().findViewById(R.id.spinner_settings_currency)).getSelectedItem());
        // Nothing picked: nothing stored, and the main screen does not reload.
        back(settings, main);
        // With no pick the main screen is not finishing, so it did not restart.
        assertFalse(main.get().isFinishing());
        assertEquals("hy", mPrefs.getString("lang", null));
        assertEquals("3", mPrefs.getString("currency", null));

        // main is resumed again after back(), so openSettings can pause and stop it a second time.
        settings = openSettings(main);
        Spinner lang = settings.get().findViewById(R.id.spinner_settings_language);
        Spinner currency = settings.get().findViewById(R.id.spinner_settings_currency);
        String[] langs = {"hy", "ru", "en"};
        // The order 2, 1, 0 starts away from the stored "hy" at position 0, so every setSelection
        // changes the position and fires the callback; pick(2) for example must store "en".
        for (int i : new int[]{2, 1, 0}) {
            pick(lang, i);
            assertEquals(langs[i], mPrefs.getString("lang", null));
        }
        String[] signs = {"$", "Դ", "€", "₽"};
        // Currency starts at position 2 (EUR), so 0, 1, 3, 2 changes it each step and ends where
        // it began; pick(3) must store "4" and make the sign "₽".
        for (int i : new int[]{0, 1, 3, 2}) {
            pick(currency, i);
            assertEquals(String.valueOf(i + 1), mPrefs.getString("currency", null));
            // The sign is read back through the PrefManager instance, so it follows the stored
            // currency after each pick.
            assertEquals(signs[i], PrefManager.getInst().getCurrencySign());
        }
    }
}
