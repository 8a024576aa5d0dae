package com.oblarix.sdk.utils.country_code

/**
 * A region the user can pick for a mobile number: dialCode is the dialling code ("+86", shown and
 * sent as sms_area), code the ISO region ("CN"), name the region in the app's language.
 */
class CountryCodingV2(
    val dialCode: String,
    val code: String,
    val enName: String?,
    val name: String?,
    userCountry: String?,
    userCurrency: String?,
    icon: String?
)
