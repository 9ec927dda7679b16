import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The high-score table, 20 rows at most by the depth reached, kept as one record of a record
 * store. killerKinds holds the killer's kind, -1 for a winner.
 */
public class Roster {

	public static final int MAX_ROWS = 20;

	public int entryCount;
	public String[] names = new String[MAX_ROWS];
	public byte[] killerKinds = new byte[MAX_ROWS];
	public int[] scores = new int[MAX_ROWS];
	public int[] golds = new int[MAX_ROWS];

	// reads the saved table; an empty store is an empty table
	public Roster() throws IOException {
		try {
			RecordStore store = RecordStore.openRecordStore("roster", true);
			try {
				if (store.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					entryCount = in.readInt();
					for (int i = 0; i < entryCount; i++) {
						names[i] = in.readUTF();
						killerKinds[i] = in.readByte();
						scores[i] = in.readInt();
						golds[i] = in.readInt();
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}

	// Puts the entry below those with a higher or equal score, saves the table and returns the
	// entry's index, MAX_ROWS when it is not among them.
	public int submit(String name, byte killerKind, int level, int gold) throws IOException {
		int index = entryCount;
		while (index > 0 && scores[index - 1] < level) {
			index--;
		}
		if (index >= MAX_ROWS) {
			return MAX_ROWS;
		}
		entryCount = Math.min(entryCount + 1, MAX_ROWS);
		for (int i = entryCount - 1; i > index; i--) {
			names[i] = names[i - 1];
			killerKinds[i] = killerKinds[i - 1];
			scores[i] = scores[i - 1];
			golds[i] = golds[i - 1];
		}
		names[index] = name;
		killerKinds[index] = killerKind;
		scores[index] = level;
		golds[index] = gold;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(entryCount);
		for (int i = 0; i < entryCount; i++) {
			out.writeUTF(names[i]);
			out.writeByte(killerKinds[i]);
			out.writeInt(scores[i]);
			out.writeInt(golds[i]);
		}
		byte[] data = bytes.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore("roster", true);
			try {
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
		return index;
	}
}
