package com.xw.callshow.supershow.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXScheduleRemindDialog
import com.xw.callshow.supershow.ui.calculator.CalculatorFragment
import com.xw.callshow.supershow.ui.commemorate.CommemorateFragment
import com.xw.callshow.supershow.ui.home.CTHomeFragment
import com.xw.callshow.supershow.ui.ring.RingCXFragment
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.ScheduleUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The app's start: four tabs (home, commemorate, ring, calculator) switched with hide/show. */
class MainActivity : FragmentActivity() {

    private val tabIds = intArrayOf(R.id.tab_home, R.id.tab_commemorate, R.id.tab_ring, R.id.tab_calculator)
    private val tags = arrayOf("home", "commemorate", "ring", "calculator")
    var currentTab = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabIds.forEachIndexed { index, id -> findViewById<TextView>(id).setOnClickListener { showTab(index) } }
        handle(intent)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /** A schedule saved from any screen: re-plan every stored schedule's next reminder. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if (fromMsg == "addSchedule") ScheduleUtils.getScheduleList().forEach { Config.scheduleNextSchedule(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        showTab(intent.getIntExtra(Config.OPEN_TAB, 0).takeIf { it in tags.indices } ?: 0)
        val scheduleId = intent.getIntExtra(Config.SCHEDULE_ID, -1)
        if (scheduleId != -1) {
            intent.removeExtra(Config.SCHEDULE_ID)
            ScheduleUtils.getScheduleList().firstOrNull { it.id == scheduleId }?.let {
                CXScheduleRemindDialog(this, it).show()
            }
        }
    }

    fun showTab(index: Int) {
        if (index == currentTab) return
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        manager.fragments.filter { it.tag in tags }.forEach { transaction.hide(it) }
        val shown = manager.findFragmentByTag(tags[index])
        if (shown == null) transaction.add(R.id.fl_main_container, newTab(index), tags[index]) else transaction.show(shown)
        transaction.commitNow()
        tabIds.forEachIndexed { i, id -> findViewById<TextView>(id).isSelected = i == index }
        currentTab = index
    }

    private fun newTab(index: Int): Fragment = when (index) {
        0 -> CTHomeFragment()
        Config.TAB_ALARM -> CommemorateFragment()
        2 -> RingCXFragment()
        else -> CalculatorFragment()
    }
}
