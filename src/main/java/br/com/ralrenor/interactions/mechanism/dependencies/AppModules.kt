package br.com.ralrenor.interactions.mechanism.dependencies

import org.koin.dsl.module

/**
 * Each val gathers one layer's bindings from its module object (and the *Definition objects that
 * object registers). Presenters are factories, so each injection gets a new presenter.
 */
val presenterModules = module {
  PresenterModules(this)
}

val useCaseModules = module {
  UseCaseModules(this)
}

val repositoryModules = module {
  RepositoryModules(this)
}

val dataSourceModules = module {
  DataSourceModule(this)
}

val webServiceModules = module {
  WebServiceModules(this)
}

val mechanismModules = module {
  MechanismModule(this)
}

val databaseModules = module {
  // Kept as a single instance so every DAO comes from one Room database.
  DatabaseModule(this)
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
