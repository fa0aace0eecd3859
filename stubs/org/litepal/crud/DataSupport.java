package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.utils.AppContextHolder;

/**
 * Stand-in for LitePal's DataSupport (LitePal is not served): a model saves itself as one row of
 * the platform's SQLite database litepal.db, its bean properties as JSON, one table for all
 * models keyed by class name.
 */
public class DataSupport {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private long baseObjId;

    /** Inserts this object as a new row; false when it cannot be stored. */
    public synchronized boolean save() {
        try {
            ContentValues values = new ContentValues();
            values.put("model", getClass().getName());
            values.put("json", mapper.writeValueAsString(this));
            baseObjId = database().insert("models", null, values);
            return baseObjId != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void clearSavedId() {
        baseObjId = 0;
    }

    /** The last saved object of the class, or null. */
    public static <T> T findLast(Class<T> modelClass) {
        try (Cursor cursor = database().query("models", new String[]{"id", "json"}, "model = ?",
                new String[]{modelClass.getName()}, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = mapper.readValue(cursor.getString(1), modelClass);
            ((DataSupport) model).baseObjId = cursor.getLong(0);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes every saved object of the class; returns how many. */
    public static int deleteAll(Class<?> modelClass) {
        return database().delete("models", "model = ?", new String[]{modelClass.getName()});
    }

    @JsonIgnore
    public long getBaseObjId() {
        return baseObjId;
    }

    private static SQLiteDatabase database() {
        SQLiteDatabase db = AppContextHolder.context.openOrCreateDatabase("litepal.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS models (id INTEGER PRIMARY KEY AUTOINCREMENT, model TEXT, json TEXT)");
        return db;
    }
}
