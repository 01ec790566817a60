/*
 * Stores plain objects in one private SQLite database by reflection. save maps each non-static,
 * non-synthetic field that the object's own class declares to a TEXT column, creates the table
 * named after the class's simple name on first use, and inserts one row holding String.valueOf of
 * each value. Inherited fields are not stored, and an existing table keeps the columns it was
 * created with.
 */
package com.yy.ppmh.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.yy.ppmh.framework.log.L;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small object store on SQLite: each class is a table named after its simple name with one TEXT
 * column per declared instance field.
 */
public class AfeiDb {
    private static final String TAG = "AfeiDb";
    private final SQLiteDatabase db;
    private final boolean debug;

    private AfeiDb(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    public static AfeiDb create(Context context, String dbName, boolean debug) {
        return new AfeiDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null), debug);
    }

    /**
     * Inserts the object as one row, creating its table when missing. Does nothing for null.
     */
    public void save(Object entity) {
        if (entity == null) {
            return;
        }
        List<Field> fields = columns(entity.getClass());
        // A class with no instance fields would give a CREATE TABLE with no columns, so nothing is
        // saved.
        if (fields.isEmpty()) {
            return;
        }
        String table = quote(entity.getClass().getSimpleName());
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            String column = quote(field.getName());
            // For example, fields id and title of a class Book give CREATE TABLE IF NOT EXISTS
            // "Book" ("id" TEXT, "title" TEXT).
            create.append(i == 0 ? "" : ", ").append(column).append(" TEXT");
            Object value;
            try {
                // Lets private fields be read; if access still fails, the column is stored as
                // NULL.
                field.setAccessible(true);
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                value = null;
            }
            if (value == null) {
                values.putNull(column);
            } else {
                // Every value is stored as text, so numbers and booleans read back as strings such
                // as "12" or "true".
                values.put(column, String.valueOf(value));
            }
        }
        create.append(")");
        exec(create.toString());
        // Values go through ContentValues, so they are bound as arguments rather than written into
        // the SQL text.
        db.insert(table, null, values);
        // Logs only with debug set at construction, and L itself logs only in debug builds.
        if (debug) {
            L.d(TAG, "insert into " + table + ": " + values);
        }
    }

    public void dropTableIfTableExist(Class<?> cls) {
        exec("DROP TABLE IF EXISTS " + quote(cls.getSimpleName()));
    }

    private void exec(String sql) {
        if (debug) {
            L.d(TAG, sql);
        }
        db.execSQL(sql);
    }

    /**
     * getDeclaredFields leaves out inherited fields; synthetic ones, such as an inner class's
     * reference to its outer object, are skipped as well.
     */
    private static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                list.add(field);
            }
        }
        return list;
    }

    private static String quote(String name) {
        // Wraps the name in double quotes and doubles any quote inside, so a"b becomes "a""b", and
        // names that are SQL keywords still work as identifiers.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
