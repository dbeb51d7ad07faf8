/*
 * Drives the phone app through its online jobs in a fixed order, and each test relies on what the
 * earlier ones left behind: the registration, the stored user id, linked mates and the current
 * screen. bobPosts simulates a second phone. It writes a request batch over HTTP in the app's
 * binary layout and returns the reply stream positioned after its leading count. bobPolls and
 * bobWrites build on it, either to see what the app's requests changed or to queue messages for
 * the app. The other helpers press soft keys, menu items and form commands through Guide, then
 * wait with idle or waitTop for the background sync and the resulting screen before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online jobs against the sync replacement; Bob is a second phone posting requests itself. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {
    /**
     * User id of the second phone. It is read from a reply in the first test and reused by later
     * tests, so the tests only work in the name order the class annotation fixes.
     */
    static int bob;

    /**
     * Writes the requests of one batch; it is called after the header and count and before the
     * closing zero byte.
     */
    interface Requests {
        void write(DataOutputStream out) throws IOException;
    }

    /** Bob's phone: one POST of n requests, as MobileSyncTask writes them; returns the reply after its count. */
    static DataInputStream bobPosts(int n, Requests requests) throws IOException {
        // Each call opens a new connection, so every batch is its own POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/servlet/Mobile").openConnection();
        c.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(c.getOutputStream());
        out.writeUTF("townpal-guide-1");
        out.writeUTF("d350000000000002/com.nokia.mid.IMEI");
        // Header of the batch: two UTF strings, four zero longs, the second phone's id and a false
        // flag, in that order.
        for (int i = 0; i < 4; i++)
            out.writeLong(0);
        out.writeInt(bob);
        out.writeBoolean(false);
        // The count comes before the requests, and callers pass the number their lambda writes.
        out.writeInt(n);
        requests.write(out);
        out.writeByte(0);
        out.close();
        DataInputStream in = new DataInputStream(c.getInputStream());
        // The reply opens with a non-negative int, which is checked and dropped so callers start
        // at the reply's first field.
        assertTrue(in.readInt() >= 0);
        return in;
    }

    /** Bob polls: "mate@venue" for each position, then the bodies of his new messages. */
    static List<String> bobPolls() throws IOException {
        // A single request of type 4. The reads below must keep the exact order and width of the
        // reply's fields, or every later value is misread.
        DataInputStream in = bobPosts(1, o -> o.writeByte(4));
        List<String> seen = new ArrayList<>();
        // One leading byte is skipped, then a count of mate positions follows.
        in.readByte();
        for (int n = in.readInt(); n > 0; n--) {
            int id = in.readInt();
            MatePosition q = new MatePosition();
            q.readPosition(in);
            // A boolean after each position is read and ignored.
            in.readBoolean();
            // For example, user 7 at venue 1101 becomes "7@1101"; test j looks for venue -1 after
            // check-out.
            seen.add(id + "@" + q.venueId);
        }
        // A byte and an int are skipped before the message count.
        in.readByte();
        in.readInt();
        for (int n = in.readInt(); n > 0; n--) {
            Message m = new Message();
            m.readFrom(in);
            // Message bodies go into the same list as the positions, so callers can search both
            // with a single contains.
            seen.add(m.body);
        }
        return seen;
    }

    /** Presses the shown form's own command with this label, as the phone does. */
    static void press(String label) throws Exception {
        Guide.press(Guide.current(), label);
    }

    /** Opens the menu and picks the item with this label. */
    static void menu(String label) {
        // The left soft key opens the menu. Each down key moves one item, and the loop stops at
        // the first item whose label matches before fire picks it.
        Guide.key(-6);
        ObjectList items = Guide.app.mainCanvas.menu.menuState.menu;
        for (int i = 0; i < items.size() && !label.equals(((Command2) items.get(i)).label); i++)
            Guide.key(-2);
        Guide.key(-5);
    }

    /** Waits until the background sync (NetworkTask) has finished, follow-up commands included. */
    static void idle() throws InterruptedException {
        // The sleep gives the sync time to start. The wait then ends only when no live thread has
        // a NetworkTask frame on its stack.
        Thread.sleep(50);
        Guide.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(NetworkTask.class.getName()))));
    }

    /**
     * Waits for both the title and the main canvas, so a form still shown over the canvas is not
     * taken for the titled screen; the assert gives a title comparison in a failure report.
     */
    static void waitTop(String title) throws InterruptedException {
        Guide.waitFor(() -> Guide.top().equals(title) && Guide.current() == Guide.app.mainCanvas);
        assertEquals(title, Guide.top());
    }

    /** Moves down a screen's links (profile) to the one with this label and opens it. */
    static void pick(String label) throws InterruptedException {
        LinkList links = ((ScrollPanel) Guide.app.screenStack.topScreen()).session;
        // At most eight moves, stopping once the current link's label matches.
        for (int i = 0; i < 8 && (links.getCurrentCommand() == null || !label.equals(links.getCurrentCommand().label)); i++) {
            Thread.sleep(100); // the phone paints the links before they can be moved to
            Guide.key(-2);
        }
        // Fails here rather than opening some other link when the label was not reached.
        assertEquals(label, links.getCurrentCommand().label);
        Guide.key(-5);
    }

    /** Moves down the mates list to this mate and opens it. */
    static void pickMate(int id) {
        MatesList mates = (MatesList) Guide.app.screenStack.topScreen();
        // Same walk as pick, but it compares the selected mate's id, again with at most eight
        // moves.
        for (int i = 0; i < 8 && mates.items.getSelected().id != id; i++)
            Guide.key(-2);
        assertEquals(id, mates.items.getSelected().id);
        Guide.key(-5);
    }

    /**
     * Uses the mates list's select by id as a test of whether that mate is listed.
     */
    static boolean listed(int id) {
        return ((MatesList) Guide.app.screenStack.topScreen()).items.select(id);
    }

    /**
     * Queues a message from the second phone addressed to the app's stored user id, with the given
     * read flag. Request type 13 is followed by the message as Message.write lays it out.
     */
    static void bobWrites(String body, boolean read) throws IOException {
        Message m = new Message();
        m.body = body;
        m.read = read;
        m.recipientIds = new int[] {Guide.app.guideStore.config.userId};
        bobPosts(1, o -> {
            o.writeByte(13);
            m.write(o);
        });
    }

    /**
     * Label of the shown form's first item; the code tests use it to tell the entry prompt from
     * the invalid-code state.
     */
    static String codeLabel() {
        return ((Form) Guide.current()).get(0).getLabel();
    }

    /**
     * Assumes the first item of the shown form is a TextField.
     */
    static void enterCode(String code) throws Exception {
        ((TextField) ((Form) Guide.current()).get(0)).setString(code);
        press("Ok");
    }

    /**
     * Waits for the form first, since it appears only after a preceding dialog or sync.
     */
    static void register(String email) throws Exception {
        Guide.waitFor(() -> Guide.current() instanceof RegistrationForm);
        RegistrationForm form = (RegistrationForm) Guide.current();
        form.firstNameField.setString("Ann");
        form.lastNameField.setString("Lee");
        form.emailField.setString(email);
        press("Continue");
    }

    /**
     * Starts the app, then registers the second phone and stores its id. Next it skips
     * registration, is asked to register on going home, and registers but declines to connect.
     * Declining must leave the sync queue empty and the user id at zero.
     */
    @Test
    public void a_goingOnlineUnregisteredAsksToRegisterAndNoClearsTheQueue() throws Exception {
        Guide.start();
        // Request type 12 carries two names, a count of 1 and one email; the int after the reply's
        // first byte becomes the second phone's id.
        DataInputStream in = bobPosts(1, o -> {
            o.writeByte(12);
            o.writeUTF("Bob");
            o.writeUTF("Ray");
            o.writeInt(1);
            o.writeUTF("bob@example.org");
        });
        in.readByte();
        bob = in.readInt();
        Guide.key(-6); // accept the terms
        Guide.waitFor(() -> Guide.current() instanceof RegistrationForm);
        press("Skip");
        waitTop("Message");
        Guide.key(-6); // Ok
        Guide.key(-5); // the front page goes on to the welcome page
        Guide.key(-6); // Ok: home, asking to log in
        waitTop("Dialog");
        assertTrue(Guide.shownText().startsWith("Sorry, you need to register"));
        Guide.key(-6); // Yes: register
        register("ann@example.org");
        waitTop("Dialog"); // Connect now?
        Guide.key(-7); // No
        assertEquals(0, Guide.app.syncService.requests.size());
        assertEquals(0, Guide.app.guideStore.config.userId);
        // Declining to connect goes back to the registration form.
        Guide.waitFor(() -> Guide.current() instanceof RegistrationForm);
        assertTrue(Guide.current() instanceof RegistrationForm);
    }

    /**
     * Continues on the form left by test a. First an email the client rejects, then the email the
     * second phone took in test a, each showing its own message.
     */
    @Test
    public void b_invalidOrTakenEmailShowsTheClientsMessage() throws Exception {
        register("ann@");
        waitTop("Dialog");
        Guide.key(-6); // Yes: connect
        waitTop("Message");
        assertTrue(Guide.shownText().startsWith("The email address you"));
        Guide.key(-6); // Ok
        register("bob@example.org");
        waitTop("Message");
        assertTrue(Guide.shownText().startsWith("The email specifed is"));
        Guide.key(-6);
    }

    /**
     * A valid email gives the stored user id a positive value, and the Ok leads to the intro page.
     */
    @Test
    public void c_registerStoresTheUserId() throws Exception {
        register("ann@example.org");
        waitTop("Message");
        assertTrue(Guide.shownText().startsWith("Thanks for"));
        assertTrue(Guide.app.guideStore.config.userId > 0);
        Guide.key(-6); // Ok
        assertEquals("Intro Page", Guide.top());
    }

    /**
     * Tries each authentication entry from the intro page in turn: over the air, by SMS and by
     * code. None succeeds, and the stored credentials stay unverified.
     */
    @Test
    public void d_guideAuthenticationIsRefused() throws Exception {
        Guide.key(-5); // Authenticate OTA
        Guide.waitFor(() -> Guide.current() instanceof AuthCodeForm);
        assertEquals("Code is invalid!", codeLabel());
        press("Back");
        waitTop("Intro Page");
        List<String> shown = new Vector<>();
        // Records the text of emulator messages so the SMS link can be checked; it must end with
        // the app's id, the user id and the URL-encoded email.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> shown.add(text));
        Guide.key(-2);
        Guide.key(-5); // Authenticate by SMS
        Guide.waitFor(() -> Guide.current() instanceof AuthCodeForm);
        assertTrue(shown.get(0).endsWith("sms:+447700900123?body=AUTH%20townpal-guide-1%20"
                + Guide.app.guideStore.config.userId + "%20ann%40example.org"));
        press("Back");
        waitTop("Intro Page");
        Guide.key(-2);
        Guide.key(-5); // Enter Code
        Guide.waitFor(() -> Guide.current() instanceof AuthCodeForm);
        assertEquals("Enter Code:", codeLabel());
        // A wrong code keeps the form open and turns its label into the invalid message.
        enterCode("1234");
        Guide.waitFor(() -> "Code is invalid!".equals(codeLabel()));
        assertEquals("Code is invalid!", codeLabel());
        assertFalse(Guide.app.guideStore.verifyStoredCredentials());
        press("Back");
        waitTop("Intro Page");
    }

    /**
     * The second phone first sends request 2 with 1141, as test i does with 1142. The app then
     * requests a code, the second phone submits it and fetches its own code through request 15.
     * The app enters that code, which adds the second phone as a mate and opens its profile.
     */
    @Test
    public void e_linkUpByCode() throws Exception {
        bobPosts(1, o -> {
            o.writeByte(2);
            o.writeInt(1141);
        });
        Guide.key(Canvas.KEY_POUND); // home
        Guide.key(Canvas.KEY_STAR); // mates list, refreshed
        idle();
        assertEquals("MatesListfalse", Guide.top());
        menu("Link Up");
        menu("Request Code");
        // The code text appears only once the sync reply arrives, so it is waited for.
        Guide.waitFor(() -> ((TextPrompt) Guide.app.screenStack.topScreen()).codeText != null);
        String code = ((TextPrompt) Guide.app.screenStack.topScreen()).codeText.getText();
        bobPosts(1, o -> {
            o.writeByte(16);
            o.writeUTF(code);
        });
        DataInputStream in = bobPosts(1, o -> o.writeByte(15));
        in.readByte();
        String bobsCode = in.readUTF();
        menu("Enter Code");
        Guide.waitFor(() -> Guide.current() instanceof AuthCodeForm);
        enterCode(bobsCode);
        waitTop("Message");
        assertTrue(Guide.shownText().startsWith("Bob Ray has been added"));
        Guide.key(-6);
        assertEquals("Profile " + bob, Guide.top());
    }

    /**
     * A code the server does not hold shows the expired-invitation message and returns to the
     * prompt.
     */
    @Test
    public void f_unknownCodeShowsTheExpiredMessage() throws Exception {
        menu("Mates List");
        waitTop("MatesListfalse");
        menu("Link Up");
        menu("Enter Code");
        Guide.waitFor(() -> Guide.current() instanceof AuthCodeForm);
        enterCode("1");
        waitTop("Message");
        assertTrue(Guide.shownText().startsWith("Perhaps the invitation"));
        Guide.key(-6);
        waitTop("TextPrompt");
    }

    /**
     * Mate 22 is listed only under All Cities. Blocking the linked mate sets its stored online
     * flag, and unblocking clears it.
     */
    @Test
    public void g_matesListAndBlocking() throws Exception {
        Guide.key(Canvas.KEY_STAR);
        idle();
        assertTrue(listed(bob));
        assertFalse(listed(22));
        menu("All Cities");
        idle();
        assertTrue(listed(22));
        menu("This City");
        idle();
        assertFalse(listed(22));
        pickMate(bob);
        assertEquals("Profile " + bob, Guide.top());
        pick("Block User");
        idle();
        assertTrue(Guide.shownText().startsWith("Bob Ray has been"));
        assertTrue(Guide.app.guideStore.findMate(bob).online);
        Guide.key(-6);
        pick("Unblock User");
        idle();
        assertFalse(Guide.app.guideStore.findMate(bob).online);
    }

    /**
     * Mate 21 is in the list, but blocking it brings a message that the user could not be found.
     */
    @Test
    public void h_blockingAMateTheServerDoesNotKnowShowsItsMessage() throws Exception {
        Guide.key(Canvas.KEY_STAR);
        idle();
        pickMate(21);
        pick("Block User");
        waitTop("Message");
        assertTrue(Guide.shownText().startsWith("Sorry, this user could"));
        Guide.key(-6);
    }

    /**
     * Request 2 with 1142 from the second phone makes the next mates refresh show a Check-in alert
     * naming that mate.
     */
    @Test
    public void i_mateCheckInShowsTheAlert() throws Exception {
        bobPosts(1, o -> {
            o.writeByte(2);
            o.writeInt(1142);
        });
        Guide.key(Canvas.KEY_STAR);
        idle();
        assertEquals("Check-in", Guide.top());
        assertTrue(Guide.shownText().startsWith("Bob Ray"));
        Guide.key(-6);
    }

    @Test
    public void j_checkInAndOutAtAVenue() throws Exception {
        int ann = Guide.app.guideStore.config.userId;
        // Command 106 with id 1101 and code 0 opens that venue before each menu action.
        Guide.command(Command2.create(106).put(Command2.KEY_ID, 1101).put(Command2.KEY_CODE, 0));
        menu("Check-in");
        idle();
        assertTrue(Guide.shownText().startsWith("You are now checked in"));
        // bobPolls sees the app's user at 1101 after check-in and at -1 after check-out.
        assertTrue(bobPolls().contains(ann + "@1101"));
        Guide.key(-6);
        Guide.command(Command2.create(106).put(Command2.KEY_ID, 1101).put(Command2.KEY_CODE, 0));
        menu("Check-out");
        idle();
        assertTrue(Guide.shownText().startsWith("You have been checked out"));
        assertTrue(bobPolls().contains(ann + "@-1"));
        Guide.key(-6);
    }

    /**
     * Sends a venue to the linked mate with a text. The list opens in its selecting mode, titled
     * with true, and the text then appears among the second phone's new messages.
     */
    @Test
    public void k_sendAVenueToAFriend() throws Exception {
        Guide.command(Command2.create(106).put(Command2.KEY_ID, 1101).put(Command2.KEY_CODE, 0));
        menu("Send to a Friend");
        assertEquals("MatesListtrue", Guide.top());
        pickMate(bob);
        Guide.waitFor(() -> Guide.current() instanceof TextBox);
        ((TextBox) Guide.current()).setString("Dinner here?");
        press("Continue");
        waitTop("Message"); // the preview's hint
        Guide.key(-6);
        assertEquals("MessagePreview", Guide.top());
        Guide.key(-6); // Send
        idle();
        assertTrue(Guide.shownText().startsWith("Message sent."));
        assertTrue(bobPolls().contains("Dinner here?"));
        Guide.key(-6);
    }

    /**
     * Two messages arrive one after another, and the view shows the newest. Deleting it removes it
     * from the store. The first message stays unread until the old messages are viewed from the
     * list.
     */
    @Test
    public void l_inboxReadDeleteAndOldMessages() throws Exception {
        bobWrites("First", false);
        menu("Refresh");
        idle();
        MessageView first = (MessageView) Guide.app.screenStack.topScreen();
        assertEquals("First", first.message.body);
        bobWrites("Second", false);
        Guide.key(Canvas.KEY_STAR);
        idle();
        MessageView second = (MessageView) Guide.app.screenStack.topScreen();
        // The second view shows the message holding the store's latest id.
        assertEquals(second.message.id, Guide.app.guideStore.latestMessageId());
        menu("Delete");
        idle();
        assertEquals("Message deleted", Guide.shownText());
        assertEquals(null, Guide.app.guideStore.findMessage(second.message.id));
        Guide.key(-6);
        assertEquals("MessageList", Guide.top());
        assertFalse(Guide.app.guideStore.findMessage(first.message.id).read);
        Guide.key(-2);
        Guide.key(-5); // view old messages
        idle();
        assertEquals("MessageList", Guide.top());
        assertTrue(Guide.app.guideStore.findMessage(first.message.id).read);
    }

    /**
     * Of two new messages, one already marked read, the view opens the unread one.
     */
    @Test
    public void m_theOneUnreadMessageOfABatchIsOpened() throws Exception {
        bobWrites("Unread", false);
        bobWrites("Seen", true);
        Guide.key(Canvas.KEY_STAR);
        idle();
        assertEquals("Unread", ((MessageView) Guide.app.screenStack.topScreen()).message.body);
    }

    /**
     * A mate with status 4 and a name must not have the name in its description.
     */
    @Test
    public void n_hiddenMateLoggedInIsNotNamed() {
        Mate mate = new Mate();
        mate.name = "Bob Ray";
        mate.status = 4;
        assertFalse(mate.describe(null, new CalendarDate()).contains("Bob Ray"));
    }
}
