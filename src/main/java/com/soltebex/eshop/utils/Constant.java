/*
 * Holds the app's shared constants: server base addresses, relative API endpoint paths, update
 * flags, an image cache path and size, broadcast action names, network type codes and address-data
 * keys. Every field except the image path, image size and network codes is static final with a
 * constant value, so Java inlines it into each class that reads it, and changing one means
 * recompiling those classes too.
 */
package com.soltebex.eshop.utils;

public class Constant {

	/**
	 * Also a relative endpoint path, though it is declared apart from the main list below.
	 */
	public static final String HOMEINFO = "/index/index";// 获取首页信息

	/**
	 * API base; it has no trailing slash while every endpoint path below starts with "/", so
	 * joining a base and a path gives exactly one separator.
	 */
	public static final String COMMONURL = "http://203.0.113.10/shop-web/api";
	/**
	 * Image base ends with "/", so a file name appended to it must not start with another slash.
	 */
	public static final String COMMONIMGURL = "http://203.0.113.10/shop-web/upload/";
	/**
	 * A complete address by itself, not a path relative to COMMONURL.
	 */
	public static final String ABOUTUSHTMLURL = "http://203.0.113.20/portal-web/static/api/regist.html";

	/**
	 * Endpoint paths from here down are all relative and start with "/"; a full request address
	 * needs one of the base values in front.
	 */
	public static final String LOGINURL = "/login/applogin";// 登录
	public static final String REGISTERUSERURL = "/register/appRegisterSubmit";// 注册
	public static final String CREDITHELPURL = "/mesAdd/editAddress";// 学分帮助
	public static final String FORGETPWDURL = "/findPassword/findPasswordSubmit";// 忘记密码--提交
	public static final String GETFINDPWDVERTIFICAIONCODE = "/findPassword/appfindPassword";// 找回密码获取验证码
	public static final String GETREGISTERVERTIFICAIONCODE = "/register/appRegister";// 注册获取验证码
	public static final String GETPROVINCE = "/mesAdd/loadProvince"; // 获取省市区---省
	public static final String GETCITY = "/mesAdd/loadCity"; // 获取省市区---市
	public static final String GETCOUNTY = "/mesAdd/loadCounty"; // 获取省市区---区
	public static final String GETINFORMATION = "/information/information";// 获取个人信息
	public static final String EDITINFORMATION = "/information/editInformation";// 修改个人信息
	public static final String GETFIRSTCLASSIFYLIST = "/goodsClassify/getFirstClassify";// 获取一级分类列表
	public static final String GETCHILDCLASSIFYLIST = "/goodsClassify/getChildClassify";// 根据一级、二级或者三级分类标识获取列表
	public static final String GETPRODUCTLIST = "/search/getGoodsList";// 搜索商品列表
	public static final String ADDCART = "/goods/saveGoodsInfo";// 购物车添加商品
	public static final String GETCARCOUNT = "/shopcard/getCarCount";// 购物车商品数
	public static final String GETCARTLIST = "/shopcard/loadingBuyCar";// 加载购物车
	public static final String DELETECART = "/shopcard/deleteGoods";// 购物车删除商品
	public static final String SUBMITCART = "/shopcard/submitOrdersForCar";// 购物车提交订单
	public static final String UPDATEVERSIONURL = "/controlVersion/getVersion";// 检测更新
	public static final String LOADCONFIMORDERS = "/submitOrders/loadConfimOrders";// 进入结算页面
	public static final String SUBMITORDERS = "/submitOrders/submitOrders";// 结算页面提交订单
	public static final String GETPRODUCTDETAILINFO = "/goods/getGoodsDetails";// 获取商品详情
	public static final String INSERTMYGOODS = "/myGoods/insertMyGoods";// 添加我的足迹
	public static final String GOTOBY = "/goods/goToBuy";// 立即购买
	public static final String GETMINEDATAURL = "/myInfo/getMyInfo";// 个人中心数据
	public static final String GETORDERLIST = "/myInfo/getMyOrders";// 获取订单列表
	public static final String GETORDERDETAIL = "/myInfo/getOrderDetail";// 获取订单详情
	public static final String GETLOGITICSLIST = "/getExpressInfo/get";// 获取物流信息
	public static final String GETMYJUDGELIST = "/Judge/getJudgeList";// 获取订单评论
	public static final String GETJUDGELIST = "/goods/getJudgeList";// 获取商品评价分类列表
	public static final String GETMYADDRESS = "/shippingAddress/getMyAddress";// 收货地址列表
	public static final String EDITADDRESS = "/shippingAddress/editAddress";// 添加或修改收货地址
	public static final String CHANGEDEFULT = "/shippingAddress/changeDefult";// 修改默认地址
	public static final String GETPAYTYPELIST = "/pay/getPaymentInit";// 获取支付方式
	public static final String PAYBYALIPAY = "/pay/payByAlipay";// 提交支付宝支付
	public static final String DELETEMYGOODS = "/myGoods/delMyGoods";// 删除我的足迹
	public static final String GETRUSHBUYLIST = "/rob/rushingPurchase";// 获取抢购分类列表
	public static final String DOGOODSRETURN = "/refund/doGoodsReturn";// 申请退货
	public static final String INITGOODSRETURNDATA = "/refund/applyAfterSales";// 初始化退货申请数据
	public static final String RECEIPTCONFIRMATION = "/myInfo/receiptConfirmation";// 确认收货
	public static final String GETSPECIALGOODSLIST = "/specialgoods/getgoodslist";// 获取特卖分类列表
	public static final String MYGOODSLIST = "/myGoods/getMyGoods";// 获取我的足迹列表
	public static final String DELETEMYORDER = "/myInfo/deleteMyOrder";// 删除订单
	public static final String GETGROUPBUYLIST = "/group/getGroupBuyList";// 团购列表
	public static final String MYGROUPBUYLIST = "/group/getMyGroupBuyList";// 获取我的拼团记录
	public static final String RETURNGOODSLIST = "/refund/getGoodsReturnList";// 获取退货间数列表
	public static final String DELETEADDRESS = "/shippingAddress/deleteAddress";// 删除收货地址
	public static final String CHANGEPWD = "/change/password/updPassword";// 修改密码
	public static final String GETSCREENINFO = "/search/getScreenInfo";// 获取筛选条件
	public static final String INITGROUPBUYORDER = "/groupBuyOrder/InitGroupBuyOrder";// 根据商品唯一编号统计订单数
	public static final String SUBMITGROUPBUYORDERS = "/groupBuyOrder/submitGroupOrders";// 提交团购订单
	public static final String CANCELMYORDER = "/myInfo/cancelMyOrder";// 取消订单
	public static final String SAVEJUDGE = "/myInfo/saveGoodsJudgeInfo";// 提交评价

	// 设置应用是否强制更新：0 不更新 ；1：强制更新
	public static final String FORCEUPDATE_NOT = "0";
	/**
	 * Both flags are Strings, so they match only through String.equals against "0" or "1"; an int
	 * 1 will never equal FORCEUPDATE.
	 */
	public static final String FORCEUPDATE = "1";

	// 图片缓存文件名
	public static String IMAGE_TEMP_PAHT = "/SolteBex/temp_image/";

	// 图片大小
	public static int REVIEW_FIEL_WIDRH = 480;
	/**
	 * With the width above this gives a 480 by 300 size, a height-to-width ratio of 300 / 480 =
	 * 0.625; unlike most fields here, these two and the image path are not final, so any code can
	 * reassign them and every later reader sees the new value.
	 */
	public static int REVIEW_FIEL_HEIGHT = 300;

	/**
	 * Broadcast action names; sender and receiver must use the same string for a broadcast to
	 * arrive, and each string here is distinct, so no two actions collide.
	 */
	public static final String CARTRECEIVER = "com.soltebex.eshop.cartreceiver";// 添加广播键
	public static final String CARTCOUNTRECEIVER = "com.soltebex.eshop.cartcountreceiver";// 添加广播键
	public static final String LOGINRECEIVER = "com.soltebex.eshop.loginreceiver";// 添加广播键
	public static final String SELECTPRODUCTECEIVER = "com.soltebex.eshop.selectproductreceiver";// 选择商品跳转到侧边栏
	public static final String SELECTPRODUCTRESULTECEIVER = "com.soltebex.eshop.selectproductresultreceiver";// 选择目标商品详情跳转到侧边栏和原来商品详情
	public static final String ALLORDERDATARECEIVER = "com.soltebex.eshop.allorderdatareceiver";// 我的订单--全部接受刷新广播
	public static final String COMPLETEORDERDATARECEIVER = "com.soltebex.eshop.completeorderdatareceiver";// 我的订单--已付款/待付款接受刷新广播
	public static final String PAYMENTORDERDATARECEIVER = "com.soltebex.eshop.paymentorderdatareceiver";// 我的订单--可评论接受刷新广播
	public static final String RECEIVERORDERDATARECEIVER = "com.soltebex.eshop.receiverorderdatareceiver";// 我的订单--可评论接受刷新广播
	public static final String RETURNGOODSRECEIVER = "com.soltebex.eshop.returngoodsreceiver";// 我的订单--退货接受刷新广播

	/**
	 * Plain, non-final ints; both connected types are positive and "not open" is -1, so a check
	 * for a value above zero separates any open network from none.
	 */
	public static int NET_WIFI = 1;// WIFI
	public static int NET_MOBEL = 2;// MOBEL
	public static int NET_NOT_OPEN = -1;// NOT_OPEN

	/**
	 * Interface fields are implicitly public static final, so these three strings are constants
	 * grouped under the AddressData name.
	 */
	public interface AddressData {
		String LIST = "list";
		String BEAN = "bean";
		String BUNDLE = "bundle";
	}
}
