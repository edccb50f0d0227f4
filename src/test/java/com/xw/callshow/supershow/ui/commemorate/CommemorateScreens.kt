/*
 * Helpers that move Robolectric's virtual clock while acting, so code that rejects taps too close
 * together or waits on animations behaves as it would on a device. tap idles around each click.
 * follow turns the intent a tap started into a built activity. rows reads a list's rows and
 * pickDate fills the date dialog.
 */
package com.xw.callshow.supershow.ui.commemorate

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.MainActivity
import com.xw.callshow.supershow.view.GregorianLunarCalendarDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate
import java.util.Calendar

/** Test helpers of the birthday and commemoration-day tests: the screens are reached as the user reaches them. */
object CommemorateScreens {

    /** Lets time pass (animations, layout, RxUtils' 500 ms repeat guard). */
    fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A user tap on view. */
    fun tap(view: View) {
        // Idling before the click keeps two taps in a row more than the guard apart. Idling after
        // it lets the click's posted work finish.
        idle()
        view.performClick()
        idle()
    }

    /** MainActivity, its commemorate tab opened by a tap. */
    fun openCommemorateTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.tab_commemorate))
        return main
    }

    /** Taps view, then starts the activity that from asked for, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: Activity, view: View): ActivityController<T> {
        tap(view)
        // The class comes from the intent, so T must match it. The unchecked cast only fails where
        // the result is used as T.
        val intent = shadowOf(from).nextStartedActivity
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        idle()
        return controller
    }

    fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** The rows a RecyclerView shows, top to bottom. */
    fun rows(list: RecyclerView): List<View> {
        // Children without an adapter position are left out, and the rest are sorted by position,
        // because child order need not match list order while items move.
        idle(1000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { list.getChildAdapterPosition(it) != RecyclerView.NO_POSITION }
            .sortedBy { list.getChildAdapterPosition(it) }
    }

    fun List<View>.texts(id: Int) = map { it.findViewById<android.widget.TextView>(id).text.toString() }

    /** In the date dialog just opened: wheels to date, lunar switch if asked, then confirm. */
    fun pickDate(picker: Int, lunarSwitch: Int, confirm: Int, date: LocalDate, lunar: Boolean = false) {
        val dialog = ShadowDialog.getLatestDialog()
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, hence the minus 1. Only the date fields change; the time
        // of day stays as it is now.
        calendar.set(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.findViewById<GregorianLunarCalendarDialog>(picker).setCalendar(calendar)
        // The lunar switch is tapped after the wheels are set, and then the dialog is confirmed.
        if (lunar) tap(dialog.findViewById(lunarSwitch))
        tap(dialog.findViewById(confirm))
    }

}
