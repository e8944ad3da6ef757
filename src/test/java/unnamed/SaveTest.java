/*
 * Uses the record store mlf10001, which Host.start leaves with four records and record 2 empty.
 * GameScreen.saveRecord and loadRecord are checked both directly and through scripts. Each
 * register takes four bytes in a record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store holds four records; scripts save registers to one and load them back. */
public class SaveTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    private static RecordStore store() throws Exception {
        return RecordStore.openRecordStore("mlf10001", false);
    }

    @Test
    public void registersAreSavedToARecordAndLoadedBack() throws Exception {
        RecordStore store = store();
        assertEquals(4, store.getNumRecords());
        assertEquals(0, store.getRecordSize(2));
        store.closeRecordStore();

        GameScreen.registers[10] = 7;
        GameScreen.registers[12] = -3;
        Host.load("save", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 55, 1, 2, 10, 3),
                Host.ins(1, new int[] {2, 0}, 34),
                Host.ins(1, new int[] {2, 1}, 55, 2, 2, 10, 3)});
        GameScreen.updateScripts();
        // The unconditional line between save and load clears the registers, as ScriptTest shows
        // for register 99, so register 10 reads 0 until the next frame loads it back.
        assertEquals(0, GameScreen.registers[10]);
        store = store();
        // Three registers, 10 to 12, make 3 × 4 = 12 bytes.
        assertEquals(12, store.getRecordSize(2));
        store.closeRecordStore();
        GameScreen.updateScripts();
        assertEquals(7, GameScreen.registers[10]);
        assertEquals(-3, GameScreen.registers[12]);
    }

    @Test
    public void emptyAndShortRecordsLeaveTheRestOfTheRegisters() throws Exception {
        GameScreen.registers[20] = 5;
        // Record 3 is empty, so the load leaves register 20 at 5.
        GameScreen.loadRecord(3, 20, 2);
        assertEquals(5, GameScreen.registers[20]);

        GameScreen.registers[30] = 9;
        GameScreen.saveRecord(4, 30, 1);
        GameScreen.registers[30] = 0;
        GameScreen.registers[31] = 4;
        // Record 4 holds one register, so a two-register load fills only register 30 and leaves
        // register 31 at 4.
        GameScreen.loadRecord(4, 30, 2);
        assertEquals(9, GameScreen.registers[30]);
        assertEquals(4, GameScreen.registers[31]);
    }
}
