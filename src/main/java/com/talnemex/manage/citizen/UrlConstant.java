/*
 * Holds the server base address and the full endpoint addresses built from it. The base comes from
 * the citizen.server.url system property, with a built-in default when it is unset. Each endpoint
 * is that base plus a fixed relative path, so all of them share one host.
 */
package com.talnemex.manage.citizen;

/**
 * Each endpoint constant is static final and is computed once, when the class initializes, so the
 * system property must be set before this class is first used. Assigning SERVER_URL later changes
 * only code that reads SERVER_URL directly, such as the download address in HomeActivity, and
 * leaves the endpoint constants as they were.
 */
public class UrlConstant {
	// 服务器地址：系统属性 citizen.server.url 可指向本机的服务器
	public static String SERVER_URL = System.getProperty("citizen.server.url", "http://api.example:8181/DJG/");
	
	// 城市卫生管理
	public static final String getCityHygieneInfo = SERVER_URL + "mobile/api/open/getCityHygieneInfo.htm";
	// 城市绿化
	public static final String getCityAfforestInfo = SERVER_URL + "mobile/api/open/getCityAfforestInfo.htm";
	// 市政执法
	public static final String getLawEnforcementInfo = SERVER_URL + "mobile/api/open/getLawEnforcementInfo.htm";
	// 市政设施
	public static final String getNoticeInfo = SERVER_URL + "mobile/api/open/getNoticeInfo.htm";
	// 便民服务
	public static final String getConvenienceInfo = SERVER_URL + "mobile/api/open/getConvenienceInfo.htm";
	// 网络问政
	public static final String getPopularWillInfo = SERVER_URL + "mobile/api/open/getPopularWillInfo.htm";
	// 政府信息
	public static final String getGovernmentMsgInfo = SERVER_URL + "mobile/api/open/getGovernmentMsgInfo.htm";
	// 街道回复
	public static final String getStreetReviewInfo = SERVER_URL + "mobile/api/open/getStreetReviewInfo.htm";
	
	/**
	 * 网络问政
	 */
	// 咨询、举报
	public static final String saveComplaint = SERVER_URL + "mobile/api/open/saveComplaint.htm";
	// 父类别列表
	public static final String getParentCategory = SERVER_URL + "mobile/api/open/getParentCategory.htm";
	// 类别列表
	public static final String getCategoryInfo = SERVER_URL + "mobile/api/open/getCategoryInfo.htm";
	// 投诉列表
	public static final String getComplaintList = SERVER_URL + "mobile/api/open/getComplaintList.htm";
	
	// 详情
	public static final String Details = SERVER_URL + "mobile/Details.htm";
	
	// 便民电话
	public static final String getPhoneInfo = SERVER_URL + "mobile/api/open/getPhoneInfo.htm";
	
	// 上传个推ID
	public static final String uploadPushID = SERVER_URL + "mobile/api/open/uploadPushID.htm";
	// 获取版本信息
	public static final String getVersionInfo = SERVER_URL + "mobile/api/open/getVersionInfo.htm";
	// 用户注册
	public static final String addUser = SERVER_URL + "mobile/api/open/addUser.htm";
	// 获取领导列表
	public static final String getLeaders = SERVER_URL + "mobile/api/open/getLeaders.htm";
	// 获取留言列表
	public static final String getMsgInfo = SERVER_URL + "mobile/api/open/getMsgInfo.htm";
	// 留言
	public static final String sendMsgToLeader = SERVER_URL + "mobile/api/open/sendMsgToLeader.htm";
	// 消息详情
	public static final String getMsgById = SERVER_URL + "mobile/api/open/getMsgById.htm";
	// 获取广告列表
	public static final String getAdvertismentInfo = SERVER_URL + "mobile/api/open/getAdvertismentInfo.htm";
}
