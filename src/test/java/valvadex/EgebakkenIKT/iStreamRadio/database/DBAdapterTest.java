/*
 * Tests DBAdapter against the database file at ImportDatabase.databasePath after launch(). Several
 * writes are checked through a second, raw SQLiteDatabase handle on the same file, so the checks
 * do not rest only on DBAdapter's own readers. Cursors passed to count are closed there, and the
 * objects returned by the insert, update and delete calls are closed at once.
 */
package valvadex.EgebakkenIKT.iStreamRadio.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import valvadex.EgebakkenIKT.iStreamRadio.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DBAdapterTest extends AppTest {

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void oneAdaptersCloseLeavesAnotherAdaptersQueriesWorking() {
        launch();
        DBAdapter lists = new DBAdapter(app).open();
        // A second adapter is opened and closed at once; the first must still answer its query,
        // returning the 3 stations of the current country.
        new DBAdapter(app).open().close();
        assertEquals(3, count(lists.getCurrentCountryStations()));
    }

    @Test
    public void theChallengeCityHoleDashboardAndDetailCallsStoreAndReturnRows() {
        launch();
        DBAdapter dba = new DBAdapter(app).open();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(ImportDatabase.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        dba.insertParticipants("m1", "photo.jpg", "t1").close();
        // updateMemberTee must replace the t1 stored for m1 with t2, which is then read back
        // through the raw handle.
        dba.updateMemberTee("m1", "t2").close();
        Cursor tee = raw.rawQuery("select tee_id from challenge_participants where member_id = ?", new String[]{"m1"});
        assertTrue(tee.moveToFirst());
        assertEquals("t2", tee.getString(0));
        // deleteChallengeMember takes no id and must leave the whole table empty.
        dba.deleteChallengeMember().close();
        assertEquals(0, count(raw.rawQuery("select * from challenge_participants", null)));

        raw.execSQL("insert into city (city, zip_code) values (?, ?)", new Object[]{"Oslo", "0150"});
        Cursor city = dba.getZipCodeFromCityName("Oslo");
        // The cursor is read without moveToFirst, so getZipCodeFromCityName must return it already
        // on its first row; the detail cursors below rely on the same.
        assertEquals("0150", city.getString(city.getColumnIndex("zip_code")));

        dba.insertHole("c1", "m1", "1", "r", "3", "4").close();
        dba.insertHole("c1", "m1", "2", "r", "5", "3").close();
        dba.insertHole("c2", "m1", "1", "r", "1", "5").close();
        // Of the three rows, getHole("c1", "2") must find one and getHole("c1") two, and after
        // deleteAddHole("c1") only the c2 row remains.
        assertEquals(1, count(dba.getHole("c1", "2")));
        assertEquals(2, count(dba.getHole("c1")));
        dba.deleteAddHole("c1").close();
        assertEquals(1, count(dba.getAllHole()));

        // The dashboard check methods return true while the id is absent and false once it is
        // stored, unlike the detail checks below, which go from false to true.
        assertTrue(dba.checkDashboardAllActivityExists("a1"));
        dba.insertDashboardAllActivity("a1", "1", "t", "now", "o", "on", "op", "ti", "tn", "tp", "c", "x").close();
        assertFalse(dba.checkDashboardAllActivityExists("a1"));
        assertEquals(1, count(dba.selectDashboardAllActivity()));
        dba.insertDashboardActivity("a2", "1", "t", "now", "o", "on", "op", "ti", "tn", "tp", "c", "x").close();
        assertFalse(dba.checkDashboardActivityExists("a2"));
        assertEquals(1, count(dba.selectDashboardActivity()));
        dba.insertDashboardAllNews("n1", "now", "News", "short", "2").close();
        assertFalse(dba.checkDashboardAllNewsExists("n1"));
        assertEquals(1, count(dba.selectDashboardAllNews()));
        dba.insertDashboardNews("n2", "now", "News", "short", "2").close();
        assertFalse(dba.checkDashboardNewsExists("n2"));
        assertEquals(1, count(dba.selectDashboardNews()));
        dba.insertDashboardDeal("d1", "now", "Deal", "short").close();
        assertFalse(dba.checkDashboardDealExists("d1"));
        assertEquals(1, count(dba.selectDashboardDeal()));

        assertFalse(dba.checkNewsExistsInDetail("n1"));
        dba.insertDashboardNewsDetail("n1", "c", "u", "m", "g", "Title", "p.jpg", "d", "f", "t", "1", "2", "18", "99").close();
        assertTrue(dba.checkNewsExistsInDetail("n1"));
        Cursor news = dba.selectNewsDetailById("n1");
        assertEquals("p.jpg", news.getString(news.getColumnIndex("photo")));
        assertFalse(dba.checkDealExistsInDetail("d1"));
        dba.insertDashboardDealDetail("d1", "c", "m", "g", "Deal", "10", "p.jpg", "d", "f", "t", "1", "2", "18", "99").close();
        assertTrue(dba.checkDealExistsInDetail("d1"));
        Cursor deal = dba.selectDealDetailById("d1");
        assertEquals("10", deal.getString(deal.getColumnIndex("price")));
    }
}
