/*
 * Backs a radio list screen with the selected country, its stations, search results and paging.
 * The country is read once from the last_country_code preference. Each country value is switched
 * through loadRadiosFor to a live station list, and loadMoreRadios adds further 30-row pages from
 * the database while loadingState reports progress.
 */
package app.viewmodel;

import androidx.room.RoomSQLiteQuery;
import androidx.lifecycle.Transformations;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.alarm.dao.CountryDaoImpl;
import app.alarm.dao.CountryLiveData;
import app.alarm.dao.RadioCountryListLiveData;
import app.alarm.dao.RadioDao;
import app.alarm.dao.RadioDao;
import app.alarm.dao.RadioDaoImpl;
import app.alarm.dao.RadioListCountriesLiveData;
import app.alarm.model.Country;
import app.alarm.model.Radio;
import app.alarm.repository.CountryRepository;
import app.alarm.repository.PreferenceRepository;
import app.alarm.repository.RadioRepository;
import app.async.BackgroundRunner;
import app.sync.RadiosUpdater;
import app.ui.state.RadioLoadState;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RadioListViewModel extends AndroidViewModel {

	public final CountryRepository countryRepository;
	public final RadioRepository radioRepository;
	public final PreferenceRepository preferenceRepository;
	/**
	 * Null while a country's first rows load; pages from loadMoreRadios are added to the same list
	 * object.
	 */
	public MediatorLiveData<List<Radio>> radioList;
	public MediatorLiveData<Country> selectedCountry;
	public final MutableLiveData<RadioLoadState> loadingState;
	public final MutableLiveData<String> searchQuery;

	public RadioListViewModel(Application application) {
		super(application);
		countryRepository = new CountryRepository(application);
		radioRepository = new RadioRepository(application);
		preferenceRepository = new PreferenceRepository(application);
		loadingState = new MutableLiveData<>(RadioLoadState.isRadiosLoaded);
		searchQuery = new MutableLiveData<>("");
		radioList = new MediatorLiveData<>();
		selectedCountry = new MediatorLiveData<>();

		CountryDaoImpl dao = (CountryDaoImpl) this.countryRepository.countryDao;
		// Selects the country whose code is stored under the last_country_code preference.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT c.* from countries c JOIN preferences p ON c.code=p.value AND p.`key`='last_country_code'",
				0);
		LiveData<Country> selectedCountryLiveData = Transformations.distinctUntilChanged(new CountryLiveData(dao, dao.database.getQueryExecutor(), query).getLiveData());

		this.selectedCountry.addSource(selectedCountryLiveData, dataFromDb -> {
			// With the source removed first, later changes to the preference do not change the
			// selection here.
			selectedCountry.removeSource(selectedCountryLiveData);
			selectedCountry.setValue(dataFromDb);
		});

		// Each new selected country clears radioList and starts observing that country's stations.
		LiveData<List<Radio>> radioListLiveData = Transformations.switchMap(this.selectedCountry, this::loadRadiosFor);

		this.radioList.addSource(radioListLiveData, dataFromDb -> {
			// если списка ещё нет или в нём не больше 30 станций, ставим данные из базы
			if (radioList.getValue() == null || radioList.getValue().size() <= 30) {
				radioList.setValue(dataFromDb);
			}
		});
	}

	/**
	 * Gives " (DE)" for the country code DE, or an empty string when no country is selected.
	 */
	public String getSelectedCountryLabel() {
		if (selectedCountry != null && selectedCountry.getValue() != null) {
			return " (" + selectedCountry.getValue().code + ")";
		}
		return "";
	}

	public LiveData<List<Radio>> searchRadios(String searchQueryStr) {
		RadioRepository repository = this.radioRepository;
		Country country = selectedCountry.getValue();
		RadioDao radioDao = repository.radioDao;
		String countryCode;
		if (country != null) {
			countryCode = country.code;
		} else {
			// Without a selected country, the placeholder code XXX is bound in place of a real
			// one.
			countryCode = "XXX";
		}
		RadioDaoImpl daoImpl = (RadioDaoImpl) radioDao;
		// The search text is wrapped in % on both sides, so it matches anywhere in filterString;
		// any % or _ inside it still acts as a wildcard.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN countries c ON r.idCountry=c.id WHERE c.code=? AND r.filterString LIKE '%' || ? || '%' ORDER BY r.name COLLATE UNICODE ASC",
				2);
		if (countryCode == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, countryCode);
		}
		if (searchQueryStr == null) {
			query.bindNull(2);
		} else {
			query.bindString(2, searchQueryStr);
		}
		return new RadioCountryListLiveData(daoImpl, daoImpl.database.getQueryExecutor(), query).getLiveData();
	}

	public LiveData<List<Radio>> loadRadiosFor(Country country) {
		// Clearing the list first lets the radioList source accept the new country's rows, since
		// it only replaces a null list or one of 30 or fewer.
		radioList.setValue(null);
		loadingState.setValue(RadioLoadState.isLoadingRadios);
		return radioRepository.observeRadiosByCountry(country.code);
	}

	/**
	 * Pages are appended only when the list still belongs to the selected country; the first
	 * item'MutableLiveData country id is checked so a late page from an earlier country is dropped.
	 */
	public void appendRadios(List<Radio> newRadios) {
		boolean canAppend = radioList.getValue() != null && !radioList.getValue().isEmpty()
										&& radioList.getValue().get(0).idCountry.longValue() == selectedCountry.getValue().id;

		if (canAppend) {
			// Items are added to the held list in place; the only value observers are sent here is
			// the loadingState change.
			radioList.getValue().addAll(newRadios);
			loadingState.setValue(RadioLoadState.isRadiosLoaded);
		}
	}

	public void loadMoreRadios(int offset) {
		// Only offsets on a 30-row page boundary load: offset 60 fetches rows 61 to 90, while
		// offset 45 returns without loading.
		if (offset % 30 != 0) return;

		loadingState.setValue(RadioLoadState.isLoadingMoreRadios);

		MediatorLiveData<List<Radio>> nextData = radioList;
		RadioRepository repository = this.radioRepository;
		String countryCode = selectedCountry.getValue().code;
		RadioDaoImpl radioDao = (RadioDaoImpl) repository.radioDao;
		// Recommended stations come first by their position, then the rest by name; LIMIT 30
		// matches the page size checked above.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN countries c ON r.idCountry=c.id  WHERE c.code=? ORDER BY r.isRecommended DESC, r.recommendedPosition ASC, r.name COLLATE UNICODE ASC LIMIT 30 OFFSET ?",
				2);
		if (countryCode == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, countryCode);
		}
		query.bindLong(2, offset);
		LiveData<List<Radio>> nextDataLoad = Transformations.distinctUntilChanged(new RadioListCountriesLiveData(radioDao, radioDao.database.getQueryExecutor(), query).getLiveData());
		// A page is appended once; its source is removed so later table changes do not append it again.
		nextData.addSource(nextDataLoad, newRadios -> {
			nextData.removeSource(nextDataLoad);
			appendRadios(newRadios);
		});
	}

	/**
	 * Runs RadiosUpdater off the main thread through BackgroundRunner, which is given a
	 * main-looper Handler; only exceptions thrown by execute itself reach Crashlytics here.
	 */
	public final void runInBackground() {
		Handler handler = new Handler(Looper.getMainLooper());

		Executor executor = Executors.newCachedThreadPool();

		RadiosUpdater radiosUpdater = new RadiosUpdater(null, getApplication(), 0, false);

		try {
			executor.execute(new BackgroundRunner<>(handler, radiosUpdater));
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
