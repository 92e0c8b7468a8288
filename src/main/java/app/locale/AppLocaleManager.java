/*
 * Connects Android locale settings to a LocalizationChannel. The constructor registers a resolver
 * that looks up string resources by name, optionally under another locale. setLocale sends the
 * configuration's locales over the channel. findMatchingLocale picks a supported locale for the
 * device's preferences, using a strategy that depends on API level. parseLocale turns tag strings
 * into Locale objects.
 */
package app.locale;

import app.flutter.channel.EnumNames;
import app.flutter.channel.LocalizationChannel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

public final class AppLocaleManager {

    @NonNull
    private final Context context;

    @NonNull
    private final LocalizationChannel localeChannel;

    public AppLocaleManager(@NonNull Context context, @NonNull LocalizationChannel localizationChannel) {
        // When a locale string is given, the resolver reads resources through a configuration
        // context built for that locale, so the app's own configuration is left unchanged. It
        // returns null when getIdentifier finds no string resource with that name, which it
        // reports as 0.
        LocalizationChannel.StringResolver stringResolver = new LocalizationChannel.StringResolver() {
            @Override
            public final String resolve(@NonNull String key, @Nullable String localeStr) {
                Context resourcesContext = context;
                if (localeStr != null) {
                    Locale locale = parseLocale(localeStr);
                    Configuration configuration = new Configuration(context.getResources().getConfiguration());
                    configuration.setLocale(locale);
                    resourcesContext = context.createConfigurationContext(configuration);
                }
                String packageName = context.getPackageName();
                int resId = resourcesContext.getResources().getIdentifier(key, "string", packageName);
                if (resId != 0) {
                    return resourcesContext.getResources().getString(resId);
                }

                return null;
            }
        };
        this.context = context;
        this.localeChannel = localizationChannel;
        localizationChannel.setListener(stringResolver);
    }

    @NonNull
    public static Locale parseLocale(@NonNull String localeStr) {
        // Underscores become hyphens, and the -1 limit keeps empty parts. A second subtag of
        // exactly four characters is taken as the script and moves the country to index 2. A
        // country must be 2 or 3 characters, otherwise it is empty. For example, "zh_Hant_TW"
        // gives language zh, script Hant and country TW, while "en-1" gives language en with no
        // country.
        String[] subtags = localeStr.replace('_', '-').split("-", -1);
        String language = subtags[0];
        String script = (subtags.length <= 1 || subtags[1].length() != 4) ? "" : subtags[1];
        int countryIndex = script.isEmpty() ? 1 : 2;
        String country = subtags.length > countryIndex && subtags[countryIndex].length() >= 2 && subtags[countryIndex].length() <= 3 ? subtags[countryIndex] : "";

        // The script subtag is passed as the variant
        return new Locale(language, country, script);
    }

    @Nullable
    public final Locale findMatchingLocale(@Nullable ArrayList supportedLocales) {
        if (supportedLocales.isEmpty()) {
            return null;
        }
        Context appContext = this.context;
        if (Build.VERSION.SDK_INT >= 26) {
            // For each device locale, in preference order, three ranges are added: the full tag,
            // the bare language and a language wildcard. Device zh-Hant-TW adds "zh-Hant-TW", "zh"
            // and "zh-*" before the next locale's ranges, and Locale.lookup matches these against
            // the supported list.
            ArrayList languageRanges = new ArrayList();
            LocaleList locales = appContext.getResources().getConfiguration().getLocales();
            for (int i = 0; i < locales.size(); i++) {
                Locale locale = locales.get(i);
                String language = locale.getLanguage();
                if (!locale.getScript().isEmpty()) {
                    // The tag is extended with a hyphen and the script, then the country, e.g. zh
                    // then zh-Hant then zh-Hant-TW.
                    language = EnumNames.appendToBuilder(language, "-").append(locale.getScript()).toString();
                }
                if (!locale.getCountry().isEmpty()) {
                    language = EnumNames.appendToBuilder(language, "-").append(locale.getCountry()).toString();
                }
                languageRanges.add(new Locale.LanguageRange(language));
                languageRanges.add(new Locale.LanguageRange(locale.getLanguage()));
                languageRanges.add(new Locale.LanguageRange(locale.getLanguage() + "-*"));
            }
            Locale lookup = Locale.lookup(languageRanges, supportedLocales);
            if (lookup != null) {
                return lookup;
            }
            return (Locale) supportedLocales.get(0);
        } else if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and 25, each device locale in turn tries three tests: an exact match, a
            // supported tag equal to its bare language (device en-US matches supported "en"), then
            // any supported locale of the same language. The first hit wins, so a language match
            // for an earlier device locale beats an exact match for a later one.
            LocaleList locales = appContext.getResources().getConfiguration().getLocales();
            for (int i = 0; i < locales.size(); i++) {
                Locale locale = locales.get(i);
                for (Locale candidate : (ArrayList<Locale>) supportedLocales) {
                    if (locale.equals(candidate)) {
                        return candidate;
                    }
                }
                for (Locale candidate : (ArrayList<Locale>) supportedLocales) {
                    if (locale.getLanguage().equals(candidate.toLanguageTag())) {
                        return candidate;
                    }
                }
                for (Locale candidate : (ArrayList<Locale>) supportedLocales) {
                    if (locale.getLanguage().equals(candidate.getLanguage())) {
                        return candidate;
                    }
                }
            }
            return (Locale) supportedLocales.get(0);
        } else {
            // Below API 24 only the single configuration locale is tried: an exact match, then a
            // supported locale whose toString equals its language. There is no same-language
            // fallback, so device en_US with only en_GB supported gets the first list entry.
            Locale locale = appContext.getResources().getConfiguration().locale;
            if (locale != null) {
                for (Locale candidate : (ArrayList<Locale>) supportedLocales) {
                    if (locale.equals(candidate)) {
                        return candidate;
                    }
                }
                for (Locale candidate : (ArrayList<Locale>) supportedLocales) {
                    if (locale.getLanguage().equals(candidate.toString())) {
                        return candidate;
                    }
                }
            }
            return (Locale) supportedLocales.get(0);
        }
    }

    public final void setLocale(@NonNull Configuration configuration) {
        // Before API 24 the configuration exposes only one locale, so the list has a single entry.
        ArrayList systemLocales = new ArrayList();
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList locales = configuration.getLocales();
            for (int i = 0; i < locales.size(); i++) {
                systemLocales.add(locales.get(i));
            }
        } else {
            systemLocales.add(configuration.locale);
        }
        // Each locale is sent as language, country, script and variant
        ArrayList localeData = new ArrayList();
        for (Locale locale : (ArrayList<Locale>) systemLocales) {
            locale.getLanguage();
            locale.getCountry();
            locale.getVariant();
            // The receiver must read the flat list in groups of four, so two locales give eight
            // strings. Missing fields are sent as empty strings.
            localeData.add(locale.getLanguage());
            localeData.add(locale.getCountry());
            localeData.add(locale.getScript());
            localeData.add(locale.getVariant());
        }
        // A null callback sends the call without waiting for any reply from the other side.
        this.localeChannel.channel.invokeMethod("setLocale", localeData, null);
    }
}
