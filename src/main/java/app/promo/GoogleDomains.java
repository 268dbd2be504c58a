/*
 * Maps the country of the context's locale to a domain suffix through a fixed table of twelve
 * countries. It falls back to the default locale when there is no context or no locale. Both
 * public methods return the same lookup.
 */
package app.promo;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Google domain ending ("com.tw", "co.uk" ...) for the country of the current locale.
 */
public final class GoogleDomains {
    private static final Map<String, String> DOMAINS = new HashMap<>();

    static {
        DOMAINS.put("TW", "com.tw");
        DOMAINS.put("GB", "co.uk");
        DOMAINS.put("JP", "co.jp");
        DOMAINS.put("DE", "de");
        DOMAINS.put("FR", "fr");
        DOMAINS.put("IT", "it");
        DOMAINS.put("ES", "es");
        DOMAINS.put("KR", "co.kr");
        DOMAINS.put("BR", "com.br");
        DOMAINS.put("AU", "com.au");
        DOMAINS.put("CA", "ca");
        DOMAINS.put("NL", "nl");
    }

    private GoogleDomains() {
    }

    public static String getGoogleDomain(Context context) {
        return lookup(context);
    }

    public static String getBooksDomain(Context context) {
        return lookup(context);
    }

    /** "com" where the country is not in the table. */
    @SuppressWarnings("deprecation")
    private static String lookup(Context context) {
        Locale locale = null;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // The lookup is by two-letter country code: Locale.TAIWAN ("TW") gives "com.tw", while an
        // unlisted country such as "US" gives "com".
        String domain = DOMAINS.get(locale.getCountry());
        return domain == null ? "com" : domain;
    }
}
