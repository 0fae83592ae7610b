package com.bokecc.dance.activity.friends;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bokecc.dance.R;
import com.bokecc.dance.adapter.ContactsAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.PhoneModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts (IntentUtils.openContacts) through ContactsAdapter, each as a row to
 * invite by SMS. The contacts are read once READ_CONTACTS is granted; refused, the list stays
 * empty.
 */
public class ContactsActivity extends BaseActivity {

    private static final int REQUEST_CONTACTS = 19;

    private final List<PhoneModel> phones = new ArrayList<>();
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ((TextView) findViewById(R.id.title)).setText("通讯录好友");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_contacts);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new ContactsAdapter(this, phones);
        listView.setAdapter(adapter);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /** One row per phone number, in the order of the contact names. */
    private void loadContacts() {
        phones.clear();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    PhoneModel phone = new PhoneModel();
                    phone.raw_name = cursor.getString(0);
                    phone.phone = cursor.getString(1);
                    phones.add(phone);
                }
            } finally {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
