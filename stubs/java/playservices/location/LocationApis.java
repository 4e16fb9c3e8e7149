package playservices.location;

/**
 * Stand-in for the Play services client's LocationServices: the fused location API.
 */
public final class LocationApis {
    public static final FusedLocationProviderApi FUSED_LOCATION_API = new FusedLocationApi();

    private LocationApis() {
    }
}
