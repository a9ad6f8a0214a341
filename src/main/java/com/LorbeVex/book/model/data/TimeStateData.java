/*
 * Plain mutable holder for the state of a booking being set up. It carries a general date in
 * milliseconds with its display text, airport-trip fields (selected type, from/to text, pickup and
 * drop coordinates, flight number, time, passenger and baggage counts), hourly-trip fields, a
 * pick-up-later time and the current location with its address. Callers fill it through setters
 * and read it back through getters. There is no validation and no link between fields. The only
 * logic is the baggage default of "0" and the airportType default of 2.
 */
package com.LorbeVex.book.model.data;

import com.google.android.gms.maps.model.LatLng;

public class TimeStateData {

    /**
     * Primitive fields such as this one read as 0 until a setter is called, so 0 cannot be told
     * apart from "never set".
     */
    private long dateMillSec;
    private String displayTime;

    /*Airport*/
    private int selectedType;
    private String from;
    private String to;
    private long dataAirportSec;
    /**
     * Airport pickup and drop coordinates are independent of from/to, which hold text; keeping
     * them in step is up to the caller.
     */
    private LatLng airportPickup;
    private LatLng airportDrop;
    private String flightNo;
    private String airportTime;
    /**
     * Unlike baggage, passenger has no default, so getPassenger can return null.
     */
    private String passenger;
    private String baggage;

    //Hourly
    private int totalHour;
    private long dateHourlyMilSec;

    /**
     * Starts at 2 rather than the int default 0, so a fresh instance reports 2 until
     * setAirportType is called.
     */
    private int airportType = 2;

    private String pickUpLaterTime;

    /**
     * Current position and its address are set separately; nothing here keeps them consistent.
     */
    private LatLng currentLatLng;

    private String currentAddress;

    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public String getPickUpLaterTime() {
        return pickUpLaterTime;
    }
    public void setPickUpLaterTime(String pickUpLaterTime) {
        this.pickUpLaterTime = pickUpLaterTime;
    }


    public int getAirportType() {
        return airportType;
    }

    public void setAirportType(int airportType) {
        this.airportType = airportType;
    }

    public long getDateHourlyMilSec() {
        return dateHourlyMilSec;
    }

    public void setDateHourlyMilSec(long dateHourlyMilSec) {
        this.dateHourlyMilSec = dateHourlyMilSec;
    }

    public int getTotalHour() {
        return totalHour;
    }

    public void setTotalHour(int totalHour) {
        this.totalHour = totalHour;
    }

    /**
     * The getter writes "0" back into the field when baggage is null or empty, so reading it
     * changes state. After setBaggage(null), the next get returns "0" and stores it.
     */
    public String getBaggage() {
        if (baggage == null || baggage.isEmpty())
            baggage = "0";
        return baggage;
    }

    public void setBaggage(String baggage) {
        this.baggage = baggage;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getAirportTime() {
        return airportTime;
    }

    public void setAirportTime(String airportTime) {
        this.airportTime = airportTime;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public LatLng getAirportDrop() {
        return airportDrop;
    }

    public void setAirportDrop(LatLng airportDrop) {
        this.airportDrop = airportDrop;
    }

    public LatLng getAirportPickup() {
        return airportPickup;
    }

    public void setAirportPickup(LatLng airportPickup) {
        this.airportPickup = airportPickup;
    }

    public long getDataAirportSec() {
        return dataAirportSec;
    }

    public void setDataAirportSec(long dataAirportSec) {
        this.dataAirportSec = dataAirportSec;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public long getDateMillSec() {
        return dateMillSec;
    }

    public void setDateMillSec(long dateMillSec) {
        this.dateMillSec = dateMillSec;
    }
}
