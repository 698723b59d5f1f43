package com.ixdenix.ags.model

import e.g.a.b.a_2

/**
 * Describe:筛选数据的实体
 *
 */
data class FilterOrdersInfo(
    var pos: a_2.b_2?,//坐标
    var regionCode: Int?,//区域位
    var orderType: Int,//订单类型
    var minPrice: Float?,//最小单价
    var maxPrice: Float?,//最大单价
    var minArea: Float?,//最小面积
    var maxArea: Float?,//最大面积
    var startTime: Long?,//开始时间
    var endTime: Long?,//结束时间
    var minDistance: Float?,//距离的最小
    var maxDistance: Float?//距离的最大
)
