package unnamed;

/** The mates list; in mates mode (choosing a recipient) the title is "MatesListtrue". */
public class MatesList extends ItemList {
	public boolean showAll;
	public boolean matesMode = false;

	public MatesList(ListModel mates, boolean showAll, String guideName) {
		super(mates, guideName == null ? "Mates" : "Mates: " + guideName, 11);
		this.showAll = showAll;
	}

	public String getTitle() {
		return "MatesList" + matesMode;
	}

	public void setMatesMode(boolean matesMode) {
		this.matesMode = matesMode;
	}

	/**
	 * Option 0 only, and only while picking a recipient.
	 */
	public boolean isOptionEnabled(int option) {
		return option == 0 && matesMode;
	}

	/** The command to re-show the list with: confirmed, so that the positions are refreshed
	 * (not while picking a recipient: the refreshed list comes back in the plain mode). */
	public Command2 getPendingCommand() {
		// While picking a recipient, 41 goes without the flag.
		if (matesMode)
			return Command2.create(41);
		return Command2.create(41).put(Command2.KEY_FLAG, 1);
	}

	public void setState(MenuState state) {
		state.addCommand(Command2.create(21, "Refresh"));
		// The label names the scope that 63 switches to, the opposite of the one shown.
		state.addCommand(Command2.create(63, showAll ? "This City" : "All Cities"));
		state.addCommand(Command2.create(54, "Messages"));
		state.addCommand(Command2.create(78, "Link Up"));
		super.setState(state);
	}

	/**
	 * Needs a selected item; with none, the id cannot be read.
	 */
	public Command2 createAction() {
		if (matesMode) // the recipient of the message being started (64 without a kind keeps it)
			return Command2.create(64).put(Command2.KEY_ID, items.getSelected().id);
		return Command2.create(66).put(Command2.KEY_ID, items.getSelected().id);
	}
}
