package c.d.a.a.g;

/**
 * Stand-in for the Play services client's FusedLocationProviderApi; c.d.a.a.f.c.v serves it.
 */
public interface a_2 {
}
