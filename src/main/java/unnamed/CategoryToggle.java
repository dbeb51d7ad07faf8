/*
 * Shows a category's subcategories grouped either by type or by district, as byType chooses. FIRE
 * builds command 84 for the selected row, and left or right asks for the other grouping.
 */
package unnamed;

/** The subcategories of a category, listed by type or by district; left/right switch between the two. */
public class CategoryToggle extends ItemList {
	public boolean byType;
	public int category;

	public CategoryToggle(ListModel list, boolean byType, int category) {
		super(list, CategoryBucket.categoryName(category) + (byType ? " by Type" : " by Area"), category);
		this.byType = byType;
		this.category = category;
	}

	public String getTitle() {
		return "CategoryToggle " + category + " " + byType;
	}

	/**
	 * The selected row's id goes under the subcategory key when grouped by type, otherwise under
	 * the district key.
	 */
	public Command2 createAction() {
		Command2 cmd = Command2.create(84);
		cmd.put(Command2.KEY_CODE, category);
		if (byType)
			cmd.put(Command2.KEY_SUBCATEGORY, items.getSelected().id);
		else
			cmd.put(Command2.KEY_DISTRICT, items.getSelected().id);
		return cmd;
	}

	public boolean hasLeftAction() {
		return true;
	}

	public boolean hasRightAction() {
		return true;
	}

	public Command2 getLeftAction() {
		Command2 cmd = toggle();
		cmd.direction = 21;
		return cmd;
	}

	public Command2 getRightAction() {
		Command2 cmd = toggle();
		cmd.direction = 22;
		return cmd;
	}

	/**
	 * Command 17 when grouped by type, 12 otherwise; each caller then sets direction, which
	 * MainCanvas keeps for the menu bar's next paint.
	 */
	private Command2 toggle() {
		return Command2.create(byType ? 17 : 12).put(Command2.KEY_CODE, category);
	}
}
