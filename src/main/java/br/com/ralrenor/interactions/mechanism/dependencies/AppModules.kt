package br.com.ralrenor.interactions.mechanism.dependencies

import androidx.room.Room
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.remote.datasource.EventsRemoteDataSource
import br.com.ralrenor.interactions.data.remote.datasource.LoginRemoteDataSource
import br.com.ralrenor.interactions.data.remote.datasource.TipsRemoteDataSource
import br.com.ralrenor.interactions.data.remote.datasource.VaccineRemoteDataSource
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Factory definitions give each injection a new presenter.
 */
val presenterModules = module {
  factory { LoginPresenter(get(), get()) }
  factory { EventsPresenter(get(), get()) }
  factory { TipsPresenter(get()) }
  factory { VaccinePresenter(get()) }
}

val useCaseModules = module {
  factory { DoLoginUseCase(get()) }
  factory { GetMainEventsUseCase(get()) }
  factory { GetTipsUseCase(get()) }
  factory { GetVaccinesUseCase(get()) }
}

val repositoryModules = module {
  // The cast registers each implementation under its interface type, so get<LoginRepository>()
  // resolves; without it only the concrete class would be bound.
  factory { LoginRepositoryImpl(get(), get()) as LoginRepository }
  factory { EventsRepositoryImpl(get(), get()) as EventsRepository }
  factory { TipsRepositoryImpl(get(), get()) as TipsRepository }
  factory { VaccineRepositoryImpl(get()) as VaccineRepository }
}

val dataSourceModules = module {
  // Single instance, so every repository sees the same session state.
  single { SessionDataSource() }
  factory { LoginRemoteDataSource(get()) }
  factory { EventsRemoteDataSource(get()) }
  factory { TipsRemoteDataSource(get()) }
  // Each injection asks the shared database for its DAO rather than building a new database.
  factory { get<AppDataBase>().bluetoothLocalDataSource() }
  factory { get<AppDataBase>().tipsLocalDataSource() }
  factory { get<AppDataBase>().logLocalDataSource() }
  factory { get<AppDataBase>().interactionLocalDataSource() }
  factory { VaccineRemoteDataSource(get()) }
}

val webServiceModules = module {
}

val mechanismModules = module {
  // Singletons, so scanning and advertising objects are shared app-wide.
  single { ScanBLE() }
  single { AdvertiseBLE(get()) }
  single { ProcessMechanismActivity() }
  single { AnalyticProcessService() }
}

val databaseModules = module {
  // Kept as a single instance so every DAO below comes from one Room database.
  // allowMainThreadQueries stops Room from throwing when a query runs on the main thread.
  single {
    Room.databaseBuilder(androidContext(), AppDataBase::class.java, AppDataBase.DATABASE_NAME)
      .allowMainThreadQueries()
      .build()
  }
}

val applicationModules = listOf(
  presenterModules,
  useCaseModules,
  repositoryModules,
  dataSourceModules,
  webServiceModules,
  mechanismModules,
  databaseModules
)
