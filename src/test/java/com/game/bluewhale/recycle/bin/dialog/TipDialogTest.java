/*
 * Shows a TipDialog in an XPopup on a bare activity, checks that the title, content and button
 * texts from the constructor land in their views, and checks that OK removes the popup from the
 * view tree.
 */
package com.game.bluewhale.recycle.bin.dialog;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {
    @Test
    public void showsTextsAndOkCloses() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TipDialog tip = new TipDialog(a, a, "Restored", "3 files are back.", "OK");
        new XPopup.Builder(a).asCustom(tip).show();
        assertEquals("Restored", tip.tipTitle.getText().toString());
        assertEquals("3 files are back.", tip.tipContent.getText().toString());
        assertEquals("OK", tip.tipOk.getText().toString());
        tip.tipOk.performClick();
        // Dismissal completes through the main looper, so it is idled before checking that the
        // popup has no parent.
        ShadowLooper.idleMainLooper();
        assertNull(tip.getParent());
    }
}
