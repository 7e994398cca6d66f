/*
 * Builds and manages the SQLite store behind UserDatabase.Database with Room. createOpenHelper
 * hands Room a delegate that creates twelve tables plus Room's room_master_table on a new file,
 * drops them for a rebuild, runs registered callbacks, and checks the live schema after a
 * migration. The invalidation tracker watches the same twelve tables, so Room can tell observers
 * when any of them change. clearAllTables empties every table in one transaction and then compacts
 * the file. Each DAO getter creates its implementation once under a lock on this object, hands it
 * this database, and caches it in a volatile field for later calls.
 */
package com.cynolio.service.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cynolio.service.db.dao.AddFriendDao;
import com.cynolio.service.db.dao.AddFriendDaoImpl;
import com.cynolio.service.db.dao.AddrBookDao;
import com.cynolio.service.db.dao.AddrBookDaoImpl;
import com.cynolio.service.db.dao.FriendDao;
import com.cynolio.service.db.dao.FriendDaoImpl;
import com.cynolio.service.db.dao.MessageDao;
import com.cynolio.service.db.dao.MessageDaoImpl;
import com.cynolio.service.db.dao.RecentContactDao;
import com.cynolio.service.db.dao.RecentContactDaoImpl;
import com.cynolio.service.db.dao.SettingsDao;
import com.cynolio.service.db.dao.SettingsDaoImpl;
import com.cynolio.service.db.dao.TeamApplyDao;
import com.cynolio.service.db.dao.TeamApplyDaoImpl;
import com.cynolio.service.db.dao.TeamClubDao;
import com.cynolio.service.db.dao.TeamClubDaoImpl;
import com.cynolio.service.db.dao.TeamInfoDao;
import com.cynolio.service.db.dao.TeamInfoDaoImpl;
import com.cynolio.service.db.dao.TeamMemberDao;
import com.cynolio.service.db.dao.TeamMemberDaoImpl;
import com.cynolio.service.db.dao.UserDao;
import com.cynolio.service.db.dao.UserInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Overrides the RoomDatabase hooks and the DAO accessors of UserDatabase.Database. The inherited
 * fields mCallbacks and mDatabase are read and written by the open-helper delegate below.
 */
public final class UserDatabase_Database_Impl extends UserDatabase.Database {
  /**
   * Caches the UserDao that getChatDao builds; it stays null until that getter first runs.
   * Volatile, so a thread that reads a non-null value without taking the lock sees a fully built
   * object.
   */
  private volatile UserDao userInfoDao;

  /**
   * Set once by getFriendDao and returned on every later call.
   */
  private volatile FriendDao friendInfoDao;

  /**
   * Set once by getGroupDao; holds a MessageDaoImpl.
   */
  private volatile MessageDao messageDao;

  /**
   * Set once by getProfileDao; holds a RecentContactDaoImpl.
   */
  private volatile RecentContactDao recentContactDao;

  /**
   * Set once by getSessionDao; holds a TeamInfoDaoImpl.
   */
  private volatile TeamInfoDao teamInfoDao;

  /**
   * Set once by getNoticeDao; holds a TeamMemberDaoImpl.
   */
  private volatile TeamMemberDao teamMemberDao;

  /**
   * Set once by getTagDao; holds a SettingsDaoImpl.
   */
  private volatile SettingsDao settingsDao;

  /**
   * Set once by getAddFriendDao.
   */
  private volatile AddFriendDao addFriendDao;

  /**
   * Set once by getAddrBookDao.
   */
  private volatile AddrBookDao addrBookDao;

  /**
   * Set once by getBlackDao; holds a TeamApplyDaoImpl.
   */
  private volatile TeamApplyDao teamApplyDao;

  /**
   * Set once by getConfigDao; holds a TeamClubDaoImpl.
   */
  private volatile TeamClubDao teamClubDao;

  /**
   * Room calls this to get the helper that opens the file. RoomOpenHelper decides which delegate
   * hooks run: create on a new file, migrate and validate on a version change, and drop then
   * create when a destructive fallback applies.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. The two strings passed after the delegate are the
    // identity hash and the legacy hash. The first must equal the value written into
    // room_master_table in createAllTables, or opening the database fails the identity check.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // Runs only when the file has no schema yet. No table declares a foreign key, so the order
      // of these statements carries no dependency.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is the sole key of user_info. The text columns accept NULL, while the INTEGER
        // columns are NOT NULL, so inserts must supply a value for each of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`uid` INTEGER NOT NULL, `userId` TEXT, `nick` TEXT, `mobile` TEXT, `icon` TEXT, `bits` INTEGER NOT NULL, `ctime` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `dtime` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friend_info` (`fid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `alias` TEXT, `source` TEXT, `ctime` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `dtime` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `bits` INTEGER NOT NULL, `mobile` TEXT, PRIMARY KEY(`fid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`uuid` TEXT NOT NULL, `seq` INTEGER NOT NULL, `fromType` TEXT, `from` INTEGER NOT NULL, `fromNick` TEXT, `sessionType` TEXT, `sessionId` INTEGER NOT NULL, `content` TEXT, `ctime` INTEGER NOT NULL, `msgType` TEXT, `subMsgType` TEXT, `attach` TEXT, `msgStatus` INTEGER NOT NULL, `attachStatus` INTEGER NOT NULL, `bits` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `fromUut` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // The composite key means one row per (sessionId, sessionType) pair. Saving the same pair
        // again targets the existing row rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_contact` (`sessionId` INTEGER NOT NULL, `sessionType` TEXT NOT NULL, `from` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `tag` INTEGER NOT NULL, `stickyTime` INTEGER NOT NULL, `msgType` TEXT, `subMsgType` TEXT, `content` TEXT, `unread` INTEGER NOT NULL, `attach` TEXT, `recentUuid` TEXT, `seq` INTEGER NOT NULL, `msgStatus` INTEGER NOT NULL, PRIMARY KEY(`sessionId`, `sessionType`))");
        // The index uses the same columns in the same order as the primary key. Its exact name and
        // column list must match the expected index in validateMigration, or validation throws.
        _db.execSQL("CREATE  INDEX `index_recent_contact_sessionId_sessionType` ON `recent_contact` (`sessionId`, `sessionType`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` TEXT NOT NULL, `setting` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_info` (`tid` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `icon` TEXT, `owner` INTEGER NOT NULL, `creator` INTEGER NOT NULL, `maxMembers` INTEGER NOT NULL, `intro` TEXT, `bits` INTEGER NOT NULL, `ctime` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `dtime` INTEGER NOT NULL, `memberValid` INTEGER NOT NULL, `announce` TEXT, PRIMARY KEY(`tid`))");
        // uid is declared first, but the key order is tid then uid. validateMigration records this
        // as tid at position 1 and uid at position 2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_member` (`uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `nick` TEXT, `bits` INTEGER NOT NULL, `ctime` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `dtime` INTEGER NOT NULL, `inviter` INTEGER NOT NULL, `muteTime` INTEGER NOT NULL, PRIMARY KEY(`tid`, `uid`))");
        _db.execSQL("CREATE  INDEX `index_team_member_tid_uid` ON `team_member` (`tid`, `uid`)");
        // A pending friend entry is unique per (fid, uid) pair, so the same fid can appear once
        // for each uid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `add_friend_info` (`fid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `msg` TEXT, `alias` TEXT, `source` TEXT, `expireTime` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `dtime` INTEGER NOT NULL, `unread` INTEGER NOT NULL, PRIMARY KEY(`fid`, `uid`))");
        // time is the one INTEGER column here that may be NULL; validateMigration mirrors this
        // with notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `addrbooks` (`mobile` TEXT NOT NULL, `name` TEXT, `uid` INTEGER NOT NULL, `reported` INTEGER NOT NULL, `read` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `time` INTEGER, PRIMARY KEY(`mobile`))");
        // With AUTOINCREMENT, SQLite assigns id when an insert leaves it unset, and it does not
        // reuse the ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_apply_info` (`type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tid` INTEGER NOT NULL, `name` TEXT, `applierUserInfo` TEXT, `msg` TEXT, `sourceType` TEXT, `sourceData` TEXT, `agree` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_club` (`id` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `title` TEXT, `icon` TEXT, `intro` TEXT, `url` TEXT, `bits` INTEGER NOT NULL, `ctime` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `dtime` INTEGER NOT NULL, `suspension` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Has the same column layout as team_club but is a separate table. It is created, dropped,
        // validated, tracked and cleared on its own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_club_sus` (`id` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `title` TEXT, `icon` TEXT, `intro` TEXT, `url` TEXT, `bits` INTEGER NOT NULL, `ctime` INTEGER NOT NULL, `utime` INTEGER NOT NULL, `dtime` INTEGER NOT NULL, `suspension` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table; it is left out of dropAllTables, the invalidation tracker and
        // clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single hash row. RoomOpenHelper reads this row
        // on open and compares it with the identity hash passed to its constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"869d306c12c2c6c6e6113afa421613ba\")");
      }

      // Used when Room rebuilds the schema from scratch; createAllTables runs afterwards. This
      // list must name every table created above, or a leftover table would make CREATE TABLE IF
      // NOT EXISTS keep its old layout.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `friend_info`");
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        _db.execSQL("DROP TABLE IF EXISTS `recent_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        _db.execSQL("DROP TABLE IF EXISTS `team_info`");
        _db.execSQL("DROP TABLE IF EXISTS `team_member`");
        _db.execSQL("DROP TABLE IF EXISTS `add_friend_info`");
        _db.execSQL("DROP TABLE IF EXISTS `addrbooks`");
        _db.execSQL("DROP TABLE IF EXISTS `team_apply_info`");
        _db.execSQL("DROP TABLE IF EXISTS `team_club`");
        _db.execSQL("DROP TABLE IF EXISTS `team_club_sus`");
      }

      // Runs after createAllTables on a brand-new file. mCallbacks is null when no callbacks were
      // registered, so the loop is guarded.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (UserDatabase_Database_Impl.this.mCallbacks != null) {
          int _size = UserDatabase_Database_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            UserDatabase_Database_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on each open, after any create or migration step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so the database already counts as open before the tracker setup and the
        // callbacks run.
        UserDatabase_Database_Impl.this.mDatabase = _db;
        // Prepares change tracking on this connection. It must run before callbacks that might
        // write, or those writes could go unnoticed by observers.
        UserDatabase_Database_Impl.this.internalInitInvalidationTracker(_db);
        // Callbacks run in the order they were registered; each receives the same open database.
        if (UserDatabase_Database_Impl.this.mCallbacks != null) {
          int _size = UserDatabase_Database_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            UserDatabase_Database_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations, comparing each table's expected layout with what SQLite reports. It
      // stops at the first mismatch by throwing IllegalStateException, which aborts the open.
      // Tables are checked in the order they are created.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The HashMap size hint equals the column count, here 9. Each Column gives the name, the
        // type affinity, whether it is NOT NULL, and its position in the primary key, where 0
        // means outside the key; uid is 1 as the single key column.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsUserInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsUserInfo.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsUserInfo.put("nick", new TableInfo.Column("nick", "TEXT", false, 0));
        _columnsUserInfo.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsUserInfo.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsUserInfo.put("bits", new TableInfo.Column("bits", "INTEGER", true, 0));
        _columnsUserInfo.put("ctime", new TableInfo.Column("ctime", "INTEGER", true, 0));
        _columnsUserInfo.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsUserInfo.put("dtime", new TableInfo.Column("dtime", "INTEGER", true, 0));
        // Both sets are empty because user_info declares no foreign keys and no indices. A table
        // that gained either would then fail the equality check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        // Reads the actual columns, foreign keys and indices from SQLite. A missing table yields
        // an empty column map, which fails the equality check.
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        // Equality covers the table name, every column's type, nullability and key position, and
        // the foreign-key and index sets.
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          // Both descriptions are embedded so the message shows the expected layout next to what
          // was found.
          throw new IllegalStateException("Migration didn't properly handle user_info(com.cynolio.service.entity.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // friend_info holds 10 columns; fid alone is the key, so uid is an ordinary NOT NULL
        // column with position 0.
        final HashMap<String, TableInfo.Column> _columnsFriendInfo = new HashMap<String, TableInfo.Column>(10);
        _columnsFriendInfo.put("fid", new TableInfo.Column("fid", "INTEGER", true, 1));
        _columnsFriendInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsFriendInfo.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
        _columnsFriendInfo.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsFriendInfo.put("ctime", new TableInfo.Column("ctime", "INTEGER", true, 0));
        _columnsFriendInfo.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsFriendInfo.put("dtime", new TableInfo.Column("dtime", "INTEGER", true, 0));
        _columnsFriendInfo.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0));
        _columnsFriendInfo.put("bits", new TableInfo.Column("bits", "INTEGER", true, 0));
        _columnsFriendInfo.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriendInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriendInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriendInfo = new TableInfo("friend_info", _columnsFriendInfo, _foreignKeysFriendInfo, _indicesFriendInfo);
        final TableInfo _existingFriendInfo = TableInfo.read(_db, "friend_info");
        if (! _infoFriendInfo.equals(_existingFriendInfo)) {
          throw new IllegalStateException("Migration didn't properly handle friend_info(com.cynolio.service.entity.FriendInfo).\n"
                  + " Expected:\n" + _infoFriendInfo + "\n"
                  + " Found:\n" + _existingFriendInfo);
        }
        // message has 17 columns. uuid is a TEXT key, and notNull is true to match its NOT NULL
        // clause in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(17);
        _columnsMessage.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsMessage.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0));
        _columnsMessage.put("fromType", new TableInfo.Column("fromType", "TEXT", false, 0));
        _columnsMessage.put("from", new TableInfo.Column("from", "INTEGER", true, 0));
        _columnsMessage.put("fromNick", new TableInfo.Column("fromNick", "TEXT", false, 0));
        _columnsMessage.put("sessionType", new TableInfo.Column("sessionType", "TEXT", false, 0));
        _columnsMessage.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
        _columnsMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsMessage.put("ctime", new TableInfo.Column("ctime", "INTEGER", true, 0));
        _columnsMessage.put("msgType", new TableInfo.Column("msgType", "TEXT", false, 0));
        _columnsMessage.put("subMsgType", new TableInfo.Column("subMsgType", "TEXT", false, 0));
        _columnsMessage.put("attach", new TableInfo.Column("attach", "TEXT", false, 0));
        _columnsMessage.put("msgStatus", new TableInfo.Column("msgStatus", "INTEGER", true, 0));
        _columnsMessage.put("attachStatus", new TableInfo.Column("attachStatus", "INTEGER", true, 0));
        _columnsMessage.put("bits", new TableInfo.Column("bits", "INTEGER", true, 0));
        _columnsMessage.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        _columnsMessage.put("fromUut", new TableInfo.Column("fromUut", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "message");
        if (! _infoMessage.equals(_existingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle message(com.cynolio.service.entity.IMMessage).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // Key positions 1 and 2 record the order sessionId, sessionType, matching PRIMARY
        // KEY(`sessionId`, `sessionType`).
        final HashMap<String, TableInfo.Column> _columnsRecentContact = new HashMap<String, TableInfo.Column>(14);
        _columnsRecentContact.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 1));
        _columnsRecentContact.put("sessionType", new TableInfo.Column("sessionType", "TEXT", true, 2));
        _columnsRecentContact.put("from", new TableInfo.Column("from", "INTEGER", true, 0));
        _columnsRecentContact.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsRecentContact.put("tag", new TableInfo.Column("tag", "INTEGER", true, 0));
        _columnsRecentContact.put("stickyTime", new TableInfo.Column("stickyTime", "INTEGER", true, 0));
        _columnsRecentContact.put("msgType", new TableInfo.Column("msgType", "TEXT", false, 0));
        _columnsRecentContact.put("subMsgType", new TableInfo.Column("subMsgType", "TEXT", false, 0));
        _columnsRecentContact.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsRecentContact.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        _columnsRecentContact.put("attach", new TableInfo.Column("attach", "TEXT", false, 0));
        _columnsRecentContact.put("recentUuid", new TableInfo.Column("recentUuid", "TEXT", false, 0));
        _columnsRecentContact.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0));
        _columnsRecentContact.put("msgStatus", new TableInfo.Column("msgStatus", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentContact = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 1 because recent_contact has exactly one expected index.
        final HashSet<TableInfo.Index> _indicesRecentContact = new HashSet<TableInfo.Index>(1);
        // false marks the index as non-unique. The column list is ordered, so reversing it would
        // fail the check even with the same columns.
        _indicesRecentContact.add(new TableInfo.Index("index_recent_contact_sessionId_sessionType", false, Arrays.asList("sessionId", "sessionType")));
        final TableInfo _infoRecentContact = new TableInfo("recent_contact", _columnsRecentContact, _foreignKeysRecentContact, _indicesRecentContact);
        final TableInfo _existingRecentContact = TableInfo.read(_db, "recent_contact");
        if (! _infoRecentContact.equals(_existingRecentContact)) {
          throw new IllegalStateException("Migration didn't properly handle recent_contact(com.cynolio.service.entity.RecentContact).\n"
                  + " Expected:\n" + _infoRecentContact + "\n"
                  + " Found:\n" + _existingRecentContact);
        }
        // settings is a two-column key/value table keyed by the TEXT column id.
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(2);
        _columnsSettings.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSettings.put("setting", new TableInfo.Column("setting", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (! _infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle settings(com.cynolio.service.entity.SettingEntity).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        // team_info has 14 columns with tid as its single key; owner, creator and maxMembers are
        // NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsTeamInfo = new HashMap<String, TableInfo.Column>(14);
        _columnsTeamInfo.put("tid", new TableInfo.Column("tid", "INTEGER", true, 1));
        _columnsTeamInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTeamInfo.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsTeamInfo.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsTeamInfo.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0));
        _columnsTeamInfo.put("creator", new TableInfo.Column("creator", "INTEGER", true, 0));
        _columnsTeamInfo.put("maxMembers", new TableInfo.Column("maxMembers", "INTEGER", true, 0));
        _columnsTeamInfo.put("intro", new TableInfo.Column("intro", "TEXT", false, 0));
        _columnsTeamInfo.put("bits", new TableInfo.Column("bits", "INTEGER", true, 0));
        _columnsTeamInfo.put("ctime", new TableInfo.Column("ctime", "INTEGER", true, 0));
        _columnsTeamInfo.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsTeamInfo.put("dtime", new TableInfo.Column("dtime", "INTEGER", true, 0));
        _columnsTeamInfo.put("memberValid", new TableInfo.Column("memberValid", "INTEGER", true, 0));
        _columnsTeamInfo.put("announce", new TableInfo.Column("announce", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamInfo = new TableInfo("team_info", _columnsTeamInfo, _foreignKeysTeamInfo, _indicesTeamInfo);
        final TableInfo _existingTeamInfo = TableInfo.read(_db, "team_info");
        if (! _infoTeamInfo.equals(_existingTeamInfo)) {
          throw new IllegalStateException("Migration didn't properly handle team_info(com.cynolio.service.entity.TeamInfo).\n"
                  + " Expected:\n" + _infoTeamInfo + "\n"
                  + " Found:\n" + _existingTeamInfo);
        }
        // uid is inserted into the map first, but its key position is 2. Key position, not map
        // order, is what gets compared.
        final HashMap<String, TableInfo.Column> _columnsTeamMember = new HashMap<String, TableInfo.Column>(10);
        _columnsTeamMember.put("uid", new TableInfo.Column("uid", "INTEGER", true, 2));
        _columnsTeamMember.put("tid", new TableInfo.Column("tid", "INTEGER", true, 1));
        _columnsTeamMember.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTeamMember.put("nick", new TableInfo.Column("nick", "TEXT", false, 0));
        _columnsTeamMember.put("bits", new TableInfo.Column("bits", "INTEGER", true, 0));
        _columnsTeamMember.put("ctime", new TableInfo.Column("ctime", "INTEGER", true, 0));
        _columnsTeamMember.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsTeamMember.put("dtime", new TableInfo.Column("dtime", "INTEGER", true, 0));
        _columnsTeamMember.put("inviter", new TableInfo.Column("inviter", "INTEGER", true, 0));
        _columnsTeamMember.put("muteTime", new TableInfo.Column("muteTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamMember = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamMember = new HashSet<TableInfo.Index>(1);
        // Lists tid then uid, in the same order as the index created in createAllTables.
        _indicesTeamMember.add(new TableInfo.Index("index_team_member_tid_uid", false, Arrays.asList("tid", "uid")));
        final TableInfo _infoTeamMember = new TableInfo("team_member", _columnsTeamMember, _foreignKeysTeamMember, _indicesTeamMember);
        final TableInfo _existingTeamMember = TableInfo.read(_db, "team_member");
        if (! _infoTeamMember.equals(_existingTeamMember)) {
          throw new IllegalStateException("Migration didn't properly handle team_member(com.cynolio.service.entity.TeamMember).\n"
                  + " Expected:\n" + _infoTeamMember + "\n"
                  + " Found:\n" + _existingTeamMember);
        }
        // fid is position 1 and uid position 2, matching PRIMARY KEY(`fid`, `uid`) for
        // add_friend_info.
        final HashMap<String, TableInfo.Column> _columnsAddFriendInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsAddFriendInfo.put("fid", new TableInfo.Column("fid", "INTEGER", true, 1));
        _columnsAddFriendInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 2));
        _columnsAddFriendInfo.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        _columnsAddFriendInfo.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
        _columnsAddFriendInfo.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsAddFriendInfo.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        _columnsAddFriendInfo.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsAddFriendInfo.put("dtime", new TableInfo.Column("dtime", "INTEGER", true, 0));
        _columnsAddFriendInfo.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddFriendInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddFriendInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddFriendInfo = new TableInfo("add_friend_info", _columnsAddFriendInfo, _foreignKeysAddFriendInfo, _indicesAddFriendInfo);
        final TableInfo _existingAddFriendInfo = TableInfo.read(_db, "add_friend_info");
        if (! _infoAddFriendInfo.equals(_existingAddFriendInfo)) {
          throw new IllegalStateException("Migration didn't properly handle add_friend_info(com.cynolio.service.entity.AddFriendInfo).\n"
                  + " Expected:\n" + _infoAddFriendInfo + "\n"
                  + " Found:\n" + _existingAddFriendInfo);
        }
        // mobile is a TEXT key marked notNull true. time is marked notNull false, matching the
        // nullable column created for addrbooks.
        final HashMap<String, TableInfo.Column> _columnsAddrbooks = new HashMap<String, TableInfo.Column>(7);
        _columnsAddrbooks.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 1));
        _columnsAddrbooks.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAddrbooks.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsAddrbooks.put("reported", new TableInfo.Column("reported", "INTEGER", true, 0));
        _columnsAddrbooks.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsAddrbooks.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsAddrbooks.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddrbooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddrbooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddrbooks = new TableInfo("addrbooks", _columnsAddrbooks, _foreignKeysAddrbooks, _indicesAddrbooks);
        final TableInfo _existingAddrbooks = TableInfo.read(_db, "addrbooks");
        if (! _infoAddrbooks.equals(_existingAddrbooks)) {
          throw new IllegalStateException("Migration didn't properly handle addrbooks(com.cynolio.service.entity.AddrBookEntity).\n"
                  + " Expected:\n" + _infoAddrbooks + "\n"
                  + " Found:\n" + _existingAddrbooks);
        }
        // id is put second, but it carries key position 1 because it is the table's INTEGER
        // PRIMARY KEY.
        final HashMap<String, TableInfo.Column> _columnsTeamApplyInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsTeamApplyInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTeamApplyInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTeamApplyInfo.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0));
        _columnsTeamApplyInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTeamApplyInfo.put("applierUserInfo", new TableInfo.Column("applierUserInfo", "TEXT", false, 0));
        _columnsTeamApplyInfo.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        _columnsTeamApplyInfo.put("sourceType", new TableInfo.Column("sourceType", "TEXT", false, 0));
        _columnsTeamApplyInfo.put("sourceData", new TableInfo.Column("sourceData", "TEXT", false, 0));
        _columnsTeamApplyInfo.put("agree", new TableInfo.Column("agree", "INTEGER", true, 0));
        _columnsTeamApplyInfo.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        _columnsTeamApplyInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamApplyInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamApplyInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamApplyInfo = new TableInfo("team_apply_info", _columnsTeamApplyInfo, _foreignKeysTeamApplyInfo, _indicesTeamApplyInfo);
        final TableInfo _existingTeamApplyInfo = TableInfo.read(_db, "team_apply_info");
        if (! _infoTeamApplyInfo.equals(_existingTeamApplyInfo)) {
          throw new IllegalStateException("Migration didn't properly handle team_apply_info(com.cynolio.service.entity.TeamApplyInfo).\n"
                  + " Expected:\n" + _infoTeamApplyInfo + "\n"
                  + " Found:\n" + _existingTeamApplyInfo);
        }
        // team_club and team_club_sus expect identical columns, yet each is read and compared
        // under its own name.
        final HashMap<String, TableInfo.Column> _columnsTeamClub = new HashMap<String, TableInfo.Column>(11);
        _columnsTeamClub.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTeamClub.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0));
        _columnsTeamClub.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTeamClub.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsTeamClub.put("intro", new TableInfo.Column("intro", "TEXT", false, 0));
        _columnsTeamClub.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsTeamClub.put("bits", new TableInfo.Column("bits", "INTEGER", true, 0));
        _columnsTeamClub.put("ctime", new TableInfo.Column("ctime", "INTEGER", true, 0));
        _columnsTeamClub.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsTeamClub.put("dtime", new TableInfo.Column("dtime", "INTEGER", true, 0));
        _columnsTeamClub.put("suspension", new TableInfo.Column("suspension", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamClub = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamClub = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamClub = new TableInfo("team_club", _columnsTeamClub, _foreignKeysTeamClub, _indicesTeamClub);
        final TableInfo _existingTeamClub = TableInfo.read(_db, "team_club");
        if (! _infoTeamClub.equals(_existingTeamClub)) {
          throw new IllegalStateException("Migration didn't properly handle team_club(com.cynolio.service.entity.TeamClub).\n"
                  + " Expected:\n" + _infoTeamClub + "\n"
                  + " Found:\n" + _existingTeamClub);
        }
        // Last check; if it passes, validateMigration returns normally and the open continues.
        final HashMap<String, TableInfo.Column> _columnsTeamClubSus = new HashMap<String, TableInfo.Column>(11);
        _columnsTeamClubSus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTeamClubSus.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0));
        _columnsTeamClubSus.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTeamClubSus.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsTeamClubSus.put("intro", new TableInfo.Column("intro", "TEXT", false, 0));
        _columnsTeamClubSus.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsTeamClubSus.put("bits", new TableInfo.Column("bits", "INTEGER", true, 0));
        _columnsTeamClubSus.put("ctime", new TableInfo.Column("ctime", "INTEGER", true, 0));
        _columnsTeamClubSus.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0));
        _columnsTeamClubSus.put("dtime", new TableInfo.Column("dtime", "INTEGER", true, 0));
        _columnsTeamClubSus.put("suspension", new TableInfo.Column("suspension", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamClubSus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamClubSus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamClubSus = new TableInfo("team_club_sus", _columnsTeamClubSus, _foreignKeysTeamClubSus, _indicesTeamClubSus);
        final TableInfo _existingTeamClubSus = TableInfo.read(_db, "team_club_sus");
        if (! _infoTeamClubSus.equals(_existingTeamClubSus)) {
          throw new IllegalStateException("Migration didn't properly handle team_club_sus(com.cynolio.service.entity.TeamClubSuspension).\n"
                  + " Expected:\n" + _infoTeamClubSus + "\n"
                  + " Found:\n" + _existingTeamClubSus);
        }
      }
    }, "869d306c12c2c6c6e6113afa421613ba", "6773f8a350289ae5ad9d72aa348e7b99");
    // The helper configuration takes the context and file name from the Room configuration, and
    // the RoomOpenHelper as its callback, which is how the delegate hooks get invoked.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory supplied in the Room configuration builds the actual helper; this method only
    // builds it and does not itself query the database.
    final SupportSQLiteOpenHelper _db = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _db;
  }

  /**
   * Room calls this once to build the tracker.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these twelve names can be observed. A table added to createAllTables must also be added
    // here, or its changes will not reach observers.
    return new InvalidationTracker(this, "user_info","friend_info","message","recent_contact","settings","team_info","team_member","add_friend_info","addrbooks","team_apply_info","team_club","team_club_sus");
  }

  /**
   * Removes every row but keeps the schema and room_master_table.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed for this
    // database.
    super.assertNotMainThread();
    // Getting the writable database may open the file, which runs the create or migrate path
    // first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the RoomDatabase transaction rather than starting one on _db directly, so Room's own
      // bookkeeping for the transaction runs too.
      super.beginTransaction();
      // No foreign keys link these tables, so any delete order works.
      _db.execSQL("DELETE FROM `user_info`");
      _db.execSQL("DELETE FROM `friend_info`");
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `recent_contact`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `team_info`");
      _db.execSQL("DELETE FROM `team_member`");
      _db.execSQL("DELETE FROM `add_friend_info`");
      _db.execSQL("DELETE FROM `addrbooks`");
      _db.execSQL("DELETE FROM `team_apply_info`");
      _db.execSQL("DELETE FROM `team_club`");
      _db.execSQL("DELETE FROM `team_club_sus`");
      // Reached only if all twelve deletes succeeded. If one throws, endTransaction rolls back
      // every delete in this block.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction before the checkpoint and VACUUM, which need to run outside it.
      super.endTransaction();
      // A FULL checkpoint writes the WAL contents back into the main file. The returned cursor is
      // closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller already holds an outer
      // transaction, the file is left unshrunk instead of failing.
      if (!_db.inTransaction()) {
        // Rebuilds the file so pages freed by the deletes are released.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lazily builds the UserDao with double-checked locking, so concurrent first calls still share
   * one UserInfoDaoImpl.
   */
  @Override
  public UserDao getChatDao() {
    // Fast path with no lock; the volatile read is safe once the field is set.
    if (userInfoDao != null) {
      return userInfoDao;
    } else {
      // All getters lock on this database object, so the first creation of different DAOs is
      // serialized as well.
      synchronized(this) {
        // Checked again under the lock, because another thread may have set the field while this
        // one waited.
        if(userInfoDao == null) {
          // The implementation receives this database to run its queries through.
          userInfoDao = new UserInfoDaoImpl(this);
        }
        return userInfoDao;
      }
    }
  }

  /**
   * Same lazy pattern, caching a single FriendDaoImpl in friendInfoDao.
   */
  @Override
  public FriendDao getFriendDao() {
    // Returns without locking once the instance exists.
    if (friendInfoDao != null) {
      return friendInfoDao;
    } else {
      synchronized(this) {
        // The re-check prevents two threads from each building a FriendDaoImpl.
        if(friendInfoDao == null) {
          friendInfoDao = new FriendDaoImpl(this);
        }
        return friendInfoDao;
      }
    }
  }

  /**
   * Returns the MessageDao, creating a single MessageDaoImpl on first use.
   */
  @Override
  public MessageDao getGroupDao() {
    // Lock-free return once messageDao is set; the volatile field makes the published instance
    // visible to other threads.
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        // Re-checked under the shared lock before building.
        if(messageDao == null) {
          messageDao = new MessageDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  /**
   * Lazily builds and caches the RecentContactDao; returns a RecentContactDaoImpl despite the
   * getter's name.
   */
  @Override
  public RecentContactDao getProfileDao() {
    // Lock-free return when already created.
    if (recentContactDao != null) {
      return recentContactDao;
    } else {
      synchronized(this) {
        // Second null check inside the lock keeps the instance single.
        if(recentContactDao == null) {
          recentContactDao = new RecentContactDaoImpl(this);
        }
        return recentContactDao;
      }
    }
  }

  /**
   * Returns the TeamInfoDao, creating a single TeamInfoDaoImpl on first use.
   */
  @Override
  public TeamInfoDao getSessionDao() {
    // Lock-free return once teamInfoDao is set.
    if (teamInfoDao != null) {
      return teamInfoDao;
    } else {
      synchronized(this) {
        // Re-check inside the lock so only the first caller constructs.
        if(teamInfoDao == null) {
          teamInfoDao = new TeamInfoDaoImpl(this);
        }
        return teamInfoDao;
      }
    }
  }

  /**
   * Returns the TeamMemberDao, creating a single TeamMemberDaoImpl on first use.
   */
  @Override
  public TeamMemberDao getNoticeDao() {
    // Lock-free return once teamMemberDao is set.
    if (teamMemberDao != null) {
      return teamMemberDao;
    } else {
      synchronized(this) {
        // Re-check inside the lock so a waiting thread reuses the instance just built.
        if(teamMemberDao == null) {
          teamMemberDao = new TeamMemberDaoImpl(this);
        }
        return teamMemberDao;
      }
    }
  }

  /**
   * Returns the SettingsDao, creating a single SettingsDaoImpl on first use.
   */
  @Override
  public SettingsDao getTagDao() {
    // Lock-free return once settingsDao is set.
    if (settingsDao != null) {
      return settingsDao;
    } else {
      synchronized(this) {
        // Re-check inside the lock keeps a single SettingsDaoImpl.
        if(settingsDao == null) {
          settingsDao = new SettingsDaoImpl(this);
        }
        return settingsDao;
      }
    }
  }

  /**
   * Lazily builds the AddFriendDao once and caches it in addFriendDao.
   */
  @Override
  public AddFriendDao getAddFriendDao() {
    // Lock-free return on later calls.
    if (addFriendDao != null) {
      return addFriendDao;
    } else {
      synchronized(this) {
        // Re-check under the lock before constructing.
        if(addFriendDao == null) {
          addFriendDao = new AddFriendDaoImpl(this);
        }
        return addFriendDao;
      }
    }
  }

  /**
   * Lazily builds the AddrBookDao once and caches it in addrBookDao.
   */
  @Override
  public AddrBookDao getAddrBookDao() {
    // Lock-free return on later calls.
    if (addrBookDao != null) {
      return addrBookDao;
    } else {
      synchronized(this) {
        // Re-check under the lock before constructing.
        if(addrBookDao == null) {
          addrBookDao = new AddrBookDaoImpl(this);
        }
        return addrBookDao;
      }
    }
  }

  /**
   * Lazily builds and caches the TeamApplyDao; returns a TeamApplyDaoImpl despite the getter's
   * name.
   */
  @Override
  public TeamApplyDao getBlackDao() {
    // Lock-free return once set.
    if (teamApplyDao != null) {
      return teamApplyDao;
    } else {
      synchronized(this) {
        // Re-check under the shared lock so the instance stays single.
        if(teamApplyDao == null) {
          teamApplyDao = new TeamApplyDaoImpl(this);
        }
        return teamApplyDao;
      }
    }
  }

  /**
   * Lazily builds and caches the TeamClubDao; returns a TeamClubDaoImpl despite the getter's name.
   */
  @Override
  public TeamClubDao getConfigDao() {
    // Lock-free return once set.
    if (teamClubDao != null) {
      return teamClubDao;
    } else {
      synchronized(this) {
        // Re-check under the shared lock before constructing the TeamClubDaoImpl.
        if(teamClubDao == null) {
          teamClubDao = new TeamClubDaoImpl(this);
        }
        return teamClubDao;
      }
    }
  }
}
