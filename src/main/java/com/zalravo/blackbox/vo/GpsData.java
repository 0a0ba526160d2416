/*
 * Carries one GPS fix plus recording and address details, and converts it to an Android Location,
 * to and from a Parcel, from a JSON string, and into a fresh copy. The Parcel constructor and
 * writeToParcel form a pair that must handle fields in the same order, and CREATOR routes
 * unparcelling through that constructor. getTestGpsData uses static fields as shared state to
 * produce a slowly moving point on each call.
 */
package com.zalravo.blackbox.vo;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalravo.blackbox.util2.ParcelUtils;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

public class GpsData implements Parcelable
{
	public static final String EXT_GPSDATA = "EXT_GPSDATA";
	private double lat;
	private double lon;
	private double alt;
	private long timestamp;
	private float speed;
	private float accuracy;
	private long idx;
	private long starttime;
	private float bearing; // 진행방향 0~360
	private String address; // 주소 문자열
	private int playtime;
	/**
	 * Defaults to -1 while the other numeric fields default to 0, so getLastedLocationRowId
	 * returns -1 until its setter runs.
	 */
	private long lastedLocationRowId = -1;

    private String city;
    private String country;
    private String state;
    private String strLatLon;

	private boolean isLoadAddressOnly;
	private boolean isMyOrder;

	// Firebase 로그 처리 여부
	private boolean isFirebaseLog = false;

	/**
	 * Reads lat, lon, alt, timestamp, speed, accuracy, idx, starttime, bearing, address, playtime
	 * and then the two flags, exactly the order writeToParcel writes them; changing one side
	 * without the other shifts every later read.
	 */
	public GpsData(Parcel parcel)
	{
		this.lat = parcel.readDouble();
		this.lon = parcel.readDouble();
		this.alt = parcel.readDouble();
		this.timestamp = parcel.readLong();
		this.speed = parcel.readFloat();
		this.accuracy = parcel.readFloat();
		this.idx = parcel.readLong();
		this.starttime = parcel.readLong();
		this.bearing = parcel.readFloat();
		this.address = parcel.readString();
		this.playtime = parcel.readInt();

		isLoadAddressOnly = ParcelUtils.readBoolean(parcel);
		isMyOrder = ParcelUtils.readBoolean(parcel);
	}

	public static final Parcelable.Creator<GpsData> CREATOR = new Parcelable.Creator<GpsData>()
			{
				@Override
				public GpsData createFromParcel (Parcel parcel)
				{
					return new GpsData(parcel);
				}

				@Override
				public GpsData[] newArray (int i)
				{
					return new GpsData[i];
				}
			};

	public GpsData()
	{
	}
	
	/**
	 * Leaves idx, starttime, address and playtime at their defaults and lastedLocationRowId at -1.
	 */
	public GpsData(double lat, double lon, double alt, long timestamp, float speed, float accuracy, float bearing)
	{
		this.lat = lat;
		this.lon = lon;
		this.alt = alt;
		this.timestamp = timestamp;		
		this.speed = speed;
		this.accuracy = accuracy;
		this.bearing = bearing;
	}
	
	/**
	 * Reads only lat, lon, alt and timestamp; on malformed JSON or a missing key the exception is
	 * printed and swallowed, so fields read before the failure keep their values and the rest stay
	 * 0, e.g. JSON holding lat and lon but no alt yields alt 0 and timestamp 0.
	 */
	public GpsData(String jsonString)
	{
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			this.lat 	= json.getDouble("lat");
			this.lon 	= json.getDouble("lon");
			this.alt 	= json.getDouble("alt");
			this.timestamp =json.getLong("timestamp");
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Static and mutable, so every call to getTestGpsData moves this shared position for all
	 * callers.
	 */
	public static double temp_lat = 37.1;
	public static double temp_lon = 127.1;
	public static double temp_interval = 0.00005;

	// 호출할 때마다 위치를 조금씩 옮긴 테스트용 데이터를 만듭니다.
	public static GpsData getTestGpsData()
	{
		Random random = new Random();
		float speed = random.nextInt(100);
		float bearing = random.nextInt(360);
		// Each call adds 0.00005 to both coordinates, so the third call returns about 37.10015 and
		// 127.10015.
		temp_lat += temp_interval;
		temp_lon += temp_interval;

		// Speed is a random whole number 0 to 99 read as km/h and turned into m/s by *1000/3600,
		// e.g. 72 gives 20.0; altitude and accuracy are 0 and the timestamp is the current time in
		// milliseconds.
		return new GpsData(temp_lat, temp_lon, 0, Calendar.getInstance().getTimeInMillis(), speed*1000/3600, 0, bearing);// kmph -> m/s 로 변환, 0~360도
	}
	
	/**
	 * Copies through getters and setters into a new instance without calling super.clone, so the
	 * class needs no Cloneable.
	 */
	@Override
	public GpsData clone()
	{
		GpsData gpsdata = new GpsData();
		gpsdata.setLat(getLat());
		gpsdata.setLon(getLon());
		gpsdata.setAlt(getAlt());
		gpsdata.setTimestamp(getTimestamp());
		gpsdata.setSpeed(getSpeed());
		gpsdata.setAccuracy(getAccuracy());
		gpsdata.setIdx(getIdx());
		gpsdata.setStarttime(getStarttime());
		gpsdata.setBearing(getBearing());
		gpsdata.setAddress(getAddress());
		gpsdata.setPlaytime(getPlaytime());
		gpsdata.setLastedLocationRowId(getLastedLocationRowId());
		gpsdata.setLoadAddressOnly(isLoadAddressOnly());
		gpsdata.setMyOrder(isMyOrder());
		return gpsdata;
	}

	public int describeContents ()
	{
		return 0;
	}

	public float getAccuracy ()
	{
		return accuracy;
	}

	public String getAddress ()
	{
		return address;
	}

	public double getAlt ()
	{
		return alt;
	}

	public float getBearing ()
	{
		return bearing;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public long getIdx ()
	{
		return idx;
	}

	public long getLastedLocationRowId() {
		return lastedLocationRowId;
	}

	public double getLat ()
	{
		return lat;
	}

	/**
	 * Makes a new GPS-provider Location on each call; speed, accuracy and bearing are always set,
	 * so the Location reports them as present even when they are 0.
	 */
	public Location getLocation()
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(alt);
		location.setTime(timestamp);
		location.setSpeed(speed);
		location.setAccuracy(accuracy);
		location.setBearing(bearing);
		return location;
	}

	public double getLon ()
	{
		return lon;
	}

	public int getPlaytime ()
	{
		return playtime;
	}

	public float getSpeed ()
	{
		return speed;
	}

	public long getStarttime ()
	{
		return starttime;
	}

	public String getState() {
		return state;
	}

	public String getStrLatLon() {
		return strLatLon;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public boolean isFirebaseLog() {
		return isFirebaseLog;
	}

	public boolean isLoadAddressOnly() {
		return isLoadAddressOnly;
	}

	public boolean isMyOrder() {
		return isMyOrder;
	}

	public void setAccuracy (float accuracy)
	{
		this.accuracy = accuracy;
	}

	public void setAddress (String address)
	{
		this.address = address;
	}

	public void setAlt (double alt)
	{
		this.alt = alt;
	}

	public void setBearing (float bearing)
	{
		this.bearing = bearing;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setFirebaseLog(boolean firebaseLog) {
		isFirebaseLog = firebaseLog;
	}

	public void setIdx (long idx)
	{
		this.idx = idx;
	}

	public void setLastedLocationRowId(long lastedLocationRowId) {
		this.lastedLocationRowId = lastedLocationRowId;
	}

	public void setLat (double lat)
	{
		this.lat = lat;
	}

	public void setLoadAddressOnly(boolean loadAddressOnly) {
		isLoadAddressOnly = loadAddressOnly;
	}

	public void setLon (double lon)
	{
		this.lon = lon;
	}

	public void setMyOrder(boolean myOrder) {
		isMyOrder = myOrder;
	}

	public void setPlaytime (int playtime)
	{
		this.playtime = playtime;
	}

	public void setSpeed (float speed)
	{
		this.speed = speed;
	}

	public void setStarttime (long starttime)
	{
		this.starttime = starttime;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStrLatLon(String strLatLon) {
		this.strLatLon = strLatLon;
	}

	public void setTimestamp (long timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "GpsData{" +
				"lat=" + lat +
				", lon=" + lon +
				", alt=" + alt +
				", timestamp=" + timestamp +
				", speed=" + speed +
				", accuracy=" + accuracy +
				", idx=" + idx +
				", starttime=" + starttime +
				", bearing=" + bearing +
				", address='" + address + '\'' +
				", playtime=" + playtime +
				", city='" + city + '\'' +
				", country='" + country + '\'' +
				", state='" + state + '\'' +
				", strLatLon='" + strLatLon + '\'' +
				", lastedLocationRowId=" + lastedLocationRowId +
				", isLoadAddressOnly=" + isLoadAddressOnly +
				", isMyOrder=" + isMyOrder +
				", isFirebaseLog=" + isFirebaseLog +
				'}';
	}

	/**
	 * Must mirror the Parcel constructor field for field; a field added here has to be read at the
	 * same position there.
	 */
	public void writeToParcel (Parcel parcel, int i)
	{
		parcel.writeDouble(lat);
		parcel.writeDouble(lon);
		parcel.writeDouble(alt);
		parcel.writeLong(timestamp);
		parcel.writeFloat(speed);
		parcel.writeFloat(accuracy);
		parcel.writeLong(idx);
		parcel.writeLong(starttime);
		parcel.writeFloat(bearing);
		parcel.writeString(address);
		parcel.writeInt(playtime);

		ParcelUtils.writeBoolean(parcel, isLoadAddressOnly);
		ParcelUtils.writeBoolean(parcel, isMyOrder);
	}
}
