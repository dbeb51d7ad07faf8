/*
 * Grid menu of cities with square cells sized from the screen height; selecting a cell issues
 * command 20 with the chosen item's id.
 */
package unnamed;

public class CityMenu extends GridPage {
	public CityMenu(ListModel source) {
		super(source, null, -1);
	}

	public void layoutContent() {
		cellWidth = TextUtil.smallRowHeight(height);
		cellHeight = cellWidth;
		super.layoutContent();
	}

	public String getTitle() {
		return "City Menu ";
	}
	
	public Command2 createSelectCommand() {
		Command2 retVal = Command2.create(20);
		retVal.put(Command2.KEY_INDEX, model.getSelected().id);
		return retVal;
	}
}
