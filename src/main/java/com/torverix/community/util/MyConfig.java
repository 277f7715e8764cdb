/*
 * Holds the community app's shared constants: numeric status and request codes, endpoint URLs made
 * by appending path names to one server base, and five parallel fifteen-entry arrays that describe
 * the community recommendation tiles. The two static arrays give each tile's title string resource
 * and the activity to open. The three instance arrays, reached through getIntance, hold each
 * tile's Chinese name, icon drawable and detail-page activity. Every array uses one index order,
 * so the index getCPIndex finds for a name selects the matching entry in each of the others.
 * IS_SWITCH starts false, and it and the two non-final static arrays can be reassigned by any
 * caller.
 */
package com.torverix.community.util;

import com.torverix.community.R;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPFinanceActivity;
import com.torverix.community.business.community.CPHomeServiceActivity;
import com.torverix.community.business.community.CPHousingRentalActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.community.CPMakeMoneyActivity;
import com.torverix.community.business.community.CPMakeMoneyDetailActivity;
import com.torverix.community.business.community.CPManePublicWelfareDetailActivity;
import com.torverix.community.business.community.CPNearbyScenicActivity;
import com.torverix.community.business.community.CPNoticeActivity;
import com.torverix.community.business.community.CPSurroundingBusinessesActivity;
import com.torverix.community.business.community.CurrencyActivity;

/**
 * Mixes static constants with per-instance lookup tables, so the name, icon and detail lookups
 * need an object, normally the one held by getIntance.
 */
public class MyConfig {

    /**
     * Four result states from -1 to 0, 1 and 2, kept apart from the request codes further down so
     * that a result value never equals a request code.
     */
    public static final int ERROR_DATA=-1;
    public static final int ERROR=0;
    public static final int SUCESS=1;
    public static final int FAIL=2;

    /**
     * Every JK_ URL built from this base is a compile-time constant, because it joins final String
     * literals. Java copies such constants into the classes that read them, so a change here only
     * reaches those classes after they are recompiled too.
     */
    private static final String BASEURL = "https://app-server.example/index.php/app/index/";
    /**
     * Public form of the server root, without the index.php/app/index/ path that BASEURL adds;
     * JK_IMAGE uses it to reach a different controller path.
     */
    public  static  final String BASE_PRIFIX_URL="https://app-server.example/";



    /**
     * Request codes that match the JK_ URL constants by name, such as CODE_EARN with JK_EARN.
     * Every value from here down to CODE_USER_CONTENT differs from the others, so any one of them
     * can pick a single case in a switch.
     */
    public final static int CODE_EARN=100;//赚钱
    public final static int CODE_EARN_MORE=101;//赚钱更多
    public final static int CODE_COMMUNITY_RECOMMEND=102;//社区推荐
    public final static int CODE_COMMUNITY_HOME_SLIDE=103;//自定义首页轮播
    public final static int CODE_FINANCE_TYPE_LIST=104;//理财类别
    public final static  int CODE_HOMESERVICE=105;//家政服务
    public final static int CODE_MY_COLLECTS=106;//我的收藏
    public final static int CODE_LOGIN=107;//登陆
    public final static int CODE_REGISTER=108;//注册
    public final static int CODE_REGISTER_GET_MSGCODE=109;//获取注册验证码
    public final static int CODE_RESET_PSD=110;//重置密码
    public final static int CODE_RESETPSD_GET_MSGCODE=111;//获取重置密码验证码
    public final static int CODE_CHANGE_PSD=112;//更改密码
    public final static int CODE_HOME_BANNER_SLIDE=113;//首页Banner顶部轮播
    public final static int CODE_HOME_FORRECOMMEND=114;//首页为你推荐
    public final static int CODE_HOME_BANNER_MIDDLE=115;//首页滚动文字
    public final static int CODE_HOME_LOCATION=116;//首页地理位置

    public final static int CODE_CHANGE_COMMUNITY=117;//切换社区
    public final static int CODE_SEARCH_CITY=118;//搜索城市
    public final static int CODE_SEARCH_BUSINESS=119;//搜索商家

    public final static int CODE_CP_SURROUNDINGBUSINESSES=201;//周边商户
    public final static int CODE_FINANCE_PRODUCT_LIST=202;//理财产品列表
    public final static int CODE_FINANCE_PRODUCT_DETAIL=203;//理财产品详情
    public final static int CODE_HOMESERVER_LIST=204;//家政服务列表
    public final static int CODE_MANEPUBLICWELFARE=205;//满e公益
    public final static int CODE_BODYBUILDING=206;//健身房列表
    public final static int CODE_EDUCTION=207;//教育服务列表
    public final static int CODE_RENOVATION=208;//装修装饰
    public final static int CODE_PET=209;//宠物
    public final static int CODE_HOUSERENT=210;//房屋租赁
    public final static int CODE_INSURANCE=211;//保险
    public final static int CODE_MANEPUBLICWELFAREDETAIL=212;//满e公益详情

    public final static int CODE_HOUSINGRENTAL=213;//房屋出租

    public final static int CODE_BUISNESSAREA=214;//商圈

    public final static int CODE_CP_SURROUNDINGBUSINESSES_DETAIL=215;//周边商户详情
    public final static int CODE_COLLECTION=216;//收藏
    public final static int CODE_ZAN=217;//赞
    public final static int CODE_HOUSERENT_TYPE=218;//二手房屋
    public final static int CODE_HOUSINGRENTAL_DETAIL=219;//房屋出租详情
    public final static int CODE_NOTICE=220;//物业通知
    public final static int CODE_BODYBUILDING_DETAIL=221;//健身房详情
    public final static int CODE_EDUCTION_DETAIL=222;//教育详情
    public final static int CODE_RENOVATION_DETAIL=223;//装修详情
    public final static int CODE_PET_DETAIL=224;//宠物详情
    public final static int CODE_HOUSERENT_DETAIL=225;//房屋租赁详情
    public final static int CODE_INSURANCE_DETAIL=226;//保险详情
    public final static int CODE_HOMESERVER_DETAIL=227;//家政服务详情
    public final static int CODE_PROPERTYSERVICE=228;//物业服务
    public final static int CODE_PROPERTYJUNK=229;//闲置物品
    public final static int CODE_PAY=230;//缴费
    public final static int CODE_PROPERTYJUNK_DETAIL=231;//闲置物品详情
    public final static int CODE_IMAGE=232;//上传图片
    public final static int CODE_PROPERTYJUNK_RELEASE=233;//闲置物品发布
    public final static int CODE_PROPERTYREPAIR_PUBLIC=234;//物业报修公共
    public final static int CODE_PROPERTYREPAIR_PERSONAL=235;//物业报修个人
    public final static int CODE_PROPERTYREPAIR_PHONE=236;//电话
    public final static int CODE_NEARBYSCENIC_TYPE=237;//周边景点分类
    public final static int CODE_NEARBYSCENIC=238;//周边景点列表
    public final static int CODE_NEARBYSCENIC_DETAIL=239;//周边景点详情
    public final static int CODE_JUNK_LOOK=240;//闲置物品浏览
    public final static int CODE_MAKEMONEY_DETAIL=241;//赚钱电话回拨
    public final static int CODE_MAKEMONEY_DETAIL_PHONE=242;//赚钱app电话拨打
    public final static int CODE_MAKEMONEY_DETAIL_COLLECTION=243;//赚钱收藏

    public final static int CODE_NOTICE_SLIDE=244;//物业通知轮播(公告轮播)
    public final static int CODE_SERVICE_SLIDE=245;//物业服务轮播
    /**
     * Stays unique even though it falls outside the 100 to 119 and 201 to 245 runs, so code that
     * groups requests by those runs would not include it.
     */
    public final static  int CODE_HOME_BANNER_MIDDLE_BOTTOM=1151;//中部轮播


    /**
     * Like 1151, these two values sit outside the numbered runs and are chosen case by case; keep
     * any new code clear of them.
     */
    public final static  int CODE_UNLOCK=2091;//开锁
    public final static  int CODE_UNLOCK_DETAIL=2241;//开锁详情

    //满e赚传
    public final static int CODE_CHANGE_HEADIMG=301;//更改个人头像
    public final static int CODE_CHANGE_NICK_NAME=302;//更改昵称
    public final static int CODE_FEEDBACK=303;//意见反馈
    public final static int CODE_VERSION_UPDATE=304;//版本更新
    public final static int CODE_CUSTOMER_SERVICE=305;//在线客服
    public final static int CODE_SIGNIN_DAIRLY=306;//每日签到
    public final static int CODE_MY_ACOUNT_CENTER=307;//我的账户中心
    public final static int CODE_TRADE_DETAILS=308;//交易明细
    public final static int CODE_WITHDRAWALS=309;//提现
    public final static int CODE_USER_CONTENT=310;//用户明细

    /**
     * Differs from every request code above, so it can be told apart when passed through the same
     * switch.
     */
    public final static int ERROR_INTENT=404;//意图错误


    /**
     * Standalone numeric flags that share no value with the request codes or the status codes.
     */
    public final static int  REFRESH=50;
    public final static int REQUEST_NEED_SESSIONID_TYPE = 2016;
    /**
     * 是否为切换城市模式
     */
    public static boolean IS_SWITCH = false;

    //URL

    public final static String JK_EARN = BASEURL + "makeMoney";//赚钱
    public final static String JK_EARN_MORE = BASEURL + "makeList";//赚钱更多
    public final static String JK_COMMUNITY_RECOMMEND = BASEURL + "MyCommunityIsRecommended";//社区推荐
    public final static String JK_COMMUNITY_HOME_SLIDE = BASEURL + "MyCommunityCarouselFigure";//自定义首页轮播
    public final static String JK_FINANCE_TYPE_LIST = BASEURL + "financialType";//理财类别
    public final static  String JK_HOMESERVICE=BASEURL+"housekeeping";//家政服务
    public final static String JK_MY_COLLECTS=BASEURL+"Mycollection";//我的收藏
    public final static String JK_LOGIN=BASEURL+"login";//登陆
    public final static String JK_REGISTER=BASEURL+"reginsert";//注册
    public final static String JK_REGISTER_GET_MSGCODE=BASEURL+"reginsertYzm";//获取注册验证码
    public final static String JK_RETRIEVE_PSD=BASEURL+"resetYzm";//获取重置密码验证码
    public final static String JK_GUIDE=BASEURL+"guide";//引导页
    public final static String JK_FORGET_PSD=BASEURL+"resetpass";//重置密码
    public final static String JK_CHANGE_PSD=BASEURL+"password";//更改密码
    public final static  String JK_HOME_BANNER_SLIDE_TOP=BASEURL+"indexBanner";//首页Banner顶部轮播
    public final static String JK_HOME_FORRECOMMEND=BASEURL+"indexRecommend";//首页为你推荐
    public final static String JK_HOME_BANNER_MIDDLE=BASEURL+"indexInBanner";//首页滚动文字
    public final static String JK_HOME_BANNER_MIDDLE_BOTTOM=BASEURL+"/bottomAdvertising";//首页底部广告
    public final static String JK_HOME_LOCATION=BASEURL+"indexLocation";//首页地理位置

    public final static String JK_SEARCH=BASEURL+"indexSearch";//搜索内容
    public final static String JK_SEARCH_CITY=BASEURL+"searchCity";//搜索城市

    public final static String JK_CHANGE_COMMUNITY=BASEURL+"Cellswitch";//切换社区

    public final static String JK_CP_SURROUNDINGBUSINESSES=BASEURL+"peripheryList";//周边商户列表
    public final static String JK_FINANCE_PRODUCT_LIST=BASEURL+"financialList";//理财产品列表
    public final static String JK_FINANCE_PRODUCT_DETAIL=BASEURL+"financialContet";//理财产品详情
    public final static String JK_HOMESERVER_LIST=BASEURL+"housekeepingList";//家政服务列表
    public final static String JK_MANEPUBLICWELFARE=BASEURL+"publicWelfareList";//满e公益列表
    public final static String JK_BODYBUILDING=BASEURL+"bodybuildingList";//健身房列表
    public final static String JK_EDUCTION=BASEURL+"educationAndTrainingList";//教育培训
    public final static String JK_RENOVATION=BASEURL+"RenovationList";//装修列表
    public final static String JK_PET=BASEURL+"petsList";//宠物列表
    public final static String JK_HOUSERENT=BASEURL+"houseList";  //房屋租赁列表
    public final static String JK_INSURANCE=BASEURL+"insurancelist";//保险列表
    public final static String JK_MANEPUBLICWELFAREDETAIL=BASEURL+"publicWelfareContent";//满e公益详情
    public final static String JK_HOUSINGRENTAL=BASEURL+"SecondHandHouseEr";//房屋出租列表
    public final static String JK_BUISNESSAREA=BASEURL+"area";//商圈
    public final static String BUISNESS_TAG=BASEURL+"peripheryType";//商圈标签


    public final static String JK_CP_SURROUNDINGBUSINESSES_DETAIL=BASEURL+"peripheryContent";//周边商户详情
    public final static String JK_COLLECTION=BASEURL+"peripheryCollection";//收藏
    public final static String JK_ZAN=BASEURL+"peripheryZan";//点赞
    public final static String JK_HOUSERENT_TYPE=BASEURL+"SecondHandHouseType";//二手房屋分类
    public final static String DELETECOLLECTION=BASEURL+"deleteCollection";//删除收藏
    public final static String JK_HOUSINGRENTAL_DETAIL=BASEURL+"SecondHandHouseContent";//房屋出租详情
    public final static String JK_NOTICE=BASEURL+"PropertyNotice";//物业通知
    public final static String JK_BODYBUILDING_DETAIL=BASEURL+"BodybuildingContent";//健身房详情
    public final static String JK_EDUCTION_DETAIL=BASEURL+"educationAndTrainingContent";//教育详情
    public final static String JK_RENOVATION_DETAIL=BASEURL+"RenovationContent";//装修详情
    public final static String JK_PET_DETAIL=BASEURL+"petsContent";//宠物详情
    public final static String JK_HOUSERENT_DETAIL=BASEURL+"HouseContent";//房屋租赁详情
    public final static String JK_INSURANCE_DETAIL=BASEURL+"InsuranceContent";//保险详情
    public final static String JK_HOMESERVER_DETAIL=BASEURL+"housekeepingContent";//家政服务详情

    public final static String JK_PROPERTYSERVICE=BASEURL+"PropertyServices";//物业服务
    public final static String JK_PROPERTYJUNK=BASEURL+"VintageList";//闲置物品
    public final static String JK_PAY=BASEURL+"LivingPayment";//缴费
    public final static String JK_PROPERTYJUNK_DETAIL=BASEURL+"VintageContent";//闲置物品详情
    /**
     * Unlike the other endpoints, this one is built from BASE_PRIFIX_URL with its own
     * Common/uploadJson path, so it does not change when BASEURL's path changes.
     */
    public final static String JK_IMAGE=BASE_PRIFIX_URL+"index.php/app/Common/uploadJson";//上传图片
    public final static String JK_PROPERTYJUNK_RELEASE=BASEURL+"VintageReleaseUpload";//上传闲置物品
    public final static String JK_PROPERTYREPAIR_PUBLIC=BASEURL+"PublicRepairSingleUpload";//上传报修
    public final static String JK_PROPERTYREPAIR_PERSONAL=BASEURL+"individualRepair";//上传报修
    public final static String JK_PROPERTYREPAIR_PHONE=BASEURL+"TelephoneRepairProperty";//电话
    public final static String JK_NEARBYSCENIC_TYPE=BASEURL+"SurroundingTourismType";//周边景点分类
    public final static String JK_NEARBYSCENIC=BASEURL+"SurroundingTourism";//周边景点
    public final static String JK_NEARBYSCENIC_DETAIL=BASEURL+"SurroundingTourismContent";//周边景点详情

    public final static String JK_JUNK_LOOK=BASEURL+"BrowseVolume";//闲置物品浏览量
    public final static String JK_MAKEMONEY_DETAIL=BASEURL+"PhoneCallTask";//赚钱电话回拨传递ID
    public final static String JK_MAKEMONEY_DETAIL_PHONE=BASEURL+"makemobile";//电话拨打
    public final static String JK_MAKEMONEY_DETAIL_COLLECTION=BASEURL+"makeLikeCollection";//赚钱收藏
    public final static String JK_NOTICE_SLIDE=BASEURL+"PropertynoticeBanner";//物业通知轮播
    public final static String JK_SERVICE_SLIDE=BASEURL+"PropertyServicesBanner";//物业服务轮播
    public final static String JK_UNLOCK=BASEURL+"unlockingList";//开锁
    public final static String JK_UNLOCK_DETAIL=BASEURL+"unlockingContent";//开锁详情

    //满e赚传
    public final static String JK_CHANGE_HEADIMG=BASEURL+"changeavatar";//更改头像
    /**
     * Account endpoints also hang off BASEURL, so they move with the same base as the community
     * endpoints above.
     */
    public final static String JK_CHANGE_NICK_NAME=BASEURL+"changeuser";//更改昵称
    public final static String JK_FEEDBACK=BASEURL+"feedback";//意见反馈
    public final static String JK_VERSION_UPDATE=BASEURL+"banben";//版本更新
    public final static String JK_CUSTOMER_SERVICE=BASEURL+"CustomerService";//在线客服
    public final static  String JK_SIGNIN_DAIRLY=BASEURL+"signin";//每日签到
    public final static String JK_TRADE_DETAILS=BASEURL+"transactionDetails";//交易明细
    public final static String JK_WITHDRAWALS=BASEURL+"withdrawals";//提现
    public final static String JK_USER_CONTENT=BASEURL+"userContent";//用户明细
    public final static String JK_ACCOUNT_CENTER=BASEURL+"accountCenter";//账户中心
    public final static String JK_INVITECODE=BASEURL+"inviteCode";//邀请码
    /**
     * Both search URLs are written out in full instead of being built from BASEURL, so a change to
     * the host must also be made here. Each ends in a slash after its last path segment.
     */
    public final  static  String INDEXSEARCH="http://app-server.example/index.php/app/index/indexSearch/classid/5/";
    public final  static  String INDEXSEARCH_ZHUANQIAN="http://app-server.example/index.php/app/index/indexSearch/cid/";
    //产品介绍
    public final static String BASE_PRODUCT_INTRO_URL=BASEURL+"productIntroduction";
    //积分规则
    public final static String BASE_INTEGRAL_RULE_URL=BASEURL+"IntegralRule";
    //关于我们
    public final static String BASE_ABOUT_US_URL=BASEURL+"about";
    //线下
    public final static String BASE_OFF_NUM_URL=BASEURL+"OffLineNumber";


    /**
     * Holds the shared instance once getIntance has built it; it is null until then.
     */
    private static MyConfig myConfig;

    public static MyConfig getIntance(){
        // Builds the object lazily on the first call, and later calls return that same object. The
        // constructor stays public, so a separate instance made with new gets its own copy of the
        // instance arrays.
        if (myConfig==null){
            myConfig=new MyConfig();
        }
        return myConfig;
    }


    /**
     * Title resources in tile order; index i here must describe the same tile as index i in the
     * class, name, icon and detail arrays.
     */
    public static int[] CommunityReommendTitleID =
            new int[] { R.string.cp_title_insurance, R.string.cp_title_pet, R.string.cp_title_houserent, R.string.cp_title_unlock,
                    R.string.cp_title_notice, R.string.cp_title_renovation, R.string.cp_title_surroundingbusinesses, R.string.cp_title_makemoney,
                    R.string.cp_title_finance, R.string.cp_title_homeservices, R.string.cp_title_manepublicwelfare, R.string.cp_title_housingrental,
                    R.string.cp_title_nearbyscenic,R.string.cp_title_bodybuilding,R.string.cp_title_education };

    /**
     * Activity for each tile, by the same index as the titles. Eight tiles (0 to 3, 5, 10, 13 and
     * 14) share CurrencyActivity, while the other seven each have their own activity.
     */
    public static Class[] CommunityReommmendClass={
            CurrencyActivity.class, CurrencyActivity.class, CurrencyActivity.class, CurrencyActivity.class,
            CPNoticeActivity.class, CurrencyActivity.class, CPSurroundingBusinessesActivity.class, CPMakeMoneyActivity.class,
            CPFinanceActivity.class, CPHomeServiceActivity.class, CurrencyActivity.class, CPHousingRentalActivity.class,
            CPNearbyScenicActivity.class, CurrencyActivity.class, CurrencyActivity.class };


    /**
     * Display names that getCommunityRecommendIcon and getCPIndex search by exact equals. Changing
     * a name here changes which titles match, and reordering the names breaks the link to the icon
     * and detail entries at the same index.
     */
    private String[] CommunityReommendName={
            "保险","宠物","房屋出租","开锁","物业通知",
            "装修","周边商户","赚钱"
            ,"理财","家政服务","满e公益","房屋租售","周边旅游",
            "健身","教育与培训"
    };

    /**
     * Detail activity per tile index. Index 4, the 物业通知 tile, holds null, so callers of
     * getCPDetailClass must handle a null result.
     */
    private Class[] ReommendForMe={
            CPDeatilActivity.class,CPDeatilActivity.class,CPDeatilActivity.class,CPDeatilActivity.class
            ,null,CPDeatilActivity.class,CPDeatilActivity.class,CPMakeMoneyDetailActivity.class
            ,CPDeatilActivity.class,CPDeatilActivity.class,CPManePublicWelfareDetailActivity.class,CPHousingRentalDetailActivity.class
            ,CPDeatilActivity.class,CPDeatilActivity.class,CPDeatilActivity.class
    };

    /**
     * 根据标签下标返回详情页类
     */
    public Class getCPDetailClass(int key){
        // Reads the array without checks. A key outside 0 to 14, including the -1 that getCPIndex
        // returns for an unknown name, throws ArrayIndexOutOfBoundsException. For example,
        // getCPIndex("物业通知") gives 4, and passing 4 here returns null.
        return ReommendForMe[key];
    }


    /**
     * Icon drawables in tile order; filled only by the constructor, so this array exists on
     * instances and is not shared statically.
     */
    private int[] CommunityReommendID;

    public MyConfig(){
        // Must keep fifteen entries in the same order as the name array; getCommunityRecommendIcon
        // falls back to 0 for any matched name whose index is past the end of this array.
        CommunityReommendID=new int[]{
                R.drawable.insurance_icon,R.drawable.pet_icon,R.drawable.house_rent_icon,R.drawable.unlock_blue_icon,R.drawable.property_notice_icon
                ,R.drawable.decorating_icon,R.drawable.merchants_cion,R.drawable.make_money_icon,R.drawable.money_manage_icon,
                R.drawable.home_service_icon,R.drawable.benefit_icon,R.drawable.rent_sale_icon,R.drawable.travel_icon
                ,R.drawable.body_build_icon,R.drawable.education_icon
        };
    }


    /**
     * 根据标签名称返回响应图片
     */
    public  int getCommunityRecommendIcon(String title){
        // Zero is the result when no name matches, so a caller gets 0 rather than a drawable id
        // for unknown titles.
        int id=0;
        for (int i=0;i<CommunityReommendName.length;i++){
            // The comparison is made on the stored name, so a null title simply never matches and
            // the method returns 0 instead of throwing.
            if (CommunityReommendName[i].equals(title)){
                // Guards against this array being shorter than the name list: a match at such an
                // index leaves id at 0 but still stops the search. For example, "宠物" matches at i
                // = 1 and returns pet_icon.
                if(i<CommunityReommendID.length)
                id=CommunityReommendID[i];
                // Stops at the first match; if a name is ever listed twice, the later copy is
                // never reached.
                break;
            }
        }
        return id;
    }

    /**
     * 根据标签名称返回 首页筛选标签代码,找不到时返回-1
     */
    public int getCPIndex(String key){
        // Stays -1 when no name equals key, which includes a null key. A found index, such as 6
        // for "周边商户", can be used in every tile array.
        int index=-1;
        for (int i=0;i<CommunityReommendName.length;i++){
            if (CommunityReommendName[i].equals(key)){
                // Takes the first matching position only; names are expected to be distinct, or
                // later duplicates are never reached.
                index=i;
                break;
            }
        }
        return index;
    }


    /**
     * 商圈标签
     */
    public static final String[] buisnesstagshow={
            "餐饮","茶室","超市","爱车服务"};

    /**
     * Two four-entry tag lists of business-area labels that no shown method reads. Because the
     * arrays are final but their elements are not, the labels can still be replaced at run time.
     */
    public static final String[] buisnesstaghide={
            "洗衣店","美容美发","教育培训","咖啡馆"
    };



}
