/*
 * Defines a serializable phone-country record and a fixed catalog of such records with a default
 * pick. Each entry pairs a display name, a dial code held as bare digits without a plus sign, and
 * an emoji flag. Callers read the catalog through the companion's all list and use default as the
 * initial choice. Because default is computed from all, the two fields must stay in their declared
 * order.
 */
package com.dalvifen.core.domain.profile.model

import kotlinx.serialization.Serializable

/**
 * Only the three constructor properties go into the serialized form, since the companion's values
 * are not part of an instance. Data-class equality compares all three, so two entries with the
 * same dial code but different names stay distinct.
 */
@Serializable
data class CountryCode(
    val name: String,
    val dialCode: String,
    val flag: String,
) {
    /**
     * Companion properties initialize from top to bottom, so all is built before default reads it;
     * moving default above all would make it read a list that is not yet set. Because default
     * matches the exact name text, renaming that entry makes it fall back to Afghanistan, the
     * first entry after sorting.
     */
    companion object {
        /**
         * The trailing sortedBy orders entries by name, so the order of the literal does not
         * matter to callers. Dial codes are not unique: "1" is shared by Canada and United States,
         * and "7" by Kazakhstan and Russia. A search by dialCode therefore returns whichever comes
         * first by name, for example Canada for "1".
         */
        val all: List<CountryCode> = listOf(
            CountryCode("Afghanistan",         "93",  "🇦🇫"),
            CountryCode("Albania",             "355", "🇦🇱"),
            CountryCode("Algeria",             "213", "🇩🇿"),
            CountryCode("Argentina",           "54",  "🇦🇷"),
            CountryCode("Australia",           "61",  "🇦🇺"),
            CountryCode("Austria",             "43",  "🇦🇹"),
            CountryCode("Azerbaijan",          "994", "🇦🇿"),
            CountryCode("Bangladesh",          "880", "🇧🇩"),
            CountryCode("Belarus",             "375", "🇧🇾"),
            CountryCode("Belgium",             "32",  "🇧🇪"),
            CountryCode("Brazil",              "55",  "🇧🇷"),
            CountryCode("Bulgaria",            "359", "🇧🇬"),
            CountryCode("Canada",              "1",   "🇨🇦"),
            CountryCode("Chile",               "56",  "🇨🇱"),
            CountryCode("China",               "86",  "🇨🇳"),
            CountryCode("Colombia",            "57",  "🇨🇴"),
            CountryCode("Croatia",             "385", "🇭🇷"),
            CountryCode("Czech Republic",      "420", "🇨🇿"),
            CountryCode("Denmark",             "45",  "🇩🇰"),
            CountryCode("Egypt",               "20",  "🇪🇬"),
            CountryCode("Finland",             "358", "🇫🇮"),
            CountryCode("France",              "33",  "🇫🇷"),
            CountryCode("Georgia",             "995", "🇬🇪"),
            CountryCode("Germany",             "49",  "🇩🇪"),
            CountryCode("Ghana",               "233", "🇬🇭"),
            CountryCode("Greece",              "30",  "🇬🇷"),
            CountryCode("Hungary",             "36",  "🇭🇺"),
            CountryCode("India",               "91",  "🇮🇳"),
            CountryCode("Indonesia",           "62",  "🇮🇩"),
            CountryCode("Iran",                "98",  "🇮🇷"),
            CountryCode("Iraq",                "964", "🇮🇶"),
            CountryCode("Ireland",             "353", "🇮🇪"),
            CountryCode("Israel",              "972", "🇮🇱"),
            CountryCode("Italy",               "39",  "🇮🇹"),
            CountryCode("Japan",               "81",  "🇯🇵"),
            CountryCode("Jordan",              "962", "🇯🇴"),
            CountryCode("Kazakhstan",          "7",   "🇰🇿"),
            CountryCode("Kenya",               "254", "🇰🇪"),
            CountryCode("Malaysia",            "60",  "🇲🇾"),
            CountryCode("Mexico",              "52",  "🇲🇽"),
            CountryCode("Morocco",             "212", "🇲🇦"),
            CountryCode("Netherlands",         "31",  "🇳🇱"),
            CountryCode("New Zealand",         "64",  "🇳🇿"),
            CountryCode("Nigeria",             "234", "🇳🇬"),
            CountryCode("Norway",              "47",  "🇳🇴"),
            CountryCode("Pakistan",            "92",  "🇵🇰"),
            CountryCode("Peru",                "51",  "🇵🇪"),
            CountryCode("Philippines",         "63",  "🇵🇭"),
            CountryCode("Poland",              "48",  "🇵🇱"),
            CountryCode("Portugal",            "351", "🇵🇹"),
            CountryCode("Romania",             "40",  "🇷🇴"),
            CountryCode("Russia",              "7",   "🇷🇺"),
            CountryCode("Saudi Arabia",        "966", "🇸🇦"),
            CountryCode("Serbia",              "381", "🇷🇸"),
            CountryCode("Singapore",           "65",  "🇸🇬"),
            CountryCode("Slovakia",            "421", "🇸🇰"),
            CountryCode("South Africa",        "27",  "🇿🇦"),
            CountryCode("South Korea",         "82",  "🇰🇷"),
            CountryCode("Spain",               "34",  "🇪🇸"),
            CountryCode("Sweden",              "46",  "🇸🇪"),
            CountryCode("Switzerland",         "41",  "🇨🇭"),
            CountryCode("Thailand",            "66",  "🇹🇭"),
            CountryCode("Turkey",              "90",  "🇹🇷"),
            CountryCode("Ukraine",             "380", "🇺🇦"),
            CountryCode("United Arab Emirates","971", "🇦🇪"),
            CountryCode("United Kingdom",      "44",  "🇬🇧"),
            CountryCode("United States",       "1",   "🇺🇸"),
            CountryCode("Venezuela",           "58",  "🇻🇪"),
            CountryCode("Vietnam",             "84",  "🇻🇳"),
        ).sortedBy { it.name }

        /** United States, or the first entry if it is missing */
        val default: CountryCode = all.firstOrNull { it.name == "United States" } ?: all.first()
    }
}
