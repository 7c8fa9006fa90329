/*
 * Mutable record of eight string fields describing one image entry, each reachable both directly
 * as a public field and through its getter and setter, so either route reads and writes the same
 * state. The static string constants sit beside the fields as a table name and key names, but
 * nothing in this class uses them.
 */
package com.bravadex.ipanosdk.bean;

public class SingleInfo
{
	public String imageDir;
	public String location;
	public String upload;
	public String group_id;
	public String key;
	public String cfov;
	public String onetotwo_imageUrl;
	public String device;
	/**
	 * These names are separate from the fields: SMALLIMAGEURL has no matching field, and
	 * ONETOTWO_IMAGEURL is all lowercase while its field is onetotwo_imageUrl, so a key cannot be
	 * derived from a field name.
	 */
	public final static String TABLENAME = "group_child";
	public final static String IMAGEURL = "imageDir";
	public final static String SMALLIMAGEURL = "smallImageUrl";
	public final static String LOCATION = "location";
	public final static String UPLOAD = "upload";
	public final static String GROUP_ID = "group_id";
	public final static String KEY = "key";
	public final static String CFOV = "cfov";
	public final static String ONETOTWO_IMAGEURL = "onetotwo_imageurl";
	public final static String DEVICE = "device";

	public String getDevice()
	{
		return device;
	}

	public void setDevice(String device)
	{
		this.device = device;
	}

	public String getOnetotwo_imageUrl()
	{
		return onetotwo_imageUrl;
	}

	public void setOnetotwo_imageUrl(String onetotwo_imageUrl)
	{
		this.onetotwo_imageUrl = onetotwo_imageUrl;
	}

	public String getCfov()
	{
		return cfov;
	}

	public void setCfov(String cfov)
	{
		this.cfov = cfov;
	}

	public String getImageDir()
	{
		return imageDir;
	}

	public void setImageDir(String imageDir)
	{
		this.imageDir = imageDir;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getUpload()
	{
		return upload;
	}

	public void setUpload(String upload)
	{
		this.upload = upload;
	}

	public String getGroup_id()
	{
		return group_id;
	}

	public void setGroup_id(String group_id)
	{
		this.group_id = group_id;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public String toString()
	{

		// Java string concatenation prints a null field as the word null. For example, an object
		// with only key set to "a1" renders imageDir='null' first, and key='a1' appears between
		// group_id and cfov.
		return "SingleInfo{" + "imageDir='" + imageDir + '\'' + ", location='" + location + '\'' + ", upload='" + upload + '\''
				+ ", group_id='" + group_id + '\'' + ", key='" + key + '\'' + ", cfov='" + cfov + '\'' + ", onetotwo_imageUrl='"
				+ onetotwo_imageUrl + '\'' + ", device='" + device + '\'' + '}';
	}
}
