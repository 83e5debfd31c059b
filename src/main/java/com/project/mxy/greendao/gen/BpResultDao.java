/*
 * Maps BpResult objects to rows of the BP_RESULT SQLite table through greenDAO's AbstractDao,
 * which calls these hooks when it inserts, updates and loads entities. On writes, bindValues
 * copies each field into a prepared statement at parameter index ordinal + 1. On reads, readKey
 * and readEntity take column ordinal + offset from a cursor. The Properties ordinals, the CREATE
 * TABLE column order, the bind indices and the cursor offsets all describe one layout, so a column
 * added or moved in one place must change in all four. The list-valued primalBpData field goes
 * through a converter object in both directions and is stored as TEXT.
 */
package com.project.mxy.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.project.diagsys.bean.BpResult;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BP_RESULT".
*/
public class BpResultDao extends AbstractDao<BpResult, Long> {

    public static final String TABLENAME = "BP_RESULT";

    /**
     * Properties of entity BpResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which sets both the cursor offset and the bind
         * index (ordinal + 1). The true flag marks this as the primary key, stored in the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * userId is a boxed Long here, but the table declares USER_ID NOT NULL, and bindValues
         * unboxes it directly, so a null userId cannot be written.
         */
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property InfoNo = new Property(2, Long.class, "infoNo", false, "INFO_NO");
        public final static Property MemberName = new Property(3, String.class, "memberName", false, "MEMBER_NAME");
        /**
         * Properties with primitive types (int, long, float) map to the NOT NULL columns. The
         * reader methods fetch them without an isNull check.
         */
        public final static Property MeaType = new Property(4, int.class, "meaType", false, "MEA_TYPE");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property HightPre = new Property(6, int.class, "hightPre", false, "HIGHT_PRE");
        public final static Property LowPre = new Property(7, int.class, "lowPre", false, "LOW_PRE");
        public final static Property HeartRate = new Property(8, int.class, "heartRate", false, "HEART_RATE");
        public final static Property Temperatura = new Property(9, float.class, "temperatura", false, "TEMPERATURA");
        public final static Property PrimalBpData = new Property(10, String.class, "primalBpData", false, "PRIMAL_BP_DATA");
        public final static Property PrimalBpAnalyze = new Property(11, String.class, "primalBpAnalyze", false, "PRIMAL_BP_ANALYZE");
        public final static Property PrimalPluseData = new Property(12, String.class, "primalPluseData", false, "PRIMAL_PLUSE_DATA");
        public final static Property PrimalPluseAnalyze = new Property(13, String.class, "primalPluseAnalyze", false, "PRIMAL_PLUSE_ANALYZE");
        public final static Property TimeDate = new Property(14, String.class, "timeDate", false, "TIME_DATE");
        public final static Property Months = new Property(15, int.class, "months", false, "MONTHS");
        public final static Property Days = new Property(16, int.class, "days", false, "DAYS");
    }

    /**
     * Serves only as a converter for primalBpData: convertToDatabaseValue turns the List<String>
     * into the string stored in PRIMAL_BP_DATA, and convertToEntityProperty turns it back. It is
     * shared by every read and write on this DAO.
     */
    private final BpResult primalBpDataConverter = new BpResult();

    public BpResultDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This is the constructor DaoSession uses, so the DAO stays linked to the session that owns
     * its identity scope.
     */
    public BpResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds even when the table is already there, so it
        // can run on every database open.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals. "_id" is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so SQLite assigns it when NULL is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"BP_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"INFO_NO\" INTEGER," + // 2: infoNo
                "\"MEMBER_NAME\" TEXT," + // 3: memberName
                "\"MEA_TYPE\" INTEGER NOT NULL ," + // 4: meaType
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"HIGHT_PRE\" INTEGER NOT NULL ," + // 6: hightPre
                "\"LOW_PRE\" INTEGER NOT NULL ," + // 7: lowPre
                "\"HEART_RATE\" INTEGER NOT NULL ," + // 8: heartRate
                "\"TEMPERATURA\" REAL NOT NULL ," + // 9: temperatura
                "\"PRIMAL_BP_DATA\" TEXT," + // 10: primalBpData
                "\"PRIMAL_BP_ANALYZE\" TEXT," + // 11: primalBpAnalyze
                "\"PRIMAL_PLUSE_DATA\" TEXT," + // 12: primalPluseData
                "\"PRIMAL_PLUSE_ANALYZE\" TEXT," + // 13: primalPluseAnalyze
                "\"TIME_DATE\" TEXT," + // 14: timeDate
                "\"MONTHS\" INTEGER NOT NULL ," + // 15: months
                "\"DAYS\" INTEGER NOT NULL );"); // 16: days
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BP_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BpResult entity) {
        // greenDAO reuses compiled statements, so bindings left from the previous entity are reset
        // to NULL first. A nullable field that is null is then simply skipped and stays NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite generates the key on insert. A non-null
        // id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is ordinal + 1 because SQLite parameters are 1-based. For example, userId
        // (ordinal 1) goes to index 2.
        stmt.bindLong(2, entity.getUserId());
 
        Long infoNo = entity.getInfoNo();
        if (infoNo != null) {
            stmt.bindLong(3, infoNo);
        }
 
        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(4, memberName);
        }
        stmt.bindLong(5, entity.getMeaType());
        stmt.bindLong(6, entity.getTime());
        stmt.bindLong(7, entity.getHightPre());
        stmt.bindLong(8, entity.getLowPre());
        stmt.bindLong(9, entity.getHeartRate());
        // The float is widened to double for the REAL column. The readers narrow it back with
        // getFloat.
        stmt.bindDouble(10, entity.getTemperatura());
 
        // A null list leaves PRIMAL_BP_DATA NULL. A non-null list is stored as the converter's
        // string, and readEntity turns it back into a list.
        List<String> primalBpData = entity.getPrimalBpData();
        if (primalBpData != null) {
            stmt.bindString(11, primalBpDataConverter.convertToDatabaseValue(primalBpData));
        }
 
        String primalBpAnalyze = entity.getPrimalBpAnalyze();
        if (primalBpAnalyze != null) {
            stmt.bindString(12, primalBpAnalyze);
        }
 
        String primalPluseData = entity.getPrimalPluseData();
        if (primalPluseData != null) {
            stmt.bindString(13, primalPluseData);
        }
 
        String primalPluseAnalyze = entity.getPrimalPluseAnalyze();
        if (primalPluseAnalyze != null) {
            stmt.bindString(14, primalPluseAnalyze);
        }
 
        String timeDate = entity.getTimeDate();
        if (timeDate != null) {
            stmt.bindString(15, timeDate);
        }
        stmt.bindLong(16, entity.getMonths());
        stmt.bindLong(17, entity.getDays());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BpResult entity) {
        // Mirrors the DatabaseStatement overload above for the raw Android statement type. Both
        // must bind the same indices in the same order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
 
        Long infoNo = entity.getInfoNo();
        if (infoNo != null) {
            stmt.bindLong(3, infoNo);
        }
 
        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(4, memberName);
        }
        stmt.bindLong(5, entity.getMeaType());
        stmt.bindLong(6, entity.getTime());
        stmt.bindLong(7, entity.getHightPre());
        stmt.bindLong(8, entity.getLowPre());
        stmt.bindLong(9, entity.getHeartRate());
        stmt.bindDouble(10, entity.getTemperatura());
 
        List<String> primalBpData = entity.getPrimalBpData();
        if (primalBpData != null) {
            stmt.bindString(11, primalBpDataConverter.convertToDatabaseValue(primalBpData));
        }
 
        String primalBpAnalyze = entity.getPrimalBpAnalyze();
        if (primalBpAnalyze != null) {
            stmt.bindString(12, primalBpAnalyze);
        }
 
        String primalPluseData = entity.getPrimalPluseData();
        if (primalPluseData != null) {
            stmt.bindString(13, primalPluseData);
        }
 
        String primalPluseAnalyze = entity.getPrimalPluseAnalyze();
        if (primalPluseAnalyze != null) {
            stmt.bindString(14, primalPluseAnalyze);
        }
 
        String timeDate = entity.getTimeDate();
        if (timeDate != null) {
            stmt.bindString(15, timeDate);
        }
        stmt.bindLong(16, entity.getMonths());
        stmt.bindLong(17, entity.getDays());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor, for example after
        // a join. The key is column offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BpResult readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the Property ordinals 0 to 16. Nullable columns are
        // mapped to null via isNull, while primitive columns are read directly, for example
        // heartRate from offset + 8.
        BpResult entity = new BpResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // infoNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memberName
            cursor.getInt(offset + 4), // meaType
            cursor.getLong(offset + 5), // time
            cursor.getInt(offset + 6), // hightPre
            cursor.getInt(offset + 7), // lowPre
            cursor.getInt(offset + 8), // heartRate
            cursor.getFloat(offset + 9), // temperatura
            cursor.isNull(offset + 10) ? null : primalBpDataConverter.convertToEntityProperty(cursor.getString(offset + 10)), // primalBpData
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // primalBpAnalyze
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // primalPluseData
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // primalPluseAnalyze
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // timeDate
            cursor.getInt(offset + 15), // months
            cursor.getInt(offset + 16) // days
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BpResult entity, int offset) {
        // Refills an existing instance in place, using the same column mapping and null handling
        // as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setInfoNo(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMemberName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeaType(cursor.getInt(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setHightPre(cursor.getInt(offset + 6));
        entity.setLowPre(cursor.getInt(offset + 7));
        entity.setHeartRate(cursor.getInt(offset + 8));
        entity.setTemperatura(cursor.getFloat(offset + 9));
        // A NULL column yields a null list. Otherwise the stored string is converted back into a
        // List<String>.
        entity.setPrimalBpData(cursor.isNull(offset + 10) ? null : primalBpDataConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setPrimalBpAnalyze(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPrimalPluseData(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPrimalPluseAnalyze(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTimeDate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMonths(cursor.getInt(offset + 15));
        entity.setDays(cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BpResult entity, long rowId) {
        // Because "_id" is an INTEGER PRIMARY KEY, SQLite's rowid is the same value. After insert,
        // writing it into the entity gives it its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BpResult entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BpResult entity) {
        // A null id means the entity has not been stored yet. The base class uses this to tell new
        // entities from existing ones.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be changed after loading.
        return true;
    }
    
}
