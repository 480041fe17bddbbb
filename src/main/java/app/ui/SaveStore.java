package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * SaveStore - 存档管理器
 * 
 * - 封装 J2ME RecordStore API
 * - 记录库名称固定为 "XiYou"
 * - 当前写入/读取的内容为空
 * 
 * RecordStore 记录ID从1开始, 因此槽位索引 index 对应记录ID index+1
 */
public class SaveStore {
    private static String recordStoreName;

    static {
        // Every method opens the same store by this name.
        SaveStore.recordStoreName = "XiYou";
    }

    /**
     * 新增一条空记录
     * 
     * 流程:
     * 1. openRecordStore(name, true) -- 不存在时创建
     * 2. 写入空的 DataOutputStream
     * 3. addRecord() 添加记录
     * 4. closeRecordStore()
     * 
     * 返回: 成功=true, 异常=false
     */
    public static boolean createRecord() {
        RecordStore rs = null;
        try {
            // true creates the store if it does not exist yet.
            rs = RecordStore.openRecordStore(SaveStore.recordStoreName, true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            // Nothing is written, so the record's data array has length 0.
            dos.close();
            final byte[] data = baos.toByteArray();
            // addRecord assigns the next ID. The first record in a new store gets ID 1, which is
            // slot 0.
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception closeError) { }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取指定槽位的记录
     * 
     * 参数:
     *   index - 存档槽位索引(0-based)
     * 
     * 流程:
     * 1. openRecordStore(name, false) -- 不存在时不创建
     * 2. getRecord(index+1) 获取数据
     * 3. 用 DataInputStream 打开并关闭
     * 4. closeRecordStore()
     * 
     * 返回: 成功=true, 异常=false
     */
    public static boolean readRecord(final int index) {
        RecordStore rs = null;
        try {
            // false means a missing store throws, and the method returns false.
            rs = RecordStore.openRecordStore(SaveStore.recordStoreName, false);
            DataInputStream dis = null;
            // Slot index 0 maps to record ID 1; an unknown ID throws and ends as false.
            final byte[] data = rs.getRecord(index + 1);
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            dis.close();
            rs.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception closeError) { }
            return false;
        }
    }

    /**
     * 覆盖指定槽位的记录
     * 
     * 参数:
     *   index - 存档槽位索引(0-based)
     * 
     * 流程:
     * 1. openRecordStore(name, true) -- 不存在时创建
     * 2. 写入空的 DataOutputStream
     * 3. setRecord(index+1, data, 0, data.length) 更新记录
     * 4. closeRecordStore()
     * 
     * 返回: 成功=true, 异常=false
     */
    public static boolean updateRecord(final int index) {
        RecordStore rs = null;
        try {
            // Creating the store here does not create the record. setRecord on an ID that
            // addRecord never produced throws, so createRecord must run first.
            rs = RecordStore.openRecordStore(SaveStore.recordStoreName, true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.close();
            final byte[] data = baos.toByteArray();
            // Replaces the whole record with the new array.
            rs.setRecord(index + 1, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception closeError) { }
            return false;
        }
    }
}
