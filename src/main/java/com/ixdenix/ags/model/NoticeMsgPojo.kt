package com.ixdenix.ags.model

//"publishTime": "", //发布时间
//"bulletinContent": "测试533", //公告内容
//"publishAccountName": "1001", //账号名称
//"isRead": true, //是否已读
//"bulletinId": 1496983842403201024, //公告ID
//"publishUserName": "", //用户名称
//"bulletinTitle": "标题01"
data class NoticeMsgPojo(
    val publishTime: String,
    val bulletinContent: String,
    val publishAccountName: String,
    val isRead: Boolean,
    val bulletinId:Long,
    val publishUserName:String,
    val bulletinTitle:String
)
