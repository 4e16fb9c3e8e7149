package c.d.a.a.h;

/**
 * Stand-in for the Play services client's OnMapReadyCallback: e receives the ready map.
 */
public interface d {
    void e(b_2 map);
}
