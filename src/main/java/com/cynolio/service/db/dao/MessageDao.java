/*
 * Declares the Room queries for the message table, where each message belongs to a session
 * identified by the pair of sessionId and sessionType. Writes replace rows on conflict. Reads
 * return either LiveData that follows changes to the table or a single Message2 fetched on the
 * caller's thread.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.Message2;

import java.util.List;

@Dao
public interface MessageDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(Message2 msg);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(List<Message2> msgs);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void delete(Message2 msg);

  /**
   * Removes the messages of several sessions that share one sessionType; the list of ids is
   * expanded into one placeholder per element.
   */
  @Query("delete from message where sessionId in (:sessionIds) and sessionType=:sessionType")
  void deleteBySessions(List<Long> sessionIds, String sessionType);

  @Query("delete from message where sessionId=:sessionId and sessionType=:sessionType")
  void deleteBySession(long sessionId, String sessionType);

  /**
   * Deletion is limited to the given session, so a uuid in uuids that belongs to another session
   * is left untouched.
   */
  @Query("delete from message where sessionId=:sessionId and sessionType=:sessionType and uuid in(:uuids)")
  void deleteByUuids(long sessionId, String sessionType, List<String> uuids);

  @Query("delete from message where sessionId=:sessionId and sessionType=:sessionType and uuid=:uuid")
  void deleteByUuid(long sessionId, String sessionType, String uuid);

  @Query("select * from message where sessionId=:sessionId and sessionType=:type order by ctime desc")
  LiveData<List<Message2>> getMessages(long sessionId, String type);

  /**
   * Pages backwards through a session: it returns up to limit messages created strictly before
   * offsetTime, newest first. Passing the ctime of the oldest message already shown fetches the
   * next older page.
   */
  @Query("select * from message where sessionId=:sessionId and sessionType=:type and ctime<:offsetTime order by ctime desc limit :limit")
  LiveData<List<Message2>> getMessagesBefore(long sessionId, String type, long offsetTime, int limit);

  /**
   * Descending order with limit 1 selects the message with the greatest ctime in the session.
   */
  @Query("select * from message where sessionId=:sessionId and sessionType=:sessionType order by ctime desc limit 1")
  Message2 getLatestMessage(long sessionId, String sessionType);

  /**
   * Unlike the other lists, this one is ordered by ctime ascending, oldest first.
   */
  @Query("select * from message where sessionId=:sessionId and sessionType=:type and msgType=:msgType order by ctime")
  LiveData<List<Message2>> getMessagesByType(long sessionId, String type, String msgType);

  @Query("select * from message where sessionId=:sessionId and sessionType=:sessionType and uuid=:uuid")
  Message2 getMessageByUuid(long sessionId, String sessionType, String uuid);
}
