/*
 * Keeps the five best scores and the player record in record 1 of one record store. The
 * constructor reads them back and save writes them all. Both use the same layout, five ints then a
 * UTF string, so the two must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five best scores, best first, and the player's "name::email::country::" record, kept in one
 * record of the phone's record store.
 */
final class ScoreStore {
    private static final String NAME = "RapidActionScores";
    int[] topScores = new int[5];
    String playerRecord = "";

    ScoreStore() {
        try {
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            // An empty store leaves zero scores and an empty record. An error is printed and keeps
            // whatever was read before it.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < topScores.length; i++) {
                    topScores[i] = in.readInt();
                }
                playerRecord = in.readUTF();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < topScores.length; i++) {
                out.writeInt(topScores[i]);
            }
            out.writeUTF(playerRecord);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            // Record 1 is overwritten once it exists, so save adds a record only to an empty
            // store.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
