/*
 * A venue list whose selection becomes a command, with menu entries for adding a venue and, when
 * showBackground is set, for background info.
 */
package unnamed;

public class VenueList extends ItemList{
    public int subcategoryId = -1;
    public boolean showBackground;

    public VenueList (ListModel list, String label, int subcategoryId, int icon, boolean showBack){
	super(list, label, icon);
	this.subcategoryId = subcategoryId;
	this.showBackground = showBack;
    }

    public Command2 createAction(){
	
	Command2 cmd = null;
	int selectedId = items.getSelected().id;
	// Id -2 maps to code 83 and -1 maps to code 50, the add-venue code also used in setState; any
	// other id opens that venue by its id, with its category as the type.
	if(selectedId == -2){
	    cmd = Command2.create(83);
	    cmd.put(Command2.KEY_TYPE, this.type);
	}else if (selectedId == -1){
	    cmd = Command2.create(50);
	    cmd.put(Command2.KEY_TYPE, this.type);
	    // The subcategory is passed only when positive; the default of -1 leaves it out.
	    if(subcategoryId > 0)
		cmd.put(Command2.KEY_SUBCATEGORY, subcategoryId);
	}else{
  	    cmd = Command2.create(106);
	    cmd.put(Command2.KEY_ID, items.getSelected().id);
	    cmd.put(Command2.KEY_TYPE, items.getSelected().categoryId);	    	
	}

	return cmd;
    }

    public String getTitle(){
	String title = "MyVenueList type(" + type + ")";
	if(typeName != null){
	    title += "/typeName(" + typeName + ")";
	}
	return title;
    }

    public void setState(MenuState menuItem){
	Command2 cmd  = Command2.create(50, "Add Venue");
	cmd.put(Command2.KEY_TYPE, type);
	if(subcategoryId > 0)
	    cmd.put(Command2.KEY_SUBCATEGORY, subcategoryId);

	menuItem.addCommand(cmd);
	if(showBackground){
	    cmd = Command2.create(101, "Background Info");
	    cmd.put(Command2.KEY_TYPE, type);
	    menuItem.addCommand(cmd);	    
	}
	super.setState(menuItem);
    }

    public boolean isFocusable(){
	return false;
    }

}
