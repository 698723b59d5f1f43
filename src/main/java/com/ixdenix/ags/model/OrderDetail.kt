package com.ixdenix.ags.model

//"orderId": 1513146348296310784,
//"orderName": "美国农工 午后下奶医嘱",
//"unitPrice": 10.0,
//"estimateArea": 1.0,
//"startTime": 1658936731449,
//"workDays": 1,
//"selectType": 2,
//"droneCount": 0,
//"taskId": 1475992871600164864,
//"speed": 49,
//"drugQuantity": 1,
//"isPair": false,
//"address": "",
//"longitude": 118.118800,
//"latitude": 24.537501,
//"alreadyOrder": true,
//"cropNameList": [
//"美国"
//],
//"workTypeNames": [
//"植保"
//],
//"wordConditionNameList": [
//"美国农工"
//],
//"contactUserList": [
//{
//"openUserId": "1",
//"openUserName": "xx",
//"openUserAccount": "1",
//"openUserPhone": "1",
//"openUserHeadUrl": "1"
//}
//],
//"taskDetail": {
//"actualSprayArea": 23.97,
//"startTime": 1601304682490,
//"endTime": null,
//"currentStatus": 3,
//"recordId": 1475992871600164864,
//"droneInfo": {
//"droneId": null,
//"name": "T40S",
//"code": "T40S201807020014",
//"image": "",
//"pilotName": "",
//"sn": "9NDDH24001210X"
//},
//"userTaskIds": [
//"1515444824139087872"
//]
//},
//"isCancel": true
data class OrderDetail(
    val orderId: Long,
    val orderName: String,
    val unitPrice: Float,
    val estimateArea: Float,
    val startTime: Long,
    val workDays: Int,
    val selectType: Int,
    val droneCount: Int,
    val taskId: Long,
    val speed: Int,
    val drugQuantity: Int,
    val isPair: Boolean,
    val address: String,
    val longitude: Double,
    val latitude: Double,
    val alreadyOrder: Boolean,
    val cropNameList: List<String>,
    val workTypeNames: List<String>,
    val wordConditionNameList: List<String>,
    val contactUserList: List<ContactUserInfo>,
    val taskDetail: TaskDetail,
    var isCancel: Boolean
)
