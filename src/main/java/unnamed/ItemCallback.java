package unnamed;

public interface ItemCallback {

    public void onItemSelected(MapMarker item);
}
