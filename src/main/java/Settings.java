/**
 * The browser's own record store, kept with at least two records; record 2 holds the counter byte
 * that the proxy's state 5 lowers.
 */
class Settings extends RecordStoreAdapter {
    byte counter;

    Settings() {
        super("Browser");
        // Empty one-byte records are added until record 2 exists; a failed append ends the loop.
        while (recordCount() < 2) {
            if (!appendRecord(new byte[1])) break;
        }
        byte[] record = readRecord(2);
        if (record != null && record.length > 0) counter = record[0];
    }
}
