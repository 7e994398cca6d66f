/*
 * Declares the Room queries and writes for the recent_contact table, where each row is keyed in
 * queries by a session id plus a session type. The list queries only return rows whose msgType is
 * set, and the LiveData methods re-emit after any write to the table.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.RecentContact;

import java.util.List;

@Dao
public interface RecentContactDao {
    @Query("select * from recent_contact where msgType is not null")
    LiveData<List<RecentContact>> loadRecentContacts();

    /**
     * Same filter as loadRecentContacts, capped at limit rows; with no order by clause, which rows
     * fall inside the cap is not fixed by the query.
     */
    @Query("select * from recent_contact where msgType is not null limit :limit")
    LiveData<List<RecentContact>> loadRecentContactsWithLimit(int limit);

    @Query("select * from recent_contact where sessionId=:sessionId and sessionType=:sessionType")
    RecentContact findRecentContact(long sessionId, String sessionType);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertRecentContact(RecentContact recentContact);

    /**
     * Has the same annotation as insertRecentContact, so both behave identically.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void replaceRecentContact(RecentContact recentContact);

    @Query("delete from recent_contact where sessionId=:sessionId and sessionType=:sessionType")
    void deleteRecentContact(long sessionId, String sessionType);

    @Query("select * from recent_contact where sessionId=:sessionId and sessionType=:sessionType")
    LiveData<RecentContact> observeRecentContact(long sessionId, String sessionType);

    /**
     * Removes every listed session id that carries the given session type in one statement.
     */
    @Query("delete from recent_contact where sessionId in(:deleteTid) and sessionType=:sessionType")
    void deleteRecentContacts(List<Long> deleteTid, String sessionType);
}
