/*
 * Lists the events of one day under its formatted date, with type 9. The screen's commands carry
 * the date: setState adds command 24, and FIRE builds command 25 with the selected row index.
 */
package unnamed;

/** The events of one day; FIRE opens the selected event (25). */
public class CalendarDayView extends ItemList {
	public CalendarDate date;

	public CalendarDayView(ListModel events, CalendarDate date) {
		super(events, date.format(false), 9);
		this.date = date;
	}

	public String getTitle() {
		return "Calendar Day " + date.toString();
	}

	public void setState(MenuState state) {
		Command2 cmd = Command2.create(24, "Calender View");
		cmd.put(Command2.KEY_DATE, date);
		state.addCommand(cmd);
		super.setState(state);
	}

	public Command2 createAction() {
		Command2 cmd = Command2.create(25);
		cmd.put(Command2.KEY_DATE, date);
		cmd.put(Command2.KEY_SELECTION, items.current);
		return cmd;
	}
}
