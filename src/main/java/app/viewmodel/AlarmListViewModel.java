/*
 * Exposes the alarms joined with their radios as LiveData, built directly from a raw Room query on
 * the repository's DAO.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.alarm.dao.AlarmDaoImpl;
import app.alarm.dao.ScheduleListLiveData;
import app.alarm.model.AlarmDetails;
import app.alarm.repository.AlarmRepository;

import androidx.lifecycle.AndroidViewModel;
import androidx.room.RoomSQLiteQuery;

import java.util.List;

public class AlarmListViewModel extends AndroidViewModel {

    public final AlarmRepository repository;
    public final LiveData<List<AlarmDetails>> alarmsWithRadios;

    public AlarmListViewModel(Application application) {
        super(application);
        this.repository = new AlarmRepository(application);
        // The repository's DAO must be an AlarmDaoImpl, because its database field supplies the
        // query executor; any other type makes the cast throw.
        AlarmDaoImpl _alarmDao = (AlarmDaoImpl) repository.alarmDao;
        // This is an inner join, so alarms whose idRadio matches no radio row are left out. Radio
        // columns get an r_ prefix so they don't collide with alarm columns such as id, and the 0
        // means no bind arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT a.*, r.id AS r_id, r.idCountry AS r_idCountry, r.name AS r_name, r.filterString AS r_filterString, r.urlLq AS r_urlLq, r.urlHq AS r_urlHq, r.website AS r_website, r.isFavourite AS r_isFavourite, r.isRecommended AS r_isRecommended, r.recommendedPosition AS r_recommendedPosition, r.isOwn AS r_isOwn, r.favouriteOrder AS r_favouriteOrder FROM alarms a JOIN radios r ON a.idRadio=r.id", 0);
        // The list runs on the database's query executor and updates when the tables behind it
        // change.
        this.alarmsWithRadios = new ScheduleListLiveData(_alarmDao, _alarmDao.database.getQueryExecutor(), _statement).getLiveData();
    }
}
