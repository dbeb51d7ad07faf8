/*
 * Runs a city-guide MIDlet in which nearly every user action arrives as a Command2 and is routed
 * by its integer code through handleCommand. Canvas screens (Component objects) are pushed onto
 * screenStack and drawn on the single mainCanvas through pushScreen and showScreen. Native LCDUI
 * forms are opened by switchScreen, which pushes a DummyScreen placeholder and clears mainVisible
 * so the next canvas screen puts mainCanvas back. Network work follows one pattern: sendRequest
 * with a request code, an optional enqueue of a follow-up command, then start on syncService. The
 * fields savedScreenKey and restoring let an editing detour pop back to the screen that began it,
 * while reviewDraft, messageDraft, matesList and venueList carry state between commands.
 */
package net.weldator.app;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.TextPrompt;
import unnamed.MapSearchForm;
import unnamed.MainCanvas;
import unnamed.MessageView;
import unnamed.Message;
import unnamed.VenueScreen;
import unnamed.ProfileScreen;
import unnamed.ScreenStack;
import unnamed.MessageListView;
import unnamed.SplashCanvas;
import unnamed.ComposeTextBox;
import unnamed.PageText;
import unnamed.Command2;
import unnamed.AuthCodeForm;
import unnamed.CountryCodes;
import unnamed.EventDetailView;
import unnamed.VenueList;
import unnamed.AudioPlayer;
import unnamed.DummyScreen;
import unnamed.MainMenu;
import unnamed.Mate;
import unnamed.MapTile;
import unnamed.MessageScreen;
import unnamed.BlankScreen;
import unnamed.RatingsScreen;
import unnamed.CityMenu;
import unnamed.CategoryToggle;
import unnamed.ErrorAlert;
import unnamed.RegistrationDetails;
import unnamed.CalendarDayView;
import unnamed.Rect;
import unnamed.CalendarView;
import unnamed.RegistrationForm;
import unnamed.SplashScreen;
import unnamed.Component;
import unnamed.ReviewEntry;
import unnamed.AddVenueForm;
import unnamed.SmsTask;
import unnamed.SearchResultsList;
import unnamed.VenueGuide;
import unnamed.BaseItem;
import unnamed.VenueNameForm;
import unnamed.ListModel;
import unnamed.VenueSummaryForm;
import unnamed.ConfirmDialog;
import unnamed.SoftKeyCalibration;
import unnamed.AudioList;
import unnamed.TextPage;
import unnamed.MenuState;
import unnamed.MatesList;
import unnamed.CalendarDate;
import unnamed.CheckInDialog;
import unnamed.Util;
import unnamed.CalendarEvent;
import unnamed.Venue;
import unnamed.TextUtil;
import unnamed.MetroMapView;
import unnamed.SyncRequest;
import unnamed.IntroPage;
import unnamed.MobileSyncTask;

public class weldator extends MIDlet {
    /**
     * Assigned in startApp and used to switch between mainCanvas and native forms or alerts.
     */
    public Display display;
    /**
     * Created in initGuide from the guide's configured server URL; destroyApp starts it when
     * requests are still queued.
     */
    public MobileSyncTask syncService;
    public VenueGuide guideStore;
    /**
     * Replaced by a new instance on every showStartScreen call; every Component screen is drawn on
     * it.
     */
    public MainCanvas mainCanvas;
    /**
     * True while mainCanvas is the current displayable; switchScreen, the auth and map forms and
     * showRequiredAlert clear it, and showScreen uses it to call setCurrent only when the canvas
     * is hidden.
     */
    public boolean mainVisible = true;
    public ScreenStack screenStack;

    // CITY MENU
    public boolean[] categoryEnabled;

    // REVIEW AND SEARCH
    public ReviewEntry reviewDraft;
    /**
     * Built by startMessage, given recipients by composeMessage and previewed by command 55.
     */
    public Message messageDraft;
    public RegistrationDetails preferences;

    /**
     * Cached mates screen; commands 13 and 14 set it to null so the next showMates rebuilds it
     * from the store.
     */
    public MatesList matesList;
    public int volume = 50;
    /**
     * Shared list model reassigned by showItemList, showDayEvents and showEvent, and read by
     * showVenue, command 66's profile view and command 85's result list.
     */
    public ListModel venueList;

    public int pendingCode = -1;

    /**
     * Set once initGuide has run, so a later startApp only rebuilds the start screen and keeps the
     * existing store and stack.
     */
    public boolean started = false;

    /**
     * Copied from each command's KEY_MESSAGE; the next pushScreen shows it on top of the pushed
     * screen and then clears it.
     */
    private String pendingMessage = null;
    /**
     * Title of the screen to return to after a detour; pushScreen (while restoring) and command 9
     * pop the stack back to it.
     */
    private String savedScreenKey = null;
    /**
     * Set by command 60 so that the next pushScreen first pops back to savedScreenKey.
     */
    public boolean restoring = false;
    /**
     * Stays -1 until a search starts: 1 for the review venue-name search from commands 50 and 51,
     * 2 for command 91; command 90 picks request 18 or 17 by it.
     */
    public int searchMode = -1;

    /**
     * Date that venueList was last loaded for by the calendar views; showEvent reloads the list
     * when the requested date differs.
     */
    public CalendarDate eventsDate;

    /**
     * Any exception from Util.initDisplay is only printed, so building the MIDlet never fails
     * here.
     */
    public weldator() {
        try {
            System.out.println("Initialising the GMap utility library...");
            Util.initDisplay(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The splash canvas is made current first so something is visible while the guide store loads
     * or the start screen is rebuilt.
     */
    public void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);
        Canvas splash = new SplashCanvas();
        display.setCurrent(splash);
        splash.repaint();
        if (!started)
            initGuide();
        else
            showStartScreen();
    }

    public void pauseApp() {
    }

    /**
     * Starts the sync task when requests are still queued, so pending work gets a chance to run
     * before the MIDlet exits.
     */
    public void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        if (syncService.requests.size() > 0)
            syncService.start();
    }

    /**
     * Creates the store, stack and sync task in this order because MobileSyncTask needs
     * guideStore.config.
     */
    private void initGuide() {
        guideStore = new VenueGuide();
        screenStack = new ScreenStack();
        // PREPARE THE CITY MENU
        categoryEnabled = new boolean[10];
        for (int i = 0; i < categoryEnabled.length; i++) {
            // Enables six of the ten categories, indices 0, 1, 2, 3, 7 and 8; indices 4, 5, 6 and
            // 9 start disabled.
            if (i == 7 || i == 3 || i == 8 || i == 0 || i == 2 || i == 1)
                categoryEnabled[i] = true;
            else
                categoryEnabled[i] = false;
        }
        syncService = new MobileSyncTask(guideStore.config.serverUrl, this);

        // Set before showStartScreen so that a resume through startApp skips this setup.
        started = true;
        showStartScreen();
    }

    /**
     * Picks the first screen in a fixed order: terms page when no registered user, a blank screen
     * plus the registration form when userId is 0 or less, a splash summary when stored
     * credentials verify, otherwise the intro page.
     */
    private void showStartScreen() {
        // A new canvas each time, so earlier canvas state is dropped, while screenStack keeps its
        // entries.
        mainCanvas = new MainCanvas(this);
        mainCanvas.reset();
        display.setCurrent(mainCanvas);
        System.out.println("terms agreed=" + guideStore.hasRegisteredUser());
        if (!guideStore.hasRegisteredUser()) {
            pushScreen(new TextPage(1, "Terms & Conditions", null, "Thank you for downloading a city-guide from Townpal. Clicking on the 'Yes' button below indicates you accept these Terms & Conditions.\n \nThe full terms are available at www.townpal.example.\n \nThe data provided by Townpal is being updated on the Townpal servers continuously.\n \nTherefore the information provided in this version may be out of date or inaccurate.\n \nTownpal assumes no liability whatsoever for any damage of any kind that may be caused by use of the Townpal product.\n \nDo you accept these Terms & Conditions?", 12));
        } else if (guideStore.config.userId <= 0) {
            // guide is awaiting authcode
            pushScreen(new BlankScreen(12));
            // Opens RegistrationForm and pushes DummyScreen(5) above the BlankScreen so the stack
            // records the native form.
            switchScreen(5, true);
        } else if (guideStore.verifyStoredCredentials()) {
            // guide is in a ready state
            pushScreen(new SplashScreen(guideStore.categoryNames(),
                    guideStore.config.displayName, guideStore.config.email,
                    guideStore.getSoftKeyCode(false)));

        } else {
            pushScreen(new IntroPage());
        }

    }

    /**
     * Returns null when either the store or its current category is missing.
     */
    public String getGuideName() {
        if (guideStore != null && guideStore.category != null)
            return guideStore.category.guideName;
        return null;
    }

    /**
     * The alert text is the throwable's message, which may be null.
     */
    public void showError(Throwable ex) {
        ex.printStackTrace();
        showAlert(ex.getMessage());
    }

    public void showAlert(String msg) {
        // The screen below is taken with peek(false) before the alert is pushed, so the alert can
        // refer back to it.
        pushScreen(new ErrorAlert(null, msg, screenStack.peek(false)));
    }

    /**
     * Pushes and shows a screen; when restoring, first pops back to the saved title so the new
     * screen replaces the detour instead of stacking on it.
     */
    public void pushScreen(Component scr) {
        if (restoring) {
            // go back to the saved screen before showing the new one
            if (savedScreenKey != null) {
                screenStack.popTo(savedScreenKey);
                savedScreenKey = null;
            }
            // Cleared even when no key was saved, so the restore applies to one push only.
            restoring = false;
        }

        screenStack.push(scr);
        showScreen(scr);
        // A queued message is pushed above the new screen, so the user sees it first and dismisses
        // it to reach the screen; it is then cleared to show once.
        if (pendingMessage != null) {
            MessageScreen alert = new MessageScreen(null, pendingMessage, screenStack
                    .peek(false));
            screenStack.push(alert);
            showScreen(alert);
            pendingMessage = null;
        }
    }

    /**
     * Rebuilds the screen's MenuState on every display from the metro map title, whether audio
     * clips exist and whether more than one category exists, then hands it to the canvas without
     * touching the stack.
     */
    public void showScreen(Component scr) {
        //setup menu
        String city = null;
        if (guideStore.category != null && guideStore.category.metroMap != null)
            city = guideStore.category.metroMap.title;
        scr.setState(new MenuState(scr.getTitle(), city, guideStore
                .hasAudioClips(), guideStore.categories.size() > 1));
        mainCanvas.setScreen(scr);
        // Only brings the canvas back when a native form or alert had replaced it.
        if (!mainVisible) {
            display.setCurrent(mainCanvas);
            mainVisible = true;
        }
        mainCanvas.repaint();
    }

    /**
     * Dispatches a command by code; every case returns except 50 and 51, which break to the review
     * code after the switch, and any exception inside is reported through showError.
     */
    public void handleCommand(Command2 cmd) {
        if (cmd.closeFirst)
            mainCanvas.menu.setExpanded(false);
        // Overwritten by every command, null included, so a message only survives until this
        // command's next pushScreen.
        pendingMessage = (String) cmd.getObject(Command2.KEY_MESSAGE);
        // A command flagged as prompt shows a confirmation dialog instead of running.
        if (cmd.prompt) {
            showConfirmPrompt(cmd);
            return;
        }

        try {
            switch (cmd.code) {
                // Terms accepted: the store marks the guide registered and the start screen is
                // chosen again.
                case 1:
                    guideStore.setRegistered();
                    showStartScreen();
                    return;
                // Connect accepted: restores the screen below the dialog, queues request 4 and,
                // when confirmed, also opens the mates list and enqueues command 41.
                case 2:
                    restoreScreen();
                    if (cmd.isConfirmed())
                        showMates(cmd, false);
                    syncService.running = true;
                    syncService.sendRequest((byte) 4, null);
                    if (cmd.isConfirmed())
                        syncService.enqueue(Command2.create(41));
                    syncService.start();
                    return;
                // Connect declined: stops the sync task and drops both its request list and
                // follow-up queue.
                case 3:
                    syncService.running = false;
                    syncService.requests.clear();
                    syncService.queue.clear();
                    restoreScreen();
                    return;
                // Shows the auth-code form with the given text and records it on the stack as
                // DummyScreen(3).
                case 4:
                    display.setCurrent(new AuthCodeForm(
                            3, (String) cmd
                                    .getObject(Command2.KEY_TEXT), this));
                    screenStack.push(new DummyScreen(3));
                    mainVisible = false;
                    return;
                case 5:
                    authenticateGuide((String) cmd.getObject(Command2.KEY_TEXT));
                    return;
                // Asks the server for another code; follow-up command 5 passes the result on to
                // authenticateGuide.
                case 6:
                    // user requested another auth code
                    syncService.showProgress = true;
                    syncService.sendRequest((byte) 1, null);
                    syncService.enqueue(Command2.create(5));
                    syncService.start();
                    return;
                // Sends an SMS with the guide config; command 5 is handed to the SMS task as its
                // follow-up.
                case 7:
                    SmsTask sms = new SmsTask(this, guideStore.config,
                            Command2.create(5));
                    sms.send();
                    return;
                case 8:
                    restoreScreen();
                    return;
                // Pops back to the saved screen, pushes it again and shows it; with no saved key
                // it falls back to the start screen.
                case 9:
                    // return to where you were before editing
                    if (savedScreenKey != null) {
                        restoring = false;
                        showScreen(screenStack.push(screenStack.popTo(savedScreenKey)));
                        savedScreenKey = null;
                        return;
                    }
                    showStartScreen();
                    return;
                case 10:
                    if (cmd.getInt(Command2.KEY_TYPE) == 2)
                        platformRequest("http://" + cmd.getObject(Command2.KEY_TEXT));
                    else
                        callPhone((String) cmd.getObject(Command2.KEY_TEXT));
                    return;
                case 11:
                    syncService.cancel();
                    return;
                // Codes 12, 17 and 105 all go through toggleCategory, which reads cmd.code to tell
                // them apart.
                case 12:
                case 17:
                case 105:
                    toggleCategory(cmd);
                    return;
                // The message is cleared here because it travels on follow-up command 45 instead,
                // which pushes a MessageScreen with it; needs a registered user.
                case 13:
                    pendingMessage = null;
                    if (!requireRegistration())
                        return;
                    syncService.showProgress = false;
                    syncService.sendRequest((byte) 2, cmd);
                    syncService.enqueue(Command2
                            .create(45)
                            .put(Command2.KEY_MESSAGE,
                                    cmd.getObject(Command2.KEY_MESSAGE)));
                    syncService.start();
                    // Dropping the cached list makes the next showMates rebuild it with the
                    // changed data.
                    matesList = null;
                    return;
                // Same as 13 but with request 3 and no registration check.
                case 14:
                    pendingMessage = null;
                    syncService.showProgress = false;
                    syncService.sendRequest((byte) 3, cmd);
                    syncService.enqueue(Command2.create(
                            45).put(
                            Command2.KEY_MESSAGE,
                            cmd.getObject(Command2.KEY_MESSAGE)));
                    syncService.start();
                    matesList = null;
                    return;
                // Does nothing once the store's retry count is used up; otherwise saves the
                // current title as the return point before the calibration canvas takes over.
                case 15:
                    if (!guideStore.isUnderRetryCount())
                        return;
                    savedScreenKey = screenStack.topScreen().getTitle();
                    display.setCurrent(new SoftKeyCalibration(this));
                    mainVisible = false;
                    return;
                case 16:
                    pushScreen(new MessageScreen(null, (String) cmd
                            .getObject(Command2.KEY_TEXT), screenStack
                            .peek(false)));
                    return;
                // Empties the whole stack first, so back navigation cannot reach screens of the
                // city being left.
                case 18:
                    screenStack.screens.removeAllElements();
                    pushScreen(new CityMenu(guideStore.cityMenuItems()));
                    return;
                // Switches city, resets the canvas and re-enters the dispatcher with a fresh
                // command 40 that carries none of this command's data.
                case 20:
                    guideStore.switchCity(cmd.getInt(Command2.KEY_INDEX));
                    mainCanvas.reset();
                    handleCommand(Command2.create(40));
                    return;
                case 21:
                    syncService.showProgress = false;
                    syncService.sendRequest((byte) 4, cmd);
                    syncService.start();
                    return;
                case 23:
                    showStartScreen();
                    return;
                case 24:
                    showCalendar(cmd);
                    return;
                case 25:
                    showEvent(cmd);
                    return;
                case 26:
                    showDayEvents(cmd);
                    return;
                case 30:
                    notifyDestroyed();
                    return;
                // Runs in two passes: unconfirmed, it pushes a dialog whose Yes re-sends 31 with
                // KEY_FLAG 1 chained to this command and whose No is 8; confirmed, it removes the
                // dialog and opens the map search form.
                case 31: {
                    if (!cmd.isConfirmed()) {
                        Command2 ok = Command2.create(31, "Yes").put(
                                Command2.KEY_FLAG, 1);
                        ok.chain(cmd);
                        Command2 cancel = Command2.create(8,
                                "No");
                        pushScreen(new ConfirmDialog(
                                null,
                                "Please be aware that access to Google Maps may result in network charges, dependent on the terms of your contract.\n"
                                        + "Do you want to continue?", screenStack
                                .peek(false), ok, cancel));
                        return;
                    }
                    if (cmd.isConfirmed())
                        restoreScreen();
                    MapSearchForm mapForm = new MapSearchForm(this);
                    mapForm.setQuery((String) cmd.getObject(Command2.KEY_MAP_ADDRESS),
                            (String) cmd.getObject(Command2.KEY_MAP_DESCRIPTION),
                            (String) cmd.getObject(Command2.KEY_TEXT));
                    display.setCurrent(mapForm);
                    mainVisible = false;
                    // The placeholder DummyScreen(8) marks the stack while the native map form is
                    // current.
                    screenStack.push(new DummyScreen(8));
                    return;
                }
                case 35:
                    showHelpPage(cmd);
                    return;
                // Main menu landing screen; an expired guide gets a message whose only command,
                // 30, exits the MIDlet.
                case 40:
                    // initial landing screen
                    pushScreen(new MainMenu(guideStore.items, guideStore.category.countryId));
                    mainCanvas.menu.dirty = true;

                    if (new CalendarDate().isExpired(guideStore.getExpiryDate())) {
                        pushScreen(new MessageScreen("Expired Guide",
                                "It has now been 30 days since you installed Townpal and have not registered. \n"
                                        + "We'd like to get to know you, so if you're having trouble registering OTA, please come to townpal.example and download a new guide. \n"
                                        + "See you soon!", Command2
                                .create(30, "Ok"),
                                screenStack.peek(false)));
                        return;
                    }
                    // userId of 0 passes this test, and askConnect then turns the prompt into the
                    // registration dialog because it checks userId of 0 or less.
                    if (guideStore.config.userId >= 0 && cmd.isConfirmed()
                            && !syncService.running) {
                        String prompt = "Do you want to log in " +
                                "to see what your friends are up to?";
                        askConnect(prompt, true);
                    }
                    return;
                case 41:
                    if (!requireRegistration())
                        return;
                    showMates(cmd, false);
                    return;
                case 43:
                    mainCanvas.closeMenu();
                    mainCanvas.repaint();
                    return;
                case 44:
                    mainCanvas.openMenu();
                    mainCanvas.repaint();
                    return;
                // Follow-up used after requests to show the message they carry.
                case 45:
                    pushScreen(new MessageScreen(null, (String) cmd
                            .getObject(Command2.KEY_MESSAGE), screenStack
                            .peek(false)));
                    return;
                // Previews the draft review as a venue screen built from the draft's description.
                case 47:
                    pushScreen(new VenueScreen(reviewDraft.venue, false, null, false,
                            reviewDraft.describe()));
                    return;
                case 49:
                    switchScreen(6, true);
                    return;
                // Continue a review: handled after the switch.
                case 50:
                    break;
                // Discards the draft first, so the code after the switch starts a new review.
                case 51:
                    reviewDraft = null;
                    break;
                // Fetches messages with request 10; follow-up 54 lists them.
                case 52:
                    syncService.showProgress = false;
                    syncService.sendRequest((byte) 10, null);
                    syncService.enqueue(Command2.create(54));
                    syncService.start();
                    return;
                // Deletes the message locally first, then sends request 11 with follow-up 54
                // carrying "Message deleted".
                case 53:
                    restoreScreen();
                    guideStore.deleteMessage(cmd.getInt(Command2.KEY_INDEX));
                    syncService.sendRequest((byte) 11, cmd);
                    syncService.enqueue(Command2.create(54).put(
                            Command2.KEY_MESSAGE, "Message deleted"));
                    syncService.start();
                    return;
                case 54:
                    pushScreen(new MessageListView(guideStore.listMessages()));
                    return;
                // Previews the draft message with the user's own mate record as sender.
                case 55:
                    pushScreen(new MessageView(messageDraft, guideStore
                            .findMate(guideStore.config.userId), messageDraft.recipientNames));
                    return;
                case 56: {
                    Message msg = guideStore.findMessage(cmd.getInt(Command2.KEY_INDEX));
                    pushScreen(new MessageView(msg, guideStore.findMate(
                            msg.senderId), null));
                    return;
                }
                // The reply draft has kind 0 and no venue; its single recipient is the original
                // sender.
                case 57: {
                    // reply to the sender of a message
                    Message msg = guideStore.findMessage(cmd.getInt(Command2.KEY_INDEX));
                    savedScreenKey = screenStack.topScreen().getTitle();
                    startMessage(0, -1, -1);
                    composeMessage(new int[]{msg.senderId}, msg.senderName);
                    return;
                }
                // Sends the draft with request 13; restoring is set so the push of follow-up 41
                // pops back to the title saved by composeMessage.
                case 60:
                    // send message command
                    syncService.showProgress = true;
                    syncService.sendRequest((byte) 13, null);
                    syncService.enqueue(Command2.create(
                            41).put(Command2.KEY_MESSAGE,
                            "Message sent."));
                    syncService.start();
                    this.restoring = true;
                    return;
                // Starts a plain kind-0 message and opens the mates list in picking mode.
                case 61:
                    startMessage(0, -1, -1);
                    showMates(cmd, true);
                    return;
                // Starts a kind-2 message about the venue in KEY_INDEX and category KEY_CODE;
                // needs a registered user.
                case 62:
                    if (!requireRegistration())
                        return;
                    startMessage(2, cmd.getInt(Command2.KEY_INDEX), cmd
                            .getInt(Command2.KEY_CODE));
                    showMates(cmd, true);
                    return;
                // Expects the top screen to be a MatesList; flips showAll, rebuilds the cache and
                // shows it again with the old screen's pending command and option 0 state.
                case 63: {
                    MatesList shown = (MatesList) screenStack.topScreen();
                    ensureMatesList(!guideStore.showAll);
                    showMates(shown.getPendingCommand(), shown.isOptionEnabled(0));
                    return;
                }
                // A KEY_CODE of -1 keeps the current draft; otherwise a new draft of that kind is
                // started before the recipient is set.
                case 64: {
                    if (cmd.getInt(Command2.KEY_CODE) != -1)
                        startMessage(cmd.getInt(Command2.KEY_CODE), -1, -1);
                    int id = cmd.getInt(Command2.KEY_INDEX);
                    composeMessage(new int[]{id}, guideStore.findMate(id)
                            .getDisplayName());
                    return;
                }
                case 65:
                    showMateCheckIn(cmd.getInt(Command2.KEY_INDEX));
                    return;
                // The profile gets the mates list only when the id can be selected in it;
                // otherwise it gets null.
                case 66: {
                    int id = cmd.getInt(Command2.KEY_INDEX);
                    ListModel list = null;
                    if (matesList != null && matesList.items.select(id))
                        list = matesList.items;
                    pushScreen(new ProfileScreen(list, guideStore.findMate(id)));
                    return;
                }
                case 67:
                    showWelcome();
                    return;
                // Falls through to 70 with the draft cleared, so no prompt is shown and a new
                // draft is built.
                case 71:
                    reviewDraft = null;
                // An existing draft asks before being abandoned unless the command is already
                // confirmed.
                case 70:
                    if (reviewDraft != null && !cmd.isConfirmed()) {
                        // check user wants to abandon data
                        showConfirmPrompt(cmd);
                        return;
                    }

                    if (reviewDraft == null)
                        reviewDraft = new ReviewEntry(guideStore.config.userId,
                                guideStore.config.cityId, guideStore.loadVenue(cmd
                                .getInt(Command2.KEY_INDEX), cmd.getInt(Command2.KEY_CODE)));
                    // An earlier return point is kept, so a nested detour still returns to where
                    // the first one began.
                    if (savedScreenKey == null)
                        savedScreenKey = screenStack.topScreen().getTitle();
                    pushScreen(new RatingsScreen(reviewDraft));
                    return;
                case 72:
                    switchScreen(5, true);
                    return;
                // Request 12 with follow-up 23, which rebuilds the start screen.
                case 73:
                    syncService.showProgress = true;
                    syncService.sendRequest((byte) 12, cmd);
                    syncService.enqueue(Command2.create(23));
                    syncService.start();
                    return;
                case 74:
                    pushScreen(new SplashScreen(guideStore.categoryNames(),
                            guideStore.config.displayName,
                            guideStore.config.email, guideStore
                            .getSoftKeyCode(false)));
                    return;
                case 75:
                    // KEY_DATA may be null, in which case refreshRegion falls back to the view
                    // bounds.
                    refreshRegion((Rect) cmd.getObject(Command2.KEY_DATA));
                    return;
                // Sends request 14; for categories 1 and 2 the mates list is shown again before
                // the task starts.
                case 77: {
                    syncService.showProgress = true;
                    syncService.sendRequest((byte) 14, cmd);
                    // refresh the list again
                    int category = cmd.getInt(Command2.KEY_CODE);
                    if (category == 2 || category == 1)
                        showMates(cmd, false);
                    syncService.start();
                    return;
                }
                // Uses a default invitation text when none is given.
                case 78: {
                    String prompt = (String) cmd.getObject(Command2.KEY_TEXT);
                    if (prompt == null)
                        prompt = "Want to link up with another Townpal user on the road? Just request a code from Townpal and have THEM enter it in THEIR guide. It's that simple!";
                    pushScreen(new TextPrompt(prompt, (String) cmd.getObject(Command2.KEY_INDEX)));
                    return;
                }
                case 80:
                    syncService.showProgress = true;
                    syncService.sendRequest((byte) 15, cmd);
                    syncService.start();
                    return;
                // Like command 4 but records the form as DummyScreen(4).
                case 81: {
                    display.setCurrent(new AuthCodeForm(
                            4, (String) cmd.getObject(Command2.KEY_TEXT), this));
                    screenStack.push(new DummyScreen(4));
                    mainVisible = false;
                    return;
                }
                case 82:
                    restoreScreen();
                    syncService.showProgress = true;
                    syncService.sendRequest((byte) 16, cmd);
                    syncService.start();
                    return;
                // When no return point exists, builds one from "Main Menu " and the country id for
                // popTo to look up.
                case 83:
                    if (savedScreenKey == null)
                        savedScreenKey = "Main Menu " + guideStore.category.countryId;
                    syncService.showProgress = true;
                    syncService.sendRequest((byte) 7, cmd);
                    syncService.enqueue(Command2.create(84).put(
                            Command2.KEY_CODE, cmd.getObject(Command2.KEY_CODE)));
                    syncService.start();
                    return;
                // Follow-up of command 83; showItemList reads the category copied into KEY_CODE.
                case 84:
                    showItemList(cmd);
                    return;
                case 85:
                    pushScreen(new SearchResultsList(venueList, searchMode));
                    return;
                case 86:
                    switchScreen(1, true);
                    return;
                case 87:
                    switchScreen(2, true);
                    return;
                case 88:
                    showAudioGuide(cmd);
                    return;
                // Shows an empty result list first (showItemList sets venueList to null for code
                // 90), then starts the search; in search mode 1 the draft venue also takes the
                // typed name.
                case 90:
                    showItemList(cmd);
                    if (searchMode == 1) {
                        reviewDraft.venue.name = (String) cmd.getObject(Command2.KEY_TEXT);
                        syncService.sendRequest((byte) 18, cmd);
                    } else
                        syncService.sendRequest((byte) 17, cmd);
                    syncService.showProgress = true;
                    syncService.start();
                    return;
                case 91:
                    searchMode = 2;
                    switchScreen(9, true);
                    return;
                // Shows the stored photo page for the code, or the coming-soon message when none
                // loads.
                case 101: {
                    PageText venueImage = guideStore.loadPhoto(cmd.getInt(Command2.KEY_CODE));
                    if (venueImage != null) {
                        pushScreen(new TextPage(0, venueImage.title,
                                venueImage.subtitle, venueImage.body,
                                venueImage.id));
                        return;
                    }
                    showComingSoon(cmd.code);
                    return;
                }
                case 102:
                    showAudioGuide(cmd);
                    return;
                // MapTile state is reset before a new metro map view is built.
                case 103:
                    MapTile.reset();
                    pushScreen(new MetroMapView(guideStore.category.mapX,
                            guideStore.category.mapY, guideStore.category.metroMap));
                    return;
                // Finishes the draft; a new venue sends request 9 before request 8 so both are
                // queued for one start.
                case 104:
                    reviewDraft.finish();
                    if (reviewDraft.venue.isNew) {
                        syncService.showProgress = true;
                        syncService.sendRequest((byte) 9, null);
                        syncService.sendRequest((byte) 8, null);
                    } else {
                        syncService.showProgress = true;
                        syncService.sendRequest((byte) 8, null);
                    }
                    syncService.start();
                    return;
                case 106:
                case 107:
                    showVenue(cmd);
                    return;
                // Any code without a case shows the coming-soon message with that number.
                default:
                    showComingSoon(cmd.code);
                    return;
            }
            // commands 50 and 51: continue or start a review
            if (reviewDraft != null && !cmd.isConfirmed()
                    && reviewDraft.existingVenue) {
                // check user wants to abandon data
                showConfirmPrompt(cmd);
            } else {
                // With no draft, a new one is built from KEY_CODE and KEY_SUBCATEGORY; a draft
                // that is not for an existing venue is reused without asking. The name search then
                // opens with mode 1, returning to the current title.
                if (reviewDraft == null)
                    reviewDraft = new ReviewEntry(guideStore.config.userId,
                            guideStore.config.cityId,
                            guideStore.category.countryId, cmd.getInt(Command2.KEY_CODE), cmd
                            .getInt(Command2.KEY_SUBCATEGORY));
                searchMode = 1;
                savedScreenKey = screenStack.topScreen().getTitle();
                switchScreen(9, true);
            }
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * Returns false after pushing a dialog when userId is 0 or less; Yes is command 72
     * (registration form) and No is command 8 (restore).
     */
    private boolean requireRegistration() {
        // OPTIONAL REGISTRATION
        if (guideStore.config.userId <= 0) {
            Command2 ok = Command2.create(72, "Yes");
            Command2 cancel = Command2
                    .create(8, "No");
            pushScreen(new ConfirmDialog(
                    null,
                    "Sorry, you need to register to activate this function. Register now?",
                    screenStack.peek(false), ok, cancel));
            return false;
        }
        return true;
    }

    /**
     * Relies on mates screens using titles that start with "MatesList", such as the
     * "MatesListtrue" key.
     */
    public boolean isOnMatesList() {
        return screenStack.topScreen().getTitle().startsWith("MatesList");
    }

    /**
     * Pushes a connect dialog (Yes 2, No 3); an unregistered user gets the registration dialog
     * instead unless a request with code 12 is already queued.
     */
    public void askConnect(String prompt, boolean mandatory) {
        Command2 ok;
        Command2 cancel;
        ok = null;
        cancel = null;
        if (guideStore.config.userId <= 0) {
            // PROMPT FOR LOGIN
            boolean reauth = false;
            // Scans queued, not yet run requests for code 12, the request sent by command 73.
            for (int i = 0; i < syncService.requests.size(); i++) {
                // not executed yet
                SyncRequest qItem = (SyncRequest) syncService.requests.get(i);
                if (qItem.code == 12) {
                    reauth = true;
                    break;
                }
            }
            if (!reauth) {
                prompt = "Sorry, you need to register to activate this function. Register now?";
                ok = Command2.create(72, "Yes");
                cancel = Command2
                        .create(8, "No");
            }
        }
        // ok is still null when the user is registered or request 12 is pending, so the connect
        // dialog is built.
        if (ok == null) {
            ok = Command2.create(2, "Yes");
            // Mandatory sets KEY_FLAG 1 on Yes, the same flag case 31 sets for its confirmed pass,
            // so command 2 also shows mates and enqueues 41.
            if (mandatory)
                ok.put(Command2.KEY_FLAG, 1);
            cancel = Command2.create(3, "No");
            if (prompt == null)
                prompt = "This function requires a connection to the internet.\n"
                        + "Connect now?";
        }
        pushScreen(new ConfirmDialog(null, prompt, screenStack.peek(false),
                ok, cancel));
    }

    /**
     * Builds a dialog only for codes 50, 70 and 7; any other code gives a dialog titled "--" with
     * empty text and null commands. It uses showScreen, so the dialog is not pushed on the stack.
     */
    private void showConfirmPrompt(Command2 cmd) {
        int category = cmd.code;
        String title = "--";
        Command2 ok = null, cancel = null;
        StringBuffer text = new StringBuffer();
        if (category == 50
                || category == 70) {
            title = "Start a new review?";
            text.append("It appears you're in the middle of adding a previous venue.");
            text.append("\n");
            text.append("To start a new entry press '" + "Yes"
                    + "'.");
            text.append("\n");
            text.append("To continue from where you left off, press '"
                    + "No" + "'.");
            // Yes maps 50 to 51 and 70 to 71, both of which discard the draft.
            if (category == 50)
                ok = Command2.create(51, "Yes");
            else
                ok = Command2.create(71, "Yes");
            // No re-sends 50 flagged with KEY_FLAG 1 to continue; a draft for an existing, not new
            // venue re-sends 70 instead.
            cancel = Command2.create(50,
                    "No").put(Command2.KEY_FLAG,
                    1);
            if (reviewDraft.existingVenue && !reviewDraft.venue.isNew)
                cancel = Command2.create(70,
                        "No").put(Command2.KEY_FLAG,
                        1);

            // Both answers are chained to the original command so the re-sent code can use its
            // data.
            ok.chain(cmd);
            cancel.chain(cmd);

        } else if (category == 7) {
            title = "Authentication by SMS";
            text.append("In order to authenticate your guide, we will send a single text message (SMS) to a UK number. "
                    + "Once we have recieved the message, we will send an email to "
                    + guideStore.config.email
                    + " with the authentication code. " + "Send now?");
            ok = Command2.create(7,
                    "Send");
            cancel = Command2.create(8, "Cancel");
            cancel.chain(cmd);
        }

        showScreen(new ConfirmDialog(title, text.toString(),
                screenStack.peek(false), ok, cancel));
    }

    /**
     * venueId -1 means no venue; otherwise the venue is loaded to copy its name. Kind 1 stores the
     * user's own id in venueId.
     */
    private void startMessage(int kind, int venueId, int category) throws Exception {
        messageDraft = new Message();
        messageDraft.kind = kind;
        messageDraft.pending = true;
        messageDraft.senderId = guideStore.config.userId;
        messageDraft.senderName = guideStore.findMate(guideStore.config.userId)
                .getDisplayName();

        if (venueId != -1) {
            messageDraft.venueId = venueId;
            messageDraft.venueName = guideStore.loadVenue(venueId, category).name;
        }
        if (messageDraft.kind == 1) {
            messageDraft.venueId = guideStore.config.userId;
        }
    }

    /**
     * Saves the current title as the return point and opens the message text box, pushing
     * DummyScreen(7).
     */
    private void composeMessage(int[] list, String name) throws Exception {
        messageDraft.recipientIds = list;
        messageDraft.recipientNames = name;
        messageDraft.date = new CalendarDate();

        savedScreenKey = screenStack.topScreen().getTitle();
        switchScreen(7, true);
    }

    /**
     * Does nothing when the mate or its venue is missing; shows check-in time for a venueId above
     * 0, else the last-seen date, then plays the alert.
     */
    private void showMateCheckIn(int id) {
        Mate contact = guideStore.findMate(id);
        if (contact != null && contact.venue != null) {
            Object img = null;
            CalendarDate date;
            if (contact.venue.venueId > 0)
                date = contact.venue.checkinTime;
            else
                date = contact.venue.lastSeen;
            pushScreen(new CheckInDialog(contact.mateId, contact.getPhoto(), contact
                    .describe(contact.venue.venueName, date), screenStack
                    .peek(false)));
            playAlert();
        }
    }

    /**
     * Drops the cache when the requested mode differs from showAll, then builds a new list if none
     * exists, labelled with the guide name only for mixed-city data.
     */
    private void ensureMatesList(boolean matesMode) throws Exception {
        // when local/global switched
        if ((matesMode && !guideStore.showAll)
                || (!matesMode && guideStore.showAll)) {
            matesList = null;
        }

        if (matesList == null) {
            guideStore.showAll = matesMode;
            matesList = new MatesList(guideStore.listMates(),
                    guideStore.showAll,
                    guideStore.mixedCities ? guideStore.category.guideName
                            : null);
        }
    }

    /**
     * The searchMode parameter shadows the field. A refresh via command 21 runs when not picking,
     * sync is running and the last update is missing or older than five minutes, or whenever the
     * command is confirmed, as Java groups && before ||.
     */
    private void showMates(Command2 cmd, boolean searchMode) throws Exception {
        ensureMatesList(guideStore.showAll);
        // "MatesListtrue" is the key restoreScreen checks to rebuild a cleared list.
        if (searchMode && savedScreenKey == null)
            savedScreenKey = "MatesListtrue";
        pushScreen(matesList);
        matesList.setMatesMode(searchMode);
        mainCanvas.refreshList();

        // refresh users if 5 minutes stale
        CalendarDate past = new CalendarDate();
        // 300000 ms is 5 × 60 × 1000, five minutes before now.
        past.setTime(past.getTime() - 300000L);

        CalendarDate stamp = guideStore.getCurrentDate();
        if (!searchMode
                && syncService.running
                && (stamp == null || stamp.isBefore(past)) || cmd.isConfirmed())

            handleCommand(Command2.create(21));
    }

    /**
     * Appends the code to the text, e.g. code 99 gives "…implemented (99)."
     */
    private void showComingSoon(int code) {
        String name = "" + code;
        pushScreen(new MessageScreen("Coming Soon",
                "This function has not yet been implemented (" + name + ").",
                screenStack.peek(false)));
    }

    /**
     * A null rect falls back to the view bounds; if those are also null the whole canvas repaints.
     */
    private void refreshRegion(Rect rect) {
        if (rect == null)
            rect = mainCanvas.view.getBounds();
        if (rect == null)
            mainCanvas.repaint();
        else
            mainCanvas.repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Loads the PageText resource "/h" and shows it; the command's data is not read.
     */
    public void showHelpPage(Command2 cmd) {
        PageText helpInfo = (PageText) BaseItem.load(new PageText().getClass(),
                "/h");
        pushScreen(new TextPage(2, helpInfo.title,
                helpInfo.subtitle, helpInfo.body, 12));
    }

    /**
     * A code the store rejects reopens the auth form with an error text; an accepted one is saved,
     * the start screen is rebuilt and a success message is pushed on top.
     */
    public void authenticateGuide(String code) {
        if (!guideStore.verifyAccount(code)) {
            display.setCurrent(new AuthCodeForm(
                    3, "Code is invalid!", this));
            screenStack.push(new DummyScreen(3));
            mainVisible = false;
            return;
        } else {
            guideStore.setPassword(code);
            showStartScreen();
            pushScreen(new MessageScreen(null,
                    "Guide has been authenticated successfully.", screenStack
                    .peek(false)));
            display.setCurrent(mainCanvas);
            mainVisible = true;
        }

    }

    /**
     * Re-shows the top of the stack: form id -1 is a canvas screen, any other id reopens that
     * native form without pushing another placeholder.
     */
    private void restoreScreen() throws Exception {
        Component cur = screenStack.current();
        if (cur == null)
            return;
        if (cur.getFormId() == -1) {
            if (!mainVisible)
                display.setCurrent(mainCanvas);
            // A cleared mates cache is rebuilt before showing the "MatesListtrue" entry.
            if (cur.getTitle().equals("MatesListtrue") && this.matesList == null) {
                ensureMatesList(guideStore.showAll);
                showScreen(matesList);
            } else
                showScreen(cur);
        } else
            switchScreen(cur.getFormId(), false);
    }

    /**
     * Opens the native form for ids 1, 2, 5, 6, 7 and 9; any other id changes nothing on the
     * display but is still marked hidden and pushed when asked.
     */
    private void switchScreen(int formId, boolean push) {
        switch (formId) {
            case 1:
                display.setCurrent(new VenueSummaryForm(this));
                break;
            case 2:
                display.setCurrent(new AddVenueForm(this));
                break;
            case 5:
                display.setCurrent(new RegistrationForm(this));
                break;
            case 6:
                display.setCurrent(new ComposeTextBox(reviewDraft, this));
                break;
            case 7:
                display.setCurrent(new ComposeTextBox(messageDraft, this));
                break;
            case 9:
                // Prefills the name form with the draft venue's name, or empty text when there is
                // no draft.
                String requestText = "";

                if (reviewDraft != null)
                    requestText = TextUtil.toStringOrEmpty(reviewDraft.venue.name);
                display.setCurrent(new VenueNameForm(searchMode, requestText, this));
                break;
            default:
                break;
        }
        // Set for every id, so the next showScreen makes mainCanvas current again.
        mainVisible = false;
        if (push)
            screenStack.push(new DummyScreen(formId));
    }

    /**
     * Alert.FOREVER keeps the alert up until the user dismisses it; MIDP then returns to the
     * previously current displayable.
     */
    public void showRequiredAlert(String msg) {
        Alert alert = new Alert("Required", msg, null, null);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
        mainVisible = false;
    }

    /**
     * Code 105 re-dispatches as 12 when the category is enabled and 17 when not, so it reapplies
     * the current state; category 9 instead opens today's calendar through command 24.
     */
    private void toggleCategory(Command2 cmd) throws Exception {

        boolean enabled;
        int category = cmd.getInt(Command2.KEY_CODE);
        if (cmd.code == 105) {
            if (category != 9) {
                enabled = categoryEnabled[category];
                if (enabled)
                    cmd.code = 12;
                else
                    cmd.code = 17;
                handleCommand(cmd);
            } else {
                cmd = Command2.create(24);
                cmd.put(Command2.KEY_DATE, new CalendarDate());
                handleCommand(cmd);

            }
            return;

        } else {
            // actions from the main MENU
            enabled = true;
            // From the menu, 12 enables and 17 disables, e.g. code 17 with KEY_CODE 3 stores false
            // at index 3.
            if (cmd.code == 17)
                enabled = false;
            categoryEnabled[category] = enabled;
        }

        // A null or empty list skips the toggle screen and lists the category's items directly.
        ListModel list = guideStore.setCategory(category, enabled);

        if (list == null || list.size() == 0)
            showItemList(cmd);
        else
            pushScreen(new CategoryToggle(list, enabled, category));

    }

    /**
     * Code 90 starts from no list because search results arrive later; other codes filter by
     * category, district and subcategory, where -1 means unfiltered.
     */
    private void showItemList(Command2 cmd) throws Exception {
        int category = cmd.getInt(Command2.KEY_CODE);
        int subcategoryId = cmd.getInt(Command2.KEY_SUBCATEGORY);
        int districtId = cmd.getInt(Command2.KEY_DISTRICT);

        String header = null;
        if (cmd.code == 90) {
            venueList = null;
        } else {
            venueList = guideStore.listVenues(category, districtId, subcategoryId);
            // The header prefers the subcategory name over the district name and stays null when
            // neither is set.
            if (subcategoryId != -1)
                header = guideStore.subcategoryName(category, subcategoryId);
            else if (districtId != -1)
                header = guideStore.districtName(districtId);
        }
        pushScreen(new VenueList(venueList, header, subcategoryId, category,
                guideStore.config.searchRadius));

    }

    private void showWelcome() {
        PageText welcome = (PageText) BaseItem.load(new PageText().getClass(),
                "/pr");
        pushScreen(new TextPage(3, "Welcome to Townpal!", null,
                welcome.body, 12));
    }

    /**
     * A selection index other than -1 overrides id and category from venueList. id -1 enters the
     * review flow through command 50, prompting when a draft exists.
     */
    public void showVenue(Command2 cmd) throws Exception {
        int id = cmd.getInt(Command2.KEY_INDEX);
        int category = cmd.getInt(Command2.KEY_CODE);
        int selection = cmd.getInt(Command2.KEY_SELECTION);
        if (selection != -1) {
            venueList.current = selection;
            id = venueList.getSelected().id;
            category = venueList.getSelected().categoryId;
        }
        if (id == -1) {
            Command2 next = Command2.create(50);
            if (reviewDraft != null)
                next.prompt = true;
            handleCommand(next);
        } else {
            Venue venue = guideStore.loadVenue(id, category);
            // A venue missing from the store is fetched with request 6; command 107, chained to
            // this one, comes back here afterwards.
            if (venue == null) {
                // venue not stored locally, fetch it and come back
                syncService.showProgress = true;
                syncService.sendRequest((byte) 6, cmd);
                Command2 next = Command2.create(107);
                next.chain(cmd);
                syncService.enqueue(next);
                syncService.start();
            } else {
                // Stays -1 when the user's record or check-in is unknown; it marks whether the
                // shown venue is the user's own check-in.
                int ownVenue = -1;
                Mate self = guideStore.findMate(guideStore.config.userId);
                if (self != null && self.venue != null)
                    ownVenue = self.venue.venueId;
                // The list is attached only for codes other than 107 and when the venue is in it
                // with the same category.
                if (venueList != null && cmd.code != 107 && venueList.select(id)
                        && category == venueList.getSelected().categoryId)
                    pushScreen(new VenueScreen(venue, id == ownVenue, venueList, true, null));
                else
                    pushScreen(new VenueScreen(venue, id == ownVenue, null, true, null));
            }
        }
    }

    /**
     * A command without a date opens the current month.
     */
    private void showCalendar(Command2 cmd) {
        CalendarDate id = (CalendarDate) cmd.getObject(Command2.KEY_DATE);
        if (id == null)
            id = new CalendarDate();
        pushScreen(new CalendarView(id, guideStore.loadMonthCounts(id)));

    }

    /**
     * Loads the day's events into the shared venueList and records the date for showEvent.
     */
    private void showDayEvents(Command2 cmd) {
        CalendarDate date = (CalendarDate) cmd.getObject(Command2.KEY_DATE);
        venueList = guideStore.loadEvents(date);
        eventsDate = date;
        pushScreen(new CalendarDayView(venueList, date));
    }

    /**
     * A selection reloads the day and picks its entry; otherwise the list is reloaded only when
     * missing or for another date. The district comes from the event's entry for that date.
     */
    private void showEvent(Command2 cmd) {
        CalendarDate date = (CalendarDate) cmd.getObject(Command2.KEY_DATE);
        int selection = cmd.getInt(Command2.KEY_SELECTION);
        int id;
        if (selection != -1) {
            venueList = guideStore.loadEvents(date);
            eventsDate = date;
            venueList.current = selection;
            id = venueList.getSelected().id;
        } else {
            id = cmd.getInt(Command2.KEY_INDEX);
            // reload the day's events when another day is shown
            if (venueList == null || !date.equals(eventsDate)) {
                venueList = guideStore.loadEvents(date);
                eventsDate = date;
                venueList.select(id);
            }
        }
        CalendarEvent event = VenueGuide.loadEvent(id, date);
        pushScreen(new EventDetailView(event, date, venueList,
                guideStore.districtOfVenue(event.findEntry(date).venueId)));
    }

    /**
     * A category with exactly one clip opens its player directly, more clips show a list; an id
     * opens that clip; neither lists all clips with category -1.
     */
    private void showAudioGuide(Command2 cmd) {
        int id = cmd.getInt(Command2.KEY_INDEX);
        int category = cmd.getInt(Command2.KEY_CODE);
        if (category != -1) {
            ListModel offers = guideStore.listAudioClips(category);
            if (offers.size() == 1)
                // directly to the detail page
                pushScreen(new AudioPlayer(guideStore
                        .findAudioClip(offers.getSelected().id), this));
            else
                pushScreen(new AudioList(offers, (String) cmd
                        .getObject(Command2.KEY_TEXT)));

        } else if (id != -1)
            pushScreen(new AudioPlayer(guideStore
                    .findAudioClip(id), this));
        else
            pushScreen(new AudioList(guideStore.listAudioClips(-1), null));


    }

    /**
     * Keeps only digits and '+', e.g. "0 12-34" becomes "01234", then formats it and dials through
     * a "tel:" platform request.
     */
    private void callPhone(String phoneNumber) {
        try {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < phoneNumber.length(); i++) {
                char ch = phoneNumber.charAt(i);
                if (Character.isDigit(ch) || ch == '+')
                    buffer.append(ch);
            }
            String number = formatPhoneNumber(buffer.toString(),
                    guideStore.category.countryCode,
                    guideStore.category.countryId);

            platformRequest("tel:" + number);
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * Returns numbers starting with "+" unchanged; otherwise applies per-country rules keyed by
     * the country and continent ids, adding "+" and the looked-up country code where the rule
     * calls for it.
     */
    private static String formatPhoneNumber(String phone, int country,
                                            int continent) {

        if (phone.startsWith("+"))
            return phone; // formatted already.
        String countryCode = CountryCodes.getCountryCode(country, continent);

        // For country 9, only numbers starting with "9" or "6" get the prefix, unless they already
        // start with the country code.
        if (country == 9) {
            if (phone.startsWith(countryCode))
                return "+" + phone;
            if (!phone.startsWith("9") && !phone.startsWith("6"))
                return phone;
            return "+" + countryCode + phone;
        }
        // For country 3, a leading "0" is replaced by the country code, e.g. "0123" becomes "+",
        // the code, then "123".
        if (country == 3) {
            if (phone.startsWith("180"))
                return phone; // no exchange
            if (phone.startsWith(countryCode))
                return "+" + phone;
            if (phone.startsWith("0"))
                return "+" + countryCode + phone.substring(1);
            return phone;
        }
        // Most other countries: "08" numbers stay local, a leading "0" is replaced, and with no
        // known country code the number is returned as is.
        if (country != 7 && country != 31 && continent != 86) {
            if (phone.startsWith("08"))
                return phone; // no exchange
            if (countryCode != null) {
                if (phone.startsWith("0"))
                    return "+" + countryCode + phone.substring(1);
                if (phone.startsWith(countryCode))
                    return "+" + phone;
            }
            return phone;
        }
        // Countries 7 and 31 and continent 86 always get the prefix added unless the number
        // already starts with it.
        if (phone.startsWith(countryCode))
            return "+" + phone;
        return "+" + countryCode + phone;
    }

    /**
     * Tries DeviceControl vibration and falls back to Display.vibrate when it throws, vibrates
     * once more with DeviceControl, then plays sixteen alternating Sound calls built with
     * frequencies 0 and 1865.
     */
    public void playAlert() {
        boolean ok = false;
        try {
            DeviceControl.startVibra(50, 800L);
            ok = true;
        } catch (Exception ex) {
        }
        if (!ok) {
            try {
                display.vibrate(800);
            } catch (Exception ex) {
            }
        }

        try {
            DeviceControl.startVibra(50, 800L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Sound lo = new Sound(0, 1200L);
            Sound hi = new Sound(1865, 1200L);
            Sound hi2 = new Sound(1865, 3600L);
            hi.play(1);
            lo.play(1);
            hi.play(1);
            lo.play(1);
            hi2.play(1);
            lo.play(1);
            hi2.play(1);
            lo.play(1);
            hi2.play(1);
            lo.play(1);
            hi.play(1);
            lo.play(1);
            hi.play(1);
            lo.play(1);
            hi.play(1);
            lo.play(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
