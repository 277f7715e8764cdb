/*
 * Declares the POST body parameter names for each server call as constants that
 * MyHttpParams.setParams pairs by position with the values a caller passes, so each array's order
 * fixes which value goes under which name. WithdrawFragment, for instance, passes a user id, an
 * amount and an account against WITHDRAWS, which yields uid, money and alipay fields. Several
 * arrays share the same names, such as the lid and uid pair used by the detail and collection
 * calls.
 */
package com.torverix.community.http;

/**
 * 访问接口参数名字
 *
 */
public interface MyHttpConfig {

    /**
     * This is a single name, not an array: setParams(File) uses it as the field for an uploaded
     * file, and the release and repair arrays also list image.
     */
    String INTERFACE_IMAGE="image";
    /**
     * Expects two values, telephone first and checknum second.
     */
    String [] INTERFACE_YZM={"telephone","checknum"};
    String []INTERFACE_EARN_MORE={"lid"};
    /**
     * Takes three names, so callers pass lid, uid and state in that order; if the trailing value
     * is omitted, state is simply left out of the body.
     */
    String []INTERFACE_EARN_DETAIL={"lid","uid","state"};
    /**
     * A paged list, with the page value passed second, after lid.
     */
    String [] INTERFACE_FINANCE_PRODUCT_LIST={"lid","page"};
    String [] INTERFACE_FINANCE_PRODUCT_DETAIL={"id"};

    /**
     * 登录
     */
    String [] LOGIN={"mobile", "password"};


    //注册参数
    String []REGISTER={"mobile", "password", "yqm", "passwords", "yzm"};
    
    //注册获取验证码参数
    String []REGISTER_GET_CODE={"mobile"};
    
    //重置密码参数
    String []RESET_PSD={"mobile", "password", "passwords", "yzm"};
    
    //修改密码参数
    String []CHANGE_PSD={"uid", "oldpassword", "password", "npassword"};
    
    //重置密码获取验证码参数
    String []RESET_PSD_GET_CODE={"mobile"};

    /**
     * 生活服务列表及查询
     */
    String []INTERFACE_CP_SURROUNDINGBUSINESSES={"page","jing","wei","typeid","mainid","orderid"};
    /**
     * 生活服务详情
     */
    String []INTERFACE_CP_SURROUNDINGBUSINESSES_DETAIL={"lid","uid"};
    /**
     * 收藏,取消收藏
     */
    String []INTERFACE_COLLECTION={"lid","uid"};
    /**
     * 休闲列表
     */
    String []INTERFACE_CP_HOMESERVERLIST={"lid","jing","wei","page","mainid","orderid"};

    /**
     * 修改头像
     */
    String []CHANGE_HEAD_IMG={"uid","image"};
    /**
     * 修改昵称
     */
    String []CHANGE_NICK_NAME={"uid","username"};
    /**
     * 意见反馈
     */
    String []FEEDBACK={"uid","content"};
    /**
     * 通用请求(仅用户id)
     */
    String []COMMON_REQUEST={"uid"};
    /**
     * 移除电子券或者收藏
     */
    String []REMOVE={"uid","lid"};
    /**
     * 检查更新接口
     */
    String []CHECK_UPDATE={"banbenhao"};
    /**
     * 定位接口
     */
    String []COMMUNITY_LOCATION={"jing","wei"};
    /**
     * 健身场馆列表接口
     */
    String []INTERFACE_BODYBUILDING={"page","jing","wei","mainid","orderid"};
    /**
     * 健身场馆详情页接口
     */
    String []INTERFACE_BODYBUILDING_DETAIL={"lid","uid"};
    /**
     * 公益详情接口
     */
    String []INTERFACE_MANEPUBLICWELFAREDETAIL={"id"};
    /**
     * 房屋出租列表接口
     */
    String []INTERFACE_HOUSINGRENTAL={"jing", "wei", "page", "typeid", "mainid", "orderid"};
    /**
     * 小区banner
     */
    String []COMMUNITY_BANNER={"ResidentialQuartersId"};
    /**
     * 通知接口
     */
    String []INTERFACE_NOTICE={"ResidentialQuartersId"};
    
    /**
     * 教育
     */
    String []INTERFACE_EDUCTION={"page","jing","wei","mainid","orderid"};
    /**
     * Uses the same names and order as the other detail calls, lid then uid.
     */
    String []INTERFACE_EDUCTION_DETAIL={"lid","uid"};
    /**
     * 住宅装修
     */
    String []INTERFACE_RENOVATION={"page","jing","wei","mainid","orderid"};

    /**
     * 物业服务
     */
    String []INTERFACE_PROPERTYSERVICE={"ResidentialQuartersId"};
    
    /**
     * 废旧品详情
     */
    String []INTERFACE_PROPERTYJUNK_DETAIL={"ResidentialQuartersId","id"};
    /**
     * 发布废旧品
     */
    String []INTERFACE_PROPERTYJUNK_RELEASE={"ResidentialQuartersId","title","mobile", "content","originalprice","transferprice","image",
    		"picurl","uid"};
    /**
     * 浏览废旧品
     */
    String []INTERFACE_JUNK_LOOK={"id"};
    /**
     * 物业报修
     */
    String []INTERFACE_PROPERTYREPAIR={"ResidentialQuartersId","username","mobile", "content","image"};
    /**
     * 周围风景
     */
    String []INTERFACE_NEARBYSCENIC={"page","classid"};

    /**
     * 提现
     */
    String []WITHDRAWS={"uid","money", "alipay"};
    
    /**
     * 搜索城市
     */
    String []SEARCH_CITY={"cityname"};
    
    /**
     * 生活服务搜索
     */
    String []SEARCH_ALL={"classid","cid","page","search"};

}
