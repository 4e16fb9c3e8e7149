/*
 * Extends an aircraft record with values computed on the device: predicted latitude, longitude and
 * altitude, azimuth and elevation seen from the observer, and screen coordinates.
 * PlaneSkyManager's prediction task writes the predicted and angle fields through the setters, and
 * its orientation handler reads azimuth, elevation and predicted altitude.
 */
package com.dorrinix.ppmobile.util;

import app.data.PlaneRecord;

public class PlaneSkyMarkerInfo extends PlaneRecord {
    /**
     * Every derived value starts at 0 until its setter is called.
     */
    public double r_plat = 0, r_plng = 0, r_palt = 0, r_az = 0, r_el = 0, r_x = 0, r_y = 0;
    public int r_ptime = 0;

    public PlaneSkyMarkerInfo() {
    	super();
    }

    /**
     * Copies the record fields and the predicted position, altitude and time; r_az, r_el, r_x and
     * r_y are not copied and stay 0.
     */
    public PlaneSkyMarkerInfo(PlaneSkyMarkerInfo other) {
        super();

        this.r_ver = other.r_ver;
        this.r_flightno = other.r_flightno;
        this.r_registration = other.r_registration;
        this.r_icao = other.r_icao;
        this.r_type = other.r_type;
        this.r_latitude = other.r_latitude;
        this.r_longitude = other.r_longitude;
        this.r_altitude = other.r_altitude;
        this.r_heading = other.r_heading;
        this.r_speed = other.r_speed;
        this.r_time = other.r_time;
        this.r_squawk = other.r_squawk;
        this.r_symbol = other.r_symbol;
        this.r_vspeed = other.r_vspeed;
        this.r_local = other.r_local;

		this.r_plat = other.r_plat;
		this.r_plng = other.r_plng;
		this.r_palt = other.r_palt;
		this.r_ptime = other.r_ptime;
    }

    public PlaneSkyMarkerInfo(
        String fn, String reg, String icao, String type, double lat, double lng, double alt, double hdg, double spd, 
        int time,
        int squawk, int vel, int symbol, boolean local
        ) {
    	super();

        r_flightno = fn;
        r_registration = reg;
        r_icao = icao;

        // The identifiers are always stored, but for icao "000000" every other field keeps what
        // PlaneRecord's constructor leaves; icao must be non-null because equals is called on it.
        if (!icao.equals("000000")) {
            r_type = type;
            r_latitude = lat;
            r_longitude = lng;
            r_altitude = alt;
            r_heading = hdg;
            r_speed = spd;
            r_time = time;
            r_squawk = squawk;
            r_vspeed = vel;
            r_symbol = symbol;
            r_local = local;
        }
    }

	public void setAz(double r_az) {
		this.r_az = r_az;
	}

	public double getAz() {
		return r_az;
	}

	public void setEl(double r_el) {
		this.r_el = r_el;
	}

	public double getEl() {
		return r_el;
	}

	public void setPAlt(double altitude) {
		this.r_palt = altitude;
	}

	public double getPAlt() {
		return r_palt;
	}

	public void setPLat(double lat) {
		this.r_plat = lat;
	}

	public double getPLat() {
		return r_plat;
	}

	public void setPLng(double lng) {
		this.r_plng = lng;
	}

	public double getPLng() {
		return r_plng;
	}

	public void setPTime(int time) {
		this.r_ptime = time;
	}

	public int getPTime() {
		return r_ptime;
	}

	public void setX(double r_x) {
		this.r_x = r_x;
	}

	public double getX() {
		return r_x;
	}

	public void setY(double r_y) {
		this.r_y = r_y;
	}

	public double getY() {
		return r_y;
	}
    
    
}
