package app.wheel;

/**
 * 滚轮选择监听器
 * <p>
 * 当滚轮数据项被选中时触发
 */
public interface OnItemSelectedListener {

    /**
     * 当滚轮数据项被选中时回调
     *
     * @param index 选中项的索引
     */
    void onItemSelected(int index);
}
