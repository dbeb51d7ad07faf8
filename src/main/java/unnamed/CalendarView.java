/*
 * Shows one month as a seven-column grid of days padded out to whole weeks, each cell carrying a
 * count looked up by day number. layoutContent builds the list model, sizes the cells and selects
 * the current day. paintContent draws a row of weekday names in the extra line that getHeaderEnd
 * reserves. Arrow keys and moves into a neighbouring month do not change this view; they return a
 * date command built by buildElement. select keeps the caption in step with the selected cell.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Calendar month display
 *
 */
public class CalendarView  extends GridPage
{
	/**
	 * The month (1 to 12) and year being shown and the day to select. moveTo can change year when
	 * a move crosses a year end.
	 */
	public  int month, year, day;
    /**
     * Maps Integer day of month to an Integer count. It may be null, and then every cell has count
     * 0.
     */
    public Hashtable dayValues; 

    public CalendarView(CalendarDate d,   Hashtable values) {
    	super(null, CalendarDate.monthName(d.month())+" "+d.year(),    9);
    	month=d.month();
    	year=d.year();
    	day=d.day();
     dayValues= values;
}

    public void   layoutContent()
    {
    	    // Despite its name, this holds the last day number of the month, e.g. 30 for April. It
    	    // seeds both the end date c1 and the cell count.
    	    int firstDay=     CalendarDate.daysInMonth( month,  year);
            
    	    CalendarDate c1= new CalendarDate(year, month, firstDay);
    	    CalendarDate c2= new CalendarDate(year, month, 1);
    	    CalendarDate today=     new CalendarDate( );
          int firstWeekday =  CalendarDate.firstWeekday();
          int lastWeekday =  CalendarDate.lastWeekday();
         // maxSize starts at the month's length and grows by one for each padding day. Example: a
         // 30-day month starting on a Wednesday, with Monday as first weekday, gains two leading
         // days.
         int maxSize= firstDay; 
          // extend the range to whole weeks
          while (c2.weekday()!= firstWeekday) {
      c2.shift(false, 1);
      maxSize++;
          }
          while (c1.weekday()!= lastWeekday  ) {
              c1.shift(true, 1);
              maxSize++;
          }           
         model =new  ListModel(maxSize);
         while (c2.isOnOrBefore(c1)) {
       ListItem day=   new ListItem();
       day.day=c2.day();
       day.label=""+c2.day();
       day.count=0;
       if (dayValues!=null) {
    	   // The lookup uses only the day number, so leading and trailing days of neighbouring
    	   // months can pick up a count as well. Their icon is still not marked as having one.
    	   Integer value = (Integer)  dayValues.get(new Integer(c2.day()));
    	   if (value !=null) {
    		   day.count = value.intValue();
    	   }
       }
       day.icon= new CalendarDayIcon(   c2.day(),   (c2.month()==month  ),   c2.equals(today),     (c2.month()==month && day.count>0));
       day.month= c2.month();
              model.add( day);
       c2.shift(true, 1);
          }
        // Two pixels per cell are kept free in each direction. rows is the row of the last cell
        // plus one.
        cellWidth=(width/7)-2;
    this.columns = 7;
    this.rows= rowOf(model.size()-1)+1;
    // The height left between the weekday-name row and the footer is split evenly among the rows.
    int remainingHeight = getContentBottom()-getHeaderEnd() -getFooterHeight();
    cellHeight =(( remainingHeight)/rows)-2;
 
      super.layoutContent();
      int firstIndex = 0;
      while (model.get(firstIndex).month != month) firstIndex++;
      for (int dayNum=   firstIndex; dayNum <   model.size(); dayNum++) {  
          ListItem   item =  model.get(dayNum);
          if (item.day==day) {
              select(dayNum);
              break;
          }
      }
    }

    /**
     * Adds one header-font line below the parent's header for the weekday names.
     */
    public int getHeaderEnd() {
        return super.getHeaderEnd()+ Fonts.headerFont.getHeight();
    }

   public void paintContent(Graphics g)
   {
        int w = width / columns;
        // Names are drawn at the parent's header end, i.e. inside the extra line added by
        // getHeaderEnd.
        int base = super.getHeaderEnd();
        int currentDay =  CalendarDate.firstWeekday();
        int index=0;
        g.setColor(0x999999);
        g.setFont(Fonts.labelFont);
        for ( ; index < 7; index++) {
            g.drawString(CalendarDate.weekdayName( currentDay), index* w + cellWidth/2, base, Graphics.TOP|Graphics.HCENTER);
            // Weekday numbers run 1 to 7 and wrap, so starting at 2 draws 2..7 and then 1.
            currentDay++;
            if (currentDay > 7 ) {
                currentDay=1;
            }
        }         
        super.paintContent(g);

    }

  /**
   * Up and down step a week, left and right a day. Each returns a command carrying the new date
   * instead of moving the selection.
   */
  public Command2 onKey(int gameAction)
    {
        if (gameAction == Canvas.UP)  return shiftByDays(7 * -1);
        if (gameAction == Canvas.DOWN)  return shiftByDays(7 );
        if (gameAction == Canvas.LEFT)  return shiftByDays( -1);
        if (gameAction == Canvas.RIGHT)    return shiftByDays(  1);
        return super.onKey(gameAction);             
   }
 /**
  * When the grid move lands on a day of another month, the result is replaced by a date command
  * for that day. year is adjusted first for a December/January crossing only.
  */
 public    Command2 moveTo(int index) {
     Command2 result=super.moveTo(  index);
     ListItem item=     this.model.get(index);
     if (result!=null && item.month!= this.month) {
          if ( this.month==12 && item.month==1) {
              this.year++;
          } else if ( this.month==1 && item.month==12) {
              this.year--;
          } 
       result=   buildElement(year, item.month, item.day, 0);    
     }
      return result;
    }
    private Command2 shiftByDays(int i ) {
        return buildElement( year,  month,day, i);    
    }
    /**
     * month may arrive as 0 or 13 and is rolled into December of the previous year or January of
     * the next. The date is then shifted by days, backward when negative, and stored under
     * KEY_DATE in a command of kind 24.
     */
    private Command2 buildElement(int year, int month, int day,  int days) {
        if (month==0) {
               month=12;
               year--;
        } else  if (month==13) {
            month=1;
            year++;
        }         
        CalendarDate c = new CalendarDate ( year,     month,   day      );
        Command2 result=     Command2.create(24);
        if (days<0) 
         c.shift(false,0-days);
        else if (days>0 )
        c.shift(true, days);
        result.put(Command2.KEY_DATE, c);
        return result;
    }
    public void select(int index) {
        super.select(index);
        // The label holds the day number as text, and parsing it gives the day for the caption. A
        // positive count is appended in parentheses.
        this.caption = new CalendarDate(year, month, Integer.parseInt(model.getSelected().label)).format(false);
        if (model.getSelected().count>0) {
               caption=caption+" ("+model.getSelected().count+")";
        }
    }
    public Command2 createSelectCommand() {
        // Kind 26 carries the selected day, combined with the shown month and year.
        Command2 result = Command2.create(26);
        result.put(Command2.KEY_DATE, new CalendarDate(year, month,  model.getSelected().day));
        return result;
    }
    public String getTitle() {
        return "Calendar "+this.month;
    }
}
