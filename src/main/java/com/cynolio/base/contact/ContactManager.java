/*
 * Reads and edits the system address book through the Android contacts ContentResolver, turning
 * rows of the contacts, raw_contacts and data tables into Contact objects. A query streams each
 * contact row through readContact, which runs extra queries for the photo version and the phone
 * numbers. Each contact then goes into a BatchingListener, which drops filtered contacts and
 * forwards the rest to the caller in groups of BATCH_SIZE, then flushes the remainder and calls
 * onRefresh at the end. Write methods insert or update data rows tied to raw contact ids, then map
 * those raw ids back to contact ids and re-read the contacts with findContact. Private helpers
 * wrap provider failures in ContactException; the public methods mostly catch it, print the trace
 * and return null, false or an empty string.
 */
package com.cynolio.base.contact;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cynolio.base.util.PhoneUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人管理器：读取和修改系统通讯录中的联系人
 * <p>
 * 联系人数据结构：
 *      1.contacts表中的一个联系人可以关联多个raw_contact，raw_contact通过contact_id关联到联系人
 *      2.联系人的详细信息（名字、手机号码、头像等）放在data表里，data表中有raw_contact_id与raw_contact的_id关联
 * </p>
 */
public class ContactManager {
    /**
     * Number of accepted contacts that BatchingListener holds before passing them on. For example,
     * with 250 accepted contacts the caller gets two groups of 100 during the query and the last
     * 50 when onRefresh forces a flush.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Shared by every instance and used by the two-argument queryContacts. Filters are tried in
     * list order and the first match stops the scan, so NameFillFilter only sees, and fills in the
     * name of, contacts that NameFilter did not match.
     */
    private static List<ContactFilter> defaultFilters = createDefaultFilters();

    private Context context;

    /**
     * @param context Android系统传递过来的上下文
     */
    public ContactManager(Context context) {
        // Keeps the application context rather than the context passed in; a null argument is
        // stored as null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * 根据联系人的唯一Id获取联系人信息
     * @param contactId 联系人在系统ContenProvider中的唯一Id
     * @return 联系人信息；若参数无效或者没有查询到则返回null
     */
    public Contact findContact(String contactId) {
        // Runs the normal filtered query limited to one _ID and returns the first collected
        // contact. An unknown id and a contact dropped by a default filter both give null.
        ContactCollector listener = new ContactCollector();
        queryContacts(contactId, listener);
        List<Contact> contacts = listener.contacts;
        return contacts == null || contacts.size() == 0 ? null : contacts.get(0);
    }

    /**
     * 获取联系人在系统ContenProvider表中当前的唯一标识
     *
     * @param contact 联系人
     * @return 联系人在ContenProvider表中的唯一标识Id；若参数为null或者没有查询到则返回null
     */
    public String resolveContactId(Contact contact) {
        if (contact == null) {
            return null;
        }
        try {
            // The provider resolves the stored row id together with the lookup key, so a contact
            // whose row id has changed can still be found by its key and its current id returned.
            return lookupContactIdByLookupKey(contact.getRowId(), contact.getLookupKey());
        } catch (ContactException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否已知名的联系人电话号码——即是否是系统通讯录保存的手机号码
     *
     * @param phone 待查询的电话号码
     * @return 是否已知名
     */
    public boolean isKnownPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        boolean empty;
        try {
            // Uses the PhoneLookup filter URI, so the provider decides which stored numbers match;
            // any non-empty first match counts as known, and a query failure reports unknown.
            String number = lookupPhoneNumber(phone);
            empty = TextUtils.isEmpty(number);
        } catch (ContactException e) {
            e.printStackTrace();
            return false;
        }
        return !empty;
    }

    /**
     * 获取手机号码对应的联系人显示名——注意同一手机号码可能对应多个名字
     *
     * @param phone 联系人的手机号码
     * @return 联系人的显示名；若没有查询到则返回null；若参数为空或者查询失败则返回空字符串
     */
    public String getDisplayName(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        try {
            // An empty argument or a failed query gives an empty string, but a successful query
            // with no match passes on the null from lookupDisplayName. When several contacts share
            // the number, the first row of the lookup cursor wins.
            return lookupDisplayName(phone);
        } catch (ContactException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取全部系统联系人
     * @return 全部联系人
     */
    public List<Contact> getAllContacts() {
        ContactCollector listener = new ContactCollector();
        queryContacts(null, listener);
        // This is null, not an empty list, when no contact passes the filters, because
        // ContactCollector only creates its list on the first contact.
        return listener.contacts;
    }

    /**
     * 查询全部联系人/指定联系人
     * <ul>
     * <li>若 {@code contactId} 为null，则查询全部联系人</li>
     * <li>否则仅查询指定联系人——值无效则没有查询到联系人数据</li>
     * <li>查询返回的联系人会和特定的过滤器进行匹配，匹配上了则被排除</li>
     * </ul>
     *
     * @param contactId 指定查询联系人唯一id——全部查询则为null
     * @param listener  接收查询结果的监听对象
     */
    public void queryContacts(String contactId, ContactListener listener) {
        queryContacts(contactId, listener, defaultFilters);
    }

    /**
     * 查询全部联系人/指定联系人
     * <ul>
     * <li>若 {@code contactId} 为null，则查询全部联系人</li>
     * <li>否则仅查询指定联系人——值无效则没有查询到联系人数据</li>
     * <li>查询返回的联系人会和特定的过滤器进行匹配，匹配上了则被排除</li>
     * </ul>
     *
     * @param contactId 指定查询联系人唯一id——全部查询则为null
     * @param listener  接收查询结果的监听对象
     * @param filters   联系人过滤器
     */
    public void queryContacts(String contactId, ContactListener listener, List<ContactFilter> filters) {
        // The wrapper filters each contact and batches the accepted ones before they reach the
        // caller's listener.
        BatchingListener wrapper = new BatchingListener(listener, filters);
        try {
            queryContactsInto(contactId, wrapper);
        } catch (ContactException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so that a non-null listener still gets its pending batch and
            // onRefresh when the query throws; contacts delivered before the failure are kept.
            wrapper.onRefresh();
        }
    }

    /**
     * 找出两个联系人列表中对应同一个系统联系人的联系人，成对存放并从两个列表中删除。
     * <ul>
     * <li>配对的联系人依次添加到 {@code contactPairs} 中：先是列表1中的联系人，再是列表2中的联系人</li>
     * </ul>
     *
     * @param contacts1      参与对比的联系人1
     * @param contacts2      参与对比的联系人2
     * @param contactPairs 存放配对联系人数据
     */
    public void pairDuplicates(List<Contact> contacts1, List<Contact> contacts2, List<Contact> contactPairs) {
        // Leaves all three lists unchanged when either input list is null or empty.
        if (contacts1 == null || contacts1.isEmpty() || contacts2 == null || contacts2.isEmpty()) {
            return;
        }
        Map<String, Contact> map = new HashMap<>();
        // 联系人2中的每一个联系人按其Id存放到Map中
        for (Contact contact : contacts2) {
            // Keyed by each list-2 contact's stored row id; a later contact with the same row id
            // replaces the earlier one, so only one of them can be paired.
            map.put(contact.getRowId(), contact);
        }
        // 用联系人1中每个联系人当前的系统Id在Map中查找配对的联系人，找到则从两个列表中删除并成对保存
        for (int i = 0; i < contacts1.size() && !map.isEmpty(); ) {
            Contact c1 = contacts1.get(i);
            String id1 = resolveContactId(c1);
            // map.remove both fetches the partner and uses it up, so each list-2 entry pairs at
            // most once.
            Contact c2 = id1 == null ? null : map.remove(id1);
            if (c2 == null) {
                // The index only moves forward when nothing was removed; after remove(i) the next
                // contact has shifted into position i.
                ++i;
            } else {
                contacts1.remove(i);
            }
            if (c2 != null) {
                contactPairs.add(c1);
                contactPairs.add(c2);
            }
        }
        // The sizes differ once something has been paired; retainAll then keeps only the unpaired
        // contacts still in the map. For example, list 2 of [A,B,C] with B paired leaves the map
        // as {A,C}, and list 2 becomes [A,C].
        if (contacts2.size() != map.size()) {
            contacts2.retainAll(map.values());
        }
    }

    /**
     * 将联系人写入系统通讯录并获取新建的系统联系人信息
     *
     * @param contacts 待写入的联系人集合
     * @return 系统联系人集合
     */
    public List<Contact> resolveContacts(List<Contact> contacts) {
        // Null or empty input, or no contact written, returns null rather than an empty list. Null
        // entries and failed writes are skipped, so the result can be shorter than the input and
        // its positions need not match the input's.
        if (contacts == null || contacts.size() == 0) {
            return null;
        }
        List<Contact> sysContacts = null;
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            Contact resolved = resolveContact(contact);
            if (resolved == null) {
                continue;
            }
            if (sysContacts == null) {
                sysContacts = new ArrayList<>();
            }
            sysContacts.add(resolved);
        }
        return sysContacts;
    }

    /**
     * 将联系人写入系统通讯录并获取新建的系统联系人信息
     *
     * @param contact 待写入的联系人
     * @return 系统联系人信息；若没有名字则创建失败；若没有手机号码也可以创建
     */
    public Contact resolveContact(Contact contact) {
        if (contact == null) {
            return null;
        }
        new NameFillFilter().matches(contact); // 名字为空，但是手机号码不为空，则使用手机号码作为名字
        // The filter call changes the caller's contact: a null name becomes the first phone
        // number, and that name is what gets written. An empty-string name is not filled and ends
        // the method with null.
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<String> phones = contact.getPhones();
        String rawId = null;
        try {
            // Writes a new raw contact with the name and every phone. The provider places it under
            // a contact, whose id is read back and re-queried through the filtered path, so the
            // result can be null even though the raw contact was written.
            rawId = createRawContact(name, phones);
        } catch (ContactException e) {
            e.printStackTrace();
        }
        if (rawId == null) {
            return null;
        }

        String sysId = null;
        try {
            sysId = queryContactIdOfRawContact(rawId);
        } catch (ContactException e) {
            e.printStackTrace();
        }
        if (sysId == null) {
            return null;
        }
        return findContact(sysId);
    }

    /**
     * 将联系人的名字写入系统通讯录：更新已有的名字，没有可更新的名字时为第一个原始联系人插入名字
     *
     * @param contact 联系人
     * @return 写入后该联系人的原始联系人所属的系统联系人；若写入失败则返回null
     */
    public List<Contact> findRelatedContacts(Contact contact) {
        if (contact == null) {
            return null;
        }
        // The row id is used as a contact_id, both to find raw contacts and to select the name
        // rows to update.
        String contactId = contact.getRowId();
        if (contactId == null) {
            return null;
        }
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<String> ids = null;
        try {
            List<String> rawIds = queryRawContactIds(contactId);
            // Only the first raw contact is kept, as the target for inserting a name row when no
            // name row exists.
            String rawId = rawIds == null || rawIds.size() <= 0 ? null : rawIds.get(0);
            // Updates every structured-name row of the contact in one call. Only when the count is
            // 0 is a new name row inserted, and a missing raw contact or a failed insert ends with
            // null.
            int changed = updateContactName(contactId, name);
            if (changed == 0) {
                if (rawId == null || !insertContactName(rawId, name)) {
                    return null;
                }
            }
            // Raw ids are mapped to contact ids after the write so that the ids reflect the
            // current grouping. For example, raw ids [7,8] both under contact 3 give [3].
            ids = toContactIds(rawIds);
        } catch (ContactException e) {
            e.printStackTrace();
        }
        // ids is null when a query threw or when no raw contact resolved to a contact. This
        // includes a contact with no raw contacts, where even a successful update returns null.
        if (ids == null) {
            return null;
        }
        List<Contact> contacts = null;
        for (String id : ids) {
            // Each id is re-read through the filtered query, so contacts dropped by the default
            // filters are missing from the result; if every contact is missing, the result is
            // null.
            Contact c = findContact(id);
            if (c == null) {
                continue;
            }
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            contacts.add(c);
        }
        return contacts;
    }

    /**
     * 将联系人的旧手机号码替换为新手机号码：没有找到旧号码时为第一个原始联系人插入新号码
     * <ul>
     * <li>联系人的第一个号码为旧号码，第二个号码为新号码</li>
     * </ul>
     *
     * @param contact 联系人
     * @return 写入后该联系人的原始联系人所属的系统联系人；若写入失败则返回null
     */
    public List<Contact> findSimilarContacts(Contact contact) {
        if (contact == null) {
            return null;
        }
        String contactId = contact.getRowId();
        if (contactId == null) {
            return null;
        }
        List<String> phones = contact.getPhones();
        // Relies on the layout of the old number at index 0 and the new number at index 1; any
        // further numbers are ignored.
        if (phones == null || phones.size() < 2) {
            return null;
        }
        // 一个旧号码，一个新号码
        String oldPhone = phones.get(0);
        String newPhone = phones.get(1);
        if (TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(newPhone)) {
            return null;
        }

        List<String> ids = null;
        try {
            List<String> rawIds = queryRawContactIds(contactId);
            // Returns phone data row _ids whose normalized number equals the normalized oldPhone.
            List<String> rawPhoneIds = findRawContactIdsByPhone(contactId, oldPhone);
            int changed = 0;
            if (rawPhoneIds != null) {
                for (String id : rawPhoneIds) {
                    // Every matching phone row of the contact is rewritten, so all copies of the
                    // old number become the new one; only the number column changes and the phone
                    // type stays. changed is the sum of rows updated.
                    changed += updateDataValue(id, newPhone);
                }
            }
            // Only when no old-number row was updated is the new number inserted into the first
            // raw contact.
            if (changed == 0) {
                String rawId = rawIds == null || rawIds.isEmpty() ? null : rawIds.get(0);
                if (!TextUtils.isEmpty(rawId)) {
                    if (insertPhoneNumber(rawId, newPhone)) {
                        ++changed;
                    }
                }
            }
            // Zero here means that neither an update nor an insert took effect.
            if (changed == 0) {
                return null;
            }
            ids = toContactIds(rawIds);
        } catch (ContactException e) {
            e.printStackTrace();
        }

        if (ids == null) {
            return null;
        }
        List<Contact> contacts = null;
        for (String id : ids) {
            Contact c = findContact(id);
            if (c == null) {
                continue;
            }
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            contacts.add(c);
        }
        return contacts;
    }

    /**
     * Selects data rows by contact_id and the structured-name mimetype. It sets the display name
     * and blanks the family, given and middle names, so old name parts are not kept next to the
     * new display name, and returns the number of rows changed.
     */
    private int updateContactName(String contactId, String name) throws ContactException {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "");
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "");
        values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "");
        ContentResolver cr = context.getContentResolver();
        int count;
        try {
            count = cr.update(ContactsContract.Data.CONTENT_URI, values, "contact_id = ? AND mimetype = ? ", new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.update, ContactsContract.Data.CONTENT_URI, e);
        }
        return count;
    }

    /**
     * Adds one structured-name data row to the raw contact; success means the provider returned a
     * row URI.
     */
    private boolean insertContactName(String rawId, String name) throws ContactException {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        try {
            uri = cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.insert, ContactsContract.Data.CONTENT_URI, e);
        }
        return uri != null;
    }

    /**
     * Overwrites DATA1, which for phone rows is the number column, on the data row with this _id.
     * It returns the rows changed, 0 or 1 for a single id.
     */
    private int updateDataValue(String dataId, String value) throws ContactException {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.DATA1, value);
        ContentResolver cr = context.getContentResolver();
        int count;
        try {
            count = cr.update(ContactsContract.Data.CONTENT_URI, values, "_id = ? ", new String[]{dataId});
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.update, ContactsContract.Data.CONTENT_URI, e);
        }
        return count;
    }

    private boolean insertPhoneNumber(String rawId, String phone) throws ContactException {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        // The type is TYPE_MOBILE when PhoneUtil.isMobileNumber accepts the number, otherwise
        // TYPE_HOME; createRawContact applies the same rule.
        boolean mobile = PhoneUtil.isMobileNumber(phone);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, mobile ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        try {
            uri = cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.insert, ContactsContract.Data.CONTENT_URI, e);
        }
        return uri != null;
    }

    /**
     * 请注意：需要拥有写联系人的权限
     */
    private String createRawContact(String name, List<String> phones) throws ContactException {
        // Needs permission to write contacts.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        Uri rawUri;
        try {
            // 插入一个空的raw_contact
            rawUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.insert, ContactsContract.RawContacts.CONTENT_URI, e);
        }
        if (rawUri == null) {
            return null;
        }
        long rawId = ContentUris.parseId(rawUri);
        // The same ContentValues object is reused for each data row, so it is cleared before each
        // row is filled.
        values.clear();
        // values用来描述data的数据：名字以及所属的raw_contact_id
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        try {
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.insert, ContactsContract.Data.CONTENT_URI, e);
        }

        // 添加手机号码数据
        if (phones == null || phones.size() == 0) {
            // The raw id is returned even when there are no phones. A provider exception on any
            // phone insert ends the method with ContactException, and the rows already inserted
            // stay in place.
            return Long.toString(rawId);
        }
        for (String phone : phones) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, PhoneUtil.isMobileNumber(phone) ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            try {
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
            } catch (Throwable e) {
                e.printStackTrace();
                throw new ContactException(ContactException.OperationType.insert, ContactsContract.Data.CONTENT_URI, e);
            }
        }
        return Long.toString(rawId);
    }

    /**
     * 查询指定联系人/全部联系人
     * <p>
     * <ul>
     * <li>若 {@code contactId} 为null，则查询全部联系人</li>
     * <li>否则仅查询指定联系人——值无效则没有查询到联系人数据</li>
     * </ul>
     * </p>
     *
     * @param contactId 指定查询联系人唯一id——全部查询则为null
     * @param listener  接收查询结果的监听对象
     */
    private void queryContactsInto(String contactId, ContactListener listener) throws ContactException {
        // Selects only the five columns that readContact reads, sorted by display name with the
        // provider's localized collation.
        String[] fields = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY};
        // With a null id, the selection and its arguments are both null, which returns every
        // contact.
        String condition = contactId != null ? ContactsContract.Contacts._ID + " =? " : null;
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, fields, condition, (contactId != null ? new String[]{contactId} : null), ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.Contacts.CONTENT_URI, e);
        }
        // A null cursor is treated as a failure here, while helpers such as queryPhoneNumbers and
        // queryRawContactIds treat it as no rows.
        if (cursor == null) {
            throw new ContactException(ContactException.OperationType.query, ContactsContract.Contacts.CONTENT_URI, null);
        }
        // 查询一次，获取每个列的游标索引——避免多次查询导致性能损失
        Map<String, Integer> colIdxMap = columnIndexMap(cursor, fields);
        while (cursor.moveToNext()) {
            // readContact runs up to two more queries per row, one for the photo version and one
            // for the phone numbers. Every row is read even when the listener is null.
            Contact contact = readContact(cursor, colIdxMap);
            if (listener != null) {
                listener.onContactChanged(contact);
            }
        }
        cursor.close();
    }

    /**
     * Returns the NUMBER of the first row that the phone-lookup filter yields, or null when there
     * is none. Uri.encode keeps characters such as '+' or '/' from breaking the path segment.
     */
    private String lookupPhoneNumber(String phone) throws ContactException {
        String[] fields = new String[]{ContactsContract.PhoneLookup.NUMBER};
        Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(filterUri, fields, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, filterUri, e);
        }
        if (cursor == null) {
            throw new ContactException(ContactException.OperationType.query, filterUri, null);
        }
        String name = null;
        if (cursor.moveToNext()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Same lookup as lookupPhoneNumber, but returns the DISPLAY_NAME of the first matching row.
     */
    private String lookupDisplayName(String phone) throws ContactException {
        String[] fields = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(filterUri, fields, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, filterUri, e);
        }
        if (cursor == null) {
            throw new ContactException(ContactException.OperationType.query, filterUri, null);
        }
        String name = null;
        if (cursor.moveToNext()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Reads the NUMBER of every phone row for the contact; a null id would select the phones of
     * all contacts. Null numbers are skipped, and the result is null when none remain, which
     * leaves readContact's phones unset.
     */
    private List<String> queryPhoneNumbers(String contactId) throws ContactException {
        String[] fields = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, fields, contactId != null ? ContactsContract.Data.CONTACT_ID + " =? " : null, (contactId != null ? new String[]{contactId} : null), null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, e);
        }
        List<String> phones = null;
        if (cursor != null) {
            Map<String, Integer> index = columnIndexMap(cursor, fields);
            while (cursor.moveToNext()) {
                String phone = readPhoneNumber(cursor, index);
                if (phone == null) {
                    continue;
                }
                if (phones == null) {
                    phones = new ArrayList<>();
                }
                phones.add(phone);
            }
            cursor.close();
        }
        return phones;
    }

    private Contact readContact(Cursor cursor, Map<String, Integer> indexMap) throws ContactException {
        // indexMap.get is unboxed to int, so the map must hold all five of these columns;
        // queryContactsInto's field list supplies them.
        String contactId = cursor.getString(indexMap.get(ContactsContract.Contacts._ID));
        String lookupKey = cursor.getString(indexMap.get(ContactsContract.Contacts.LOOKUP_KEY));
        String name = cursor.getString(indexMap.get(ContactsContract.Contacts.DISPLAY_NAME));
        String photoId = cursor.getString(indexMap.get(ContactsContract.Contacts.PHOTO_ID));
        int hasPhoneNumber = cursor.getInt(indexMap.get(ContactsContract.Contacts.HAS_PHONE_NUMBER));

        Contact contact = new Contact();
        contact.setRowId(contactId);
        contact.setLookupKey(lookupKey);
        contact.setName(name);
        // PHOTO_ID is the _id of the photo's data row. The photo is attached only when that row
        // still returns a DATA_VERSION, which is stored with it.
        if (photoId != null) {
            String version = queryDataVersion(photoId);
            if (version != null) {
                contact.setPhoto(photoId, version);
            }
        }
        // Phones are queried only when HAS_PHONE_NUMBER is non-zero, which saves one query for
        // contacts without numbers.
        if (hasPhoneNumber != 0) {
            List<String> phones = queryPhoneNumbers(contactId);
            if (phones != null) {
                contact.setPhones(phones);
            }
        }
        return contact;
    }

    private String readPhoneNumber(Cursor cursor, Map<String, Integer> indexMap) {
        return cursor.getString(indexMap.get(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    private String lookupContactIdByLookupKey(String contactId, String lookupKey) throws ContactException {
        // The row id must be a decimal long, otherwise parseLong throws. The provider resolves the
        // lookup URI to the contact's current content URI, and the trailing id of that URI is
        // returned; the result is null when the provider finds no contact.
        Uri lookupUri = ContactsContract.Contacts.getLookupUri(Long.parseLong(contactId), lookupKey);
        Uri contactUri;
        try {
            contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, lookupUri, e);
        }
        return contactUri == null ? null : Long.toString(ContentUris.parseId(contactUri));
    }

    /**
     * Lists the _ids of the raw contacts under the contact, in provider order; null when there are
     * none or the cursor is null.
     */
    private List<String> queryRawContactIds(String contactId) throws ContactException {
        String[] fields = new String[]{ContactsContract.RawContacts._ID};
        String condition = ContactsContract.RawContacts.CONTACT_ID + " =? ";
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, fields, condition, new String[]{contactId}, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.RawContacts.CONTENT_URI, e);
        }
        List<String> ids = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                ids.add(id);
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Returns the contact_id of one raw contact, or null when the raw contact no longer exists.
     */
    private String queryContactIdOfRawContact(String rawId) throws ContactException {
        String[] fields = new String[]{ContactsContract.RawContacts.CONTACT_ID};
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, fields, ContactsContract.RawContacts._ID + " =? ", new String[]{rawId}, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.RawContacts.CONTENT_URI, e);
        }
        String id = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Keeps first-seen order and drops repeats: raw ids [5,6,9] under contacts [2,2,4] give [2,4].
     * Raw contacts with no contact are skipped.
     */
    private List<String> toContactIds(List<String> rawIds) throws ContactException {
        if (rawIds == null) {
            return null;
        }
        List<String> ids = null;
        for (String rawId : rawIds) {
            String id = queryContactIdOfRawContact(rawId);
            if (id == null) {
                continue;
            }
            if (ids == null) {
                ids = new ArrayList<>();
            } else if (ids.contains(id)) {
                continue;
            }
            ids.add(id);
        }
        return ids;
    }

    private List<String> findRawContactIdsByPhone(String contactId, String phone) throws ContactException {
        // The result holds Data._id values of phone rows, which is what updateDataValue selects
        // on.
        String[] fields = new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.NUMBER};

        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, fields, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =? ", new String[]{contactId}, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, e);
        }

        List<String> ids = null;
        if (cursor != null) {
            Map<String, Integer> index = columnIndexMap(cursor, fields);
            while (cursor.moveToNext()) {
                String id = cursor.getString(index.get(ContactsContract.Data._ID));
                String number = cursor.getString(index.get(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // The stored number and the phone passed in are both normalized before comparing.
                number = PhoneUtil.normalizeNumber(number);
                // Rows whose stored number normalizes to empty never match, so a phone that
                // normalizes to empty matches nothing.
                if (!TextUtils.isEmpty(number) && number.equals(PhoneUtil.normalizeNumber(phone))) {
                    if (ids == null) {
                        ids = new ArrayList<>();
                    }
                    ids.add(id);
                }
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Reads DATA_VERSION of one data row; null when the row is missing, the cursor is null or the
     * version is null.
     */
    private String queryDataVersion(String dataId) throws ContactException {
        String[] fields = new String[]{ContactsContract.Data.DATA_VERSION};
        String condition = ContactsContract.Data._ID + " =? ";
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, condition, new String[]{dataId}, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.Data.CONTENT_URI, e);
        }
        if (cursor == null) {
            return null;
        }
        String version = null;
        if (cursor.moveToNext()) {
            version = cursor.getString(0);
        }
        cursor.close();
        return version;
    }

    /**
     * With null names, maps every cursor column; otherwise maps only the given names. A name the
     * cursor lacks maps to -1 from getColumnIndex.
     */
    private static Map<String, Integer> columnIndexMap(Cursor cursor, String[] colNames) {
        Map<String, Integer> colIdxMap;
        if (colNames == null) {
            colIdxMap = new HashMap<>();
            String[] columnNames = cursor.getColumnNames();
            int len = columnNames == null ? 0 : columnNames.length;
            for (int i = 0; i < len; ++i) {
                String name = columnNames[i];
                colIdxMap.put(name, cursor.getColumnIndex(name));
            }
        } else {
            colIdxMap = new HashMap<>(colNames.length);
            for (String name : colNames) {
                colIdxMap.put(name, cursor.getColumnIndex(name));
            }
        }
        return colIdxMap;
    }

    public boolean isExcluded(Contact contact) {
        return false;
    }

    /**
     * Returns true at the first non-null filter that matches, and later filters are not run for
     * that contact. This matters because a filter can change the contact.
     */
    private static boolean matchesAnyFilter(List<ContactFilter> filters, Contact contact) {
        if (filters == null || filters.size() == 0) {
            return false;
        }
        for (ContactFilter f : filters) {
            if (f != null && f.matches(contact)) {
                return true;
            }
        }
        return false;
    }

    private static List<ContactFilter> createDefaultFilters() {
        List<ContactFilter> filters = new ArrayList<>(2);
        filters.add(new NameFilter());
        filters.add(new NameFillFilter());
        return filters;
    }

    /**
     * 过滤联系人并批量转发给调用方的监听器
     */
    private static final class BatchingListener implements ContactListener {

        ContactListener delegate;
        List<ContactFilter> filters;
        /**
         * Accepted contacts not yet handed to the delegate; null between flushes.
         */
        List<Contact> pending;

        BatchingListener(ContactListener delegate, List<ContactFilter> filters) {
            this.delegate = delegate;
            this.filters = filters;
        }

        /**
         * 每查询到一个联系人调用
         */
        @Override
        public void onContactChanged(Contact contact) {
            // With no delegate, the filters still run and may change the contact, but nothing is
            // kept.
            if (contact == null) {
                return;
            }
            if (matchesAnyFilter(filters, contact)) { // 联系人与过滤器规则匹配
                return;
            }
            if (delegate != null) {
                if (pending == null) {
                    pending = new ArrayList<>();
                }
                pending.add(contact);
                // Delivers only once BATCH_SIZE contacts are pending, so the hundredth accepted
                // contact triggers delivery of all 100.
                flushBatch(false);
            }
        }

        /**
         * 查询结束时调用：转发剩余的联系人并通知调用方
         */
        @Override
        public void onRefresh() {
            if (delegate != null) {
                // Forces out the last partial batch before the delegate's onRefresh, so the caller
                // sees every accepted contact before the end signal.
                flushBatch(true);
                delegate.onRefresh();
            }
        }

        private void flushBatch(boolean force) {
            // force skips the size check; a null pending list means there is nothing to send, even
            // when forced. Resetting pending to null afterwards makes the next contact start a
            // fresh list.
            if (pending == null || pending.size() < BATCH_SIZE && !force) {
                return;
            }
            for (Contact contact : pending) {
                delegate.onContactChanged(contact);
            }
            pending = null;
        }
    }

    /**
     * 联系人搜集器
     */
    private static final class ContactCollector implements ContactListener {

        /**
         * Null until the first contact arrives, so callers see null for an empty result.
         */
        List<Contact> contacts;

        @Override
        public void onContactChanged(Contact contact) {
            if (contact == null) {
                return;
            }
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            contacts.add(contact);
        }

        @Override
        public void onRefresh() {
            // do nothing
        }
    }

    /**
     * 加载联系人头像数据
     * <p>
     * 请注意：必须持有 {@link android.Manifest.permission#READ_CONTACTS} 权限
     * </p>
     */
    public static byte[] loadPhotoData(Context context, String dataId) throws ContactException {
        // Returns the PHOTO blob of the data row with this _id, or null when the row, the blob or
        // the cursor is missing. It is static and takes its own context.
        String[] fields = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
        String condition = ContactsContract.Data._ID + " =? ";
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, condition, new String[]{dataId}, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.Data.CONTENT_URI, e);
        }
        byte[] data = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = cursor.getBlob(0);
            }
            cursor.close();
        }
        return data;
    }

    /**
     * 打开联系人的大图头像
     * <p>
     * 请注意：必须持有 {@link android.Manifest.permission#READ_CONTACTS} 权限
     * </p>
     * @param context 上下文
     * @param dataId 数据id
     * @return 头像文件描述符；若没有大图头像或者打开失败则返回null
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static AssetFileDescriptor openDisplayPhoto(Context context, String dataId) throws ContactException {
        // Reads the PHOTO_FILE_ID of the photo data row, then opens the matching DisplayPhoto URI
        // read-only.
        String[] fields = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID};
        String condition = ContactsContract.Data._ID + " =? ";
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, condition, new String[]{dataId}, null);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.OperationType.query, ContactsContract.Data.CONTENT_URI, e);
        }
        // -1 marks that no row was found, which returns null without opening anything.
        long photoFileId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                photoFileId = cursor.getLong(0);
            }
            cursor.close();
        }
        if (photoFileId == -1) {
            return null;
        }

        Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId);
        AssetFileDescriptor descriptor;
        try {
            descriptor = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
        } catch (IOException e) { // FileNotFoundException
            e.printStackTrace();
            descriptor = null;
        }
        return descriptor;
    }
}
