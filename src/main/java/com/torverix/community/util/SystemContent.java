/*
 * Holds shared constants and has no behaviour of its own. They cover string keys for passing
 * values, yes/no and error markers, numeric request and status codes, order-list filter strings
 * and response texts. Other code reads these fields directly, so changing a value changes every
 * sender and receiver that relies on it.
 */
package com.torverix.community.util;

public class SystemContent {
    /**
     * A dotted prefix that ends in a period, so a bare name can be appended to it directly.
     */
    public static final String pak = "com.hswykj.forklift.";

    /**
     * Key strings for a URL and for bundled lists, beans, strings and images; each value in this
     * group differs from the others, so no two of these keys collide.
     */
    public final static String URL = "url";
    public final static String BUNDLE_LIST = "bundleList";
    public final static String BUNDLE_BEAN = "bundleBean";
    public final static String BUNDLE_STRING = "bundleString";
    public final static String BUNDLE_IMAGES = "bundleImage";

    /**
     * In several user keys the stored text is shorter than the constant name, so search for the
     * value as well as the name when tracing where a key is read.
     */
    public final static String USER_ID = "uId";
    public final static String SH = "SH";
    public final static String SET_LIST = "setList";
    public final static String USER_NAME = "uName";
    public final static String USER_IMGURL = "uImgUrl";
    public final static String USER_SEX = "uSex";
    public final static String USER_INTEGRAL = "integral";
    public final static String INTENT_INTEGER = "intentInteger";

    public final static String ERROR = "";
    /**
     * INT_ERROR is negative, while every other int code in this class is zero or above, so it
     * never equals a real code.
     */
    public final static int INT_ERROR = -1;
    /**
     * YES and NO are the int form and IS_TRUE and IS_FALSE the string form of the same flag, with
     * zero meaning yes in both: YES is 0 and IS_TRUE is "0".
     */
    public final static int YES = 0;
    public final static int NO = 1;
    public final static String IS_TRUE = "0";
    public final static String IS_FALSE = "1";

    public final static String INTENT_URL = "intentUrl";
    /**
     * The stored key values follow a different naming than the constants; for example CASE_ID
     * holds "sort_id".
     */
    public final static String CASE_ID = "sort_id";
    public final static String CASE_NAME = "name";
    public final static String CASE_SORT_KEY = "sort_key";


    /*---------------遍历状态码数据---------------*/
    public final static int MAN = 1;            //男
    public final static int WOMAN = 0;          //女
    /**
     * VIP levels run from 1 to 5 in ascending rank, so a test such as level >= VIP_OTC_THREE
     * selects the intermediate agent tier and every tier above it.
     */
    public final static int VIP_OTC_ONE = 1;    //普通VIP
    public final static int VIP_OTC_TWO = 2;    //超级VIP
    public final static int VIP_OTC_THREE = 3;  //中级代理
    public final static int VIP_OTC_FOUR = 4;   //高级代理
    public final static int VIP_OTC_FIVE = 5;   //特级代理
    /**
     * Request codes run from 3 to 47 but are not all unique: the values 4, 14 and 15 are each
     * given to two constants, so a Java switch on these codes cannot list both members of a pair
     * as separate cases.
     */
    public final static int REG_VERIFICATION = 3;   //发送注册短信验证码
    public final static int REGISTER = 4;   //注册接口
    public final static int NEWS_DAY = 4;   //启用会员日
    public final static int BACK_VERIFICATION = 5;   //发送找回密码短信验证码
    public final static int BACK_PASSWORD = 6;  //找回密码接口
    public final static int LOGIN = 7;   //登录接口
    public final static int RECEIPT_ADDRESS_LIST = 8;   //会员中心,收货人地址列表
    public final static int GOODSTYPE = 9;   //首页商品类别列表
    public final static int GOODSLIST = 10;   //分类商品列表
    public final static int PERSONAL_INFO = 11;   //个人信息
    public final static int FORKLIFT_CONTENT = 12;   //工业车辆详情界面
    public final static int GOODSCONTENTHTML = 13;   //购物详情
    public final static int USER_USEREDIT = 14;   //个人资料--修改密码
    public final static int NEWS_SKILL = 14;   //新闻详情--技术
    public final static int USER_CONTENT = 15;   //个人资料--修改手机号
    public final static int NEWS_PARTS = 15;   //新闻详情,配件
    public final static int ADD_ADDRESS = 16;   //增加收货人地址
    public final static int DEL_ADDRESS = 17;   //删除收货人地址
    public final static int NEXTORDER = 18;   //商品订购
    public final static int TRANSACTION = 19;   //批发订购
    public final static int SELECT_ADDRESS = 20;   //选择收货地址
    public final static int UPDATE_ADDRESS = 21;   //修改收货地址
    public final static int COLLECT_ADD = 22;   //收藏夹_添加
    public final static int COLLECT_LIST = 23;   //收藏夹_列表
    public final static int COLLECT_DEL = 24;   //收藏夹_删除
    public final static int USER_ICON = 25;   //用户头像上传
    public final static int NEWS_LIST = 26;   //新闻列表
    public final static int SETTLEMENT = 27;   //订单结算_提交订单_UI
    public final static int SET_PAY = 28;   //订单结算_支付方式
    public final static int SET_PAY_TN = 29;   //订单结算_支付方式_提交TN码
    public final static int ORDER_ALL = 30;   //会员中心_订单列表_全部
    public final static int ORDER_LIST = 31;   //会员中心_订单列表_各类列表
    public final static int ORDER_PAYMENT = 32;   //会员中心_订单列表_付款
    public final static int ORDER_COMFIRM = 33;   //会员中心_订单列表_确认收货
    public final static int ORDER_GETGOODS = 34;   //会员中心_订单列表_已提货
    public final static int ORDER_DEL = 35;   //会员中心_订单删除
    public final static int SELECT_CASE = 36;   //询问送修_选择机型
    public final static int UPDATE_CASE = 37;   //会员中心_修改案例信息
    public final static int IMG_SHOW = 38;
    public final static int USER_UP_SEX = 39;   //会员中心_个人信息_修改性别
    public final static int USER_UP_NAME = 40;   //会员中心_个人信息_修改昵称
    public final static int USER_UP_IPCARD = 41; // 会员中心_个人信息_修改身份证号
    public final static int OTC_VIP_HOME = 42;   //会员中心_VIP认证_展现
    public final static int OTC_VIP_ADD = 43;   //会员中心_VIP认证_增加
    public final static int OTC_VIP_DEL = 44;   //会员中心_VIP认证_撤销
    public final static int OTC_VIP_SELECT = 45;   //会员中心_VIP认证_查询
    public final static int PURCHASE_RECORDS = 46;     //VIP会员认证_购买记录
    public final static int IMGCAROUSEL = 47;
    /**
     * String forms of the order-list states, used alongside the numeric ORDER_ codes; each value
     * here differs from the others.
     */
    public final static String ORDER_LIST_ALL = "";   //全部
    public final static String ORDER_LIST_PAYMENT = "payment";   //待付款
    public final static String ORDER_LIST_CONFIRM = "confirm";   //待确认
    public final static String ORDER_LIST_POSTGOODS = "postgoods";   //未提货
    public final static String ORDER_LIST_GETGOODS = "getgoods";        //已提货
    public final static String ORDER_LIST_DONE = "overorder";        //已完成
    public final static String RESPONSE_SUCCESS = "请求成功";
    public final static String RESPONSE_FAILURE = "请求失败";
    /**
     * Adapter and reload flags start at 200, above every request code, so they never equal one.
     */
    public final static int SETTLEMENT_ADAPTER = 200;   //约定订单结算有关的适配器FLAG
    public final static int FORKLIFT_ADAPTER = 201;   //约定工业车辆有关的适配器FLAG
    public final static int REPEAT = 202;   //重新加载
    /**
     * INDEX_IMG reuses 2, the same value as VIP_OTC_TWO, so these two groups cannot share one
     * switch.
     */
    public final static int INDEX_IMG = 2;

    /*---------------约定服务之间的传值FLAG---------------*/
    public final static String  WARN_REPEAT  = "warn_repeat";
    /*---------------VIP会员认证状态码数据---------------*/
    public final static int VIPOTC_CHECKBOX = 100;  //支付宝还是微信


    /*---------------个人详情自定义状态码数据---------------*/
    public final static int CHRONIC = 101;      //慢性疾病
    /**
     * Together with CHRONIC these take 101 to 103, continuing from VIPOTC_CHECKBOX at 100 and
     * lying between the request codes, which end at 47, and the flags that start at 200.
     */
    public final static int ALLERGIES = 102;    //食物过敏
    public final static int HEREDOPATHIA = 103; //遗传疾病
    /*---------------案例自定义状态码数据---------------*/
    public final static int POSITIONID = 104;       //箱体
    public final static int PRICE = 105;            //多少元
    public final static int SALES = 106;            //销售员
    public final static int DISCOUNTID = 107;       //优惠券


}
