package com.torverix.community.bean.community;

/**
*	商圈 - 发吧（轮播）bean
*/
public class ProductSlideBean {
}
