/*
 * Holds an image URL, a dpi string and a list of Group entries.
 */
package com.bravadex.ipanosdk.bean;

import java.util.List;

public class GroupBean
{
	public String img_url;
	public String dpi;
	public List<Group> romaing;
}
