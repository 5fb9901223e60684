package com.jalmelor.lockscreen.lockscreen.weather;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.screen.lock.theme.wallpaper.R;
import com.tormerio.weather.CityInfo;
import com.tormerio.weather.CitySearchCallback;
import com.tormerio.weather.CitySearchRequest;
import com.tormerio.weather.CitySearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a city to the weather pages: typing searches the city names, picking one stores it in
 * WeatherDataProvider, marked for a weather update by its query id.
 */
public class CitySearchActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {
    private CitySearchRequest request;
    private ArrayAdapter<String> adapter;
    private final List<CityInfo> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_city_search);
        EditText input = ViewFinder.find(this, R.id.city_search_input);
        ListView list = ViewFinder.find(this, R.id.city_search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        input.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (request != null) {
            request.cancel();
        }
        request = new CitySearchRequest(s.toString().trim(), new CitySearchCallback() {
            @Override
            public void onResult(final boolean success, final CitySearchResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCities(success ? result.getCities() : null);
                    }
                });
            }
        });
        request.search();
    }

    private void showCities(List<CityInfo> found) {
        cities.clear();
        adapter.clear();
        if (found != null) {
            for (CityInfo city : found) {
                cities.add(city);
                adapter.add(city.getCityName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityInfo city = cities.get(position);
        ContentValues values = new ContentValues();
        values.put("queryId", city.getLocationKey());
        values.put("displayName", city.getCityName());
        values.put("isLocal", 0);
        values.put("needsUpdate", 1);
        getContentResolver().insert(WeatherDataProvider.contentUri, values);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
