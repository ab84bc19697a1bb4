package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

// ReserveGoodInfo.activity；没有调用方读取其中的字段
public class ActivityInfo implements Serializable {
}
