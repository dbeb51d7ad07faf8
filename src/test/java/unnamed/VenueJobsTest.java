/*
 * Runs the venue features against the server as a registered user. A one-time setup accepts the
 * terms, registers, and waits for the user's own mate entry and an idle sync. The tests then run
 * in name order on the shared app state. Most steps press keys and call sync before reading the
 * screen title or the stored venues, and searchForm and rateAndSend reuse the search path and the
 * ratings-to-send review flow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online venue jobs against the sync replacement, as a registered user. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VenueJobsTest {
    /**
     * Key codes passed to Guide.key for the soft keys and navigation.
     */
    static final int LEFT = -6, BACK = -7, DOWN = -2, RIGHT = -4, FIRE = -5;

    @BeforeClass
    public static void register() throws Exception {
        Guide.start();
        Guide.key(LEFT); // accept the terms
        RegistrationForm form = (RegistrationForm) shown(RegistrationForm.class);
        form.firstNameField.setString("Ann");
        form.lastNameField.setString("Lee");
        form.emailField.setString("ann@example.com");
        Guide.press(form, "Continue");
        Guide.key(LEFT); // connect now: yes
        // Registration counts as done once the store holds a mate with the user's own id.
        Guide.waitFor(() -> Guide.app.guideStore.findMate(Guide.app.guideStore.config.userId) != null);
        sync();
    }

    static void sync() throws Exception {
        // The first sleep lets a just-queued job reach the service before the empty check; the
        // second gives the resulting screen time to show.
        Thread.sleep(100);
        Guide.waitFor(() -> Guide.app.syncService.requests.size() == 0 && Guide.app.syncService.queue.size() == 0);
        Thread.sleep(100);
    }

    static Displayable shown(Class<?> type) throws InterruptedException {
        Guide.waitFor(() -> type.isInstance(Guide.current()));
        return Guide.current();
    }

    /** Home, then the main menu's Search Venues: the search form. */
    static VenueNameForm searchForm(String name) throws Exception {
        // Command 40 goes home first, so the menu path below starts from the same place each time.
        Guide.command(40);
        Guide.key(LEFT); // Menu
        Guide.key(DOWN);
        Guide.key(FIRE); // Search Venues
        VenueNameForm form = (VenueNameForm) shown(VenueNameForm.class);
        form.venueNameField.setString(name);
        return form;
    }

    /** Rates the first criterion, writes the text and sends the review from its preview. */
    static void rateAndSend(String text) throws Exception {
        // Must start on the Ratings screen; right then fire rates the first criterion.
        assertEquals("Ratings", Guide.top());
        Guide.key(RIGHT);
        Guide.key(FIRE);
        Guide.key(LEFT); // Continue
        ComposeTextBox box = (ComposeTextBox) shown(ComposeTextBox.class);
        box.setString(text);
        Guide.press(box, "Continue");
        Guide.key(LEFT); // Ok on the preview's note
        Guide.key(LEFT); // Send
        sync();
    }

    @Test
    public void a_downloadVenuesForCategory() throws Exception {
        Guide.command(40);
        Guide.key(DOWN); // Shopping
        Guide.key(FIRE);
        Guide.key(FIRE); // all types
        assertEquals("Download some venues!", Guide.app.venueList.get(1).title);
        Guide.key(DOWN);
        Guide.key(FIRE);
        sync();
        assertEquals("MyVenueList type(3)", Guide.top());
        assertEquals(2, Guide.app.venueList.size());
        assertEquals("Borough Market", Guide.app.venueList.get(0).title);
        assertNotNull(Guide.app.guideStore.loadVenue(1131, 3));
    }

    @Test
    public void b_openVenueNotStored() throws Exception {
        assertEquals(null, Guide.app.guideStore.loadVenue(1105, 0));
        Guide.press(searchForm("Roast"), "Continue");
        sync();
        Guide.key(LEFT); // Ok on the note
        assertEquals("SearchResults", Guide.top());
        Guide.key(FIRE);
        sync();
        assertEquals("Venue: Roast", Guide.top());
        assertNotNull(Guide.app.guideStore.loadVenue(1105, 0));
    }

    @Test
    public void c_searchVenuesByName() throws Exception {
        Guide.press(searchForm(""), "Continue");
        assertTrue(shown(Alert.class) instanceof Alert);
        Guide.press(searchForm("Market"), "Continue");
        sync();
        Guide.key(LEFT); // Ok on the note
        assertEquals("SearchResults", Guide.top());
        assertEquals(2, Guide.app.venueList.size());
        Guide.key(FIRE);
        assertEquals("Venue: " + Guide.app.venueList.get(0).title, Guide.top());
        Guide.press(searchForm("e"), "Continue");
        sync();
        assertTrue(Guide.shownText().startsWith("Over "));
        Guide.press(searchForm("Nowhere"), "Continue");
        sync();
        assertTrue(Guide.shownText().startsWith("No venues found"));
    }

    @Test
    public void d_writeReview() throws Exception {
        // Command 106 with id 1142 and code 4 opens the venue page directly.
        Guide.command(Command2.create(106).put(Command2.KEY_ID, 1142).put(Command2.KEY_CODE, 4));
        assertEquals("Venue: Westminster Abbey", Guide.top());
        VenueScreen venue = (VenueScreen) Guide.app.screenStack.topScreen();
        // At most ten moves down, until the current link has code 70; cursor below zero means
        // nothing is selected yet.
        for (int i = 0; i < 10 && (venue.session.cursor < 0 || venue.session.getCurrentCommand().code != 70); i++) {
            Guide.key(DOWN);
            Thread.sleep(50); // painted: the next row's place is known
        }
        Guide.key(FIRE); // Add a review now!
        // Backing out leaves an unfinished review, so reopening asks whether to start a new one.
        Guide.key(BACK); // leaving the review unfinished
        Guide.key(FIRE);
        assertEquals("Start a new review?", ((BaseDialog) Guide.app.mainCanvas.view).titleLabel.getText());
        Guide.key(LEFT); // Yes
        rateAndSend("Book ahead");
        assertTrue(Guide.shownText().startsWith("Thanks your review"));
        Guide.key(LEFT);
        assertEquals("Venue: Westminster Abbey", Guide.top());
        // The sent review is stored as review 0 of the venue.
        assertEquals("Book ahead", Guide.app.guideStore.loadVenue(1142, 4).getReview(0).body);
    }

    @Test
    public void e_addVenue() throws Exception {
        // Adds a venue step by step: its name, then a summary. Without an address the summary is
        // refused with an alert. Phone, rating and review follow, and command 84 with code 3
        // reloads the list whose third entry is the new venue.
        Guide.command(40);
        Guide.key(DOWN); // Shopping
        Guide.key(FIRE);
        Guide.key(FIRE);
        Guide.key(LEFT); // Menu
        Guide.key(FIRE); // Add Venue
        VenueNameForm name = (VenueNameForm) shown(VenueNameForm.class);
        name.venueNameField.setString("Old Spitalfields");
        Guide.press(name, "Continue");
        sync();
        VenueSummaryForm about = (VenueSummaryForm) shown(VenueSummaryForm.class);
        about.summaryField.setString("Covered market");
        Guide.press(about, "Continue");
        assertTrue(shown(Alert.class) instanceof Alert);
        // Puts the summary form back in place of the alert, as dismissing it would.
        Guide.app.display.setCurrent(about); // the alert dismissed
        shown(VenueSummaryForm.class);
        about.addressField.setString("16 Horner Square");
        Guide.press(about, "Continue");
        AddVenueForm more = (AddVenueForm) shown(AddVenueForm.class);
        more.phoneField.setString("02072477476");
        Guide.press(more, "Continue");
        rateAndSend("Good on Sundays");
        assertTrue(Guide.shownText().startsWith("Thanks your review"));
        Guide.command(Command2.create(84).put(Command2.KEY_CODE, 3));
        assertEquals("Old Spitalfields", Guide.app.venueList.get(2).title);
    }
}
