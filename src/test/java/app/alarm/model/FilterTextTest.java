/*
 * Checks the searchable forms of names: a radio's filter text without accents or case, and country
 * names given in the locale asked for.
 */
package app.alarm.model;

import static org.junit.Assert.assertEquals;

import app.menu.TypedItem;

import org.junit.Test;

import java.util.Locale;

public class FilterTextTest {

    @Test
    public void radioFilterDropsAccentsCaseAndPunctuation() {
        Radio radio = new Radio(1, 2L, "Rádio Žilina-1", "http://lq", "http://hq", "", false, false, 0, false, 0);
        // filterString lowers the case and strips accents but keeps spaces and the hyphen.
        assertEquals("radio zilina-1", radio.filterString);
        // The clean filter also drops the space and the hyphen, and TypedItem uses that form as
        // its title.
        assertEquals("radiozilina1", radio.getCleanFilter());
        assertEquals("radiozilina1", new TypedItem(1, radio).title);
    }

    @Test
    public void countryNameFollowsTheLocaleItIsAskedIn() {
        Country country = new Country("DE");
        assertEquals("deutschland", country.getLocalizedName(Locale.GERMAN));
        assertEquals("germany", country.getLocalizedName(Locale.ENGLISH));
        // Accents are dropped here too, so Österreich comes back as "osterreich".
        assertEquals("osterreich", new Country("AT").getLocalizedName(Locale.GERMAN));
    }
}
