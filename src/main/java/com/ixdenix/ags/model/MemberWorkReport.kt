package com.ixdenix.ags.model

//"userId": 1518288650684833792,//用户Id
//"operUserName": "",//姓名
//"userHeadUrl": "",//头像
//"sprayArea": 0//面积（亩）
//}
data class MemberWorkReport(
    val userId:Long,
    val operUserName:String,
    val userHeadUrl:String,
    val sprayArea:Float,

)
