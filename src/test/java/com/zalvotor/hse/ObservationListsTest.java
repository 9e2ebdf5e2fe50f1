/*
 * Checks which observations the dashboard's tiles and lists show. One test stores three
 * observations in different states and checks the tile counts, the overall list's rows, badges and
 * time limits, and the "from" extra each row passes on. It also checks that each of the three
 * filtered lists holds only its own observation. Another shows that a user limited to another site
 * sees every list empty. A third checks that lists reload to empty without starting new request
 * threads. The helper assertOnlyRow returns to the dashboard before each tile, because tiles are
 * only reachable from there.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ObservationListsTest extends ObservationAppTest {

    @Test
    public void dashboardTilesListNewOpenAndClosedObservations() throws Exception {
        login("admin", "admin123");
        String report = report();
        // PPE01 stays new, WAH02 with status "1" becomes pending, and HK04 with status "3" becomes
        // closed, one in each tile.
        observation(report, "PPE01", 2, 4);
        setStatus(observation(report, "WAH02", 3, 2), "1");
        setStatus(observation(report, "HK04", 1, 5), "3");
        // The overall count reaches 3 only once all three observations are loaded.
        MainActivity a = dashboard(R.id.over_all_T, "3").get();
        View tiles = a.findViewById(R.id.frame_container);
        assertEquals("1 1 1", text(tiles, R.id.resolved_T) + " " + text(tiles, R.id.pending_T) + " " + text(tiles, R.id.closed_T));

        // The overall list is a RecyclerView that is filled after the reply, so it is waited on
        // and then laid out by hand to get row holders.
        RecyclerView rv = openTile(a, R.id.overall_task).findViewById(R.id.recycler_overall);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        // For this data, the rows come in the reverse of the order the observations were made.
        // Each entry gives the code, risk and "from" value of a row.
        String[][] expected = {{"HK04", "LOW", "complete"}, {"WAH02", "HIGH", "open"}, {"PPE01", "MEDIUM", "unread"}};
        // Badge index b matches row index i, so each row shows exactly its own badge.
        int[] badges = {R.id.complete_layout, R.id.pending_layout, R.id.new_layout};
        for (int i = 0; i < 3; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], text(row, R.id.title));
            assertEquals(expected[i][1], text(row, R.id.risk_factor));
            for (int b = 0; b < 3; b++) {
                assertEquals(b == i ? View.VISIBLE : View.GONE, row.findViewById(badges[b]).getVisibility());
            }
            // Each overall row opens details through open_l, with a "from" of complete, open or
            // unread.
            row.findViewById(R.id.open_l).performClick();
            assertEquals(expected[i][2], shadowOf(a).getNextStartedActivity().getStringExtra("from"));
        }
        // The pending and new rows show the 02:30 time limit.
        assertEquals("02:30", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.pro_text_pending));
        assertEquals("02:30", text(rv.findViewHolderForAdapterPosition(2).itemView, R.id.pro_text_new));

        assertOnlyRow(a, R.id.new_task, R.id.list_view_open, "PPE01", "new");
        assertOnlyRow(a, R.id.pending_task, R.id.list_view_status, "WAH02", "pending");
        assertOnlyRow(a, R.id.completed_task, R.id.list_view_completed, "HK04", "complete");
    }

    /**
     * Each call first goes back from the previous list to the dashboard, then opens the given
     * tile.
     */
    private static void assertOnlyRow(MainActivity a, int tile, int listId, String code, String from) throws Exception {
        back(a);
        View list = openTile(a, tile);
        waitFor(() -> rows(list, listId).getCount() > 0);
        ListView lv = rows(list, listId);
        assertEquals(1, lv.getCount());
        View row = lv.getChildAt(0);
        assertEquals(code, text(row, R.id.title));
        (tile == R.id.completed_task ? row : row.findViewById(R.id.open_l)).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ObsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(from, next.getStringExtra("from"));
    }

    @Test
    public void listsFollowTheSiteChosenOnTheDashboard() throws Exception {
        // The observation belongs to a Harbour Tower report; Kiran's lists must not show it.
        observation(report(), "PPE01", 2, 4);
        // Kiran works on Metro Depot alone, so the Harbour Tower observation is in none of his lists
        login("kiran", "kiran123");
        // The first start stores Metro Depot as the dashboard's site; the next one counts for it alone
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start is only waited on until the stored site becomes 102.
        waitFor(() -> dashboardAnswered() && "102".equals(first.getSharedPreferences("hse", 0).getString("site_id", "")));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second start reads that stored site, so its overall count is 0.
        waitFor(() -> dashboardAnswered() && "0".equals(text(a.findViewById(R.id.frame_container), R.id.over_all_T)));
        assertEquals("Metro Depot", ((Spinner) a.findViewById(R.id.spinner_a)).getSelectedItem());
        int[][] screens = {{R.id.overall_task, R.id.empty_view_overall}, {R.id.new_task, R.id.empty_view},
                {R.id.pending_task, R.id.empty_view_status}, {R.id.completed_task, R.id.empty_view_completed}};
        // Each list must show its empty view, and going back between lists lets the dashboard's
        // replies finish.
        for (int[] s : screens) {
            View list = openTile(a, s[0]);
            waitFor(() -> list.findViewById(s[1]).getVisibility() == View.VISIBLE);
            back(a);
        }
    }

    @Test
    public void listsThatReloadToNoRowsShowNone() throws Exception {
        login("admin", "admin123");
        // The observation starts as new, and one status change moves it out of each list in turn.
        String id = observation(report(), "PPE01", 2, 4);
        ActivityController<MainActivity> main = dashboard(R.id.resolved_T, "1");
        // Viewed, it leaves the new list; closed, the pending one. Both reload in onResume.
        int[][] lists = {{R.id.new_task, R.id.list_view_open}, {R.id.pending_task, R.id.list_view_status}};
        // Status "1" removes it from the new list, and status "3" removes it from the pending
        // list.
        String[] statuses = {"1", "3"};
        for (int i = 0; i < 2; i++) {
            int listId = lists[i][1];
            View list = openTile(main.get(), lists[i][0]);
            waitFor(() -> rows(list, listId).getCount() == 1);
            setStatus(id, statuses[i]);
            // Counts the request threads before the reload, to compare with the count after it.
            long threads = dispatchers();
            // A pause and resume is enough for the open list to reload.
            main.pause().resume();
            waitFor(() -> rows(list, listId).getCount() == 0);
            // the reload starts no new request threads
            assertEquals(threads, dispatchers());
            back(main.get());
        }
    }
}
