package unnamed;

/** A player media time (microseconds) as minutes:seconds. */
public class TimeFormatter {
	private long micros;

	public TimeFormatter(long micros) {
		this.micros = micros;
	}

	public String toString() {
		long seconds = micros / 1000000L;
		long rest = seconds % 60;
		return (seconds / 60) + ":" + (rest < 10 ? "0" : "") + rest;
	}
}
