// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): asks the framework for runtime
// permissions through a headless fragment and answers them as RxJava 2 observables.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions(private val activity: FragmentActivity) {

    constructor(fragment: Fragment) : this(fragment.requireActivity())

    /** Emits true once when every permission is granted, false otherwise. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).toList().map { list -> list.all { it.granted } }.toObservable()

    /** Emits one Permission per requested permission. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        // Checks and asks as soon as this is called, not on subscribe as in the library. The
        // library also throws IllegalArgumentException when no permission is given; here that case
        // makes request emit true.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        val known = permissions.filter { it !in missing }.map { Permission(it, true, false) }
        if (missing.isEmpty()) return Observable.fromIterable(known)
        val fragment = holder()
        // A name that is still pending gets a new subject that replaces the old one, so only the
        // newest caller gets the answer; the library reuses the pending subject.
        val asked = missing.map { name -> ReplaySubject.create<Permission>().also { fragment.subjects[name] = it } }
        fragment.requestPermissions(missing.toTypedArray(), RxPermissionsFragment.REQUEST_CODE)
        return Observable.concat(Observable.fromIterable(known), Observable.concat(asked))
    }

    /** Emits one Permission for them all: names joined, granted only when every one is, rationale when any has it. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { list ->
            Permission(list.joinToString(", ") { it.name }, list.all { it.granted },
                list.any { it.shouldShowRequestPermissionRationale })
        }.toObservable()

    private fun holder(): RxPermissionsFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        val fragment = RxPermissionsFragment()
        manager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {
    internal val subjects = HashMap<String, ReplaySubject<Permission>>()

    @Deprecated("framework callback")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        permissions.forEachIndexed { i, name ->
            val subject = subjects.remove(name) ?: return@forEachIndexed
            val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            subject.onNext(Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)))
            subject.onComplete()
        }
    }

    companion object {
        const val REQUEST_CODE = 42
    }
}
