/*
 * Provides the app's single Room database. getDatabase builds it once under a lock and hands the
 * same instance to every caller, and callers reach the tables through the six DAO accessors. A
 * fresh install is seeded through countryPopulateCallback, which fills the countries table on a
 * background thread through that same instance. An existing install is instead brought forward by
 * the chained migrations from schema 1 to 9, which add columns, rebuild the radios table and
 * append country codes. The seed list and the country-adding migrations must stay in step so that
 * new and upgraded installs end with the same codes.
 */
package com.cylerex.dailytunes.Database;

import android.content.Context;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.CountryDao;
import app.alarm.dao.PreferenceDao;
import app.alarm.dao.RadioDao;
import app.alarm.dao.RadioTimeDao;
import app.alarm.dao.ScheduleDao;
import app.alarm.model.Country;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Left abstract so Room can generate the concrete class, including the bodies of the DAO accessors
 * below.
 */
public abstract class Database extends RoomDatabase {
    public abstract RadioDao radioDao();

    public abstract PreferenceDao preferenceDao();

    public abstract CountryDao countryDao();

    public abstract AlarmDao alarmDao();

    public abstract ScheduleDao scheduleDao();

    public abstract RadioTimeDao radioTimeDao();

    /**
     * Holds the one built database. It is volatile so that the unlocked null check in getDatabase
     * sees a fully published instance written by another thread; populateCountries also reads it
     * directly.
     */
    public static volatile Database instance;

    /**
     * Shared pool fixed at four threads; tasks submitted while all four are busy wait in its queue
     * until a thread is free.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Returns the singleton and builds it on first call with double-checked locking. The outer
     * check skips the lock once the database is built, and the inner check stops a thread that
     * waited on the lock from building a second copy. The application context is passed so the
     * database does not keep whichever Activity or Service was handed in.
     */
    public static Database getDatabase(final Context context) {
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    // Registers the seeding callback and every migration from 1→2 through 8→9.
                    // Room chains them to reach the current version from any stored one, and it
                    // throws instead of opening when the chain has a gap.
                    instance = Room.databaseBuilder(context.getApplicationContext(), Database.class, "radio_db")
                            .addCallback(countryPopulateCallback)
                            .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5, migration5To6, migration6To7, migration7To8, migration8To9)
                            .build();
                }
            }
        }
        return instance;
    }

    // fills the countries table when the database is first created
    public static final RoomDatabase.Callback countryPopulateCallback =
            new RoomDatabase.Callback() {
                @Override
                public void onCreate(SupportSQLiteDatabase db) {
                    // Room calls onCreate only when the database file is first created, not on
                    // upgrades, so each migration must add its own data. Seeding runs on a new
                    // thread and goes through the static instance rather than db, so it relies on
                    // instance already being assigned when the task runs.
                    Executors.newCachedThreadPool().execute(CountryPopulator::populateCountries);
                }
            };

    private static class CountryPopulator {
        /**
         * Builds the full seed list and inserts it with one DAO call. The list holds every code
         * that migrations 3→4, 4→5 and 7→8 add, so a fresh install ends with the same codes as an
         * upgraded one. A new country belongs both here and in a new migration.
         */
        private static void populateCountries() {
            ArrayList<Country> countries = new ArrayList<Country>();
            countries.add(new Country("CZ"));
            countries.add(new Country("HU"));
            countries.add(new Country("DE"));
            countries.add(new Country("PL"));
            countries.add(new Country("AT"));
            countries.add(new Country("SK"));
            countries.add(new Country("SI"));
            countries.add(new Country("CH"));
            countries.add(new Country("BY"));
            countries.add(new Country("MD"));
            countries.add(new Country("RO"));
            countries.add(new Country("RU"));
            countries.add(new Country("UA"));
            countries.add(new Country("DK"));
            countries.add(new Country("EE"));
            countries.add(new Country("FI"));
            countries.add(new Country("IS"));
            countries.add(new Country("LV"));
            countries.add(new Country("LT"));
            countries.add(new Country("NO"));
            countries.add(new Country("SE"));
            countries.add(new Country("AL"));
            countries.add(new Country("BA"));
            countries.add(new Country("BG"));
            countries.add(new Country("GR"));
            countries.add(new Country("HR"));
            countries.add(new Country("MK"));
            countries.add(new Country("PT"));
            countries.add(new Country("RS"));
            countries.add(new Country("ES"));
            countries.add(new Country("IT"));
            countries.add(new Country("BE"));
            countries.add(new Country("FR"));
            countries.add(new Country("NL"));
            countries.add(new Country("IE"));
            countries.add(new Country("LU"));
            countries.add(new Country("MC"));
            countries.add(new Country("GB"));
            countries.add(new Country("TR"));
            countries.add(new Country("DO"));
            countries.add(new Country("GT"));
            countries.add(new Country("HT"));
            countries.add(new Country("HN"));
            countries.add(new Country("JM"));
            countries.add(new Country("CA"));
            countries.add(new Country("CR"));
            countries.add(new Country("MX"));
            countries.add(new Country("NI"));
            countries.add(new Country("US"));
            countries.add(new Country("PR"));
            countries.add(new Country("SV"));
            countries.add(new Country("AR"));
            countries.add(new Country("BO"));
            countries.add(new Country("BR"));
            countries.add(new Country("CL"));
            countries.add(new Country("CO"));
            countries.add(new Country("EC"));
            countries.add(new Country("PY"));
            countries.add(new Country("PE"));
            countries.add(new Country("UY"));
            countries.add(new Country("VE"));
            countries.add(new Country("AU"));
            countries.add(new Country("NZ"));
            countries.add(new Country("EG"));
            countries.add(new Country("ZA"));
            countries.add(new Country("JP"));
            countries.add(new Country("PH"));
            countries.add(new Country("KR"));
            countries.add(new Country("SG"));
            countries.add(new Country("IL"));
            countries.add(new Country("JO"));
            countries.add(new Country("SA"));
            countries.add(new Country("KZ"));
            countries.add(new Country("TH"));
            // The codes from here through GE are the same ones that migration3To4 adds.
            countries.add(new Country("DZ"));
            countries.add(new Country("AO"));
            countries.add(new Country("CV"));
            countries.add(new Country("CD"));
            countries.add(new Country("MG"));
            countries.add(new Country("MU"));
            countries.add(new Country("MA"));
            countries.add(new Country("MZ"));
            countries.add(new Country("NA"));
            countries.add(new Country("NG"));
            countries.add(new Country("SN"));
            countries.add(new Country("RW"));
            countries.add(new Country("TZ"));
            countries.add(new Country("TN"));
            countries.add(new Country("UG"));
            countries.add(new Country("ZW"));
            countries.add(new Country("AM"));
            countries.add(new Country("BD"));
            countries.add(new Country("KH"));
            countries.add(new Country("CY"));
            countries.add(new Country("ID"));
            countries.add(new Country("IR"));
            countries.add(new Country("IQ"));
            countries.add(new Country("KW"));
            countries.add(new Country("LB"));
            countries.add(new Country("MY"));
            countries.add(new Country("MN"));
            countries.add(new Country("MM"));
            countries.add(new Country("NP"));
            countries.add(new Country("PK"));
            countries.add(new Country("QA"));
            countries.add(new Country("LK"));
            countries.add(new Country("SY"));
            countries.add(new Country("AE"));
            countries.add(new Country("VN"));
            countries.add(new Country("GE"));

            // These four codes match migration4To5.
            countries.add(new Country("IN"));
            countries.add(new Country("CN"));
            countries.add(new Country("VA"));
            countries.add(new Country("CU"));

            // This code matches migration7To8.
            countries.add(new Country("LI"));

            // Writes the whole list in one call through the singleton, not through the db handle
            // passed to onCreate.
            instance.countryDao().insert(countries);
        }
    }

    //region migrations
    public static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Adds a nullable column, so existing rows hold NULL until the next statement fills
            // them.
            db.execSQL("ALTER TABLE `radios` ADD `filterString` TEXT");
            // Copies name into filterString so that rows created before version 2 still have a
            // value to match on.
            db.execSQL("UPDATE `radios` SET `filterString` = `name`");
        }
    };
    public static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // The indexes are dropped first because they keep their names when the table is
            // renamed. Creating indexes with the same names on the new table would otherwise fail.
            db.execSQL("DROP INDEX `index_radios_idCountry`");
            db.execSQL("DROP INDEX `index_radios_idCountry_name`");
            // SQLite cannot change the constraints of an existing table, so radios is rebuilt:
            // rename the old table, create the new layout, copy the rows, drop the old table.
            db.execSQL("ALTER TABLE `radios` RENAME TO `old_radios`;");
            // This definition must match exactly what Room expects for the entity at this version,
            // because Room validates the schema after migrating and fails on any difference. Its
            // ON DELETE CASCADE foreign key removes a country's radios together with the country.
            db.execSQL("CREATE TABLE IF NOT EXISTS `radios` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idCountry` INTEGER, `name` TEXT NOT NULL, `filterString` TEXT, `urlLq` TEXT NOT NULL, `urlHq` TEXT NOT NULL, `isFavourite` INTEGER NOT NULL, `isRecommended` INTEGER NOT NULL, `isOwn` INTEGER NOT NULL, `favouriteOrder` INTEGER NOT NULL, FOREIGN KEY(`idCountry`) REFERENCES `countries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            db.execSQL("CREATE INDEX `index_radios_idCountry` ON `radios` (`idCountry`)");
            // Because the (idCountry, name) pair is unique, the copy below fails if the old table
            // held two radios with the same name in one country.
            db.execSQL("CREATE UNIQUE INDEX `index_radios_idCountry_name` ON `radios` (`idCountry`, `name`)");
            // Lists id explicitly so each row keeps its primary key and anything that refers to it
            // stays valid.
            db.execSQL("INSERT INTO radios(`id`, `idCountry`, `name`, `filterString`, `urlLq`, `urlHq`, `isFavourite`, `isRecommended`, `isOwn`, `favouriteOrder`) " +
                    "SELECT `id`, `idCountry`, `name`, `filterString`, `urlLq`, `urlHq`, `isFavourite`, `isRecommended`, `isOwn`, `favouriteOrder` FROM old_radios;");
            db.execSQL("DROP TABLE `old_radios`;");
        }
    };
    public static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Appends 36 codes with plain inserts, which do not check for codes already present.
            db.execSQL("INSERT INTO countries(`code`) VALUES ('DZ')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('AO')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('CV')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('CD')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('MG')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('MU')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('MA')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('MZ')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('NA')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('NG')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('SN')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('RW')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('TZ')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('TN')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('UG')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('ZW')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('AM')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('BD')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('KH')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('CY')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('ID')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('IR')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('IQ')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('KW')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('LB')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('MY')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('MN')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('MM')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('NP')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('PK')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('QA')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('LK')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('SY')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('AE')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('VN')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('GE')");
        }
    };

    public static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Inserts IN only when no row already has that code. The inner SELECT yields one row
            // holding 'IN', and WHERE NOT EXISTS removes it if IN is present, so a database that
            // already has IN gains nothing.
            db.execSQL("INSERT INTO countries(`code`) SELECT * FROM (SELECT 'IN') WHERE NOT EXISTS (SELECT `code` FROM countries WHERE `code` = 'IN') LIMIT 1;");
            // The remaining three codes are inserted without that check.
            db.execSQL("INSERT INTO countries(`code`) VALUES ('CN')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('VA')");
            db.execSQL("INSERT INTO countries(`code`) VALUES ('CU')");
        }
    };

    public static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // SQLite only allows adding a NOT NULL column that has a non-null default, so every
            // existing radio gets 0.
            db.execSQL("ALTER TABLE `radios` ADD `recommendedPosition` integer not null default 0");
        }
    };

    public static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // The same rule applies to alarms, so every existing alarm gets 0 for
            // isIncreasingVolume.
            db.execSQL("ALTER TABLE `alarms` ADD `isIncreasingVolume` integer not null default 0");
        }
    };

    public static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Adds one code, which matches the last entry of the seed list.
            db.execSQL("INSERT INTO countries(`code`) VALUES ('LI')");
        }
    };

    public static final Migration migration8To9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Adds a nullable column, so existing radios read NULL for website.
            db.execSQL("ALTER TABLE `radios` ADD `website` TEXT");
        }
    };
    //endregion
}
