package unnamed;

/** Venues found by a server search; in add mode (1) "New" goes on to add a venue that is not listed. */
public class SearchResultsList extends ItemList {
	public int mode;

	public SearchResultsList(ListModel results, int mode) {
		super(results, "Search Results", 13);
		this.mode = mode;
	}

	public String getTitle() {
		return "SearchResults";
	}

	public void setState(MenuState state) {
		// Only mode 1 offers New.
		if (mode == 1)
			state.addCommand(Command2.create(86, "New"));
		super.setState(state);
	}

	/**
	 * Sends the list position, the item's id and its category; needs a selected item.
	 */
	public Command2 createAction() {
		ListItem item = items.getSelected();
		return Command2.create(106).put(Command2.KEY_SELECTION, items.current)
				.put(Command2.KEY_ID, item.id).put(Command2.KEY_CODE, item.categoryId);
	}
}
