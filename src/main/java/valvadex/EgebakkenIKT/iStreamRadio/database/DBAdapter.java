/*
 * Stores radio countries and stations in a SQLite file named radioapp.sql, along with separate
 * tables for challenge participants, holes and dashboard activity, news and deal feeds. A caller
 * builds a DBAdapter with a Context, calls open() to get the writable connection, runs queries and
 * then calls close(). Station navigation goes from the country name given by CountryManager to its
 * id, then to that country's stations sorted by name, which are addressed by their position in
 * that order. The replace methods rebuild the countries and stations tables from JSON arrays and
 * report percentage progress through a callback. Every statement, writes included, goes through
 * rawQuery, and most methods return a cursor already moved to its first row, which the caller must
 * close.
 */
package valvadex.EgebakkenIKT.iStreamRadio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import valvadex.EgebakkenIKT.iStreamRadio.StationDetails;
import valvadex.EgebakkenIKT.iStreamRadio.util.CountryManager;
import valvadex.EgebakkenIKT.iStreamRadio.util.ParameterizedRunnable;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {
    /**
     * Passed to SQLiteOpenHelper as the schema version; because onUpgrade is empty, raising it
     * records the new version but changes no tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "radioapp.sql";
    private final Context context;
    /**
     * Created once in the constructor; open() and close() both go through it, so an adapter can be
     * opened again after close().
     */
    private DatabaseHelper DBHelper;
    /**
     * Each DBAdapter queries the connection its own open() gave, so one adapter's close() fails no
     * query of another's running on another thread. Queries fail until open() has been called.
     */
    private SQLiteDatabase db;

    public DBAdapter (Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Only opens the radioapp.sql file; it defines no tables, so the countries, stations and other
     * tables must already be present in that file.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        /**
         * Does nothing: a database file that SQLite has to create from scratch stays empty, and
         * every query in DBAdapter then fails on a missing table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {}

        /**
         * Left empty, so a version change never alters the schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    }

    // Bound values keep their plain text form, so null is stored as "null"
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Returns this so a caller can chain the call, for example new DBAdapter(ctx).open(), and must
     * be called before any query method.
     */
    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database opened through the helper, so cursors returned earlier should be
     * finished with before this is called.
     */
    public void close() {
        DBHelper.close();
    }

    /**
     * Returns -1 when the name from CountryManager has no row in countries, and the station
     * queries below then pass that -1 on.
     */
    public int getCurrentCountryId() {
        String currentCountry = CountryManager.getCurrentCountry(context);
        return getCountryId(currentCountry);
    }

    /**
     * The cursor is returned even when the table is empty; in that case moveToFirst leaves it with
     * no current row.
     */
    public Cursor getAllCountries() throws SQLException {
        String sqlQuery = "select * from countries order by id";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * With countryId 0 or below, the filter and the ordering are both left out, so the query
     * returns every station; replaceStations relies on this by passing -1.
     */
    public Cursor getCountryStations(int countryId) throws SQLException {
        String sqlQuery = "select * from stations";
        // Locale.US keeps %d in ASCII digits whatever the device locale is, so the id always forms
        // valid SQL.
        if (countryId > 0) sqlQuery = String.format(Locale.US, "%s where country_id = %d order by name", sqlQuery, countryId);
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Station positions used by the index methods come from this name-ordered result, so they
     * shift whenever a station is added, removed or renamed in the current country.
     */
    public Cursor getCurrentCountryStations() throws SQLException {
        return getCountryStations(this.getCurrentCountryId());
    }

    /**
     * Favourites are stations whose status column is 1, across all countries, sorted by name.
     */
    public Cursor getAllFavStations() throws SQLException {
        String sqlQuery = "select * from stations where status = 1 order by name";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Counts only rows whose country_id equals the current id, so when the current country is
     * unknown (-1) the count is that of stations stored with country_id -1.
     */
    public int getCurrentCountryStationsCount() throws SQLException {
        int currentCountryId = this.getCurrentCountryId();
        String sqlQuery = String.format(Locale.US, "select count(*) from stations where country_id = %d", currentCountryId);
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        int result = 0;
        if (mCursor != null) {
            mCursor.moveToFirst();
            // count(*) always yields exactly one row, so column 0 can be read without checking the
            // row count.
            result = mCursor.getInt(0);
            mCursor.close();
        }
        return result;
    }

    /**
     * Steps one position forward or back through the current country's stations and wraps around
     * at both ends. With no stations, the index is returned unchanged.
     */
    public int getCurrentCountryNeighboringStationIndex(int currentStationIndex, boolean forward) {
        int result = currentStationIndex, countryStationsCount = this.getCurrentCountryStationsCount();
        if (countryStationsCount > 0) {
            result = forward ? currentStationIndex + 1 :currentStationIndex - 1;
            // Adding the count before the second modulo turns a negative remainder into a valid
            // index: with 5 stations, stepping back from 0 gives -1, then -1 % 5 = -1, -1 + 5 = 4
            // and 4 % 5 = 4; stepping forward from 4 gives 5 % 5 = 0.
            result = ((result % countryStationsCount) + countryStationsCount) % countryStationsCount;
        }
        return result;
    }

    /**
     * Returns the station at a zero-based position in the name-ordered list of the current
     * country, or null when the index is negative or past the end.
     */
    public StationDetails getCurrentCountryStationByIndex(int stationIndex) throws SQLException {
        StationDetails stationDetails = null;
        Cursor cursor = this.getCurrentCountryStations();
        // getCount is checked first because a do-while loop would otherwise read a row from an
        // empty cursor.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int i = 0;
            do {
                // Passes the first six columns to StationDetails by position, so it depends on the
                // column order of the stations table; the loop stops as soon as the match has been
                // built.
                if (i == stationIndex) stationDetails = new StationDetails(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5));
                i++;
            } while (cursor.moveToNext() && stationDetails == null);
        }
        cursor.close();
        return stationDetails;
    }

    /**
     * Returns the id of the first country whose name matches exactly, or -1 when none does.
     */
    public int getCountryId(String countryName) throws SQLException {
        int countryId = -1;
        String sqlQuery = "select id from countries where name=?";
        // Only the SQL text with its ? placeholder is logged, not the country name bound to it.
        Log.e("","sqlQuery : "+sqlQuery);
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(countryName));
        if (mCursor != null) {
            if(mCursor.getCount()>0) {
                mCursor.moveToFirst();
                countryId = mCursor.getInt(0);
            }
            mCursor.close();
        }
        return countryId;
    }

    /**
     * Returns null when no country has this id.
     */
    public String getCountryName(int countryId) throws SQLException {
        String countryName = null;
        // The integer is placed inside quotes in the SQL text, so the id is compared as a quoted
        // literal and not as a bound parameter.
        String sqlQuery = "select name from countries where id='"+countryId+"'";
        Log.e("","sqlQuery : "+sqlQuery);
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            if(mCursor.getCount()>0) {
                mCursor.moveToFirst();
                countryName = mCursor.getString(0);
            }
            mCursor.close();
        }
        return countryName;
    }

    /**
     * Sets the favourite flag (status) of the station at this position in the current country's
     * name-ordered list, using that station's own id.
     */
    public void updateCurrentCountryStationStatus(int stationIndex, boolean status) throws SQLException {
        StationDetails stationDetails = this.getCurrentCountryStationByIndex(stationIndex);
        // Writes the status as the quoted literal '1' or '0'.
        String sqlQuery = String.format(Locale.US, "update stations set status = '%s' where id = %d", status ? "1" : "0", stationDetails.getId());
        // rawQuery does not run the statement until the cursor is first filled, so the moveToFirst
        // below is the step that performs the update.
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            mCursor.close();
        }
    }

    /**
     * Empties countries and then inserts one row per JSON object, taking its "id" and "name"
     * fields. An empty array leaves the table empty and never calls the callback.
     */
    public void replaceCountries(JSONArray countriesJSONArray, ParameterizedRunnable<Integer> progressRunnable) throws SQLException, JSONException {
        String sqlQuery = "delete from countries";
        // As with every write in this class, moveToFirst is what executes the delete; closing the
        // cursor without moving it would skip the statement.
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            mCursor.close();
        }
        JSONObject countryObject;
        int n = countriesJSONArray.length();
        for (int i = 0; i < n; i++) {
            countryObject = countriesJSONArray.getJSONObject(i);
            // The id goes into the SQL as a formatted integer, while the name is bound through
            // bindArgs, so quotes in a name cannot break the statement.
            sqlQuery = String.format(Locale.US, "insert into countries (id, name) values (%d, ?)", countryObject.getInt("id"));
            mCursor = db.rawQuery(sqlQuery, bindArgs(countryObject.getString("name")));
            if (mCursor != null) {
                mCursor.moveToFirst();
                mCursor.close();
            }
            if (progressRunnable != null) {
                // Integer division gives the share done before row i: with n = 4 the calls report
                // 0, 25, 50 and 75, and no call reports 100. Because i < n, the divisor is never
                // zero.
                progressRunnable.run(100 * i / n);
            }
        }
    }

    /**
     * Rebuilds the downloaded stations while keeping each one's favourite status, and leaves rows
     * with is_local = 1 untouched. An exception part way through leaves the table partly rebuilt,
     * because no transaction is used.
     */
    public void replaceStations(JSONArray stationsJSONArray, ParameterizedRunnable<Integer> progressRunnable) throws SQLException, JSONException {
        String sqlQuery;
        JSONObject stationObject;
        // Holds the status of every existing station, local ones included, keyed by id, so it has
        // to be filled before the delete below removes them.
        HashMap<Integer, Integer> stationsStatusById = new HashMap<>();
        Cursor cursor = this.getCountryStations(-1);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Column 0 is read as the id and column 4 as the status, matching the column order
                // used by the insert in this method.
                stationsStatusById.put(cursor.getInt(0), cursor.getInt(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Only downloaded rows are removed, so stations added through addLocalStation survive a
        // refresh.
        sqlQuery = "delete from stations where is_local = 0";
        cursor = db.rawQuery(sqlQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
        int n = stationsJSONArray.length();
        for (int i = 0; i < n; i++) {
            stationObject = stationsJSONArray.getJSONObject(i);
            // A station id seen before keeps its old status; a new id starts at 0. For example, if
            // station 42 had status 1 before the refresh, it is inserted again with status 1.
            int id = stationObject.getInt("id"), status = stationsStatusById.containsKey(id) ? stationsStatusById.get(id) : 0;
            // Every inserted row is marked is_local = 0, so the next refresh deletes it and
            // replaces it in the same way.
            sqlQuery = String.format(Locale.US, "insert into stations (id, name, url, country_id, status, is_local) values (%d, ?, ?, %d, %d, 0)", id, stationObject.getInt("country_id"), status);
            cursor = db.rawQuery(sqlQuery, bindArgs(stationObject.getString("name"), stationObject.getString("url")));
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
            if (progressRunnable != null) {
                progressRunnable.run(100 * i / n);
            }
        }
    }

    /**
     * Inserts a user-defined station as local with status 0, giving it an id one above the larger
     * of the current maximum id and 100000.
     */
    public void addLocalStation(StationDetails localStationDetails) {
        String sqlQuery = "select max(id) from stations";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        int maxId = 100000;
        if (mCursor != null) {
            mCursor.moveToFirst();
            // The 100000 starting value only remains when rawQuery returns no cursor; otherwise it
            // is overwritten by the max(id) result.
            maxId = mCursor.getInt(0);
            mCursor.close();
        }
        // local stations get ids above this offset
        if (maxId < 100000) {
            maxId = 100000;
        }
        // With a current highest id of 523, the new id is 100001; with 100007, it is 100008.
        sqlQuery = String.format(Locale.US, "insert into stations (id, name, url, country_id, status, is_local) values (%d, ?, ?, %d, 0, 1)", maxId + 1, localStationDetails.getCountryId());
        mCursor = db.rawQuery(sqlQuery, bindArgs(localStationDetails.getName(), localStationDetails.getUrl()));
        if (mCursor != null) {
            mCursor.moveToFirst();
            mCursor.close();
        }
    }

    /**
     * Deletes whichever station has this id, whatever its is_local value is.
     */
    public void removeLocalStation(int localStationId) {
        String sqlQuery = String.format(Locale.US, "delete from stations where id = %d", localStationId);
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            mCursor.close();
        }
    }

    /**
     * Every value is bound as text through bindArgs, so a null argument is stored as the string
     * "null". The insert runs when moveToFirst fills the returned cursor.
     */
    public Cursor insertParticipants(String member_id, String photopath,String tee_id) throws SQLException {
        String saveChallengeLeaderboard = "INSERT INTO challenge_participants (member_id,photo_path,tee_id) VALUES(?,?,?)";
        Cursor mCursor = db.rawQuery(saveChallengeLeaderboard, bindArgs(member_id, photopath, tee_id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the city rows whose city column equals the given text, with the cursor at the first
     * match, or at no row when none matches.
     */
    public Cursor getZipCodeFromCityName(String suburbid) throws SQLException {
        String sqlQuery = "select * from city where city=?";
        Log.e("","sqlQuery : "+sqlQuery);
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(suburbid));
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Changes the tee_id of every participant row for this member_id; the statement runs when
     * moveToFirst fills the cursor.
     */
    public Cursor updateMemberTee(String member_id,String tee_id) throws SQLException {
        String sqlQuery = "update challenge_participants set tee_id=? where member_id=?";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(tee_id, member_id));
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Removes all challenge participants; the returned cursor has no rows and only needs closing.
     */
    public Cursor deleteChallengeMember() {
        String sqlQuery = "delete from challenge_participants";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The challenge_index argument is written to the stroke_index column and challenge_par to the
     * par column, in the order the placeholders list them.
     */
    public Cursor insertHole(String challenge_id, String member_id,String hole,String resource,String challenge_index,String challenge_par) throws SQLException {
        String sql_query = "INSERT INTO add_hole (challenge_id,member_id,hole,resource,stroke_index,par) VALUES(?,?,?,?,?,?)";
        Log.e("","sql_query : "+sql_query);
        Cursor mCursor = db.rawQuery(sql_query, bindArgs(challenge_id, member_id, hole, resource, challenge_index, challenge_par));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    /**
     * Finds the holes for one challenge and hole number; both arguments are compared as text.
     */
    public Cursor getHole(String challenge_id, String hole) throws SQLException {
        String query = "select * from add_hole where challenge_id=? and hole=?";
        Log.e("","query: "+query);
        Cursor mCursor = db.rawQuery(query, bindArgs(challenge_id, hole));
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Returns every hole stored for the challenge, in whatever order SQLite returns the rows.
     */
    public Cursor getHole(String challenge_id) throws SQLException {
        String query = "select * from add_hole where challenge_id=?";
        Log.e("","query: "+query);
        Cursor mCursor = db.rawQuery(query, bindArgs(challenge_id));
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Returns every row of add_hole across all challenges.
     */
    public Cursor getAllHole() throws SQLException {
        String query = "select * from add_hole";
        Log.e("","query: "+query);
        Cursor mCursor = db.rawQuery(query, null);
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Removes only the holes of the given challenge; the delete runs through moveToFirst.
     */
    public Cursor deleteAddHole(String challenge_id) {
        String sqlQuery = "delete from add_hole where challenge_id=?";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(challenge_id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns true when no row has this id and false when one exists, so a caller can insert only
     * when the result is true.
     */
    public boolean checkDashboardAllActivityExists(String id) throws SQLException {
        String query = "select * from dashboard_all_activity where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        boolean isNew= true;
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.getCount()>0){
                isNew = false;
            }
            else
                isNew=true;
        }
        else
            isNew =true;
        // The cursor is closed here because only the row count is needed.
        mCursor.close();
        return isNew;
    }

    /**
     * Binds the twelve values in the same order as the column list; a caller normally checks
     * checkDashboardAllActivityExists first so that an id is not stored twice.
     */
    public Cursor insertDashboardAllActivity(String id, String days_ago,
                                             String activity_type, String created_time, String owner_id,
                                             String owner_name, String owner_photo, String target_id,
                                             String target_name, String target_photo, String code,
                                             String text) throws SQLException {
        String sqlQuery = "INSERT INTO dashboard_all_activity(" +
                "id, days_ago, activity_type, created_time," +
                "owner_id, owner_name, owner_photo, target_id," +
                "target_name, target_photo, code, text) VALUES" +
                "(?,?,?,?" +
                ",?,?,?,?" +
                ",?,?,?,?)";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(id, days_ago, activity_type, created_time,
                owner_id, owner_name, owner_photo, target_id,
                target_name, target_photo, code, text));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns every stored activity row in SQLite's default order; the caller closes the cursor.
     */
    public Cursor selectDashboardAllActivity() throws SQLException {
        String sqlQuery = "select * from dashboard_all_activity";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Same sense as the activity check: true means the news id is not stored yet.
     */
    public boolean checkDashboardAllNewsExists(String id) throws SQLException {
        String query = "select * from dashboard_all_news where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        boolean isNew= true;
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.getCount()>0){
                isNew = false;
            }
            else
                isNew =true;
        }
        else
            isNew =true;

        mCursor.close();
        return isNew;
    }

    /**
     * Stores one row of the news feed; the five values are bound in column-list order.
     */
    public Cursor insertDashboardAllNews(String id, String created_time,
                                         String title, String short_description,
                                         String days_ago) throws SQLException {
        String sqlQuery = "INSERT INTO dashboard_all_news(" +
                "id, created_time, title, short_description," +
                "days_ago) VALUES" +
                "(?,?,?,?" +
                ",?)";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(id, created_time, title, short_description, days_ago));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor selectDashboardAllNews() throws SQLException {
        String sqlQuery = "select * from dashboard_all_news";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns true when dashboard_activity has no row with this id.
     */
    public boolean checkDashboardActivityExists(String id) throws SQLException {
        String query = "select * from dashboard_activity where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        boolean isNew= true;
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.getCount()>0){
                isNew = false;
            }
            else
                isNew =true;
        }
        else
            isNew =true;
        mCursor.close();
        return isNew;
    }

    /**
     * Same columns and binding order as insertDashboardAllActivity, but writes to
     * dashboard_activity.
     */
    public Cursor insertDashboardActivity(String id, String days_ago,
                                          String activity_type, String created_time, String owner_id,
                                          String owner_name, String owner_photo, String target_id,
                                          String target_name, String target_photo, String code,
                                          String text) throws SQLException {
        String sqlQuery = "INSERT INTO dashboard_activity(" +
                "id, days_ago, activity_type, created_time," +
                "owner_id, owner_name, owner_photo, target_id," +
                "target_name, target_photo, code, text) VALUES" +
                "(?,?,?,?" +
                ",?,?,?,?" +
                ",?,?,?,?)";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(id, days_ago, activity_type, created_time,
                owner_id, owner_name, owner_photo, target_id,
                target_name, target_photo, code, text));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor selectDashboardActivity() throws SQLException {
        String sqlQuery = "select * from dashboard_activity";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns true when dashboard_news has no row with this id.
     */
    public boolean checkDashboardNewsExists(String id) throws SQLException {
        String query = "select * from dashboard_news where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        boolean isNew= true;
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.getCount()>0)
            {
                isNew = false;
            }
            else
                isNew =true;
        }
        else
            isNew =true;

        mCursor.close();
        return isNew;
    }

    public Cursor insertDashboardNews(String id, String created_time,
                                      String title, String short_description,
                                      String days_ago) throws SQLException {
        String sqlQuery = "INSERT INTO dashboard_news(" +
                "id, created_time, title, short_description," +
                "days_ago) VALUES" +
                "(?,?,?,?" +
                ",?)";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(id, created_time, title, short_description, days_ago));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor selectDashboardNews() throws SQLException {
        String sqlQuery = "select * from dashboard_news";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns true when dashboard_deal has no row with this id.
     */
    public boolean checkDashboardDealExists(String id) throws SQLException {
        String query = "select * from dashboard_deal where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        boolean isNew= true;
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.getCount()>0){
                isNew = false;
            }
            else
                isNew =true;
        }
        else
            isNew =true;

        mCursor.close();
        return isNew;
    }

    /**
     * Stores one deal row with its four values bound in column-list order.
     */
    public Cursor insertDashboardDeal(String id, String created_time,
                                      String title, String short_description) throws SQLException {
        String sqlQuery = "INSERT INTO dashboard_deal(" +
                "id, created_time, title, short_description) VALUES" +
                "(?,?,?,?)";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(id, created_time, title, short_description));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor selectDashboardDeal() throws SQLException {
        String sqlQuery = "select * from dashboard_deal";
        Cursor mCursor = db.rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The opposite sense to the dashboard checks: this returns true when a detail row with the id
     * already exists.
     */
    public boolean checkNewsExistsInDetail(String id) throws SQLException {
        String query = "select * from dashboard_news_detail where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        boolean isNew= false;
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.getCount()>0){
                isNew = true;
            }
            else
                isNew =false;
        }
        else
            isNew =false;
        mCursor.close();
        return isNew;
    }

    /**
     * The photo_path argument is written to the photo column; the fourteen values follow the
     * column order of the statement.
     */
    public Cursor insertDashboardNewsDetail(String id, String created_time,
                                            String updated_time, String member_id, String group_id, String title,
                                            String photo_path, String description, String date_from,
                                            String date_to, String hcp_from, String hcp_to,
                                            String age_from, String age_to) throws SQLException {
        String sqlQuery = "INSERT INTO dashboard_news_detail(" +
                "id," +
                "created_time," +
                "updated_time," +
                "member_id, " +
                "group_id," +
                "title,photo,description," +
                "date_from, " +
                "date_to," +
                "hcp_from," +
                "hcp_to," +
                "age_from," +
                "age_to)" +
                " VALUES" +
                "(?,?,?" +
                ",?,?,?" +
                ",?,?" +
                ",?,?" +
                ",?,?" +
                ",?,?)";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(id, created_time, updated_time,
                member_id, group_id, title,
                photo_path, description,
                date_from, date_to,
                hcp_from, hcp_to,
                age_from, age_to));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the stored detail row for a news id, or a cursor with no row when the id is absent.
     */
    public Cursor selectNewsDetailById(String id) throws SQLException {
        String query = "select * from dashboard_news_detail where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns true when a deal detail with this id exists, the same sense as
     * checkNewsExistsInDetail.
     */
    public boolean checkDealExistsInDetail(String id) throws SQLException {
        String query = "select * from dashboard_deal_detail where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        boolean isNew= false;
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.getCount()>0){
                isNew = true;
            }
            else
                isNew =false;
        }
        else
            isNew =false;
        mCursor.close();
        return isNew;
    }

    /**
     * Fourteen values bound in the column order of the statement, from id through to age_to.
     */
    public Cursor insertDashboardDealDetail(String id, String created_time, String member_id, String group_id, String title,
                                            String price, String photo, String description,
                                            String date_from, String date_to, String hcp_from,
                                            String hcp_to, String age_from, String age_to) throws SQLException {
        String sqlQuery = "INSERT INTO dashboard_deal_detail(" +
                "id,created_time, member_id, group_id, title," +
                "price, photo, description, date_from," +
                "date_to, hcp_from, hcp_to, age_from, age_to)" +
                " VALUES" +
                "(?,?,?,?" +
                ",?,?,?" +
                ",?,?" +
                ",?,?" +
                ",?,?,?)";
        Cursor mCursor = db.rawQuery(sqlQuery, bindArgs(id, created_time, member_id, group_id,
                title, price, photo,
                description, date_from,
                date_to, hcp_from,
                hcp_to, age_from, age_to));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the stored detail row for a deal id, or a cursor with no row when the id is absent.
     */
    public Cursor selectDealDetailById(String id) throws SQLException {
        String query = "select * from dashboard_deal_detail where id=?";
        Cursor mCursor = db.rawQuery(query, bindArgs(id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
