/*
 * Checks the first launch: the terms page is on the main canvas with Accept on the left soft key,
 * and pressing it marks a registered user in the store and leads to the registration form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartShowsTermsAndAcceptMovesOn() throws Exception {
        Guide.start();
        assertEquals("TextPage (Terms & Conditions)", Guide.top());
        assertSame(Guide.app.mainCanvas, Guide.current());
        assertEquals("Accept", Guide.app.mainCanvas.menu.menuState.leftCommand.label);

        Guide.key(-6); // left soft key: Accept
        // Accepting the terms alone makes hasRegisteredUser true, before any form is filled.
        assertTrue(Guide.app.guideStore.hasRegisteredUser());
        Guide.waitFor(() -> Guide.current() instanceof RegistrationForm);
        assertTrue(Guide.current() instanceof RegistrationForm);
    }
}
