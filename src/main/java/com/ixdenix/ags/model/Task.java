/*
 * Holds task constants: three integer status codes and a set of string keys. The private
 * constructor limits instances to the shared INSTANCE.
 */
package com.ixdenix.ags.model;

/**
 * 任务信息
 */
public final class Task {

    public static final String TASKID = "TASKID";

    public static final Task INSTANCE = new Task();
    //空任务
    public static final int NULL = 3;
    //任务开始
    public static final int TASK_WORKINH = 2;
    //任务结束
    public static final int TASK_OFF = 1;
    //任务的状态
    public static final String TASKSTATUS = "TASKSTATUS";
    //任务选择的地块
    public static final String TASKBLOCKIDS = "TASKBLOCKIDS";
    //地理位置数据
    public static final String TASK_GEOGRAP = "task_geograp";
    //地理位置详情
    public static final String TASK_GEOP_DETAIL = "task_geop_detail";
    //任务名称
    public static final String TASK_NAME = "task_name";
    //地块对应的作物数据
    public static final String TASK_CROP_CROPIDS = "task_crop_cropIds";
    //作业类型
    public static final String TASK_WORK_TYPEIDS = "task_work_typeIds";
    //地块数
    public static final String TASK_BLOCK_NUM = "task_block_num";
    //估算面积
    public static final String TASK_ESTIMATED_AREA = "estimated_area";
    //订单详情
    public static final String TASK_ORDER_DETAIL = "order_task";
    //订单区域
    public static final String TASK_REGION = "task_region";
    //订单开始时间
    public static final String TASK_START_TIME = "task_start_time";

    private Task() {}
}
