package unnamed;

/** The mates list; in mates mode (choosing a recipient) the title is "MatesListtrue". */
public class Navigator extends ItemList {
	public boolean showAll;
	public boolean matesMode = false;
	public Command2 pendingCommand;

	public Navigator(ItemList2 mates, boolean showAll, String guideName) {
		super(mates, guideName == null ? "Mates" : "Mates: " + guideName, 11);
		this.showAll = showAll;
	}

	public String getTitle() {
		return "MatesList" + matesMode;
	}

	public void setMatesMode(boolean matesMode) {
		this.matesMode = matesMode;
	}

	public boolean isOptionEnabled(int option) {
		return option == 0 && matesMode;
	}

	public Command2 getPendingCommand() {
		return pendingCommand;
	}

	public void setState(MenuState state) {
		state.addCommand(Command2.create(21, "Refresh"));
		state.addCommand(Command2.create(63, showAll ? "This City" : "All Cities"));
		state.addCommand(Command2.create(54, "Messages"));
		state.addCommand(Command2.create(78, "Link Up"));
		super.setState(state);
	}

	public Command2 filterAction(Command2 command) {
		if (command.code == 63) {
			// switch between this city and all cities, and refresh once shown again
			showAll = !showAll;
			pendingCommand = Command2.create(63).put(Command2.KEY_FLAG, 1);
		}
		return command;
	}

	public Command2 createAction() {
		return Command2.create(66).put(Command2.KEY_ID, items.getSelected().id);
	}
}
