/*
 * Checks that each initialize call stamps the current time, the user.name property and a fresh
 * UUID, and checks the layout of toString.
 */
package net;

import static org.junit.Assert.*;

import java.util.UUID;

import org.junit.Test;

public class LogTest {

    @Test
    public void initializeStampsTimeUserAndFreshId() {
        Log log = new Log();
        long before = System.currentTimeMillis();
        log.initialize("head", "text");
        assertTrue(before <= log.getTime() && log.getTime() <= System.currentTimeMillis());
        assertEquals(System.getProperty("user.name"), log.getUser());
        String id = log.getId();
        // The id round-trips through UUID parsing, so it is in canonical UUID form.
        assertEquals(id, UUID.fromString(id).toString());
        log.initialize("head", "text");
        assertNotEquals(id, log.getId());
        assertEquals(log.getUser() + ":" + log.getTime() + ":\thead\ttext\t", log.toString());
    }
}
