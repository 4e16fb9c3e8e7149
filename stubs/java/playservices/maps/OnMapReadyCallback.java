package playservices.maps;

/**
 * Stand-in for the Play services client's OnMapReadyCallback: receives the ready map.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
