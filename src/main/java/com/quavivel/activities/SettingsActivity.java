/*
 * Lets the user choose the app language and currency from two spinners and saves each choice in
 * PrefManager. init fills each spinner, attaches its listener, then preselects the stored value.
 * The first selection callback of each spinner is skipped through the firstLangSet and
 * firstCurrencySet flags, so opening the screen does not write a value back. A later language
 * choice also sets the default Locale and updates the base context's resource configuration.
 */
package com.quavivel.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.quavivel.R;
import com.quavivel.utils.PrefManager;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends BaseActivity {
  private Spinner mLangSpinner;
  private Spinner mCurrSpinner;
  private ArrayList mLanguagesList;
  private ArrayList mCurrList;
 /**
  * Set true in init and turned false by the first callback of the matching spinner, which is
  * treated as the initial selection.
  */
 boolean firstCurrencySet,firstLangSet;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    init();
  }

  private void init() {
    mLangSpinner = findViewById(R.id.spinner_settings_language);
    mCurrSpinner = findViewById(R.id.spinner_settings_currency);
    mLanguagesList = new ArrayList();
    mCurrList = new ArrayList();
    firstCurrencySet = true;
    firstLangSet = true;
    // Order must match getLocale and getSelectedLang: position 0 Armenian, 1 Russian, 2 English.
    mLanguagesList.add(getString(R.string.armenian));
    mLanguagesList.add(getString(R.string.russian));
    mLanguagesList.add(getString(R.string.english));
    findViewById(R.id.action_back_settings).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, mLanguagesList);

    arrayAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
    mLangSpinner.setAdapter(arrayAdapter);

    mLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(firstLangSet){
          firstLangSet = false;
          return;
        }
        String languageToLoad = getLocale(position);
        PrefManager.getInst().setLang(languageToLoad);
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
            getBaseContext().getResources().getDisplayMetrics());
      }

      private String getLocale(int position) {
        String locale;
        switch (position) {
          case 0:
            locale = "hy";
            break;
          case 1:
            locale = "ru";
            break;
          case 2:
            locale = "en";
            break;
          // Any position beyond the three entries falls back to English.
          default:
            locale = "en";
        }
        return locale;
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Called after the listener is attached; the callback this selection triggers is the one the
    // flag skips.
    mLangSpinner.setSelection(getSelectedLang());

    mCurrList = new ArrayList();
    mCurrList.add(getString(R.string.usd));
    mCurrList.add(getString(R.string.amd));
    mCurrList.add(getString(R.string.eur));
    mCurrList.add(getString(R.string.rub));
    ArrayAdapter arrayCurrAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, mCurrList);
    arrayCurrAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
    mCurrSpinner.setAdapter(arrayCurrAdapter);
    mCurrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(firstCurrencySet){
          firstCurrencySet = false;
          return;
        }
        // Currencies are stored as one-based strings: position 0 (USD) saves "1", position 3 (RUB)
        // saves "4".
        PrefManager.getInst().setCurrency(String.valueOf(position+1));
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    mCurrSpinner.setSelection(getSelectedCurrency());
  }

  private int getSelectedCurrency(){
    // Reverses the one-based storage: a stored "2" gives position 1, which is AMD.
    return Integer.parseInt(PrefManager.getInst().getCurrency())-1;
  }

  private int getSelectedLang(){
    // A stored language that matches none of the three values falls back to position 0, Armenian.
    int result = 0;
    String language = PrefManager.getInst().getLang();
    if(language.equals(PrefManager.LANG.ENG.getVal())) {
      result = 2;
    }else if (language.equals(PrefManager.LANG.RUS.getVal())) {
      result = 1;
    }else if (language.equals(PrefManager.LANG.ARM.getVal())) {
      result = 0;
    }
    return result;
  }

}
