/*
 * Declares the Room operations on addrbooks. There are two REPLACE inserts, two IGNORE inserts
 * that report row ids, and three finders that filter on uid, reported and mobile.
 */
package com.cynolio.service.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.AddressBook;

import java.util.List;

/**
 * 通讯录表addrbooks的访问接口。
 */

@Dao
public interface AddrBookDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AddressBook self);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AddressBook> users);

    /**
     * With IGNORE, a conflicting row is left untouched and Room returns -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertGetId(AddressBook user);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertAllGetIds(List<AddressBook> users);

    /**
     * 已注册用户
     */
    @Query("select * from addrbooks where uid!=0")
    List<AddressBook> findRegistered();

    @Query("select * from addrbooks where reported = 0")
    List<AddressBook> findUnreported();

    @Query("select * from addrbooks where mobile in (:mobiles)")
    List<AddressBook> findByMobiles(List<String> mobiles);
}
