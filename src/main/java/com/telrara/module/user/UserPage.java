package com.telrara.module.user;

import com.telrara.module.AbsPage;

/**
 * 个人中心模块的目前页面
 */
public class UserPage extends AbsPage {

}
