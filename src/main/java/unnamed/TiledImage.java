/*
 * Holds a picture split into pages laid out in a grid with a set column count, and draws the pages
 * that show in the view. readFrom loads the origin, column count, title and page sizes from a
 * stream and calls addPage for each, which places every page's Rect after the previous one and
 * wraps to a new row after each full row. translate then shifts all Rects together, computeWidth
 * and computeHeight measure the grid, and paint draws the visible pages, loading each image on
 * first use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledImage extends BaseItem{

    private int scrollX;         // Screen x coordinate of top-left page.
    private int scrollY;         // Screen y coordinate of top-left page.
    private int originX;          // World x coordinate if the image starts at 0,0.
    private int originY;          // World y coordinate if the image starts at 0,0.
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    /**
     * Pages per row; countRows needs this above zero, since with zero its loop never ends.
     */
    private int columns;
    /**
     * Holds Page entries, kept at the same indexes as their Rects in rects so paint can pair them.
     */
    private ObjectList images;
    private ObjectList rects;
    private int pageCount;
    private int currentRow;
    
    public String title;

    private String namePrefix;

    private class Page{
     public String title;
     public Image image;
     public int width;
     public int height;

     public Page(int width, int height, String title){
         this.width = width;
         this.height = height;
         this.title = title;
     }
     /**
      * Loads the image by its title on the first request and keeps it for later paints.
      */
     public Image getImage(){
         if(image == null){
             image = TextUtil.loadImage(title);
         }
         return image;
     }
    }

    public TiledImage(String namePrefix){
      images = new ObjectList(15);
      rects = new ObjectList(15);
      pageCount = 0;
      currentRow = 1;
      this.namePrefix = namePrefix;
    }

    public int getKey(){ return 0; }

    /**
     * Reads fields in the same order writeTo writes them; page images are named from the prefix
     * and index, so with prefix "map" the third page is "map2.png". The scroll position is reset
     * to 0,0 after layout so the next translate shifts from there.
     */
    public void readFrom(DataInputStream in) throws IOException {
      originX = readInt(in);
      originY = readInt(in);
      columns = readInt(in);
      title = readString(in);
      int pages = readInt(in);

      for(int i=0; i<pages; i++){
          int w = readInt(in);
          int h = readInt(in);
          addPage(w,h,namePrefix + i + ".png");
      }
      scrollX = 0;
      scrollY = 0;
    }
    /**
     * Page titles are not written, since readFrom rebuilds them from the prefix and index.
     */
    public void writeTo(DataOutputStream out) throws IOException {
      writeInt(originX, out);
      writeInt(originY, out);
      writeInt(columns, out);
      writeString(title, out);
      writeInt(images.size(), out);
      for(int i=0; i<images.size(); i++){
          Page page = (Page)images.get(i);
          writeInt(page.width, out);
          writeInt(page.height, out);
      }
    }

    public void addPage(int width, int height, String title){ 
      images.add(new Page(width,height,title));
      rects.add(new Rect(scrollX,scrollY,width,height)); 

      // End of row - move to next row
      pageCount ++;
      scrollX += width;
      // With columns 3, the third call brings pageCount to 3 and countRows(3) to 2, so scrollX
      // returns to 0 and scrollY grows by this page's height, placing the fourth page under the
      // first.
      if(countRows(pageCount) != currentRow){
          scrollY += height;
          currentRow = countRows(pageCount);
          scrollX = 0;
      }
    }

    // Position all the tiles, relative to the given x,y coordinate
    public void translate(int x, int y){
        // Moves by the difference from the last position, so calling translate(10,5) twice shifts
        // the tiles only once.
        int deltaX = x - scrollX;
        int deltaY = y - scrollY;
        scrollX = x;
        scrollY = y;
        
        // Translate all the images over.
        for(int i=0; i< rects.size(); i++){
            Rect next = (Rect)rects.get(i);
            next.x += deltaX;
            next.y += deltaY;
        }
    }

    public Rect getBounds(){ return new Rect(originX, originY); }

    /**
     * Gives the row number of a zero-based index: with columns 3, indexes 0 to 2 give 1 and 3 to 5
     * give 2.
     */
    private int countRows(int pagesMinusOne){
        int counter = 1;
        int rest = pagesMinusOne;
        while(rest >= columns){
            counter += 1;
            rest -= columns;
        }
        return counter; 
    }

    public int computeWidth(){
        // Sums the widths of the first row only, that is indexes below columns; the result is
        // cached and not recomputed when pages are added later.
        if(cachedWidth == -1){
            cachedWidth = 0;
            for(int i=0; i< rects.size(); i++){
                Rect next = (Rect)rects.get(i);
                if(countRows(i) == 1){
                    cachedWidth += next.getWidth();
                }else{
                    break;
                }
            }
        }
        return cachedWidth;
    }
    
    public int computeHeight(){
        if(cachedHeight == -1){
          cachedHeight = 0;
          // Adds the height of the first page in each row, stepping by columns; like the width,
          // the sum is cached once.
          for(int i=0; i< rects.size(); i+= columns){
              Rect next = (Rect)rects.get(i);
              cachedHeight += next.getHeight();
          }
        }
        return cachedHeight;
    }
    public void paint(int width, int height, Graphics g){

      int halfWidth = width / 2;
      int halfHeight= height / 2;
      
      // A lone page is drawn without the visibility test.
      if(rects.size() == 1){
          Rect next = (Rect)rects.get(0);
          g.drawImage(((Page)images.get(0)).getImage(), next.getX(), next.getY(), g.TOP | g.LEFT);
      } else
        for(int i=0; i<rects.size(); i++){
            Rect next = (Rect)rects.get(i);

            // A page is drawn when its Rect contains any of nine points: the view's four corners,
            // four edge midpoints or centre.
            if(next.contains(0,0) || // Top Left Corner
                    next.contains(halfWidth,0) || // Top Middle
                    next.contains(width,0) || // Top Right Corner 
                    next.contains(width, halfHeight) || // Right middle.
                    next.contains(width, height) || // Bottom Right Corner
                    next.contains(halfWidth, height) || // Bottom Middle
                    next.contains(0,height) || // Bottom Left Corner
                    next.contains(0,halfHeight) || // Left Middle
                    next.contains(halfWidth,halfHeight)
              )
                g.drawImage(((Page)images.get(i)).getImage(), next.getX(), next.getY(), g.TOP | g.LEFT);
        }		
    }
}
