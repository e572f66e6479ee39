/*
 * Holds two 13-entry label arrays; POI is indexed by the type column read in
 * HomeNearbySqliteHelper, and its entries end with "|", some joining several labels.
 */
package com.cylalix.wicity.home.nearby;

public class HomeSearchIntent {

	public static String[] NAME = { "餐饮服务", "住宿服务", "体育休闲服务", "金融服务", "公园景区",
			"医疗保健服务", "交通设施服务", "生活服务", "购物服务", "汽车服务", "科教文化服务", "公共设施",
			"政府机构及社会团体" };

	public static String[] POI = { "餐饮服务|", "住宿服务|", "体育休闲服务|",
			"金融保险服务|", "风景名胜|", "医疗保健服务|", "交通设施服务|", "生活服务|公共设施|", "购物服务|",
			"汽车服务|汽车销售|汽车维修|摩托车服务|道路附属设施|", "科教文化服务|", "公共设施|",
			"政府机构及社会团体|" };

}
