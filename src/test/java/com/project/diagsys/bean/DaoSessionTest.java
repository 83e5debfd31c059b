/*
 * Robolectric tests of the DAO layer against a real SQLite file. Each test opens the database
 * through DaoMaster.OpenHelper and takes a session. It then checks that entities survive a write
 * and reload, and that BpResult's list converter round-trips, including null. session.clear()
 * between insert and load empties the identity scope, so load has to read from the database
 * instead of returning the cached object.
 */
package com.project.diagsys.bean;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.HashSet;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {
    private Database db;
    private DaoSession session;

    @Before
    public void open() {
        db = new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "dao-test.db").getWritableDb();
        session = new DaoMaster(db).newSession();
    }

    @Test
    public void storesAndLoadsBpResultAndUser() {
        // Every column gets its own value, so a swapped bind or read index shows in toString.
        BpResult r = new BpResult(null, 7L, 3L, "Ann", 2, 1700000000000L, 121, 81, 66, 36.5f,
                asList("120", "80"), "ana", "pd", "pa", "2024-01-02", 11, 12);
        // With a null id, insert returns the row id that SQLite assigned.
        long rid = session.getBpResultDao().insert(r);
        User u = new User(null, "bob", "pw", "138", "b@x", 1, 2, 3, 4, "Bob", "Here", 40, 1.75f,
                70.5f, "A", "none", "tok", "bb", "139", 5, 6);
        long uid = session.getUserDao().insert(u);
        session.clear();

        BpResult r2 = session.getBpResultDao().load(rid);
        User u2 = session.getUserDao().load(uid);
        // A different object proves the load came from the database, not from the cleared identity
        // scope.
        assertNotSame(r, r2);
        assertEquals(r.toString(), r2.toString());
        assertEquals(asList("120", "80"), r2.getPrimalBpData());
        assertNotSame(u, u2);
        assertEquals(u.toString(), u2.toString());
        session.clear();
        // Passes only if User's equals and hashCode treat two separately loaded copies of a row as
        // equal.
        assertTrue(new HashSet<>(asList(u2)).contains(session.getUserDao().load(uid)));
        assertEquals(asList("bb", "139", 5, 6),
                asList(u2.getUserNickname(), u2.getUserMemberPhone(), u2.getKeepworkId(), u2.getLoginmode()));
    }

    @Test
    public void primalBpDataConverterRoundTrip() {
        BpResult conv = new BpResult();
        // The trailing comma is part of the stored form. Reading "a,b," drops the empty piece
        // after it, giving two elements.
        assertEquals("a,b,", conv.convertToDatabaseValue(asList("a", "b")));
        assertEquals(asList("a", "b"), conv.convertToEntityProperty("a,b,"));
        assertNull(conv.convertToEntityProperty(null));

        // A null list after a non-null one on the same cached statement is stored as NULL.
        BpResultDao dao = session.getBpResultDao();
        dao.insert(new BpResult(null, 1L, null, null, 0, 0, 0, 0, 0, 0, asList("1"), null, null, null, null, 0, 0));
        long id = dao.insert(new BpResult(null, 1L, null, null, 0, 0, 0, 0, 0, 0, null, null, null, null, null, 0, 0));
        // Raw SQL bypasses the DAO and its converter to see the column exactly as stored.
        try (Cursor c = db.rawQuery("SELECT PRIMAL_BP_DATA FROM BP_RESULT WHERE _id=" + id, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.isNull(0));
        }
        session.clear();
        // A NULL column converts back to a null list, matching the direct check above.
        assertNull(dao.load(id).getPrimalBpData());
    }
}
