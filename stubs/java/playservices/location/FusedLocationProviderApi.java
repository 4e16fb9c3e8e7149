package playservices.location;

/**
 * Stand-in for the Play services client's FusedLocationProviderApi; FusedLocationApi serves it.
 */
public interface FusedLocationProviderApi {
}
