package unnamed;

public interface MarkerListener {

    public void onItemSelected(MapMarker item);
}
