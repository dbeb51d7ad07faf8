package unnamed;

public interface MapListener {
	public boolean matchesProfile(MapCanvas canvas, MapMarker marker);
	public boolean matchesIndex(MapCanvas mapCanvas, int i);
}
