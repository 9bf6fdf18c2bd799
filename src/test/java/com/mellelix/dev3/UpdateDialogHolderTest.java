/*
 * Checks that UpdateDialogHolder writes its four texts into the views it was given and passes the
 * button visibility through. It also checks that an empty message sets the message view to GONE
 * and that show opens the dialog.
 */
package com.mellelix.dev3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogHolderTest {
    @Test
    public void bindsTheTextsHidesAnEmptyMessageAndShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        TextView title = new TextView(activity), content = new TextView(activity), message = new TextView(activity);
        Button button = new Button(activity);
        UpdateDialogHolder holder = new UpdateDialogHolder(dialog, title, content, message, button);
        // The last argument is the button's visibility. A non-empty message leaves its view
        // VISIBLE.
        holder.bindContent("Update", "Version 2", "Now", "Get it", View.INVISIBLE);
        assertEquals("Update|Version 2|Now|Get it", title.getText() + "|" + content.getText() + "|" + message.getText() + "|" + button.getText());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());
        // Binding again on the same holder with an empty message must hide that view with GONE.
        holder.bindContent("Update", "Version 2", "", "Get it", View.VISIBLE);
        assertEquals(View.GONE, message.getVisibility());
        holder.show();
        assertTrue(dialog.isShowing());
    }
}
