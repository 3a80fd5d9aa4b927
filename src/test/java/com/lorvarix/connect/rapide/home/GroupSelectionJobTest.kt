package com.lorvarix.connect.rapide.home

import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J15 on the fixture: the groups with their counts; Done applies and keeps the group, Cancel changes nothing. */
@RunWith(RobolectricTestRunner::class)
class GroupSelectionJobTest {

    private fun FleetSession.groups(root: View): RecyclerView {
        val recycler = root.findViewById<RecyclerView>(R.id.groupRecycler)
        assertTrue(settle { recycler.childCount == 4 })
        return recycler
    }

    private fun RecyclerView.rows() = children.map {
        "${it.findViewById<TextView>(R.id.t_name).text} ${it.findViewById<TextView>(R.id.t_count).text}"
    }.toList()

    private fun RecyclerView.pick(group: String) =
        children.first { it.findViewById<TextView>(R.id.t_name).text == group }.findViewById<View>(R.id.wrapper).performClick()

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun onAPhoneTheSheetAppliesAndKeepsTheGroup() = FleetSession().use { s ->
        val map = s.start()
        fun sheet(): View? = map.supportFragmentManager.findFragmentByTag("Group list")?.view
        map.findViewById<View>(R.id.groupSelector).performClick()
        assertTrue(s.settle { sheet() != null })
        val groups = s.groups(sheet()!!)
        assertEquals(listOf("Any 12", "Lyon Nord 5", "Lyon Sud 5", "Froid 2"), groups.rows())
        groups.pick("Froid")
        sheet()!!.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(s.settle { sheet() == null })
        assertEquals(12, s.listed().size)

        Thread.sleep(850) // the selector ignores a second tap within 800 ms
        map.findViewById<View>(R.id.groupSelector).performClick()
        assertTrue(s.settle { sheet() != null })
        s.groups(sheet()!!).pick("Lyon Nord")
        sheet()!!.findViewById<View>(R.id.doneButton).performClick()
        val lyonNord = listOf("V-1001", "V-1002", "V-1003", "V-1009", "V-1011")
        assertTrue(s.settle { s.listed().sorted() == lyonNord })
        assertEquals("3", (map.findViewById<android.view.ViewGroup>(R.id.event_stopped_layout).getChildAt(1) as TextView).text)
        val prefs = GlobalContext.get().get<SharedPreferences>(named("Encrypted"))
        assertEquals("Lyon Nord", prefs.getString("Selected_Group", null))

        // The next start lists that group again.
        map.finish()
        s.host.launch()
        val again = s.toMapWith { it.sorted() == lyonNord }
        assertTrue(again.findViewById<TextView>(R.id.t_group_name).text.contains("Lyon Nord"))
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onATabletTheGroupsAreADestinationThatDoneClosesByBack() = FleetSession().use { s ->
        val map = s.start()
        map.findViewById<View>(R.id.groupSelector).performClick()
        assertTrue(s.settle { s.destination() == R.id.vehicleSelectionGroupFragment && s.current()?.view != null })
        val page = s.current()!!.requireView()
        s.groups(page).pick("Froid")
        page.findViewById<View>(R.id.doneButton).performClick()
        assertTrue(s.settle { s.destination() == R.id.VehicleListFragment && s.listed().sorted() == listOf("V-1006", "V-1007") })
    }
}
