/*
 * Checks the ActService instance against the Act's four sections: the previous and next numbers
 * stop at sections 1 and 4, and null or unknown numbers give null for the section and for its
 * neighbours.
 */
package com.belsalin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActServiceTest {
    /**
     * getInstance returns the same instance on each call, so every test reads the one parsed copy
     * of act.json.
     */
    private final ActService act = ActService.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void neighboursFollowTheActsOrderAndEndAtItsEnds() {
        assertNull(act.getPreviousSection("1"));
        assertEquals("2", act.getNextSectionNum("1"));
        assertEquals("3", act.getPreviousSection("4"));
        assertNull(act.getNextSectionNum("4"));
    }

    @Test
    public void missingOrUnknownNumbersHaveNoSectionOrNeighbours() {
        // A null number matches no section in indexOf, so the lookup gives null rather than
        // throwing.
        assertNull(act.getSection(null));
        assertNull(act.getNextSectionNum("99"));
        assertNull(act.getPreviousSection("99"));
    }
}
