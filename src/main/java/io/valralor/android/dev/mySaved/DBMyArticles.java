/*
 * Persists saved articles in a single SQLite table through one shared helper instance. save
 * inserts a row inside a transaction, getByID and getAll read rows back into EntityMySavedArticle
 * objects, and deleteByID removes a row by id. Each of these methods opens the database, does its
 * work and closes it again. Schema changes go through onUpgrade, which drops the table and
 * recreates it.
 */
package io.valralor.android.dev.mySaved;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.valralor.android.dev.models.mySaved.EntityMySavedArticle;
import io.valralor.android.dev.models.mySaved.EntityMySavedArticles;

public class DBMyArticles extends SQLiteOpenHelper {

    private static final String TAG = "DBMyArticles";

    private static final String DATABASE_NAME = "saved";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which discards every saved row.
     */
    private static final Integer DATABASE_VERSION = 1;
    private static final String TABLE_MY_MOMENTS = "myArticles";
    private static final String FIELD_ID = "id";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_IMAGE = "image";
    private static DBMyArticles sInstance;

    /**
     * synchronized so concurrent first calls create only one helper; the application context is
     * kept so the static field holds no Activity.
     */
    public static synchronized DBMyArticles getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBMyArticles(context.getApplicationContext());
        }
        return sInstance;
    }

    private DBMyArticles(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a second save with the same id fails its insert.
        String tableCreateCmdStr = "CREATE TABLE " + TABLE_MY_MOMENTS +
                "(" +
                FIELD_ID + " CHAR(32) PRIMARY KEY," +
                FIELD_TYPE + " TINYINT," +
                FIELD_TITLE + " CHAR(255)," +
                FIELD_IMAGE + " TEXT" +
                ")";
        db.execSQL(tableCreateCmdStr);
        Log.e(TAG, "path" + db.getPath());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and rebuilds it empty on any version difference, so all saved articles
        // are lost.
        if (oldVersion != newVersion) {
            Log.e(TAG, "upgrade database");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_MOMENTS);
            onCreate(db);
        }
    }

    public boolean save(String id, int type, String title, String image) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_ID, id);
        // type is stored, but neither getByID nor getAll reads it back.
        values.put(FIELD_TYPE, type);
        values.put(FIELD_TITLE, title);
        values.put(FIELD_IMAGE, image);

        boolean success = false;

        db.beginTransaction();
        try{
            // insertOrThrow raises on a constraint failure such as a duplicate id, and the catch
            // turns that into a false result.
            db.insertOrThrow(TABLE_MY_MOMENTS, null, values);
            db.setTransactionSuccessful();
            success = true;
        }
        catch(Exception e){
            Log.e(TAG, "Error while trying to insert database: " + e.getLocalizedMessage());
            success = false;
        }
        finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the insert is rolled
            // back.
            db.endTransaction();
        }
        db.close();
        return success;
    }

    public EntityMySavedArticle getByID(String id) {
        SQLiteDatabase db = getReadableDatabase();
        // Only title and image are selected; the id passed in is reused for the result.
        String cols[] = new String[]{FIELD_TITLE, FIELD_IMAGE};
        Cursor cursor = db.query(TABLE_MY_MOMENTS, cols, FIELD_ID + " = ?", new String[]{id}, null, null, null, null);
        EntityMySavedArticle result = null;
        try {
            // No matching row leaves result null; the primary key allows at most one match.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
                String image = cursor.getString(cursor.getColumnIndex(FIELD_IMAGE));
                result = EntityMySavedArticle.createInstance(id, title, image);
            }
        } catch (Exception e) {
            // Read errors are logged and also yield null.
            Log.e(TAG, "error reading data from DB: " + e.getLocalizedMessage());
        } finally {
            cursor.close();
        }
        db.close();
        return result;
    }

    public EntityMySavedArticle deleteByID(String id) {
        SQLiteDatabase db = getReadableDatabase();
        try{
            // Deleting an id that is not present affects no rows and raises nothing.
            db.delete(TABLE_MY_MOMENTS, "id=?", new String[]{id});
        }
        catch (Exception e){
            Log.e(TAG, "error deleting article: " + e.getLocalizedMessage());
        }
        db.close();
        // Returns null in every case, so callers cannot tell whether a row was removed.
        return null;
    }

    public EntityMySavedArticles getAll() {
        SQLiteDatabase db = getReadableDatabase();
        String columns[] = new String[]{FIELD_ID, FIELD_TITLE, FIELD_IMAGE};
        // Ids are CHAR text, so ordering is textual: "9" comes before "10" because "9" sorts after
        // "1".
        String orderBy = FIELD_ID + " DESC";
        Cursor cursor = db.query(TABLE_MY_MOMENTS, columns, null, null, null, null, orderBy, null);

        // An empty table still returns a non-null container, and rows read before an exception are
        // kept.
        EntityMySavedArticles result = EntityMySavedArticles.createInstance();
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
                String title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
                String image = cursor.getString(cursor.getColumnIndex(FIELD_IMAGE));
                EntityMySavedArticle item = EntityMySavedArticle.createInstance(id, title, image);
                result.items.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading articles: " + e.toString());
        } finally {
            cursor.close();
        }
        db.close();
        return result;
    }

}
