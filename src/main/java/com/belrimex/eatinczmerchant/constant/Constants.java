package com.belrimex.eatinczmerchant.constant;

public interface Constants {

    String CHANNEL_NO = "0";//渠道号
    String CLIENT_TYPE = "1"; //客户端类型
    String PRODUCT_TYPE = "1";//产品类型

    int HTTP_TYPE = 1;//视频图片上传
    int STREAM_TYPE_HIGH = 1;//高清流
    int STREAM_TYPE_NORMAL = 2;//普清流
}
