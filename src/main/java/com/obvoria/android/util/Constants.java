/*
 * Holds the server endpoints used by the app's network calls as string constants, plus payment
 * settings. Most endpoints are ROOT plus a page path. Several end in "?", "&" or "=" so callers
 * append parameters directly, for example SHOPPINGINFO_URL + productId. As static final
 * compile-time constants they are inlined into callers, so changing one requires rebuilding those
 * callers.
 */
package com.obvoria.android.util;

/**
 * 
 * 类描述：请求地址跟参数封装
 */

public class Constants {

	/**
	 * Base host shared by every ROOT-prefixed endpoint below.
	 */
	public static final String ROOT = "http://www.shop.example";
	
	public static final String ROOT_TEST = "http://192.168.0.114:8000";
	/**
	 * 配置服务器
	 */
	public static final String PASSPORT_ROOT = "http://passport.store.example";

	/**
	 * 首页列表地址
	 */
	public static final String HOMEPAGE_URL = ROOT
			+ "/intf/app/promotion_list.jsp?pageSize=12&pageNo=";

	/**
	 * The page size of 6 is fixed in the query; HOMEPAGE_URL instead ends with pageNo= for the
	 * caller's page number.
	 */
	public static final String FOCUS_URL = ROOT
			+ "/intf/app/focus_list.jsp?size=6";

	/**
	 * The passport endpoints write their host out in full rather than using PASSPORT_ROOT, so
	 * changing that constant does not move them.
	 */
	public static final String PHONECODE_URL = "http://passport.shop.example"
			+ "/intf/smsAjaxForRegister.jsp";

	public static final String REGISTER_URL = "http://passport.shop.example"
			+ "/intf/registerAjax.jsp";

	public static final String LOGIN_URL = "http://passport.shop.example"
			+ "/intf/loginAjax.jsp";

	/**
	 * This host matches PASSPORT_ROOT, not the one the other passport constants spell out.
	 */
	public static final String LOGIN_CHECK_URL = ""
			+ "http://passport.store.example/intf/recognizeCookie.jsp?";
	public static final String LOGINOUT_URL = "http://passport.shop.example"
			+ "/intf/logout.jsp";

	public static final String CATEGROY_LIST = ROOT
			+ "/intf/app/category_list.jsp";

	/**
	 * Ends with "&" after pageSize=12, so callers append further key=value pairs.
	 */
	public static final String PRODUCTLIST_URL = ROOT
			+ "/intf/app/list.jsp?pageSize=12&";

	public static final String LOAD_IMAGE = ROOT + "/intf/app/launch_list.jsp";
	public static final String SEACRHHOT_URL = ROOT
			+ "/intf/app/search_keyword.jsp?size=9";
	/**
	 * Ends with deviceNo=, so the caller appends the device identifier.
	 */
	public static final String SEARCH_RUL = ROOT
			+ "/intf/app/searchrecord.jsp?deviceNo=";

	public static final String CLEAR_SEARCH = ROOT
			+ "/intf/app/del_searchrecord.jsp";

	public static final String SHOPPINGCART_URL = ROOT
			+ "/intf/app/cart_list.jsp?pageSize=12&";

	public static final String SHOPPINGCART_ADD_URL = ROOT
			+ "/intf/app/plus_cart.jsp?";

	public static final String SHOPPINGCART_REDUCE_URL = ROOT
			+ "/intf/app/minus_cart.jsp?";

	public static final String SHOPPINGCART_DELETE_URL = ROOT
			+ "/intf/app/del_cart.jsp?";

	public static final String SHOPPINGCART_ACCOUNT_URL = ROOT
			+ "/intf/app/check_order.jsp?";

	public static final String SHOPPINGCART_JOIN_URL = ROOT
			+ "/intf/app/add_cart.jsp?";

	public static final String UPDATEPASSWORD_REL = "http://passport.shop.example"
			+ "/intf/changePwdAjax.jsp";

	public static final String SCREEN_URL = ROOT
			+ "/intf/app/brand_list.jsp?categoryId=";

	public static final String WXPAY_URL = ROOT + "/wxpay/notify.jsp";
	public static final String ALIPAY_URL = ROOT + "/alipay/notify_url.jsp";
	public static final String REGGETIMAGECODE_URL = "http://passport.shop.example"
			+ "/intf/captcha.jsp";

	/**
	 * 商品详情接口
	 */
	public static final String SHOPPINGINFO_URL = ROOT
			+ "/intf/app/product_info.jsp?productId=";

	/**
	 * Ends with "?", so callers add the whole query string themselves.
	 */
	public static final String COLLECT_URL = ROOT
			+ "/intf/app/collect_favor.jsp?";

	public static final String MYCOLLECT_URL = ROOT
			+ "/intf/app/myfavor.jsp?md5Value=";

	public static final String USERINFO_URL = ROOT
			+ "/intf/app/account.jsp?md5Value=";

	public static final String MY_ORDER_URL = ROOT
			+ "/intf/app/myorder.jsp?pageSize=12&";

	public static final String ADDRESS_LIST_URL = ROOT
			+ "/intf/app/myaddress.jsp?";

	public static final String ADD_ADDRESS_URL = ROOT
			+ "/intf/app/add_address.jsp";

	public static final String EDIT_ADDRESS_URL = ROOT
			+ "/intf/app/modify_address.jsp";

	public static final String DELETE_ADDRESS_URL = ROOT
			+ "/intf/app/del_address.jsp";

	public static final String DEFAULT_ADDRESS_URL = ROOT
			+ "/intf/app/set_default_address.jsp";

	public static final String PAY_ORDER_URL = ROOT
			+ "/intf/app/pay_order.jsp?";

	public static final String SURE_ORDER_URL = ROOT
			+ "/intf/app/add_order.jsp?";

	public static final String ORDER_DETAILS_URL = ROOT
			+ "/intf/app/order_info.jsp?";

	public static final String MODIFY_ORDER_URL = ROOT
			+ "/intf/app/modify_order_status.jsp?";

	public static final String PAYORDER_URL = ROOT + "/intf/app/payorder.jsp?";
	/**
	 * CancalCOLLECT_URL and DELETECOLLETC_URL hit the same page; the latter already starts the
	 * md5Value parameter.
	 */
	public static final String CancalCOLLECT_URL = ROOT
			+ "/intf/app/uncollect_favor.jsp?";

	public static final String DELETECOLLETC_URL = ROOT
			+ "/intf/app/uncollect_favor.jsp?md5Value=";
	
	public static final String ABOUT_URL = ROOT
			+ "/intf/app/about.jsp";

	public static final String API_KEY = "";
	public static final String MCH_ID = "";
	
	
	/**
	 * Unlike the constants above, this and WXITEMNAME are not final, so code can set them at
	 * runtime.
	 */
	public static String APP_ID = "";//设置WEIXINID
	

	
	public static String WXITEMNAME = "";//设置WEIXIN购买产品名称

}
