// Stand-in for LitePal 1.x (org.litepal, not served): the SQLite side of DataSupport. Reads assets/litepal.xml
// (<dbname value>, <version value>, <list><mapping class/>), keeps one table per mapped class (named after the
// lower-cased simple class name, an "id" column plus one column per stored field) and a foreign key column
// "<owner table>_id" in the table of X for each List<X> field of a mapped owner.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePal;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    private static SQLiteOpenHelper helper;
    private static final List<Class<?>> mapped = new ArrayList<>();

    static synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = LitePal.getContext();
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            String name = null;
            int version = 1;
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String value = parser.getAttributeValue(null, "value");
                    if (parser.getName().equals("dbname")) {
                        name = value;
                    } else if (parser.getName().equals("version")) {
                        version = Integer.parseInt(value.trim());
                    } else if (parser.getName().equals("mapping")) {
                        mapped.add(Class.forName(parser.getAttributeValue(null, "class").trim()));
                    }
                }
            } catch (Exception e) {
                mapped.clear();
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            if (name == null || name.trim().equals("")) {
                throw new IllegalStateException("assets/litepal.xml has no dbname");
            }
            name = name.trim().endsWith(".db") ? name.trim() : name.trim() + ".db";
            helper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Upgrades here only add missing tables and columns; LitePal also drops the
                    // tables and columns of classes or fields removed from the mapping.
                    createTables(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Creates missing tables and adds missing columns; existing rows are kept. */
    private static void createTables(SQLiteDatabase db) {
        for (Class<?> cls : mapped) {
            String table = table(cls);
            db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
                }
            } finally {
                cursor.close();
            }
            for (Map.Entry<String, String> column : columns(cls).entrySet()) {
                if (!existing.contains(column.getKey().toLowerCase())) {
                    db.execSQL("alter table " + table + " add column " + column.getKey() + " " + column.getValue());
                }
            }
        }
    }

    static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    /**
     * Only these types get a column; other field types, such as char, are not stored here, though
     * LitePal stores char fields.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "integer";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "real";
        }
        return null;
    }

    /** The stored fields: non-static, non-transient fields of a supported type, up to DataSupport. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // A field named id gets no column and is never written or read here, whereas
                // LitePal fills a model's id field with its row id.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(field.getType()) != null
                        && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The mapped class X of a List<X> field, or null. */
    private static Class<?> elementType(Field field) {
        if (!List.class.isAssignableFrom(field.getType())) {
            return null;
        }
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class && mapped.contains(arg)) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    /** The one-to-many fields of cls (List<X> with X mapped). */
    private static List<Field> children(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && elementType(field) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Map<String, String> columns(Class<?> cls) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (Field field : fields(cls)) {
            columns.put(field.getName(), sqlType(field.getType()));
        }
        for (Class<?> owner : mapped) {
            for (Field field : children(owner)) {
                if (elementType(field) == cls) {
                    columns.put(table(owner) + "_id", "integer");
                }
            }
        }
        return columns;
    }

    /** Inserts or updates obj's row (with foreignKey = ownerId when given), then saves and links its children. */
    static void save(SQLiteDatabase db, DataSupport obj, String foreignKey, long ownerId) throws IllegalAccessException {
        Class<?> cls = obj.getClass();
        String table = table(cls);
        ContentValues values = new ContentValues();
        for (Field field : fields(cls)) {
            Object value = field.get(obj);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, ((Number) value).longValue());
            }
        }
        if (foreignKey != null) {
            values.put(foreignKey, ownerId);
        }
        if (obj.baseObjId <= 0 || db.update(table, values, "id = ?", new String[]{String.valueOf(obj.baseObjId)}) == 0) {
            obj.baseObjId = db.insertOrThrow(table, null, values);
        }
        for (Field field : children(cls)) {
            List<?> list = (List<?>) field.get(obj);
            if (list != null) {
                for (Object child : list) {
                    save(db, (DataSupport) child, table + "_id", obj.baseObjId);
                }
            }
        }
    }

    /** Deletes obj's row and, first, the rows of its children; returns the number of rows deleted. */
    static int delete(SQLiteDatabase db, DataSupport obj) {
        Class<?> cls = obj.getClass();
        String[] id = {String.valueOf(obj.baseObjId)};
        int count = 0;
        for (Field field : children(cls)) {
            for (Object child : query(db, elementType(field), table(cls) + "_id = ?", id, false)) {
                count += delete(db, (DataSupport) child);
            }
        }
        return count + db.delete(table(cls), "id = ?", id);
    }

    static <T> List<T> query(SQLiteDatabase db, Class<T> cls, String where, String[] args, boolean eager) {
        List<T> list = new ArrayList<>();
        List<Field> fields = fields(cls);
        Cursor cursor = db.query(table(cls), null, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor, cls, fields));
            }
        } finally {
            cursor.close();
        }
        if (eager) {
            for (T item : list) {
                String[] id = {String.valueOf(((DataSupport) item).baseObjId)};
                for (Field field : children(cls)) {
                    try {
                        field.set(item, query(db, elementType(field), table(cls) + "_id = ?", id, false));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return list;
    }

    private static <T> T read(Cursor cursor, Class<T> cls, List<Field> fields) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            ((DataSupport) item).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    if (!field.getType().isPrimitive()) {
                        field.set(item, null);
                    }
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(item, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(item, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(item, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(item, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(item, cursor.getInt(index) != 0);
                } else if (type == Date.class) {
                    field.set(item, new Date(cursor.getLong(index)));
                } else if (type == double.class || type == Double.class) {
                    field.set(item, cursor.getDouble(index));
                } else {
                    field.set(item, cursor.getFloat(index));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + cls.getName(), e);
        }
    }
}
