package com.ixlevia.photostudio.utils;

import static org.junit.Assert.assertEquals;

import app.core.Lib;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour picker's saved colours: an older version's slots move into the store once. */
@RunWith(RobolectricTestRunner.class)
public class CustomColorStoreTest {

    @Test
    public void oldSlotsMoveWithTheirStripColoursEvenWhereOneHasNone() {
        Lib.getMessenger().putString("DROPPER_SLOT_COLOR_0", "-65536");
        Lib.getMessenger().putString("DROPPER_SLOT_STRIP_COLOR_0", "-1");
        Lib.getMessenger().putString("DROPPER_SLOT_COLOR_1", "-16776961");
        // Slot 1 is the newest, so it comes first.
        assertEquals(Arrays.asList(-16776961, -65536), CustomColorStore.getColors());
        assertEquals(0, CustomColorStore.getStripColor(0));
        assertEquals(-1, CustomColorStore.getStripColor(1));
    }
}
