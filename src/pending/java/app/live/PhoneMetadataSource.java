/*
 * Looks up phone number metadata by region code or by country calling code. Both lookups go
 * through MetadataCache, each with its own ConcurrentHashMap but the same file prefix and loader.
 * Calling-code lookups are answered only for non-geographical codes and return null for all
 * others.
 */
package app.live;

import com.google.i18n.phonenumbers.Phonemetadata$PhoneMetadata;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class PhoneMetadataSource implements MetadataSource {
    public final String filePrefix;
    public final MetadataLoader fileLoader;
    public final ConcurrentHashMap<String, Phonemetadata$PhoneMetadata> regionCache = new ConcurrentHashMap();
    public final ConcurrentHashMap<Integer, Phonemetadata$PhoneMetadata> countryCodeCache = new ConcurrentHashMap();

    public PhoneMetadataSource(MetadataLoader fileLoader) {
        this("/com/google/i18n/phonenumbers/data/PhoneNumberMetadataProto", fileLoader);
    }

    public PhoneMetadataSource(final String filePrefix, MetadataLoader fileLoader) {
        this.filePrefix = filePrefix;
        this.fileLoader = fileLoader;
    }

    @Override
    public final Phonemetadata$PhoneMetadata getMetadataForRegion(String regionCode) {
        return MetadataCache.getMetadata(regionCode, this.regionCache, this.filePrefix, this.fileLoader);
    }

    @Override
    public final Phonemetadata$PhoneMetadata getMetadataForCountryCode(int countryCallingCode) {
        Phonemetadata$PhoneMetadata metadata;
        if(!this.isNonGeographical(countryCallingCode)) {
            metadata = null;
        }
        else {
            metadata = MetadataCache.getMetadata(countryCallingCode, this.countryCodeCache, this.filePrefix, this.fileLoader);
        }

        return metadata;
    }

    public final boolean isNonGeographical(int countryCallingCode) {
        // A code counts as non-geographical only when it maps to exactly one region and that
        // region is "001"; a code mapped to two regions gives false.
        List<String> regionCodes = CountryCodeToRegionMap.getMap().get(countryCallingCode);
        boolean nonGeographical = true;
        if(regionCodes.size() != 1 || !"001".equals(regionCodes.get(0))) {
            nonGeographical = false;
        }

        return nonGeographical;
    }
}
