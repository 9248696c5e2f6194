/*
 * Wraps the my_realty SharedPreferences as a singleton that stores the app language, currency
 * code, first-launch and language-initialised flags, the last seen build version and a saved
 * filter as JSON. Language and currency are cached as enums and filled from storage in the
 * constructor. setLang and setCurrency write a change and then tell the single registered
 * listener. init must run before getInst, which otherwise returns null.
 */
package com.quavivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quavivel.BuildConfig;
import com.quavivel.models.Filter;

public class PrefManager {
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;
	private static PrefManager ourInstance;

	private final String LANG_SH = "lang";
	private final String CURRENCY_SH = "currency";
	private final String SHARED = "my_realty";
	private final String FIRST_LAUNCH = "first_launch";
	private final String INITIAL = "initial";
	private final String LAST_VERSION = "last_version";

	private LANG mLANG;
	private CURRENCY mCURRENCY;
	private LangListener mLangListener = null;
	private CurrencyListener mCurrencyListener = null;
	private boolean wasFirstLaunch = false;

	public static PrefManager getInst() {
		return ourInstance;
	}

	/**
	 * Each call builds a new instance, dropping any listeners set on the previous one.
	 */
	public static void init(Context context) {
		ourInstance = new PrefManager(context);
	}

	private PrefManager(Context context) {
		mShared = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		mEditor = mShared.edit();
		mLANG = langFromString(getLang());
		// getCurrency has already filled mCURRENCY from the stored code, defaulting to "1" (USD),
		// so this assignment repeats that value.
		mCURRENCY = currFromString(getCurrency());
	}

	/**
	 * An unknown code returns the current cached currency unchanged: with USD cached, "9" gives
	 * USD. The code must be non-null, since switching on a null string throws.
	 */
	private CURRENCY currFromString(String code) {
		CURRENCY currency = mCURRENCY;
		switch (code){
			case "1":
				currency = CURRENCY.USD;
				break;
			case "2":
				currency = CURRENCY.AMD;
				break;
			case "3":
				currency = CURRENCY.EUR;
				break;
			case "4":
				currency = CURRENCY.RUB;
				break;
		}
		return currency;
	}

	private LANG langFromString(String lng) {
		// Unknown codes fall back to English: "fr" gives ENG.
		LANG temp = LANG.ENG;
		switch (lng){
			case "en":
				temp = LANG.ENG;
				break;
			case "hy":
				temp = LANG.ARM;
				break;
			case "ru":
				temp = LANG.RUS;
				break;
		}
		return temp;
	}

	public void setLang(String lng) {
		LANG temp = langFromString(lng);
		// Compares by code, so setLang("hy") while ARM is cached writes nothing and notifies no
		// one; an unknown code maps to ENG and may switch the language to English.
		if(mLANG == null || !temp.getVal().equals(mLANG.getVal())){
			mLANG = temp;
			mEditor.putString(LANG_SH, mLANG.getVal());
			// commit writes synchronously, so the value is stored before the listener hears of it.
			mEditor.commit();
			if(mLangListener != null)
				mLangListener.onLangChanged(mLANG.getVal());
		}
	}

	public void setInitLang(String lng) {
		// The round trip through langFromString turns an unknown code into "en"; INITIAL is set to
		// true even when the language did not change.
		setLang(langFromString(lng).getVal());
		mEditor.putBoolean(INITIAL, true);
		mEditor.commit();
	}

	public boolean isLangInitialized() {
		return mShared.getBoolean(INITIAL, false);
	}

	public String getCurrencySign() {
		String res = "";
		switch (mCURRENCY){
			case USD:
				res = "$";
				break;
			case AMD:
				res = "Դ";
				break;
			case EUR:
				res = "€";
				break;
			case RUB:
				res = "₽";
				break;
			// USD and this fallback both give $.
			default:
				res = "$";
		}
		return res;
	}

	public String getLang() {
		if(mLANG != null){
			return mLANG.getVal();
		}
		mLANG = langFromString(mShared.getString(LANG_SH,LANG.ENG.getVal()));
		return mLANG.getVal();
	}

	public void setCurrency(String currency) {
		CURRENCY temp = currFromString(currency);
		// Follows the same pattern as setLang, but an unknown code keeps the current currency, so
		// nothing is stored or announced.
		if(mCURRENCY == null || !temp.getVal().equals(mCURRENCY.getVal())){
			mCURRENCY = temp;
			mEditor.putString(CURRENCY_SH, mCURRENCY.getVal());
			mEditor.commit();
			if(mCurrencyListener != null)
				mCurrencyListener.onCurrencyChanged(mCURRENCY.getVal());
		}

	}

	private static final String FILTER = "filter";
	private static final String TAG = "PrManager";

	public String getFilter(){
		// Returns the Gson JSON written by saveFilter, or an empty string when none is stored.
		return mShared.getString(FILTER,"");
	}

	public boolean containsFilter(){
		return mShared.contains(FILTER);
	}

	public void saveFilter(Filter f){
		// convert to JSON
		mEditor.putString(FILTER, new Gson().toJson(f));
		mEditor.commit();
	}

	public String getCurrency() {
		if(mCURRENCY != null){
			return mCURRENCY.getVal();
		}
		mCURRENCY = currFromString(mShared.getString(CURRENCY_SH,CURRENCY.USD.getVal()));
		return mCURRENCY.getVal();
	}

	public CURRENCY getChosenCurrency(){
		if(mCURRENCY == null)
			mCURRENCY = currFromString(mShared.getString(CURRENCY_SH,CURRENCY.USD.getVal()));
		return mCURRENCY;
	}

	/**
	 * Caches its result for isUpdateNeeded, so call this first; until then that check treats the
	 * launch as not first.
	 */
	public boolean isFirstLaunch(){
		// A missing key reads as true, so every launch counts as first until setFirstLaunchDone
		// stores false.
		wasFirstLaunch = mShared.getBoolean(FIRST_LAUNCH, true);
		return wasFirstLaunch;
	}

	public void setFirstLaunchDone(){
		mEditor.putBoolean(FIRST_LAUNCH, false);
		// apply updates the in-memory values at once and writes to disk in the background, unlike
		// the commit calls elsewhere.
		mEditor.apply();
	}

	public CurrencyListener getCurrencyListener() {
		return mCurrencyListener;
	}

	public void setCurrencyListener(CurrencyListener listener) {
		this.mCurrencyListener = listener;
	}

	public LangListener getLangListener() {
		return mLangListener;
	}

	public void setLangListener(LangListener mLangListener) {
		this.mLangListener = mLangListener;
	}

	public void setVersionUpdated(){
		mEditor.putInt(LAST_VERSION, BuildConfig.VERSION_CODE);
		mEditor.apply();
	}

	/**
	 * True on a non-first launch whose stored version is below VERSION_CODE (136); a missing key
	 * reads as 0, which gives true. setVersionUpdated writes the same number.
	 */
	public boolean isUpdateNeeded(){
		return !wasFirstLaunch && mShared.getInt(LAST_VERSION, 0) < BuildConfig.VERSION_CODE;
	}

	public enum LANG{
		/**
		 * Each value carries the language code stored under LANG_SH.
		 */
		ENG("en"),ARM("hy"),RUS("ru");
		String val;
		LANG(String st){
			this.val = st;
		}
		public String getVal(){
			return val;
		}
	}

	public enum CURRENCY{
		/**
		 * Codes are the strings "1" to "4", stored under CURRENCY_SH and read back by
		 * currFromString.
		 */
		USD("1"),AMD("2"),EUR("3"),RUB("4");
		String val;
		CURRENCY(String st){
			this.val = st;
		}
		public String getVal(){
			return val;
		}
	}

	public interface LangListener{
		void onLangChanged(String lang);
	}

	public interface CurrencyListener{
		void onCurrencyChanged(String curr);
	}
}
