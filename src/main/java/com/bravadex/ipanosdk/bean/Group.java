/*
 * Plain data holder pairing a name string with an image URL string.
 */
package com.bravadex.ipanosdk.bean;

public class Group
{
	public String name;
	public String img_url;
}
