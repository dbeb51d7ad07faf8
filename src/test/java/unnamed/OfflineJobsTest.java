/*
 * Drives the running MIDlet through key presses and commands, and checks screen titles, menus and
 * stored preferences after each step. All tests share the one app that Guide starts, so each test
 * begins on whatever screen the previous one left. Changing or renaming a test shifts the starting
 * state of the tests after it. Name order puts job09CallAVenue before job09b, because an uppercase
 * C sorts before a lowercase b. It also puts job16 before lastJob15. Requests the app hands to the
 * phone are caught through the emulator's message listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The offline jobs, driven through the phone's keys on the bundled guide data.
 * One MIDlet for the class: the tests run in name order and the last one quits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineJobsTest {
    /**
     * Negative codes for the soft keys and the navigation keys, as the main canvas receives them.
     * job14 stores -6 and -7 as the calibrated soft keys.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * Collects the text of each emulator message. requested() drains it.
     */
    static final Vector shown = new Vector();

    static MenuState menu() {
        return Guide.app.mainCanvas.menu.menuState;
    }

    static Component view() {
        return Guide.app.mainCanvas.view;
    }

    /**
     * Command 40 returns to the home city's main menu. Its title suffix changes with the city:
     * job05 sees 34 after switching.
     */
    static void home() {
        Guide.command(40);
        assertEquals("Main Menu 44", Guide.top());
    }

    /** Presses DOWN until the selected row carries this command; rows are placed when the canvas paints them. */
    static void downTo(int code) throws InterruptedException {
        // Sleeping 150 ms before each press gives the canvas time to paint, so the cursor lands on
        // placed rows. After 15 presses without a match the test fails.
        ScrollPanel page = (ScrollPanel) view();
        for (int i = 0; i < 15; i++) {
            Thread.sleep(150);
            Guide.key(DOWN);
            // A cursor of -1 means no row is selected yet, so the row's command is not read.
            if (page.session.cursor != -1 && page.session.getItem(page.session.cursor).data.code == code)
                return;
        }
        fail("no row with command " + code + " on " + Guide.top());
    }

    /** The URL the MIDlet last handed to platformRequest, as the headless phone reports it. */
    static String requested() throws InterruptedException {
        // Waits up to 200 × 50 ms for a message. If none arrives, waitFor returns anyway and
        // lastElement throws, which fails the test.
        Guide.waitFor(() -> !shown.isEmpty());
        String text = (String) shown.lastElement();
        // Clearing the vector makes the next call wait for a new request instead of returning the
        // old one.
        shown.removeAllElements();
        // indexOf gives -1 for a missing prefix, so max picks the one found. For example, a text
        // with "tel:" at 12 and no "http:" gives max(12, -1) = 12.
        return text.substring(Math.max(text.indexOf("tel:"), text.indexOf("http:")));
    }

    @Test
    public void job01TermsAndConditions() throws Exception {
        Guide.start();
        // Registered once, in the first test. Later tests that call requested() rely on this
        // listener.
        Message.addListener((level, title, text, ex) -> shown.addElement(text));
        assertEquals("TextPage (Terms & Conditions)", Guide.top());
        assertEquals(30, menu().rightCommand.code); // Decline quits, as Quit does in the last test
        Guide.key(LEFT_SOFT);
        // The registration form is an lcdui screen rather than a canvas view, so the test polls
        // Display's current screen instead of the screen stack.
        Guide.waitFor(() -> Guide.current() instanceof RegistrationForm);
        assertTrue(Guide.current() instanceof RegistrationForm);
    }

    @Test
    public void job02SkipRegistration() throws Exception {
        // the form's Skip command
        Guide.command(Command2.create(74).put(Command2.KEY_MESSAGE, "You can use Wayfinder for up to 2 weeks without registering, but all OTA functions will be disabled."));
        Guide.key(LEFT_SOFT); // Ok on the notice
        assertEquals("Front Page", Guide.top());
        // Polled, because the switch back to the canvas is not seen at once.
        Guide.waitFor(() -> Guide.current() == Guide.app.mainCanvas);
        assertSame(Guide.app.mainCanvas, Guide.current());
        Guide.key(Canvas.KEY_NUM5);
        assertEquals("TextPage (Welcome to Townpal!)", Guide.top());
        Guide.key(LEFT_SOFT); // Ok: the main menu, and the register prompt over it
        assertEquals("Dialog", Guide.top());
        Guide.key(RIGHT_SOFT); // No
        assertEquals("Main Menu 44", Guide.top());
    }

    @Test
    public void job03MainMenu() throws Exception {
        ListModel cells = ((MainMenu) view()).model;
        assertEquals("Restaurants [3]", cells.get(0).title);
        assertEquals("Points of Interest [2]", cells.get(4).title);
        Guide.key(LEFT_SOFT);
        assertTrue(Guide.app.mainCanvas.menu.isExpanded());
        String labels = "";
        for (int i = 0; i < menu().menu.size(); i++)
            labels += ((Command2) menu().menu.elementAt(i)).label + ",";
        // The order matters later: job11 presses DOWN twice to reach Audio, and job12 presses it
        // three times to reach the map.
        assertEquals("Mates List,Search Venues,Audio,London Tube,Change City,Help,Quit,", labels);
        Guide.key(RIGHT_SOFT);
        assertFalse(Guide.app.mainCanvas.menu.isExpanded());
        // KEY_NUM0 followed by a digit reaches an entry without opening the menu. The titles
        // checked here and in job05, job13 and lastJob15 pin which digit leads where.
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM4);
        assertEquals("MetroMap", Guide.top());
    }

    @Test
    public void job04TrialExpiresAfter30Days() throws Exception {
        // A start 31 days back is one day past the 30 in the test name, so the next main-menu
        // command shows the expiry notice.
        Guide.app.guideStore.setPreference(9, new CalendarDate().shift(false, 31).toKeyString());
        Guide.command(40);
        assertEquals("Message", Guide.top());
        assertEquals("Expired Guide", ((MessageScreen) view()).titleLabel.getText());
        // This Ok quits the app, so the test does not press it. It resets the date and sends
        // command 8 instead.
        assertEquals(30, menu().leftCommand.code); // its Ok quits
        // Resetting to today keeps the later tests' home() calls out of the expiry notice.
        Guide.app.guideStore.setPreference(9, new CalendarDate().toKeyString());
        Guide.command(8);
        assertEquals("Main Menu 44", Guide.top());
    }

    @Test
    public void job05SwitchCity() throws Exception {
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM5);
        assertEquals("City Menu ", Guide.top());
        // RIGHT then FIRE picks the next city. The second 0, 5, FIRE picks the first city again,
        // restoring the home menu for later tests.
        Guide.key(RIGHT);
        Guide.key(FIRE);
        assertEquals("Main Menu 34", Guide.top());
        assertEquals("Barcelona", Guide.app.guideStore.category.name);
        assertEquals("Restaurants [2]", ((MainMenu) view()).model.get(0).title);
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM5);
        Guide.key(FIRE);
        assertEquals("Main Menu 44", Guide.top());
    }

    @Test
    public void job06CategoryToVenueList() throws Exception {
        Guide.key(FIRE); // Restaurants
        assertEquals("CategoryToggle 0 true", Guide.top());
        assertEquals("All Categories", ((ItemList) view()).items.get(0).title);
        // RIGHT flips the toggle from the category filter to the area filter, and the first row
        // changes with it.
        Guide.key(RIGHT);
        assertEquals("CategoryToggle 0 false", Guide.top());
        assertEquals("All Areas", ((ItemList) view()).items.get(0).title);
        Guide.key(FIRE);
        assertEquals("MyVenueList type(0)", Guide.top());
        assertEquals(3, ((ItemList) view()).size());
        home();
        // Two RIGHTs from the first cell reach the third one. Its empty venue list shows two
        // prompt rows instead of venues.
        Guide.key(RIGHT);
        Guide.key(RIGHT);
        Guide.key(FIRE); // Entertainment: no venues yet
        ListModel rows = ((ItemList) view()).items;
        assertEquals("Something to add?", rows.get(0).title);
        assertEquals("Download some venues!", rows.get(1).title);
    }

    @Test
    public void job07CategoryBackgroundInfo() throws Exception {
        home();
        Guide.key(FIRE);
        Guide.key(FIRE);
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM2); // Background Info
        assertEquals("TextPage (Eating out in London)", Guide.top());
        home();
        Guide.key(RIGHT);
        Guide.key(FIRE); // Bars & Clubs
        Guide.key(FIRE);
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM2);
        assertEquals("Coming Soon", ((MessageScreen) view()).titleLabel.getText());
        // Ok on the notice returns to the venue list it was opened from.
        Guide.key(LEFT_SOFT);
        assertEquals("MyVenueList type(1)", Guide.top());
    }

    @Test
    public void job08VenueDetails() throws Exception {
        home();
        Guide.key(FIRE);
        // The first FIRE opens the toggle, the second opens the list of all three restaurants, and
        // the third opens the first venue.
        Guide.key(FIRE); // all the restaurants: Dishoom, Padella, The Ivy
        Guide.key(FIRE);
        assertEquals("Venue: Dishoom", Guide.top());
        LinkList rows = ((ScrollPanel) view()).session;
        // Row 5 is the phone row, and the last row links to the last venue in the list. "1/3"
        // gives the position among the three.
        assertEquals("020 7420 9320", rows.getItem(5).data.label);
        assertEquals("The Ivy", rows.getItem(rows.size() - 1).data.label);
        assertEquals("1/3", menu().title);
        Guide.key(RIGHT);
        assertEquals("Venue: Padella", Guide.top());
        Guide.key(LEFT);
        assertEquals("Venue: Dishoom", Guide.top());
        // Command 106 opens a venue. Here the selected row is the link to the third venue.
        downTo(106); // scrolls down to the next-venue links
        Guide.key(FIRE);
        assertEquals("Venue: The Ivy", Guide.top());
        assertEquals("3/3", menu().title);
    }

    @Test
    public void job09CallAVenue() throws Exception {
        // Starts on the third venue's page left by job08. The website row comes right after the
        // phone row.
        downTo(10); // the phone row
        Guide.key(FIRE);
        assertEquals("tel:+442078364751", requested());
        Guide.key(DOWN); // the website row
        Guide.key(FIRE);
        assertEquals("http://www.the-ivy.co.uk", requested());
        // Without registration, Check-in only shows a prompt. RIGHT_SOFT dismisses it.
        OnlineJobsTest.menu("Check-in"); // not registered: asked first, nothing claimed
        assertTrue(Guide.shownText().startsWith("Sorry, you need to register"));
        Guide.key(RIGHT_SOFT);
    }

    @Test
    public void job09bPhoneNumberFormatting() throws Exception {
        // Spaces are removed from the dialled number. Command 20 with index 2 changes the city,
        // and a number without "+" then gets that city's prefix: "933 107 961" becomes
        // "+34933107961". Index 1 restores the home city.
        Guide.command(Command2.create(10).put(Command2.KEY_TEXT, "+44 20 7887 8888"));
        assertEquals("tel:+442078878888", requested());
        Guide.command(Command2.create(20).put(Command2.KEY_INDEX, 2));
        Guide.command(Command2.create(10).put(Command2.KEY_TEXT, "933 107 961"));
        assertEquals("tel:+34933107961", requested());
        Guide.command(Command2.create(20).put(Command2.KEY_INDEX, 1));
    }

    @Test
    public void job10EventsCalendar() throws Exception {
        // an event opened with the venue list still in hand and no day picked yet
        Guide.command(Command2.create(25).put(Command2.KEY_INDEX, 101).put(Command2.KEY_DATE, new CalendarDate(2026, 12, 12)));
        // Only the prefix is checked here. The date part of the title is checked later, in this
        // test and in job10b.
        assertTrue(Guide.top().startsWith("Calendar 101 "));
        home();
        // Eight RIGHTs from the first cell reach the Calendar cell.
        for (int i = 0; i < 8; i++)
            Guide.key(RIGHT);
        Guide.key(FIRE); // Calendar
        // The title carries the current month, so this check follows the date of the run.
        assertEquals("Calendar " + new CalendarDate().month(), Guide.top());
        Guide.command(Command2.create(24).put(Command2.KEY_DATE, new CalendarDate(2027, 1, 9)));
        // dayValues maps day 9 to its count of 2, matching the two rows of the day list opened
        // next.
        assertEquals(new Integer(2), ((CalendarView) view()).dayValues.get(new Integer(9)));
        Guide.key(FIRE);
        assertEquals("Calendar Day 9 January 2027", Guide.top());
        assertEquals(2, ((ItemList) view()).size());
        Guide.key(FIRE);
        String first = Guide.top();
        assertTrue(first.endsWith(" 9 January 2027"));
        // RIGHT and LEFT step between the day's events. Going back must show the first event
        // again.
        Guide.key(RIGHT);
        assertFalse(first.equals(Guide.top()));
        Guide.key(LEFT);
        assertEquals(first, Guide.top());
        Guide.command(Command2.create(25).put(Command2.KEY_INDEX, 101).put(Command2.KEY_DATE, new CalendarDate(2026, 12, 12)));
        downTo(106);
        Guide.key(FIRE);
        assertEquals("Venue: Tate Modern", Guide.top());
    }

    @Test
    public void job10bCalendarDayPaths() throws Exception {
        VenueGuide guide = Guide.app.guideStore;
        assertEquals(new Integer(1), guide.loadMonthCounts(new CalendarDate(2026, 12, 1)).get(new Integer(20)));
        assertEquals(2, guide.loadEvents(new CalendarDate(2027, 1, 9)).size());
        // A day without events gives null, not an empty list.
        assertNull(guide.loadEvents(new CalendarDate(2027, 1, 10)));
        Guide.command(Command2.create(26).put(Command2.KEY_DATE, new CalendarDate(2027, 1, 9)));
        home();
        Guide.key(FIRE);
        Guide.key(FIRE); // a venue list in between
        // Three Back presses from the venue list must land on the day list that command 26 opened.
        for (int i = 0; i < 3; i++)
            Guide.key(RIGHT_SOFT);
        assertEquals("Calendar Day 9 January 2027", Guide.top());
        Guide.key(DOWN);
        Guide.key(FIRE); // the day's second event
        assertEquals("Calendar 103 9 January 2027", Guide.top());
    }

    /**
     * The timeout fails the test if wrapping again loops.
     */
    @Test(timeout = 5000)
    public void job10cTextWrapsAgainAndShortens() throws Exception {
        String text = "Eating out in London: from street food markets to grand old dining rooms";
        TextBlock fresh = new TextBlock(text, 2, Fonts.BODY), relaid = new TextBlock(text, 2, Fonts.BODY);
        fresh.layout(150);
        relaid.layout(60);
        relaid.layout(150); // a new width: the whole text is wrapped again
        assertTrue(fresh.getLineCount() > 1);
        // Wrapping at 60 and then at 150 must give as many lines as wrapping once at 150.
        assertEquals(fresh.getLineCount(), relaid.getLineCount());
        assertEquals("Ta", TextUtil.truncate("Tate Modern", 2));
        // Inserted text is not scanned again, so each "EUR." becomes "EUR.s" only once.
        assertEquals("1 EUR.s, 2 EUR.s", TextUtil.replaceAll("1 EUR., 2 EUR.", "EUR.", "EUR.s"));
    }

    @Test
    public void job11AudioGuide() throws Exception {
        home();
        Guide.key(LEFT_SOFT);
        Guide.key(DOWN);
        Guide.key(DOWN);
        Guide.key(FIRE); // Audio
        assertEquals("AudioList", Guide.top());
        assertEquals(2, ((ItemList) view()).size());
        // Opens a venue page directly by id and category code, without the menu path.
        Guide.command(Command2.create(106).put(Command2.KEY_ID, 1141).put(Command2.KEY_CODE, 4));
        downTo(88); // Audio Guide
        Guide.key(FIRE);
        AudioPlayer player = (AudioPlayer) view();
        assertEquals("/clip1.wav", player.source.url);
        assertEquals("audio/x-wav", player.source.mimeType);
        Guide.key(FIRE); // play
        // Only checks that a player was created when the host has an audio Clip line, so machines
        // without sound still pass.
        if (AudioSystem.isLineSupported(new Line.Info(Clip.class)))
            assertNotNull(player.player);
    }

    @Test
    public void job12MetroMapScrolls() throws Exception {
        home();
        Guide.key(LEFT_SOFT);
        for (int i = 0; i < 3; i++)
            Guide.key(DOWN);
        Guide.key(FIRE);
        MetroMapView map = (MetroMapView) view();
        int x = map.scrollX, y = map.scrollPos;
        Guide.key(DOWN);
        // DOWN lowers scrollPos and RIGHT lowers scrollX: the map moves against the key.
        assertTrue(map.scrollPos < y);
        Guide.key(RIGHT);
        assertTrue(map.scrollX < x);
    }

    @Test
    public void job13Help() throws Exception {
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM8);
        assertEquals("TextPage (Help)", Guide.top());
        assertTrue(((TextPage) view()).footerText.getText().startsWith("Pick a category"));
    }

    @Test
    public void job14SoftKeyCalibration() throws Exception {
        home();
        // An unknown key code brings up the calibration form. Left soft, right soft, then left
        // soft again as Ok stores -6 and -7.
        Guide.key(-10); // a key the guide does not know
        Guide.waitFor(() -> Guide.current() instanceof SoftKeyCalibration);
        SoftKeyCalibration form = (SoftKeyCalibration) Guide.current();
        form.keyPressed(-6);
        form.keyPressed(-7);
        form.keyPressed(-6); // Ok
        assertEquals("-6", Guide.app.guideStore.preferenceValue(6));
        assertEquals("-7", Guide.app.guideStore.preferenceValue(7));
        assertEquals("Main Menu 44", Guide.top());
        Guide.waitFor(() -> Guide.current() == Guide.app.mainCanvas);
        assertSame(Guide.app.mainCanvas, Guide.current());
        // With preference 8 set to "4", the same unknown key leaves the canvas shown instead of
        // opening the form.
        Guide.app.guideStore.setPreference(8, "4");
        Guide.key(-10);
        Thread.sleep(300);
        assertSame(Guide.app.mainCanvas, Guide.current());
    }

    @Test
    public void job16NoticesAndErrors() throws Exception {
        // The notice's Ok returns to the screen it covered.
        Guide.command(Command2.create(35).put(Command2.KEY_MESSAGE, "Saved."));
        assertEquals("Saved.", ((MessageScreen) view()).valueLabel.getText());
        Guide.key(LEFT_SOFT);
        assertEquals("TextPage (Help)", Guide.top());
        // An unknown category code shows an error alert, and its Ok returns to the page it
        // covered.
        Guide.command(Command2.create(106).put(Command2.KEY_ID, 1101).put(Command2.KEY_CODE, 6)); // no such category
        assertTrue(view() instanceof ErrorAlert);
        Guide.key(LEFT_SOFT);
        assertEquals("TextPage (Help)", Guide.top());
    }

    @Test
    public void lastJob15BackAndQuit() throws Exception {
        // RIGHT_SOFT on the Help page left by job16 goes back to the main menu.
        Guide.key(RIGHT_SOFT);
        assertEquals("Main Menu 44", Guide.top());
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM2); // Search Venues: an lcdui form
        Guide.waitFor(() -> Guide.current() instanceof VenueNameForm);
        // Command 8 acts as the form's Back, then the test waits for the canvas to be shown again.
        Guide.command(8); // the form's Back
        assertEquals("Main Menu 44", Guide.top());
        Guide.waitFor(() -> Guide.current() == Guide.app.mainCanvas);
        assertSame(Guide.app.mainCanvas, Guide.current());
        Guide.key(Canvas.KEY_NUM0);
        Guide.key(Canvas.KEY_NUM9); // Quit
        // After Quit the emulator drops the MIDlet's context. The test polls until that happens.
        Guide.waitFor(() -> MIDletBridge.getMIDletContext(Guide.app) == null);
        assertNull(MIDletBridge.getMIDletContext(Guide.app));
    }
}
