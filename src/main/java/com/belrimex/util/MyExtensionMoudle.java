package com.belrimex.util;

import io.rong.imkit.DefaultExtensionModule;

/**
 * 会话界面的扩展模块，替换默认模块注册
 */
public class MyExtensionMoudle extends DefaultExtensionModule {
}
