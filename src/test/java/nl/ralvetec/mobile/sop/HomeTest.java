/*
 * Checks the home screen against the service's data: what each tab lists, pull-to-refresh, when
 * the '+' button shows, and the error when the service cannot be reached. Each test starts a new
 * home screen on a fresh service from AppHarness, and some change the service, the role setting or
 * the service's state before or after the screen loads.
 */
package nl.ralvetec.mobile.sop;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;

import nl.ralvetec.mobile.sop.activities.SOPActivity;
import nl.ralvetec.mobile.sop.enums.SOPTypes;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 3 and the home screen's part of 15: the lists, refresh, tabs and the '+' button. */
public class HomeTest extends AppHarness {

    @Test
    public void bothTabsListTheServicesSOPs() throws Exception {
        SOPActivity home = startHome();

        assertEquals("SOP", home.getNavigationBar().getTitle().getText().toString());
        ListView defaults = showTab(home, SOPTypes.Default);
        // Group headers show only their name, and SOP rows add their step count.
        assertEquals(asList(asList("Milking"),
                asList("Prepare the milking parlour", "Number of steps : 2"),
                asList("Teat dipping", "Number of steps : 1"),
                asList("Feeding"),
                asList("Mix the ration", "Number of steps : 3")), rows(defaults));
        assertFalse("a group header is no SOP", defaults.getAdapter().isEnabled(0));
        assertEquals(asList(asList("Clean the cubicles", "Number of steps : 2")), rows(showTab(home, SOPTypes.Custom)));
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheService() throws Exception {
        ListView list = showTab(startHome(), SOPTypes.Default);
        // The service changes after the list has loaded, so the list keeps the old name until a
        // refresh.
        service.item(11).addProperty("name", "Teat dipping, new way");
        assertEquals(asList("Teat dipping", "Number of steps : 1"), rows(list).get(2));

        // A downward drag from the top of the list, y 5 to y 300, pulls it to refresh.
        drag(list, 50, 5, 50, 300);

        assertEquals(asList("Teat dipping, new way", "Number of steps : 1"), rows(list).get(2));
    }

    @Test
    public void plusShowsOnlyOnTheCustomTab() throws Exception {
        SOPActivity home = startHome();
        ImageButton plus = find(home.getNavigationBar(), ImageButton.class);
        assertEquals(View.INVISIBLE, plus.getVisibility());

        showTab(home, SOPTypes.Custom);
        assertEquals(View.VISIBLE, plus.getVisibility());

        showTab(home, SOPTypes.Default);
        assertEquals(View.INVISIBLE, plus.getVisibility());
    }

    @Test
    public void onlyAFarmManagerGetsPlus() throws Exception {
        // For each of these role ids, set before home starts, the navigation bar has no
        // ImageButton at all, not just a hidden one.
        for (int role : new int[] {14, 15, 99}) {
            setRole(role);
            SOPActivity home = startHome();
            showTab(home, SOPTypes.Custom);
            assertNull("role " + role, find(home.getNavigationBar(), ImageButton.class));
        }
    }

    @Test
    public void aServiceThatCannotBeReachedShowsAnErrorAndNoList() throws Exception {
        // Stopping the service before home starts makes its first load fail.
        service.stop();

        SOPActivity home = startHome();

        assertNotNull(latestDialog());
        assertTrue(latestDialog().isShowing());
        // After the failed load the Default list has no adapter.
        assertNull(showTab(home, SOPTypes.Default).getAdapter());
    }
}
