/*
 * An ItemList titled AudioList whose action is command 102 carrying the selected item's id.
 */
package unnamed;

public class AudioList extends ItemList
{

    public AudioList(ListModel itemlist2, String s)
    {
        super(itemlist2, s, 10);
    }

    public Command2 createAction()
    {
        return Command2.create(102).put(Command2.KEY_INDEX, items.getSelected().id);
    }

    public String getTitle()
    {
        return "AudioList";
    }
}
