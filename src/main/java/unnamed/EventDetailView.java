/*
 * Shows one calendar event on a given date: a title band with the event's icon, a table of detail
 * rows, the description, and links to the event's other dates. buildItems fills the shared session
 * link list with the table rows first and any date links after them, and paintContent relies on
 * that order by splitting the list at the table's rowCount. Left and right actions step through
 * the day's events, and selecting the "show all dates" link reloads the event and rebuilds
 * everything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EventDetailView extends ScrollPanel{
    private CalendarEvent event;
    private CalendarDate date;
    private String district;

    private TextBlock titleLabel;
    private TextBlock descriptionLabel;
    private InfoTable infoTable;

    private Image icon;
    private ListModel dayEvents;

    public EventDetailView(CalendarEvent event, CalendarDate date, ListModel dayEvents, String district){
	super(null, 9);
	this.event = event;
	this.date = date;
	this.dayEvents = dayEvents;
	this.district = district;
	buildItems();
    }

    /**
     * Session and table are recreated on each call, so a rebuild from refresh starts from an empty
     * list instead of appending duplicate rows.
     */
    private void buildItems(){
	EventDate attr = event.findEntry(date);

	icon = event.getIcon();
	titleLabel = new TextBlock(event.getLabelFor(date), 2, Fonts.LARGE);
	descriptionLabel = new TextBlock(event.label, 2, Fonts.SMALL);

	// The table is created on the empty list, so its rows occupy indices from 0 up to its
	// rowCount.
	session = new LinkList(10);
	infoTable = new InfoTable(Fonts.SMALL, session);
	infoTable.addTextRow("Category:", CategoryNames.getCategoryName(attr.categoryId));	
	if(event.flatList){
	    infoTable.addTextRow("Date(s):", event.firstDate + " - " + event.lastDate);
	}else{
	    infoTable.addTextRow("Date:", attr.date.toString());
	}

	if(attr.hours != null){
	    infoTable.addTextRow("Hours:", attr.hours);
	}
	if(attr.venueName != null){
	    // Only a positive venue id gets a selectable command; otherwise the venue name is shown as
	    // plain text.
	    if(attr.venueId > 0){
	   	Command2 cmd = Command2.create(106, attr.venueName);
		cmd.put(Command2.KEY_ID, attr.venueId); // Needed to lookup venue details.
		cmd.put(Command2.KEY_TYPE, attr.venueBucketId); // Needed to prepare navigation items.
		infoTable.addCommandRow("Venue:", cmd);	    	
	    }else
		infoTable.addTextRow("Venue:", attr.venueName);
	}
	if(attr.streetName != null){
	    infoTable.addTextRow("Street:", attr.streetName + " " + district);
	}

	if(event.phone != null){
	   	Command2 cmd = Command2.create(10, event.phone);
		cmd.put(Command2.KEY_TEXT, event.phone); 
		cmd.put(Command2.KEY_TYPE, 1);

		infoTable.addCommandRow("Phone:", cmd);	   
	}

	if(event.website != null){
	   	Command2 cmd = Command2.create(10, TextUtil.truncate(event.website, 20));
		cmd.put(Command2.KEY_TEXT, event.website); 
		cmd.put(Command2.KEY_TYPE, 2);

		infoTable.addCommandRow("Web:", cmd);	   
	}

	// Each entry whose date differs from the one shown becomes a link that carries the event id
	// and that date.
	if(event.entries.size() > 1){
   	for(int i=0; i<event.entries.size(); i++){
		EventDate attribute = (EventDate)event.entries.get(i);
		if(!attribute.date.matches(date)){
		    Command2 nextCmd = Command2.create(25, attribute.date.toString());
		    nextCmd.put(Command2.KEY_ID, event.id);
		    nextCmd.put(Command2.KEY_DATE, attribute.date);
		    LinkItem item = new LinkItem(nextCmd);
		    item.enabled = false;
		    session.addItem(item);										
		}
	}		
	}else if (event.entryCount > event.entries.size()){

	    // We haven't loaded all of the dates. Add a command so that the user can refresh the list.
	    String countStr = ("" + event.entryCount);
	    // For example, an entryCount of 12 with one entry loaded gives "Show all 12 dates"; code
	    // 27 is caught in defaultAction.
	    Command2 refreshCmd = Command2.create(27, "Show all " + countStr + " dates");
	    LinkItem item = new LinkItem(refreshCmd);
	    item.enabled = false;
	    session.addItem(item);

	}

    }

    private void refresh(){
	// The reload happens only when event.onlyDate is set; layoutContent then re-measures the new
	// labels.
	if(event.onlyDate != null){
	    event = VenueGuide.loadEvent(event.id, null);
	    
	    buildItems();
	    layoutContent();
	}
    }

    public void setState(MenuState menu) {
	Command2 cmd = Command2.create(24, "Calender View");
	cmd.put(Command2.KEY_DATE, date);
	menu.addCommand(cmd);
	super.setState(menu);
    }

    public String getTitle(){
	return "Calendar " + event.id + " " + date.toString();
    }

    public void layoutContent() {
	// For example, a width of 176 with a 24-wide icon leaves 150, and the title then lays out in
	// 138.
	int labelWidth = width;
	if(icon != null)
	    labelWidth -= (icon.getWidth() + 2);

	titleLabel.layout(labelWidth - 12);
	descriptionLabel.layout(width - 6);
	infoTable.updateLabelWidths();		
    }

    public void paintContent(Graphics g){

	int y = 0;
	int topY = scrollPos;

	// Title and icon.
	int titleHeight = titleLabel.getHeight();
	// Band height is the taller of the title and the icon, plus 6.
	if(icon != null && titleHeight < icon.getHeight())
	    titleHeight = icon.getHeight();
	titleHeight = titleHeight + 6;

	g.setColor(15592941); // Background color
	g.fillRoundRect(3, topY, width - 6, titleHeight, 10, 10);
	int iconX = 6;
	int iconY = topY + 3;

	int hx = iconX;
	if(icon != null){
	    g.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
	    hx += icon.getWidth() + 2;
	}

	g.setColor(3355443); // Title color
	y = iconY + titleLabel.paintLines(hx, iconY, getHeaderEnd(), getContentBottom(), -1, g); // Title shouldn't have any highlighted text.

	// Info table
	y = topY + titleHeight + 8;
	y += infoTable.paintRows(6, y, width, getHeaderEnd(), getContentBottom(), session.cursor, g);

	// Description Title
	y += 8;
	g.setColor(3355443);
	y += descriptionLabel.paintLines(3, y, getHeaderEnd(), getContentBottom(), -1, g); // Title shouldn't have any highlighted text.

	// Relevant Dates label
	y += 8;
	// This section appears only when the list holds items beyond the table rows, that is,
	// other-date links or the show-all link.
	if(session.size() > infoTable.rowCount){
	    g.setFont(Fonts.LARGE);
	    int datesHeight  = g.getFont().getHeight() + 6;
	    g.setColor(15592941);
	    g.fillRoundRect(3, y, width - 6, datesHeight, 10, 10 );
	    g.setColor(3355443);
	    y += 3;
	    g.drawString("Other Dates", 9, y, Graphics.TOP | Graphics.LEFT);
	    y += datesHeight + 8;

	    for(int i=infoTable.rowCount; i<session.size(); i++){
		LinkItem next = session.getItem(i);
		y += next.draw(width / 2, y, width, height, session.cursor == i, g);
	    }					
	    y += 8;  		
	}

	// Height is measured from the scroll start, so the scroll logic sees only the drawn content.
	contentHeight = y - scrollPos;
    }

    public boolean hasRightAction(){
	if(dayEvents == null)
	    return false;

	// Navigation is offered only when the day has another event to move to.
	return dayEvents.size() > 1;

    }

    public boolean hasLeftAction(){
	if(dayEvents == null)
	    return false;

	return dayEvents.size() > 1;
    }

    public Command2 getLeftAction(){

	// Both side actions use code 25 with the neighbouring index and the current date, and differ
	// only in the index and the direction (21 for left, 22 for right).
	Command2 cmd = Command2.create(25);
	cmd.put(Command2.KEY_SELECTION, dayEvents.previousIndex());
	cmd.put(Command2.KEY_DATE, date);

	cmd.direction = 21;
	return cmd;
    }

    public Command2 getRightAction(){

	Command2 cmd = Command2.create(25);
	cmd.put(Command2.KEY_SELECTION, dayEvents.nextIndex());
	cmd.put(Command2.KEY_DATE, date);

	cmd.direction = 22;
	return cmd;
    }

    public Command2 defaultAction() {
	Command2 cmd = super.defaultAction();
	if(cmd != null){
	    // The show-all link is handled here instead of being passed on; the returned code 75 asks
	    // for a fresh view.
	    if(cmd.code == 27){
		refresh(); // refresh the calendar
		return Command2.create(75); // refresh the view.
	    }
	}

	return cmd;	
    }

}
