/*
 * Drives the group selector through AppHost on phone and tablet layouts. It signs in, opens the
 * group list, and picks a group by name. It then confirms with Done or discards with Cancel, and
 * checks the vehicle list, the stopped chip's count and the Selected_Group preference. On a phone
 * the list is a fragment tagged "Group list" that disappears when closed. On a tablet it is a
 * navigation destination that Done leaves for the vehicle list. The helpers groups, rows and pick
 * read and tap the rows by their name and count views; groups first waits until all four rows are
 * bound.
 */
package com.lorvarix.connect.rapide.home

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.host.AppHost

/** J15 on the fixture: the groups with their counts; Done applies and keeps the group, Cancel changes nothing. */
@RunWith(RobolectricTestRunner::class)
class GroupSelectionJobTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own host and its own
     * sign-in.
     */
    private val host = AppHost()

    private fun groups(root: View): RecyclerView {
        val recycler = root.findViewById<RecyclerView>(R.id.groupRecycler)
        // Waiting for exactly four children matches Any plus the fixture's three groups; reading
        // earlier could miss rows not yet bound.
        assertTrue(host.settleFrames { recycler.childCount == 4 })
        return recycler
    }

    /**
     * Each row becomes "name count", such as "Lyon Nord 5", so one list comparison checks names,
     * counts and order together.
     */
    private fun RecyclerView.rows() = children.map {
        "${it.findViewById<TextView>(R.id.t_name).text} ${it.findViewById<TextView>(R.id.t_count).text}"
    }.toList()

    /**
     * The name must match exactly, and first throws if no row shows it; the click goes to the
     * row's wrapper view, not to the row itself.
     */
    private fun RecyclerView.pick(group: String) =
        children.first { it.findViewById<TextView>(R.id.t_name).text == group }.findViewById<View>(R.id.wrapper).performClick()

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun onAPhoneTheSheetAppliesAndKeepsTheGroup() {
        val map = host.signIn()
        // Null both before the sheet opens and after it closes, so the same lambda serves both
        // waits.
        fun sheet(): View? = map.supportFragmentManager.findFragmentByTag("Group list")?.view
        map.findViewById<View>(R.id.groupSelector).performClick()
        assertTrue(host.settleFrames { sheet() != null })
        val groups = groups(sheet()!!)
        assertEquals(listOf("Any 12", "Lyon Nord 5", "Lyon Sud 5", "Froid 2"), groups.rows())
        // Froid is picked and then cancelled, so the list must still hold all 12 vehicles
        // afterwards.
        groups.pick("Froid")
        sheet()!!.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(host.settleFrames { sheet() == null })
        assertEquals(12, host.listed().size)

        Thread.sleep(850) // the selector ignores a second tap within 800 ms
        map.findViewById<View>(R.id.groupSelector).performClick()
        assertTrue(host.settleFrames { sheet() != null })
        groups(sheet()!!).pick("Lyon Nord")
        sheet()!!.findViewById<View>(R.id.doneButton).performClick()
        val lyonNord = listOf("V-1001", "V-1002", "V-1003", "V-1009", "V-1011")
        assertTrue(host.settleFrames { host.listed().sorted() == lyonNord })
        // The stopped chip now counts only within Lyon Nord: 3, against 4 for the whole fleet.
        assertEquals("3", (map.findViewById<android.view.ViewGroup>(R.id.event_stopped_layout).getChildAt(1) as TextView).text)
        // Done stores the group name under Selected_Group; the relaunch below relies on that
        // value.
        assertEquals("Lyon Nord", host.prefs.getString("Selected_Group", null))

        // The next start lists that group again.
        map.finish()
        // launch starts the app again without a new sign-in, and toMap is given a predicate on the
        // listed ids.
        host.launch()
        val again = host.toMap { it.sorted() == lyonNord }
        assertTrue(again.findViewById<TextView>(R.id.t_group_name).text.contains("Lyon Nord"))
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onATabletTheGroupsAreADestinationThatDoneClosesByBack() {
        val map = host.signIn()
        map.findViewById<View>(R.id.groupSelector).performClick()
        // A tablet has no sheet tag to wait for, so the test waits for the group destination and
        // its view instead.
        assertTrue(host.settleFrames { host.destination() == R.id.vehicleSelectionGroupFragment && host.current()?.view != null })
        val page = host.current()!!.requireView()
        groups(page).pick("Froid")
        page.findViewById<View>(R.id.doneButton).performClick()
        // Froid holds the two refrigerated vehicles, which matches its count of 2 in the phone
        // test.
        assertTrue(host.settleFrames { host.destination() == R.id.VehicleListFragment && host.listed().sorted() == listOf("V-1006", "V-1007") })
    }
}
