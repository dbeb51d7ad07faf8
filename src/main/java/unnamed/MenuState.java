/*
 * Holds the soft-key commands and the ordered menu command list for one screen. buildMenu fills
 * the list from the title prefix and the audio, city and change-city flags, and always ends it
 * with Quit. addCommand then inserts caller commands at the front in call order, ahead of the
 * built entries; buildMenu does not reset insertIndex.
 */
package unnamed;

public class MenuState {
	public int selectedIndex = 0;

	public Command2 leftCommand = Command2.create(44, "Menu");
	public Command2 rightCommand = Command2.create(8, "Back");
	public Command2 leftAction = null;
	public Command2 rightAction = null;

	public String title;
	public ObjectList menu;

	public int insertIndex = 0;

	public boolean hasAudio;
	public String cityName; 
	public boolean changeCityAllowed;

	public MenuState() {
		menu = new ObjectList();
	}

	public MenuState(String title, String cityName, boolean hasAudio, boolean showChangeCity) {
		this.hasAudio = hasAudio;
		this.cityName = cityName;
		this.changeCityAllowed = showChangeCity;
		buildMenu(title);
	}
	
	public void buildMenu(String title) {
		menu = new ObjectList();

		// A title starting with EXIT_ONLY yields a menu holding only Quit.
		if (!title.startsWith("EXIT_ONLY")) {
			if (title.startsWith("Main Menu ") && hasAudio) menu.append(Command2.create(102, "Audio"));

			boolean isCalendar = title.startsWith("Calendar ");

			if (cityName != null && !title.equals("MetroMap") && !isCalendar) menu.append(Command2.create(103, cityName));
			if (!title.startsWith("Main Menu ") && !title.equals("City Menu ")) menu.append(Command2.create(40, "Home"));
			if (changeCityAllowed && !title.equals("City Menu ")) menu.append(Command2.create(18, "Change City"));
			menu.append(Command2.create(35, "Help"));
		}

		menu.append(Command2.create(30, "Quit"));
	}

	public void addCommand(Command2 command) {
		menu.insert(insertIndex++, command);
	}
}
