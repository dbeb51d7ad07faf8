/*
 * Draws a scrollable, zoomable tile map on a full-screen game canvas, with markers, paths, a
 * target arrow, GPS position and status overlays, and turns key and pointer input into view
 * changes. The view state is a center in zoom-0 world pixels, where longitude and Mercator
 * latitude each map onto 0..2^25, plus a zoom level from 0 (finest) to 17, where one screen pixel
 * covers 2^zoom world pixels. paint walks the visible tile grid through drawTile, which asks
 * MapTile for tiles and falls back to scaled-up coarser ones, then layers the overlays on top.
 * start must be called once to attach the canvas to MapTile and launch the one-second background
 * loop that handles delayed repaints and idle-triggered track refetches. Tile size and source
 * index are static, so they are shared with MapTile's tile requests.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MapCanvas extends GameCanvas implements Runnable, MarkerListener,
        MapSurface {

    /**
     * Screen origin of the map area; every overlay adds it. viewWidth/viewHeight give the map area
     * size and are replaced by sizeChanged.
     */
    public int offsetX = 0, offsetY = 0;
    public int viewWidth, viewHeight;
    public Image image = null;
    public String statusText = null;
    public MapListener listener;
    /**
     * halfTurn shifts longitude from -180..180 into 0..360 in lonToX and back in pixelToLon; one
     * is reused by latToY.
     */
    public static Decimal halfTurn = new Decimal(180L);
    public static Decimal one = new Decimal(1L);

    /**
     * Scratch row buffer for drawScaledImage holding one source row of size pixels; it is
     * reallocated only when the size changes, so repeated fallback draws reuse it.
     */
    public int[] rgbBuffer = null;

    public int[] rowPixels = null;

    /**
     * GameCanvas(false) leaves key events delivered to keyPressed. The two static fonts are used
     * only by drawGpsFix for its outlined label.
     */
    public MapCanvas() {
        super(false);
        setFullScreenMode(true);
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = 16994944;
        centerY = 11543168;
        plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    static private Font plainFont = null, boldFont = null;

    /**
     * MapTile gets this canvas before init so that tile callbacks such as onTileLoaded have a
     * target; the thread then runs run() until running is cleared.
     */
    public void start() {
        MapTile.attach(this);
        MapTile.init();
        (new Thread(this)).start();
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Clamps to 0..17, so setZoom(20) becomes 17. Only a real change resets the tile cache and
     * updates the label, which shows 17 - zoom, so zoom 0 reads "Zoom:17". A zoom-out stamps
     * zoomChangeTime, which holds back coarse-tile fallback in drawTile for one second. Any change
     * also ends the preview baseline at the new level.
     */
    public void setZoom(int z) {
        if (z < 0) {
            z = 0;
        }
        if (z > 17) {
            z = 17;
        }
        if (z != zoom) {
            boolean out = z > zoom;
            zoom = z;
            zoomLabel = "Zoom:" + (17 - zoom);
            MapTile.reset();
            if (out) {
                zoomChangeTime = System.currentTimeMillis();
            }

            zoomPreviewStart = zoom;
        }
    }

    /**
     * Low-resolution mode forces 256-pixel tiles; high resolution restores defaultTileSize. The
     * static tileSize then drives both the paint grid and the tile requests.
     */
    public void setTileMode(boolean high) {
        MapTile.highRes = high;
        if (high) {
            tileSize = defaultTileSize;
        } else {
            tileSize = 256;
        }
    }
    /**
     * columnMap caches the destination-to-source column mapping for drawScaledImage. Each path
     * array holds world (y, x) pairs at even/odd indices and ends at the first -1 in a y slot.
     */
    public int[] columnMap = null;
    public int[] bluePath = null, greenPath = null;
    public int offset = 0;
    public long startTime = 0;
    public MapMarker selected = null;
    /**
     * elements are both hit-tested and cycled by selectNext; extraElements are only drawn and
     * hit-tested.
     */
    public Vector elements = new Vector();
    public Vector extraElements = new Vector();

    /**
     * Background loop, once per second. After a zoom-out has settled for more than a second it
     * clears the stamp and repaints, so tiles that were drawn as placeholders get their scaled
     * fallback. Exceptions are printed and the loop carries on until running becomes false.
     */
    public void run() {
        running = true;
        while (running) {
            try {
                Thread.sleep(1000);
                if (zoomChangeTime != 0 && System.currentTimeMillis() - zoomChangeTime
                        > 1000) {
                    zoomChangeTime = 0;
                    repaint();
                }
                updateIdleState();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    

    /**
     * Returns the marker closest to world point (x, y) whose pixelDistance is strictly below
     * result, or null if none is. If g is given, every marker in both lists is drawn along the
     * way, and markers without a listener get this canvas. With stopIfSelected, distances are not
     * compared and the current selection is returned unchanged, which is how pointer devices keep
     * a tapped selection.
     */
    public MapMarker findElement(Graphics g, int x, int y, int zoom, int result, boolean stopIfSelected) {
        MapMarker selection = null;
        if (selected != null) {
            int r = selected.pixelDistance(x, y, zoom);
            if (r < result) {
                selection = selected;
                result = r;
            }
        }
        for (Enumeration e = elements.elements(); e.hasMoreElements();) {
            final MapMarker marker = (MapMarker) e.nextElement();
            if (marker.listener == null) {
                marker.setListener(this);
            }
            if (g != null) {
                marker.drawMarker(g, centerX, centerY, offsetX, offsetY, viewWidth, viewHeight, zoom);
            }
            if (!stopIfSelected) {
                int r = marker.pixelDistance(x, y, zoom);
                if (r < result) {
                    result = r;
                    selection = marker;
                }
            }
        }
        for (Enumeration e = extraElements.elements(); e.hasMoreElements();) {
            final MapMarker marker = (MapMarker) e.nextElement();
            if (marker.listener == null) {
                marker.setListener(this);
            }
            if (g != null) {
                marker.drawMarker(g, centerX, centerY, offsetX, offsetY, viewWidth, viewHeight, zoom);
            }
            if (!stopIfSelected) {
                int r = marker.pixelDistance(x, y, zoom);
                if (r < result) {
                    result = r;
                    selection = marker;
                }
            }
        }
        if (stopIfSelected) {
            selection = selected;
        }

        return selection;
    }

    public void sizeChanged(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Saves the caller's clip, confines drawing to the map area and restores the clip at the end.
     * Order matters: tiles first, then paths, target and markers, then text overlays, menu and
     * buttons, so later layers cover earlier ones.
     */
    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.setClip(offsetX, offsetY, viewWidth, viewHeight);
        if (zoom == 17) {
            g.setColor(0);
            g.fillRect(offsetX, offsetY, viewWidth, viewHeight);
        }

        fontHeight = g.getFont().getHeight();
        int ystart = viewHeight - fontHeight;
        // Converts the world center to screen pixels at this zoom and subtracts half the view.
        // Example: zoom 3, centerY 800000, viewHeight 320 gives viewTop 100000 - 160 = 99840.
        int z = 1 << zoom;
        int viewTop = centerY / z - viewHeight / 2;
        int viewLeft = centerX / z - viewWidth / 2;

        // Starts one partial tile above the top edge. With viewTop 99840 and tileSize 128, 99840 %
        // 128 = 0, so the first row sits exactly at offsetY. The do-while loops always draw at
        // least one tile.
        int y = offsetY - viewTop % tileSize;
        int yi = viewTop;
        do {
            int x = offsetX - viewLeft % tileSize;
            int xi = viewLeft;
            do {
                // Saved because the overlay pass below temporarily switches the static index to 4,
                // and later lookups such as mapSourceNames need the real value.
                int savedSourceIndex = sourceIndex;
                MapTile.tileSource = tileSource;
                if (tileSource == null || tileSource.isEnabled()) {
                    drawTile(g, x, y, xi, yi, zoom, false);
                }
                // The base pass is skipped when a tile source is set but disabled. The overlay
                // pass still runs, and with elevated set it draws nothing where its tile is
                // missing.
                if (tileSource != null) {
                    // second pass drawn on top, without placeholders
                    sourceIndex = 4;
                    drawTile(g, x, y, xi, yi, zoom, true);
                }
                sourceIndex = savedSourceIndex;
                x += tileSize;
                xi += tileSize;
            } while (x < viewWidth);
            y += tileSize;
            yi += tileSize;
        } while (y < viewHeight);

        if (showCrosshair) {
            final int size = 20;
            g.setColor(0xff0000);
            g.drawRect(offsetX + viewWidth / 2 - size / 2, offsetY + viewHeight /
                    2 - size / 2, size, size);
        }
        // The load counter is shown only while the network is enabled; otherwise a fixed notice
        // replaces it.
        if (!MapTile.networkDisabled) {
            int c = MapTile.queuedCount();
            if (c > 0) {
                drawShadowText(g, " To load:" + c, 10 + offsetX, 1 + offsetY);
            }
        } else {
            drawShadowText(g, "Network disabled", 10 + offsetX, 1 + offsetY);
        }
        int ytop = offsetY + 1 + fontHeight + 2;
        drawShadowText(g, zoomLabel, 10 + offsetX, ytop);

        ytop += fontHeight + 1;

        if (showLatLon) {
            drawShadowText(g, "Lon:" + formatCoordinate(true, getLongitude(), true),
                    offsetX, ytop);
            ytop += fontHeight + 1;
            drawShadowText(g, "Lat:" + formatCoordinate(false, getLatitude(), true),
                    offsetX, ytop);
            ytop += fontHeight + 1;

        }
        // Paths use the same viewLeft/viewTop and scale as the tiles, so they stay aligned with
        // the map.
        if (bluePath!=null){
            drawPath(g, bluePath, viewLeft, viewTop, z, 0xff);
        }
        if (greenPath!=null){
            drawPath(g, greenPath, viewLeft, viewTop, z, 0xff00);
        }

        drawTarget(g);
        int r = 20;

        // Without pointer events, the marker nearest the view center within 20 units becomes the
        // selection on every paint. With pointer events, the tapped selection is kept. The result
        // is drawn again with its bubble so it sits above the other markers.
        MapMarker marker = findElement(g, centerX, centerY, zoom, r,
                hasPointerEvents());
        if (marker != null) {
            marker.drawMarker(g, centerX, centerY, offsetX, offsetY, viewWidth, viewHeight, zoom);
            marker.drawBubble(g, centerX, centerY, offsetX, offsetY, viewWidth,
                    viewHeight, zoom);
            selected = marker;
        } else {
            selected = null;
        }

        drawShadowText(g, mapSourceNames[sourceIndex], 1, ystart);
        ystart -= fontHeight;
        if (showScaleBar) {
            // Picks a round bar length. Example: 240 pixels span m = 3500 m; p grows 1, 10, 100,
            // 1000 until 3500/p is at most 10; 3 triggers neither adjustment, so the bar is
            // 1000*240/3500 = 68 px labelled "1 km". With m = 700, p = 100 and 7 > 4 doubles it to
            // 200, giving 68 px labelled "200 m".
            int m = scaleMeters(viewWidth);
            int p = 1;
            while (m / p > 10) {
                p *= 10;
            }
            if (m / p > 4) {
                p *= 2;
            } else if (m / p == 1) {
                p /= 2;
            }
            int barSize = p * viewWidth / m;
            String measure = "";
            if (p < 1000) {
                measure = " m";
            } else {
                measure = " km";
                p = p / 1000;
            }
            g.setColor(0xffffff);
            g.fillRect(0, ystart + fontHeight - 4, barSize + 2, 5);
            g.setColor(0xff0000);
            g.fillRect(1, ystart + fontHeight - 3, barSize, 3);
            drawShadowText(g, p + measure, 1, ystart - 4);
            ystart -= fontHeight;

        }

        if (footerText != null) {
            drawShadowText(g, footerText, 1, ystart);
            ystart -= fontHeight;
        }


        if (gpsFix != null) {
            drawGpsFix(g, gpsFix, centerX, centerY, viewWidth, viewHeight, zoom);
        }

        drawGpsStatus(g);
        // Outlines the area the pending zoom would show: the view divided by 2^|zoom -
        // zoomPreviewStart|, centered on zoomCenterX/Y. It is drawn twice, one pixel apart in
        // black and a light color, so it stays visible on any background.
        if (zoomPreview) {
            z = 1;
            if (zoom > zoomPreviewStart) {
                z = 1 << zoom - zoomPreviewStart;
            } else {
                z = 1 << -zoom + zoomPreviewStart;
            }
            g.setColor(0);
            int w, h;
            w = viewWidth / z;
            h = viewHeight / z;
            g.drawRect(offsetX + zoomCenterX - 1 - w / 2, offsetY + zoomCenterY -
                    1 - h / 2, w, h);
            g.setColor(0xfffff);
            g.drawRect(offsetX + zoomCenterX - w / 2, offsetY + zoomCenterY - h /
                    2, w, h);
        }

        // A message from showMessage is drawn on this one repaint only and then dropped.
        if (pendingMessage != null) {
            drawBoxedText(g, pendingMessage, 10, viewHeight - 50, 0, 0xffffff);
            pendingMessage = null;
        }
        
        if(Util.debug)drawShadowText(g, "Mem:"+Runtime.getRuntime().freeMemory() ,0, 90);

        drawMenu(g, extendedMenuLines);

        if (hasPointerEvents()) {
            drawZoomButtons(g);

        }



        // Converts bytes to Kb; above 900 Kb it switches to Mb with two hundredths digits.
        // Example: 1572864 bytes is 1536 Kb, giving 1536/1024 = 1 and (512*100)/1024 = 50, so
        // "1.50 Mb".
        if (showCacheSize) {
            int size = MapTile.cacheBytes;

            size /= 1024;
            String text = "";
            if (size > 900) {
                int fraction = (size % 1024 * 100) / 1024;
                text = (size / 1024) + "." + fraction + " Mb";
            } else {
                text = size + " Kb";
            }
            drawShadowText(g, text, 10, ytop);
            ytop += fontHeight + 1;
        }

        g.setClip(clipX, clipY, clipW, clipH);

    }

    /**
     * Builds the status row leftward from the right edge: "GPS", then "TRACK/" when auto-tracking,
     * then the recorded count and either a pause square or a play triangle while recording.
     */
    public void drawGpsStatus(Graphics g) {
        int x = getWidth() - 10;
        if (gpsActive) {
            x = x - g.getFont().stringWidth("GPS");
            drawShadowText(g, "GPS", x, viewHeight - fontHeight - 4);

            if (autoTrack) {
                x = x - g.getFont().stringWidth("TRACK/");
                drawShadowText(g, "TRACK/", x, viewHeight - fontHeight - 4);
                x = x - 4;

            }

            if (recording) {

                g.setColor(0xff0000);
                g.drawString(Integer.toString(recorder.instanceCount), x - fontHeight - 6, viewHeight - fontHeight - 4, Graphics.RIGHT | Graphics.TOP);
                if (paused) {
                    g.fillRoundRect(x - fontHeight - 4, viewHeight - fontHeight - 4, fontHeight, fontHeight, 5, 5);
                    g.setColor(0);
                    g.drawRoundRect(x - fontHeight - 4, viewHeight - fontHeight - 4, fontHeight, fontHeight, 5, 5);
                } else {
                    g.fillTriangle(x - fontHeight - 4, viewHeight - fontHeight - 4, x - fontHeight - 4, viewHeight - 4, x - 4, viewHeight - fontHeight / 2 - 4);

                    g.drawLine(x - fontHeight - 4, viewHeight - fontHeight - 4, x - fontHeight - 4, viewHeight - 4);
                    g.drawLine(x - fontHeight - 4, viewHeight - 4, x - 4, viewHeight - fontHeight / 2 - 4);
                    g.drawLine(x - fontHeight - 4, viewHeight - fontHeight - 4, x - 4, viewHeight - fontHeight / 2 - 4);
                }
            }

        }
    }

    /**
     * Meters covered by pixel screen pixels. A zoom-0 world pixel spans pi*6378000/2^24, about
     * 1.19 m at the equator. This is multiplied by 2^zoom and the pixel count, and shrunk by the
     * cosine of the latitude taken at a row derived from centerY. Example: 240 px at zoom 0 on the
     * equator is about 286 m.
     */
    public int scaleMeters(int pixel) {
        final Decimal pi = Decimal.PI;

        int y = centerY + zoom * (viewHeight / 2);

        Decimal d = pi.multiply(6378000L).divide(16777216L).multiply(Decimal.cos(Decimal.toRadians(pixelToLat(y)))).multiply((1 << zoom) * pixel);

        return (int) d.longValue();

    }

    // cheap integer approximation of the length of the vector (x, y), scaled up
    public int approxDistance(int x, int y) {
        // The result is min(256*max, 179*(|x|+|y|)) times 354/512, since 65536/666 truncates to
        // 98. That is about 124 times the true length: (100, 0) gives 12376 and (100, 100) gives
        // 17700.
        if (x < 0) {
            x = -x;
        }

        if (y < 0) {
            y = -y;
        }

        int max = x;
        if (y > max) {
            max = y;
        }

        long d1 = max << 8;
        long d2 = x + y;
        d2 = d2 * 179L;

        long d = d1;
        if (d2 < d1) {
            d = d2;
        }
        return (int) (d * (256L + 65536L / (1024L - 2L * 179L)) / 512L);

    }

    /**
     * Draws each segment as a filled band made of two triangles, offset on both sides along the
     * perpendicular. Segments are skipped rather than broken at the -1 terminator or for very long
     * hops.
     */
    public void drawPath(Graphics g, int[] path, int viewLeft, int viewTop, int z, int color) {
        
         int lastx = 0, lasty = 0;
         g.setColor(color);
         
        for (int i = 0; i < path.length; i += 2) {
            if (path[i]==-1){
                break;
            }

            int x = path[i + 1] / z - viewLeft;
            int y = path[i] / z - viewTop;
            if(i>0){
            // Coincident points would divide by zero below, so they get a nominal length of 256.
            int d=approxDistance(lastx-x, lasty-y);
            if(d==0){
            d=256;
            }
            // Approximations of 65536 or more, roughly 530 screen pixels, are not drawn.
            if(d<65536){
                
                // Perpendicular offset of about 4 px. Example: a horizontal segment of 100 px
                // gives d 12376 and 512*100/12376 = 4, so the band is about 8 px wide.
                int dx = 2*256*(y-lasty)/d;
                int dy = 2*256*-(x-lastx)/d;
                g.fillTriangle(lastx-dx, lasty-dy, x-dx, y-dy, x+dx, y+dy);
                g.fillTriangle(lastx-dx, lasty-dy, lastx+dx, lasty+dy, x+dx, y+dy);
            }
            }
            lastx = x;
            lasty = y;
        }
    }

    /**
     * The x argument is replaced by a horizontally centered position across the full canvas width;
     * only y positions the box.
     */
    public void drawBoxedText(Graphics g, String text, int x, int y, int fg, int bg) {
        int w = g.getFont().stringWidth(text);
        int h = g.getFont().getHeight();
        x = (getWidth() - w) / 2;
        g.setColor(bg);
        g.fillRoundRect(x - 2, y - 2, w + 4, h + 4, 5, 5);
        g.setColor(fg);
        g.drawRoundRect(x - 2, y - 2, w + 4, h + 4, 5, 5);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Nearest-neighbour upscaling of the size-by-size square at (xi, yi) in image to
     * targetSize-by-targetSize at screen (x, y), sent row by row through drawRGB.
     */
    public void drawScaledImage(Graphics g, Image image, int x, int y, int xi, int yi, int size, int targetSize) {

        if (Util.debug) {
            System.out.println("size:" + xi + " " + yi + " " + size);
        }
        if (rgbBuffer == null || rgbBuffer.length != size) {
            rgbBuffer = new int[size];
        }
        if (rowPixels == null || rowPixels.length != targetSize) {
            rowPixels = new int[targetSize];
        }
        if (columnMap == null || columnMap.length != targetSize) {
            columnMap = new int[targetSize];
        }
        for (int i = 0; i < targetSize; i++) {
            // Example: size 32 and target 128 give columnMap[i] = i/4, so each source pixel fills
            // four columns.
            columnMap[i] = i * size / targetSize % size;
        }

        int loadedSrc = -1;

        for (int yy = 0; yy < targetSize; yy++) {

            // Rows above or below the map area are skipped entirely, which saves the getRGB call
            // as well.
            if (y + yy >= 0 && y + yy < viewHeight) {
                int sy = yi + yy * size / targetSize;
                // Upscaling maps several destination rows to one source row, so the source row is
                // read and expanded only when it changes. With 32 to 128, getRGB runs 32 times for
                // 128 rows.
                if (sy != loadedSrc) {
                    image.getRGB(rgbBuffer, 0, size, xi, sy, size, 1);
                    loadedSrc = sy;
                    for (int xx = 0; xx < targetSize; xx++) {
                        rowPixels[xx] = rgbBuffer[columnMap[xx]];
                    }
                }

                try {
                    // For a tile partly left of the screen, the row is drawn from index -x so that
                    // it starts at screen column 0.
                    if (x < 0) {
                        g.drawRGB(rowPixels, -x, targetSize, 0, y + yy, targetSize + x, 1, false);
                    } else {
                        g.drawRGB(rowPixels, 0, targetSize, x, y + yy, targetSize, 1, false);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * View center in zoom-0 world pixels, where 2^24 is longitude 0 and the equator; the
     * constructor overrides these defaults.
     */
    public int centerX = 8 * 1024 * 1024, centerY = 8 * 1024 * 1024;
    public static int defaultTileSize = 128;
    /**
     * Static tile edge in screen pixels, shared with MapTile requests and the paint grid;
     * setTileMode switches it between defaultTileSize and 256.
     */
    public static int tileSize = 128;
    /**
     * 0 is the finest level and 17 the coarsest; one screen pixel equals 2^zoom world pixels.
     */
    public int zoom = 17;
    public boolean satelliteMode = false;
    public boolean showLatLon = false;
    public boolean showCrosshair = false;
    public boolean showScaleBar = true;
    public boolean needsRepaint = false;
    /**
     * Index into the four map sources and part of the tile flags. paint sets it to 4 only for the
     * overlay pass and then restores it.
     */
    public static int sourceIndex = 0;
    private String zoomLabel = "";
    private final Decimal metersPerMile = new Decimal(1609347L).divide(1000L);
    private String pendingMessage = null;
    public GpsFix gpsFix = null;
    public boolean gpsActive;
    private int zoomPreviewStart = 0;
    private boolean zoomPreview = false;
    private int zoomCenterX, zoomCenterY;
    public boolean allowFallbackTiles = true;
    /**
     * Time of the last zoom-out, or 0. Fallback tiles are suppressed for one second after it, and
     * run() clears it afterwards.
     */
    private long zoomChangeTime = 0;
    public MapMarker target = null;
    public boolean menuOpen = false;
    public boolean autoTrack = true;
    public boolean recording = false;
    public boolean paused = false;
    private static int fontHeight;
    private boolean fullScreen = true;
    private Track idleSaver = null;
    public static int pendingCount = 0;
    public Track recorder = null;

    /**
     * Draws one tile cell at screen (x, y) for screen-pixel coordinates (xi, yi). It uses the
     * exact tile if it has an image, otherwise a scaled part of a coarser cached tile, otherwise a
     * placeholder unless elevated.
     */
    private void drawTile(Graphics g, int x, int y, int xi, int yi, int zoom, boolean elevated) {
        
        // Snaps to the tile grid so the request key matches the tile's origin.
        xi = xi - xi % tileSize; yi = yi - yi % tileSize;
        // Bit 0 is satellite mode and the rest is the source index. Example: satellite in source 2
        // gives 1 + 4 = 5.
        int flags = (satelliteMode ? 1 : 0) + sourceIndex * 2;
        MapTile tile = MapTile.getTile(xi, yi, zoom, flags, tileSize);
        MapTile firstLoaded = tile;
        int srcSize = tileSize;
        int srcXi = 0, srcYi = 0;

        if (allowFallbackTiles) {
            if (System.currentTimeMillis() - zoomChangeTime > 1000) {
                // while the tile is missing, look for a coarser one to scale up
                while ((tile == null || tile.image == null) && zoom < 17) {
                    // Each coarser level halves the source square; once a tile would map to a
                    // single source pixel the search stops.
                    if (srcSize > 1) {
                        srcSize /= 2;
                    } else {
                        break;
                    }
                    zoom++;
                    // Moves one level up, carrying the sub-square offset inside the parent tile.
                    // Example with tileSize 128 and xi 384: x2 = 192, srcXi = 64, xi = 128,
                    // srcSize 64. One more level gives x2 = 64, srcXi = 32 + 64 = 96, xi = 0,
                    // srcSize 32, which is the same ground area.
                    int x2 = xi / 2, y2 = yi / 2;
                    srcXi = srcXi / 2 + x2 % tileSize;
                    srcYi = srcYi / 2 + y2 % tileSize;
                    xi = x2 / tileSize * tileSize;
                    yi = y2 / tileSize * tileSize;
                    MapTile coarser = MapTile.loadTile(xi, yi, zoom, flags,
                            tileSize, false);
                    if (coarser != null) {
                        tile = coarser;
                    }

                }
                // The scaled fallback is used only when the exact tile has no image and a coarser
                // one was found. Its state is set to 1 and the normal draw is skipped.
                if (firstLoaded.image == null && tile != null && tile.image != null) {
                    drawScaledImage(g, tile.image, x, y, srcXi, srcYi, srcSize,
                            tileSize);
                    tile.state = 1;
                    return;
                }
            }
        }

        if (tile != null && tile.image != null) {
            g.drawImage(tile.image, x, y, Graphics.TOP | Graphics.LEFT);
            if (Util.debug) {
                drawShadowText(g, "" + tile.debugTag, x, y);
            }
            // State 4 tiles still get their image drawn but are covered by a dark red "NOT
            // AVAILABLE" block.
            if (tile.state == 4) {
                int bg = 0x800000;
                g.setColor(bg);
                g.fillRect(x, y, tileSize, tileSize);
                drawShadowText(g, "NOT AVAILABLE", x + 50, y + tileSize / 2);
            }
            if (Util.debug && tile.debugText != null) {
                g.setColor(0xff0000);
                g.drawString(tile.debugText, x, y + 10, Graphics.TOP | Graphics.LEFT);
                g.drawString("id:" + tile.id + " " + tile.state, x, y + 20, Graphics.TOP | Graphics.LEFT);
            }
        } else if (!elevated) {

            // Placeholder: black for satellite, white for map, grey with "Loading..." for state 2
            // tiles, with a red cross and top/left edges marking the cell.
            if (satelliteMode) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255, 255, 255);
            }
            if (tile != null && tile.state == 2) {
                g.setColor(0x808080);
            }
            g.fillRect(x, y, tileSize, tileSize);
            g.setColor(255, 0, 0);
            g.drawLine(x, y, x + tileSize, y + tileSize);
            g.drawLine(x, y + tileSize, x + tileSize, y);
            g.drawLine(x, y, x + tileSize, y);
            g.drawLine(x, y, x, y + tileSize);
            if (tile != null && tile.state == 2) {
                drawShadowText(g, "Loading...", x + 50, y + tileSize / 2);
            }
        }

    }

    public static String formatCoordinate(boolean lat, Decimal x, boolean minutes) {
        StringBuffer buffer = new StringBuffer();
        System.out.println("TODO...");
        return buffer.toString();
        }

    /**
     * Angle in degrees from the GPS position (or the view center without one) to the target,
     * measured clockwise from screen up. The value is 0 when they coincide. Examples: a target due
     * right gives asin(-1) negated = 90; a target straight down gives 180; a target due left gives
     * -90. The range is therefore -90..270.
     */
    public Decimal bearingToTarget() {
        Decimal bearing = new Decimal(0L);
        if (target != null) {
            int cX = centerX, cY = centerY;
            if (gpsFix != null) {
                cX = gpsFix.rangeStart;
                cY = gpsFix.rangeEnd;
            }

            Decimal y = new Decimal(-(target.pixelY - cY));

            Decimal x = new Decimal(-(target.pixelX - cX));

            Decimal l = Decimal.sqrt(x.multiply(x).add(y.multiply(y)));

            if (!l.equalsValue(new Decimal(0L))) {
                bearing = Decimal.asin(x.divide(l));
                bearing = bearing.negate();

                // Screen y grows downward, so y < 0 means the target is below. asin only covers
                // the upper half-plane, so the angle is mirrored with pi minus the value.
                if (y.isLessThan(0L)) {
                    bearing = Decimal.PI.subtract(bearing);
                }
                    bearing=Decimal.toDegrees(bearing);

            }
        }
        return bearing;
    }

    /**
     * Draws a double ring when the target is under the center at this zoom. Otherwise it draws a
     * distance label and a 20-pixel-step arrow pointing from the view center toward the target,
     * then the target marker itself.
     */
    public void drawTarget(Graphics g) {
        if (target != null) {
            int cX = centerX, cY = centerY;
            int x = target.pixelX - cX;
            int y = target.pixelY - cY;
            if (gpsFix != null) {
                x = target.pixelX - gpsFix.rangeStart;
                y = target.pixelY - gpsFix.rangeEnd;
            }

            // Integer division to screen pixels, so targets closer than 2^zoom world pixels count
            // as centered.
            x = x / (1 << zoom);
            y = y / (1 << zoom);

            if (x == 0 && y == 0) {
                g.setColor(0xff);

                g.drawArc(offsetX + viewWidth / 2 - 20, offsetY + viewHeight /
                        2 - 20, 40, 40, 0, 360);
                g.drawArc(offsetX + viewWidth / 2 - 19, offsetY + viewHeight /
                        2 - 19, 38, 38, 0, 360);
            } else {
                int d = (int) Decimal.sqrt(new Decimal((long) x * x + (long) y * y)).
                        longValue();

                int meters = scaleMeters(d);

                String text = null;
                // Example: 1500 m gives "Dist:1500 m", 12345 m gives "Dist:12.3 km" and 250000 m
                // gives "Dist:250 km".
                if (meters > 1999) {
                    if (meters > 200000) {
                        text = "Dist:" + (meters / 1000) + " km";
                    } else {
                        text = "Dist:" + (meters / 1000) + "." + ((meters / 100) % 10) +
                                " km";
                    }
                } else {
                    text = "Dist:" + meters + " m";
                }

                g.setColor(0);
                g.drawString(text, offsetX + viewWidth / 2 + 1, offsetY + 40 + 1,
                        Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString(text, offsetX + viewWidth / 2, offsetY + 40,
                        Graphics.HCENTER | Graphics.TOP);

                // Unit direction scaled to 20 px. Example: x 30, y 40, d 50 gives dx 12 and dy 16.
                int dx = x * 20 / d, dy = y * 20 / d;

                g.setColor(0xff);
                int x2 = offsetX + (viewWidth / 2 + dx), y2 = offsetY +
                        (viewHeight / 2 + dy);

                int l = d;
                if (l == 0) {
                    l = 1;
                }

                // Normally the arrow tip lands 3 steps, 60 px, from the center. For closer targets
                // the start is pulled back so the tip, at center + dx*l/20, lands on the target
                // itself.
                if (l < 60) { // distance is lesser than 60 pixels
                    y2 += dy * l / 20 - dy * 3;
                    x2 += dx * l / 20 - dx * 3;
                }
                // Shaft half-width is a quarter of the step, about 5 px, applied perpendicular by
                // swapping the components.
                int w = dx / 4;
                int h = dy / 4;

                g.fillTriangle(x2 - h, y2 + w, x2 + dx - h, y2 + dy + w, x2 + dx + h,
                        y2 + dy - w);
                g.fillTriangle(x2 - h, y2 + w, x2 + dx + h, y2 + dy - w, x2 + h,
                        y2 - w);
                int x3 = x2 + dx, y3 = y2 + dy;
                g.fillTriangle(x3 + dx, y3 + dy, x3 - dy / 2, y3 + dx / 2, x3 +
                        dy / 2, y3 - dx / 2);
                g.setColor(0);
                x3 -= dx;
                y3 -= dy;

                g.drawLine(x3 - h, y3 + w, x3 + dx - h, y3 + dy + w);
                g.drawLine(x3 + dx - h, y3 + dy + w, x3 + dx - dy / 2, y3 + dy +
                        dx / 2);
                g.drawLine(x3 + dx * 2, y3 + dy * 2, x3 + dx - dy / 2, y3 + dy +
                        dx / 2);
                g.drawLine(x3 + dx * 2, y3 + dy * 2, x3 + dx + dy / 2, y3 +
                        dy - dx / 2);
                g.drawLine(x3 + dx + h, y3 + dy - w, x3 + dx + dy / 2, y3 + dy -
                        dx / 2);
                g.drawLine(x3 + h, y3 - w, x3 + dx + h, y3 + dy - w);
                g.drawLine(x3 + h, y3 - w, x3 - h, y3 + w);
            }
            target.drawMarker(g, centerX, centerY, offsetX, offsetY, viewWidth, viewHeight, zoom);
            Decimal d = bearingToTarget();
            x = (int) Decimal.sin(d).multiply(50L).longValue();
            y = -(int) Decimal.cos(d).multiply(50L).longValue();
            g.setColor(0xffff00);
            int cx = viewWidth / 2, cy = viewHeight / 2;
        }
    }

    /**
     * The box is anchored at the bottom-left, as wide as the widest line plus 4 and as tall as the
     * lines plus 2 px padding top and bottom.
     */
    public void drawMenu(Graphics g, String[] lines) {
        if (menuOpen) {
            int z = lines.length, t = 0;
            Font font = g.getFont();

            for (int i = 0; i < z; i++) {
                int w = font.stringWidth(lines[i]);

                if (w > t) {
                    t = w;
                }
            }
            t += 4;
            z = 2 + z * font.getHeight() + 2;
            int bg = 0xffffff;
            g.setColor(bg);
            g.fillRoundRect(0, viewHeight - z, t, z, 6, 6);
            g.setColor(0);
            g.drawRoundRect(0, viewHeight - z, t, z, 6, 6);

            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 2, viewHeight - z + 2 + font.getHeight() *
                        i, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * A black copy one pixel down-right under white text keeps labels readable on any tile.
     */
    public void drawShadowText(Graphics g, String text, int x, int y) {
        g.setColor(0, 0, 0);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void gotoElement(MapMarker pos) {
        gotoPosition(pos.lon, pos.lat, pos.zoom, pos.satellite);
    }

    /**
     * Example: lon 0 gives 2^24 = 16777216, lon -180 gives 0 and lon 90 gives 25165824.
     */
    public static int lonToX(Decimal lon) {
        return (int) (lon.add(halfTurn).divide(180L).multiply(256L).
                multiply(65536L).longValue());
    }

    /**
     * Mercator y in zoom-0 world pixels, with the equator at 2^24 and north toward smaller values.
     * Latitudes below -89 or at least 89 use sine -0.99 or 0.99 so the logarithm stays finite.
     */
    public static int latToY(Decimal lat) {
        Decimal y = Decimal.sin(Decimal.toRadians(lat));
        // clamp near the poles
        if (lat.isLessThan(-89L)) {
            y = new Decimal(-99L).divide(100L);
        }
        if (!lat.isLessThan(89L)) {
            y = new Decimal(99L).divide(100L);
        }

        // Computes 2^24 * (1 - ln((1+s)/(1-s)) / (2*pi)); the log term is twice the Mercator
        // ordinate.
        y = Decimal.ln(one.add(y).divide(one.subtract(y))).negate().divide(Decimal.
                TWO_PI).add(one).multiply(256L * 65536L);

        return (int) y.longValue();
    }

    /**
     * Centers on the position and applies zoom and satellite mode. The tile cache is also reset
     * when the jump exceeds one screen, measured at the requested zoom.
     */
    public void gotoPosition(Decimal lon, Decimal lat, int zoom, boolean satellite) {
        if (Util.debug) {
            System.out.println("Goto  lon:" + lon + " lat:" + lat);
        }
        int x = this.centerX, y = this.centerY;

        int z = 1 << zoom;
        centerX = lonToX(lon);
        centerY = latToY(lat);
        setZoom(zoom);
        this.satelliteMode = satellite;

        if (Math.abs((x - centerX) / z) > getWidth() || Math.abs((y - centerY) /
                z) > viewHeight) {
            MapTile.reset();
        }
    }

    /**
     * between -180 .. 180
     */
    public Decimal getLongitude() {
        return pixelToLon(centerX);
    }

    /**
     * Inverse of lonToX: 16777216 gives 0 and 0 gives -180.
     */
    public static Decimal pixelToLon(int x) {
        return new Decimal(x).multiply(180L).divide(256L * 65536L).subtract(
                halfTurn);
    }

    public Decimal getLatitude() {
        return pixelToLat(centerY);
    }

    /**
     * Inverse of latToY: t = (y - 2^24) * (-pi / 2^24) recovers the Mercator ordinate, and
     * 2*atan(e^t) - pi/2 turns it into latitude. Example: y = 2^24 gives 0 degrees.
     */
    public static Decimal pixelToLat(int y) {
        Decimal r = new Decimal(256L * 65536L);
        Decimal y1 = new Decimal(y);
        Decimal scale = r.divide(Decimal.PI).negate();
        Decimal t = y1.subtract(r);
        t = t.divide(scale);
        Decimal b2 = Decimal.exp(t);
        b2 = Decimal.atan(b2);
    
        Decimal d = b2.multiply(2L).subtract(Decimal.HALF_PI);
        
        return Decimal.toDegrees(d);
                
    }

    /**
     * Steps the selection by d through elements with wraparound, then centers on it, makes it the
     * target and stops GPS auto-tracking. Returns false only when the list is empty.
     */
    public boolean selectNext(int d) {
        if (elements.size() == 0) {
            return false;
        }
        int index = 0;
        if (selected != null) {
            // A selection not in elements yields indexOf -1, so d = 1 picks index 0 and d = -1
            // gives -2, which wraps to the last element.
            index = elements.indexOf(selected) + d;
        }

        if (index >= elements.size()) {
            index = 0;
        }
        if (index < 0) {
            index = elements.size() - 1;
        }

        selected = (MapMarker) elements.elementAt(index);

        if (Util.debug) {
            System.out.println("new pos:" + index);
        }

        gotoPosition(selected.lon, selected.lat, zoom, satelliteMode);
        target = selected;
        if (gpsActive) {
            autoTrack = false;
        }
        repaint();
        return true;
    }

    /**
     * Draws the box right away on the GameCanvas buffer and keeps the text so the next paint shows
     * it once more.
     */
    public void showMessage(String text) {
        pendingMessage = text;
        drawBoxedText(getGraphics(), pendingMessage, 10 + offsetX, viewHeight -
                50, 0, 0xffffff);

    }
    /**
     * Updated on every drawZoomButtons call; pointerPressed hit-tests against these values, so
     * buttons must be painted before taps can match them.
     */
    public static int buttonSize = 20, buttonX = 30;
    public int dragX = 0, dragY = 0;
    /**
     * State for updateIdleState: the view seen at the last one-second check and when it last
     * changed (0 once the idle action has fired).
     */
    public int lastCenterX = -1, lastCenterY = -1, lastZoom = 0;
    public long idleSince = 0;

    /**
     * Three square buttons sized to the font height (zoom in, zoom out, full-screen toggle), laid
     * out left to right from buttonX near the top-right corner.
     */
    public void drawZoomButtons(Graphics g) {
        int z = g.getFont().getHeight();
        buttonSize = z;
        buttonX = offsetX + viewWidth - 4 * (buttonSize + 4);
        int x = buttonX, y = offsetY + 4;
        g.setColor(0);
        g.fillRoundRect(x, y, buttonSize, buttonSize, 6, 6);
        g.setColor(0xffffff);
        g.drawRoundRect(x, y, buttonSize, buttonSize, 6, 6);
        g.drawString("+", x + buttonSize / 2, y - (z - buttonSize) / 2,
                Graphics.HCENTER | Graphics.TOP);
        x += buttonSize + 4;
        g.setColor(0);
        g.fillRoundRect(x, y, buttonSize, buttonSize, 6, 6);
        g.setColor(0xffffff);
        g.drawRoundRect(x, y, buttonSize, buttonSize, 6, 6);
        g.drawString("-", x + buttonSize / 2, y - (z - buttonSize) / 2,
                Graphics.HCENTER | Graphics.TOP);
        x += (buttonSize + 4);
        g.setColor(0);
        g.fillRoundRect(x, y, buttonSize, buttonSize, 6, 6);
        g.setColor(0xffffff);
        g.drawRoundRect(x, y, buttonSize, buttonSize, 6, 6);
        g.drawString("X", x + buttonSize / 2, y - (z - buttonSize) / 2,
                Graphics.HCENTER | Graphics.TOP);

    }

    /**
     * Taps on the buttons change zoom or full-screen mode; any other tap starts a drag and selects
     * the marker nearest the tapped point. Tapping the already selected marker again activates it
     * through the listener.
     */
    public void pointerPressed(int x, int y) {
        if (x >= buttonX && x <= buttonX + buttonSize && y >= 4 && y <= 4 +
                buttonSize) {
            showMessage("Zoom +");
            setZoom(zoom - 1);

        } else if (x >= buttonX + (buttonSize + 4) && x <= buttonX + (
                buttonSize + 4) + buttonSize && y >= 4 && y <= 4 + buttonSize) {
            showMessage("Zoom -");
            setZoom(zoom + 1);


        } else if (x >= buttonX + (buttonSize + 4) * 2 && x <= buttonX + (
                buttonSize + 4) * 2 + buttonSize && y >= 4 && y <= 4 +
                buttonSize) {
            fullScreen = !fullScreen;
            setFullScreenMode(fullScreen);

            if (fullScreen) {
                showMessage("FullScreen");
            } else {
                showMessage("Normal");
            }

        } else {
            dragX = x;
            dragY = y;

            // Screen to world: offset from the view center times 2^zoom. Example: zoom 2, tap 10
            // px right of center gives cx = centerX + 40.
            int z = 1 << zoom;
            int cx = z * (dragX - viewWidth / 2) + centerX, cy = z * (dragY -
                    viewHeight / 2) + centerY;

            MapMarker selection = selected;
            selected = findElement(null, cx, cy, zoom, 5, false);

            if (selected == selection && listener != null) {
                listener.markerActivated(this, selected);

            }
        }



        repaint();
    }

    /**
     * Runs once per second from run(). Any change of center or zoom restarts the idle timer. After
     * more than 3 s without change the timer is cleared, so the refetch of a dirty idleSaver
     * happens only once per idle period.
     */
    public void updateIdleState() {
        if (centerX != lastCenterX || centerY != lastCenterY ||
                lastZoom != zoom) {
            idleSince = System.currentTimeMillis();
        } else {
            if (idleSince != 0 && System.currentTimeMillis() - idleSince > 3000) {
                idleSince = 0;

                if (idleSaver != null && idleSaver.dirty) {
                    idleSaver.refetch(MapCanvas.this);
                }
            }
        }

        lastCenterX = centerX;
        lastCenterY = centerY;
        lastZoom = zoom;
    }

    /**
     * Moves the center against the finger motion, scaled by 2^zoom, so the map follows the finger;
     * dragX/dragY advance so each event applies only the new delta.
     */
    public void pointerDragged(int x, int y) {
        if (Util.debug) {
            System.out.println("dragged:" + x + " " + y);
        }

        int dx = x - dragX, dy = y - dragY;
        centerX -= dx * (1 << zoom);
        centerY -= dy * (1 << zoom);

        dragX = x;
        dragY = y;

        repaint();
    }

    public void keyRepeated(int keyCode) {
    }

    /**
     * The listener may veto a key before handleKey. super.keyPressed still runs so GameCanvas key
     * state stays in step.
     */
    public void keyPressed(int keyCode) {
        if (listener == null || listener.allowKey(this, keyCode)) {
            handleKey(keyCode);
        }
        super.keyPressed(keyCode);
    }

    /**
     * With the extended menu open, number keys toggle options and any key closes the menu.
     * Otherwise letter and number keys run commands, and keys not consumed fall through to game
     * actions. These pan the map by 20 screen pixels, or move the zoom preview rectangle by 4 px
     * while a preview is active.
     */
    public void handleKey(final int keyCode) {
        boolean done = false;
        int gameKey = getGameAction(keyCode);
        if (Util.debug) {
            System.out.println("code :" + keyCode + "(" + ((char) keyCode) + ") action:" + gameKey);
        }
        int z = 1 << zoom;

        if (menuOpen) {
            switch (keyCode) {
                case Canvas.KEY_NUM1:
                    showLatLon = !showLatLon;
                    if (showLatLon) {
                        showMessage("Display Lat/Lon");
                    } else {
                        showMessage("Hide Lat/Lon");
                    }

                    if (Util.debug) {
                        MapTile.clearCache();
                    }

                    done = true;
                    break;

                case Canvas.KEY_NUM2:
                    showScaleBar = !showScaleBar;
                    if (showScaleBar) {
                        showMessage("Show scale bar");
                    } else {
                        showMessage("Remove scale bar");
                    }
                    done = true;
                    break;
                case Canvas.KEY_NUM3:
                    this.autoTrack = !autoTrack;
                    break;
                case Canvas.KEY_NUM4:
                    // Stopping a recording saves it; starting one creates a fresh track.
                    this.recording = !recording;
                    if (!recording) {
                        saveRecording();
                    } else {
                        recorder = Track.create(null, "");
                    }
                    break;

                case Canvas.KEY_NUM5:
                    if (recording) {
                        paused = !paused;
                    }
                    break;


                case Canvas.KEY_NUM6:
                    MapTile.networkDisabled = !MapTile.networkDisabled;
                    if (MapTile.networkDisabled) {
                        showMessage("Network disabeld");
                    } else {
                        showMessage("Network enabeld");
                    }
                    break;

                case Canvas.KEY_NUM7:
                    MapTile.clearCache();
                    break;

            }

            // Reached for every key while the menu is open, including keys with no menu entry.
            menuOpen = false;
            repaint();
            return;
        }

        switch (keyCode) {


            // 35 is the pound key code.
            case 35:
            case 'q':
                showScaleBar = !showScaleBar;
                if (showScaleBar) {
                    showMessage("Show scale bar");
                } else {
                    showMessage("Remove scale bar");
                }
                MapTile.clearCache();

                done = true;
                break;

            // Key 5 either toggles satellite mode or, during a zoom preview, applies it.
            case ' ':
            case Canvas.KEY_NUM5:
                if (!zoomPreview) {
                    toggleSatellite();
                } else {
                    applyZoomPreview();
                }

                done = true;
                break;

            case '9':
            case 'p':
                if (selectNext(1)) {
                    showMessage("Sel next element...");
                } else {
                    showMessage("No element to select.");
                }

                done = true;
                break;

            case '7':
            case 'o':
                if (selectNext(-1)) {
                    showMessage("Sel previous element...");
                } else {
                    showMessage("No element to select.");
                }

                done = true;
                break;


            // Starts a preview at the current zoom centered on the view, then moves the preview
            // one level finer per press. The preview level may drop to -2, but setZoom clamps it
            // to 0 when applied.
            case '+':
            case '3':
            case 'i':
                if (zoom > -2) {
                    if (!zoomPreview) {
                        zoomCenterX = viewWidth / 2;
                        zoomCenterY = viewHeight / 2;
                        zoomPreviewStart = zoom;

                    }
                    if (zoomPreviewStart > -2) {
                        zoomPreviewStart--;
                    }
                    zoomPreview = true;
                    showMessage("Zoom in...");
                }
                done = true;
                break;
            // During a preview this steps back toward the current zoom and cancels the preview
            // once they meet; otherwise it zooms out directly.
            case '-':
            case '1':
            case 'u':

                if (zoom < 17) {
                    if (zoomPreview) {
                        zoomPreviewStart++;
                        if (zoomPreviewStart == zoom) {
                            zoomPreview = false;
                        }
                    } else {
                        setZoom(zoom + 1);
                    }
                    showMessage("Zoom out...");
                }
                done = true;
                break;

            case '*':
            case 'm':
            case 'a':
                menuOpen = !menuOpen;
                break;

            // Cycles the source 0..3 and cancels any zoom preview.
            case Canvas.KEY_NUM0:
            case 'd':
                this.setSourceIndex(getSourceIndex() + 1);
                switch (getSourceIndex()) {
                    case 0:
                        showMessage("Using Google data");
                        break;
                    case 1:
                        showMessage("Using VirtualEarth data");
                        break;
                    case 2:
                        showMessage("Using Ask.com data");
                        break;
                    case 3:
                        showMessage("Using Yahoo.com data");
                        break;
                }
                zoomPreview = false;
                done = true;
                break;

        }

        if (!done) {
            if (!zoomPreview) {
                switch (gameKey) {
                    // 20 screen pixels at any zoom: at zoom 4 this moves centerY by 320 world
                    // pixels.
                    case UP:
                        centerY -= 20 * z;
                        break;

                    case DOWN:
                        centerY += 20 * z;

                        break;

                    case LEFT:
                        centerX -= 20 * z;

                        break;

                    case RIGHT:
                        centerX += 20 * z;

                        break;

                    case FIRE:


                        if (listener != null) {
                            if (selected != null) {
                                listener.markerActivated(this, selected);
                            }
                        }
                        break;

                }
            } else {
                int moveStep = 4;
                switch (gameKey) {
                    case UP:
                        zoomCenterY -= moveStep;
                        break;

                    case DOWN:
                        zoomCenterY += moveStep;
                        break;

                    case LEFT:
                        zoomCenterX -= moveStep;
                        break;

                    case RIGHT:
                        zoomCenterX += moveStep;
                        break;

                    case FIRE:
                        applyZoomPreview();

                }
            }
        }

        repaint();
    }

    /**
     * Moves the center to the preview rectangle's center, measured at the current zoom, then
     * switches zoom. Example: zoom 5 with the rectangle 10 px right of center adds 320 to centerX.
     */
    public void applyZoomPreview() {
        zoomPreview = false;
        int z = 1 << zoom;
        centerX += (zoomCenterX - viewWidth / 2) * z;
        centerY += (zoomCenterY - viewHeight / 2) * z;
        setZoom(zoomPreviewStart);
    }

    public boolean toggleSatellite() {
        satelliteMode = !satelliteMode;
        MapTile.reset();
        if (satelliteMode) {
            showMessage("Switching to satellite mode");
        } else {
            showMessage("Switching to map mode");
        }

        return satelliteMode;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    /**
     * Wraps modulo 4, so 3 + 1 returns to 0; the tile cache is reset only on a real change.
     */
    public void setSourceIndex(int i) {
        i = i % 4;
        if (i != sourceIndex) {
            sourceIndex = i;
            MapTile.reset();
        }
    }

    public void onIconLoaded(MapMarker item) {
        repaint();
    }

    /**
     * With an end point, draws a pointer from two triangles spanned by the vectors stored in the
     * gpsFix and outlines it in black; without one, a double ring of radius 20.
     */
    public void drawGpsMarker(Graphics g, GpsFix gpsFix, int x, int y, int color) {
        g.setColor(color);
        if (gpsFix.endPoint != null) {
            g.fillTriangle(x, y, x + gpsFix.sizeX, y +
                    gpsFix.sizeY, x + gpsFix.offsetX, y + gpsFix.offsetY);
            g.fillTriangle(x, y, x - gpsFix.sizeY, y +
                    gpsFix.sizeX, x + gpsFix.offsetX, y + gpsFix.offsetY);
            g.setColor(0);
            g.drawLine(x, y, x + gpsFix.sizeX, y + gpsFix.sizeY);
            g.drawLine(x, y, x - gpsFix.sizeY, y + gpsFix.sizeX);
            g.drawLine(x + gpsFix.offsetX, y + gpsFix.offsetY, x - gpsFix.sizeY,
                    y + gpsFix.sizeX);
            g.drawLine(x + gpsFix.offsetX, y + gpsFix.offsetY, x + gpsFix.sizeX,
                    y + gpsFix.sizeY);
        } else {
            g.drawArc(x - 20, y - 20, 39, 39, 0, 360);
            g.drawArc(x - 20, y - 20, 40, 40, 0, 360);
        }
    }

    /**
     * Places the GPS position from rangeStart/rangeEnd as world x/y relative to the given center
     * and zoom. It is green when the gpsFix is selected, grey with a warning box otherwise.
     */
    public void drawGpsFix(Graphics g, GpsFix fix, int centerX, int centerY, int viewWidth, int viewHeight, int zoom) {
        int z = 1 << zoom; 
        int x = viewWidth / 2 + (fix.rangeStart - centerX) / z;
        int y = viewHeight / 2 + (fix.rangeEnd - centerY) / z;


        g.setColor(0xffffff);
        // The black copy offset by (-1, +2) acts as a drop shadow under the colored marker.
        drawGpsMarker(g, fix, x - 1, y + 2, 0);

        if (fix.selected) {
            drawGpsMarker(g, fix, x, y, 0xff00);
        } else {
            drawGpsMarker(g, fix, x, y, 0x808080);
            drawBoxedText(g, "No valid positionning data", 10, 10, 0xff0000,
                    0xffffff);
        }

        // The label is right-aligned at mid-height of the view, bold in black first, then plain in
        // white one pixel down-left.
        if (fix.startPoint != null) {
            String text = fix.startPoint.toString();
            g.setColor(0);
            Font savedFont = g.getFont();
            g.setFont(boldFont);
            g.drawString(text, this.viewWidth, this.viewHeight / 2,
                    Graphics.BASELINE | Graphics.RIGHT);
            g.setColor(0xffffff);
            g.setFont(plainFont);
            g.drawString(text, this.viewWidth - 1, this.viewHeight / 2 + 1,
                    Graphics.BASELINE | Graphics.RIGHT);
            g.setFont(savedFont);
        }
    }
    public String[] extendedMenuLines = {
        "Extended Menu:",
        "'1' Enable/Dis Lat/Lon",
        "'2' Enable Scale Bar",
        "'3' AutoTrack (GPS)",
        "'4' Record (GPS)",
        "'5' Pause",
        "'6' Do not use network"
    };
    public String footerText = null;
    /**
     * Indexed by sourceIndex in paint, which restores the index to 0..3 before this lookup.
     */
    private static String[] mapSourceNames = {"Google", "MSN", "Ask.com", "Yahoo"};
    public boolean showCacheSize = true;
    public int pickedIndex = -1;
    /**
     * When set, paint draws a second, elevated pass with source index 4 over every tile; it is
     * also handed to MapTile for each cell.
     */
    private TileSource tileSource = null;
    /**
     * Clearing this ends the run() loop after its current one-second sleep.
     */
    public boolean running = true;

    public void saveRecording() {
        showMessage("Saving " + recorder.instanceCount + " datas...");
        recorder.onStart();
    }

    public void onTileLoaded(MapTile item) {
        repaint();

    }

    /**
     * Fills placeholders in a URL template with the center latitude and longitude, a bounding box
     * covering 90% of the view, and the zoom shown to the user. Each placeholder is replaced once.
     */
    public String buildUrl(String url) {



        url = Util.replaceFirst(url, "!lat!", getLatitude());
        url = Util.replaceFirst(url, "!lon!", getLongitude());

        int x = getCenterX();
        int y = getCenterY();
        // View size in world pixels. Example: 240 px at zoom 3 gives 240*8*9/10 = 1728.
        int w = viewWidth * (1 << getZoom()) * 9 / 10;
        int h = viewHeight * (1 << getZoom()) * 9 / 10;
        Decimal minLat = pixelToLat(y - h / 2);
        Decimal maxLat = pixelToLat(y + h / 2);
        // y grows southward, so the upper edge gives the larger latitude; swapping makes minLat
        // the southern edge.
        if (minLat.isGreaterThan(maxLat)) {
            Decimal t = maxLat;
            maxLat = minLat;
            minLat = t;
        }
        url = Util.replaceFirst(url, "!minlon!", pixelToLon(x - w / 2));
        url = Util.replaceFirst(url, "!minlat!", minLat);
        url = Util.replaceFirst(url, "!maxlon!", pixelToLon(x + w / 2));
        url = Util.replaceFirst(url, "!maxlat!", maxLat);
        url = Util.replaceFirstInt(url, "!zoom!", 17 - getZoom());

        return url;
    }
}
