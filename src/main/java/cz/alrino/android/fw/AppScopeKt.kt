package cz.alrino.android.fw

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

/*
Konvence:
- dispatcher konstanty se vytvářejí jako property na Dispatchers
- použíté názvy v logu:
    AppScopeSingleThread (Dispatchers.SingleThreadDispatcher)
 */
private val singleThreadDispatcherDelegate = lazy { newSingleThreadContext("AppScopeSingleThread") }

/**
 * AppScope single thread dispatcher.
 * Více jobů uzamknutých tímto dispatcherem běží zcela odděleně od [Dispatchers.Default].
 */
val Dispatchers.SingleThreadDispatcher: ExecutorCoroutineDispatcher
    get() = singleThreadDispatcherDelegate.value
