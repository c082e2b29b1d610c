/*
 * Maps bean classes to tables by reflection. fields() lists the stored fields, columnName and
 * columnType give their columns, and ensureTable creates the table and adds columns the class has
 * gained. values() turns a bean into a row, and read() with fromColumn turns a row back. Instances
 * are shared per key; the instance methods that run SQL are synchronized on the instance, which
 * also guards checkedTables. A bean class needs a no-argument constructor to be read back.
 */
package com.ralsadex.library.component.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.component.db.annotation.Id;
import com.ralsadex.library.component.db.property.Extra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores beans in an SQLite database of the app, one table per bean class, created on first use.
 * Each non-static field has a column of its own name (the {@link Id} field its given column);
 * numbers and booleans are stored as numbers, strings as text, and any other value as its JSON
 * text. Beside them each row holds the {@link Extra}'s key and owner, in {@value #KEY_COLUMN} and
 * {@value #OWNER_COLUMN}; key, owner and id are the primary key, so inserting a bean whose id is
 * stored under the same key and owner replaces that row. Every value in SQL written here is a
 * parameter.
 */
public class SqliteUtility {

    /**
     * Used unquoted in the SQL built here, so both must stay plain identifiers.
     */
    public static final String KEY_COLUMN = "com_m_common_key";
    public static final String OWNER_COLUMN = "com_m_common_owner";

    /**
     * Keyed by the caller's key, not the file name: two keys naming one file get two instances,
     * each with its own lock and open database.
     */
    private static final Map<String, SqliteUtility> instances = new HashMap<String, SqliteUtility>();

    private final SQLiteDatabase db;
    /**
     * Classes whose table was created and checked for columns in this instance; ensureTable skips
     * its SQL for them after the first upgrading call.
     */
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    private SqliteUtility(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * @return the database of that name in the app's private databases, one instance per key
     */
    public static synchronized SqliteUtility getInstanceInApp(String key, String dbName) {
        SqliteUtility instance = instances.get(key);
        // A closed database is reopened and the cached instance replaced, so its checked classes
        // start over.
        if (instance == null || !instance.db.isOpen()) {
            SQLiteDatabase db = GlobalContext.getInstance().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            instance = new SqliteUtility(db);
            instances.put(key, instance);
        }
        return instance;
    }

    public <T> List<T> selectAll(Class<T> cls) {
        return selectAll(cls, null, null, null, null);
    }

    public <T> List<T> selectAll(Class<T> cls, String selection, String[] selectionArgs) {
        return selectAll(cls, selection, selectionArgs, null, null);
    }

    /**
     * @return the matching beans; an empty list when there are none
     */
    public synchronized <T> List<T> selectAll(Class<T> cls, String selection, String[] selectionArgs,
                                              String orderBy, String limit) {
        // Creating the table first lets a query for a class never stored return an empty list
        // instead of failing on a missing table.
        ensureTable(cls, true);
        List<T> beans = new ArrayList<T>();
        // A null column list returns every column, including the key and owner ones that read()
        // does not map.
        Cursor c = db.query(tableName(cls), null, selection, selectionArgs, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                beans.add(read(cls, c));
            }
        } finally {
            c.close();
        }
        return beans;
    }

    public <T> void insert(Extra extra, T bean) {
        insert(extra, bean, true);
    }

    /**
     * Stores the bean; a row with the same key, owner and id is replaced.
     */
    public synchronized <T> void insert(Extra extra, T bean, boolean replace) {
        if (bean == null) {
            return;
        }
        ensureTable(bean.getClass(), true);
        // With replace false, CONFLICT_IGNORE keeps the existing row when key, owner and id
        // collide; a table without an id has no primary key, so every insert adds a row.
        db.insertWithOnConflict(tableName(bean.getClass()), null, values(extra, bean),
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized <T> void insertList(Extra extra, List<T> beans) {
        if (beans == null) {
            return;
        }
        // One transaction for the whole list: if one insert throws, endTransaction without
        // setTransactionSuccessful rolls back all earlier ones.
        db.beginTransaction();
        try {
            for (T bean : beans) {
                // Calling the synchronized insert here works because Java monitors are reentrant;
                // it always replaces on conflict.
                insert(extra, bean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the bean as {@link #insert(Extra, Object)} does, without checking the table's columns
     * against the class again.
     */
    public synchronized <T> void insertWithoutUpgrate(Extra extra, T bean) {
        if (bean == null) {
            return;
        }
        // With upgrade false the class is not recorded in checkedTables, so each call reruns
        // CREATE TABLE IF NOT EXISTS and never adds columns for newly added fields.
        ensureTable(bean.getClass(), false);
        db.insertWithOnConflict(tableName(bean.getClass()), null, values(extra, bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the rows of the class stored under the extra's key, or all of them when extra is null.
     */
    public synchronized <T> void deleteAll(Extra extra, Class<T> cls) {
        ensureTable(cls, true);
        if (extra == null) {
            db.delete(tableName(cls), null, null);
        } else {
            // Matches the key only, so rows of every owner under that key are removed.
            db.delete(tableName(cls), KEY_COLUMN + " = ?", new String[] {extra.getKey()});
        }
    }

    public synchronized <T> void delete(Class<T> cls, String whereClause, String[] whereArgs) {
        ensureTable(cls, true);
        db.delete(tableName(cls), whereClause, whereArgs);
    }

    /**
     * Deletes the row of the bean's id.
     */
    public synchronized <T> void delete(Extra extra, T bean) {
        Field id = idField(bean.getClass());
        // A class without an Id field has no row identity, so nothing is deleted.
        if (id == null) {
            return;
        }
        ensureTable(bean.getClass(), true);
        Object value = get(id, bean);
        // The id is converted as values() stores it, so a boolean id is compared as 1 or 0 and an
        // object id as its JSON text.
        db.delete(tableName(bean.getClass()), quote(columnName(id)) + " = ?",
                new String[] {value == null ? null : String.valueOf(toColumnValue(value))});
    }

    private static String tableName(Class<?> cls) {
        // Example: class a.b.Outer$Inner becomes the table "a_b_Outer_Inner".
        return quote(cls.getName().replace('.', '_').replace('$', '_'));
    }

    private static String quote(String name) {
        // Double quotes make the name an identifier in SQLite, so a field named like a keyword,
        // such as order, still works as a column.
        return "\"" + name + "\"";
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the class up to Object, so inherited fields are stored too, listed after the
        // class's own.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Transient fields are not stored, and synthetic ones, such as an inner class's
                // hidden outer reference, are skipped; setAccessible lets private fields be read
                // and written.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * Returns the first annotated field in fields() order, so an Id on the class itself wins over
     * one in a superclass.
     */
    private static Field idField(Class<?> cls) {
        for (Field f : fields(cls)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
        }
        return null;
    }

    private static String columnName(Field f) {
        Id id = f.getAnnotation(Id.class);
        return id != null && id.column().length() > 0 ? id.column() : f.getName();
    }

    /**
     * These types only set SQLite's column affinity; anything not numeric or boolean, including
     * enums and collections, gets TEXT and holds JSON.
     */
    private static String columnType(Field f) {
        Class<?> t = f.getType();
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private void ensureTable(Class<?> cls, boolean upgrade) {
        if (checkedTables.contains(cls)) {
            return;
        }
        // For a class a.C with an Id int id and a String name this builds CREATE TABLE IF NOT
        // EXISTS "a_C" ("id" INTEGER, "name" TEXT, com_m_common_key TEXT, com_m_common_owner TEXT,
        // PRIMARY KEY (com_m_common_key, com_m_common_owner, "id")).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(cls)).append(" (");
        for (Field f : fields(cls)) {
            sql.append(quote(columnName(f))).append(' ').append(columnType(f));
            sql.append(", ");
        }
        Field id = idField(cls);
        sql.append(KEY_COLUMN).append(" TEXT, ").append(OWNER_COLUMN).append(" TEXT").append(id == null ? ")"
                : ", PRIMARY KEY (" + KEY_COLUMN + ", " + OWNER_COLUMN + ", " + quote(columnName(id)) + "))");
        db.execSQL(sql.toString());
        // Only the upgrading path adds columns and marks the class checked.
        if (upgrade) {
            addMissingColumns(cls);
            checkedTables.add(cls);
        }
    }

    /**
     * Adds the columns of fields that the class gained since its table was made.
     */
    private void addMissingColumns(Class<?> cls) {
        Set<String> columns = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName(cls) + ")", null);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        for (Field f : fields(cls)) {
            // Columns of removed fields stay in the table and are ignored, since read() goes by
            // the class's fields; rows written before a column was added hold NULL there.
            if (!columns.contains(columnName(f))) {
                db.execSQL("ALTER TABLE " + tableName(cls) + " ADD COLUMN " + quote(columnName(f)) + " " + columnType(f));
            }
        }
    }

    private static Object get(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object toColumnValue(Object value) {
        // Booleans become 1 or 0 to match their INTEGER column; fromColumn turns any non-zero
        // value back into true.
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Number || value instanceof String) {
            return value;
        }
        // Any other object is stored as fastjson text and rebuilt by fromColumn with the field's
        // generic type.
        return JSON.toJSONString(value);
    }

    private static ContentValues values(Extra extra, Object bean) {
        ContentValues values = new ContentValues();
        for (Field f : fields(bean.getClass())) {
            Object value = get(f, bean);
            String column = columnName(f);
            // A null field writes SQL NULL, which read() then skips, leaving the field at its
            // constructor value.
            if (value == null) {
                values.putNull(column);
                continue;
            }
            Object v = toColumnValue(value);
            if (v instanceof Integer) {
                values.put(column, (Integer) v);
            } else if (v instanceof Long) {
                values.put(column, (Long) v);
            } else if (v instanceof Short || v instanceof Byte) {
                values.put(column, ((Number) v).intValue());
            } else if (v instanceof Float || v instanceof Double) {
                values.put(column, ((Number) v).doubleValue());
            } else {
                values.put(column, String.valueOf(v));
            }
        }
        // "" for none: SQLite's primary key holds NULLs distinct, so such rows were never replaced
        values.put(KEY_COLUMN, extra == null || extra.getKey() == null ? "" : extra.getKey());
        values.put(OWNER_COLUMN, extra == null || extra.getOwner() == null ? "" : extra.getOwner());
        return values;
    }

    private static <T> T read(Class<T> cls, Cursor c) {
        T bean = newInstance(cls);
        for (Field f : fields(cls)) {
            int index = c.getColumnIndex(columnName(f));
            // A column the table lacks, or a NULL, leaves the field at the value its no-argument
            // constructor set.
            if (index < 0 || c.isNull(index)) {
                continue;
            }
            try {
                f.set(bean, fromColumn(f, c, index));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return bean;
    }

    private static Object fromColumn(Field f, Cursor c, int index) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            return c.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(index);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            // Bytes are read as int and narrowed, so a stored 300 comes back as 44.
            return (byte) c.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(index);
        } else if (t == String.class) {
            return c.getString(index);
        }
        // The generic type keeps element types, so a list of beans is rebuilt as those beans
        // rather than as plain JSON objects.
        return JSON.parseObject(c.getString(index), f.getGenericType());
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            // Any declared no-argument constructor is used, private ones included; a non-static
            // inner class has none, so reading it ends in IllegalStateException.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }
}
