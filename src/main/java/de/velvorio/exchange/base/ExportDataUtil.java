/*
 * Packs an ExchangeData into an Intent aimed at one package and action, and unpacks it on the
 * receiving side under the same fixed extra key. It also checks whether the target package is
 * installed and whether its version is high enough. The sending and receiving apps must both use
 * this class with the same key for the data to be found.
 */
package de.velvorio.exchange.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ExportDataUtil<EXCHANGE_DATA extends ExchangeData> {

    /**
     * The extra key must be identical in the sending and receiving app, or receiveData finds
     * nothing.
     */
    private final String DATA_KEY = "5ef6fe92-f38d-11e6-bc64-92361f002671";
    private String appPackage = "";
    private String intentAction = "";

    public ExportDataUtil(String appPackage, String intentAction) {
        this.appPackage = appPackage;
        this.intentAction = intentAction;
    }

    public Intent getDataIntent(EXCHANGE_DATA data) {
        Intent intent = new Intent();
        // The action and the target package are set, so only appPackage can receive the data.
        intent.setAction(intentAction);
        intent.setPackage(appPackage);
        intent.putExtra(DATA_KEY, data);
        return intent;
    }

    @SuppressWarnings("unchecked")
    public EXCHANGE_DATA receiveData(Activity activity) {
        // getExtras returns null when the launching Intent has no extras, so this call then
        // throws. It returns null when extras exist but lack the key.
        return activity.getIntent().getExtras().getParcelable(DATA_KEY);
    }

    /**
     * Prüfung ob Paket auf Zielgerät vorhanden
     */
    public boolean isReceivingAppInstalled(Context _context) {
        try {
            _context.getPackageManager().getApplicationInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Prüfung ob Version auf Zielgerät kompatibel ist
     */
    public boolean isReceivingAppCompatible(Context _context, int minVersionCode) {
        try {
            PackageInfo info = _context.getPackageManager().getPackageInfo(appPackage, 0);
            // For example, an installed versionCode of 12 with minVersionCode 10 gives true, and 9
            // gives false.
            return info.versionCode >= minVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
