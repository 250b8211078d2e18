/**
 * The game's save slots, kept as records of the phone's record store of the same name.
 */
public final class RecordStore {
    private String name;

    public RecordStore(String name) {
        this.name = name;
    }

    /** Stores data as record id, adding empty records before it where the store is shorter. */
    public void write(int id, byte[] data) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns record id, or null when nothing is stored there. */
    public byte[] read(int id) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            byte[] data = null;
            if (id < store.getNextRecordID()) {
                data = store.getRecord(id);
            }
            store.closeRecordStore();
            if (data != null && data.length == 0) {
                return null;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
