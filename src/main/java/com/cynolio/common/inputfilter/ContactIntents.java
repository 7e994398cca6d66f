/*
 * Launches system activities for dialing, email, SMS and saving a phone number as a contact. dial,
 * sendEmail and sendSms catch launch failures and show a toast instead of throwing. The contact
 * path builds extras with ContactBuilder and shows an ActionSheetDialog with two choices. A tap
 * dismisses the dialog and starts either an insert or an insert-or-edit contact screen with those
 * extras.
 */
package com.cynolio.common.inputfilter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.R;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;

import java.util.List;

public class ContactIntents {
    public static final void dial(Context context, String number) {
        // Null or empty numbers are ignored, and surrounding spaces are trimmed before the tel:
        // uri is built for ACTION_DIAL, which opens the dialer without placing the call.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        number = number.trim();
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(context, "拨号失败");
        }
    }

    public static void sendEmail(Context context, String email) {
        Uri emailToUri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, emailToUri);
        try {
            // ActivityNotFoundException, raised when nothing handles the mailto: uri, gets its own
            // message; any other failure gets the generic one.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "没有可用的邮件客户端");
        } catch (Exception e) {
            ToastUtils.show(context, "启动邮件客户端失败");
        }
    }

    public static void sendSmsToAll(Context context, List<String> phones, String content) {
        // Numbers are joined with ';', e.g. ["123", "456"] becomes "123;456", and the capacity
        // allows about 12 characters per number. An empty list gives an empty address.
        StringBuilder phone = new StringBuilder(phones.size() * 12);
        for (int i = 0; i < phones.size(); i++) {
            if (i != 0) {
                phone.append(';');
            }
            phone.append(phones.get(i));
        }
        sendSms(context, phone.toString(), content);
    }

    public static void sendSms(Context context, String phone, String content) {
        // The recipient goes both into the "address" extra and the smsto: data uri, and the text
        // into the "sms_body" extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra("address", phone);
        intent.putExtra("sms_body", content);
        intent.setData(Uri.parse("smsto:" + phone));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(context, "启动短信失败");
        }
    }

    public static void showSaveContactDialog(final Activity activity,
                                             final String phone, String name) {
        // Saves one number as a work phone; the name is added only when it is non-empty.
        Bundle bundle = ContactBuilder.create()
                .setName(name)
                .addPhone(phone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .build();
        showContactDialog(activity, bundle, phone);
    }

    public static void showContactDialog(final Activity activity, final Bundle bundle, final String phone) {
        ActionSheetDialog dialog = new ActionSheetDialog(activity);
        // The phone is formatted into the may_be_is_phone_number string for the title.
        dialog.addTitle(activity.getString(R.string.may_be_is_phone_number, phone));
        // 0: 新建联系人
        dialog.addItem(0, activity.getString(R.string.create_new_contact));
        // 1: 保存到已有联系人
        dialog.addItem(1, activity.getString(R.string.save_already_contact));

        dialog.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, Object o) {
                // The item object is cast to ActionSheetItem, so the dialog must deliver its items
                // in that form.
                handleItemClick(view, position, (ActionSheetDialog.ActionSheetItem) o);
            }

            public void handleItemClick(View view, int position, ActionSheetDialog.ActionSheetItem item) {
                dialog.dismiss();
                // Cases 0 and 1 match the ids given to addItem above: 0 creates a new contact, and
                // 1 lets the user choose an existing contact to add the data to.
                switch (item.type) {
                    case 0:
                        ContactIntents.insertContact(activity, bundle);
                        break;
                    case 1:
                        ContactIntents.insertOrEditContact(activity, bundle);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private static void insertOrEditContact(Context context, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static void insertContact(Context context, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/person");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
