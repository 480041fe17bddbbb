package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Keeps ints and int arrays in a record store, one value a record, at the record id the caller
 * gives.
 */
public class RecordStore2 {
    /** The int at record id, or def when the store or the record is missing. */
    public static int loadInt(String store, int def, int id) {
        try {
            return read(store, id).readInt();
        } catch (Exception e) {
            return def;
        }
    }

    /** The array at record id (length, then the elements), or def when missing. */
    public static int[] loadIntArray(String store, int[] def, int id) {
        try {
            DataInputStream in = read(store, id);
            int[] values = new int[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        } catch (Exception e) {
            return def;
        }
    }

    private static DataInputStream read(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
        } finally {
            rs.closeRecordStore();
        }
    }

    public static void saveInt(String store, int v, int id) {
        saveIntArray(store, new int[]{v}, id, false);
    }

    public static void saveIntArray(String store, int[] v, int id) {
        saveIntArray(store, v, id, true);
    }

    private static void saveIntArray(String store, int[] v, int id, boolean withLength) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (withLength) out.writeInt(v.length);
            for (int i = 0; i < v.length; i++) {
                out.writeInt(v[i]);
            }
            write(store, bytes.toByteArray(), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void write(String store, byte[] data, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Whether a record store of that name exists. */
    public static boolean contains(String store) {
        String[] names = RecordStore.listRecordStores();
        if (names == null) return false;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(store)) return true;
        }
        return false;
    }
}
