/*
 * Stores photos waiting to be uploaded in a single SQLite table named photo, one row per
 * PhotoToUploadData. Callers find rows by file path, which the schema makes unique. Writes go
 * through addPhoto and updateRecord, which flatten the tag list into one string joined with " #",
 * and reads go through getRecord and getAllPhotos, which split it back into a list. Every public
 * method opens the database itself and closes it before returning, so no open handle is shared
 * between calls and they can run in any order. A schema version change in either direction drops
 * the table and recreates it empty, and getAllPhotos also deletes rows it finds incomplete while
 * reading.
 */
package com.dordevik.dordevik.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dordevik.dordevik.photo.PhotoToUploadData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DB Handler
 */
public class DordevikDBHandler extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "Dordevik.db";


    /**
     * A null cursor factory makes SQLiteOpenHelper use its default cursors. The file is opened
     * lazily on the first getWritableDatabase or getReadableDatabase call, which is when onCreate,
     * onUpgrade or onDowngrade run.
     */
    public DordevikDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each fragment starts with a space so it can be appended directly after a column name when
     * the CREATE statement is built.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String UNIQUE = " UNIQUE";
    private static final String COMMA_SEP = ",";
    private static final String REAL_TYPE = " REAL";
    private static final String INT_TYPE = " INTEGER";

    /**
     * The column order here fixes the positions that getAllPhotos reads by index, from _ID at 0
     * through brandname at 24, so a new column should go at the end or those indices must change
     * to match. The UNIQUE constraint on path makes a second insert with the same path fail
     * instead of adding a duplicate row.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + PhotoEntry.TABLE_NAME + " ("

                    + PhotoEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_PHOTOID + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_PATH + TEXT_TYPE + UNIQUE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_TAGS + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_LATITUDE + REAL_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_LONGITUDE + REAL_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_CLASSIFICATION + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_CATEGORY + INT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_USERID + INT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_STREET + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_NEIGHBORHOOD + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_SUBSTATE + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_STATE + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_ZIP + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_CITY + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_COUNTRY + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_LICENSE + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_ELEMENTNUMBER + INT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_SECTIONNUMBER + INT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_WIDTH + REAL_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_HEIGHT + REAL_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_METADATA + TEXT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_BRANDID +  INT_TYPE + COMMA_SEP
                    + PhotoEntry.COLUMN_NAME_BRANDNAME + TEXT_TYPE + " )";

    /**
     * Used by onUpgrade. IF EXISTS lets it run even when the table was never created.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + PhotoEntry.TABLE_NAME;

    private static final String SQL_TRUNCATE_ENTRIES =
            "DROP TABLE IF EXISTS " + PhotoEntry.TABLE_NAME + ";" + SQL_CREATE_ENTRIES;

    // Database Columns
    public static abstract class PhotoEntry implements BaseColumns {
        /**
         * These names are shared by the CREATE statement, the ContentValues keys and the cursor
         * lookups. Changing one renames the column, so DATABASE_VERSION must also change so that
         * existing databases are rebuilt.
         */
        public static final String TABLE_NAME = "photo";
        public static final String COLUMN_NAME_PHOTOID = "photoId";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_TAGS = "tags";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_CLASSIFICATION = "classification";
        public static final String COLUMN_NAME_CATEGORY = "categoria";
        public static final String COLUMN_NAME_USERID = "userID";
        public static final String COLUMN_NAME_STREET = "street";
        public static final String COLUMN_NAME_NEIGHBORHOOD = "neighborhood";
        public static final String COLUMN_NAME_SUBSTATE = "substate";
        public static final String COLUMN_NAME_STATE = "state";
        public static final String COLUMN_NAME_ZIP = "zip";
        public static final String COLUMN_NAME_CITY = "city";
        public static final String COLUMN_NAME_COUNTRY = "country";
        public static final String COLUMN_NAME_LICENSE = "license";
        public static final String COLUMN_NAME_ELEMENTNUMBER = "elementNumber";
        public static final String COLUMN_NAME_SECTIONNUMBER = "sectionNumber";
        public static final String COLUMN_NAME_WIDTH = "width";
        public static final String COLUMN_NAME_HEIGHT = "height";
        public static final String COLUMN_NAME_METADATA = "metadata";
        public static final String COLUMN_NAME_BRANDNAME = "brandname";
        public static final String COLUMN_NAME_BRANDID = "brandid";
    }

    /**
     * Runs only when the database file does not exist yet, so the table always starts empty.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }


    /**
     * Any change to DATABASE_VERSION ends up here. For example, opening a version 2 file with
     * version 3 drops every stored photo row and recreates the table from SQL_CREATE_ENTRIES.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade policy is to simply discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Treated as an upgrade, so opening the file with a lower version also rebuilds the table.
     * Without this override, SQLiteOpenHelper throws on a downgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    //Sample data
    public long initDB() {
        // Columns not put here, such as category, street and the brand fields, are stored as NULL.
        ContentValues values = new ContentValues();
        values.put(PhotoEntry.COLUMN_NAME_PHOTOID, "32341");
        values.put(PhotoEntry.COLUMN_NAME_PATH, "src://askj/askjn/aksj");
        values.put(PhotoEntry.COLUMN_NAME_TITLE, "Esta es una buena foto");
        values.put(PhotoEntry.COLUMN_NAME_TAGS, "#hola #ha #as");
        values.put(PhotoEntry.COLUMN_NAME_LATITUDE, 129.21);
        values.put(PhotoEntry.COLUMN_NAME_LONGITUDE, 31.3112);
        values.put(PhotoEntry.COLUMN_NAME_CLASSIFICATION, "ANIMALES Y MASCOTAS");
        values.put(PhotoEntry.COLUMN_NAME_USERID, 2);
        values.put(PhotoEntry.COLUMN_NAME_STATE, "GUARDADO");
        values.put(PhotoEntry.COLUMN_NAME_LICENSE, "1");
        values.put(PhotoEntry.COLUMN_NAME_ELEMENTNUMBER, 0);
        values.put(PhotoEntry.COLUMN_NAME_SECTIONNUMBER, 0);
        values.put(PhotoEntry.COLUMN_NAME_WIDTH, 899);
        values.put(PhotoEntry.COLUMN_NAME_HEIGHT, 3871);
        values.put(PhotoEntry.COLUMN_NAME_METADATA, "aslkjiienaoaksjnknvje");

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Insert the new row, returning the primary key value of the new row
        long newRowId;
        // SQLiteDatabase.insert returns -1 instead of throwing when an insert fails. Because the
        // path is fixed and unique, a second call to this method fails that way and returns -1.
        newRowId = db.insert(
                PhotoEntry.TABLE_NAME,
                null,
                values);

        // And finally close the db
        db.close();

        //returning the id
        return newRowId;
    }

//To add a photo into the DB
    public long addPhoto(PhotoToUploadData photo) {

        // Each getter maps to one column. Since path is unique, adding a photo whose path is
        // already stored makes insert return -1 and leaves the existing row unchanged.
        ContentValues values = new ContentValues();
        values.put(PhotoEntry.COLUMN_NAME_PHOTOID, photo.getPhotoId());
        values.put(PhotoEntry.COLUMN_NAME_PATH, photo.getPath());
        values.put(PhotoEntry.COLUMN_NAME_TITLE, photo.getTitle());
        //serialize to formated tags
        String tag_Tmp = "";
        // Tags are joined with " #" between entries and no separator after the last, so ["a", "b",
        // "c"] becomes "a #b #c". x counts from 1, so it equals size() only on the last element. A
        // null or empty list stores an empty string, and a tag that itself contains " #" comes
        // back as several entries when read.
        if (photo.getTags() != null) {
            int x = 1;
            for (String tag : photo.getTags()) {
                if (photo.getTags().size() == x) {
                    tag_Tmp += tag;
                } else {
                    tag_Tmp += tag + " #";
                }
                x++;
            }
        }
        values.put(PhotoEntry.COLUMN_NAME_TAGS, tag_Tmp);
        values.put(PhotoEntry.COLUMN_NAME_LATITUDE, photo.getLatitude());
        values.put(PhotoEntry.COLUMN_NAME_LONGITUDE, photo.getLongitude());
        values.put(PhotoEntry.COLUMN_NAME_CLASSIFICATION, photo.getClassification());
        values.put(PhotoEntry.COLUMN_NAME_CATEGORY, photo.getCategory());
        values.put(PhotoEntry.COLUMN_NAME_USERID, photo.getUserID());
        values.put(PhotoEntry.COLUMN_NAME_STREET, photo.getCalle());
        values.put(PhotoEntry.COLUMN_NAME_NEIGHBORHOOD, photo.getColonia());
        values.put(PhotoEntry.COLUMN_NAME_SUBSTATE, photo.getDelegacion());
        values.put(PhotoEntry.COLUMN_NAME_STATE, photo.getEstado());
        values.put(PhotoEntry.COLUMN_NAME_ZIP, photo.getCodpost());
        values.put(PhotoEntry.COLUMN_NAME_CITY, photo.getCiudad());
        values.put(PhotoEntry.COLUMN_NAME_COUNTRY, photo.getPais());
        values.put(PhotoEntry.COLUMN_NAME_LICENSE, photo.getLicense());
        values.put(PhotoEntry.COLUMN_NAME_ELEMENTNUMBER, photo.getElementNumber());
        values.put(PhotoEntry.COLUMN_NAME_SECTIONNUMBER, photo.getSectionNumber());
        values.put(PhotoEntry.COLUMN_NAME_WIDTH, photo.getWidth());
        values.put(PhotoEntry.COLUMN_NAME_HEIGHT, photo.getHeight());
        values.put(PhotoEntry.COLUMN_NAME_METADATA, photo.getMetadata());
        values.put(PhotoEntry.COLUMN_NAME_BRANDID, photo.getBrandID());
        values.put(PhotoEntry.COLUMN_NAME_BRANDNAME, photo.getBrandName());

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Insert the new row, returning the primary key value of the new row
        long newRowId;
        // Returns the new _ID, or -1 if the insert failed.
        newRowId = db.insert(
                PhotoEntry.TABLE_NAME,
                null,
                values);

        // And finally close the db
        db.close();

        //returning the id
        return newRowId;
    }

    //Return the Record ID if the record exists in the db if not -1
    public long getRecordID(PhotoToUploadData photo) {
        // Stays -1 when no row has this path, which is how callers tell a new photo from one
        // already stored.
        long recordID = -1;
        String selectQuery = "SELECT * FROM " + PhotoEntry.TABLE_NAME + " WHERE " + PhotoEntry.COLUMN_NAME_PATH + "=?;";

        SQLiteDatabase db = this.getWritableDatabase();
        // The path is bound as a parameter, so quotes in it need no escaping. String.valueOf turns
        // a null path into the text "null".
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(photo.getPath())});


        //Should only be one record.
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            // Column 0 is _ID because SELECT * returns columns in table order. The UNIQUE path
            // means at most one row can match.
            recordID = cursor.getInt(0);
            cursor.close();
        }
        // After this close, the next method call reopens the database through getWritableDatabase.
        db.close();

        return recordID;
    }

    //get information about one record
    public PhotoToUploadData getRecord(long id){
        PhotoToUploadData photo = null;

        // The id is a long written straight into the SQL text, so it needs no quoting. The method
        // returns null when no row has this _ID.
        String selectQuery = "SELECT * FROM " + PhotoEntry.TABLE_NAME + " WHERE " + PhotoEntry._ID + " = " + Long.toString(id) + ";";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        //Should only be one record.
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            //Deserialize tags
            String s = cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_TAGS));
            // Reverses the join done on write, so "a #b #c" gives [a, b, c], while a stored empty
            // string gives a one-element list holding "". Arrays.asList returns a fixed-size list,
            // so tags cannot be added to or removed from it.
            List<String> tags = Arrays.asList(s.split(" #"));
            // Columns are looked up by name here, unlike in getAllPhotos, so this read does not
            // depend on column order. getColumnIndexOrThrow throws IllegalArgumentException if a
            // named column is missing.
            photo = new PhotoToUploadData(
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_PHOTOID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_PATH)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_TITLE)),
                    tags,
                    cursor.getDouble(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_LATITUDE)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_CLASSIFICATION)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_CATEGORY)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_USERID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_STREET)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_NEIGHBORHOOD)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_SUBSTATE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_STATE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_ZIP)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_CITY)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_COUNTRY)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_LICENSE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_ELEMENTNUMBER)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_SECTIONNUMBER)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_WIDTH)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_HEIGHT)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_METADATA)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_BRANDID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PhotoEntry.COLUMN_NAME_BRANDNAME))
            );

            cursor.close();
        }
        db.close();

        return photo;
    }

    //Update the fields of an existing record except the Path
    public void updateRecord(PhotoToUploadData photo){
        // Uses the same mapping as addPhoto except path, which only appears in the WHERE clause to
        // find the row. An update therefore cannot move a record to a different path.
        ContentValues values = new ContentValues();
        values.put(PhotoEntry.COLUMN_NAME_PHOTOID, photo.getPhotoId());
        values.put(PhotoEntry.COLUMN_NAME_TITLE, photo.getTitle());
        //serialize to formated tags
        String tag_Tmp = "";
        if (photo.getTags() != null) {
            int x = 1;
            for (String tag : photo.getTags()) {
                if (photo.getTags().size() == x) {
                    tag_Tmp += tag;
                } else {
                    tag_Tmp += tag + " #";
                }
                x++;
            }
        }
        values.put(PhotoEntry.COLUMN_NAME_TAGS, tag_Tmp);
        values.put(PhotoEntry.COLUMN_NAME_LATITUDE, photo.getLatitude());
        values.put(PhotoEntry.COLUMN_NAME_LONGITUDE, photo.getLongitude());
        values.put(PhotoEntry.COLUMN_NAME_CLASSIFICATION, photo.getClassification());
        values.put(PhotoEntry.COLUMN_NAME_CATEGORY, photo.getCategory());
        values.put(PhotoEntry.COLUMN_NAME_USERID, photo.getUserID());
        values.put(PhotoEntry.COLUMN_NAME_STREET, photo.getCalle());
        values.put(PhotoEntry.COLUMN_NAME_NEIGHBORHOOD, photo.getColonia());
        values.put(PhotoEntry.COLUMN_NAME_SUBSTATE, photo.getDelegacion());
        values.put(PhotoEntry.COLUMN_NAME_STATE, photo.getEstado());
        values.put(PhotoEntry.COLUMN_NAME_ZIP, photo.getCodpost());
        values.put(PhotoEntry.COLUMN_NAME_CITY, photo.getCiudad());
        values.put(PhotoEntry.COLUMN_NAME_COUNTRY, photo.getPais());
        values.put(PhotoEntry.COLUMN_NAME_LICENSE, photo.getLicense());
        values.put(PhotoEntry.COLUMN_NAME_ELEMENTNUMBER, photo.getElementNumber());
        values.put(PhotoEntry.COLUMN_NAME_SECTIONNUMBER, photo.getSectionNumber());
        values.put(PhotoEntry.COLUMN_NAME_WIDTH, photo.getWidth());
        values.put(PhotoEntry.COLUMN_NAME_HEIGHT, photo.getHeight());
        values.put(PhotoEntry.COLUMN_NAME_METADATA, photo.getMetadata());
        values.put(PhotoEntry.COLUMN_NAME_BRANDID, photo.getBrandID());
        values.put(PhotoEntry.COLUMN_NAME_BRANDNAME, photo.getBrandName());

        // If no row has the photo's path, nothing changes and no error is raised, because the
        // count of affected rows is discarded.
        SQLiteDatabase db = this.getWritableDatabase();

        // updating row
        db.update(PhotoEntry.TABLE_NAME, values, PhotoEntry.COLUMN_NAME_PATH + "=?", new String[]{String.valueOf(photo.getPath())});

        db.close();

    }

    //delete an existing record given a photo object
    public void deleteRecord(PhotoToUploadData photo){
        // A null photo is ignored. Otherwise the row is matched by path, the same key addPhoto
        // keeps unique.
        if (photo != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(PhotoEntry.TABLE_NAME, PhotoEntry.COLUMN_NAME_PATH + "=?", new String[]{String.valueOf(photo.getPath())});
            db.close();
        }
    }
//delete all records
    public void deleteAllRecords(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null WHERE clause deletes every row but keeps the table. With AUTOINCREMENT, SQLite
        // does not reuse the removed _ID values for later inserts.
        db.delete(PhotoEntry.TABLE_NAME, null, null);
        db.close();
    }

    //Get all photos
    public ArrayList<PhotoToUploadData> getAllPhotos(String userId) {
        // Returns only the given user's rows, and as a side effect deletes the ones it treats as
        // incomplete.
        String selectQuery = "SELECT * FROM " + PhotoEntry.TABLE_NAME + " WHERE " + PhotoEntry.COLUMN_NAME_USERID + " = ?;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});


        ArrayList<PhotoToUploadData> allPhotos = new ArrayList<>();

        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            // moveToFirst above has already placed the cursor on row 0. The loop runs by count,
            // with moveToNext at the end of each pass.
            for (int i = 0; i < cursor.getCount(); i++) {
                //Deserialize tags
                String s = cursor.getString(4);
                // Columns are read by position in the order of SQL_CREATE_ENTRIES: 4 is tags, and
                // the getters below run from 1 (photoId) to 24 (brandname).
                List<String> tags = Arrays.asList(s.split(" #"));
                //TODO: Review this
                if (tags.size() < 3){
                    tags = null;
                }

                PhotoToUploadData photo = new PhotoToUploadData(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        tags,
                        cursor.getDouble(5),
                        cursor.getDouble(6),
                        cursor.getString(7),
                        cursor.getInt(8),
                        cursor.getInt(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13),
                        cursor.getString(14),
                        cursor.getString(15),
                        cursor.getString(16),
                        cursor.getString(17),
                        cursor.getInt(18),
                        cursor.getInt(19),
                        cursor.getFloat(20),
                        cursor.getFloat(21),
                        cursor.getString(22),
                        cursor.getInt(23),
                        cursor.getString(24)
                );
                allPhotos.add(photo);

                // The last call moves the cursor past the final row, but the loop ends by count,
                // so no read happens there.
                cursor.moveToNext();
            }
            cursor.close();
        }
        db.close();
        // Filtering happens after the cursor and database are closed because deleteRecord opens
        // and closes the database on its own.
        ArrayList<PhotoToUploadData> completePhotos = new ArrayList<>();
        for (PhotoToUploadData p: allPhotos){
            //if the photo DATA IS INCOMPLETE
            if ((p.getTags() == null) || TextUtils.isEmpty(p.getClassification())){
                // A photo whose tags came out null in the loop above, or whose classification is
                // null or empty, is deleted from the table by path and left out of the result.
                // Calling this method can therefore change stored data.
                deleteRecord(p);
            } else {
                completePhotos.add(p);
            }
        }
        return completePhotos;
    }

    //Get the numbers of stored photos in the DB for a user
    public int getPhotosCount(String userID) {
        int count = 0;
        // Counts rows by fetching them all rather than using COUNT(*). cursor.getCount runs the
        // query through to the end to get the number.
        String selectQuery = "SELECT * FROM " + PhotoEntry.TABLE_NAME + " WHERE " + PhotoEntry.COLUMN_NAME_USERID + " = ?;";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userID)});
        // Zero when the user has no stored rows.
        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }


}
