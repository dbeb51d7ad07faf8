/*
 * Keeps a venue guide's state on the device and turns it into ListModel rows for display. That
 * state covers the configuration, the categories (which switchCity and loadCategories pick by city
 * id) and, for the selected category, its venue buckets and districts, plus mates, messages,
 * preferences and audio clips. The constructor runs in a fixed order: loadConfig creates the
 * DataStore that all later store calls use, ownPosition is built next, and then loadCategories
 * selects a category, which loads its buckets and links stored venues into them. Districts, mates,
 * preferences and audio clips load lazily on first use and stay cached in fields. Preferences are
 * IdText records keyed by small integers, and every change is saved through the store at once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.LocalDevice;

public class VenueGuide {
	
	/**
	 * Created in loadConfig from config.website; it stays null if loading the config throws before
	 * that point.
	 */
	public DataStore store = null;
	/**
	 * Top-level rows built by selectCategory: one per entry of Fonts.ids, plus one calendar row
	 * when the category has a calendar.
	 */
	public ListModel items;
	
	/**
	 * Keyed by Integer mateId; null until loadMates first runs, then kept for the life of the
	 * object.
	 */
	private Hashtable mates;

	public Category category = null;
	public ObjectList categories;
	
	/**
	 * Keyed by Integer bucket id for the selected category only; selectCategory replaces it on
	 * each change.
	 */
	private Hashtable buckets;
	/**
	 * Set back to null by selectCategory so the next loadDistricts reads the new category's table.
	 */
	private Hashtable districts;
	
	/**
	 * Loaded from the store on the first findPreference call and kept in step by setPreference.
	 */
	private Hashtable preferences;
	
	public AuthInfo config;
	
	private Hashtable messages;
	/**
	 * -1 until known; listMessages treats any non-zero value, -1 included, as "old messages
	 * exist".
	 */
	public int oldMessageCount = -1;
	
	/**
	 * When false, listMates hides mates outside the selected category.
	 */
	public boolean showAll = false;
	/**
	 * Set to true by loadMates when two mates report different city ids; nothing in this class
	 * resets it.
	 */
	public boolean mixedCities = false;
	public boolean verboseLogging = false;
	private String btId;
	
	public MatePosition ownPosition;
	
	private CalendarDate currentDate;
	
	private ObjectList audioClips;
	/**
	 * Built once from audioClips by audioVenueIdSet; holds the venue id of each clip that has one.
	 */
	private ObjectList audioVenueIds;
	
	/**
	 * Cache for loadMonthCounts; its month field records which month it was loaded for.
	 */
	public MonthEventCounts monthCounts;
	
	
	public VenueGuide() {
		
		loadConfig();
		
		// ownPosition has to exist before loadCategories, because selectCategory writes
		// ownPosition.categoryId.
		ownPosition = new MatePosition();
		ownPosition.id = config.userId;
		ownPosition.locked = false;
		
		loadCategories();
		
		messages = new Hashtable();
		
	}
	
	/**
	 * Loads every stored Venue and files the ones of the selected category into their bucket,
	 * keyed by venue id. Every loaded venue, whether or not it matched, gets enabled set to true.
	 */
	private void linkVenues() {
		if (store.contains(new Venue().getClass())) {
			ObjectList list = store.load(new Venue().getClass());
			for (int i=0; i<list.size(); i++) {
				Item venue = (Item) list.get(i);
				if (venue.categoryId == this.category.id) {
					CategoryBucket bucket = (CategoryBucket) this.buckets.get(new Integer(venue.bucketId));
					bucket.venues.put(new Integer(venue.id), venue);
				}
				venue.enabled = new Boolean(true);
			}
		}
	}
	
	/**
	 * Selects each category whose id matches. With no match nothing changes, so this.category can
	 * stay null.
	 */
	public void switchCity(int id) {
		for (int i=0; i<categories.size(); i++) {
			Category category = (Category) categories.get(i);
			if (id == category.id) {
				selectCategory(category);
			}
		}
	}
	
	/**
	 * Returns the name of the first category with this id, or null when none has it.
	 */
	public String categoryName(int id) {
		for (int i=0; i<categories.size(); i++) {
			Category category = (Category) categories.get(i);
			if (category.id == id) {
				return category.name;
			}
		}
		return null;
	}
	
	public void selectCategory(Category category) {
		
		// Reselecting the current id only refreshes ownPosition.categoryId and keeps the loaded
		// buckets.
		if(this.category != null){
			if (this.category.id == category.id) {
				ownPosition.categoryId = this.category.id;
				return; //category wasn't changed
			}
		}
		
		this.category = category;
		
		// Cleared before loading, so a failed load leaves no data from the previous category
		// behind.
		buckets = null;
		
		districts = null;
		
		try {
			
			// The bucket table comes from a resource named by category id; category 3, for
			// example, reads "/3-c".
			buckets = BaseItem.loadTable(new CategoryBucket().getClass(), "/" + category.id + "-c");
			
//INITIALISE LISTS
			int maxItems = buckets.size();
			// The capacity is one row per bucket, plus one for the calendar row.
			if (this.category.hasCalendar) {
				maxItems++;
			}
			items = new ListModel(maxItems);
			
			//linkVenues() retrieves venues and sets them in buckets
			linkVenues();
			
			// Rows follow the order of Fonts.ids, not the bucket table; an id without a bucket
			// still gets a row, titled "name [0]".
			for (int i=0; i<Fonts.ids.length; i++) {
				
				int id = Fonts.ids[i];
				
				CategoryBucket bucket = (CategoryBucket) this.buckets.get(new Integer(id));
				ListItem bucketItem = new ListItem(id);
				int venueCount = 0;
				if (bucket != null) {
					venueCount = bucket.venues.size();
				}
				bucketItem.title = CategoryBucket.categoryName(id) + " [" + venueCount + "]";
				bucketItem.icon = CategoryBucket.categoryIcon(id);
				bucketItem.categoryId = id;
				items.add(bucketItem);
				
			}
			
			if (this.category.hasCalendar) {
				// The calendar row always uses the fixed id 9 for its id, title, icon and
				// categoryId.
				ListItem all = new ListItem(9);
				all.title = CategoryBucket.categoryName(9);
				all.icon = CategoryBucket.categoryIcon(9);
				all.categoryId = 9;
				items.add(all);
			}
			
		} catch (Exception e) {
			// A failure stops the row building, but the category and ownPosition below are still
			// updated.
			e.printStackTrace();
		}
		
		ownPosition.categoryId = this.category.id;
		
	}
	
	/**
	 * The bundled "/co" record is read first, because its website value is needed to open the
	 * store. If the store already holds an AuthInfo, the first stored one replaces the bundled
	 * config.
	 */
	private void loadConfig() {
		
		try {
			config = (AuthInfo) BaseItem.load(new AuthInfo().getClass(), "/co");
			
			store = new DataStore(config.website);
			
			if (this.store.contains(config.getClass())) {
				ObjectList list = this.store.load(config.getClass());
				if (list.size() > 0) {
					config = (AuthInfo) list.get(0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void save() {
		
		store.save(config);
		
	}


	/**
	 * The bundled "/c" list comes first and any stored categories are appended to it. With exactly
	 * one category it is selected directly; otherwise the one matching config.cityId is chosen.
	 */
	private void loadCategories() {
		
		Class className = new Category().getClass();
		categories = BaseItem.loadList(className, "/c");
		if (store.contains(className)) {
			categories.addAll(store.load(className));
		}
		
		if (categories.size() == 1) {
			selectCategory((Category) categories.get(0));
		} else {
			switchCity(config.cityId);
		}
		
	}
	
	/**
	 * Joins names in list order with ", ", e.g. "A, B"; returns an empty string when there are no
	 * categories.
	 */
	public String categoryNames() {
		
		StringBuffer names = new StringBuffer();
		for (int i=0; i<categories.size(); i++) {
			Category category = (Category) categories.get(i);
			String name = category.name;
			if (i != 0) {
				names.append(", ");
			}
			names.append(name);
		}
		
		return names.toString();
		
	}
	
	
	/**
	 * The venue is always persisted first; when its bucketId has no bucket, the method returns
	 * without touching the in-memory lists.
	 */
	public void saveVenue(Venue venue) {
		
		store.save(venue);
		
		CategoryBucket bucket = (CategoryBucket) buckets.get(new Integer(venue.bucketId));
		if (bucket == null) {
			return;
		}
		bucket.venues.put(new Integer(venue.id), venue);
		
		// Refreshes the count in the first top-level row for this bucket, e.g. "[5]" once a fifth
		// venue is added.
		for (int i=0; i<items.size(); i++) {
			ListItem item = items.get(i);
			if (item.categoryId == venue.bucketId) {
				item.title = CategoryBucket.categoryName(venue.bucketId) + " [" + bucket.venues.size() + "]";
				break;
			}
		}		
		
	}
	
	/**
	 * After the record is saved, it is marked not visible and the venue's open flag is cleared.
	 */
	public void saveReview(Venue venue, ReviewRecord record) {
		
		store.save(record);
		
		record.visible = false;
		venue.open = false;		
		
	}

	/**
	 * Takes the last decimal digit through the string form: 1234 gives 4, and -7 gives 7.
	 */
	private int lastDigit(int input) {
		String inString = "" + input;
		return Integer.parseInt("" + inString.charAt(inString.length() - 1));
	}

	/**
	 * Returns null when the venue is missing from the bucket or enabled is explicitly false. An
	 * extended item is already a full Venue; any other item is loaded from the resource picked by
	 * its bucket and the last digit of its id.
	 */
	public Venue loadVenue(int id, int bucketId) throws Exception {
		
		CategoryBucket bucket = (CategoryBucket) buckets.get(new Integer(bucketId));
		Item item = (Item) bucket.venues.get(new Integer(id));
		if (item == null) {
			return null;
		}
		if (item.enabled != null) {
			if (item.enabled == false) {
				return null;
			}
		}
		
		Venue venue = null;
		if (item.isExtended()) {
			venue = (Venue) item;
		} else {
			// Bucket 2 and venue 1234, for example, give the path "/2-4v".
			venue = Venue.load(item, "/" + bucketId + "-" + lastDigit(id) + "v", id);
			if (venue == null) {
				return null;
			}
		}
		
		ObjectList own = this.store.loadReviews(venue.id);
		// a venue kept in its bucket holds the stored reviews from an earlier load
		for (int i = own.size() - 1; i >= 0; i--)
			for (int j = 0; j < venue.reviews.size(); j++)
				if (venue.getReview(j).id == ((ReviewRecord) own.get(i)).id) {
					own.remove(i);
					break;
				}
		venue.addAllReviews(own);

		// Marks the venue open when any audio clip refers to it. Until the clips are loaded the id
		// set is empty, so nothing is marked.
		if (audioVenueIdSet().contains(new Integer(id))) {
			venue.open = true;
		}
		
		return venue;
		
	}
	
	
	/**
	 * When filtering yields no rows, a single placeholder with id -1 inviting the user to add
	 * venues takes their place.
	 */
	public ListModel listVenues(int categoryId, int regionId, int branchId) {
		
		ListModel items = filterVenues(categoryId, regionId, branchId);
		
		if (items == null || items.size() == 0) {
			items = new ListModel(2);
			
			ListItem addPlaceholder = new ListItem();
			addPlaceholder.id = -1;
			addPlaceholder.title = "Something to add?";
			addPlaceholder.subtitle = "We couldn't find any venues " +
					"in the category '" + CategoryBucket.categoryName(categoryId) + "'. Add some yourself " +
					"and build your own guide - click here!";
			addPlaceholder.categoryId = categoryId;
			items.add(addPlaceholder);
		}
		
		CategoryBucket bucket = (CategoryBucket) buckets.get(new Integer(categoryId));
		
		// Once a bucket reaches minVenues, its flag is stored as set; this method never clears it.
		if (bucket != null && bucket.minVenues <= bucket.venues.size()) {
			setCategoryFlag(categoryId, true);
		}
		
		// While the flag is unset, an id -2 row is appended, even after the empty-list
		// placeholder.
		if (!isCategoryEnabled(categoryId)) {
			
			ListItem addPlaceholder = new ListItem();
			addPlaceholder.id = -2;
			addPlaceholder.title = "Download some venues!";
			addPlaceholder.subtitle = "Click here to download some venues from the guidely website.";
			addPlaceholder.categoryId = categoryId;
			items.add(addPlaceholder);
			
		}
		
		return items;
		
	}
	
	
	/**
	 * Returns an empty array when the category has no bucket.
	 */
	public int[] getVenueIds(int categoryId) {
		CategoryBucket bucket = (CategoryBucket) buckets.get(new Integer(categoryId));
		if (bucket == null) {
			return new int[0];
		} else {
			return bucket.getEntryIds();
		}
	}
	


	/**
	 * A regionId or branchId of -1 disables that filter. Returns null when the category has no
	 * bucket.
	 */
	private ListModel filterVenues(int categoryId, int regionId, int branchId) {
		
		CategoryBucket bucket = (CategoryBucket) buckets.get(new Integer(categoryId));
		if (bucket == null) {
			return null;
		}
		
//CREATE FILTERED VENUE LIST
		ListModel items = new ListModel(bucket.venues.size() + 1);
		Enumeration e = bucket.venues.elements();
		while (e.hasMoreElements()) {
			Item venue = (Item) e.nextElement();
			if (regionId != -1 && venue.areaId != regionId) {
				continue;
			}
			if (branchId != -1) {
				if (!venue.belongsTo(branchId)) {
					continue;
				}
			}
			items.add(venue.toListItem());
		}
		
		// Sorted because Hashtable enumeration order is unspecified.
		items.sort();
		
		return items;
	}
	
	/**
	 * Reads "/a" + category id + "-" + index, e.g. "/a3-2", and labels it with the bucket name for
	 * that index. Returns null if the load fails or finds nothing.
	 */
	public PageText loadPhoto(int index) {
		
		PageText p = null;
		
		try {
			p = (PageText) BaseItem.load(new PageText().getClass(), "/a" + category.id + "-" + index);
			if (p != null) {
				p.subtitle = CategoryBucket.categoryName(index);
				p.id = index;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return p;
	}
	
	/**
	 * Returns "--" when the subcategory is not found.
	 */
	public String subcategoryName(int categoryId, int subcategoryId) {
		String name = "--";
		CategoryBucket bucket = (CategoryBucket) this.buckets.get(new Integer(categoryId));
		Subcategory subcategory = bucket.findSubcategory(subcategoryId);
		if (subcategory != null) {
			name = subcategory.name;
		}
		return name;
	}
	
	/**
	 * Returns "--" both for an unknown id and when loading the districts throws.
	 */
	public String districtName(int districtId) {
		String name = "--";
		try {
			loadDistricts();
			District area = (District) this.districts.get(new Integer(districtId));
			if (area != null) {
				name = area.label;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * showAll picks the subcategory list; otherwise the district list is built.
	 */
	public ListModel setCategory(
			int categoryId,
			boolean showAll
		) throws Exception {
		
		if (showAll) {
			return listCategories(categoryId);
		} else {
			return listDistricts(categoryId);
		}
		
	}
	
	/**
	 * Returns null when there is no bucket or it has no subcategories. A venue that belongs to
	 * several subcategories is counted in each row, while the leading "All Categories" row (id -1)
	 * counts the bucket's venues once each.
	 */
	public ListModel listCategories(int categoryId) {
		
			ListModel category = null;
			
			CategoryBucket bucket = (CategoryBucket) buckets.get(new Integer(categoryId));
			
			if (bucket == null || bucket.subcategories.size() <= 0) {
				return category;
			}
			
			category = new ListModel(bucket.subcategories.size() + 1);
			for (int i=0; i<bucket.subcategories.size(); i++) {
				Subcategory subcategory = (Subcategory) bucket.subcategories.get(i);
				ListItem item = new ListItem();
				item.id = subcategory.key;
				item.title = subcategory.name;
				item.categoryId = categoryId;
				
				int venueCount = 0;
				Enumeration e = bucket.venues.elements();
				while (e.hasMoreElements()) {
					Item venue = (Item) e.nextElement();
					if (venue.belongsTo(subcategory.key)) {
						venueCount++;
					}
				}
				item.count = venueCount;
				
				category.add(item);
			}
			
			if (category.size() != 0) {
				ListItem itemAll = new ListItem();
				itemAll.id = -1;
				itemAll.title = "All Categories";
				itemAll.categoryId = categoryId;
				itemAll.count = bucket.venues.size();
				category.insert(0, itemAll);
			}
		
		return category;
		
	}
	
	/**
	 * Loads once per category, e.g. "/3-d" for category 3; selectCategory clears it.
	 */
	private void loadDistricts() throws Exception {
		if (this.districts == null) {
			this.districts = BaseItem.loadTable(new District().getClass(), "/" + category.id + "-d");
		}
	}
	
	/**
	 * Returns null when no districts exist. Only districts with at least one venue get a row.
	 */
	public ListModel listDistricts(int categoryId) throws Exception {
			
			loadDistricts();
			
			ListModel districtList = null;
			
			if (districtList == null) {
				
				if (this.districts.size() == 0) {
					return null;
				}
				
				districtList = new ListModel(districts.size() + 1);
				int branchCount = 0;
				
				CategoryBucket bucket = (CategoryBucket) buckets.get(new Integer(categoryId));
				
				Enumeration keys = this.districts.keys();
				while (keys.hasMoreElements()) {
					District area = (District) this.districts.get(keys.nextElement());
					
					ListItem item = new ListItem();
					item.id = area.id;
					item.title = area.label;
					item.categoryId = categoryId;
					
					int venueCount = 0;
					Enumeration venues = bucket.venues.elements();
					while (venues.hasMoreElements()) {
						Item venue = (Item) venues.nextElement();
						if (venue.areaId == area.id) {
							venueCount++;
						}
					}
					item.count = venueCount;
					
					// The "All Areas" total sums the per-district counts, so venues whose areaId
					// matches no district are left out of it.
					branchCount += venueCount;
					
					if (venueCount > 0) {
						districtList.add(item);
					}
				}
				
				if (districtList.size() != 0) {
					ListItem itemAll = new ListItem();
					itemAll.id = -1;
					itemAll.title = "All Areas";
					itemAll.categoryId = categoryId;
					itemAll.count = branchCount;
					districtList.insert(0, itemAll);
				}
			}
			
			return districtList;
		}

	/**
	 * One row per category in list order, each with a SquareButton icon built from the category
	 * id.
	 */
	public ListModel cityMenuItems() {
		
		ListModel menuItems = new ListModel(this.categories.size());
		for (int i=0; i<this.categories.size(); i++) {
			Category category = (Category) this.categories.get(i);
			ListItem item = new ListItem(category.id);
			item.title = category.name;
			item.icon = new SquareButton(category.id);
			menuItems.add(item);
		}
		
		return menuItems;
		
	}

	/**
	 * Runs once. Bundled "/m" mates are loaded first, then stored mates with the same mateId
	 * replace them.
	 */
	public void loadMates() throws Exception {
		
		if (mates == null) {
			Class className = new Mate().getClass();
			mates = BaseItem.loadTable(className, "/m");
			
			if (this.store.contains(className)) {
				ObjectList list = this.store.load(className);
				for (int i=0; i<list.size(); i++) {
					Mate mate = (Mate) list.get(i);
					mates.put(new Integer(mate.mateId), mate);
				}
			}
			
			// A second pass over all mates sets mixedCities and, for mates whose friend is
			// present, attaches a link built from command 66 and the friend's mateId.
			Enumeration e = this.mates.keys();
			int cityId = -1;
			while (e.hasMoreElements()) {
				Integer id = (Integer) e.nextElement();
				Mate mate = (Mate) this.mates.get(id);
				
				if (cityId == -1) {
					cityId = mate.getCityId();
				} else {
					if (cityId != mate.getCityId()) {
						mixedCities = true;
					}
				}
				
				if (mate.friendId != -1) {
					Mate friend = (Mate) this.mates.get(new Integer(mate.friendId));
					if (friend != null) {
						mate.friendOf = new LinkItem(Command2.create(
							66,
							friend.getDisplayName()
						).put(Command2.KEY_INDEX, friend.mateId));
					}
				}
				
			}
		}
		
	}
	
	public ListModel listMates() throws Exception {
		
		loadMates();
		
		ListModel mates = new ListModel(this.mates.size());
		
		ListItem curLocItem = null;
		
		Enumeration e = this.mates.elements();
		while (e.hasMoreElements()) {
			Mate mate = (Mate) e.nextElement();

			//---DISPLAY FILTER
			if (showAll == false) {
				// With showAll off, only mates in the selected category, the user's own record and
				// mateId 613 are kept.
				if (mate.getCityId() != category.id
						&& mate.mateId != config.userId
						&& mate.mateId != 613) {
					continue;
				}
			}
			
			// The user's own entry takes ownPosition as its venue and is inserted first after the
			// sort.
			if (mate.mateId == config.userId) {
				mate.venue = ownPosition;
				curLocItem = mate.toListItem();
			} else {
				// Other mates with status 2 and no venue are left out.
				if (mate.status == 2 && mate.venue == null) {
					continue;
				} else {
					mates.add(mate.toListItem());
				}
			}
			
		}
		
		mates.sort();
		
		if (curLocItem != null)
			mates.insert(0, curLocItem);
		
		return mates;
		
	}

	/**
	 * Carries over cacheId and cacheTime from an earlier record with the same id when that record
	 * had a cacheId other than -1. Returns true only for a mate in the selected category whose
	 * status is 1.
	 */
	public boolean addMate(Mate mate) {
		
		Mate old = findMate(mate.mateId);
		if (old != null) {
			if (old.cacheId != -1) {
				mate.cacheId = old.cacheId;
				mate.cacheTime = old.cacheTime;
			}
		}
		
		store.save(mate);
		this.mates.put(new Integer(mate.mateId), mate);
		
		return mate.getCityId() == category.id
				&& mate.status == 1;
		
	}
	
	/**
	 * Returns null when the id is unknown or loading the mates fails.
	 */
	public Mate findMate(int id) {
		Mate mate = null;
		try {
			this.loadMates();
			mate = (Mate) this.mates.get(new Integer(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mate;
	}

	
	/**
	 * Sorted message rows are followed by one id -2 row: an empty-inbox notice, with an
	 * old-messages subtitle when oldMessageCount is non-zero, or else a "view old messages" row.
	 */
	public ListModel listMessages() {
		
		ListModel messages = new ListModel(this.messages.size());
		
		 Enumeration e = this.messages.elements();
		 while (e.hasMoreElements()) {
			 Message message = (Message) e.nextElement();
			 messages.add(message.toListItem());
		 }
		 
		 messages.sort();
		 
		 if (this.messages.size() == 0) {
			 ListItem newItem = new ListItem(-2);
			 newItem.title = "Your inbox is empty";
			 if (this.oldMessageCount != 0) {
				 newItem.subtitle = "Click here to view old messages";
			 }
			 messages.add(newItem);
		 } else if (this.oldMessageCount != 0) {
			 ListItem oldItem = new ListItem(-2);
			 oldItem.title = "Click here to view old messages";
			 messages.add(oldItem);	
		 }
		
		return messages;
	}

	/**
	 * Keeps the id of the message with the latest date; returns -1 when there are no messages.
	 */
	public int latestMessageId() {
		CalendarDate oldestMessage = new CalendarDate(0);
		int id = -1;
		Enumeration e = this.messages.elements();
		while (e.hasMoreElements()) {
			Message message = (Message) e.nextElement();
			if (message.date.isAfter(oldestMessage)) {
				id = message.id;
				oldestMessage = message.date;
			}
		}
		return id;
	}
	
	public void addMessage(Message message) {
		// A message with an id already present replaces the earlier one.
		messages.put(new Integer(message.id), message);
	}
	
	public Message findMessage(int id) {
		return (Message) messages.get(new Integer(id));
	}
	
	public void deleteMessage(int id) {
		messages.remove(new Integer(id));
	}

	
	
	/**
	 * Compares the given password with the code built from the stored username (preference 1) and
	 * config.website.
	 */
	public boolean verifyAccount(String password) {
		String code = CodeGenerator.buildCode(getUsername(), getAppKey());
		return password.equals(code);
	}
	
	
	public IdText findPreference(int index) {
		if (preferences == null) {
			Class className = new IdText().getClass();
			preferences = store.loadTable(className);
		}
		return (IdText) preferences.get(new Integer(index));
	}
	
	public String preferenceValue(int index) {
		IdText preference = findPreference(index);
		if (preference != null) {
			return preference.text;
		} else {
			return null;
		}
	}
	
	public void setPreference(int index, String value) {
		IdText pref = findPreference(index);
		if (pref == null) {
			pref = new IdText(index, value);
		} else {
			pref.text = value;
		}
		preferences.put(new Integer(index), pref);
		// Each change is written to the store at once, and the cache above keeps later reads
		// consistent.
		store.save(pref);
	}
	
	public void setLastSync(CalendarDate now) {
		// Preference 4 keeps the key string of the date; currentDate is set only here, so
		// getCurrentDate returns null until this is called.
		setPreference(4, now.toKeyString());
		currentDate = now;
	}
	
	public CalendarDate getCurrentDate() {
		return currentDate;
	}
	
	public CalendarDate getStoredDate() {
		IdText pref = findPreference(4);
		if (pref != null) {
			return new CalendarDate(pref.text);
		}
		return null;
	}
	
	
	//flags are stored in preference 5 as a string of '0'/'1' characters, one per category
	private boolean isCategoryEnabled(int id) {
		
		boolean val = false;
		
		String flags = preferenceValue(5);
		
		// Flags that were never stored count as disabled; e.g. "0010000000" with id 2 gives true.
		if (flags == null) {
			return false;
		}
		
		val = flags.charAt(id) == '1';
		
		return val;
	}
	
	public void setCategoryFlag(int id, boolean val) {
		
		String flags = preferenceValue(5);
		
		if (flags == null) {
			// Starts from ten '0' characters; setting id 3 to true then stores "0001000000".
			flags = "0000000000";
		}
		
		setPreference(5, TextUtil.replaceCharAt(flags, (val ? '1' : '0'), id));
		
	}
	
	

	public boolean hasRegisteredUser() {
		// Any stored value for preference 3 counts as registered.
		return preferenceValue(3) != null;
	}
	
	
	public void setRegistered() {
		setPreference(3, "1");
	}
	
	
	public boolean verifyStoredCredentials() {
		
		// When the config is not verified, this returns true without checking anything.
		if (config.verified == false) {
			return true;
		}
	
		String value = preferenceValue(2);
		String username = preferenceValue(1);
		String appKey = getAppKey();
		// Fails when the stored code (preference 2), the username (preference 1) or the app key is
		// missing.
		if (value == null || username == null || appKey == null) {
			return false;
		}
		String code = CodeGenerator.buildCode(username, appKey);
		return value.equals(code);
		
	}
	
	public void setPassword(String password) {
		// Preference 2 is the value verifyStoredCredentials compares against.
		setPreference(2, password);
	}
	
	public String getAppKey() {
		return config.website;
	}
	
	public void setTitle(String name) {
		// Preference 1 is the username that getUsername and the code generation read.
		setPreference(1, name);
	}
	
	public String getUsername() {
		return preferenceValue(1);
	}
	
	public String getBtId() {
		return btId;
	}

	/**
	 * Tries three system properties in turn; the first non-null one gives "d" + value + "/" +
	 * property name.
	 */
	public String generateBtId() {
		
		String id = null;
		
		String imei = null;
		String prop = "narf";
		
			prop = "com.nokia.mid.IMEI";
			imei = System.getProperty(prop);
			if (imei == null) {
				prop = "com.nokia.IMEI";
				imei = System.getProperty(prop);
			}
			
			if (imei == null) {
				prop = "phone.imei";
				imei = System.getProperty( prop );;
			}
			
			if (imei != null) {
				id = "d" + imei + "/" + prop;
			}
		
		if (TextUtil.isEmpty(id)) {
			//get bluetooth
			try{
				
				// When no property gave an id, the Bluetooth address prefixed with "b" is used; if
				// that throws, btId is stored as null.
				id = LocalDevice.getLocalDevice().getBluetoothAddress();
				
				id = "b" + id;
				
			}catch(Exception btEx){
				btEx.printStackTrace();
			}
		}
		
		btId = id;
		return id;
		
	}

	
	public boolean hasAudioClips() {
		loadAudioClips();
		return audioClips.size() > 0;
	}
	
	
	/**
	 * Loads "/a" once; a null result is replaced by an empty list so later size() calls work.
	 */
	public void loadAudioClips() {
		if (audioClips == null) {
			audioClips = BaseItem.loadList(new AudioClip().getClass(), "/a");
			if (audioClips == null) {
				audioClips = new ObjectList(0);
			}
		}
	}
	
	public AudioClip findAudioClip(int id) {
		loadAudioClips();
		if (audioClips != null && audioClips.size() > 0) {
			for (int i=0; i<audioClips.size(); i++) {
				AudioClip clip = (AudioClip) audioClips.get(i);
				// Matches on getKey(), not on the id used for list rows.
				if (clip.getKey() == id) {
					return clip;
				}
			}
		}
		return null;
	}
	
	/**
	 * A venueId of -1 lists every clip. Returns null when there are no clips; rows read "name
	 * (duration)".
	 */
	public ListModel listAudioClips(int venueId) {
		
		loadAudioClips();
		
		ListModel clipList = null;
		if (audioClips != null && audioClips.size() > 0) {
			clipList = new ListModel(audioClips.size());
			for (int i=0; i<audioClips.size(); i++) {
				AudioClip clip = (AudioClip) audioClips.get(i);
				if (venueId == -1 || clip.venueId == venueId) {
					ListItem item = new ListItem();
					item.id = clip.id;
					item.title = clip.name + " (" + clip.durationText + ")";
					clipList.add(item);
				}
			}
		}
		
		return clipList;
	}
	
	
	private ObjectList audioVenueIdSet() {
		// Built and cached only once clips are loaded; before that a fresh empty list is returned
		// without caching, so a later call still builds the set.
		if (audioVenueIds == null) {
			if (audioClips == null) {
				return new ObjectList(0);
			}
			audioVenueIds = new ObjectList(audioClips.size());
			for (int i=0; i<audioClips.size(); i++) {
				AudioClip clip = (AudioClip) audioClips.get(i);
				if (clip.venueId != -1) {
					audioVenueIds.add(new Integer(clip.venueId));
				}
			}
		}
		return audioVenueIds;
	}
	

	
	
	
		
	/**
	 * Category 3 and 7 April 2013 give: year 2013 to 13 to 3, then "04" and "07", so "/3en-30407";
	 * with month true the result is "/3en-304".
	 */
	private String buildDayPath(CalendarDate date, boolean month) {
		StringBuffer path = new StringBuffer();
		path.append("/");
		path.append(category.id);
		path.append("en-");
			int year = date.year();
			if (year > 2000) {
				year -= 2000;
			}
			if (year > 10) {
				year -= 10;
			}
			path.append(year);
			if (date.month() < 10) {
				path.append(0);
			}
			path.append(date.month());
			if (!month) {
				if (date.day() < 10) {
					path.append(0);
				}
				path.append(date.day());
			}
		return path.toString();
	}
	

	public Hashtable loadMonthCounts(CalendarDate date) {
		
		// Reloads only when the cached month or year differs from date. A failed load leaves the
		// cache null, so the next call tries again.
		if (monthCounts == null
				|| monthCounts.month.year() != date.year()
				|| monthCounts.month.month() != date.month()) {
			
			monthCounts = (MonthEventCounts) BaseItem.load(new MonthEventCounts().getClass(), buildDayPath(date, true));
			
			if (monthCounts != null) {
				monthCounts.month = date;
			}
		}

		if (monthCounts != null) {
			return monthCounts.computeTotals(null);
		} else {
			// An empty table stands in when no counts could be loaded.
			return new Hashtable(0);
		}
	}

	
	
	
	
	public ListModel loadEvents(CalendarDate date) {
		
		// Reads the day path; returns null when no schedule exists for that day.
		Schedule schedule = (Schedule) BaseItem.load(new Schedule().getClass(), buildDayPath(date, false));
		
		if (schedule != null) {
			return schedule.filter(null);
		}
		return null;
		
	}

	
	public static CalendarEvent loadEvent(int eventId, CalendarDate date) {
		
		// Reads "/ev-" + eventId, e.g. "/ev-42", into an event built for the given date.
		CalendarEvent event = new CalendarEvent(date);
		event.load("/ev-" + eventId);
		
		return event;
		
	}
	
	
	
	/**
	 * The defaults are -6 for the left soft key and -7 for the right; preferences 6 and 7 override
	 * them.
	 */
	public int getSoftKeyCode(boolean left) {
		if (left) {
			int keyCode = -6;;
			String value = preferenceValue(6);
			if (value != null) {
				keyCode = Integer.parseInt(value);
			}
			return keyCode;
		} else {
			int keyCode = -7;
			String value = preferenceValue(7);
			if (value != null) {
				keyCode = Integer.parseInt(value);
			}
			return keyCode;
		}
	}
	
	public void setSoftKeyCode(boolean left, int value) {
		if (left) {
			setPreference(6, value + "");
		} else {
			setPreference(7, value + "");
		}
		
		// Each save increments the counter in preference 8.
		String countString = preferenceValue(8);
		int count = 0;
		if (countString != null) {
			count = Integer.parseInt(countString);
		}
		count++;
		setPreference(8, count + "");
	}
	
	public boolean isUnderRetryCount() {
		String countString = preferenceValue(8);
		int count = 0;
		if (countString != null) {
			count = Integer.parseInt(countString);
		}
		// True while at most three saves have been made: the fourth call to setSoftKeyCode gives
		// 4, and this becomes false.
		return count <= 3;
	}
	
	
	public CalendarDate loadDate() {
		String dateString = preferenceValue(9);
		// The first call stores today in preference 9, and later calls return that stored date.
		if (dateString == null) {
			CalendarDate today = new CalendarDate();
			setPreference(9, today.toKeyString());
			return today;
		} else {
			return new CalendarDate(dateString);
		}
	}
	
	public String districtOfVenue(int venueId) {
		// The first bucket holding the venue id supplies the district name; returns "" when no
		// bucket has it.
		Enumeration e = buckets.elements();
		while (e.hasMoreElements()) {
			Item venue = (Item) ((CategoryBucket) e.nextElement()).venues.get(new Integer(venueId));
			if (venue != null)
				return districtName(venue.areaId);
		}
		return "";
	}

	public CalendarDate getExpiryDate() {
		CalendarDate expiryDate = loadDate();
		// Built on loadDate, so the expiry follows the date first stored in preference 9, shifted
		// by 30.
		expiryDate = expiryDate.shift(true, 30);
		return expiryDate;
	}
	
}
