package app.auth3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

/*
 * The decompiled view models of this package call androidx internals by their shrunk names
 * (SavedStateHandle.c/d, LiveData.d, MutableLiveData.j/k). These bridges give each name the public
 * API it stands for, so the ~50 call sites need no edits.
 */

/** SavedStateHandle.get(key): the saved value of [key], or null. */
internal fun <T> SavedStateHandle.b(key: String): T? = get(key)

/** SavedStateHandle.getLiveData(key): the saved value of [key], or no value. */
internal fun <T> SavedStateHandle.c(key: String): MutableLiveData<T> = getLiveData(key)

/** SavedStateHandle.getLiveData(key, initialValue) when [hasInitialValue], else getLiveData(key). */
internal fun <T> SavedStateHandle.d(hasInitialValue: Boolean, key: String, initialValue: T): MutableLiveData<T> =
    if (hasInitialValue) getLiveData(key, initialValue) else getLiveData(key)

/** LiveData.getValue(). */
internal fun <T> LiveData<T>.d(): T? = value

/** MutableLiveData.setValue(value): on the main thread, observers see it at once. */
internal fun <T> MutableLiveData<T>.j(value: T) {
    this.value = value
}

/** MutableLiveData.postValue(value): from any thread, delivered on the main thread. */
internal fun <T> MutableLiveData<T>.k(value: T) {
    postValue(value)
}
