/*
 * Runs network synchronisation by queuing SyncRequest items and sending them over HTTP POST. Each
 * pass writes a header and every queued request, then reads the server's responses and applies
 * them to the app's guide store and review or message drafts. Responses can push follow-up
 * Command2 items onto the inherited queue for the UI, and can queue new requests that the next
 * pass sends. start only runs the task while running is set; otherwise it asks the app to connect.
 * After a successful pass, a one-shot timer calls start again thirty minutes later while
 * retryCount is below five.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import net.weldator.app.weldator;

public class MobileSyncTask extends NetworkTask {

	/**
	 * Used as the SyncException message whenever opening the connection or a whole pass raises a
	 * SecurityException.
	 */
	private static final String ACCESS_DISALLOWED = "Sorry, you have disallowed access to the internet. " +
			"It won't be possible to connect again until you restart Guidely.";

	/**
	 * running gates both start and the retry timer. connecting is set once a connection is opened
	 * and cleared on failures and at the end of perform, and start refuses to run while it is set.
	 */
	public boolean running = false;
	public boolean connecting = false;
	public HttpConnection connection = null;
	public String serverUrl;
	
	public ObjectList requests;
	
	public boolean showProgress = false;
	private boolean verbose;
	private Timer retryTimer;
	private int retryCount = 0;
	
	/**
	 * -1 means no bucket. A code-12 response sets it, and after each pass's responses are read,
	 * the guide store's category flag for it is set.
	 */
	private int downloadBucketId = -1;
	
	/**
	 * These are progress counters for code-11 responses. perform resets them to 0 and 1, and a
	 * code-12 response replaces totalVenues.
	 */
	public int downloadedVenues;
	public int totalVenues;
	
	
	public MobileSyncTask(String url,weldator app) {
	    super(app);
			serverUrl=url+"/servlet/Mobile";
			requests = new ObjectList();
			verbose = app.guideStore.verboseLogging;
	}
	
	   
	/**
	 * Queues one request unless requests already holds a matching one; in that case, nothing is
	 * added and the busy indicator is cleared. It does not start the task by itself.
	 */
	public void sendRequest(byte action,Command2 value){

		SyncRequest req = new SyncRequest(action);
		req.value = value;
		
		if(!requests.contains(req)) {
		    
			requests.add(req);
			
		} else {
		    app.mainCanvas.setBusy(false);
		}
		
	}
	/**
	 * While a connection is open, this only clears the busy indicator. When running, it puts a
	 * code-1 request at the front if no bt id is stored and turns on status text. It adds a code-4
	 * request only when the queue is still empty, so a missing bt id yields just the code-1
	 * request, and then it starts the task.
	 */
	public void start(){
		if(!connecting){
			if(!running){
			    app.askConnect(null,false);
			}else{
				int p = 0;
				if(this.app.guideStore.getBtId()==null){
					showProgress = true;
					requests.insert(p++,new SyncRequest((byte) 1));	
				}
				if(requests.size()==0){
					requests.add(new SyncRequest((byte) 4));
				}
						
				super.start();
			}
		}else{
		    app.mainCanvas.setBusy(false);
		}
	}
	@Override
	public void perform() throws Exception{
	    
	
		// Progress reaches 25 on connect and 100 when done (p*4).
		downloadedVenues=0;
		totalVenues = 1;
      
	   DataOutputStream out=null;
		DataInputStream in=null;
		try{
			int p = 25;
			if(!showProgress){
			    setProgress(p);
			}else{
			    setStatus(p,"Connecting...");
			}
			// Each pass removes the requests it sent. Requests queued while responses are read,
			// such as code 5 from a mates list, keep the loop going for another pass.
			while(requests.size()>0) {
				sendAndReceive(out,in);				
			}
			
			if(!showProgress){
			    setProgress(p*4);
			}else{
			    setStatus(p*4,"Done");
			}
			// The last-sync time is recorded and a retry is scheduled only when every pass
			// succeeded, since any exception skips these lines.
			this.app.guideStore.setLastSync(new CalendarDate());
			scheduleRetry();
			
		} catch(java.lang.SecurityException sex){
		    System.out.println("Security exception");
		    sex.printStackTrace();
		    throw new SyncException(ACCESS_DISALLOWED);
		}finally{

			// out and in are still null here because sendAndReceive assigns only its own parameter
			// copies, so this call effectively just closes the connection.
			closeStreams(out, in);
			connecting = false;
			
		}
	}
	
	
	// schedules a new sync attempt in 30 minutes (at most 5 retries)
	private void scheduleRetry(){       
	    
	    // Cancelling the earlier timer keeps at most one retry pending.
	    if(retryTimer!=null) {
	        retryTimer.cancel();
	    }
	    retryTimer = new Timer();
	    TimerTask task = new TimerTask() {
			public void run() {
			    // The counter rises only after start returns, and only while running is still set
			    // when the timer fires.
			    if(running) {
			        
			        if(retryCount<5){
			            start();
			            retryCount++;
			        }
			    }
			}
		};
		// The timer fires 30*60*1000 = 1,800,000 ms from now.
		retryTimer.schedule(task,new Date(System.currentTimeMillis()+(30*60*1000)));
	}
		
	
	public Connection getConnection() {
	    
	    return connection;
	}
	
	/**
	 * Performs one full HTTP exchange covering every request queued when it begins.
	 */
	private void sendAndReceive(DataOutputStream out,DataInputStream in)throws Exception{
	    
	    try{
	    
    		try{
    	        if(stopped)
    	            throw new SyncException("Connection Cancelled.");
    	            
    			openConnection();
    		} catch(Exception cx) {
    			
    			// If the connection cannot be opened, both queues are emptied and the task is
    			// marked stopped and not running before the error is rethrown.
    			cx.printStackTrace();
    			requests.clear();
    			queue.clear();
    			stopped = true;
    			running = false;
    			throw cx;
    		}
    		
    		int nResponses;
    			
    		if(!showProgress){
    		    setProgress(50);
    		}else{
    		    setStatus(50,"Sending...");
    		}
    		
    		// The header is written in this order: jar id, bt id, current time, start date or 0,
    		// expiry date or 0, last sync time, own position id, verbose flag, then the request
    		// count.
    		out = openOutput(connection);
    	    out.writeUTF(app.guideStore.config.jarId);
    	    String btId = app.guideStore.getBtId();
    	    // An empty stored bt id is replaced with a freshly generated one before it is sent.
    	    if(TextUtil.isEmpty(btId))
    	    	btId = app.guideStore.generateBtId();
    	    	out.writeUTF(TextUtil.toStringOrEmpty(btId));
    	    	
    	    	//write captured date & time
    	    	out.writeLong(System.currentTimeMillis());
    	    	CalendarDate startDate = app.guideStore.loadDate();
    	    	if(startDate==null) {
    	    	    out.writeLong(0);
    	    	}else {
    	    	    out.writeLong(startDate.getMillis());
    	    	}
    	    	CalendarDate endDate = app.guideStore.getExpiryDate();
    	    	if(endDate==null) {
    	    	    out.writeLong(0);
    	    	}else {
    	    	    out.writeLong(endDate.getMillis());
    	    	}
    	    	//write last sync date & time
    	    	out.writeLong(app.guideStore.config.lastSync.getMillis());
    	    	
    	    	int mateId = app.guideStore.ownPosition.id;
    	    	out.writeInt(mateId);
    	    	out.writeBoolean(app.guideStore.verboseLogging);
    	    	
    	    	int nQueue = requests.size();
    	    	out.writeInt(nQueue);
    	    	// perform only calls this while requests is non-empty, so nQueue is at least 1.
    	    	// With 3 requests, inc is 50/3 = 16, giving progress 16, 32 and 48.
    	    	int inc = 50/nQueue;
    	    	
    	    	for(int i=0;i<nQueue;i++) {
    	    		
    	    	    if(stopped)
    	    	        throw new SyncException("Connection Cancelled.");
    	    	                
    	    		SyncRequest request = (SyncRequest)requests.get(i);
    	    		// Each request is sent as its code byte followed by the body from
    	    		// writeRequest.
    	    		out.writeByte(request.code);
    	    		
    	    		writeRequest(out,request);
    	    		
    	    		// The sent flag marks the request for removal in the finally block, even if
    	    		// reading the responses later fails.
    	    		request.sent = true;
    	    		int p = (i+1)*inc;
    	    		if(!showProgress){
    	    		    setProgress(p);
    	    		} else {
    	    		    setStatus(p,progressText(request));
    	    		}
    	    		
    	    	}
    	    	//write 0 terminator
    	    	out.writeByte(0);
    	    	
    	    	// Reading the response code inside openInput is what completes the POST, and a 201
    	    	// reply can change serverUrl.
    	    	setProgress(49);
    	    	in = openInput(connection);
    	   	    	    	    	
    	    	if(!showProgress){
    	    	    setProgress(50);
    	    	}else{
    	    	    setStatus(50,"Receiving...");
    	    	}
    	    	
    		byte messageType;
    	        byte b;
    	        //read number of responses
    	        nResponses = in.readInt();
    	        
    	        // A negative count is an error code. -4 is followed by a byte mapped through
    	        // errorMessage, -5 has fixed text, -6 is followed by a UTF message, and any other
    	        // negative value becomes "Error: n".
    	        if(nResponses<0){
    	                switch(nResponses) {
    	                case -4:
    	            		b = in.readByte();
    	            		throw new Exception(errorMessage(b));    	                	                	             	            		
    	                case -5:
    	            		throw new Exception("Perhaps the invitation has expired. Please make a new invitation.");    	                	                	
    	                case -6 :
    	                    String msg = in.readUTF();
    	                    throw new Exception(msg);    	                
    	                default:
    	                    throw new Exception("Error: "+nResponses);
    	               }
    	        }else{
    	            // inc is recomputed for the receive half. With 4 responses, inc is 12 and
    	            // progress runs 62, 74, 86, 98.
    	            if(nResponses>0)
    	              inc  = 50/nResponses;
    	        }
    		                   
    	    	    int p;     	    	   
	                for (int i = 0; i<nResponses; i++) {   
	                	
	                	if(stopped)
	       	    	        throw new SyncException("Connection Cancelled.");
	                	                   	
	                    messageType = in.readByte();
	                    p = 50+inc*(i+1);
	                    String downText = downloadText(messageType);
	                   
	                    // Status text is shown only when showProgress is on and downloadText has a
	                    // label for this type; otherwise only the bar moves.
	                    if(showProgress && downText!=null){
	                        setStatus(p,downText);
	                    }else{
	                        setProgress(p);
	                    }
	                    readResponse(in,messageType);
	                  
	                }
	                
	                // A final byte of 1 is expected after the responses; any other value is only
	                // logged.
	                messageType = in.readByte();
	                
	                if(messageType!=1)
	                	System.out.println("DIDN'T FIND RESPONSE_DONE, found: "+messageType);
	                
	                if(downloadBucketId!=-1)
	                app.guideStore.setCategoryFlag(downloadBucketId,true);
    	    	
	    } finally{
    	        closeStreams(out,in);
    	        
    	    	// Sent requests are removed, and stepping i back after each removal keeps the next
    	    	// item from being skipped. Unsent requests, including any added during reading,
    	    	// stay queued for the next pass.
    	    	for(int i=0;i<requests.size();i++) {
    	    		SyncRequest req = (SyncRequest)requests.get(i);
    	    		if(req.sent) {
    	    			requests.remove(i);
    	    			i--;
    	    		}
            	}
    	    	
    	    	// stopped is cleared so a cancelled pass does not block the next one.
    	    	stopped = false;
    	}
	}
	
	/**
	 * Maps the byte that follows a -4 response count to a user message. Codes -20, -19 and -18
	 * have fixed text, and any other code is shown in a generic message.
	 */
	private String errorMessage(byte code) {
	    
		switch(code){
    		case -20:
    		    return("The email specifed is already in use by another user. Please enter a new email address or download your guide from guidely.example.");
    		case -19:
    		    return("The email address you specified is invalid.");
    		case -18:
    		    return("The function you requested is for fully registered users of Guidely. Please confirm the registration email we sent you to continue using this free service.");
    		default:
    			return("Sorry an error has occurred. ("+code+")");
		}
	}
	
	/**
	 * Chooses the status line shown while a request is being written, with "Sending..." as the
	 * fallback.
	 */
	private String progressText(SyncRequest messageType) {
		switch(messageType.code) {
    		case 1:
    		case 12:
    			return("Authorising...");
    		case 8:
    			return("Sending review...");
    		case 9:
    			return("Sending venue...");
    		case 11:
    			return("Deleting message...");
    		case 13:
    			return("Sending message...");
    		case 17:
    		case 18:
    		    return("Searching for venues...");
		default:
			return("Sending...");
		}
	}
	
	/**
	 * Returns null for types without a label. Each code-11 response bumps the counter, so the
	 * third venue after a code-12 total of 5 shows "Downloading venue (3/5)".
	 */
	private String downloadText(byte messageType) {
		String addition;
		switch(messageType) {
    		case 3:
    		return("Downloading mates list...");
    		case 13:
    		return("Downloading venues...");
    		case 11:
    		    downloadedVenues++;
    		    addition = ""+downloadedVenues+"/"+totalVenues;
    		return("Downloading venue ("+addition+")");
    		case 8:
    		return("Downloading user...");

    }
	return(null);
	}
	
	//write requests to open data output stream of given connection
	private void writeRequest(DataOutputStream out,SyncRequest request) throws Exception {
	    
	    // Writes the request body for each code. Codes with no case write nothing beyond their
	    // code byte. Codes 2, 3 and 4 also update the own-position record locally while the
	    // request is written.
	    if(stopped)
	        return;
	        
		switch(request.code){	
		  case 1:  
		      System.out.println("AUTH: app.data.config.jarId("+app.guideStore.config.jarId+") app.data.genBtId()("+app.guideStore.generateBtId()+") app.data.config.userId("+app.guideStore.config.userId+")");
		  	out.writeInt(app.guideStore.config.userId);
		    break; 	
		    
		case 2:
		    	out.writeInt(request.value.getInt(Command2.KEY_ID));
		    	app.guideStore.ownPosition.checkinTime = new CalendarDate();
		    	app.guideStore.ownPosition.venueId = request.value.getInt(Command2.KEY_ID);
		    	app.guideStore.ownPosition.bucketId = request.value.getInt(Command2.KEY_OTHER_ID);
		    	app.guideStore.ownPosition.venueName = (String) request.value.getObject(Command2.KEY_TEXT);
		    	break;	
		   case 3:
		   	out.writeInt(request.value.getInt(Command2.KEY_ID));
		    app.guideStore.ownPosition.checkinTime = null;
		    app.guideStore.ownPosition.venueId = -1;
		    app.guideStore.ownPosition.bucketId = -1;
		    app.guideStore.ownPosition.venueName = null;
		   	break;
		   case 4:
		        System.out.println("CONN: app.data.config.jarId("+app.guideStore.config.jarId+") app.data.getBtId()("+app.guideStore.getBtId()+") app.data.config.userId("+app.guideStore.config.userId+")");
		    	app.guideStore.ownPosition.lastSeen = new CalendarDate();
		   	break;
		   case 5:
		    	out.writeInt(request.value.getInt(Command2.KEY_ID));
		    	break;
		   case 6:
	            out.writeInt(request.value.getInt(Command2.KEY_ID));
	            out.writeInt(request.value.getInt(Command2.KEY_VALUE));
	            break;
		 case 8:
		    app.reviewDraft.review.writeTo(out);
	    	break;
		 case 9:
		    app.reviewDraft.venue.writeTo(out);
	    	break;
		 case 7:
		     // Code 7 writes the own id, the other mate's id, then that mate's venue id count
		     // followed by each id.
		     int mateId = this.app.guideStore.ownPosition.id;
		     out.writeInt(mateId);
		     mateId = request.value.getInt(Command2.KEY_OTHER_ID);
		     out.writeInt(mateId);
		     
		     int[] ids = this.app.guideStore.getVenueIds(mateId);
		     out.writeInt(ids.length);
		     for(int i=0;i<ids.length;i++) {
		         out.writeInt(ids[i]);
		     }
		     break;
		     
		     
		 case 12:
		    RegistrationDetails img = (RegistrationDetails) request.value.getObject(Command2.KEY_VALUE);
		    img.write(out);
	    	break;
	    	
		 case 17 :
		 case 18 :
		         out.writeInt(this.app.guideStore.ownPosition.id);
			     out.writeUTF((String) request.value.getObject(Command2.KEY_TEXT));
			     break;
	    	
		 case 13:
            System.out.println("SENDM: app.data.config.jarId("+app.guideStore.config.jarId+") app.data.getBtId()("+app.guideStore.getBtId()+") app.data.config.userId("+app.guideStore.config.userId+")");
		     app.messageDraft.write(out);
		     break;
		    
		 case 10:
		         out.writeInt(app.guideStore.latestMessageId());
		       	break;
		 case 14:
			    Command2 msg = request.value;
				out.writeInt(msg.getInt(Command2.KEY_ID));
				out.writeInt(msg.getInt(Command2.KEY_OTHER_ID));
				break;
		 case 11:
			 out.writeInt(request.value.getInt(Command2.KEY_ID));
			 break;
		 case 16:
			 out.writeUTF((String) request.value.getObject(Command2.KEY_TEXT));
			 break;
			 
			 
		}
	}
	
	
	private void readResponse(DataInputStream in,byte messageType) throws Exception{
	    
	    // Applies one response by type. The switch must consume exactly that type's bytes, or
	    // every later response in the stream is misread.
	    if(stopped)
	        return;
	    	
    	switch(messageType){
    		case 2:
                int nMates = in.readInt() ;
                
                if(nMates>0){
                
                	for(int i=0;i<nMates;i++){
                		int mId = in.readInt();
                		// For an unknown mate, the position and thumbnail flag are still read, so
                		// the stream stays aligned. A code-5 request is then queued, and the next
                		// pass of the perform loop sends it.
                		Mate mate = app.guideStore.findMate(mId); //has the mate been downloaded as yet?
                		if(mate==null){
                			//mate doesn't exist yet - download them in the queue first
                			MatePosition skip = new MatePosition();
                			skip.readPosition(in);
                			in.readBoolean();
                			sendRequest((byte) 5,Command2.create(0).put(Command2.KEY_ID, mId));
                		}else{
                		    if(mate.venue==null) {
                		        mate.venue = new MatePosition();
                		        mate.venue.id = mId;
                		    }
                			MatePosition q = mate.venue;
                			
                			//exists so just add details
                			q.readPosition(in);
                			boolean hasThumb = in.readBoolean();                			
                		    if(hasThumb) {
                		        enqueue(Command2.create(65).put(Command2.KEY_ID, mate.mateId)); 
                		    }
                		}
                	}              	
                	// matesList is set to null after any mate changes. The mates list is
                	// re-enqueued only if it is currently shown and no other UI commands are
                	// pending.
                	app.matesList = null;
                	//if it's on the list, and there's no other downloads left
                	//then show the final list
                	if(app.isOnMatesList() && queue.size()==0){
                		enqueue(Command2.create(41));
                	}
                }
                break;
    			
    
		//read the returned messages
		case 3:
		    
			// Any unread message plays one alert. Exactly one unread message is opened directly
			// (56), and more than one opens the mail list (54).
			int totalMessages = in.readInt();
			int n = in.readInt();
			Message msg = null;
			int unread = 0;
			int unreadId = -1;
			for(int i=0;i<n;i++){
				msg = new Message();
				msg.readFrom(in);
				if(!msg.read) {
					unread++;
					unreadId = msg.id;
				}
				app.guideStore.addMessage(msg);
			}
			if(unread>0)
			    app.playAlert();
			
			if(unread==1) //only the one unread message so view it
				enqueue(Command2.create(56).put(Command2.KEY_ID, unreadId));	
			else if(unread>0) //or show the mail list if there's more than one
				enqueue(Command2.create(54));
				
			app.guideStore.oldMessageCount = totalMessages;
				
			break;		
		case 4:
		    
		    app.guideStore.setTitle(in.readUTF());
		    String showPromo = in.readUTF();
		    app.guideStore.setPassword(showPromo);
		    
		    // Only the first queued command with code 5 receives the password text.
		    for(int l=0;l<queue.size();l++){
		    	Command2 req = (Command2)queue.get(l);
		    	if(req.code == 5) {
		    		req.put(Command2.KEY_TEXT,showPromo);
		    		break;
		    	}
		    }

		    break;
		case 6: {
		    String inviteCode = in.readUTF();
		    enqueue(Command2.create(78)
		    		.put(Command2.KEY_TEXT, "Thanks, your request has been recieved. Your request will be valid for 24 hours. Get your new mate to enter the following code in HIS or HER Guidely guide:")
		    		.put(Command2.KEY_ID, inviteCode));
		}
		    break;
	    case 11:
	        Venue ven = new Venue();
	        ven.readFrom(in);
	        app.guideStore.saveVenue(ven);
	        break;
	       
    	case 8: {
                
                Mate mate = new Mate();
               
                mate.readFrom(in);
               
                boolean hasvenue = in.readBoolean();
                MatePosition quer;
                if(hasvenue){
                    quer = new MatePosition();
                    quer.readFrom(in);
                    mate.venue = quer;
                    
                }
               
                
                boolean added = app.guideStore.addMate(mate);
                
                app.matesList = null;
                String word = mate.getDisplayName();
                // Online mates get the blocked message, while others get a message only when
                // addMate reports the mate as newly added.
                if(mate.online) {
                    enqueue(Command2.create(66).put(Command2.KEY_ID, mate.mateId).put(Command2.KEY_MESSAGE,""+word+" has been temporarily blocked"));
                
                } else {
                    if(added)
                        enqueue(Command2.create(66).put(Command2.KEY_ID, mate.mateId).put(Command2.KEY_MESSAGE,""+word+" has been added to your guide")); 
                }
    	}
	        
	        break;
	        
		case 15:
				app.reviewDraft.venue.id = in.readInt();
				app.reviewDraft.venue.name = in.readUTF();
				app.reviewDraft.venue.description = in.readUTF();
				app.reviewDraft.venue.isNew = false;
		        app.reviewDraft.venue.tipType = "vA";
				app.guideStore.saveVenue(app.reviewDraft.venue);
				
				// A hidden review means the review half is done, so the draft is cleared and the
				// venue view is queued.
				if(!app.reviewDraft.review.visible){
					enqueue(Command2.create(106)
								.put(Command2.KEY_ID, app.reviewDraft.venue.id)
								.put(Command2.KEY_OTHER_ID, app.reviewDraft.venue.bucketId)
								.put(Command2.KEY_MESSAGE, "Thanks your venue has been saved!"));	
					app.restoring = true;
					app.reviewDraft = null;
				}
				break;
				
			case 9:
				// The display name and email come from preferences, and the store is saved before
				// the follow-up commands are queued.
				app.guideStore.config.userId = in.readInt();
				app.guideStore.config.displayName = app.preferences.firstName+" "+app.preferences.lastName;
				app.guideStore.config.email = app.preferences.email;
				app.guideStore.save();
				enqueue(Command2.create(23));
				enqueue(Command2.create(45).put(Command2.KEY_MESSAGE,("Thanks for registering. We've sent you a confirmation email. Please respond to this email within the next two weeks to continue using Guidely. Enjoy!")));
				break;	
				
			case 12:
				totalVenues = in.readInt();
				downloadBucketId = in.readInt();
				break;
				
			case 14:
			    app.reviewDraft.review.id = in.readInt();
			    // This relies on findMate finding the user's own mate record by user id.
			    app.reviewDraft.review.title = app.guideStore.findMate(app.guideStore.config.userId).getDisplayName();
			    app.reviewDraft.review.visible = false;
			    if(app.reviewDraft.venue.tipType==null)
			        app.reviewDraft.venue.tipType = "rA";
			    app.reviewDraft.review.venueId = app.reviewDraft.venue.id;
			    app.guideStore.saveReview(app.reviewDraft.venue,app.reviewDraft.review);
			    // For a new venue, the draft is kept so a later code-15 response can still fill in
			    // the venue.
			    if(!app.reviewDraft.venue.isNew) {
			    	enqueue(Command2.create(106)
								.put(Command2.KEY_ID, app.reviewDraft.venue.id)
								.put(Command2.KEY_OTHER_ID, app.reviewDraft.venue.bucketId)
								.put(Command2.KEY_MESSAGE, "Thanks your review has been saved!"));								
					app.reviewDraft = null;
					app.restoring = true;
			    }
				break;
				
			case 16 :{
				
				String restName = in.readUTF();
				int nven  = in.readInt();
				// A positive count formats message 1 with the count and the name. Zero gives a "no
				// venues" message in search mode 2 and command 86 otherwise.
				if(nven>0){
					String[] litems = {""+nven,restName};
				    enqueue(Command2.create(45).put(Command2.KEY_MESSAGE,Messages.format(1,litems)));					     
				}else{
				    if(app.searchMode==2){
					   	enqueue(Command2.create(45).put(Command2.KEY_MESSAGE,"No venues found matching '"+restName+"'"));
				    }else{
				        
					    enqueue(Command2.create(86));
				    }
				}
				
			}
			break;
			
			case 13 : 
			    String queryName = in.readUTF();
			    int nven  = in.readInt();
			    app.venueList = new ListModel(nven);
			    for(int v=0;v<nven;v++){
			        ListItem item = new ListItem();
			        item.readFrom(in);
			        item.icon = new CategoryIcon(item.categoryId);
			        app.venueList.add(item);
			    }
			    // In search mode 1 with a draft, zero results queue command 86, and the break
			    // leaves the switch without queuing a list message.
			    if(app.reviewDraft!=null && app.searchMode == 1) {
			            app.reviewDraft.venueListReady = true;
			            app.reviewDraft.venue.name = queryName;
			            if(nven==0) {
			                enqueue(Command2.create(86));
			                break;
			            }
			    }
			    if(app.searchMode == 1) {
			        StringBuffer messageSB = new StringBuffer();
			        messageSB.append("We found the following venues with a similar name to '"+queryName+"'.");
			        messageSB.append("\n");
			        messageSB.append("If the venue you want to add is in the list, click on the name to download it to your guide so you can write a review.");
			        messageSB.append("\n");
			        messageSB.append("If it's not in the list, press 'New' to continue adding the new venue.");
			        enqueue(Command2.create(85).put(Command2.KEY_MESSAGE,messageSB.toString()));	
			    }else{
			        StringBuffer messageSB = new StringBuffer();
			        String numVenues = ""+nven;
			        messageSB.append("The following "+numVenues+" venues match your query.");
			        messageSB.append("\n");
			        messageSB.append("Click on the venue name to view it.");
			        enqueue(Command2.create(85).put(Command2.KEY_MESSAGE,messageSB.toString()));
			    }
			    break;		
    	} 
	}
	
	//Opens a http connection to the specified server url
	private void openConnection()throws Exception {
		// Opens a POST connection with the platform profiles as User-Agent. A SecurityException
		// marks the task stopped and becomes ACCESS_DISALLOWED; any other failure clears
		// connecting and is rethrown.
		try{
		    connection = (HttpConnection)Connector.open(serverUrl);
			connection.setRequestProperty("User-Agent",System.getProperty("microedition.profiles"));
			connection.setRequestProperty("Content-Type","application/octet-stream");
			connection.setRequestMethod("POST");
			//flag that we're trying to connect to web
			connecting = true;
		} catch(java.lang.SecurityException se){
		    connecting = false;
		    stopped = true;
		    throw new SyncException(ACCESS_DISALLOWED);

		    
		} catch(Exception e2) {
			
    		//flag that we're no longer trying to connect to web
    		connecting = false;
    		throw e2;
		}
	}
	
	//Opens an output stream to the http server
	private DataOutputStream openOutput(HttpConnection con) throws IOException {

		// A failure here clears connecting so start may be called again.
		try {
		    
		    return con.openDataOutputStream();
    		
		    
    	} catch(IOException ex) {
    		
    		connecting = false;
    		throw ex;
    	}
	}
	
	//Opens an input stream from the http server
	private DataInputStream openInput(HttpConnection con) throws Exception {

		// Accepts 200 or 201, and a 201 switches serverUrl to the Location header for later
		// connections. Other codes throw a message that includes the code. An IOException clears
		// connecting and running.
		try {
		    int returnCode = con.getResponseCode();
	        
	    	if(returnCode==HttpConnection.HTTP_OK||returnCode==HttpConnection.HTTP_CREATED) {
	    	    
	    	    if(returnCode==HttpConnection.HTTP_CREATED)
	    	        serverUrl = con.getHeaderField("Location");
	    	        
	            return con.openDataInputStream();
	        } else {
	            String msg = ""+returnCode+ " - "+"Connection failed.\nPlease make sure your phone is set-up for data connections.";
	            throw new SyncException(msg);
	        }
		} catch(IOException e){
    	    connecting = false;
    	    running = false;
    	    throw new SyncException("Connection failed.\nPlease make sure your phone is set-up for data connections.");
		}

	}
	public void closeStreams(DataOutputStream out,DataInputStream in ){
		// Each close swallows its own IOException, so a failure on one stream still lets the
		// others close.
		if (out != null) try {out.close();} catch (IOException ignore) {}
		if (in != null) try {in.close();} catch (IOException ignore) {}
		if (connection != null) try {connection.close();} catch (IOException ignore) {}
	}
	public static int getRetryCount(MobileSyncTask task) {
	    return task.retryCount;
	}
	public static int incrementRetryCount(MobileSyncTask task) {
	    // Post-increment, so the value before the increase is returned.
	    return task.retryCount++;
	}
	
}
