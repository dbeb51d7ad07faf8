/*
 * Plays one AudioClip through an MMAPI Player and paints its control screen: a time or status
 * line, a 100-pixel progress bar, volume buttons, rewind and play/pause buttons, and a ten-bar
 * volume meter. Painting also drives setup. A paint that finds the player neither started nor
 * prefetched sets pendingStart, and the next paint creates or starts the player. createPlayer and
 * startPlayback call each other so a fresh player is realized, prefetched and started in one pass.
 * Keys move the selection between rewind (mode 1) and play/pause (mode 3) and step the shared
 * app.volume by 10.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import net.weldator.app.weldator;

public class AudioPlayer extends Component {
	/**
	 * Created lazily from the clip's resource; null before setup and after releasePlayer, so the
	 * next start builds a new one.
	 */
	public Player player;
	public AudioClip source;
	/**
	 * Resume point: saved on pause, reset to 0 on rewind, and applied as a seek when a prefetched
	 * player is started.
	 */
	public long position = 0;
	public String durationText;
	public long duration = -1;
	// 1 = rewind button selected, 3 = play/pause button selected
	public int mode;

	/**
	 * Set by a rewind so the next paint shows the pressed rewind image; that paint clears it and
	 * moves the selection back to play/pause.
	 */
	public boolean restartPending = false;
	/**
	 * TRUE or FALSE after a volume up or down key, which highlights that button for one paint;
	 * null otherwise.
	 */
	public Boolean volumeDirection = null;
	/**
	 * Set to TRUE by a paint that finds the player neither started nor prefetched; the following
	 * paint then starts or prepares it, and a successful createPlayer clears it.
	 */
	public Boolean pendingStart = null;
	public String statusText = "Loading...";
	/**
	 * Whether preparing the player should go on to start it; pausing clears it, so later paints
	 * only prepare.
	 */
	public boolean shouldPlay = true;

	/**
	 * Touch areas of the four buttons, recorded only on the first paint, while volUpArea is still
	 * null.
	 */
	public Rect volUpArea;
	public Rect volDnArea;
	public Rect rewindArea;
	public Rect playArea;

	public weldator app;

	public String getTitle() {
		return "AudioPlayer" + source;
	}

	public AudioPlayer(AudioClip source, weldator model) {
		super(source.name, 10);
		this.app = model;
		this.source = source;
		this.durationText = source.durationText;
		this.mode = 3;
	}

	public int getScrollPadding() {
		return 4;
	}

	/**
	 * Maps volume 0–100 to 0–10 meter bars, e.g. 70 gives 7.
	 */
	private int getVolumeLevel() {
		return app.volume / 10;
	}

	public void layoutContent() {
	}

	public void paintContent(Graphics g) {
		boolean checkLayout = volUpArea == null; // button areas not recorded yet
		final int scrWidth = width;

		int y = getHeaderEnd() + 5;
		int x = scrWidth / 2;
		String text = (isPlaying() || isLoading() ? getTimeText() : statusText);

		g.setFont(Fonts.statusFont);
		g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
		y += g.getFont().getHeight();

		// draw progress bar
		final int progress = getProgress(); // 0-100
		final int graphWidth = 100;
		// Width inside the 1-pixel frame: progress 50 gives 48 pixels, progress 0 gives -2, which
		// fillRect draws as nothing, so a playing track at its start gets a 1-pixel sliver
		// instead.
		final int progressWidth = (progress * graphWidth) / 100 - 2;
		int sx = scrWidth / 2 - 50;
		g.setColor(0x00);

		g.fillRect(sx, y, graphWidth, 15);

		g.setColor(0xffc002);
		g.fillRect(sx + 1, y + 1, (isPlaying() && progressWidth <= 0 ? 1
				: progressWidth), 13);

		y += 20;

		sx = scrWidth / 2;

		g.setColor(0);
		/** Draw VolUp Button * */
		final Image volumeUpImage;
		if (volumeDirection != null && volumeDirection.booleanValue()) {
			volumeUpImage = TextUtil.loadImage("/volUpSel.png");
		} else {
			volumeUpImage = TextUtil.loadImage("/volUp.png");
		}
		g.drawImage(volumeUpImage, sx, y, Graphics.TOP | Graphics.HCENTER);
		if (checkLayout)
			volUpArea = new Rect(sx - volumeUpImage.getWidth() / 2, y,
					volumeUpImage.getWidth(), volumeUpImage.getHeight());
		y += 18;

		/** Draw Rewind Button * */
		x = scrWidth / 2 - 1 - 21;

		if (this.mode == 1) {
			drawHighlight(x, y, g);
		}

		Image rrwImage;
		if (this.mode == 1 && restartPending) {
			rrwImage = TextUtil.loadImage("/rrwSel.png");
		} else {
			rrwImage = TextUtil.loadImage("/rrw.png");
		}
		g.drawImage(rrwImage, x, y, Graphics.TOP | Graphics.LEFT);
		if (checkLayout)
			rewindArea = new Rect(x, y, rrwImage.getWidth(), rrwImage
					.getHeight());

		/** Draw Play/Pause Button * */
		x = scrWidth / 2 + 1;

		if (this.mode == 3) {
			drawHighlight(x, y, g);
		}

		Image playImage;
		if (isPlaying()) {
			playImage = TextUtil.loadImage("/pause.png");
		} else {
			playImage = TextUtil.loadImage("/play.png");
		}
		g.drawImage(playImage, x, y, Graphics.TOP | Graphics.LEFT);
		if (checkLayout)
			playArea = new Rect(x, y, playImage.getWidth(), playImage
					.getHeight());
		y += 18;

		x = scrWidth / 2;

		/** Draw VolDn Button * */
		final Image volumeDnImage;
		if (volumeDirection != null && !volumeDirection.booleanValue()) {
			volumeDnImage = TextUtil.loadImage("/volDnSel.png");
		} else {
			volumeDnImage = TextUtil.loadImage("/volDn.png");
		}
		g.drawImage(volumeDnImage, x, y, Graphics.TOP | Graphics.HCENTER);
		if (checkLayout)
			volDnArea = new Rect(x - volumeDnImage.getWidth() / 2, y,
					volumeDnImage.getWidth(), volumeDnImage.getHeight());
		y += 18;

		/** Draw VolLevels * */
		x = scrWidth / 2 - 50;

		y += 10;

		g.setColor(0x333333);
		g.drawString("Vol:", x, y, Graphics.BOTTOM | Graphics.RIGHT);

		int level = getVolumeLevel();
		// Ten bars 10 pixels apart, bar i being i pixels tall above the baseline y; bars up to the
		// level are filled and the rest outlined.
		for (int i = 1; i <= 10; i++) {
			if (level >= i) {
				// draw
				g.setColor(0x990033);
				g.fillRect(x, y - i, 8, i + 1);
			} else {
				// empty
				g.setColor(0x00);
				g.drawRect(x, y - i, 8, i);
			}
			x += 10;
		}

		// One-shot flags are consumed only after drawing, so each press shows for exactly one
		// repaint.
		if (restartPending) {
			restartPending = false;
			if (this.mode == 1)
				this.mode = 3;
		}

		if (volumeDirection != null) {
			volumeDirection = null;
			// Reset Volume highlight Button
		}

		if (pendingStart != null) {
			if (pendingStart.booleanValue()) {
				if (shouldPlay)
					startPlayback();
				else
					createPlayer();
			} else {
				pendingStart = new Boolean(true);
			}
		} else if (!isPlaying() && !isLoading()) {
			pendingStart = new Boolean(true);
		}
	}

	private void drawHighlight(int x, int y, Graphics g) {
		g.fillRect(x, y, 21, 16);
	}

	public Command2 onKey(int gameAction) {
		if (player == null) {
			System.out.println("player is null!!");
		}
		// Handled FIRE presses return command 75 and other keys return null; any exception, such
		// as a volume key before a player exists, is dropped and the result set so far is
		// returned.
		Command2 result = null;
		try {
			if (gameAction == Canvas.FIRE) {
				result = Command2.create(75);
				switch (this.mode) {
				case 1:
					/** Restart from the beginning * */
					stopPlayback();
					break;
				case 3:
					if (isPlaying()) {
						pausePlayback();
					} else {
						startPlayback();
					}
					break;
				default:
					result = null;
					break;
				}
			} else if (gameAction == Canvas.UP) {
				volumeUp();
			} else if (gameAction == Canvas.DOWN) {
				volumeDown();
			} else if (gameAction == Canvas.LEFT) {
				if (this.mode == 3)
					this.mode = 1;
			} else if (gameAction == Canvas.RIGHT) {
				if (this.mode == 1)
					this.mode = 3;
			}
		} catch(Exception e) {
			;
		}
		return result;
	}

	/**
	 * Uses the live media time while playing, and the saved position when not playing or when the
	 * player reports a negative time.
	 */
	private String getTimeText() {

		long millis = -1;
		if (isPlaying()) {
			millis = player.getMediaTime();
		}
		if (!isPlaying() || millis < 0) {
			millis = position;
		}
		return new TimeFormatter(millis).toString() + "/" + durationText;
	}

	/**
	 * Percentage of duration from live time or saved position, e.g. 30,000 of 120,000 gives 25;
	 * stays 0 when not playing and duration is still -1.
	 */
	private int getProgress() {
		int progress = 0;
		if (isPlaying()) {
			progress = (int) (player.getMediaTime() * 100 / duration);
		} else if (duration != -1) {
			progress = (int) (position * 100 / duration);
		}
		if (player != null) {
		}
		return progress;
	}

	private boolean isPlaying() {
		return (player != null && (player.getState() == Player.STARTED));
	}

	private boolean isLoading() {
		return (player != null && (player.getState() == Player.PREFETCHED));
	}

	public Command2 filterAction(Command2 action) {
		return action;
	}

	/**
	 * Stopping leaves the player prefetched, so startPlayback seeks to the reset position 0 and
	 * resumes if playback was wanted; restartPending then flashes the rewind button.
	 */
	private void stopPlayback() throws MediaException {
		player.stop();
		position = 0;
		if (shouldPlay)
			startPlayback();
		restartPending = true;
	}

	private void volumeDown() {
		app.volume -= 10;
		if (app.volume < 0)
			app.volume = 0;
		((VolumeControl) player.getControl("VolumeControl"))
				.setLevel(app.volume);
		volumeDirection = new Boolean(false);
	}

		private void volumeUp() {
			app.volume += 10;
			if (app.volume > 100)
				app.volume = 100;
			((VolumeControl) player.getControl("VolumeControl"))
					.setLevel(app.volume);
			volumeDirection = new Boolean(true);
		}

		/**
		 * Moves the player one state at a time: it creates it from the clip resource if absent,
		 * realizes it when unrealized and prefetches it when realized. The listener and stored
		 * volume are applied right after realize, because controls can only be fetched from a
		 * realized player. Either kind of failure sets statusText to "Cannot play" for paint to
		 * show.
		 */
		private void createPlayer() {
			try {
				if (player == null) {
					final InputStream is = getClass().getResourceAsStream(source.url);
					player = Manager.createPlayer(is, source.mimeType);
				}

				if (player.getState() == Player.UNREALIZED) {
					player.addPlayerListener(new AudioListener(this, null));
					player.realize();
					final VolumeControl volume;
					if ((volume = (VolumeControl) player
							.getControl("VolumeControl")) != null) {
						volume.setLevel(app.volume);
					}
				}

				if (player.getState() == Player.REALIZED) {
					player.prefetch();
				}

				pendingStart = null;

				if (shouldPlay) {
					startPlayback();
				}
			} catch (final IOException ex) {
				statusText = "Cannot play";
			} catch (final MediaException ex) {
				statusText = "Cannot play";
			}
		}

	/**
	 * With no player, this hands off to createPlayer, which calls back here once prefetched. Only
	 * a prefetched player is started: it seeks to position first, ignores a failed seek, and
	 * refreshes duration when one is reported.
	 */
	public void startPlayback() {
		try {
			if (player == null) {
				createPlayer();
			} else if (player.getState() == Player.PREFETCHED) {
				if (position >= 0) {
					try {
						player.setMediaTime(position);
					} catch (Exception e) {
						
					}
				}

				duration = player.getDuration();

				if (duration > 0) {
					durationText = new TimeFormatter(duration).toString();
				}

				player.start();
				shouldPlay = true;
			}
		} catch (MediaException ex) {
			; // cant play
		}
	}

	/**
	 * Saves the media time before stopping so the next start resumes there; shouldPlay is cleared
	 * even when nothing was playing.
	 */
	private void pausePlayback() throws MediaException {
		if (player != null && (player.getState() == Player.STARTED)) {
			position = player.getMediaTime();
			player.stop();
		}
		shouldPlay = false;
	}

	private void releasePlayer() {
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
			mode = 3;
		}
	}

	public static void releaseAudio(AudioPlayer ap) {
		ap.releasePlayer();
	}

	public static void pauseAudio(AudioPlayer ap) throws MediaException {
		ap.pausePlayback();
	}

}
