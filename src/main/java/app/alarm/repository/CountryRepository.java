/*
 * Gives access to the country DAO and to a fixed list of supported countries.
 */
package app.alarm.repository;

import android.app.Application;

import app.alarm.dao.CountryDao;

import com.cylerex.dailytunes.Database.Database;

public class CountryRepository {
    public final CountryDao countryDao;

    /**
     * Two-letter ISO 3166-1 country codes in the same form as Country.code, kept in the listed
     * order rather than alphabetically.
     */
    public static final String [] COUNTRY_CODES =  {
            "CZ", "HU", "DE", "PL", "AT", "SK", "SI", "CH", "BY", "MD", "RO", "RU", "UA",
            "DK", "EE", "FI", "IS", "LV", "LT", "NO", "SE",
            "AL", "BA", "BG", "GR", "HR", "MK", "PT", "RS", "ES",
            "IT", "BE", "FR", "NL", "IE", "LU", "MC", "GB",
            "TR", "DO", "GT", "HT", "HN", "JM", "CA", "CR", "MX",
            "NI", "US", "PR", "SV", "AR", "BO", "BR", "CL", "CO", "EC",
            "PY", "PE", "UY", "VE", "AU", "NZ",
            "EG", "ZA", "JP", "PH", "KR", "SG", "IL", "JO", "SA", "KZ", "TH",
            "DZ", "AO", "CV", "CD", "MG", "MU", "MA", "MZ", "NA", "NG", "SN", "RW", "TZ", "TN", "UG", "ZW",
            "AM", "BD", "KH", "CY", "ID", "IR", "IQ", "KW", "LB", "MY", "MN", "MM", "NP", "PK", "QA", "LK", "SY", "AE", "VN", "GE", "IN", "CN", "VA", "CU", "LI" };

    /**
     * Obtains the DAO from the shared Database for the application.
     */
    public CountryRepository(Application application) {
        Database db = Database.getDatabase(application);
        countryDao = db.countryDao();
    }
}
