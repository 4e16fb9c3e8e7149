/*
 * Holds one aircraft's state as public mutable fields with matching getters and setters, together
 * with the map marker and marker options used to draw it. Besides an empty default constructor
 * there is a copy constructor and a full constructor; the full one keeps only the identity fields
 * when the ICAO is "000000". Because marker references are shared between copies, changing or
 * removing a marker through one record affects every copy made from it.
 */
package app.data;

import com.google.android.gms.maps.model.MarkerOptions;

import playservices.maps.Marker;

public class PlaneRecord {
	/**
	 * Starts at 1 and has no setter; only the copy constructor assigns it, taking the source
	 * record's value.
	 */
	public int r_ver = 1;
	public String r_flightno = "";
	public String r_registration = "";
	public String r_icao = "";
	public String r_type = "";
	public double r_latitude = 0.0;
	public double r_longitude = 0.0;
	public double r_dlat = 0.0;
	public double r_dlng = 0.0;
	public double r_altitude = 0.0;
	public double r_heading = 0.0;
	public double r_speed = 0.0;
	public String r_route = "";
	public int r_time = 0;
	public int r_squawk = 0;
	public int r_symbol = 0;
	public int r_vspeed = 0;
	public int r_rep = 0;
	public boolean r_local = false;
	/**
	 * Assigned only by setMod; no constructor sets it, so new records and copies both start with
	 * false.
	 */
	public boolean r_mod = false;
	public MarkerOptions r_mo;
	public Marker r_m;
	public boolean r_interested = false;

	public PlaneRecord() {
	}

	/**
	 * Copies every field except r_mod. r_mo and r_m are copied as references, so calling setMarker
	 * on either record removes the marker the other record still holds.
	 */
	public PlaneRecord(PlaneRecord p) {
		r_ver = p.r_ver;
		r_flightno = p.r_flightno;
		r_registration = p.r_registration;
		r_icao = p.r_icao;
		r_type = p.r_type;
		r_latitude = p.r_latitude;
		r_longitude = p.r_longitude;
		r_dlat = p.r_dlat;
		r_dlng = p.r_dlng;
		r_altitude = p.r_altitude;
		r_heading = p.r_heading;
		r_speed = p.r_speed;
		r_route = p.r_route;
		r_time = p.r_time;
		r_squawk = p.r_squawk;
		r_symbol = p.r_symbol;
		r_vspeed = p.r_vspeed;
		r_rep = p.r_rep;
		r_local = p.r_local;
		r_mo = p.r_mo;
		r_m = p.r_m;
		r_interested = p.r_interested;
	}

	/**
	 * icao must be non-null because equals is called on it. For icao "000000", every argument from
	 * type through iFav is ignored, so a latitude of 51.5 is dropped and r_latitude stays 0.0.
	 */
	public PlaneRecord(String fno, String rno, String icao, String type, double lat, double lng, double dlat, double dlng, double alt, double head, double speed,
			String route, int time, int squ, int vspeed, int rep, int sym, boolean ground, boolean iFav) {
		r_flightno = fno;
		r_registration = rno;
		r_icao = icao;
		// Don't allow ICAO 000000 to have any other values
		if (!r_icao.equals("000000")) {
			r_type = type;
			r_latitude = lat;
			r_longitude = lng;
			r_dlat = dlat;
			r_dlng = dlng;
			r_altitude = alt;
			r_heading = head;
			r_speed = speed;
			r_route = route;
			r_time = time;
			r_squawk = squ;
			r_vspeed = vspeed;
			r_rep = rep;
			r_symbol = sym;
			r_local = ground;
			r_interested = iFav;
		}
	}

	public double getAlt() {
		return r_altitude;
	}

	public double getDLat() {
		return r_dlat;
	}

	public double getDLon() {
		return r_dlng;
	}

	public String getFlightNo() {
		return r_flightno;
	}

	public double getHead() {
		return r_heading;
	}

	public String getICAO() {
		return r_icao;
	}

	public boolean getInterested() {
		return r_interested;
	}

	public double getLat() {
		return r_latitude;
	}

	public boolean getLocal() {
		return r_local;
	}

	public double getLon() {
		return r_longitude;
	}

	public Marker getMarker() {
		return r_m;
	}

	public MarkerOptions getMarkerOptions() {
		return r_mo;
	}

	public boolean getMod() {
		return r_mod;
	}

	public String getReg() {
		return r_registration;
	}

	/**
	 * Returns the int r_rep widened to a double, so a stored value of 3 comes back as 3.0.
	 */
	public double getRep() {
		return r_rep;
	}

	public String getRoute() {
		return r_route;
	}

	public double getSpeed() {
		return r_speed;
	}

	public int getSquawk() {
		return r_squawk;
	}

	public int getSymbol() {
		return r_symbol;
	}

	public int getTime() {
		return r_time;
	}

	public String getType() {
		return r_type;
	}

	public int getVspeed() {
		return r_vspeed;
	}

	public void setAlt(double alt) {
		r_altitude = alt;
	}

	public void setDLat(double dlat) {
		r_dlat = dlat;
	}

	public void setDLon(double dlng) {
		r_dlng = dlng;
	}

	public void setFlightNo(String fno) {
		r_flightno = fno;
	}

	public void setHead(double head) {
		r_heading = head;
	}

	public void setICAO(String icao) {
		r_icao = icao;
	}

	public void setInterested(boolean interested) {
		r_interested = interested;
	}

	public void setLat(double lat) {
		r_latitude = lat;
	}

	public void setLocal(boolean ground) {
		r_local = ground;
	}

	public void setLon(double lng) {
		r_longitude = lng;
	}

	/**
	 * If a previous marker is held, it is removed before it is replaced. Passing null clears
	 * the field.
	 */
	public void setMarker(Marker m) {
		// Passing the marker already held still calls remove on it before storing it again.
		if(r_m != null)
		r_m.remove();
		r_m = m;
	}

	public void setMarkerOptions(MarkerOptions mo) {
		r_mo = mo;
	}

	public void setMod(boolean modified) {
		r_mod = modified;
	}

	public void setReg(String rno) {
		r_registration = rno;
	}
	
	public void setRep(int rep) {
		r_rep = rep;
	}

	public void setRoute(String route) {
		r_route = route;
	}

	public void setSpeed(double speed) {
		r_speed = speed;
	}

	public void setSquawk(int squawk) {
		r_squawk = squawk;
	}

	public void setSymbol(int symbol) {
		r_symbol = symbol;
	}

	public void setTime(int time) {
		r_time = time;
	}

	public void setType(String type) {
		r_type = type;
	}

	public void setVspeed(int vspeed) {
		r_vspeed = vspeed;
	}
}
