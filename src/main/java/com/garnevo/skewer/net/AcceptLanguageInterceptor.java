package com.garnevo.skewer.net;

import com.garnevo.skewer.locale.LocaleCompat;
import com.garnevo.skewer.util.TextUtilsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AcceptLanguageInterceptor implements Interceptor {

    private Locale locale;

    /**
     * Keeps the input order, so the user's locale stays first in the header.
     */
    private List<String> toLanguageTags(List<Locale> locales) {
        List<String> languageTags = new ArrayList<>();
        for (Locale locale : locales) {
            languageTags.add(LocaleCompat.toLanguageTag(locale));
        }
        return languageTags;

    }

    /**
     * Returns the accept locales: the locale specified by the user, if any,
     * followed by the default locale when it differs from it.
     */
    protected List<Locale> getAcceptLocales() {
        List<Locale> languages = new ArrayList<>();
        // Add from user preference.
        if (locale != null) {
            languages.add(locale);
        }

        // Add default.
        Locale def = Locale.getDefault();
        // Skips the default when it equals the user locale, which avoids a duplicate tag; with no
        // user locale, only the default is sent.
        if (!def.equals(locale)) {
            languages.add(def);
        }
        return languages;
    }

    /**
     * Sets the accept language which this interceptor will use.
     *
     * @param locale a user favorite locale.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        // OkHttp header lookup ignores case, so a caller-set header in any casing is kept as is.
        if (origin.header("accept-language") != null) {
            return chain.proceed(origin);
        }

        // The value is the tags joined with ",", with the user locale's tag before the default's.
        List<String> languageTags = toLanguageTags(getAcceptLocales());
        return chain.proceed(origin.newBuilder()
                .header("accept-language", TextUtilsCompat.join(",", languageTags))
                .build());
    }
}
