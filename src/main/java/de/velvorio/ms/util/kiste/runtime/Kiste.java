package de.velvorio.ms.util.kiste.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Abstract parent class for your own Kiste.
 * Inherit from this class to write your own Kiste.
 * <p>
 * Using subclasses of Kiste will differ depending on the value you are storing.
 * For basic data types you would call:<br>
 * </p>
 * <code>{@linkplain #saveString(String, String, boolean) saveString(key, value, toEncrypt)} </code><br>
 * <code>{@linkplain #loadString(String, String, boolean) loadString(key, defaultValue, isEncrypted)} </code>
 * <p>
 * But if you want to store and retrieve more complex objects you can use json or tools like GSON.<br>
 * Here is an example for a json storage using <code>{@linkplain #loadString(String, String, boolean) loadString()}</code>:
 * </p>
 * <code>
 * loadObjectFromJsonString(DemoKiste.getDemoString(DemoKiste.TEST_STRING_KEY, "", DemoKiste.ENCRYPTED))
 * </code>
 *
 * @see Lager
 */
public abstract class Kiste {
    /**
     * Registry of sub Kiste file names, stored as a string set inside the main Kiste file itself.
     * Clearing the main Kiste therefore also drops this registration while the sub files keep
     * their data. A user key with this name would overwrite it.
     */
    private static final String SUB_KISTEN_KEY = "KISTE_SUB_KISTEN_KEY";
    /**
     * Sentinel written in place of a null Date. loadDate turns it back into null, so a Date whose
     * getTime() equals this value also loads as null.
     */
    private static final long INVALID_TIMESTAMP = -3123624L;

    /**
     * Shared by every Kiste instance, keyed by Kiste name and filled only by init. A later init
     * adds or replaces entries but never removes any.
     */
    private static HashMap<String, SharedPreferences> allPrefs = new HashMap<>();
    /**
     * Copied into each instance's logging flag at construction, so a later init with a different
     * flag does not change instances that already exist.
     */
    private static boolean log = false;
    /**
     * Stores the password that will be used for encryption of data
     */
    protected static String pwd = null;

    /**
     * used as a tag for logging messages
     */
    private static final String KISTE_TAG = "Kiste";

    /**
     * Thrown when a stored value is not stored as an encrypted String or cannot be decrypted.
     */
    private class NotEncryptedException extends Exception {
    }

    /**
     * Flag that enables or disables the debug logging
     */
    protected Boolean logging;

    /**
     * Android Shared Prefs that is used to store and retrieve the values
     */
    protected SharedPreferences prefs;

    /**
     * Per-key sets of listeners for this instance. A key is present only while its set is
     * non-empty, because removeListenerForKey drops emptied sets. clearObsoleteListener relies on
     * that to tell when nothing is listening.
     */
    protected Map<String, Set<KisteChangeListener>> listeners = new HashMap<>();

    /**
     * Guards the Android <code>{@linkplain SharedPreferences.OnSharedPreferenceChangeListener}</code>
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    /**
     * Global change listener of the instance, removed by {@link #unregisterGlobalOnChangedListener()}.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener globalListener;

    /**
     * Looks only at the file prefs currently points to, which is a sub Kiste after
     * switchToSubKiste.
     */
    protected boolean contains(String key) {
        return prefs.contains(key);
    }

    protected Kiste(String mainKisteName) {
        // The name must be one the Lager returned during init. Otherwise prefs is null and the
        // constructor throws.
        prefs = allPrefs.get(mainKisteName);
        logging = log;
        if (prefs == null) {
            throw new RuntimeException("It looks like you have forgotten to call Kiste.init() before creating " + this.getClass().getSimpleName());
        }
    }

    /**
     * Initializes the Kisten that are defined in the <code>de.velvorio.ms.util.kiste.runtime.AppLager</code> and must be called in the application object to make the Kisten usable.
     *
     * @param context
     */
    public static void init(Context context) {
        init(context, false, null);
    }

    /**
     * Initializes the Kisten that are defined in the <code>de.velvorio.ms.util.kiste.runtime.AppLager</code> and must be called in the application object to make the Kisten usable.
     *
     * @param context
     * @param logging controls if there is any logging with the kisten runtime action - pass <code>true</code> to have logging
     */
    public static void init(Context context, boolean logging) {
        init(context, logging, null);
    }

    /**
     * Initializes the Kisten that are defined in the <code>de.velvorio.ms.util.kiste.runtime.AppLager</code> and must be called in the application object to make the Kisten usable.
     *
     * @param context
     * @param password sets the password that is used in encryption
     */
    public static void init(Context context, String password) {
        init(context, false, password);
    }

    /**
     * Initializes the Kisten that are defined in the <code>de.velvorio.ms.util.kiste.runtime.AppLager</code> and must be called in the application object to make the Kisten usable.
     *
     * @param context
     * @param logging  controls if there is any logging with the kisten runtime action - pass <code>true</code> to have logging
     * @param password sets the password that is used in encryption
     */
    public static void init(Context context, boolean logging, String password) {
        Class<? extends Lager> lagerClass;
        // The Lager class is looked up through reflection under this fixed name. The generated
        // class must exist under exactly this name and have an accessible no-arg constructor.
        lagerClass = getAppLager("de.velvorio.ms.util.kiste.runtime.AppLager");
        Lager lager = initLager(lagerClass);

        log = logging;
        for (String kisteName : lager.getKisten()) {
            // Each Kiste name is also used as the SharedPreferences file name.
            allPrefs.put(kisteName, context.getSharedPreferences(kisteName, Context.MODE_PRIVATE));
            if (logging) {
                Log.d(KISTE_TAG, String.format("init: initiated %s", kisteName));
            }
        }

        // Replaced on every init, so a later init without a password sets it to null for all
        // instances. Values encrypted under the earlier password then take the fallback paths in
        // the load methods.
        pwd = password;
    }

    static Class<? extends Lager> getAppLager(String lagerFQN) {
        Class<? extends Lager> lagerClass;
        try {
            // The cast is unchecked. A class under this name that is not a Lager fails only at the
            // cast in initLager, with a ClassCastException.
            lagerClass = (Class<? extends Lager>) Class.forName(lagerFQN);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("It looks like you have forgotten to build your own Kiste before calling Kiste.init()");
        }
        return lagerClass;
    }

    static Lager initLager(Class lagerClass) {
        Lager lager;
        try {
            // Both reflection failures are turned into the same unchecked exception, so init never
            // throws a checked exception.
            lager = (Lager) lagerClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Something went really wrong while building the Lager please contact us");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Something went really wrong while building the Lager please contact us");
        }
        return lager;
    }

    /**
     * Switches to the given Main Kiste so save some data into a Main Kiste.
     *
     * @param mainKisteName main kiste to switch to
     */
    protected void switchToMainKiste(String mainKisteName) {
        // An unknown name sets prefs to null, after which every read or write on this instance
        // throws NullPointerException. Change listeners registered on the previous file stay on
        // that file.
        prefs = allPrefs.get(mainKisteName);
    }

    /**
     * <p>
     * Switches to the Sub Kiste that will be injected on call of the method.
     * Creates an additional Sub Kiste File that has the name of the Main Kiste plus the given <code>subKisteNameSuffix</code>.
     * If the given <code>mainKisteName</code> is not initialized via {@link #init(Context)} and {@link #init(Context, boolean)} a run time exception is thrown.
     * </p>
     * <p>
     * You can not name your suffix like your Main Kiste when switching to a Sub Kiste.
     * If the <code>subKisteNameSuffix</code> contains the <code>mainKisteName</code> then the content of the <code>mainKisteName</code>
     * will be removed from the <code>subKisteNameSuffix</code>.
     * </p>
     *
     * @param context
     * @param mainKisteName      the id of the main kiste that will be the based of the sub Kiste name as prefix
     * @param subKisteNameSuffix sub Kiste suffix
     */
    protected void switchToSubKiste(Context context, String mainKisteName, String subKisteNameSuffix) {
        // mainPrefs is null when mainKisteName was not passed to init, and the getStringSet call
        // below then throws NullPointerException.
        SharedPreferences mainPrefs = allPrefs.get(mainKisteName);
        // Every occurrence of the main name is removed from the suffix. Example: main "user" with
        // suffix "user42" gives the file "user42", not "useruser42".
        subKisteNameSuffix = subKisteNameSuffix.replace(mainKisteName, "");

        String subKisteName = mainKisteName + subKisteNameSuffix;
        Set<String> subKisten = mainPrefs.getStringSet(SUB_KISTEN_KEY, new HashSet<String>());

        // The set returned by getStringSet must not be modified, so a new set is always written.
        // The copy in the else branch keeps the names already registered.
        if (subKisten.isEmpty()) {
            Set<String> preferenceFiles = new HashSet<>();
            preferenceFiles.add(subKisteName);
            // apply writes the registration asynchronously, and the switch below happens even if
            // that write later fails.
            mainPrefs.edit().putStringSet(SUB_KISTEN_KEY, preferenceFiles).apply();
        } else if (!subKisten.contains(subKisteName)) {
            Set<String> preferenceFiles = new HashSet<>(subKisten);
            preferenceFiles.add(subKisteName);
            mainPrefs.edit().putStringSet(SUB_KISTEN_KEY, preferenceFiles).apply();
        }

        // Only this instance is switched; other instances keep their own prefs.
        prefs = context.getSharedPreferences(subKisteName, Context.MODE_PRIVATE);
    }

    /**
     * <p>
     * Returns a list of shared prefs file names suffixed to the {@link Kiste} name that was identified by the <code>mainKisteName</code>
     * Basically it returns a list of all names of sub {@link Kiste Kisten}.
     * If the <code>mainKisteName</code> is not initialized via {@link #init(Context)} and {@link #init(Context, boolean)} a run time exception is thrown.
     * </p>
     *
     * @param mainKisteName the id of the main kiste that will be the based of the sub Kiste name as prefix
     * @return a list of shared pref file names
     */
    protected Set<String> getSuffixedPrefsfiles(String mainKisteName) {
        // Returns full file names (main name plus suffix), not bare suffixes. The set comes
        // straight from SharedPreferences and must not be modified by callers.
        SharedPreferences mainPrefs = allPrefs.get(mainKisteName);
        return mainPrefs.getStringSet(SUB_KISTEN_KEY, new HashSet<String>());
    }

    /**
     * Removes a sub shared preference file of the given {@link Kiste} by clearing it and removing its registration from the main Kiste.
     *
     * @param context
     * @param mainKisteName      the id of the main kiste that will be the based of the sub Kiste name as prefix
     * @param subKisteNameSuffix sub Kiste suffix
     */
    protected void removeSubKiste(Context context, String mainKisteName, String subKisteNameSuffix) {
        SharedPreferences mainPrefs = allPrefs.get(mainKisteName);
        // Copied because the set from getStringSet must not be modified. The iterator removal
        // below works on the copy.
        Set<String> allSubKisten = new HashSet<>(mainPrefs.getStringSet(SUB_KISTEN_KEY, new HashSet<String>()));
        Iterator<String> suffixedPrefsfilesIterator = allSubKisten.iterator();

        while (suffixedPrefsfilesIterator.hasNext()) {
            String sharedPrefName = suffixedPrefsfilesIterator.next();
            // The suffix is compared after the same removal of the main name that
            // switchToSubKiste applies, so it matches the name that ended up in the file name.
            if (sharedPrefName.equals(mainKisteName + subKisteNameSuffix.replace(mainKisteName, ""))) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
                // The sub file is emptied, not deleted.
                sharedPreferences.edit().clear().apply();
                suffixedPrefsfilesIterator.remove();
            }
        }
        // The registration is rewritten even when no name matched.
        mainPrefs.edit().putStringSet(SUB_KISTEN_KEY, allSubKisten).apply();
    }

    /**
     * Removes a sub shared preference file of the given {@link Kiste} by clearing it and removing its registration from the main Kiste.
     *
     * @param context
     * @param mainKisteName      the id of the main kiste that will be the based of the sub Kiste name as prefix
     * @param subKisteNameSuffix sub Kiste suffix
     * @return <code>true</code> if all operations on the sub Kiste were successful, <code>false</code> otherwise
     */
    protected boolean removeSubKisteSync(Context context, String mainKisteName, String subKisteNameSuffix) {
        SharedPreferences mainPrefs = allPrefs.get(mainKisteName);
        Set<String> allSubKisten = new HashSet<>(mainPrefs.getStringSet(SUB_KISTEN_KEY, new HashSet<String>()));
        Iterator<String> suffixedPrefsfilesIterator = allSubKisten.iterator();

        boolean success = true;
        // Stops at the first failed commit.
        while (suffixedPrefsfilesIterator.hasNext() && success) {
            String sharedPrefName = suffixedPrefsfilesIterator.next();
            if (sharedPrefName.equals(mainKisteName + subKisteNameSuffix.replace(mainKisteName, ""))) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
                success = sharedPreferences.edit().clear().commit();
                // The name leaves the copy even when clearing failed. The registration is then not
                // written back because of the short-circuit below, so the stored set still lists
                // it.
                suffixedPrefsfilesIterator.remove();
            }
        }
        success = success && mainPrefs.edit().putStringSet(SUB_KISTEN_KEY, allSubKisten).commit();

        return  success;
    }

    /**
     * Clears all sub shared preference files of the given {@link Kiste}
     *
     * @param context
     * @param mainKisteName     the id of the main kiste that will be the based of the sub Kiste name as prefix
     * @param removeRegistration whether to remove the registration of the sub kiste from the main kiste
     */
    protected void clearAndRemoveSubKisten(Context context, String mainKisteName, boolean removeRegistration) {
        SharedPreferences mainPrefs = allPrefs.get(mainKisteName);
        // The returned set is only read here, never modified. Each sub file is emptied but stays
        // registered unless removeRegistration is true.
        for (String subKisteName : mainPrefs.getStringSet(SUB_KISTEN_KEY, new HashSet<String>())) {
            context.getSharedPreferences(subKisteName, Context.MODE_PRIVATE).edit().clear().apply();
        }
        if (removeRegistration) {
            // Only the registration key is removed; the rest of the main Kiste data stays.
            mainPrefs.edit().remove(SUB_KISTEN_KEY).apply();
        }
    }

    /**
     * Clears all sub shared preference files of the given {@link Kiste}
     *
     * @param context
     * @param mainKisteName     the id of the main kiste that will be the based of the sub Kiste name as prefix
     * @param removeRegistration whether to remove the registration of the sub kiste from the main kiste
     * @return <code>true</code> if all operations on the sub Kisten were successful, <code>false</code> otherwise
     */
    protected boolean clearAndRemoveSubKistenSync(Context context, String mainKisteName, boolean removeRegistration) {
        SharedPreferences mainPrefs = allPrefs.get(mainKisteName);
        Set<String> subKistenNames = mainPrefs.getStringSet(SUB_KISTEN_KEY, new HashSet<String>());
        Iterator<String> iterator = subKistenNames.iterator();

        boolean success = true;
        // Stops at the first sub file whose commit fails, leaving the remaining files untouched.
        while (iterator.hasNext() && success) {
            String subKisteName = iterator.next();
            success = context.getSharedPreferences(subKisteName, Context.MODE_PRIVATE).edit().clear().commit();
        }

        if (removeRegistration) {
            // The registration is kept whenever any clear failed, so a retry still finds every sub
            // file.
            success = success && mainPrefs.edit().remove(SUB_KISTEN_KEY).commit();
        }

        return success;
    }

    /**
     * entry point to perform operations on the settings.
     *
     * @return the Editor used to access the data
     */
    protected SharedPreferences.Editor editSettings() {
        // Always edits the file prefs currently points to, so after a switch all saves and
        // removals go to that file.
        return prefs.edit();
    }

    /**
     * Clears the current Kiste completely asynchronously.<br>
     * After calling this method there will be no data preset in the current Kiste.
     */
    public void clear() {
        // apply returns before the write reaches disk. clearSync reports the outcome.
        editSettings().clear().apply();
        logMessage(String.format("clear: cleared %s", this.getClass().getSimpleName()));
    }

    private void logMessage(String message) {
        if (logging) {
            Log.d(KISTE_TAG, message);
        }
    }

    /**
     * Clears the current Kiste completely synchronously.<br>
     * After calling this method there will be no data preset in the current Kiste.
     * @return <code>true</code> if the clearing was successful <code>false</code> otherwise
     */
    public boolean clearSync() {
        boolean success = editSettings().clear().commit();
        if (success) {
            logMessage(String.format("clearSync: cleared %s", this.getClass().getSimpleName()));
        } else {
            logMessage(String.format("clearSync: clearing failed for %s", this.getClass().getSimpleName()));
        }
        return success;
    }

    /**
     * Removes the global change listener from the current Kiste.
     */
    public void unregisterGlobalOnChangedListener() {
        if (globalListener == null) {
            logMessage(String.format("unregisterGlobalOnChangedListener: skipped unregistering for %s because listener was null", this.getClass().getSimpleName()));
            return;
        }
        prefs.unregisterOnSharedPreferenceChangeListener(globalListener);
        globalListener = null;
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveString(String key, String value, boolean toEncrypt) {
        // The encrypted path logs only the key, while the plain path below logs the value as clear
        // text when logging is on. Passing null to putString removes the key.
        if (toEncrypt) {
            saveEncryptedString(key, value);
        } else {
            editSettings().putString(key, value).apply();
            logMessage(String.format("saveString: saved %s for key %s in %s", value, key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     * @return <code>true</code> if the storage was successful <code>false</code> otherwise
     */
    protected boolean saveStringSync(String key, String value, boolean toEncrypt) {
        if (toEncrypt) {
            return saveEncryptedStringSync(key, value);
        } else {
            boolean success = editSettings().putString(key, value).commit();

            if (success) {
                logMessage(String.format("saveStringSync: saved %s for key %s in %s", value, key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format("saveStringSync: save %s failed for key %s in %s", value, key, this.getClass().getSimpleName()));
            }

            return success;
        }
    }

    /**
     * Loads the <code>String</code> stored with that specific <code>key</code> and returns a default value if <code>null</code> is returned.
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value is <code>null</code> or does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded String or the <code>defaultValue</code> if there is none
     */
    protected String loadString(String key, String defaultValue, boolean isEncrypted) {
        // isEncrypted true still reads values stored without encryption. A non-String entry, or a
        // string that fails decryption, makes loadDecryptedString throw, and the raw stored String
        // is returned instead.
        if (isEncrypted) {
            try {
                return loadDecryptedString(key, defaultValue);
            } catch (NotEncryptedException e) {
                // This also returns the stored text as-is when decryption failed, for instance
                // after init with a different password.
                return prefs.getString(key, defaultValue);
            }
        } else {
            return prefs.getString(key, defaultValue);
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code>.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveInteger(String key, Integer value, boolean toEncrypt) {
        // The Integer and Int methods behave the same; only the names differ.
        saveInt(key, value, toEncrypt);
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     * @return <code>true</code> if the storage was successful <code>false</code> otherwise
     */
    protected boolean saveIntegerSync(String key, Integer value, boolean toEncrypt) {
        return saveIntSync(key, value, toEncrypt);
    }

    /**
     * Loads the <code>Integer</code> stored with that specific <code>key</code> and returns a default value if there is none.
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded value or the <code>defaultValue</code> if there is none
     */
    protected Integer loadInteger(String key, Integer defaultValue, boolean isEncrypted) {
        return loadInt(key, defaultValue, isEncrypted);
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveInt(String key, Integer value, boolean toEncrypt) {
        if (toEncrypt) {
            // Encrypted numbers are stored as decimal text, e.g. 42 as "42". A null value becomes
            // an empty string in encrypt, which later loads as the default rather than null.
            String toStore = value == null ? null : String.valueOf(value);
            saveEncryptedString(key, toStore);
        } else {
            // putIntSafely removes the key for null, so a later load returns the default.
            putIntSafely(key, value).apply();
            logMessage(String.format(Locale.getDefault(), "saveInteger: saved %d for key %s in %s", value, key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     * @return <code>true</code> if the storage was successful <code>false</code> otherwise
     */
    protected boolean saveIntSync(String key, Integer value, boolean toEncrypt) {
        if (toEncrypt) {
            String toStore = value == null ? null : String.valueOf(value);
            return saveEncryptedStringSync(key, toStore);
        } else {
            boolean success = putIntSafely(key, value).commit();

            if (success) {
                logMessage(String.format(Locale.getDefault(), "saveIntSync: saved %d for key %s in %s", value, key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format(Locale.getDefault(), "saveInteger: save %d failed for key %s in %s", value, key, this.getClass().getSimpleName()));
            }

            return success;
        }
    }

    private SharedPreferences.Editor putIntSafely(String key, Integer value) {
        // putInt takes a primitive and unboxing null would throw, so null removes the key instead.
        return value == null ? editSettings().remove(key) : editSettings().putInt(key, value);
    }

    /**
     * Loads the <code>Integer</code> stored with that specific <code>key</code> and returns a default value if there is none.
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded value or the <code>defaultValue</code> if there is none
     */
    protected Integer loadInt(String key, Integer defaultValue, boolean isEncrypted) {
        if (isEncrypted) {
            try {
                // The default goes through the same string form. Example: default 7 becomes "7"
                // and, when the entry is missing or empty, parses back to 7. A null default with
                // no entry returns null.
                String s = defaultValue == null ? null : String.valueOf(defaultValue);
                String value = loadDecryptedString(key, s);
                // Decrypted text that is not a number throws NumberFormatException, which is not
                // caught here.
                return value == null ? null : Integer.parseInt(value);
            } catch (NotEncryptedException e) {
                // Reached when the key holds a non-String, such as an int saved with toEncrypt
                // false, or a String that could not be decrypted.
                return getIntSafely(key, defaultValue);
            }
        } else {
            return getIntSafely(key, defaultValue);
        }
    }

    private Integer getIntSafely(String key, Integer defaultValue) {
        return getSafely(key, Integer.class, defaultValue);
    }

    /**
     * The stored value when it has the given type. A missing key, or a value of another type such
     * as an encrypted String that could not be decrypted, gives the default.
     */
    private <T> T getSafely(String key, Class<T> type, T defaultValue) {
        Object value = prefs.getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveLong(String key, Long value, boolean toEncrypt) {
        if (toEncrypt) {
            String toStore = value == null ? null : String.valueOf(value);
            saveEncryptedString(key, toStore);
        } else {
            putLongSafely(key, value).apply();
            logMessage(String.format(Locale.getDefault(), "saveLong: saved %d for key %s in %s", value, key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected boolean saveLongSync(String key, Long value, boolean toEncrypt) {
        if (toEncrypt) {
            String toStore = value == null ? null : String.valueOf(value);
            return saveEncryptedStringSync(key, toStore);
        } else {
            boolean success = putLongSafely(key, value).commit();

            if (success) {
                logMessage(String.format(Locale.getDefault(), "saveLongSync: saved %d for key %s in %s", value, key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format(Locale.getDefault(), "saveLong: save %d failed for key %s in %s", value, key, this.getClass().getSimpleName()));
            }

            return success;
        }
    }

    private SharedPreferences.Editor putLongSafely(String key, Long value) {
        return value == null ? editSettings().remove(key) : editSettings().putLong(key, value);
    }

    /**
     * Loads the <code>Long</code> stored with that specific <code>key</code> and returns a default value if there is none.
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded value or the <code>defaultValue</code> if there is none
     */
    protected Long loadLong(String key, Long defaultValue, boolean isEncrypted) {
        if (isEncrypted) {
            try {
                String s = defaultValue == null ? null : String.valueOf(defaultValue);
                String value = loadDecryptedString(key, s);
                return value == null ? null : Long.parseLong(value);
            } catch (NotEncryptedException e) {
                return getLongSafely(key, defaultValue);
            }
        } else {
            return getLongSafely(key, defaultValue);
        }
    }

    private Long getLongSafely(String key, Long defaultValue) {
        return getSafely(key, Long.class, defaultValue);
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveBoolean(String key, Boolean value, boolean toEncrypt) {
        if (toEncrypt) {
            String toStore = value == null ? null : String.valueOf(value);
            saveEncryptedString(key, toStore);
        } else {
            putBooleanSafely(key, value).apply();
            logMessage(String.format("saveBoolean: saved %b for key %s in %s", value, key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected Boolean saveBooleanSync(String key, Boolean value, boolean toEncrypt) {
        if (toEncrypt) {
            String toStore = value == null ? null : String.valueOf(value);
            return saveEncryptedStringSync(key, toStore);
        } else {
            boolean success = putBooleanSafely(key, value).commit();

            if (success) {
                logMessage(String.format(Locale.getDefault(), "saveBooleanSync: saved %b for key %s in %s", value, key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format(Locale.getDefault(), "saveBooleanSync: save %b failed for key %s in %s", value, key, this.getClass().getSimpleName()));
            }

            return success;
        }
    }

    private SharedPreferences.Editor putBooleanSafely(String key, Boolean value) {
        return value == null ? editSettings().remove(key) : editSettings().putBoolean(key, value);
    }

    /**
     * Loads the <code>Boolean</code> stored with that specific <code>key</code> and returns a default value if there is none.
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded value or the <code>defaultValue</code> if there is none
     */
    protected Boolean loadBoolean(String key, Boolean defaultValue, boolean isEncrypted) {
        if (isEncrypted) {
            try {
                String s = defaultValue == null ? null : String.valueOf(defaultValue);
                String value = loadDecryptedString(key, s);
                // Any text other than "true", ignoring case, parses to false.
                return value == null ? null : Boolean.parseBoolean(value);
            } catch (NotEncryptedException e) {
                return getBooleanSafely(key, defaultValue);
            }
        } else {
            return getBooleanSafely(key, defaultValue);
        }
    }

    private Boolean getBooleanSafely(String key, Boolean defaultValue) {
        return getSafely(key, Boolean.class, defaultValue);
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveDouble(String key, Double value, boolean toEncrypt) {
        if (toEncrypt) {
            // Encrypted doubles are stored as the decimal text of their raw long bits, not of the
            // number. Example: 1.5 has bits 0x3FF8000000000000, stored as "4609434218613702656".
            // loadDouble expects this form.
            String toStore = value == null ? null : String.valueOf(Double.doubleToLongBits(value));
            saveEncryptedString(key, toStore);
        } else {
            putDoubleSafely(key, value).apply();
            logMessage(String.format(Locale.getDefault(), "saveDouble: saved %f for key %s in %s", value, key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected boolean saveDoubleSync(String key, Double value, boolean toEncrypt) {
        if (toEncrypt) {
            String toStore = value == null ? null : String.valueOf(Double.doubleToLongBits(value));
            return saveEncryptedStringSync(key, toStore);
        } else {
            boolean success = putDoubleSafely(key, value).commit();

            if (success) {
                logMessage(String.format(Locale.getDefault(), "saveDoubleSync: saved %f for key %s in %s", value, key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format(Locale.getDefault(), "saveDoubleSync: save %f failed for key %s in %s", value, key, this.getClass().getSimpleName()));
            }

            return success;
        }
    }

    private SharedPreferences.Editor putDoubleSafely(String key, Double value) {
        // SharedPreferences has no double type, so the raw bits go in as a long. Reading the same
        // key with loadLong returns the bits, not the number.
        return value == null ? editSettings().remove(key) : editSettings().putLong(key, Double.doubleToLongBits(value));
    }

    /**
     * Loads the <code>Double</code> stored with that specific <code>key</code> and returns a default value if there is none.
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded value or the <code>defaultValue</code> if there is none
     */
    protected Double loadDouble(String key, Double defaultValue, boolean isEncrypted) {
        if (isEncrypted) {
            try {
                // The default is turned into the same bit string, so a missing entry decodes back
                // to the exact default.
                String s = defaultValue == null ? null : String.valueOf(Double.doubleToLongBits(defaultValue));
                String value = loadDecryptedString(key, s);
                return value == null ? null : Double.longBitsToDouble(Long.parseLong(value));
            } catch (NotEncryptedException e) {
                return getDoubleSafely(key, defaultValue);
            }
        } else {
            return getDoubleSafely(key, defaultValue);
        }
    }

    private Double getDoubleSafely(String key, Double defaultValue) {
        // The default travels as bits as well. A null default with a missing key returns null.
        Long longRep = getLongSafely(key, defaultValue == null ? null : Double.doubleToLongBits(defaultValue));
        return longRep != null ? Double.longBitsToDouble(longRep) : null;
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveFloat(String key, Float value, boolean toEncrypt) {
        if (toEncrypt) {
            // Unlike doubles, encrypted floats are stored as decimal text, e.g. 1.5f as "1.5", and
            // are read back with Float.parseFloat.
            String toStore = value == null ? null : String.valueOf(value);
            saveEncryptedString(key, toStore);
        } else {
            putFloatSafely(key, value).apply();
            logMessage(String.format(Locale.getDefault(), "saveFloat: saved %f for key %s in %s", value, key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected boolean saveFloatSync(String key, Float value, boolean toEncrypt) {
        if (toEncrypt) {
            String toStore = value == null ? null : String.valueOf(value);
            return saveEncryptedStringSync(key, toStore);
        } else {
            boolean success = putFloatSafely(key, value).commit();

            if (success) {
                logMessage(String.format(Locale.getDefault(), "saveFloatSync: saved %f for key %s in %s", value, key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format(Locale.getDefault(), "saveFloatSync: save %f failed for key %s in %s", value, key, this.getClass().getSimpleName()));
            }

            return success;
        }
    }

    private SharedPreferences.Editor putFloatSafely(String key, Float value) {
        return value == null ? editSettings().remove(key) : editSettings().putFloat(key, value);
    }

    /**
     * Loads the <code>Float</code> stored with that specific <code>key</code> and returns a default value if there is none.
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded value or the <code>defaultValue</code> if there is none
     */
    protected Float loadFloat(String key, Float defaultValue, boolean isEncrypted) {
        if (isEncrypted) {
            try {
                String s = defaultValue == null ? null : String.valueOf(defaultValue);
                String value = loadDecryptedString(key, s);
                return value == null ? null : Float.parseFloat(value);
            } catch (NotEncryptedException e) {
                return getFloatSafely(key, defaultValue);
            }
        } else {
            return getFloatSafely(key, defaultValue);
        }
    }

    private Float getFloatSafely(String key, Float defaultValue) {
        return getSafely(key, Float.class, defaultValue);
    }

    /**
     * Stores the <code>date</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param value     Millis as long to store in the stable kisten
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveDate(String key, long value, boolean toEncrypt) {
        if (toEncrypt) {
            // The long overload has no null case. Every value, including the sentinel, is stored
            // as given.
            saveEncryptedString(key, String.valueOf(value));
        } else {
            putLongSafely(key, value).apply();
            logMessage(String.format(Locale.getDefault(), "saveDate: saved %d for key %s in %s", value, key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> asynchronously.
     *
     * @param key
     * @param date      {@link Date} object to store
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected void saveDate(String key, Date date, boolean toEncrypt) {
        if (toEncrypt) {
            // A null date is stored as the sentinel, not removed, so loadDate returns null even
            // when the caller passes a non-null default.
            if (date == null) {
                saveEncryptedString(key, String.valueOf(INVALID_TIMESTAMP));
            } else {
                saveEncryptedString(key, String.valueOf(date.getTime()));
            }
        } else {
            if (date == null) {
                putLongSafely(key, INVALID_TIMESTAMP).apply();
            } else {
                putLongSafely(key, date.getTime()).apply();
            }
            logMessage(String.format(Locale.getDefault(), "saveDate: saved %s for key %s in %s", date != null ? date.toString() : "null", key, this.getClass().getSimpleName()));
        }
    }

    /**
     * Stores the <code>date</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param value     Millis as long to store in the stable kisten
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected boolean saveDateSync(String key, long value, boolean toEncrypt) {
        if (toEncrypt) {
            return saveEncryptedStringSync(key, String.valueOf(value));
        } else {
            boolean success = putLongSafely(key, value).commit();

            if (success) {
                logMessage(String.format(Locale.getDefault(), "saveDateSync: saved %d for key %s in %s", value, key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format(Locale.getDefault(), "saveDateSync: save %d failed for key %s in %s", value, key, this.getClass().getSimpleName()));
            }

            return success;
        }
    }

    /**
     * Stores the <code>value</code> securely or insecurely for that specific <code>key</code> synchronously.
     *
     * @param key
     * @param date      {@link Date} object to store
     * @param toEncrypt <code>true</code> when the <code>value</code> should be encrypted <code>false</code>otherwise
     */
    protected boolean saveDateSync(String key, Date date, boolean toEncrypt) {
        boolean success;
        if (toEncrypt) {
            if (date == null) {
                success = saveEncryptedStringSync(key, String.valueOf(INVALID_TIMESTAMP));
            } else {
                success = saveEncryptedStringSync(key, String.valueOf(date.getTime()));
            }
        } else {
            if (date == null) {
                success = putLongSafely(key, INVALID_TIMESTAMP).commit();
            } else {
                success = putLongSafely(key, date.getTime()).commit();
            }

            if (success) {
                logMessage(String.format(Locale.getDefault(), "saveDateSync: saved %s for key %s in %s", date != null ? date.toString() : "null", key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format(Locale.getDefault(), "saveDateSync: save %s failed for key %s in %s", date, key, this.getClass().getSimpleName()));
            }
        }

        return success;
    }

    /**
     * Loads the <code>date</code> stored with that specific <code>key</code> and returns a default value if the stored long is <code>null</code>
     *
     * @param key
     * @param defaultValue Value that will be returned in case the value is <code>null</code> or does not exist
     * @param isEncrypted  <code>true</code> when the <code>value</code> is encrypted <code>false</code>otherwise
     * @return the loaded {@link Date} or the <code>defaultValue</code> if the <code>value</code> is <code>null</code> or an empty String
     */
    protected Date loadDate(String key, Date defaultValue, boolean isEncrypted) {
        long ts;
        if (isEncrypted) {
            // With a null default the sentinel stands in for it, so a missing or empty entry ends
            // as null at the return.
            if (defaultValue == null) {
                try {
                    // Decrypted text that is not a long throws NumberFormatException.
                    ts = Long.parseLong(loadDecryptedString(key, String.valueOf(INVALID_TIMESTAMP)));
                } catch (NotEncryptedException e) {
                    // Reached when the entry is a plain long from the unencrypted saveDate path.
                    ts = getLongSafely(key, INVALID_TIMESTAMP);
                }
            } else {
                try {
                    ts = Long.parseLong(loadDecryptedString(key, String.valueOf(defaultValue.getTime())));
                } catch (NotEncryptedException e) {
                    ts = getLongSafely(key, defaultValue.getTime());
                }
            }
        } else {
            if (defaultValue == null) {
                ts = prefs.getLong(key, INVALID_TIMESTAMP);
            } else {
                ts = prefs.getLong(key, defaultValue.getTime());
            }
        }

        // Any value equal to the sentinel becomes null, whether it was stored or came from the
        // default.
        return ts != INVALID_TIMESTAMP ? new Date(ts) : null;
    }

    /**
     * Removes the data attached to the <code>key</code> from the current Kiste instance
     *
     * @param key
     */
    protected void remove(String key) {
        editSettings().remove(key).apply();
        logMessage(String.format(Locale.getDefault(), "remove: key %s ins %s", key, this.getClass().getSimpleName()));
    }

    /**
     * Removes the data attached to the <code>key</code> from the current Kiste instance
     *
     * @param key
     * @return <code>true</code> if the removal was successful <code>false</code> otherwise
     */
    protected boolean removeSync(String key) {
        boolean success = editSettings().remove(key).commit();
        if (success) {
            logMessage(String.format(Locale.getDefault(), "remove: key %s in %s", key, this.getClass().getSimpleName()));
        } else {
            logMessage(String.format("remove: key %s failed in %s", key, this.getClass().getSimpleName()));
        }
        return success;
    }

    /**
     * Adds a listener for the changes on the key in concrete kiste instance
     *
     * @param key
     * @param listener
     */
    protected void addListenerForKey(String key, KisteChangeListener listener) {
        // Listeners are kept in a HashSet, so adding the same listener twice keeps one entry.
        // Nothing is attached to SharedPreferences here; ensureListener does that.
        if (!listeners.containsKey(key)) {
            listeners.put(key, new HashSet<KisteChangeListener>());
            logMessage(String.format(Locale.getDefault(), "addListenerForKey: %s in %s", key, this.getClass().getSimpleName()));
        } else {
            logMessage(String.format(Locale.getDefault(), "addListenerForKey: skipped %s in %s because it was added before", key, this.getClass().getSimpleName()));
        }

        listeners.get(key).add(listener);
    }

    /**
     * Removes the listener and completely removes the set for the <code>key</code> if it becomes empty.
     *
     * @param key
     * @param listener
     */
    protected void removeListenerForKey(String key, KisteChangeListener listener) {
        Set<KisteChangeListener> kisteListeners = listeners.get(key);
        if (kisteListeners == null) {
            logMessage(String.format("removeListenerForKey: skipped %s in %s because it was removed before", key, this.getClass().getSimpleName()));
            return;
        }

        // Dropping the last listener for a key does not unregister the SharedPreferences listener;
        // clearObsoleteListener does that.
        kisteListeners.remove(listener);
        if (kisteListeners.isEmpty()) {
            listeners.remove(key);
            logMessage(String.format(Locale.getDefault(), "removeListenerForKey: removed listener for %s in %s completely because it was the last one", key, this.getClass().getSimpleName()));
        } else {
            logMessage(String.format(Locale.getDefault(), "removeListenerForKey: removed %s in %s there are %d more listeners for %s", key, this.getClass().getSimpleName(), kisteListeners.size(), key));
        }
    }

    /**
     * Ensures that the listener is only created once
     */
    protected void ensureListener() {
        if (listener != null) {
            logMessage(String.format("ensureListener: listener already added in %s skipping creation", this.getClass().getSimpleName()));
            return;
        }

        // Kept in a field because SharedPreferences holds change listeners only weakly. An
        // anonymous listener without this strong reference could be garbage collected and stop
        // firing.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Fires for every key changed in the registered file, not only keys in listeners.
                // Filtering is left to onValueForKeyChanged.
                onValueForKeyChanged(key);
            }
        };

        // Registered on the file prefs points to now; a later switch does not move it.
        prefs.registerOnSharedPreferenceChangeListener(listener);
        logMessage(String.format(Locale.getDefault(), "ensureListener: registered listener in %s", this.getClass().getSimpleName()));
    }

    /**
     * Removes the listener when there is no more element in <code>listeners</code>
     */
    protected void clearObsoleteListener() {
        // Unregisters only once no key has listeners left.
        if (listeners.isEmpty() && listener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
            listener = null;
            logMessage(String.format(Locale.getDefault(), "clearObsoleteListener: unregistered listener in %s", this.getClass().getSimpleName()));
        } else {
            logMessage(String.format(Locale.getDefault(), "clearObsoleteListener: listener already removed in %s skipped clearing", this.getClass().getSimpleName()));
        }
    }

    /**
     * Called whenever a SharedPreferences's value has changed for certain key.
     *
     * @param key
     */
    protected abstract void onValueForKeyChanged(String key);

    /**
     * Interface to propagate any change happens to the value changed for the preset key
     */
    protected interface KisteChangeListener {
    }

    /**
     * Stores the <code>value</code> encrypted for the <code>key</code>.
     *
     * @param key
     * @param value
     */
    protected void saveEncryptedString(String key, String value) {
        // A failed encryption writes nothing, so the previous value under this key stays. A null
        // or empty value is stored as an empty string, which later loads as the default.
        String toPersist = encrypt(key, value);
        if (toPersist != null) {
            editSettings().putString(key, toPersist).apply();
            logMessage(String.format("saveEncryptedString: saved value for key %s in %s", key, this.getClass().getSimpleName()));
        } else {
            logMessage(String.format("saveEncryptedString: save failed for key %s in %s because encryption failed", key, this.getClass().getSimpleName()));
        }
    }

    protected boolean saveEncryptedStringSync(String key, String value) {
        // Returns false without writing when encryption fails.
        String toPersist = encrypt(key, value);
        if (toPersist != null) {
            boolean success = editSettings().putString(key, toPersist).commit();

            if (success) {
                logMessage(String.format("saveEncryptedStringSync: saved value for key %s in %s", key, this.getClass().getSimpleName()));
            } else {
                logMessage(String.format("saveEncryptedStringSync: save failed for key %s in %s", key, this.getClass().getSimpleName()));
            }

            return success;
        }
        logMessage(String.format("saveEncryptedString: save failed for key %s in %s because encryption failed", key, this.getClass().getSimpleName()));
        return false;
    }

    private String loadDecryptedString(String key, String defaultValue) throws NotEncryptedException {
        // An existing non-String entry was saved without encryption. The caller is told to read it
        // with the typed getter instead.
        if (prefs.getAll().containsKey(key) && !(prefs.getAll().get(key) instanceof String)) {
            throw new NotEncryptedException();
        }
        // A missing key yields "", which decrypt maps to defaultValue.
        String encrypted = prefs.getString(key, "");
        return decrypt(key, encrypted, defaultValue);
    }

    private String encrypt(String key, String decrypted) {
        String encryptedBase64 = "";
        byte[] encryptedBytes;

        // Null or empty input skips the cipher and returns "", never null. Null is returned only
        // when encryption throws.
        if (!TextUtils.isEmpty(decrypted)) {
            try {
                // The cipher is requested with the preference key and pwd, and decrypt requests it
                // with the same pair.
                Cipher encCipher = Encrypter.getInstance().getCipher(pwd, key, Cipher.ENCRYPT_MODE);
                // getBytes here and new String in decrypt both use the platform default charset,
                // so they have to stay paired.
                encryptedBytes = encCipher.doFinal(decrypted.getBytes());
                // Base64.DEFAULT inserts line breaks, which Base64.decode with DEFAULT accepts.
                encryptedBase64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            } catch (Exception e) {
                Log.e(KISTE_TAG, "encryption failure: ", e);
                encryptedBase64 = null;
            }
        }

        return encryptedBase64;
    }

    private String decrypt(String key, String encrypted, String defaultValue) throws NotEncryptedException {
        byte[] encryptedBase64;
        String decryptedString;

        // An empty stored string means nothing was encrypted, so the default is returned without
        // touching the cipher.
        if (!TextUtils.isEmpty(encrypted)) {
            try {
                encryptedBase64 = Base64.decode(encrypted, Base64.DEFAULT);
                byte[] decryptedBytes = Encrypter.getInstance().getCipher(pwd, key, Cipher.DECRYPT_MODE).doFinal(encryptedBase64);
                decryptedString = new String(decryptedBytes);
            } catch (Exception e) {
                // Any failure, including bad Base64, a wrong password or a padding error, is
                // reported as NotEncryptedException. Callers then fall back to reading the raw
                // value.
                throw new NotEncryptedException();
            }
        } else {
            decryptedString = defaultValue;
        }

        return decryptedString;
    }
}
