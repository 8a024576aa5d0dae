package com.oblarix.sdk.utils.country_code

import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.Tingle
import java.util.Locale

/**
 * Dialling codes by ISO region, from R.array.tingle_CountryCodes ("CN,86" per line).
 */
object CountryUtils {

    private val mCodes: Map<String, String> by lazy {
        Tingle.getContext().resources.getStringArray(R.array.tingle_CountryCodes)
            .map { it.split(",") }
            .filter { it.size == 2 }
            .associate { it[0].trim() to "+" + it[1].trim() }
    }

    /**
     * The dialling code of the locale's region, "" when the region is unknown.
     */
    @JvmStatic
    fun getCountryCodeByLanguage(locale: Locale): String {
        return mCodes[locale.country.uppercase(Locale.US)] ?: ""
    }

    /**
     * Every known region, named in the given locale, in alphabetical order.
     */
    @JvmStatic
    fun getCountryList(locale: Locale): List<CountryCodingV2> {
        return mCodes.map { (region, dialCode) ->
            val regionLocale = Locale("", region)
            CountryCodingV2(dialCode, region, regionLocale.getDisplayCountry(Locale.US),
                regionLocale.getDisplayCountry(locale), "", "", null)
        }.sortedBy { it.name }
    }
}
