/*
 * Holds only string constants: METHOD_ values naming operations, and key strings used with them.
 */
package com.zalravo.blackbox.common;

public class Params {
	
	public static final String METHOD_ADDLOG = "addLog";
	public static final String METHOD_ADDYTUBELOG = "addytubeLog";
	
	public static final String METHOD_GETVIDEOLIST = "getVideoList";
	public static final String METHOD_GETVIDEOBLACKLIST = "getVideoBlackList";
	public static final String METHOD_ADDBLACKLIST = "addBlackList";
	
	public static final String METHOD_GETADVLIST = "getAdvList";
	public static final String METHOD_ADDADVCLICKCOUNT = "addAdvClickCount";
	public static final String METHOD_ADDADVVIEWCOUNT = "addAdvViewCount";

	public static final String METHOD_GETADVLISTBYTYPE = "getAdvListByType";
	public static final String METHOD_GETRANDOMADV = "getRandomAdv";
	public static final String METHOD_GETRANDOMNAMECARDADV = "getRandomNameCardAdv";
	
	/**
	 * Parameter key strings. MOVIE_DATA_TYPE belongs to this group even though it lacks the PARAM_
	 * prefix.
	 */
	public static final String PARAM_NAME = "name";
	public static final String PARAM_PAGENUMBER = "pageNumber";
	public static final String PARAM_PAGESIZE = "pageSize";
	public static final String MOVIE_DATA_TYPE = "movieDataType";
}
