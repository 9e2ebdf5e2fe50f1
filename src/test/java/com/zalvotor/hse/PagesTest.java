/*
 * Checks the calculator, web and comment pages by building each activity with Robolectric, typing
 * into its fields and clicking its button. Results are read through the inherited text helper from
 * the window's root view. Refused input is checked through dialogMessage, which takes the newest
 * dialog and clears it. Because of that clearing, each check sees only what the clicks since the
 * previous check produced.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppTest {

    /**
     * Pairs ids[i] with values[i] by index, so values needs at least as many entries as ids or an
     * ArrayIndexOutOfBoundsException follows; each id must be a TextView or subclass such as
     * EditText.
     */
    private static void fill(Activity activity, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) ((TextView) activity.findViewById(ids[i])).setText(values[i]);
    }

    /** The message of the dialog shown since the last call, or null. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clearing here makes a second call return null unless a new dialog was shown, which the
        // no-dialog checks depend on.
        ShadowDialog.reset();
        // Looks up the standard message view, so a dialog without android.R.id.message would end
        // in a NullPointerException here.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void liftComputesTensionPerLeg() {
        Lift lift = Robolectric.buildActivity(Lift.class).setup().get();
        int[] fields = {R.id.lfloadv, R.id.lflenv, R.id.lfhv, R.id.lflegv};
        // The root view lets text find result views anywhere in the window, not only inside the
        // content layout.
        View root = lift.findViewById(R.id.lfres2).getRootView();
        // Expected results fit load/1000 ÷ legs × length ÷ height: here 2000/1000 ÷ 1 × 3 ÷ 3 =
        // 2.0 t.
        fill(lift, fields, "2000", "3", "3", "1");
        lift.findViewById(R.id.lfbutton).performClick();
        assertEquals("Tension per leg: 2.0 t", text(root, R.id.lfres2));

        // 3000/1000 ÷ 3 legs × 6 ÷ 2 = 3.0 t, the same formula with a longer sling.
        fill(lift, fields, "3000", "6", "2", "3");
        lift.findViewById(R.id.lfbutton).performClick();
        assertEquals("Tension per leg: 3.0 t", text(root, R.id.lfres2));

        // Length 2 below height 6 is refused, and the earlier result must stay on screen.
        fill(lift, fields, "3000", "2", "6", "3");
        ShadowDialog.reset();
        lift.findViewById(R.id.lfbutton).performClick();
        assertEquals("Enter valid inputs ", dialogMessage());
        assertEquals("Tension per leg: 3.0 t", text(root, R.id.lfres2));
        // An empty length is refused the same way instead of throwing.
        fill(lift, fields, "3000", "", "2", "3");
        lift.findViewById(R.id.lfbutton).performClick();
        assertEquals("Enter valid inputs ", dialogMessage());
    }

    @Test
    public void ezDistanciaComputesEnergyAndDistanceForWaterAndGas() {
        Ez_Distancia ez = Robolectric.buildActivity(Ez_Distancia.class).setup().get();
        int[] fields = {R.id.edp, R.id.edd, R.id.edl};
        View root = ez.findViewById(R.id.edres).getRootView();
        // Clearing before the first calculation makes the later null check cover all three
        // calculations before it.
        ShadowDialog.reset();
        fill(ez, fields, "100", "10", "100");
        ez.findViewById(R.id.edbutton).performClick();
        assertEquals("Stored energy: 0.1 MJ Safe distance: 6.1 m", text(root, R.id.edene) + " " + text(root, R.id.edres));

        // Clicking the second radio button switches the formula, so the same pressure-like first
        // field gives a different energy and distance.
        ez.findViewById(R.id.edradio2).performClick();
        fill(ez, fields, "1", "10", "100");
        ez.findViewById(R.id.edbutton).performClick();
        assertEquals("Stored energy: 0.5 MJ Safe distance: 30.0 m", text(root, R.id.edene) + " " + text(root, R.id.edres));
        fill(ez, fields, "1", "10", "40000");
        ez.findViewById(R.id.edbutton).performClick();
        // Up to this size no warning dialog appears; the next, larger value both raises the
        // distance to 93.8 m and adds the high-energy warning.
        assertEquals("Safe distance: 60.0 m", text(root, R.id.edres));
        assertEquals(null, dialogMessage());
        fill(ez, fields, "1", "10", "100000");
        ez.findViewById(R.id.edbutton).performClick();
        assertEquals("Safe distance: 93.8 m", text(root, R.id.edres));
        assertTrue(dialogMessage().startsWith("STORED ENERGY IS HIGH"));

        fill(ez, fields, "0", "10", "100");
        ez.findViewById(R.id.edbutton).performClick();
        assertEquals("Incorrect value !!\n\n please check.", dialogMessage());
        fill(ez, fields, "1", "", "100");
        ez.findViewById(R.id.edbutton).performClick();
        assertEquals("Incorrect value !!\n\n please check.", dialogMessage());
        // A lone dot is not a number and is refused like empty or zero input, leaving the previous
        // distance in place.
        fill(ez, fields, "1", ".", "100");
        ez.findViewById(R.id.edbutton).performClick();
        assertEquals("Incorrect value !!\n\n please check.", dialogMessage());
        assertEquals("Safe distance: 93.8 m", text(root, R.id.edres));
    }

    @Test
    public void toolsAndTrainingLoadTheirPages() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        assertEquals("http://tools.example/toolpage", shadowOf((WebView) tools.findViewById(R.id.toweb)).getLastLoadedUrl());
        Training training = Robolectric.buildActivity(Training.class).setup().get();
        assertEquals("https://training-portal.example/android", shadowOf((WebView) training.findViewById(R.id.trweb)).getLastLoadedUrl());
    }

    @Test
    public void commentsListOpensAComment() {
        ListComments list = Robolectric.buildActivity(ListComments.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_comments_list);
        // findViewHolderForAdapterPosition only returns holders for laid-out rows, so the list is
        // measured and laid out by hand before asking for row 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(5, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Comments", text(first, R.id.tv_comments_list));
        first.findViewById(R.id.action_nav).performClick();
        // Robolectric only records the started intent, so CommentsSingle is built separately below
        // to check its toolbar title.
        assertEquals(CommentsSingle.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        CommentsSingle single = Robolectric.buildActivity(CommentsSingle.class).setup().get();
        assertEquals("Comments", ((Toolbar) single.findViewById(R.id.toolbar)).getTitle());
    }
}
