/*
 * Holds one aircraft's record: flight number, registration, ICAO code, type, route, position,
 * motion, time, squawk and share data. A record is built from a fixed-width text line, from a
 * StringBuffer in the same layout, or from an Android Parcel. All state is in public fields that
 * both the accessors and direct field access use. writeToParcel and the Parcel constructor must
 * handle the fields in the same order and with the same types.
 */
package com.dorrinix.ppmobile.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Scanner;

public class PlaneInfo implements Parcelable {
    /**
     * Set to 1 on every instance and written first to the Parcel; the Parcel constructor reads it
     * back without checking it.
     */
    public int r_ver = 1;
    public String r_flightno = "";
    public String r_registration = "";
    public String r_icao = "";
    public String r_type = "";
    public String r_route = "";
    public double r_latitude = 0d;
    public double r_longitude = 0d;
    public double r_altitude = 0.0;
    public double r_heading = 0d;
    public double r_speed = 0.0;
    public int r_time = 0;
    public byte r_origin = 0;
    /**
     * Neither text constructor sets r_hash or r_extracode, so they stay char 0 unless assigned
     * directly.
     */
    public char r_hash = 0;
    public char r_extracode = 0;
    public String r_sharers = "";
    public int r_sharevod = 0;
    public int r_squawk = 0;
    public int r_vspeed = 0;

    public PlaneInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with squawk before origin.
     * Origin, hash and extracode come back from one-string values: "-128" parses back to byte
     * -128, and charAt(0) restores a char written with String.valueOf.
     */
    public PlaneInfo(Parcel in) {
        this.r_ver = in.readInt();
        this.r_flightno = in.readString();
        this.r_registration = in.readString();
        this.r_icao = in.readString();
        this.r_type = in.readString();
        this.r_route = in.readString();
        this.r_latitude = in.readDouble();
        this.r_longitude = in.readDouble();
        this.r_altitude = in.readDouble();
        this.r_heading = in.readDouble();
        this.r_speed = in.readDouble();
        this.r_time = in.readInt();
        this.r_squawk = in.readInt();
        this.r_origin = Byte.parseByte(in.readString());
        this.r_hash = in.readString().charAt(0);
        this.r_extracode = in.readString().charAt(0);
        this.r_sharers = in.readString();
        this.r_sharevod = in.readInt();
        this.r_vspeed = in.readInt();
    }
    // Parses a fixed-width record: flight no, registration, ICAO, type, route, then whitespace-separated values
    public PlaneInfo(String line){
        // Column layout: 0-8 flight number, 8-16 registration, 16-22 ICAO, 22-24 skipped, 24-28
        // type, 28-37 route, 37 onward whitespace-separated tokens; a line shorter than 22
        // characters throws StringIndexOutOfBoundsException.
        this.r_flightno = line.substring(0,8).trim();
        formatFlightNo();
        this.r_registration = line.substring(8,16).trim();
        formatReg();
        this.r_icao = line.substring(16,22).trim();
        // An ICAO of "000000" ends parsing early, leaving type, route and all numeric fields at
        // their defaults.
        if(!this.r_icao.equals("000000")) {
            this.r_type = line.substring(24, 28).trim();
            this.r_route = line.substring(28, 37).trim();
            formatRoute();
            // Tokens 0 to 8 must be present, or indexing throws ArrayIndexOutOfBoundsException;
            // token 9 is optional.
            String parts[] = line.substring(37).trim().split("\\s+");
            this.r_latitude = Double.valueOf(parts[0]);
            this.r_longitude = Double.valueOf(parts[1]);
            this.r_altitude = Double.valueOf(parts[2]);
            this.r_heading = Double.valueOf(parts[3]);
            this.r_speed = Double.valueOf(parts[4]);
            this.r_time = charsToInt(parts[5].toCharArray());
            // Token 6 packs the origin character and the sharers string together; for "5AB",
            // origin is '5' (53), which formatOrigin turns into 5, and sharers becomes "AB".
            this.r_origin = (byte) parts[6].charAt(0);
            formatOrigin();
            this.r_sharers = parts[6].length() > 1 ? parts[6].substring(1) : "";
            this.r_sharevod = charsToInt(parts[7].toCharArray());
            this.r_squawk = charsToInt(parts[8].toCharArray());
            if(parts.length > 9){
                this.r_vspeed = charsToIntSigned(parts[9].toCharArray());
            }
        }
    }
    /**
     * Uses the same columns but skips formatFlightNo, formatReg and formatRoute, and parses
     * numbers with Integer.parseInt, which accepts a sign. Scanner splits on whitespace, and
     * vspeed is read only if the next token is an int.
     */
    public PlaneInfo(StringBuffer buf){
        this.r_flightno = buf.substring(0,8).trim();
        this.r_registration = buf.substring(8,16).trim();
        this.r_icao = buf.substring(16,22).trim();
        if(!this.r_icao.equals("000000")) {
            this.r_type = buf.substring(24, 28).trim();
            this.r_route = buf.substring(28, 37).trim();
            Scanner sc = new Scanner(buf.substring(37,buf.length()));
            this.r_latitude = Double.parseDouble(sc.next());
            this.r_longitude = Double.parseDouble(sc.next());
            this.r_altitude = Double.parseDouble(sc.next());
            this.r_heading = Double.parseDouble(sc.next());
            this.r_speed = Double.parseDouble(sc.next());
            this.r_time = Integer.parseInt(sc.next());
            this.r_sharers = sc.next();
            // Origin is the character minus 48 with no range mapping: '3' gives 3, while 'z' gives
            // 74 rather than -128.
            this.r_origin = (byte) (r_sharers.charAt(0)-48);
            this.r_sharers = r_sharers.length() > 1 ? r_sharers.substring(1) : "";
            this.r_sharevod = Integer.parseInt(sc.next());
            this.r_squawk = Integer.parseInt(sc.next());
            if(sc.hasNextInt()) {
                this.r_vspeed = Integer.parseInt(sc.next());
            }
        }
    }
    // Clears a flight number made of eight identical characters
    private void formatFlightNo(){
        if (this.r_flightno.length() == 0)
            return;
        if (this.r_flightno.length() == 8) {
            // new char[8] holds eight '\0' characters, and each is replaced by the first character
            // of the flight number. So "--------" matches and is cleared, while "AB123456" does
            // not. The value was trimmed first, so only eight non-space characters reach this
            // check.
            String cmp = new String(new char[8]).replace("\0", this.r_flightno.substring(0, 1));
            if (this.r_flightno.equals(cmp))
                this.r_flightno = "";
        }
    }
    private void formatReg(){
        if(this.r_registration.length()==0)
            return;
        // Registrations ".NO-REG" and "@@@@@@@@" are cleared to empty.
        if(this.r_registration.equals(".NO-REG") || this.r_registration.equals("@@@@@@@@"))
            this.r_registration = "";
    }
    // Maps the origin character '/'..'X' to -1..40, anything else to -128
    private void formatOrigin(){
        // 47 is '/' and 88 is 'X'; for example '0' (48) becomes 0 and 'A' (65) becomes 17.
        if (r_origin < 47 || r_origin > 88)
            r_origin = -128;
        else
            r_origin -= 48;
    }
    private void formatRoute(){
        if (this.r_route.length()==0) return;
        // Each space or '>' becomes '-', so "LHR>JFK" becomes "LHR-JFK"; only inner spaces remain
        // after the earlier trim.
        this.r_route = this.r_route.replaceAll("[ >]","-");
    }
    /**
     * Treats each char as a decimal digit (code minus 48) and shifts the total left one place per
     * char; it handles no sign or decimal point.
     */
    private double charsToDoubleLatLon(char[] arr)
    {
        double ret = 0;
        for (char ch : arr)
        {
            ret *= 10;
            ret += ch-48;
        }
        return ret;
    }
    private long charsToLong(char[] arr)
    {
        long ret = 0;
        for (char ch : arr) {
            ret *= 10;
            ret += ch - 48;
        }
        return ret;
    }

    /**
     * Example: "1234" gives ((1*10+2)*10+3)*10+4 = 1234. Characters are not checked, so a
     * non-digit adds its code minus 48, and long inputs wrap as Java int overflow does.
     */
    private int charsToInt(char[] arr)
    {
        int ret = 0;
        for (char ch : arr) {
            ret *= 10;
            ret += ch - 48;
        }
        return ret;
    }
    /**
     * With a leading '-', digits are subtracted as they accumulate: "-25" gives 0*10-2 = -2, then
     * -2*10-5 = -25. An empty array or a lone "-" returns 0.
     */
    private int charsToIntSigned(char[] arr)
    {
        int ret = 0;
        if(arr.length > 0) {
            if (arr[0] == '-') {
                for (int i = 1; i < arr.length; i++) {
                    ret *= 10;
                    ret -= arr[i] - 48;
                }
            } else {
                for (char ch : arr) {
                    ret *= 10;
                    ret += ch - 48;
                }
            }
        }
        return ret;
    }
    @Override
    public int describeContents() {
        // Returning 0 tells Android the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * The getters and setters read and write the public fields directly; setters apply none of the
     * format rules, so setReg(".NO-REG") stores that value as given.
     */
    public String getReg() {
        return this.r_registration;
    }

    public String getICAO(){
        return this.r_icao;
    }

    public String getFlightNo(){
        return this.r_flightno;
    }

    public String getRoute(){
        return this.r_route;
    }

    public String getType(){
        return this.r_type;
    }

    public double getLat(){
        return this.r_latitude;
    }

    public double getLon(){
        return this.r_longitude;
    }

    public double getHead() { return this.r_heading; }

    public double getSpeed(){return this.r_speed;}

    public int getSquawk() {return this.r_squawk;}

    public double getAlt(){
        return this.r_altitude;
    }

    public String getSharers() {
        return this.r_sharers;
    }

    public byte getOrig() {return this.r_origin;}

    public int getShVod(){
        return this.r_sharevod;
    }

    public int getTime() {return this.r_time;}

    public int getVSpeed() {return this.r_vspeed;}

    public void setReg(String val){
        this.r_registration = val;
    }

    public void setICAO(String val){
        this.r_icao = val;
    }

    public void setFlightNo(String val){
        this.r_flightno = val;
    }

    public void setRoute(String val){
        this.r_route = val;
    }

    public void setType(String val){
        this.r_type = val;

    }
    public void setLat(double val){
        this.r_latitude = val;
    }
    public void setLon(double val){
        this.r_longitude = val;
    }

    public void setHead(double val){
        this.r_heading = val;
    }

    public void setSpeed(double val){
        this.r_speed = val;
    }

    public void setAlt(double val){
        this.r_altitude = val;
    }

    public void setSharers(String val) {
        this.r_sharers = val;
    }

    public void setOrig(byte val) {this.r_origin = val;}

    public void setShVod(int val){
        this.r_sharevod = val;
    }

    public void setSquawk(int val) {this.r_squawk = val;}

    public void setTime(int val) {this.r_time = val;}

    public void setVSpeed(int val) {this.r_vspeed = val;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor; reordering or adding a field
        // on one side only shifts every later read.
        dest.writeInt(this.r_ver);
        dest.writeString(this.r_flightno);
        dest.writeString(this.r_registration);
        dest.writeString(this.r_icao);
        dest.writeString(this.r_type);
        dest.writeString(this.r_route);
        dest.writeDouble(this.r_latitude);
        dest.writeDouble(this.r_longitude);
        dest.writeDouble(this.r_altitude);
        dest.writeDouble(this.r_heading);
        dest.writeDouble(this.r_speed);
        dest.writeInt(this.r_time);
        dest.writeInt(this.r_squawk);
        // Origin, hash and extracode go out as strings, so the reader must use Byte.parseByte and
        // charAt(0) to restore them.
        dest.writeString(String.valueOf(this.r_origin));
        dest.writeString(String.valueOf(this.r_hash));
        dest.writeString(String.valueOf(this.r_extracode));
        dest.writeString(this.r_sharers);
        dest.writeInt(this.r_sharevod);
        dest.writeInt(this.r_vspeed);
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; the raw Creator type is
     * why both methods are declared to return Object.
     */
    public static final Creator<PlaneInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new PlaneInfo(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new PlaneInfo[size];
        }
    };

}
