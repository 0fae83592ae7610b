package com.bokecc.dance.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the country or region of a phone number (IntentUtils.openCountry, request 229). A tap
 * returns RESULT_OK with the picked CountryModel under "country"; back returns nothing.
 */
public class CountryActivity extends BaseActivity {

    private static final String[][] COUNTRIES = {
            {"中国", "+86", "cn"}, {"中国香港", "+852", "hk"}, {"中国澳门", "+853", "mo"},
            {"中国台湾", "+886", "tw"}, {"美国", "+1", "us"}, {"加拿大", "+1", "ca"},
            {"日本", "+81", "jp"}, {"韩国", "+82", "kr"}, {"新加坡", "+65", "sg"},
            {"马来西亚", "+60", "my"}, {"澳大利亚", "+61", "au"}, {"新西兰", "+64", "nz"},
            {"英国", "+44", "gb"}, {"德国", "+49", "de"}, {"法国", "+33", "fr"},
            {"意大利", "+39", "it"}, {"西班牙", "+34", "es"}, {"俄罗斯", "+7", "ru"},
    };

    private final List<CountryModel> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        ((TextView) findViewById(R.id.title)).setText("选择国家和地区");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> rows = new ArrayList<>();
        for (String[] c : COUNTRIES) {
            countries.add(new CountryModel(c[0], c[1], c[2]));
            rows.add(c[0] + "  " + c[1]);
        }
        ListView listView = (ListView) findViewById(R.id.lv_country);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("country", countries.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
