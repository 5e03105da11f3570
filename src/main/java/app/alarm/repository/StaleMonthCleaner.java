/*
 * Deletes radio time records except those of the current and previous calendar month. The
 * constructor takes the radio time DAO held by the database implementation, creating and storing
 * it there if none exists yet. deleteAllExceptRecentMonths formats both months as yyMM keys and
 * passes them to the DAO's delete call.
 */
package app.alarm.repository;

import android.app.Application;

import app.alarm.dao.RadioTimeDao;
import app.alarm.dao.RadioTimeDaoImpl;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.Database.Database_Impl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StaleMonthCleaner {

    public final Application application;
    public final RadioTimeDao periodDao;

    public StaleMonthCleaner(Application application) {
        Database database = Database.getDatabase(application);

        this.application = application;
        Database_Impl databaseImpl = (Database_Impl) database;
        RadioTimeDao dao;
        // The DAO is created lazily and shared through the database instance
        if (databaseImpl.radioTimeDao != null) {
            dao = databaseImpl.radioTimeDao;
        } else {
            // The second null check inside the lock means two threads that both found no DAO still
            // end up sharing the single instance stored on the database.
            synchronized (databaseImpl) {
                if (databaseImpl.radioTimeDao == null) {
                    databaseImpl.radioTimeDao = new RadioTimeDaoImpl(databaseImpl);
                }
                dao = databaseImpl.radioTimeDao;
            }
        }
        this.periodDao = dao;
    }

    public void deleteAllExceptRecentMonths() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyMM", new Locale("en"));
        Calendar calendar = Calendar.getInstance();

        String currentDate = formatter.format(calendar.getTime());
        // Calendar.add rolls the year back too, so in January the previous key is December of the
        // year before.
        calendar.add(Calendar.MONTH, -1);
        String previousDate = formatter.format(calendar.getTime());

        ((RadioTimeDaoImpl) periodDao).deleteExceptMonths(new String[]{currentDate, previousDate});
    }
}
