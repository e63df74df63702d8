/*
 * Opens or creates a named record store and keeps a Vector of its record ids. The ids are loaded
 * at construction and updated on append and delete. Methods taking a record id work on the store
 * directly. indexOfId and idAt translate between ids and positions in the list. Store failures are
 * swallowed: a read gives null and a write gives false.
 */
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class RecordStoreAdapter {

    protected RecordStore store;
    protected Vector ids = new Vector();

    RecordStoreAdapter(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
            // If opening or enumerating throws, the constructor just returns. store stays null
            // when opening failed, and ids holds only as many ids as it reached.
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            while (re.hasNextElement()) ids.addElement(new Integer(re.nextRecordId()));
            re.destroy();
        } catch (Exception e) {
            return;
        }
    }

    void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }
    }

    int indexOfId(int i) {
        return ids.indexOf(new Integer(i));
    }

    int idAt(int i) {
        return ((Integer) ids.elementAt(i)).intValue();
    }

    int recordCount() {
        return ids.size();
    }

    byte[] readRecord(int i) {
        try {
            return store.getRecord(i);
        } catch (Exception e) {
            return null;
        }
    }

    boolean appendRecord(byte[] data) {
        try {
            ids.addElement(new Integer(store.addRecord(data, 0, data.length)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    boolean writeRecord(int i, byte[] data) {
        try {
            store.setRecord(i, data, 0, data.length);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    boolean deleteRecord(int i) {
        try {
            store.deleteRecord(i);
            // The id leaves the list only after the store deletion succeeds.
            ids.removeElementAt(indexOfId(i));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
