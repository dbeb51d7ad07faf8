/*
 * Maps a numeric category id to a display name for events.
 */
package unnamed;

public class CategoryNames {

	public static String getCategoryName(int index){
		String category = null;
		switch(index){
			case 1:
				category = "All Events";
				break;
			case 64:
				category = "Clubs";
				break;
			case 65:
				category = "Concerts";
				break;
			case 71:
				category = "Comedy";
				break;
			case 66:
				category = "Exhibitions";
				break;
			case 67:
				category = "Festivals";
				break;
			case 68:
				category = "Sports";
				break;
			case 69:
				category = "Theatre";
				break;
			// Any id without a case, such as 70 or 0, falls back to "Other".
			default:
				category = "Other";
				break;	
		}

		return category;
	}	
}
