package unnamed;

public interface Matcher {
	public boolean matchesProfile(MapCanvas canvas, MapMarker marker);
	public boolean matchesIndex(MapCanvas mapCanvas, int i);
}
