/*
 * Loads geographic data from a URL into map markers and a polyline. fetch clears the previous
 * result and starts an HttpFetch with this object as its listener. handleStream pulls XML events
 * and understands tags from several formats: placemarks, track and route points, waypoints, boxes
 * and photos. From these it fills points with markers copied from pointFactory, and linePoints
 * with flat x/y coordinates. When parsing ends or fails, or handleError runs, done is set and both
 * the static globalListener and the per-track listener get itemLoaded. Tracks made through create
 * also go into the static allTracks list and are reported to globalListener.itemAdded.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import org.kxml2.io.KXmlParser;

public class Track  implements   FetchListener {
    public Display display;
    /**
     * When set, its text is updated with the description and running point count after each
     * placemark is read.
     */
    public Alert alert;

    /**
     * The URL as given, before MapCanvas.buildUrl expands it, so refetch can rebuild the full
     * request.
     */
    public String url;
    public boolean fetching =false;
    public int currentIndex=-1;
    
    /**
     * Flat x0,y0,x1,y1,... list from lonToX and latToY, trimmed to the ints actually read.
     */
    public int[] linePoints;
    public  long[] ids=null;
    public  int[] pendingPoints= null;
    public int[] segmentStarts= null,  segmentEnds=null ;
    public static MapMarker originPoint= new MapMarker(new Decimal(0L),new Decimal(0L));
    /**
     * Every placemark and waypoint marker is made by pointFactory.copyAt, so replacing it before a
     * load changes what they are copied from. It defaults to the shared origin marker.
     */
    public MapMarker pointFactory = originPoint;
    public String name="Noname";
    public  Vector points=new Vector();
    public byte[] rawData=null;
    /**
     * Told of every track passed to addTrack and of every finished load, in addition to each
     * track's own listener.
     */
    public static TrackListener globalListener=null;
    public TrackListener listener=null;
    public int pointCount=0,segmentCount=0;
    /**
     * Set when parsing ends or fails, on handleError and on fetchComplete. reset leaves it
     * unchanged.
     */
    public boolean done  = false;
    public int retryCount=0;
    public boolean loaded=false;
    public static ByteArrayOutputStream byteBuffer=null ;
    public static DataOutputStream dataOutput=null;
    public static int instanceCount=0;
    public static int pollIntervalMillis=1000 ;
    public static int maxRetries=5;
    public static long lastTrackId=-1;
    public static Vector allTracks= new Vector();
    public  boolean dirty= false;
    
    public Track ( Display display, String name) {
    	this.display=display;
    	this.name = name;
    }
   
    public static Track create (Display display, String name) {
    	Track result = new Track( display,name) ;
    	addTrack(result);
    	return result;
    }
    
    public static void addTrack(Track track) {
    	System.out.println("Add track:"  + track.name +" " + globalListener);
    	allTracks.addElement(track);
    	if (globalListener!=null) {  	 
    		globalListener.itemAdded( track);
    	}
    }
    
   /**
    * reset runs first so the new load starts from an empty point list. When mc is given it turns
    * the stored URL into the full request URL; otherwise aUrl is used as is.
    */
   public   void   fetch (String aUrl, MapCanvas mc){
	   reset();
	   url = aUrl;
	   String fullUrl= (mc!=null)?mc.buildUrl(url):aUrl;
	   System.out.println("Will fetch:"+fullUrl);
		HttpFetch fetch= new  HttpFetch(fullUrl );
		fetch.setListener(this);
		fetch.start();
   }
   
    /**
     * Clears point data only. url, name, linePoints and done keep their values.
     */
    public void reset() { 	   
	   this.pointCount = 0;
		 this.points=new Vector();	
		 this.segmentCount=0;
    }

    /**
     * Decimal text parsed in base 10, used for latitudes, longitudes and box edges.
     */
    public Decimal parseFixed(String pValue){	  
    	   return Decimal.parse(pValue, 10);  
    }

    public  boolean  handleStream( InputStream st) {
        int placemarkCount = 0;
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput( st,  "UTF-8");
            boolean inPlacemark=false;
            boolean keepReading =true;
            boolean inLineString=false;
            boolean inWaypoint=false;
            boolean inIconStyle=false;
            // -1 means "not given", so color and type are copied to a marker only when a tag set
            // them.
            int color =-1, type=-1;
            // Text values of the current placemark, filled by its child tags and used when its end
            // tag is reached.
            String longitude="";
            String latitude="";
            String placeName="";
            String description="";
            String iconUrl=null;
            String photoUrl=null;
            String phone=null;
            String address=null;
            MapMarker currentMarker=null;
            // flat x/y list of the current track segment
            int[] trackPoints=null;
            // Number of ints used in trackPoints. It is always even, since each point adds an x
            // and a y.
            int trackPointCount=0;
            boolean inBlocks=false;

            while (keepReading) {
                // Text and other events fall to default and are skipped. Text content is read
                // directly by the start-tag branches instead.
                int oper = parser.next();
                switch (oper) {
                    case 1: // end of document
                        System.out.println("end doc...");
                        if (points!=null) {
                            pointCount = points.size();
                        }
                        if (trackPoints!=null) {
                            // The buffer may be longer than needed, so only the trackPointCount
                            // used ints are copied. segmentCount is the number of x/y pairs, e.g.
                            // 6 ints give 3.
                            linePoints= new int[trackPointCount];
                            segmentCount = trackPointCount/2;
                            System.arraycopy( trackPoints, 0,  linePoints, 0,  trackPointCount);
                        }
                        if (globalListener!=null) {
                            globalListener.itemLoaded(this);
                        }
                        if (listener!=null) {
                            listener.itemLoaded(this);
                        }
                        done = true;
                        // Returning here skips the listener calls after the try block, so
                        // listeners are told once.
                        return false;
                    case 2: { // start tag
                        String tag =parser.getName().toLowerCase();
                        System.out.println("Starttag:"+tag);

                        // Inside a blocks element only b tags count. Each becomes a box from
                        // x1,y1,x2,y2, with t as its description.
                        if (inBlocks) {
                            if (tag.equals("b")) {
                                MapMarker seg= new BoxMarker(parseFixed( parser.getAttributeValue(null, "x1")), parseFixed( parser.getAttributeValue(null, "y1")),
                                        parseFixed( parser.getAttributeValue(null, "x2")), parseFixed( parser.getAttributeValue(null, "y2")));
                                seg.desc= parser.getAttributeValue(null, "t");
                                points.addElement( seg);
                            }
                        } else if (tag.equals("blocks")) {
                            inBlocks=true;
                        } else if (tag.equals("href")) {
                            // The next/getText/next pattern reads an element's text and then steps
                            // onto its end tag, so the end-tag case never sees that tag. It
                            // expects the element to hold only text. These three tags are only
                            // logged.
                            parser.next();
                            String text= parser.getText();
                            System.out.println( "URL:"+text);
                            parser.next();
                        } else if (tag.equals("viewrefreshtime")) {
                            parser.next();
                            String text= parser.getText();
                            System.out.println( "Refresh time:"+text);
                            parser.next();
                        } else if (tag.equals("viewrefreshmode")) {
                            parser.next();
                            String text= parser.getText();
                            System.out.println( "Refresh mode:"+text);
                            parser.next();
                        } else if (tag.equals("item") ||tag.equals("waypoint") ||tag.equals("flag")) {
                            inPlacemark=true;
                        } else if (tag.equals("name")) {
                            parser.next();
                            placeName= parser.getText();
                            parser.next();
                            if (!inPlacemark) {
                                name=placeName;
                            }
                            if (inWaypoint) {
                                currentMarker.name=placeName;
                            }
                        } else if (tag.equals("street") ||tag.equals("address")) {
                            parser.next();
                            // Kept for the next placemark's marker and cleared at its end tag.
                            address= parser.getText();
                            parser.next();
                            if (!inPlacemark) {
                                name=placeName;
                            }
                        } else if (tag.equals("placemark")) {
                            inPlacemark=true;
                        } else if (tag.equals("iconstyle")) {
                            inIconStyle=true;
                        } else if (tag.equals("linestring")) {
                            // A LineString leaves point mode so its coordinates feed the polyline
                            // rather than a placemark marker.
                            inPlacemark=false;
                            inLineString=true;
                        } else if (tag.equals("coordinates")) {
                            parser.next();
                            String value= parser.getText().trim();
                            System.out.println("Coord:"+value);
                            // Counts tuples as spaces plus one. Example: "1.5,2.5,0 3.5,4.5,0" has
                            // one space, giving 2 tuples and a 4-int array. Extra spaces only
                            // enlarge the array, since pos records how much is used.
                            int index=0;
                            int elements=0;
                            while (index!=-1) {
                                index = value.indexOf(' ', index+1);
                                elements++;
                            }
                            System.out.println("Count:"+elements);
                            int[] dst= new int [elements*2];
                            int pos=0;
                            int startPos=0;
                            // "lon,lat[,alt]" tuples separated by spaces
                            do {
                                // In that example, the first pass takes lon "1.5" up to the comma
                                // at index 3 and lat "2.5" up to the comma at 7. startPos then
                                // becomes 9, the second pass trims " 3.5" and reads "4.5", and no
                                // further space ends the loop.
                                int commaPos= value.indexOf(',', startPos);
                                if (commaPos==-1) {
                                    break;
                                }
                                String lon=value.substring(startPos, commaPos).trim();
                                dst[pos++ ] = MapCanvas.lonToX(Decimal.parse(lon, 10));
                                int endPos= value.indexOf(',', commaPos+1);
                                int spacePos= value.indexOf(' ', commaPos+1);
                                // Latitude ends at the next comma, where altitude follows, unless
                                // a space comes first or there is no comma. In those cases it runs
                                // to the space or to the end of the string.
                                if (endPos==-1 || (spacePos!=-1 && spacePos<endPos)) {
                                    endPos= (spacePos!=-1) ? spacePos : value.length();
                                }
                                String lat=value.substring(commaPos+1, endPos);
                                dst[pos++ ] = MapCanvas.latToY(Decimal.parse(lat, 10));
                                // Stops when the comma was the last character, so the next search
                                // does not start past the end.
                                if (commaPos+1>=value.length()) {
                                    break;
                                }
                                startPos = value.indexOf(' ', commaPos+1);
                            } while (startPos!=-1);
                            // Coordinates outside a LineString are parsed but dropped.
                            if (inLineString) {
                                trackPoints=dst;
                                trackPointCount=pos;
                            }
                            // Steps onto the coordinates end tag, as with the other text elements.
                            parser.next();
                        } else if (tag.equals("coord")) {
                            inPlacemark=true;
                            // coord carries lon and lat as attributes. The marker is made at the
                            // enclosing element's end tag.
                            longitude= parser.getAttributeValue(null, "lon");
                            latitude= parser.getAttributeValue(null, "lat");
                        } else if (tag.equals("trkseg") ||tag.equals("rteseg")) {
                            // the segments' points go on in the one track point list
                        } else if (tag.equals( "result")) {
                            inPlacemark=true;
                        } else if (tag.equals("trkpt") ||tag.equals("rtept")) {
                            Decimal lat=null;
                            Decimal lon=null;
                            for (int i=0; i<parser.getAttributeCount(); i++) {
                                String attrName= parser.getAttributeName(i);
                                String attrValue= parser.getAttributeValue(i);
                                if (attrName.equals("lat")) {
                                    lat=parseFixed( attrValue);
                                }
                                if (attrName.equals("lon")) {
                                    lon=parseFixed( attrValue);
                                }
                            }
                            // Grows by 256 ints at a time. The length stays a multiple of 256 and
                            // the count stays even, so one check before writing two ints leaves
                            // room for both.
                            if (trackPoints==null) {
                                trackPoints= new int[256];
                            }
                            if (trackPointCount>=trackPoints.length) {
                                int[] grown= new int[trackPoints.length+256];
                                System.arraycopy(trackPoints, 0, grown, 0, trackPoints.length);
                                trackPoints=grown;
                            }
                            trackPoints[trackPointCount++]= MapCanvas.lonToX(lon);
                            trackPoints[trackPointCount++]= MapCanvas.latToY(lat);
                        } else if (tag.equals("wpt") ||tag.equals("blip") ||tag.equals("marker")) {
                            // Waypoint markers are created and added right at their start tag.
                            // Their child tags then only fill in name and description.
                            inWaypoint=true;
                            Decimal lat=null;
                            Decimal lon=null;
                            placeName=null;
                            for (int i=0; i<parser.getAttributeCount(); i++) {
                                String attrName= parser.getAttributeName(i);
                                String attrValue= parser.getAttributeValue(i);
                                if (attrName.equals("lat")) {
                                    lat=parseFixed( attrValue);
                                }
                                if (attrName.equals("lon")) {
                                    lon=parseFixed( attrValue);
                                }
                                if (attrName.equals("name") ||attrName.equals("title")) {
                                    placeName=attrValue;
                                }
                                if (attrName.equals("ais")) {
                                    // The ais attribute is split by Util.explode and rejoined with
                                    // a newline after each part to form the description.
                                    String[] lines= Util.explode(attrValue);
                                    StringBuffer buffer= new StringBuffer();
                                    for (int j=0; j<lines.length; j++) {
                                        buffer.append(lines[j]+"\n");
                                    }
                                    description=buffer.toString();
                                }
                            }
                            currentMarker= pointFactory.copyAt(lon, lat);
                            // Name and description are set only when a name or title attribute was
                            // present.
                            if (placeName!=null) {
                                currentMarker.name=placeName;
                                currentMarker.desc=description;
                            }
                            if (Util.debug) {
                                System.out.println("New waypoint..."+currentMarker.describe());
                            }
                            points.addElement(currentMarker);
                        } else if (inWaypoint) {
                            // Any other child of a waypoint is read as text; cmt and desc both set
                            // the description.
                            final String key = tag;
                            parser.next();
                            String value= parser.getText();
                            parser.next();
                            if (key.equals("name")) {
                                currentMarker.name=value;
                            } else if (key.equals("cmt")) {
                                currentMarker.desc=value;
                            } else if (key.equals("desc")) {
                                currentMarker.desc =value;
                            } else if (key.equals("sym")) {
                                // symbols are ignored
                            }
                        } else if (tag.equals("photo")) {
                            // The thumbnail (_s) becomes the icon and the larger image (_m) the
                            // photo URL, both built from the server, id and secret attributes. The
                            // marker is placed from the longitude and latitude attributes and
                            // added at once.
                            photoUrl="http://static.flickr.com/"+parser.getAttributeValue(null, "server")+"/"
                                    +parser.getAttributeValue(null, "id")+"_"+parser.getAttributeValue(null, "secret")+"_s.jpg";
                            System.out.println("PhotoURL:"+photoUrl);
                            MapMarker p = new MapMarker( parseFixed(parser.getAttributeValue(null, "longitude")),
                                    parseFixed(parser.getAttributeValue(null, "latitude")));
                            p.iconUrl=photoUrl;
                            p.photoUrl="http://static.flickr.com/"+parser.getAttributeValue(null, "server")+"/"
                                    +parser.getAttributeValue(null, "id")+"_"+parser.getAttributeValue(null, "secret")+"_m.jpg";
                            points.addElement(p);
                        } else if (inPlacemark) {
                            // Children of a placemark only collect values; its marker is made at
                            // the end tag.
                            final String key = tag;
                            if (key.equals("geo:lat") || key.equals("lat") || key.equals("latitude")) {
                                parser.next();
                                latitude= parser.getText();
                                parser.next();
                            } else if (key.equals("geo:long") || key.equals("lng") ||key.equals("longitude")) {
                                parser.next();
                                longitude= parser.getText();
                                parser.next();
                            } else if (key.equals("name") ||key.equals("title")) {
                                parser.next();
                                placeName= parser.getText();
                                parser.next();
                                System.out.println("Read: name:"+placeName);
                            } else if (!key.equals("link")) {
                                if (key.equals("type")) {
                                    parser.next();
                                    String value= parser.getText();
                                    try {
                                        // A numeric type becomes the marker kind. Non-numeric text
                                        // becomes the description only while description still
                                        // holds its initial value.
                                        type=Integer.parseInt(value);
                                    } catch (Exception ex) {
                                        if (description=="") {
                                            description= value;
                                        }
                                    }
                                    parser.next();
                                } else if (key.equals("severity")) {
                                    parser.next();
                                    // Severity 2 to 5 picks one of four colours, and any other
                                    // number a default. Non-numeric text throws and ends the parse
                                    // through the outer catch.
                                    switch (Integer.parseInt(parser.getText())) {
                                        case 2:color=0xff6000;break;
                                        case 3:color=0xff4000;break;
                                        case 4:color=0xff2000;break;
                                        case 5:color=0xff0000;break;
                                        default:color=0xff8080;break;
                                    }
                                    parser.next();
                                } else if (key.equals("color")) {
                                    parser.next();
                                    String tmp= parser.getText();
                                    // Only colours inside IconStyle count. Text up to an x is
                                    // dropped and the rest parsed as hex through long, so eight
                                    // digits such as ff0000ff fit before the cast to int;
                                    // Integer.parseInt would throw on them.
                                    if (inIconStyle) {
                                        int pos = tmp.indexOf('x');
                                        if (pos!=-1) {
                                            tmp=tmp.substring( pos+1);
                                        }
                                        color=(int)Long.parseLong(tmp,16);
                                    }
                                    parser.next();
                                } else if (key.equals("icon")) {
                                    parser.next();
                                    iconUrl= parser.getText().trim();
                                    parser.next();
                                } else if (key.equals("tel")) {
                                    parser.next();
                                    phone= parser.getText().trim();
                                    parser.next();
                                } else if (key.equals("photourl")) {
                                    parser.next();
                                    photoUrl= parser.getText();
                                    parser.next();
                                }
                            }
                            // Outside the chain above, so a description child is read here
                            // whatever branch ran before.
                            if (key.equals("description")) {
                                parser.next();
                                description= parser.getText();
                                parser.next();
                            }
                        }
                        break;
                    }
                    case 3: { // end tag
                        String tag =parser.getName().toLowerCase();
                        // A placemark closes into a marker only while longitude is non-null.
                        // Closing a LineString sets it to null, so a placemark holding a line adds
                        // no point.
                        if (tag.equals("item") || tag.equals("flag") ||tag.equals("waypoint") || tag.equals( "result")
                                || (tag.equals("placemark") && longitude!=null)) {
                            inPlacemark=false;
                            System.out.println("Location: "+longitude+" lat:"+latitude+" name:"+placeName);
                            // Optional fields are copied only when set, then cleared so they do
                            // not carry into the next placemark. longitude and latitude are not
                            // cleared.
                            MapMarker p = pointFactory.copyAt( parseFixed(longitude), parseFixed(latitude));
                            if (placeName!=null) {
                                p.name = placeName;
                            }
                            if (phone!=null) {
                                p.phone = phone;
                            }
                            if (iconUrl!=null) {
                                p.iconUrl = iconUrl;
                            }
                            if (description!=null) {
                                p.desc = description;
                            }
                            if (photoUrl!=null) {
                                p.photoUrl=photoUrl;
                            }
                            if (address!=null) {
                                p.address =address;
                            }
                            address =null;
                            if (color!=-1) {
                                p.color = color;
                            }
                            color=-1;
                            if (type!=-1) {
                                p.kind = type;
                            }
                            type=-1;
                            points.addElement(p);
                            if (alert!=null) {
                                alert.setString("Read "+description+"("+ points.size()+")");
                            }
                            iconUrl=null;
                            phone=null;
                            photoUrl=null;
                            description=null;
                            placeName=null;
                            placemarkCount++;
                        } else if (tag.equals("blocks")) {
                            inBlocks=false;
                        } else if (tag.equals("wpt") ||tag.equals("blip") ||tag.equals("marker")) {
                            inWaypoint=false;
                        } else if (tag.equals("trkseg")) {
                            // nothing to close
                        } else if (tag.equals("linestring")) {
                            inLineString=false;
                            // Makes the enclosing placemark's end tag skip creating a point
                            // marker.
                            longitude=null;
                        } else if (tag.equals("iconstyle")) {
                            inIconStyle=false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any parse error is shown in an alert that stays until dismissed, and the thread
            // pauses a second. The listeners are still told below and done is set, so the load
            // ends with whatever points were read.
            e.printStackTrace();
            Util.showAlert("Importing",e.toString(), AlertType.ERROR, Alert.FOREVER);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (globalListener!=null) {
            globalListener.itemLoaded(this);
        }
        if (listener!=null) {
            listener.itemLoaded(this);
        }
        done = true;
        return false;
    }

            /**
             * Shows the error code and URL, then marks the track done and notifies both listeners,
             * as a finished parse would.
             */
            public void handleError(int type) {
            		String message="Error "+type+" while accessing the URL "+url +"\n check the URL..";
		     System.out.println(message);  
             	 Util.showAlert("Error",message, AlertType.ERROR, Alert.FOREVER);
             done = true;
             if (globalListener!=null) {  	 
                 globalListener.itemLoaded(this);
         	 }
          if (listener!=null) {
                 listener.itemLoaded(this);
             }     
	}

            public void fetchComplete(HttpFetch fetch) {
               // Only sets done. Listeners are told from handleStream or handleError.
               done = true;
	}

            public boolean handleLine(HttpFetch fetch, String header) {
		// Always returns false; header lines are ignored.
		return false;
	}

            public void onStart() {

            }

    /**
     * Fetches the stored url again through mc, replacing the current points.
     */
    public void refetch (MapCanvas mc) {
	   fetch(url, mc);
   }


         }
