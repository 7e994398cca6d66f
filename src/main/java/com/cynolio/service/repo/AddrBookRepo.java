/*
 * Keeps the device address book and the server in step, and builds a searchable contact list from
 * it. Contacts are read once per process into a static cache, and each valid mobile number becomes
 * an AddressBook entry. loadContacts merges those entries with registered database entries off the
 * main thread to attach user ids, and hands the collected ids to the user and friend repos.
 * refresh, which also runs when a sync finishes, inserts the local entries into the database and
 * uploads the unreported ones in batches.
 */
package com.cynolio.service.repo;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.contact.Contact;
import com.cynolio.base.contact.ContactManager;
import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.PhoneUtil;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.SearchCandidate;
import com.cynolio.service.model.SessionModels;
import com.cynolio.service.session.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddrBookRepo extends IRepo {
    private final MutableLiveData<Integer> countData = new MutableLiveData<>();

    public AddrBookRepo(LifecycleOwner lifecycleowner, ServiceManager serviceContainer) {
        super(lifecycleowner, serviceContainer);
    }

    @Override
    protected void onSyncDone() {
        // Each completed sync starts a database write and an upload on the executor.
        refresh();
    }

    public final LiveData<Integer> getCountData() {
        return countData;
    }


    /**
     * 由本机通讯录构造联系人列表
     *
     * @param isContactCandidate 传给SessionListBuilder的参数
     */
    public final LiveData<List<SearchCandidate>> loadContacts(boolean isContactCandidate) {
        return SessionModels.SessionListBuilder.liveSessions(new SessionModels.SessionListBuilder(isContactCandidate) {
            // Starts empty and is filled only when buildAddressBooks runs mergeRemoteUids; the
            // member and friend sources are handed this same list object.
            private final List<Long> ids = new ArrayList<>();

            private List buildAddressBooks(Void v) {
                //本机的手机通讯录
                List<AddressBook> addressBooks = collectAddressBooks(AppContextHolder.getAppContext(), getCurrentAvatar());
                //数据库中的通讯录
                List<AddressBook> addressBooks2 = getDatabase().getAddressBookDao().findRegistered();

                // Returns the local entries, which now carry user ids wherever a database entry
                // has the same mobile string.
                List<AddressBook> remoteUidsMerged = mergeRemoteUids(addressBooks, addressBooks2, ids);
                return remoteUidsMerged;
            }

            @Override
            protected LiveData<List<AddressBook>> getSessionSource() {
                // buildAddressBooks is handed to computeAsync together with the repo executor,
                // with a null input that it ignores.
                return LiveDataHelper.computeAsync(null, this::buildAddressBooks, getExecutor());
            }

            @Override
            protected LiveData<List<UserInfo>> getMemberSource() {
                return serviceContainer.getUserRepo().getUsers(ids);
            }

            @Override
            protected LiveData<List<FriendInfo>> getGroupSource() {
                return serviceContainer.getFriendRepo().getFriendListByIds(ids);
            }
        });
    }

    /**
     * 从手机通讯录收集地址簿
     * @param secretMobile 要排除的号码
     */
    private static List<AddressBook> collectAddressBooks(Context context, String secretMobile) {
        // Builds one entry per valid number, so a contact with two mobiles yields two entries with
        // the same name; contacts without a phone list are skipped.
        List<AddressBook> addressBooks = new ArrayList<>();
        List<Contact> localContacts = loadCachedContacts(context);
        if (localContacts != null) {
            //根据姓名生成AddressBook
            for (Contact c : localContacts) {
                String contactName = c.getName();                //每人一个姓名
                List<String> phones = c.getPhones();  //每人多个电话号
                if (phones == null) {
                    continue;
                }
                for (String mobile : phones) {
                    //只保留有效号码
                    if (!TextUtils.isEmpty(mobile) && PhoneUtil.isMobile(mobile) && (secretMobile == null || !mobile.equals(secretMobile))) {
                        // Validity and the exclusion are checked on the raw number, before
                        // normalize, so the excluded value must match the raw form.
                        AddressBook addressBook = new AddressBook();
                        addressBook.setMobile(PhoneUtil.normalize(mobile));  //存储规范格式的电话号码
                        addressBook.setName(contactName);
                        addressBooks.add(addressBook);
                    }
                }
            }
        }
        return addressBooks;
    }

    /**
     * Shared by every AddrBookRepo instance; once filled it is never reloaded, so contacts added
     * on the device later are not seen until the process restarts.
     */
    private static List<Contact> cachedAddrBooks;

    /**
     * 从本地拿 联系人数据，只读取一次
     * @param context AppContext
     * @return List<Contact>
     */
    private static List<Contact> loadCachedContacts(Context context) {
        //若 不存在本地缓存
        if (cachedAddrBooks == null) {
            // If getAllContacts returns null, the cache stays null and the next call reads the
            // contacts again.
            ContactManager cm = new ContactManager(context);
            cachedAddrBooks = cm.getAllContacts();
        }
        return cachedAddrBooks;
    }

    /**
     * 把数据库通讯录中号码对应的userId填到本地通讯录
     * @param addressBooks 本地通讯录
     * @param addressBooks2 数据库中的通讯录
     * @param ids 收集addressBooks2中所有的userId
     * @return addressBooks
     */
    private static List<AddressBook> mergeRemoteUids(List<AddressBook> addressBooks, List<AddressBook> addressBooks2, List<Long> ids) {
        // If either list is null or empty, the input is returned as is and ids is left unfilled.
        if (addressBooks == null || addressBooks.isEmpty()) {
            return addressBooks;
        }
        if (addressBooks2 == null || addressBooks2.isEmpty()) {
            return addressBooks;
        }

        Map<String, Long> mobileToUid = new HashMap<>();
        //号码 -> userId，同时收集userId
        for (AddressBook addressBook : addressBooks2) {
            // A mobile repeated in the database keeps the last user id in the map, while ids still
            // receives every id, duplicates included.
            mobileToUid.put(addressBook.getMobile(), addressBook.getUserId());
            ids.add(addressBook.getUserId());
        }

        //给本地联系人填上对应的userId
        Long uid;
        for (AddressBook book : addressBooks) {
            uid = mobileToUid.get(book.getMobile());
            // A missing or 0 id leaves the local entry untouched.
            if (uid == null || uid == 0L) {
                continue;
            }
            book.setUserId(uid);
        }

        return addressBooks;
    }

    public final void refresh() {
        // The whole sync runs on the executor, so this method returns at once.
        getExecutor().execute(() -> syncLocalAndRemote());
    }

    /**
     * 上传新写入数据库的本机联系人
     */
    private void syncContacts() {
        // 本地通讯录
        List<AddressBook> localContacts = collectAddressBooks(AppContextHolder.getAppContext(), null);
        if (localContacts == null || localContacts.isEmpty()) {
            return;
        }

        //写入数据库，只保留新插入的
        localContacts = filterInserted(localContacts);

        if (localContacts == null || localContacts.isEmpty()) {
            return;
        }
        // Only rows newly written to the database are uploaded here, unlike syncLocalAndRemote,
        // which uploads whatever findUnreported returns.
        uploadInBatches(localContacts);
    }

    /**
     * 把本机联系人写入数据库，再上传数据库中的通讯录
     */
    private void syncLocalAndRemote() {
        // 本地通讯录
        List<AddressBook> localContacts = collectAddressBooks(AppContextHolder.getAppContext(), null);
        if (localContacts != null && !localContacts.isEmpty()) {
            // The list of newly inserted rows is discarded here; the upload below is driven by
            // findUnreported instead.
            filterInserted(localContacts);
        }

        List<AddressBook> remoteContacts = loadRemoteContacts();
        if (remoteContacts != null && !remoteContacts.isEmpty()) {
            uploadInBatches(remoteContacts);
        }
    }


    /**
     * 写入数据库
     * @return 插入成功的联系人
     */
    private List<AddressBook> filterInserted(List<AddressBook> addressBooks) {
        List<AddressBook> addrbooks = new ArrayList<>();
        // insertAllGetIds returns one id per input, in input order; -1 marks a row that was not
        // inserted, so ids [5, -1, 7] keep entries 0 and 2.
        long[] inserted = getDatabase().getAddressBookDao().insertAllGetIds(addressBooks);

        for (int i = 0; i < inserted.length; i++) {
            if (inserted[i] != -1) {
                addrbooks.add(addressBooks.get(i));
            }
        }
        return addrbooks;
    }

    private List<AddressBook> loadRemoteContacts() {
        return getDatabase().getAddressBookDao().findUnreported();
    }

    /**
     * 分批上传通讯录，每批200条
     */
    private void uploadInBatches(List<AddressBook> addressBooks) {
        if (addressBooks == null || addressBooks.isEmpty()) {
            return;
        }

        List<List<AddressBook>> subLists = CollectionUtils.partition(addressBooks, 200);
        for (List<AddressBook> sub : subLists) {
            uploadBatch(sub);
        }
    }

    /**
     * 调用服务器接口 将通讯录上传到服务器
     */
    private void uploadBatch(List<AddressBook> addressBooks) {
        remoteApi.sendAddContacts(addressBooks);
    }

    @Override
    public void release() {
    }

}
