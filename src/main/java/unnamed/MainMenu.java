/*
 * Grid main menu for one city with square cells sized from the screen width. It adds "Mates List"
 * and "Search Venues" to the menu state before the superclass setup, and selecting a cell issues
 * command 105 with the item's id and category id.
 */
package unnamed;

public class MainMenu extends GridPage {
	private int cityId;

	public MainMenu(ListModel source, int cityId) {
		super(source, null, 10);
		this.cityId = cityId;
	}

	public void layoutContent() {
		cellWidth = TextUtil.largeRowHeight(width);
		cellHeight = cellWidth;
		super.layoutContent();
	}

	public void setState(MenuState state) {
		state.addCommand(Command2.create(41,
				"Mates List"));
		state.addCommand(Command2.create(91,
		"Search Venues"));
		super.setState(state);
	}
	
	public Command2 createSelectCommand() {
		Command2 cc = Command2.create(105);
		cc.put(Command2.KEY_INDEX, model.getSelected().id);
		cc.put(Command2.KEY_CODE, model.getSelected().categoryId);
		return cc;
	}
	
	public String getTitle() {
		return "Main Menu " + cityId;
	}

	public String toString() {
		return "Main Menu " + "city=" + cityId;
	}
}
