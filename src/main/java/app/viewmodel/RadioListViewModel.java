package app.viewmodel;

import a.a.a.a.h.i_2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.alarm.dao.CountryDaoImpl;
import app.alarm.dao.CountryLiveData;
import app.alarm.dao.RadioCountryListLiveData;
import app.alarm.dao.RadioDao;
import app.alarm.dao.RadioDao;
import app.alarm.dao.RadioListCountriesLiveData;
import app.alarm.model.Country;
import app.alarm.model.Radio;
import app.alarm.repository.CountryRepository;
import app.alarm.repository.PreferenceRepository;
import app.alarm.repository.RadioRepository;
import app.async.BackgroundRunner;
import app.sync.RadiosUpdater;
import app.ui.state.RadioLoadState;
import app.util.text.StringHelper;

import b.n.a_2;
import b.n.q;
import b.n.s;

import c.f.d.k.e_2;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RadioListViewModel extends a_2 {

	public final CountryRepository countryRepository;
	public final RadioRepository radioRepository;
	public final PreferenceRepository favoriteRepository;
	public q<List<Radio>> radioList;
	public q<Country> selectedCountry;
	public final s<RadioLoadState> loadingState;
	public final s<String> searchQuery;

	public RadioListViewModel(Application application) {
		super(application);
		countryRepository = new CountryRepository(application);
		radioRepository = new RadioRepository(application);
		favoriteRepository = new PreferenceRepository(application);
		loadingState = new s<>(RadioLoadState.isRadiosLoaded);
		searchQuery = new s<>("");
		radioList = new q<>();
		selectedCountry = new q<>();

		CountryDaoImpl dao = (CountryDaoImpl) this.countryRepository.countryDao;
		b.t.j query = b.t.j.k("SELECT c.* from countries c JOIN preferences p ON c.code=p.value AND p.`key`='last_country_code'",
				0);
		LiveData<Country> selectedCountryLiveData = i_2.u(new CountryLiveData(dao, dao.database.b_4, query).b_4);

		// The country source is removed after its first value, so later changes to the stored
		// country code do not reload the list.
		this.selectedCountry.m(selectedCountryLiveData, dataFromDb -> {
			selectedCountry.n(selectedCountryLiveData);
			selectedCountry.l(dataFromDb);
		});

		LiveData<List<Radio>> radioListLiveData = i_2.p0(this.selectedCountry, this::loadRadiosFor);

		// Database results replace the list only while it is empty or holds at most one 30-row
		// page, so pages added by loadMoreRadios are not overwritten.
		this.radioList.m(radioListLiveData, dataFromDb -> {
			// если списка ещё нет или в нём не больше 30 станций, ставим данные из базы
			if (radioList.d() == null || radioList.d().size() <= 30) {
				radioList.l(dataFromDb);
			}
		});
	}

	public String getSelectedCountryLabel() {
		if (selectedCountry != null && selectedCountry.d() != null) {
			return StringHelper.append2(StringHelper.newBuilder(" ("), selectedCountry.d().code, ")");
		}
		return "";
	}

	public LiveData<List<Radio>> searchRadios(String searchQueryStr) {
		RadioRepository repository = this.radioRepository;
		Country country = selectedCountry.d();
		RadioDao radioDao = repository.radioDao;
		String countryCode;
		if (country != null) {
			countryCode = country.code;
		} else {
			// With no country selected, a placeholder code is bound so the query still runs.
			countryCode = "XXX";
		}
		RadioDao daoImpl = (RadioDao) radioDao;
		b.t.j query = b.t.j.k("SELECT r.* FROM radios r JOIN countries c ON r.idCountry=c.id WHERE c.code=? AND r.filterString LIKE '%' || ? || '%' ORDER BY r.name COLLATE UNICODE ASC",
				2);
		if (countryCode == null) {
			query.p(1);
		} else {
			query.q(1, countryCode);
		}
		if (searchQueryStr == null) {
			query.p(2);
		} else {
			query.q(2, searchQueryStr);
		}
		return new RadioCountryListLiveData(daoImpl, daoImpl.database.b_4, query).b_4;
	}

	public LiveData<List<Radio>> loadRadiosFor(Country country) {
		radioList.l(null);
		loadingState.l(RadioLoadState.isLoadingRadios);
		return radioRepository.observeRadiosByCountry(country.code);
	}

	/**
	 * Pages are appended only when the list still belongs to the selected country; the first
	 * item's country id is checked so a late page from an earlier country is dropped.
	 */
	public void appendRadios(List<Radio> newRadios) {
		boolean canAppend = radioList.d() != null && !radioList.d().isEmpty()
										&& radioList.d().get(0).idCountry.longValue() == selectedCountry.d().id;

		if (canAppend) {
			radioList.d().addAll(newRadios);
			loadingState.l(RadioLoadState.isRadiosLoaded);
		}
	}

	public void loadMoreRadios(int offset) {
		// Only offsets that are a multiple of the 30-row page size load more. For example 60
		// fetches the third page, while 45 is ignored.
		if (offset % 30 != 0) return;

		loadingState.l(RadioLoadState.isLoadingMoreRadios);

		q<List<Radio>> nextData = radioList;
		RadioRepository repository = this.radioRepository;
		String countryCode = selectedCountry.d().code;
		RadioDao radioDao = (RadioDao) repository.radioDao;
		b.t.j query = b.t.j.k("SELECT r.* FROM radios r JOIN countries c ON r.idCountry=c.id  WHERE c.code=? ORDER BY r.isRecommended DESC, r.recommendedPosition ASC, r.name COLLATE UNICODE ASC LIMIT 30 OFFSET ?",
				2);
		if (countryCode == null) {
			query.p(1);
		} else {
			query.q(1, countryCode);
		}
		query.l(2, offset);
		LiveData<List<Radio>> nextDataLoad = i_2.u(new RadioListCountriesLiveData(radioDao, radioDao.database.b_4, query).b_4);
		nextData.m(nextDataLoad, this::appendRadios);
	}

	/**
	 * The update runs on a worker thread and the handler takes results back to the main thread;
	 * submit failures are reported, not thrown.
	 */
	public final void runInBackground() {
		Handler handler = new Handler(Looper.getMainLooper());

		Executor executor = Executors.newCachedThreadPool();

		RadiosUpdater radiosUpdater = new RadiosUpdater(null, c_4, 0, false);

		try {
			executor.execute(new BackgroundRunner<>(handler, radiosUpdater));
		} catch (Exception e) {
			e_2.a().b(e);
		}
	}
}
