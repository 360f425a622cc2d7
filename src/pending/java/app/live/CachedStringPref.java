/*
 * Caches one string key from the store's SharedPreferences: the first getValue reads the key,
 * later calls return the cached copy, and setValue writes only when the value differs unless a
 * feature flag forces every write.
 */
package app.live;

import android.content.SharedPreferences;

public final class CachedStringPref {
    public final LocalStore store;
    public final String key;
    public boolean loaded;
    public String cachedValue;

    public CachedStringPref(LocalStore store, String key, String defaultValue) {
        this.store = store;
        Preconditions.checkNotNull(key);
        this.key = key;
    }

    public final String getValue() {
        if (!this.loaded) {
            this.loaded = true;
            // A missing key reads as null and is cached, so later calls do not read the key again.
            this.cachedValue = this.store.getSharedPreferences().getString(this.key, null);
        }

        return this.cachedValue;
    }

    public final void setValue(String newValue) {
        if (this.store.getFeatures().isEnabled(FeatureKeys.ALWAYS_WRITE_STRING_PREFS) || !StringUtils2.isEqual(newValue, this.cachedValue)) {
            SharedPreferences.Editor editor = this.store.getSharedPreferences().edit();
            editor.putString(this.key, newValue);
            editor.apply();
            this.cachedValue = newValue;
        }

    }
}
