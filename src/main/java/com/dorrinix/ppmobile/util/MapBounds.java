/*
 * Describes a rectangular map area by its north, east, south and west edges in degrees, and can be
 * passed between Android components as a Parcelable. The coordinate constructor folds latitudes
 * into [-90, 90) and longitudes into [-180, 180); the parcel, copy and LatLngBounds constructors
 * take their values as given. Both contains methods use the same test, which flips its result on
 * an axis whose lower edge is larger than its upper edge. The parcel carries the edges as one
 * double array in the order N, E, S, W, the order the reading constructor expects.
 */
package com.dorrinix.ppmobile.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapBounds implements Parcelable {

    public final double north, east, south, west;

    public static final Creator<MapBounds> CREATOR =
            new Creator<MapBounds>(){

                @Override
                public MapBounds createFromParcel(Parcel p) {
                    return new MapBounds(p);
                }

                @Override
                public MapBounds[] newArray(int size){
                    return new MapBounds[size];
                }
            };

    public MapBounds(double northLat, double eastLon, double southLat, double westLon){
        north = wrap90(northLat);
        east = wrap180(eastLon);
        south = wrap90(southLat);
        west = wrap180(westLon);
    }

    /**
     * Reads the four doubles in the order writeToParcel wrote them, with no wrapping.
     */
    public MapBounds(Parcel p){
        double[] geometry = new double[4];
        p.readDoubleArray(geometry);
        north = geometry[0];
        east = geometry[1];
        south = geometry[2];
        west = geometry[3];
    }

    public MapBounds(MapBounds copy){
        north = copy.getN();
        east = copy.getE();
        south = copy.getS();
        west = copy.getW();
    }

    /**
     * Copies the northeast and southwest corners as they are, with no wrapping.
     */
    public MapBounds(LatLngBounds bounds){
        north = bounds.northeast.latitude;
        east = bounds.northeast.longitude;
        south = bounds.southwest.latitude;
        west = bounds.southwest.longitude;
    }

    /**
     * For example, 190 gives 190/360 ≈ 0.53, which rounds to 1, so the result is 190 - 360 = -170.
     * 180 itself maps to -180.
     */
    private double wrap180(double x){
        return (x < 180.0 && x >= -180.0) ? x : x - 360.0 * Math.round(x / 360.0);
    }

    /**
     * Same shift with a period of 180: 100 becomes 100 - 180 = -80, and 90 becomes -90.
     */
    private double wrap90(double x){
        return (x < 90.0 && x >= -90.0) ? x : x - 180.0 * Math.round(x / 180.0);
    }

    /**
     * Each axis first tests lower <= value <= upper, then negates that result when the lower edge
     * is the larger one.
     */
    public boolean contains(double lat, double lon){
        boolean inLat = (lat <= north) && (lat >= south);
        if(south > north)
            inLat = !inLat;

        boolean inLon = (lon <= east) && (lon >= west);
        if(west > east)
            inLon = !inLon;

        return inLat && inLon;
    }

    public boolean contains(LatLng loc){
        boolean inLat = (loc.latitude <= north) && (loc.latitude >= south);
        if(south > north)
            inLat = !inLat;

        boolean inLon = (loc.longitude <= east) && (loc.longitude >= west);
        if(west > east)
            inLon = !inLon;

        return inLat && inLon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getE(){ return east; }

    public double getN(){ return north; }

    public double getS(){ return south; }

    public double getW(){ return west; }

    /**
     * True when the edges are reversed. Wrapping in the constructor can produce this: west 170
     * with east 190 stores east as -170, so isWrappedLng is true.
     */
    public boolean isWrappedLat(){ return north < south; }

    public boolean isWrappedLng(){ return east < west; }

    @Override
    public String toString(){
        StringBuilder build = new StringBuilder("(N, E, S, W) = (");
        build.append(Double.toString(north))
                .append(", ")
                .append(Double.toString(east))
                .append(", ")
                .append(Double.toString(south))
                .append(", ")
                .append(Double.toString(west))
                .append(")");

        return build.toString();
    }

    public String[] toStringArray(){
        return new String[]{
                Double.toString(north),
                Double.toString(east),
                Double.toString(south),
                Double.toString(west)
        };
    }

    /**
     * Same values as toStringArray, ordered north, south, east, west.
     */
    public String[] toStringArrayNSEW(){
        return new String[]{
          Double.toString(north),
          Double.toString(south),
          Double.toString(east),
          Double.toString(west)
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDoubleArray(new double[]{north, east, south, west});
    }
}
