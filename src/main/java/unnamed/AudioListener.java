/*
 * Routes media player events for one AudioPlayer. An error releases the audio, and a lost device
 * records the media time and pauses. End of media either pauses, or reloads when playback stopped
 * partway. Any MediaException is dropped.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class AudioListener implements PlayerListener {

		private final AudioPlayer owner;

	private AudioListener(AudioPlayer owner) {
		this.owner = owner;
	}

	public void playerUpdate(Player player, String event, Object data) {
		try {
			if (event.equals(PlayerListener.ERROR)) {
				AudioPlayer.releaseAudio(this.owner);
			} else if (event.equals(PlayerListener.END_OF_MEDIA)) {
				this.owner.position = player.getMediaTime();
				// Position 0, or within the last 1000 of the duration, counts as a real end. With
				// duration 60000, a position of 59500 pauses, while 30000 releases the player and
				// clears pendingStart.
				if (this.owner.position == 0
						|| this.owner.position > this.owner.duration - 1000) {
					AudioPlayer.pauseAudio(this.owner);
				} else {
					this.owner.statusText = "Reloading...";
					AudioPlayer.releaseAudio(this.owner);
					this.owner.pendingStart = new Boolean(false);
				}
			} else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
				this.owner.position = player.getMediaTime();
				AudioPlayer.pauseAudio(this.owner);
			} else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
			}
		} catch (final MediaException e) {
			;
		}

	}

	public AudioListener(AudioPlayer owner, AudioListenerToken token) {
		this(owner);
	}
}
