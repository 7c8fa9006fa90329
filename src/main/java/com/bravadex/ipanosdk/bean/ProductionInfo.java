/*
 * Plain data holder for one production. Every field is public and has a getter, but there are no
 * setters, so callers assign the fields directly. Strings that are never set stay null, and the
 * count and coordinates stay 0.
 */
package com.bravadex.ipanosdk.bean;

/**
 * One production (a group of pictures) as UploadManager sends it. Text values that hold a list,
 * such as city or hall, are comma separated; only their first item is sent.
 */
public class ProductionInfo
{
	public int group_count;
	public String group_id;
	public String location;
	public String city;
	public String area;
	public String village;
	public String houseNumber;
	public String roomNumber;
	public String district;
	public String macAddress;
	public String hall;
	public String room;
	public String toilet;
	/**
	 * These are primitive doubles, so a position that was never set reads as 0.0 rather than as
	 * absent.
	 */
	public double latitude;
	public double longitude;
	public String price;
	public String mianji;

	public int getGroup_count()
	{
		return group_count;
	}

	public String getGroup_id()
	{
		return group_id;
	}

	public String getLocation()
	{
		return location;
	}

	public String getCity()
	{
		return city;
	}

	public String getArea()
	{
		return area;
	}

	public String getVillage()
	{
		return village;
	}

	public String getHouseNumber()
	{
		return houseNumber;
	}

	public String getRoomNumber()
	{
		return roomNumber;
	}

	public String getDistrict()
	{
		return district;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public String getHall()
	{
		return hall;
	}

	public String getRoom()
	{
		return room;
	}

	public String getToilet()
	{
		return toilet;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public String getPrice()
	{
		return price;
	}

	public String getMianji()
	{
		return mianji;
	}
}
