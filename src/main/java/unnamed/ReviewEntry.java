package unnamed;

/** The review being written, of an existing venue or of a new one being added. */
public class ReviewEntry implements EditableText {
	public Venue venue;
	public ReviewRecord review;
	public int[] ratings;           // the rating (1-5, 0 for none) given to each criterion
	public boolean existingVenue;
	public boolean venueListReady;  // the server's list of similarly named venues has arrived

	/**
	 * userId and cityId are not kept. review and ratings stay null and must be set before finish
	 * or the text methods.
	 */
	public ReviewEntry(int userId, int cityId, Venue venue) {
		this.venue = venue;
		existingVenue = true;
	}

	/** A new venue of the given type, in the given area of the list it was added from. */
	public ReviewEntry(int userId, int cityId, int countryId, int category, int subject) {
		// existingVenue stays false; the new venue starts with an empty review list.
		venue = new Venue();
		venue.reviews = new ObjectList();
		venue.isNew = true;
		venue.categoryId = cityId;
		venue.bucketId = category;
		venue.areaId = subject;
	}

	/** Readies the review for sending: for its venue, with the mean rating out of 10. */
	public void finish() {
		review.venueId = venue.id;
		int sum = 0;
		int count = 0;
		for (int i = 0; i < ratings.length; i++) {
			if (ratings[i] > 0) {
				sum += ratings[i];
				count++;
			}
		}
		review.rating = count == 0 ? 0 : sum * 2 / count;
	}

	public String describe() {
		return "Your review: \"" + review.body + "\"";
	}

	public String getText() {
		return review.body;
	}

	public void setText(String text) {
		review.body = text;
	}

	public int getEditorType() {
		return 1;
	}

	public int getMaxLength() {
		return 500;
	}

	public String getDescription() {
		return "Review of " + venue.name;
	}
}
