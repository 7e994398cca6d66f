/*
 * Wraps a per-user Room database. open(name) builds a database named after the user, and every DAO
 * getter delegates to that instance, so calling a getter before open() throws a
 * NullPointerException on the null field. Open and close status flows through the openState
 * LiveData: the Room callback posts STATE_OPEN when the connection opens, and close() posts
 * STATE_CLOSED.
 */
package com.cynolio.service.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cynolio.base.util.Logger;
import com.cynolio.service.db.dao.AddFriendDao;
import com.cynolio.service.db.dao.AddrBookDao;
import com.cynolio.service.db.dao.FriendDao;
import com.cynolio.service.db.dao.MessageDao;
import com.cynolio.service.db.dao.RecentContactDao;
import com.cynolio.service.db.dao.SettingsDao;
import com.cynolio.service.db.dao.TeamApplyDao;
import com.cynolio.service.db.dao.TeamClubDao;
import com.cynolio.service.db.dao.TeamInfoDao;
import com.cynolio.service.db.dao.TeamMemberDao;
import com.cynolio.service.db.dao.UserDao;
import com.cynolio.service.entity.AddFriendInfo;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.Setting;
import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserInfo;

/**
 * 用户数据库服务。
 */
public class UserDatabase {
    private Context context;
    /**
     * Carries OpenState values to observers; isOpen() treats a null value as not open.
     */
    private MutableLiveData<Integer> openState = new ExLiveData<>();
    /**
     * Null until open() runs; each open() call assigns a new instance here.
     */
    private Database database;

    public UserDatabase(Context context) {
        this.context = context;
    }

    //////////////////////////////////////////////////////////////////////
    /**
     * 当数据库状态变化时，更新此livedata
     */
    public MutableLiveData<Integer> getOpenState() {
        return openState;
    }

    //
    // 数据个表的操作方法
    //
    public final TeamInfoDao getSessionDao() {
        return database.getSessionDao();
    }

    public final MessageDao getGroupDao() {
        return database.getGroupDao();
    }

    public final UserDao getChatDao() {
        return database.getChatDao();
    }

    public final FriendDao getFriendDao() {
        return database.getFriendDao();
    }

    public final AddFriendDao getAddFriendDao() {
        return database.getAddFriendDao();
    }

    public final AddrBookDao getAddrBookDao() {
        return database.getAddrBookDao();
    }

    public final SettingsDao getTagDao() {
        return database.getTagDao();
    }

    public final RecentContactDao getProfileDao() {
        return database.getProfileDao();
    }

    public final TeamMemberDao getNoticeDao() {
        return database.getNoticeDao();
    }

    public final TeamApplyDao getBlackDao() {
        return database.getBlackDao();
    }

    public final TeamClubDao getConfigDao() {
        return database.getConfigDao();
    }

    /**
     * getUserDao through getAddressBookDao are second names for the getters above, each returning
     * the same DAO as its counterpart; for example, getUserDao and getChatDao both call
     * database.getChatDao().
     */
    public final UserDao getUserDao() {
        return database.getChatDao();
    }

    public final MessageDao getMessageDao() {
        return database.getGroupDao();
    }

    public final TeamInfoDao getTeamDao() {
        return database.getSessionDao();
    }

    public final TeamMemberDao getTeamMemberDao() {
        return database.getNoticeDao();
    }

    public final RecentContactDao getRecentContactDao() {
        return database.getProfileDao();
    }

    public final TeamApplyDao getTeamApplyDao() {
        return database.getBlackDao();
    }

    public final TeamClubDao getTeamClubDao() {
        return database.getConfigDao();
    }

    public final AddrBookDao getAddressBookDao() {
        return database.getAddrBookDao();
    }

    public Database getDatabase() {
        return database;
    }

    /**
     * 打开指定名称的数据库。
     */
    public final void open(String userName) {
        // Room names the database after userName, so each user gets a separate store.
        // allowMainThreadQueries lets the synchronous DAO methods run on the UI thread without
        // Room's main-thread check throwing. build() does not open the connection; onOpen fires on
        // first real access, so STATE_OPEN can arrive well after this call.
        database = Room.databaseBuilder(context, Database.class, userName)
                .addCallback(callback)    // 回调
                .allowMainThreadQueries()
                .build();
        Logger.log("DB", "open db =" + userName);
    }

    /**
     * 关闭数据库, 将对应的db状态更新通知观察对象
     */
    public void close() {
        Logger.log("DB", "close db");
        // The null check lets close() run before any open(); STATE_CLOSED is posted either way.
        if (database != null) database.close();
        // postValue hands the value to the main thread, so observers and isOpen() see it only
        // after that thread processes the update.
        openState.postValue(OpenState.STATE_CLOSED);
    }

    /**
     * Only onOpen() changes state. It posts STATE_OPEN, which is the value isOpen() checks.
     */
    RoomDatabase.Callback callback = new RoomDatabase.Callback() {

        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase bufferDb) {
            super.onCreate(bufferDb);
        }

        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase bufferDb) {
            super.onOpen(bufferDb);
            // 数据库已打开，通知观察者
            openState.postValue(OpenState.STATE_OPEN);
        }
    };

    public boolean isOpen() {
        // getValue returns the last value delivered on the main thread, so a STATE_OPEN just
        // posted from onOpen may not be visible yet.
        Integer state = openState.getValue();
        return state != null && state == OpenState.STATE_OPEN;
    }

    /**
     * 数据库打开状态值
     */
    public interface OpenState {
        int STATE_IDLE = 0;
        int STATE_OPENING = 1;
        int STATE_OPEN = 2;
        int STATE_CLOSED = 3;
    }

    /**
     * Lists twelve entity tables at schema version 1 with no exported schema. Changing any
     * entity's columns needs a version bump and a migration, or Room refuses to open an existing
     * file.
     */
    @androidx.room.Database(entities = {UserInfo.class, FriendInfo.class, Message2.class, RecentContact.class, Setting.class,
            TeamInfo.class, TeamMember.class, AddFriendInfo.class, AddressBook.class,
            TeamApply.class, TeamClub.class, SuspendedTeamClub.class}, version = 1, exportSchema = false)
    abstract static class Database extends RoomDatabase {
        // Room supplies an implementation for each abstract accessor. Accessor names differ from
        // the DAO types they return, for example getBlackDao returns TeamApplyDao.
        public abstract TeamInfoDao getSessionDao();

        public abstract FriendDao getFriendDao();

        public abstract UserDao getChatDao();

        public abstract MessageDao getGroupDao();

        public abstract TeamMemberDao getNoticeDao();

        public abstract RecentContactDao getProfileDao();

        public abstract SettingsDao getTagDao();

        public abstract AddFriendDao getAddFriendDao();

        public abstract AddrBookDao getAddrBookDao();

        public abstract TeamApplyDao getBlackDao();

        public abstract TeamClubDao getConfigDao();
    }
}
