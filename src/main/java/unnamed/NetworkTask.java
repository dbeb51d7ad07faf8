package unnamed;

import net.weldator.app.weldator;

/** The worker thread under a network job: runs perform(), shows its
 * progress in the menu bar, then runs the queued follow-up commands. */
public abstract class NetworkTask implements Runnable {

	public weldator app;
	public ObjectList queue = new ObjectList();
	public boolean stopped = false;

	public NetworkTask(weldator app) {
		this.app = app;
	}

	public abstract void perform() throws Exception;

	public void start() {
		stopped = false;
		new Thread(this).start();
	}

	/**
	 * Whether perform succeeds or fails, the bar is cleared and the queued commands run in order
	 * on this thread; a failure empties the queue first, so nothing follows it.
	 */
	public void run() {
		try {
			perform();
		} catch (Exception ex) {
			queue.clear();
			app.showError(ex);
		}
		setProgress(0);
		while (queue.size() > 0) {
			Command2 next;
			// Taken under the queue lock and run outside it; commands enqueued meanwhile are
			// picked up by the same loop.
			synchronized (queue) {
				if (queue.size() == 0)
					break;
				next = (Command2) queue.get(0);
				queue.remove(0);
			}
			app.handleCommand(next);
		}
	}

	public void enqueue(Command2 command) {
		queue.add(command);
	}

	public void setProgress(int value) {
		app.mainCanvas.menu.setProgress(value);
		app.mainCanvas.repaint();
	}

	public void setStatus(int value, String message) {
		app.mainCanvas.menu.setProgressMessage(value, message);
		app.mainCanvas.repaint();
	}

	// Cancel pressed during a transfer
	public void cancel() {
		stopped = true;
		// With the queue emptied, no follow-up runs once the transfer ends.
		queue.clear();
		setProgress(0);
	}
}
